/*
 * Shows the user's QR code as an image. onViewCreated picks the token: stored QR content when the
 * active configuration's auth shows the ticket screen, otherwise the logged-in attendee id for the
 * event id found in the intent extras. generateQrCode turns the token into a chart service URL and
 * has Picasso load it into the image view, with a spinner until the load ends. An empty token
 * hides the title, spinner and image.
 */
package com.brilatec.android.adbookfair.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MyQrCodeFragment extends TrackedFragment {


    private TextView myQrCodeTitleTextView;
    private ImageView generatedQrCodeImageView;
    private ProgressBar myQrCodeLoading;

    private String qrToken;

    /**
     * Resolved once when the fragment object is created, so a configuration change afterwards is
     * not seen by this instance.
     */
    ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_qr_code, container, false);

        myQrCodeTitleTextView = (TextView) view.findViewById(R.id.my_qr_code_title_tv);
        generatedQrCodeImageView = (ImageView) view.findViewById(R.id.generated_qr_code_image_view);
        myQrCodeLoading = (ProgressBar) view.findViewById(R.id.my_qr_code_loading);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (configurationObject.getAuth().isShowTicketScreen()) {
            qrToken = UserSession.restoreQrContent(getActivity());
        } else {
            // getExtras is dereferenced directly, so this branch expects the host intent to carry
            // extras.
            qrToken = UserSession.getUserLoggedAttendeeId(getActivity() , getActivity().getIntent().getExtras().getString(getString(R.string.event_id)));
        }

        generateQrCode(qrToken);

    }





    public void generateQrCode(String codeToGenerate) {
        // An empty token hides all three views, leaving no title, spinner or image.
        if (UtilFunctions.stringIsNotEmpty(codeToGenerate)) {
            myQrCodeTitleTextView.setVisibility(View.VISIBLE);
            myQrCodeLoading.setVisibility(View.VISIBLE);
            generatedQrCodeImageView.setVisibility(View.VISIBLE);
            String prefix = "https://chart.googleapis.com/chart?cht=qr&chl=";
            String suffix = "&chs=180x180&choe=UTF-8";

            // The token goes between the fixed prefix and suffix exactly as given, with no
            // encoding applied here.
            String url = prefix + codeToGenerate + suffix;

            // Picasso loads the image asynchronously; both success and error only hide the
            // spinner, and on error the image view simply stays without a loaded image.
            Picasso.with(getActivity()).load(url).into(generatedQrCodeImageView, new Callback() {
                @Override
                public void onSuccess() {
                    myQrCodeLoading.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    myQrCodeLoading.setVisibility(View.GONE);
                }
            });
        } else  {
            myQrCodeTitleTextView.setVisibility(View.GONE);
            myQrCodeLoading.setVisibility(View.GONE);
            generatedQrCodeImageView.setVisibility(View.GONE);
        }
    }
}
