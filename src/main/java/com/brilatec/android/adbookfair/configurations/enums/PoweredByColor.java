/*
 * The String values black and white used for the powered-by color.
 */
package com.brilatec.android.adbookfair.configurations.enums;

public class PoweredByColor {
    public static final String BLACK = "black";
    public static final String WHITE = "white";

}
