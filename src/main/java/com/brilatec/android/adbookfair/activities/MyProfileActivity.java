/*
 * Shows the logged-in user's profile (photo, name, title, company, bio with clickable links and
 * hashtags, tags, social links) and a paged list of their ticket orders. onCreate builds the views
 * and fills the name and photo from the logged-in user. It then requests the profile when online,
 * and the first ticket page in every case. Each callback marks its side finished, and
 * updateSwipeRefresh turns pull-to-refresh on only once both have finished. Reaching the bottom of
 * the EndlessScrollView requests the next ticket page, guarded by isLoadMore and page. The ticket
 * list keeps a trailing null entry that each load-more callback removes and then puts back.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.MyTicketsApiV2Adapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.data.TicketOrderApiV2;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.data.UserProfile;
import com.brilatec.android.adbookfair.retrofitservices.GetUserOrdersServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetUserProfileService;
import com.brilatec.android.adbookfair.util.TwitterUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.EndlessScrollView;
import com.brilatec.android.adbookfair.widget.LinkEnabledTextView;
import com.brilatec.android.adbookfair.widget.TextLinkClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MyProfileActivity extends KitkatStatusBarActivity implements SwipeRefreshLayout.OnRefreshListener{
	private ImageLoader imageDownloader;
	private DisplayImageOptions circleOptions;
	private UserProfile userProfile;
	private TextView company,userNameTxt,title;
	private LinkEnabledTextView userBioTxt;
	
	private TextView linkedLink,fbLink,twLink;
	private TextView actionbarIcon1, actionbarIcon2;
	private BrilatecApplication application;
	private EndlessScrollView parent;
	/**
	 * Orders given to the adapter, with a null appended after each fill; first-page responses
	 * replace it, later pages extend it.
	 */
	private ArrayList<TicketOrderApiV2> ticketsList;
	private LinearLayout tagsLayout;
	private ArrayList<String> tags;
	private ImageView userImage;
	private RecyclerView ticketsListView;
	private ProgressBar updateProfileProgressBar;
	private ProgressBar updateTicketsProgressBar;
	private SwipeRefreshLayout swipeLayout;
	private MyTicketsApiV2Adapter myTicketsAdapter;
	private ConfigurationObject configurationObject;
	private View msgLayout;
	private TextView iconTxt,emptyTxt;
	private Typeface font;
	private TextView recentTicketsTextView;
	/**
	 * Set when the profile request finishes, whether or not it succeeded; updateSwipeRefresh
	 * clears it together with isUpdateTickets once both are set.
	 */
	private boolean isUpdateProfile = false;
	/**
	 * Set only by first-page ticket loads, never by load-more, whether they succeed or fail.
	 */
	private boolean isUpdateTickets = false;
	/**
	 * True once both requests of a round have finished; the scroll listener re-enables
	 * pull-to-refresh at the top only while this holds.
	 */
	private boolean isRequestsAreLoaded = false;
	/**
	 * Ticket page number. The endless-scroll listener increments it, and updateTickets resets it
	 * to the first page.
	 */
	private int page = 1;
	/**
	 * Guards the endless-scroll trigger so only one load-more request is in flight at a time. It
	 * is set back to true when a page brings back orders or a load-more request fails.
	 */
	private boolean isLoadMore = true;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
		if (application == null)
			application = (BrilatecApplication) getApplication();
		res = getResources();
		// Half this size is the corner radius, so a square image of this size is drawn round.
		int cornersSize = res.getDimensionPixelSize(R.dimen.event_card_user_size);

		imageDownloader = ImageLoader.getInstance();

		circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(cornersSize/2)).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.attendee_profile);
		font = Typeface.createFromAsset(getAssets(),"fontawesome-webfont.ttf");
		initViews();
		
		// Name and photo come from the locally held user, so they appear before any profile
		// response.
		setUserBasicContent(application.getLoggedInUser());
		
		// Offline, the profile spinner is hidden at once; tickets are still loaded because
		// getUserTickets shows cached orders before its request runs.
		if(isNetworkAvailable()){
			updateProfile();
		}else{
			updateProfileProgressBar.setVisibility(View.GONE);
		}
		updateTickets();
		
	}
	
	/**
	 * Any result, whatever its request or result code, reloads tickets from page one when online.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("my orders", "onActivityResult");
		if(isNetworkAvailable()){
			updateTickets();
		}
	}
	
	@SuppressWarnings("deprecation")
	@TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	private void initViews(){
		Typeface font = Typeface.createFromAsset(this.getAssets(),"fontawesome-webfont.ttf");
		parent = (EndlessScrollView)findViewById(R.id.parent);
		tagsLayout = (LinearLayout) findViewById(R.id.tags_layout);
		userImage = (ImageView) findViewById(R.id.user_image);

		linkedLink = (TextView) findViewById(R.id.linkedin_link);
		fbLink = (TextView) findViewById(R.id.fb_link);
		twLink = (TextView) findViewById(R.id.tw_link);
		fbLink.setTypeface(font);
		twLink.setTypeface(font);
		linkedLink.setTypeface(font);
		
		userNameTxt = (TextView) findViewById(R.id.user_name);
		title = (TextView) findViewById(R.id.title);
		company = (TextView) findViewById(R.id.company);
		userBioTxt = (LinkEnabledTextView) findViewById(R.id.user_bio);
		userBioTxt.setLinkTextColor(res.getColor(R.color.theme1));
		recentTicketsTextView = (TextView) findViewById(R.id.event_card_recent_tickets_text_view);
		
		ticketsListView = (RecyclerView) findViewById(R.id.event_card_list_view);
		updateProfileProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		updateTicketsProgressBar = (ProgressBar) findViewById(R.id.event_card_progressBar);
		
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.event_card_container_swipeRefresh);
        swipeLayout.setColorSchemeResources(R.color.loader_green,
                R.color.loader_blue,
                R.color.loader_red,
                R.color.loader_orange);       
        // Stays off until updateSwipeRefresh sees both requests finished.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(this);
		
		iconTxt = (TextView) findViewById(R.id.icon);
		emptyTxt = (TextView) findViewById(R.id.Text);
		msgLayout = findViewById(R.id.msg_layout);
		ticketsList = new ArrayList<TicketOrderApiV2>();
		recentTicketsTextView.setVisibility(View.GONE);
		// Runs 200 ms after posting: it scrolls to the top and shows the list, and only then
		// attaches the endless-scroll listener, so no load-more can fire earlier.
		parent.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	parent.fullScroll(ScrollView.FOCUS_UP);
		    	ticketsListView.setVisibility(View.VISIBLE);
		    	parent.setScrollViewListener(new EndlessScrollView.EndlessScrollListener() {

					@Override
					public void onScrollChanged(EndlessScrollView scrollView,
							int x, int y, int oldx, int oldy) {
						// diff is the gap between the last child's bottom and the visible bottom;
						// e.g. child bottom 2400, height 800, scrollY 1600 gives 0, so the end has
						// been reached.
						View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
					    int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
					   	
					    // Clearing the flag before the request blocks repeat triggers while the
					    // view stays at the bottom; the callback sets it back.
					    if (diff == 0 && isLoadMore) {
					    	isLoadMore = false;
					        page++;
					        try {
								getUserTickets(page, true,false);
							} catch (Exception e) {
								e.printStackTrace();
							}
					    }
					}
		    	});
		    }
		}, 200);
		// Stops the parent from intercepting touches that start on the list; returning false still
		// lets the list handle them.
		ticketsListView.setOnTouchListener(new View.OnTouchListener() {
	         @Override
	         public boolean onTouch(View v, MotionEvent event) { 
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            return false;
	         }
	     });

		ticketsListView.setHasFixedSize(true);
	    final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    ticketsListView.setLayoutManager(layoutManager);
	    // The list does no nested scrolling of its own; the outer EndlessScrollView does the
	    // scrolling and the paging.
	    ticketsListView.setNestedScrollingEnabled(false);
	    
		// From API 19, LightingColorFilter multiplies the RGB channels by zero and adds the theme
		// colour, so the spinner takes exactly that colour; older versions multiply with
		// PorterDuff instead.
		if(Build.VERSION.SDK_INT >= 19){
			updateProfileProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000,getResources().getColor(R.color.theme1)));
			 updateTicketsProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000,getResources().getColor(R.color.theme1)));
		}else{
			updateProfileProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme1), android.graphics.PorterDuff.Mode
					  .MULTIPLY);
			updateTicketsProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme1), android.graphics.PorterDuff.Mode
					  .MULTIPLY);
		}
		recentTicketsTextView.setTypeface(font);
		// Link clicks need LinkMovementMethod; it is set only when missing and the view allows
		// clickable links.
		MovementMethod m = userBioTxt.getMovementMethod();
        if ((m == null || !(m instanceof LinkMovementMethod)) && userBioTxt.getLinksClickable()) {
            userBioTxt.setMovementMethod(LinkMovementMethod.getInstance()); 
        }
        userBioTxt.setOnLinkClickListener(new TextLinkClickListener() {
			
			@Override
			public void onTextLinkClick(View textView, String clickedString) {
				try {
					if (UtilFunctions.stringIsNotEmpty(clickedString)) {
						if (!(clickedString.toLowerCase().startsWith("http://") || clickedString.toLowerCase().startsWith("https://"))) {
							clickedString = "http://" + clickedString;
						}
						Pattern p = Pattern.compile(Pattern.quote("http://"), Pattern.CASE_INSENSITIVE);
			            Matcher m = p.matcher(clickedString);
			            clickedString = m.replaceAll("http://");
			            
			            p = Pattern.compile(Pattern.quote("https://"), Pattern.CASE_INSENSITIVE);
			            m = p.matcher(clickedString);
			            clickedString = m.replaceAll("https://");
						Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedString));
						startActivity(webIntent);
					}

				}catch(Exception e){
					
				}
			}
		});
        userBioTxt.setOnHashtagClickListener(new TextLinkClickListener() {
			
			@Override
			public void onTextLinkClick(View textView, String clickedString) {
				try {
					// Every # is stripped, so #books opens the tag books.
					String hashTagText = clickedString.replace("#","");
					TwitterUtil.openHashtag(hashTagText,MyProfileActivity.this);
				}catch(Exception e){
					
				}
				
			}
		});

		
		if (Build.VERSION.SDK_INT >= 19) {
			swipeLayout.setLayoutParams(params);
		}
		// Tapping the message area retries the ticket load from page one.
		msgLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateTickets();
				
			}
		});
		// Pull-to-refresh is enabled only at scrollY 0, and only after both requests have loaded;
		// any other scroll position disables it.
		parent.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (parent.getScrollY() == 0) {
					if (isRequestsAreLoaded) {
						swipeLayout.setEnabled(true);
					}
				} else {
					swipeLayout.setEnabled(false);
				}
			}
		});
	}
	
	/**
	 * Both items of event_menu carry custom action views, which the helpers fill with icon-font
	 * glyphs and click handlers.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_menu, menu);
		addABFirstMenuItem(menu);
		addABSecondMenuItem(menu);
		return true;
	}
	
	/**
	 * The item's action view must be a RelativeLayout holding actionbar_menu_icon; its pencil
	 * glyph opens EditProfileActivity.
	 */
	private void addABFirstMenuItem(Menu menu) {
		if (application == null)
			application = (BrilatecApplication) getApplication();
		MenuItem mi = menu.findItem(R.id.item2);
		// Set an icon in the ActionBar
		RelativeLayout layout = (RelativeLayout) MenuItemCompat.getActionView(mi);
		actionbarIcon1 = (TextView) layout.findViewById(R.id.actionbar_menu_icon);
		// The glyph string only renders as an icon with the font loaded in onCreate, which runs
		// before the menu is built.
		actionbarIcon1.setText(res.getString(R.string.icon_pencil));
		actionbarIcon1.setTypeface(font);
		actionbarIcon1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(MyProfileActivity.this, EditProfileActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Same layout rule as the first item; the cog glyph opens SettingActivity.
	 */
	private void addABSecondMenuItem(Menu menu) {
		if (application == null)
			application = (BrilatecApplication) getApplication();
		MenuItem mi = menu.findItem(R.id.item1);
		// Set an icon in the ActionBar
		RelativeLayout layout = (RelativeLayout) MenuItemCompat.getActionView(mi);
		actionbarIcon2 = (TextView) layout.findViewById(R.id.actionbar_menu_icon);
		actionbarIcon2.setText(res.getString(R.string.icon_cog));

		actionbarIcon2.setTypeface(font);
		actionbarIcon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

	}
	
	/**
	 * Shows any cached profile straight away, then fetches a fresh one when online; both branches
	 * mark the profile side finished for updateSwipeRefresh.
	 */
	private void updateProfile(){
		final GetUserProfileService getProfileService = new GetUserProfileService(this, application.getLoggedInUser().getId());
		getProfileService.setAddToCache(true);
		userProfile = getProfileService.getUserProfile();
		if(userProfile != null){
			updateViews();
		}
		if(isNetworkAvailable()){
			getProfileService.setTaskCallbackListener(new TaskCallBack() {
				
				@Override
				public void TaskCallBack(boolean isSuccess) {
					// The flag is set before success is checked, so a failed request still counts
					// as finished and pull-to-refresh comes back.
					updateProfileProgressBar.setVisibility(View.GONE);
					isUpdateProfile = true;
					updateSwipeRefresh(isUpdateProfile, isUpdateTickets);
					if(isSuccess){
						userProfile = getProfileService.getUserProfile();
						// A successful call that yields no profile shows a toast and leaves the
						// views as they were.
						if (userProfile == null) {
							Toast.makeText(MyProfileActivity.this, R.string.no_data_error, Toast.LENGTH_SHORT).show();
							return;
						}
						updateViews();
					}			
				}
			});
			getProfileService.execute();
		}else{
			updateProfileProgressBar.setVisibility(View.GONE);
			isUpdateProfile = true;
			updateSwipeRefresh(isUpdateProfile, isUpdateTickets);
		}
	}
	
	private void updateViews(){
		updateBio();
		// An empty title or company hides its view.
		if(UtilFunctions.stringIsEmpty(userProfile.getTitle())){
			title.setVisibility(View.GONE);
		}else{
			title.setText(userProfile.getTitle());
		}
		if(UtilFunctions.stringIsEmpty(userProfile.getUser().getCompany())){
			company.setVisibility(View.GONE);
		}else{
			company.setText(userProfile.getUser().getCompany());
		}
		// Tags are redrawn only when their count changes, so a refresh with the same number of
		// tags keeps the rows already drawn; the first call always draws them.
		if (tags != null) {
			if (tags.size() != userProfile.getTags().size()) {
				tagsLayout.removeAllViews();
				tags = userProfile.getTags();
				addTags();
			}

		} else {
			tags = userProfile.getTags();
			addTags();
		}
		
		// Each social icon is shown only for a non-empty value, and a click opens that value.
		if(UtilFunctions.stringIsNotEmpty(userProfile.getFacebook())){
			fbLink.setVisibility(View.VISIBLE);
			fbLink.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openfb();
				}
			});
		}
		if(UtilFunctions.stringIsNotEmpty(userProfile.getTwitter())){
			twLink.setVisibility(View.VISIBLE);
			twLink.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					opentwitter();
				}
			});
		}
		
		if(UtilFunctions.stringIsNotEmpty(userProfile.getLinkedIn())){
			linkedLink.setVisibility(View.VISIBLE);
			linkedLink.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// The lower-cased LinkedIn value becomes a URL through createValidURl; any
						// exception from parsing or starting the viewer is ignored.
						Intent webIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(UtilFunctions.createValidURl(userProfile.getLinkedIn().toLowerCase())));
						startActivity(webIntent);
					} catch (Exception e) {

					}
				}
			});
		}
		
	}
	
	/**
	 * Restarts paging at page one and reads the cache first, so the list is replaced rather than
	 * extended.
	 */
	private void updateTickets(){
		try {
			page = 1;
			getUserTickets(page,false,true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The isLoadMore parameter marks a next-page append and shadows the field, which is why the
	 * callback writes MyProfileActivity.this.isLoadMore; isCache marks a first-page load that
	 * shows cached orders now.
	 */
	private void getUserTickets(int page,final boolean isLoadMore,final boolean isCache){
		updateTicketsProgressBar.setVisibility(View.VISIBLE);
		String organizationId;
		// Uses the configuration's organization id when set, otherwise the one in resources.
		if(configurationObject.getOrganizationId() != null){
			organizationId = configurationObject.getOrganizationId();
		}else{
			organizationId = getResources().getString(R.string.organization_id);
		}
		
		final GetUserOrdersServiceApiV2 ordersServiceApiV2 = new GetUserOrdersServiceApiV2(this, organizationId, page);
		if(isCache){
			ordersServiceApiV2.setAddToCache(true);
			
			ticketsList = ordersServiceApiV2.getCachedResult();
			// Because a null is appended first, size > 1 means at least one cached order; e.g. 2
			// cached orders give size 3 and the adapter is set.
			ticketsList.add(null);
			if (ticketsList != null && ticketsList.size() > 1) {
				recentTicketsTextView.setVisibility(View.VISIBLE);
				myTicketsAdapter = new MyTicketsApiV2Adapter(this, ticketsList);
				ticketsListView.setAdapter(myTicketsAdapter);
			}else{
				recentTicketsTextView.setVisibility(View.GONE);
			}
		}
		ordersServiceApiV2.setTaskCallbackListener(new TaskCallBack() {
			
			@Override
			public void TaskCallBack(boolean isSuccess) {
				updateTicketsProgressBar.setVisibility(View.GONE);
				// A load-more callback drops the trailing null before anything is appended; a
				// first-page callback instead marks the ticket side finished.
				if(isLoadMore){
					ticketsList.remove(ticketsList.size()-1);
					if(myTicketsAdapter != null){
						myTicketsAdapter.notifyDataSetChanged();
					}
				}else{
					isUpdateTickets = true;
					updateSwipeRefresh(isUpdateProfile, isUpdateTickets);
				}
				if(isSuccess){
					// Any order is shown; an empty result stops paging and hides the header.
					if(ordersServiceApiV2.getTicketOrdersResult().size() > 0){
						recentTicketsTextView.setVisibility(View.VISIBLE);
						// A first-page response replaces the list and a later page is appended.
						// The trailing null is then put back and a new adapter is built on the
						// list.
						if(isCache){
							ticketsList = ordersServiceApiV2.getTicketOrdersResult();
						}else{
							ticketsList.addAll(ordersServiceApiV2.getTicketOrdersResult());
						}
						ticketsList.add(null);
						myTicketsAdapter = new MyTicketsApiV2Adapter(MyProfileActivity.this, ticketsList);
						ticketsListView.setAdapter(myTicketsAdapter);
						MyProfileActivity.this.isLoadMore = true;
					}else{
						MyProfileActivity.this.isLoadMore = false;
						recentTicketsTextView.setVisibility(View.GONE);
					}
					
				}else if(isLoadMore){
					// A failed next page rolls page back by one, so the next scroll to the bottom
					// asks for the same page again. It also restores the trailing null and re-arms
					// load-more.
					MyProfileActivity.this.page--;
					ticketsList.add(null);
					if(myTicketsAdapter != null){
						myTicketsAdapter.notifyDataSetChanged();
					}
					MyProfileActivity.this.isLoadMore = true;
				}
				
			}
		});
		ordersServiceApiV2.execute();
	}
	
	/**
	 * Each request's callback calls this with both flags. Only when both are true does it stop the
	 * spinner, enable pull-to-refresh, clear the flags for the next round and mark the round
	 * loaded. E.g. profile first gives (true,false), so isRequestsAreLoaded stays false; tickets
	 * then give (true,true).
	 */
	private void updateSwipeRefresh(boolean isUpdateProfile,boolean isUpdateRecent){
		if(isUpdateProfile && isUpdateRecent){
			swipeLayout.setRefreshing(false);
			swipeLayout.setEnabled(true);
			this.isUpdateProfile = false;
			this.isUpdateTickets = false;
			isRequestsAreLoaded = true;
		}else{
			isRequestsAreLoaded = false;
		}
	}
	/**
	 * Each message helper shows msgLayout with a font-icon glyph and a text, and the click
	 * listener set in initViews retries from there.
	 */
	private void showNoTicketsMsg(){
	
		msgLayout.setVisibility(View.VISIBLE);
		emptyTxt.setText(getString(R.string.no_tickets_msg));
		iconTxt.setText(getResources().getString(R.string.icon_ticket));
	}
	private void showProblemMsg(){
		msgLayout.setVisibility(View.VISIBLE);
		iconTxt.setText(getResources().getString(R.string.icon_frown));
		emptyTxt.setText(getString(R.string.problem_msg));
	}
	
	private void showNoInternetMsg(){
		msgLayout.setVisibility(View.VISIBLE);
		emptyTxt.setText(getString(R.string.no_internet_msg));
		iconTxt.setText(getResources().getString(R.string.icon_cloud));
	}
	
	/**
	 * Wraps tags into horizontal rows no wider than the screen width minus width_50. Each tag's
	 * measured width plus a padding_6 margin is summed, and when the sum reaches the limit the
	 * current row is added and a new row starts with that tag. E.g. limit 1000, tags 400, 400 and
	 * 300 wide with margin 12 give sums 412, 824 and 1136, so the third tag starts a second row.
	 */
	private void addTags() {
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenWidth = screenWidth - res.getDimensionPixelSize(R.dimen.width_50);

		int currentWidth = 0;
		if (tags.size() > 0) {
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.bottomMargin = res.getDimensionPixelSize(R.dimen.padding_6);
			layout.setLayoutParams(lparams);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			for (String tagName : tags) {
				// Empty tag names take no space and get no view.
				if(tagName.equals("")){
					continue;
				}
				TextView tag = (TextView) LayoutInflater.from(this).inflate(R.layout.tag_textview, null);
				LinearLayout.LayoutParams lparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lparams1.rightMargin = res.getDimensionPixelSize(R.dimen.padding_6);
				tag.setLayoutParams(lparams1);
				tag.setText(tagName);
				
				// Measuring with unspecified specs gives the tag's natural width before it is
				// attached.
				tag.measure(0, 0);
				currentWidth += tag.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);
				if (currentWidth >= screenWidth) {
					tagsLayout.addView(layout);
					layout = new LinearLayout(this);
					layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setLayoutParams(lparams);
					layout.addView(tag);
					// The new row's running width starts at this tag's width, without its margin.
					currentWidth = tag.getMeasuredWidth();
				} else {
					layout.addView(tag);
				}
			}

			// The last, partly filled row is added after the loop.
			tagsLayout.addView(layout);
		}
	}

	/**
	 * The lower-cased Facebook value becomes a URL through createValidURl; any exception, such as
	 * from a null value or no activity to open it, is ignored.
	 */
	public void openfb(){
		try {
			Intent webIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(UtilFunctions.createValidURl(userProfile.getFacebook().toLowerCase())));
			startActivity(webIntent);
		} catch (Exception e) {

		}
	}
	
	public void opentwitter(){
		try {
			TwitterUtil.openAccount(userProfile.getTwitter(),this);
		} catch (Exception e) {

		}
	}
	
	/**
	 * The bio view is shown only for a non-empty bio, which is passed to the link-aware view for
	 * display.
	 */
	private void updateBio() {
		if(UtilFunctions.stringIsNotEmpty(userProfile.getBio())){
			userBioTxt.setVisibility(View.VISIBLE);
			userBioTxt.gatherLinksWithoutMentionForText(userProfile.getBio());
		}
		
	}
	
	private void setUserBasicContent(User user) {
		imageDownloader.displayImage(user.getImageUrl(), userImage, circleOptions);
		userNameTxt.setText(user.getDisplayName());
	}
	/**
	 * Repeats onCreate's loading: the profile when online, and tickets from page one in every
	 * case; updateSwipeRefresh stops the spinner once both sides report finished.
	 */
	@Override
	public void onRefresh() {
		if(isNetworkAvailable()){
			updateProfile();
		}else{
			updateProfileProgressBar.setVisibility(View.GONE);
		}
		updateTickets();
	}

}
