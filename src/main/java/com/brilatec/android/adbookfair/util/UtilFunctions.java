package com.brilatec.android.adbookfair.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.retrofitservices.GetAppConfigurationService;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: text checks, network state, keyboard, sizes, images,
 * links and a few view helpers.
 */
public class UtilFunctions {

    private static final String TAG = UtilFunctions.class.getSimpleName();

    private static final Pattern YOUTUBE_ID = Pattern.compile(
            "(?:youtu\\.be/|v=|/embed/|/v/|/shorts/)([A-Za-z0-9_-]{11})");

    /**
     * Null, empty and blank strings count as empty.
     */
    public static boolean stringIsEmpty(String value) {
        // trim() drops leading and trailing whitespace, so "   " counts as empty just like null.
        return value == null || value.trim().isEmpty();
    }

    public static boolean stringIsNotEmpty(String value) {
        return !stringIsEmpty(value);
    }

    public static boolean containSpace(String value) {
        // matches() must cover the whole string, so \s is wrapped in .* on both sides. A null
        // value counts as holding no space.
        return value != null && value.matches(".*\\s.*");
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null value is never valid, and the whole text must be an address, not just contain
        // one.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Without a connectivity service the device is treated as offline.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // getActiveNetworkInfo is null when there is no default network. isConnected is false
        // while a link is still being set up.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void noInternetMessage(Context context) {
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.no_internet_msg), Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideKeyboardFrom(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view's window token still points the call at this
        // window.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 12 dp at density 2.0 gives 24 px, and at 1.5 gives
     * 18 px.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Adds http:// to a link typed without a scheme so that ACTION_VIEW can open it.
     */
    public static String createValidURl(String url) {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (!trimmed.startsWith("http://") && !trimmed.startsWith("https://")) {
            return "http://" + trimmed;
        }
        return trimmed;
    }

    /**
     * The 11 character video id of a YouTube watch, short or embed link; null when there is none.
     */
    public static String getYoutubeVideoId(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        // find() takes the first match anywhere in the text. For a longer run of id characters,
        // only the first 11 are returned.
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * JPEG at quality 100 as a Base64 string, the form the profile and post services upload.
     */
    public static String encodeImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG has no alpha channel, and quality 100 gives the largest file. Base64.DEFAULT breaks
        // the output into lines.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The moment as a UTC text (yyyy-MM-dd'T'HH:mm:ss), the date form sent to the analytics.
     */
    public static String getUTCFromLocal(Date date) {
        if (date == null) {
            return null;
        }
        // SimpleDateFormat is not thread-safe, so each call builds its own. Locale.ENGLISH keeps
        // ASCII digits on every device locale. The text carries no zone suffix, so the reader must
        // take it as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Shows HTML text (descriptions, bios) with working links.
     */
    @SuppressWarnings("deprecation")
    public static void setHTMLFormattedString(TextView textView, String html) {
        if (textView == null || html == null) {
            return;
        }
        Spanned text;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On N and later, FROM_HTML_MODE_LEGACY keeps the one-argument behaviour used below N.
            text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(html);
        }
        textView.setText(text);
        // Without LinkMovementMethod, links show but taps on them do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Default map pin tinted with the hue of the given colour.
     */
    public static BitmapDescriptor getMarkerIcon(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue is kept, and saturation and brightness are dropped. Black, white and greys
        // all have hue 0 and give a red pin.
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    /**
     * Downloads the app configuration again and, when it arrives, activates it for the stored
     * event. With no network nothing happens and the configuration already held stays active.
     */
    public static void getAppConfiguration(Context context) {
        if (context == null || !isNetworkAvailable(context)) {
            return;
        }
        // The application context keeps the pending request from holding an Activity.
        final Context appContext = context.getApplicationContext();
        GetAppConfigurationService service = new GetAppConfigurationService(appContext);
        service.setAddToCache(true);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                Log.d(TAG, "app configuration refreshed: " + success);
                if (success) {
                    // This runs only on success. After a failure the configuration already held
                    // stays active.
                    AppConfiguration.getInstance().setActiveConfiguration(
                            WhiteLabeledUserSession.restoreEventID(appContext));
                }
            }
        });
        service.execute();
    }

    /**
     * One-time hint next to a view (e.g. the filter icon): a bubble with a bold title and a short
     * text in the given colours. position 1 puts it below the anchor, anything else above it.
     * A tap anywhere closes it.
     */
    public static void showPopupHint(AppCompatActivity activity, View anchor, String title, String hint,
                                     int backgroundColor, int outsideColor, int position) {
        // Showing a popup on a finishing activity, or on an anchor not yet attached to a window,
        // fails with a bad window token.
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int padding = dpToPx(activity, 12);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(backgroundColor);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        content.addView(titleView);

        TextView hintView = new TextView(activity);
        hintView.setText(hint);
        hintView.setTextColor(Color.WHITE);
        content.addView(hintView);

        // Being focusable lets the back key and outside taps close the popup. The background
        // drawable is what makes outside touches dismiss it on older platform versions.
        final PopupWindow popup = new PopupWindow(content, dpToPx(activity, 260),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(outsideColor));
        popup.setOutsideTouchable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        if (position == 1) {
            popup.showAsDropDown(anchor, 0, 0, Gravity.END);
        } else {
            // The popup has no height until it is shown, so the content is measured first. The
            // offset lifts it over the anchor. For example, a 48 px anchor and a 120 px bubble
            // give y = -168.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popup.showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()), Gravity.END);
        }
    }

    /**
     * Fills an empty view (the layout with empty_view_icon, empty_view_title_text and
     * empty_view_text); a null part is left as the layout has it.
     */
    public static void setNoPostsEmptyView(View emptyView, String icon, String title, String message) {
        if (emptyView == null) {
            return;
        }
        // findViewById returns null for a part the layout lacks, so each part is checked before
        // use.
        TextView iconView = (TextView) emptyView.findViewById(R.id.empty_view_icon);
        TextView titleView = (TextView) emptyView.findViewById(R.id.empty_view_title_text);
        TextView messageView = (TextView) emptyView.findViewById(R.id.empty_view_text);
        if (icon != null && iconView != null) {
            iconView.setText(icon);
        }
        if (title != null && titleView != null) {
            titleView.setText(title);
        }
        if (message != null && messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Undoes disableView. A null view throws.
     */
    public static void enableView(View view) {
        view.setEnabled(true);
        view.setAlpha(1f);
    }

    /**
     * Greys a view out and stops it taking clicks.
     */
    public static void disableView(View view) {
        view.setEnabled(false);
        view.setAlpha(0.5f);
    }
}
