/*
 * Wraps a LatLng so that a latitude and longitude pair can pass through Java serialization.
 */
package com.brilatec.android.adbookfair.data;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LatLonPoint implements Serializable {
    private static final long serialVersionUID = -2008388304427579204L;
    private LatLng point;

    public LatLonPoint(double latitude, double longitude) {
        super();
        this.point = new LatLng(latitude, longitude);
    }

    /**
     * Writes only the two doubles, latitude first. readObject must read them in the same order, or
     * the coordinates come back swapped.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        o.writeDouble(point.latitude);
        o.writeDouble(point.longitude);
    }

    /**
     * Rebuilds point from the two stored doubles, so a point written as (51.5, -0.1) reads back as
     * the same pair.
     */
    private void readObject(ObjectInputStream o) throws IOException, ClassNotFoundException {
        double latitude = o.readDouble();
        double longitude = o.readDouble();
        point = new LatLng(latitude, longitude);
    }

    public LatLng getGeoPoint() {
        return point;
    }
}
