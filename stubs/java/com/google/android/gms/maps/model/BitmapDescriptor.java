/*
 * Stand-in for Google Maps' BitmapDescriptor: the image of a marker; here the default pin in a hue.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
