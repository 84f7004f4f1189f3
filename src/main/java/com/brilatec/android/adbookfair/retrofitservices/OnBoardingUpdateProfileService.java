/*
 * Collects optional profile fields through setters and sends only the non-empty ones as a profile
 * edit for the logged-in user. After a reply, it copies the returned username, display name and
 * avatar into the inherited loggedIn user and persists that user with UserSession. The setters
 * must run before execute, because the body is built from the fields at that moment.
 */
package com.brilatec.android.adbookfair.retrofitservices;

import android.content.Context;

import com.brilatec.android.adbookfair.io.JSONResponse;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitinterfaces.GetUserActivitiesInterface;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.text.ParseException;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class OnBoardingUpdateProfileService extends AbstractService {

    /**
     * All of these are null until their setter runs, and unset or empty ones are left out of the
     * request.
     */
    String bio, image, title, company, displayName, gender, country, dateOfBirth, phone, email;

    public OnBoardingUpdateProfileService(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void execute() {
        GetUserActivitiesInterface profileInterface = ServiceGenerator.createService(GetUserActivitiesInterface.class, context);
        Call<ResponseBody> call = profileInterface.editProfile(loggedInUser, addParamsRestClient());
        call.enqueue(callback);

    }

    /**
     * If only displayName and phone are set, the result is
     * {"user":{"displayName":...,"phone":...}}; if nothing is set, it is {"user":{}}.
     */
    protected String addParamsRestClient() {
        JSONObject arrayContainer = new JSONObject();
        JSONObject userJO = new JSONObject();

        try {
                if (UtilFunctions.stringIsNotEmpty(bio)) {
                    userJO.put("bio", bio);
                }
                if (UtilFunctions.stringIsNotEmpty(image)) {
                    // The image field is sent under the key picture.
                    userJO.put("picture", image);
                }
                if (UtilFunctions.stringIsNotEmpty(title)) {
                    userJO.put("title", title);
                }
                if (UtilFunctions.stringIsNotEmpty(company)) {
                    userJO.put("company", company);
                }
                if (UtilFunctions.stringIsNotEmpty(displayName)) {
                    userJO.put("displayName", displayName);
                }
                if (UtilFunctions.stringIsNotEmpty(gender)) {
                    userJO.put("gender", gender);
                }
                if (UtilFunctions.stringIsNotEmpty(country)) {
                    userJO.put("country", country);
                }
                if (UtilFunctions.stringIsNotEmpty(dateOfBirth)) {
                    // dateOfBirth is sent under the key born_at.
                    userJO.put("born_at", dateOfBirth);
                }
                if (UtilFunctions.stringIsNotEmpty(phone)) {
                    userJO.put("phone", phone);
                }
                if (UtilFunctions.stringIsNotEmpty(email)) {
                    userJO.put("email", email);
                }
                arrayContainer.put("user", userJO);

        } catch (JSONException e) {
            // The stack trace is printed and whatever was put so far is still returned.
            e.printStackTrace();
        }
        return arrayContainer.toString();
    }


    @Override
    protected void getResponseObject(String string) {
        jsonResponse = new JSONResponse(string);
    }

    @Override
    protected void parseResponse() throws JSONException, ParseException {
        JSONObject data = jsonResponse.getData();
        // username, displayName and avatar are required; if any is missing the parse throws before
        // loggedIn is changed or saved.
        JSONObject user = data.getJSONObject("user");
        String username = user.getString("username");
        String displayName = user.getString("displayName");
        String avatar = user.getString("avatar");
        user.optString("avatarLarge");

        // loggedIn is updated before saveUser runs, so the stored session holds the new name and
        // avatar.
        loggedIn.setDisplayName(displayName);
        loggedIn.setUserName(username);
        loggedIn.setImageUrl(avatar);

        UserSession.saveUser(loggedIn, context);
    }
}
