/*
 * Shows a page in a transparent, JavaScript-enabled WebView, taking a title and either a URL or
 * inline HTML with a base URL from intent extras. A URL takes precedence over HTML. The screen
 * name is "Join Us" for the forum URL and "User Guide" otherwise.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.analytics.event.EventName;
import app.analytics.event.ParamKey;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;

/**
 * A simple activity that presents a web-view.
 */
public class SpWebViewUiActivity extends SpUiActivityBase {
    private static final int requestCode = SpUiActivityBase.nextRequestCode();

    @Override
    protected String getScreenName() {
        String screenTitle = "User Guide";
        String url = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING");
        // A missing or empty URL keeps the default "User Guide" name.
        if (!TextUtils.isEmpty(url)) {
            if (url.equals(getString(StringResources.forum_url))) {
                screenTitle = "Join Us";
            }
        }
        return screenTitle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.web_view;
    }

    @Override
    protected String getLogTag() {
        return SpWebViewUiActivity.class.getName();
    }

    @Override
    protected int getRequestCode() {
        return requestCode;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView)findViewById(ViewIds.web_title);
        WebView view = (WebView)findViewById(ViewIds.web_view);
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Transparent background.
        view.setBackgroundColor(0x00000000);
        view.getSettings().setJavaScriptEnabled(true);

        // Setting a client keeps navigation inside this WebView instead of handing links to
        // another app; both overrides only call the superclass.
        view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webview, String url) {
                super.onPageFinished(webview, url);

            }

            @Override
            public void onPageStarted(WebView view, String url,Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });


        String screenTitle = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_SCREEN_TITLE");
        // An empty or missing title extra leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(screenTitle)) {
            title.setText(screenTitle);
        }

        String url = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING");
        // Loading a URL returns early, so the analytics events below are sent only when no URL
        // extra is given.
        if (url != null) {
            view.loadUrl(url);
            return;
        }

        String htmlContent = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_HTML_CONTENT");
        if (htmlContent != null) {
            String baseUrl = getIntent().getStringExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_BASE_URL");
            // A null MIME type lets WebView fall back to its default, and the base URL extra may
            // be absent.
            view.loadDataWithBaseURL(baseUrl, htmlContent, null, "utf-8", null);
        }
        // Sent even when neither a URL nor HTML content was given, in which case the view stays
        // empty.
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.NavigationSideMenuClick, ParamKey.About.toString(), null);
        TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.MiscOperationsOpenedAbout, ParamKey.Null.toString(), null);
    }

}
