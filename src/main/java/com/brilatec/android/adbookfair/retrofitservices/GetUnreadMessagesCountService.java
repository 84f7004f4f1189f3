package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.MessagesServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads how many message threads of the user have unread messages and stores the count in
 * UserSession, where the home badges read it.
 */
public class GetUnreadMessagesCountService extends AbstractServiceApiV2 {

    private String userId;

    public GetUnreadMessagesCountService(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    /**
     * Returns at once; the outcome is reported later through fireTaskFinished.
     */
    public void execute() {
        GetUserActivitiesInterface messagesService = MessagesServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        messagesService.getUnreadMessages(userId).enqueue(callback);
    }

    Callback<Integer> callback = new Callback<Integer>() {
        @Override
        public void onResponse(Call<Integer> call, Response<Integer> response) {
            // A successful reply without a body counts as a failure, and the stored count keeps
            // its previous value.
            if (response.isSuccessful() && response.body() != null) {
                UserSession.setUnreadMsgs(context, response.body());
                fireTaskFinished(true);
            } else {
                fireTaskFinished(false);
            }
        }

        @Override
        public void onFailure(Call<Integer> call, Throwable t) {
            // A network failure leaves the stored count as it was.
            fireTaskFinished(false);
        }
    };
}
