/*
 * Realm-persisted record of one guest action, keyed by an id chosen from its type: OPEN_SCREEN's
 * value maps to 11 and every other type maps to 12. With copyToRealmOrUpdate, this key allows at
 * most two stored rows. For example, storing rate_session and then react leaves only react under
 * id 12.
 */
package com.brilatec.android.adbookfair.userstatus;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GuestAction extends RealmObject {

    public static final String TAG_Value = "value";
    public static final String TAG_ID = "id";

    public static final int ID_OPEN_ACTION = 11;
    public static final int ID_MARK_ACTION = 12;

    @PrimaryKey
    int id;
    String type;
    int actionValue;

    String objectId;

    public GuestAction() {
    }

    /**
     * actionType must be non-null because equals is called on it; objectId stays null here, and
     * actionValue stays 0 in the String overload.
     */
    public GuestAction(String actionType, int actionValue) {
        setType(actionType);
        this.actionValue = actionValue;

        if (actionType.equals(GuestActionsType.OPEN_SCREEN.getValue())) {
            setId(ID_OPEN_ACTION);
        } else {
            setId(ID_MARK_ACTION);
        }

    }

    public GuestAction(String actionType, String objectId) {
        setType(actionType);
        setObjectId(objectId);

        if (actionType.equals(GuestActionsType.OPEN_SCREEN.getValue())) {
            setId(ID_OPEN_ACTION);
        } else {
            setId(ID_MARK_ACTION);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getActionValue() {
        return actionValue;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
