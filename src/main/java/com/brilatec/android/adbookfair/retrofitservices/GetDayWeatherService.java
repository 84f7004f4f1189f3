/*
 * Requests a multi-day weather forecast for a city by name in metric units, keeps the response and
 * optionally caches its day list. It also reads back every cached DayWeather row. setCityName and
 * setDaysNumber take effect only if called before execute; the city defaults to "cairo" and the
 * day count to 0. The callback checks only isSuccessful, with no ETag or error-header handling.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.DayWeather;
import com.brilatec.android.adbookfair.data.OpenWeatherMap;
import com.brilatec.android.adbookfair.retrofitinterfaces.ApiInterface;

import io.realm.Realm;
import io.realm.RealmResults;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDayWeatherService extends AbstractServiceApiV2 {

    private String cityName = "cairo";

    private Context context;
    /**
     * Sent as text, e.g. 5 becomes "5".
     */
    int daysNumber;
    private OpenWeatherMap openWeatherMap;

    public GetDayWeatherService(Context context) {
        super(context);
        this.context = context;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDaysNumber(int daysNumber){
        this.daysNumber=daysNumber;
    }

    Callback<OpenWeatherMap> callback = new Callback<OpenWeatherMap>() {
        @Override
        public void onResponse(Call<OpenWeatherMap> call, Response<OpenWeatherMap> response) {

            // Unsuccessful responses call fireTaskFinished(false), so listeners get a callback in
            // that case too.
            if (response.isSuccessful()) {
                openWeatherMap = response.body();

                // Caching happens only when both the response and its day list are present.
                if (addToCache && openWeatherMap != null && openWeatherMap.getList() != null) {
                    addToCache(openWeatherMap.getList());
                }

                fireTaskFinished(true);

            } else {
                fireTaskFinished(false);
            }
        }


        @Override
        public void onFailure(Call<OpenWeatherMap> call, Throwable t) {
            if (t instanceof SocketTimeoutException) {
                Log.i("SocketTimeoutException", "SocketTimeoutException");
            }
            fireTaskFinished(false);
        }
    };

    public void execute() {
        // "metric" and "accurate" are fixed query arguments on every request.
        ApiInterface getDayWeatherService = WeatherServiceGenerator.createService(ApiInterface.class, context, "");
        Call<OpenWeatherMap> call = getDayWeatherService.getDayWeather(cityName, "metric", "accurate", "" + daysNumber, "YOUR_OPENWEATHERMAP_API_KEY");
        call.enqueue(callback);
    }

    public List<DayWeather> getWeatherResult() {
        // Meaningful only after a true finish, once openWeatherMap has been set.
        return openWeatherMap.getList();
    }

    public List<DayWeather> getCachedResult() {
        BrilatecApplication application = (BrilatecApplication) context.getApplicationContext();
        Realm realmInstance = application.getRealmInstance();
        // Returns every cached DayWeather row with no city filter, in Realm's order.
        RealmResults results = realmInstance.where(DayWeather.class).findAll();
        return new ArrayList<DayWeather>(results);
    }

}
