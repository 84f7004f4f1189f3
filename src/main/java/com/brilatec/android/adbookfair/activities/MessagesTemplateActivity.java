/*
 * Presents five ready-made message texts in an untitled, transparent window. The texts are built
 * from the logged-in user's profile and an event name supplied by the launching intent. onCreate
 * sets up the window and content before init runs. init fills the five views and attaches click
 * handlers. A tap hands the chosen text and its 1-based position back to the caller as the
 * activity result, then closes the screen.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.util.UtilFunctions;

public class MessagesTemplateActivity  extends TrackedActivity {

    /**
     * The five views that show the generated texts, in the order of their result indices 1 to 5.
     */
    TextView template1,template2,template3,template4,template5;
    User loggedinUser;
    String eventName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Clears the window background, so areas the layout does not paint show through.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.template_activity);

        // The user is read from a new BrilatecApplication instance rather than the running one, so
        // it depends only on what that call returns for any instance.
        loggedinUser = new BrilatecApplication().getLoggedInUser();
        // The extra's key is a string resource, so the caller must put the event name under that
        // same resource's text. A missing extra leaves eventName null, and string concatenation
        // then inserts "null".
        eventName = getIntent().getStringExtra(getString(R.string.event_name));
        // Runs after setContentView because init looks up the layout's views.
        init();
    }

    private void init(){
        template1 = (TextView) findViewById(R.id.template1);
        template2 = (TextView) findViewById(R.id.template2);
        template3 = (TextView) findViewById(R.id.template3);
        template4 = (TextView) findViewById(R.id.template4);
        template5 = (TextView) findViewById(R.id.template5);

        // The longer introduction needs both title and company to be non-empty. With display name
        // D, title T and company C, template1 becomes hi_iam + "D, T" + at + "C.". If either field
        // is empty, only D is used.
        if(UtilFunctions.stringIsNotEmpty(loggedinUser.getTitle()) &&
                UtilFunctions.stringIsNotEmpty(loggedinUser.getCompany())) {
            template1.setText(getString(R.string.hi_iam) +
                    loggedinUser.getDisplayName() + ", " +
                    loggedinUser.getTitle() + getString(R.string.at)
                    + loggedinUser.getCompany() + ".");
            template2.setText(getString(R.string.hi_iam) +
                    loggedinUser.getDisplayName() + ", " +
                    loggedinUser.getTitle() + getString(R.string.at)
                    + loggedinUser.getCompany() + ". " +
                    getString(R.string.have_alot_in_common) +
                    getString(R.string.at) + eventName + " " +
                    getString(R.string.hope_to_hear_from_u));
        }
        else {
            template1.setText(getString(R.string.hi_iam) +
                    loggedinUser.getDisplayName() + ".");
            template2.setText(getString(R.string.hi_iam) +
                    loggedinUser.getDisplayName() + "." +
                    getString(R.string.have_alot_in_common) +
                    getString(R.string.at) + eventName + " " +
                    getString(R.string.hope_to_hear_from_u));
        }
        // template4 uses no profile fields besides the display name. The name is placed on its own
        // line as a sign-off.
        template4.setText(getString(R.string.nice_meeting_you) + getString(R.string.at) + eventName +
                getString(R.string.happ_to_connect) + "\n" + loggedinUser.getDisplayName() + ".");
        // template3 is fixed resource text with no user or event data.
        template3.setText(getString(R.string.buysyTemplate));
        // Joins the display name to the connect phrase with " and ". The contact request text
        // follows on a new line.
        template5.setText(getString(R.string.hi_iam) +
                loggedinUser.getDisplayName() + " and " +
                getString(R.string.would_like_to_connect) + ".\n" +
                getString(R.string.contactsRequestTemplate));
        // Returns the text exactly as displayed under "template" and the position under
        // "templateIndex" with RESULT_OK. finish() then closes the screen, so the caller receives
        // both values as the activity result.
        template1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("template",template1.getText());
                intent.putExtra("templateIndex",1);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        
        // Same result shape as the first handler, reporting index 2 for the event-based
        // introduction.
        template2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("template",template2.getText());
                intent.putExtra("templateIndex",2);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Reports index 3 for the fixed resource text.
        template3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("template",template3.getText());
                intent.putExtra("templateIndex",3);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Reports index 4 for the nice-meeting-you text.
        template4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("template",template4.getText());
                intent.putExtra("templateIndex",4);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        // Reports index 5 for the contact-request text, the last of the five.
        template5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("template",template5.getText());
                intent.putExtra("templateIndex",5);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
