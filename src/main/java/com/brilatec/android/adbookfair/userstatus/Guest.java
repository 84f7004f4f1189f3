/*
 * Static helpers for a user who is not logged in. Guest actions are read from and written to the
 * default Realm, with each write in its own transaction. A JWT for the notification service is
 * built on demand. Because GuestAction ids collapse to two values, setAction replaces an earlier
 * stored action that has the same id rather than adding a row.
 */
package com.brilatec.android.adbookfair.userstatus;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.SignatureException;
import io.realm.Realm;

import java.util.List;

public class Guest extends BrilatecUser {

    public Guest() {
    }

    public static List<GuestAction> getActions() {
        return Realm.getDefaultInstance().where(GuestAction.class).findAll();
    }

    public static void clearActions() {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.where(GuestAction.class).findAll().deleteAllFromRealm();
        });
    }

    public static void setAction(String actionType, int actionValue) {
        Realm.getDefaultInstance().executeTransaction(realm -> {

            realm.copyToRealmOrUpdate(new GuestAction(actionType, actionValue));
        });

    }

    public static void setAction(String actionType, String objecId) {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            realm.copyToRealmOrUpdate(new GuestAction(actionType, objecId));
        });

    }

    public static String getJwtToken() {

        try {

            // The token holds only audience and issuer claims and is signed with HS256; on any
            // exception the stack trace is printed and callers get null.
            return Jwts.builder()
                    .setAudience("service.notification")
                    .setIssuer("mobile.client")
                    .signWith(SignatureAlgorithm.HS256, "YOUR_JWT_SECRET".getBytes())
                    .compact();

        } catch (SignatureException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
