/*
 * Loads one kind of resource list for an exhibitor, with the kind given as one of the TYPE_
 * constants. execute() names the ETag slot after exhibitor and type, builds the service and
 * enqueues the local callback. That callback stores the ETag, copies the returned links into a
 * list on success and reports the outcome through fireTaskFinished.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.util.Log;

import com.brilatec.android.adbookfair.data.Link;
import com.brilatec.android.adbookfair.io.ServiceGeneratorV2;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetEventsInterface;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetExhibitorResourcesService extends AbstractServiceApiV2 {

    /**
     * Accepted values for resourceType; the chosen string is sent with the request and also forms
     * part of the ETag name.
     */
    public static final String TYPE_BROCHURES="brochures";
    public static final String TYPE_PRODUCTS="products";
    public static final String TYPE_MATERIALS="materials";
    public static final String TYPE_LINKS ="links";

    private String exhibitorId;
    private String resourceType;
    private ArrayList<Link> links;

    public GetExhibitorResourcesService(Context context,String exhibitorId, String resourceType) {
        super(context);
        this.resourceType=resourceType;
        this.exhibitorId=exhibitorId;
    }

    public void execute() {
        // Exhibitor "42" with TYPE_LINKS gives "42links"; the same string is passed to
        // createService below in place of getEtag().
        seteTagName(exhibitorId+resourceType);
        GetEventsInterface getEventsInterface= ServiceGeneratorV2.createService(GetEventsInterface.class,context,exhibitorId+resourceType,true);
        // The last two arguments are fixed at 1 and 50 for every request.
        Call<List<Link>> call=getEventsInterface.getExhibitorResources(exhibitorId,resourceType,1,50);
        call.enqueue(callback);

    }

    protected Callback<List<Link>> callback = new Callback<List<Link>>() {
        @Override
        public void onResponse(Call<List<Link>> call, Response<List<Link>> response) {
            setEtag(response.headers().get("ETag"));
            if(UtilFunctions.stringIsNotEmpty(response.headers().get("X-Error-Code")) || response.errorBody()!=null)
            {
                // A 304 reports false and leaves links unchanged; other error replies go to
                // parseError with the X-Error header.
                if(response.code()==304)
                    fireTaskFinished(false);
                else
                    parseError(response.headers().get("X-Error"));
            }else if(response.isSuccessful()){

               // Copied into a new list on each success; getResult returns null until then.
               links =new ArrayList<Link>(response.body());
                fireTaskFinished(true);

            }
        }

        @Override
        public void onFailure(Call<List<Link>> call, Throwable t) {
            if(t instanceof SocketTimeoutException){
                Log.i("SocketTimeoutException","SocketTimeoutException");
            }

            fireTaskFinished(false);
        }

    };

    public ArrayList<Link> getResult() {
        return links;
    }

}
