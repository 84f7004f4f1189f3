/*
 * Base for services that handle Retrofit callbacks in the subclass. It supplies the finish
 * notification, an error path that toasts and then fails, bulk writes of Realm objects, and ETag
 * storage keyed by eTagName. getEtag reads the stored value for a request; setEtag saves a
 * response's value only when addToCache is true. seteTagName should run before either one, or both
 * use a null name.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;
import android.widget.Toast;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.ETag;
import com.brilatec.android.adbookfair.io.CallFlags;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public abstract class AbstractServiceApiV2 implements CallFlags {

    protected Context context;

    protected String eTagName;

    protected TaskCallBack callBack;
    protected boolean addToCache;

    public AbstractServiceApiV2(Context context) {
        this.context = context;
    }


    public synchronized void setTaskCallbackListener(TaskCallBack taskCallback) {
        callBack = taskCallback;
    }

    protected synchronized void fireTaskFinished(boolean status) {
        if (callBack != null) {
            callBack.TaskCallBack(status);
        }
    }

    /**
     * No toast appears when UtilFunctions.stringIsNotEmpty rejects the message; the task is
     * reported failed in every case.
     */
    protected void parseError(String errorMessage){

        if(UtilFunctions.stringIsNotEmpty(errorMessage)){
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
        fireTaskFinished(false);
    }

    public void setAddToCache(boolean addToCache) {
        this.addToCache = addToCache;
    }

    /**
     * Writes every object in one transaction on the application's Realm. copyToRealmOrUpdate
     * replaces rows that share a primary key, so caching the same list twice updates those rows
     * instead of adding new ones.
     */
    public void addToCache(List<? extends RealmObject> objects) {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        realm.beginTransaction();
        for(int i = 0; i< objects.size(); i++){
            realm.copyToRealmOrUpdate(objects.get(i));
        }
        realm.commitTransaction();
    }

    protected String getEtag() {
        Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
        String eTagName = this.eTagName;
        // Takes the first ETag row whose api field equals eTagName; when none is stored, an empty
        // string is returned.
        ETag eTag = realm.where(ETag.class).equalTo("api", eTagName).findFirst();
        if (eTag != null)
            return eTag.getEtag();
        else return "";
    }

    protected void setEtag(String  value) {
        // Nothing is written unless addToCache is true; the row keyed by eTagName is replaced on
        // each save.
        if (addToCache) {
            Realm realm = ((BrilatecApplication) context.getApplicationContext()).getRealmInstance();
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(new ETag(eTagName, value));
            realm.commitTransaction();
        }
    }

    public void seteTagName(String eTagName) {
        this.eTagName = eTagName;
    }
}
