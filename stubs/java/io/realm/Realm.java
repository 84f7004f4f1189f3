/*
 * Stand-in for Realm's io.realm.Realm: an in-memory object store shared by every instance of the
 * process. Each model class has a table of stored objects keyed by its @PrimaryKey field (found by
 * reflection over the declared fields, superclasses included); storing an object with a key already
 * held updates the stored object in place, and the models its fields link to are stored with it.
 * Queries hand out the stored objects themselves, so changes made to them are kept.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    private static final Map<Class<?>, Map<Object, Object>> TABLES = new HashMap<>();
    private static final Set<Object> MANAGED = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static final List<Runnable> COMMIT_LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Ignores the context. Here getDefaultInstance works without init, unlike real Realm, which
     * throws if init was never called.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    /**
     * Makes a new Realm on every call, all backed by the same static tables. Real Realm hands out
     * a reference-counted instance cached per thread.
     */
    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Does nothing, so no write lock is taken and writes outside a transaction are accepted. Real
     * Realm takes the lock here and throws when managed data is written outside a transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        for (Runnable listener : COMMIT_LISTENERS) {
            listener.run();
        }
    }

    /**
     * If execute throws, the commit is skipped but any changes already made stay. Real Realm
     * cancels the transaction, undoing them, and rethrows.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /** Writes by other threads go straight to the shared store, so there is nothing to catch up on. */
    public void refresh() {
    }

    @Override
    public void close() {
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            return (E) store(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    public void insertOrUpdate(RealmModel object) {
        copyToRealmOrUpdate(object);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyToRealmOrUpdate(object);
        }
    }

    /** A copy that is not in the store, with copies of the models it links to. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (LOCK) {
            return (E) detach(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void deleteAll() {
        synchronized (LOCK) {
            for (Object object : MANAGED) {
                markDeleted(object);
            }
            MANAGED.clear();
            TABLES.clear();
        }
    }

    // ---- the store, used by RealmQuery, RealmResults and RealmObject ----

    static <E> List<E> all(Class<E> clazz) {
        synchronized (LOCK) {
            List<E> objects = new ArrayList<>();
            for (Object object : table(clazz).values()) {
                objects.add(clazz.cast(object));
            }
            return objects;
        }
    }

    static void remove(Object object) {
        synchronized (LOCK) {
            table(object.getClass()).values().removeIf(stored -> stored == object);
            MANAGED.remove(object);
            markDeleted(object);
        }
    }

    static void addCommitListener(Runnable listener) {
        COMMIT_LISTENERS.add(listener);
    }

    static void removeCommitListener(Runnable listener) {
        COMMIT_LISTENERS.remove(listener);
    }

    /** The values at the end of a field path such as "name" or "tags.value"; lists are walked. */
    static List<Object> values(Object object, String path) {
        List<Object> current = Collections.singletonList(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object holder : current) {
                if (holder == null) {
                    continue;
                }
                Object value = get(field(holder.getClass(), name), holder);
                if (value instanceof List) {
                    next.addAll((List<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    private static Object store(Object source, IdentityHashMap<Object, Object> done) {
        Object target = done.get(source);
        if (target != null) {
            return target;
        }
        Class<?> clazz = source.getClass();
        if (MANAGED.contains(source)) {
            target = source;
        } else {
            Map<Object, Object> table = table(clazz);
            Field primaryKey = primaryKey(clazz);
            // A class without @PrimaryKey gets a fresh key, so every call adds a new row. Real
            // copyToRealmOrUpdate throws IllegalArgumentException for such a class.
            Object key = primaryKey == null ? new Object() : get(primaryKey, source);
            target = table.get(key);
            if (target == null) {
                target = newInstance(clazz);
                table.put(key, target);
                MANAGED.add(target);
            }
        }
        done.put(source, target);
        for (Field field : fields(clazz)) {
            Object value = get(field, source);
            if (value == null && field.getType() == RealmList.class) {
                // a stored object's unset list reads as an empty list, as in Realm
                value = new RealmList<>();
            }
            if (value instanceof RealmModel) {
                value = store(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<?>) value) {
                    list.add(element instanceof RealmModel ? store(element, done) : element);
                }
                value = list;
            }
            set(field, target, value);
        }
        return target;
    }

    private static Object detach(Object source, IdentityHashMap<Object, Object> done) {
        Object copy = done.get(source);
        if (copy != null) {
            return copy;
        }
        copy = newInstance(source.getClass());
        done.put(source, copy);
        for (Field field : fields(source.getClass())) {
            Object value = get(field, source);
            if (value instanceof RealmModel) {
                value = detach(value, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<?>) value) {
                    list.add(element instanceof RealmModel ? detach(element, done) : element);
                }
                value = list;
            }
            set(field, copy, value);
        }
        return copy;
    }

    private static void markDeleted(Object object) {
        if (object instanceof RealmObject) {
            ((RealmObject) object).realm$deleted = true;
        }
    }

    private static Map<Object, Object> table(Class<?> clazz) {
        Map<Object, Object> table = TABLES.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(clazz, table);
        }
        return table;
    }

    /** The stored fields: declared ones of the class and its superclasses, less static, transient and @Ignore. */
    private static List<Field> fields(Class<?> clazz) {
        synchronized (FIELDS) {
            List<Field> fields = FIELDS.get(clazz);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Class<?> c = clazz; c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                                || field.isAnnotationPresent(Ignore.class)) {
                            continue;
                        }
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                FIELDS.put(clazz, fields);
            }
            return fields;
        }
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No no-argument constructor in " + clazz.getName(), e);
        }
    }
}
