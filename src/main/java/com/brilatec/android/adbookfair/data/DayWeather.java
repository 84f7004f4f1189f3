/*
 * Realm-stored record of one day's weather values, keyed by the integer dt. It holds deg,
 * humidity, pressure and speed as doubles, a nested MainWeather for temp and a RealmList of
 * Weather entries. Every accessor only reads or writes its field, with no checks.
 */
package com.brilatec.android.adbookfair.data;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DayWeather extends RealmObject {
    private double deg;
    /**
     * Primary key, so Realm keeps at most one DayWeather per dt value.
     */
    @PrimaryKey
    private int dt;
    private double humidity;
    private double pressure;
    private double speed;
    private MainWeather temp;
    /**
     * Java leaves this field null on a new unmanaged instance until setWeather is called.
     */
    private RealmList<Weather> weather;

    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }

    public MainWeather getTemp() {
        return temp;
    }

    public void setTemp(MainWeather temp) {
        this.temp = temp;
    }

    public double getPressure() {
        return pressure;
    }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public RealmList<Weather> getWeather() {
        return weather;
    }

    public void setWeather(RealmList<Weather> weather) {
        this.weather = weather;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getDeg() {
        return deg;
    }

    public void setDeg(double deg) {
        this.deg = deg;
    }
}
