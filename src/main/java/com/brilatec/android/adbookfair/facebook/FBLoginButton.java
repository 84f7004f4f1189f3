/*
 * A button that signs the user in with Facebook through FBLogin, then logs in to the app's own
 * backend. init must be called first to attach the click handler. The host activity must pass its
 * activity results to authorizeCallback. When FBLogin finishes, FbLoginService is run with the
 * Facebook id and token. A successful reply records analytics, saves the user, token and profile
 * links on the application, and fires the close listener. Loading state goes out through
 * OnLoadingListener.
 */
package com.brilatec.android.adbookfair.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.FbLoginService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import org.json.JSONObject;

public class FBLoginButton extends Button {

    /**
     * Created on the first online click and kept after that, so its listeners are attached only
     * once.
     */
    private FBLogin fbLogin;

    private Activity activity;

    private BrilatecApplication app;

    /**
     * Like user and email, this is set only from a successful FbLoginService reply. It keeps its
     * earlier value otherwise.
     */
    boolean isNew;
    private User user;
    private String email;

    private OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener)
    {
        mOnCloseListener = onCloseListener;
    }

    public interface OnCloseListener
    {
        void onFinish();
    }

    private OnLoadingListener mOnLoadingListener;

    public void setOnLoadingListener(OnLoadingListener onLoadingListener)
    {
        mOnLoadingListener = onLoadingListener;
    }

    public interface OnLoadingListener
    {
        void onStartLoading();
        void onStopLoading();
    }


    public FBLoginButton(Context context) {
        this(context, null);
    }

    public FBLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Casts the activity's application to BrilatecApplication, so any other application class
     * throws here.
     */
    public void init(Activity activity)
    {
        this.activity = activity;
        app = (BrilatecApplication)(activity.getApplication());
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // With no network, no loading is started and a message is shown instead.
                if (UtilFunctions.isNetworkAvailable(activity))
                {

                startLoading();
                if (fbLogin == null)
                {
                    fbLogin = new FBLogin(activity);
                    addFbLoginListeners();
                }

                fbLogin.Authenticate();

                
                }else
				{
					UtilFunctions.noInternetMessage(activity);
				}
            }
        });


    }

    private void addFbLoginListeners()
        {

            // Only start, stop and finish are wired. A cancelled or failed login still ends
            // loading, because FBLogin's finishError calls stopLoading, which lands here.
            fbLogin.setOnStartLoadingListener(new FBLogin.OnStartLoadingListener() {
                @Override
                public void onStartLoading() {
                    startLoading();
                }
            });

            fbLogin.setOnStopLoadingListener(new FBLogin.OnStopLoadingListener() {
                @Override
                public void onStopLoading() {
                    stopLoading();
                }
            });

            fbLogin.setOnFinishListener(new FBLogin.OnFinishListener() {
                @Override
                public void onFinish() {
                    // Passes the id and token read after FBLogin's finish. The id may be empty if
                    // the Graph response had none.
                    final FbLoginService loginService = new FbLoginService(activity ,fbLogin.getFbId(), fbLogin.getFbToken());
                    loginService.setTaskCallbackListener(new TaskCallBack()
                    {
                        @Override
                        public void TaskCallBack(boolean result)
                        {
                            if (result)
                            {

                                user = loginService.getUser();
                                isNew = loginService.isNew();
                                email = loginService.getEmail();

                                // A true result with a null user saves nothing and does not close.
                                if (user != null)
                                {
                                    MixpanelUtil mixpanel = new MixpanelUtil(activity);
                                    mixpanel.identifyLoggedinUser(user.getId());
                                    // Errors from building the JSON or from the analytics calls
                                    // are swallowed, so saving the user below still runs.
                                    try
                                    {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("Login Method","Facebook");
                                        jsonObject.put("User ID",user.getId());
                                        jsonObject.put("Username",user.getUserName());
                                        jsonObject.put("User Display Name",user.getDisplayName());
                                        mixpanel.trackSuperProperties(jsonObject);
                                        mixpanel.trackEvent("Login");
                                    } catch (Exception e)
                                    {
                                    }


                                    // Stores the backend token from the service, not the Facebook
                                    // token.
                                    app.saveLoggedInUser(user, loginService.getToken());
                                    UserSession.setNotificationsStats(activity.getApplicationContext(),loginService.getNotifications());
                                    app.saveFacebook(loginService.getFbLink());
                                    app.saveTwitter(loginService.getTwitter());
                                }

                                // With a null user or an empty id, no close event fires and
                                // stopLoading is called instead.
                                if (user != null && UtilFunctions.stringIsNotEmpty(user.getId()))
                                {

                                    // Posts the close to the UI thread. On this path stopLoading
                                    // is not called, so the close listener sees loading still
                                    // active.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            nextActivity();
                                        }
                                    });
                                }
                                else
                                {
                                    stopLoading();
                                }


                            }else
                            {
                                // A failed backend login only ends loading. No error is shown from
                                // this button.
                                stopLoading();
                            }

                        }
                    });
                    loginService.execute();

                }
            });
        }


    private void nextActivity()
    {

        if (mOnCloseListener != null)
            mOnCloseListener.onFinish();
    }

    /**
     * Results that arrive before the first click are dropped, because fbLogin is still null.
     */
    public void authorizeCallback(int requestCode, int resultCode, Intent data)
    {
        if (fbLogin != null)
        fbLogin.authorizeCallback(requestCode, resultCode, data);
    }

    private void startLoading()
    {
       if (mOnLoadingListener != null) mOnLoadingListener.onStartLoading();
    }

    private void stopLoading()
    {
        if (mOnLoadingListener != null) mOnLoadingListener.onStopLoading();
    }

    /**
     * Null until a successful backend login.
     */
    public User getUser() {
        return user;
    }

    public boolean isNew()
    {
        return isNew;
    }

    public String getEmail()
    {
        return email;
    }
}
