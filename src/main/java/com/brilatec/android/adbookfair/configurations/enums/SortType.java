/*
 * Two sort keys as String values: weight and name.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public abstract class SortType {
    public static final String WEIGHT = "weight";
    public static final String NAME = "name";
}
