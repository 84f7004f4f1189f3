/*
 * Stand-in for snappysmoothscroller's SnapType: where a scrolled-to item comes to rest.
 */
package com.nshmura.snappysmoothscroller;

public enum SnapType {
    /**
     * The library also has START and END.
     */
    CENTER
}
