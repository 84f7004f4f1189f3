/*
 * Hosts the onboarding tag-picking fragment and decides where to go once tags are chosen. In edit
 * mode it hands a result back to the caller and closes; otherwise it continues into the home flow.
 * The event id comes from the launching intent, falling back to the one saved in the session.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.os.Bundle;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.fragments.OnBoardingTagsFragment;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

public class OnBoardingTagsActivity extends TrackedActivity {

  protected boolean isEditTagsActive = false;
  public String eventId;
  boolean fromGuest = false;

  public static final int START_FLAG = 100;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getContentViewId());
    addFragment(savedInstanceState);
    isEditTagsActive = getIntent().getBooleanExtra("edit_option", false);
    eventId = getIntent().getStringExtra(getString(R.string.event_id));
    Bundle bundle = getIntent().getExtras();
    // Only the key's presence counts, so an extra holding false still sets fromGuest.
    if (bundle != null && bundle.containsKey("from_guest")){
      fromGuest = true;
    }
    if (eventId == null){
      eventId = WhiteLabeledUserSession.restoreEventID(this);
    }
  }

  protected void addFragment(Bundle savedInstanceState) {
    if (findViewById(R.id.parent) != null) {
      // After recreation the fragment manager restores the existing fragment, and adding another
      // would stack a duplicate.
      if (savedInstanceState != null) {
        return;
      }
      getSupportFragmentManager().beginTransaction()
          .add(R.id.parent, OnBoardingTagsFragment.newInstance())
          .commit();
    }
  }

  public void startNextActivity(boolean isTagsEdited) {
      if (isEditTagsActive) {
        Intent intent = new Intent();
        intent.putExtra("is_tags_edited", isTagsEdited);
        // The caller reads is_tags_edited from this result.
        setResult(RESULT_OK, intent);
        finish();
      }else {
        NavigationHelper.getInstance(this).homeStepFlow(false);
      }
  }

  /**
   * Subclasses may supply another layout, but it needs a view with id parent or no fragment is
   * added.
   */
  protected int getContentViewId() {
    return R.layout.activity_onboarding_tags;
  }
}
