/*
 * Stand-in for Realm's @PrimaryKey: the field whose value identifies a stored object, so a second
 * copyToRealmOrUpdate/insertOrUpdate with the same value updates that object. Kept at run time
 * because the stand-in store finds it by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
