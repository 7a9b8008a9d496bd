/*
 * Shows the terms of use as HTML in a WebView with a configured accept button. Tapping accept
 * records acceptance for the current app version and hands routing back to AppFlow as after app
 * start. The toolbar is hidden each time the fragment resumes.
 */
package de.dalnotra.smartcapture.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.iuk.software.capture.R;

import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.navigation.AppFlow;

public class TermsOfUseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);

        Button acceptButton = (Button) view.findViewById(R.id.acceptButton);
        acceptButton.setTextColor(DSConfigurationUtils.termsOfUseButtonText());
        acceptButton.setBackgroundColor(DSConfigurationUtils.termsOfUseButtonBackground());

        WebView webView = (WebView) view.findViewById(R.id.termsOfUseWebView);
        String html = DSUserService.termsOfUseData(ResourceUtils.getAssetsPath());
        webView.loadDataWithBaseURL("file://" + ResourceUtils.getHtmlPath(), html, "text/html", "utf-8", "");

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log.info("close fragment");
                // Acceptance is stored before routeAfterStart is called, so the flow continues
                // with the terms marked accepted for this version.
                DSUserService.setTermsOfUseAcceptedForCurrentAppVersion();
                AppFlow.getInstance().routeAfterStart();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hiding the toolbar in onResume rather than once keeps it hidden when the fragment
        // returns from the back stack.
        UiRegistry.getInstance().getActivity().hideToolbar();
    }
}
