/*
 * Runs a Facebook login in two rounds and then fetches the user's Facebook id. Authenticate starts
 * a read-permission login, and the host activity hands each result back through authorizeCallback.
 * While no token is stored, that result goes to the CallbackManager, whose success callback saves
 * the token and starts the login again. The next result finds the token and sends a Graph "me"
 * request instead. Progress, failure and completion go out through optional listeners held on this
 * instance.
 */
package com.brilatec.android.adbookfair.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FBLogin
{

  public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

  private OnStartLoadingListener mStartLoadingListener;

  /**
   * Calls the registered listener if there is one, and does nothing if none is set. It is
   * synchronized like the setters, so swapping a listener cannot overlap a dispatch.
   */
  protected synchronized void startLoading()
  {
    if (mStartLoadingListener != null)
    {
      mStartLoadingListener.onStartLoading();
    }
  }

  public interface OnStartLoadingListener
  {
    void onStartLoading();
  }

  private OnStopLoadingListener mStopLoadingListener;

  protected synchronized void stopLoading()
  {
    if (mStopLoadingListener != null)
    {
      mStopLoadingListener.onStopLoading();
    }
  }

  public interface OnStopLoadingListener
  {
    void onStopLoading();
  }

  private OnAuthFailListener mAuthFailListener;

  /**
   * Reached only from finishError, after stopLoading, so a fail handler sees loading already
   * ended.
   */
  protected synchronized void authFail()
  {
    if (mAuthFailListener != null)
    {
      mAuthFailListener.onAuthFail();
    }
  }

  public interface OnAuthFailListener
  {
    void onAuthFail();
  }

  private OnFinishListener mFinishListener;

  /**
   * Fired after fbId is set from the Graph response, so a finish handler can read getFbId and
   * getFbToken.
   */
  protected synchronized void finish()
  {
    if (mFinishListener != null)
    {
      mFinishListener.onFinish();
    }
  }

  public interface OnFinishListener
  {
    void onFinish();
  }

  /**
   * Static, so every new FBLogin reloads it from resources and all instances share it. Both
   * Authenticate and the re-login in onSuccess read it.
   */
  private static String[] PERMISSIONS_READ;

  /**
   * Gets activity results only through authorizeCallback, and only while no token is stored.
   */
  CallbackManager callbackManager;
  AccessToken accessToken;
  private Activity mActivity;

  private String fbToken;
  private String fbId;

  /**
   * Must be given the activity whose onActivityResult calls authorizeCallback, because the login
   * screens report back to that activity.
   */
  public FBLogin(Activity activity)

  {
    PERMISSIONS_READ = activity.getResources().getStringArray(R.array.fb_read_permissions);
    mActivity = activity;
    callbackManager = CallbackManager.Factory.create();

    // Registers on the LoginManager singleton, so each FBLogin built adds its own callback there.
    LoginManager.getInstance().registerCallback(callbackManager,
        new FacebookCallback<LoginResult>()
        {
          @Override
          public void onSuccess(LoginResult loginResult)
          {
            LoginManager.getInstance().setDefaultAudience(DefaultAudience.FRIENDS);

            accessToken = loginResult.getAccessToken();

            if (accessToken != null)
            {
              // Store Access Token information
              fbToken = accessToken.getToken();

              // A non-empty token starts a second login. Its result comes back through
              // authorizeCallback, which now takes the Graph branch because accessToken and
              // fbToken are both set.
              if (UtilFunctions.stringIsNotEmpty(fbToken))
              {

                // request the read permissions from the user
                LoginManager.getInstance().logInWithReadPermissions(mActivity,
                    Arrays.asList(PERMISSIONS_READ));
              }

            }
          }

          @Override
          public void onCancel()

          {

            Log.d("FBLogin", "CLOSED_LOGIN_CANCELED");
            // Cancel and error end the same way: a toast, stopLoading, then authFail.
            finishError();
          }

          @Override
          public void onError(FacebookException exception)

          {
            exception.printStackTrace();
            Log.d("FBLogin", "CLOSED_LOGIN_FAILED");
            finishError();
          }
        });

  }

  public void Authenticate()

  {
    // Begins the first round. If no token is stored yet, the result must reach authorizeCallback
    // before anything else happens.
    LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList(PERMISSIONS_READ));

  }

  private void finishError()

  {
    Toast.makeText(mActivity, R.string.error, Toast.LENGTH_SHORT).show();
    stopLoading();
    authFail();
  }

  /**
   * Example: the first result arrives with accessToken null, so it goes to callbackManager and
   * onSuccess fires. The next result arrives with the token set, so the Graph request runs.
   */
  public void authorizeCallback(int requestCode, int resultCode, Intent data)

  {
    Log.d("FBLogin", "authorizeCallback");

    if (accessToken != null && UtilFunctions.stringIsNotEmpty(fbToken))

    {
      GraphRequest request = GraphRequest.newMeRequest(accessToken,
          new GraphRequest.GraphJSONObjectCallback()
          {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse graphResponse)
            {
              if (jsonObject != null)

              {
                // optString gives an empty string when "id" is absent, and finish still fires in
                // that case.
                fbId = jsonObject.optString("id");
                finish();
              } else

              {
                Log.d("FBLogin", "no user");
                finishError();

              }
            }
          });
      // Runs in the background. finish or finishError is called later from onCompleted, not before
      // this method returns.
      request.executeAsync();

    } else

    {

      callbackManager.onActivityResult(requestCode, resultCode, data);
    }
  }

  public synchronized OnStartLoadingListener getOnStartLoadingListener()
  {
    return mStartLoadingListener;
  }

  public synchronized void setOnStartLoadingListener(OnStartLoadingListener listener)
  {
    mStartLoadingListener = listener;
  }

  public synchronized OnStopLoadingListener getOnStopLoadingListener()
  {
    return mStopLoadingListener;
  }

  public synchronized void setOnStopLoadingListener(OnStopLoadingListener listener)
  {
    mStopLoadingListener = listener;
  }

  public synchronized OnAuthFailListener getOnAuthFailListener()
  {
    return mAuthFailListener;
  }

  public synchronized void setOnAuthFailListener(OnAuthFailListener listener)
  {
    mAuthFailListener = listener;
  }

  public synchronized OnFinishListener getOnFinishListener()
  {
    return mFinishListener;
  }

  public synchronized void setOnFinishListener(OnFinishListener listener)
  {
    mFinishListener = listener;
  }

  /**
   * Stays null until the Graph request completes with a JSON object.
   */
  public String getFbId()
  {
    return fbId;
  }

  public String getFbToken()
  {
    return fbToken;
  }

  public interface AuthListener
  {
    void onAuthSucceed();

    void onAuthFail(String error);
  }
}
