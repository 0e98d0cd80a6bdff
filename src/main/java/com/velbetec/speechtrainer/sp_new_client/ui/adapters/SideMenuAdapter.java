/*
 * Builds the side menu's rows once, in the constructor, from factory methods that each create a
 * MenuItem with an icon, a label and either an intent or a click listener. signedIn is true when
 * the user is not logged in or is a guest. It puts the sign-in row first; otherwise the row comes
 * last as a sign-out row, and the flag also picks that row's icon and text. Join-us and rate-us
 * rows appear only when the data store enables them, while share, settings, user guide and contact
 * rows are always added. Click listeners send an analytics event and then start sharing, settings,
 * a support mail or the first screen from the hosting activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.adapters;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import com.velbetec.speechtrainer.AssetsDataAccess;
import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.sp_new_client.ui.SpWebViewUiActivity;

import java.io.File;
import java.io.IOException;

import app.flow.FlowManager;
import app.analytics.event.EventName;
import app.analytics.event.ParamKey;
import app.telemetry.ClientInfo;
import app.telemetry.Logger;

public class SideMenuAdapter extends BaseMenuAdapter {

    /**
     * Read by createSignInItem, so it is assigned before the first item is created.
     */
    final boolean signedIn;

    public SideMenuAdapter(Activity activity) {
        super(activity);
        signedIn = !TrainerApplication.getUnitsService().isLoggedIn() || AccountType.GUEST.equals(LoginManager.getAccountType());

        itemLayoutId = R.layout.side_menu_item;

        // Exactly one sign-in or sign-out row is added: first when signedIn, last otherwise.
        if (signedIn) {
            addItem(createSignInItem());
        }

        if (TrainerApplication.getDataStore().isFacebookItemVisible()) {
            addItem(createJoinUsItem());
        }

        addRateUsItemIfAvailable();
        addItem(createShareItem());

        addItem(createSettingsItem());
        addItem(createUserGuideItem());
        addItem(createContactUsItem());

        if (!signedIn) {
            addItem(createSignInItem());
        }

    }

    /**
     * Fills the share template with the site URL and the sharing app name, then parses the result
     * as HTML so the text can carry markup.
     */
    private Spanned getShareText() {
        CharSequence siteUrl = activity.getText(StringResources.site_url);
        CharSequence appName = activity.getText(StringResources.app_name_for_sharing);
        return Html.fromHtml(activity.getString(StringResources.share_application_text, siteUrl, appName));
    }

    /**
     * copies share image from assets to data dir
     *
     * @return the target file of the share image
     */
    private File getShareImageFile() {

        // The image is copied out of the assets on every call so the share intent can point at a
        // real file. A failed copy is logged, and the target path is still returned.
        File targetFile = new File(TrainerApplication.getAppConfig().getDataFolder(), "Learn English, Speak English with VelbeTec App.png");
        try {
            AssetsDataAccess.copyAsset(activity, "Learn English, Speak English with VelbeTec App.png", targetFile);
        } catch (IOException e) {
            Logger.warning("SideMenuListAdapter", "Failed to copy application sharing image " + targetFile);
        }

        return targetFile;
    }

    protected MenuItem createJoinUsItem() {
        MenuItem item = new MenuItem();
        item.iconResId = R.drawable.side_menu_joinus;
        item.textResId = StringResources.join_us;
        // Opens the forum URL in the in-app web view under a fixed screen title.
        item.intent = new Intent(activity, SpWebViewUiActivity.class);
        item.intent.putExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING", activity.getString(StringResources.forum_url));
        item.intent.putExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_SCREEN_TITLE", "Facebook");
        return item;
    }


    protected MenuItem createRateUsItem(String markertUrl) {
        MenuItem item = new MenuItem();
        item.iconResId = R.drawable.side_menu_rateus;
        item.textResId = StringResources.icon_rate_app;

        item.intent = new Intent();
        item.intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW on the store URL lets the system choose the app that opens it.
        item.intent.setData(Uri.parse(markertUrl));
        return item;
    }


    protected MenuItem createShareItem() {
        MenuItem item = new MenuItem();
        item.iconResId = R.drawable.side_menu_sent_to_a_friend;
        item.textResId = StringResources.send_to_friend;
        item.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.NavigationSideMenuClick, ParamKey.SendToFriend.toString(), null);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(StringResources.share_application_title, activity.getText(StringResources.app_name)));
                // Spanned text from getShareText, so clients that read HTML get the markup.
                intent.putExtra(Intent.EXTRA_TEXT, getShareText());

                // gives permissions to access the uri - some email clients won't allow us to send the mail without this
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // add the image (grants permissions to access the image)
                Uri shareUri = GenericFileProvider.getShareUri(getShareImageFile(), activity);
                // The share image travels as a content URI from GenericFileProvider, and the
                // read-URI flag added above lets the receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                activity.startActivity(intent);
            }
        };
        return item;
    }

    protected MenuItem createSettingsItem() {
        MenuItem item = new MenuItem();
        item.iconResId = R.drawable.side_menu_settings;
        item.textResId = StringResources.settings;
        item.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.NavigationSideMenuClick, ParamKey.Settings.toString(), null);
                // Settings opens through the flow manager rather than through an intent.
                FlowManager.getInstance().initiateFlow("Settings").start(activity);
            }
        };
        return item;
    }

    protected MenuItem createSignInItem() {
        MenuItem item = new MenuItem();
        if (signedIn) {
            item.iconResId = R.drawable.side_menu_signin;
            item.textResId = StringResources.sign_in;
        } else {
            item.iconResId = R.drawable.side_menu_log_out;
            item.textResId = StringResources.sign_out;
        }
        item.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sign in and sign out share one action: open the first screen from the intents
                // provider, marked as started from the dashboard.
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.NavigationSideMenuClick, "1", null);
                Intent intent = TrainerApplication.getIntentsProvider().getFirstIntent();
                intent.putExtra(ExtraKeys.senderIsDashboard, true);
                activity.startActivity(intent);
            }
        };
        return item;
    }

    protected MenuItem createContactUsItem() {
        MenuItem item = new MenuItem();
        item.iconResId = R.drawable.side_menu_talk_to_us;
        item.textResId = StringResources.talk_to_us;
        item.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TrainerApplication.getAnalyticsTracker().trackMiscEvent(EventName.NavigationSideMenuClick, ParamKey.ContactUs.toString(), null);
                Intent sendLogIntent = new Intent(Intent.ACTION_SEND);
                // gives permissions to access the uri - some email clients won't allow us to send the mail without this
                sendLogIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The current log is exported to a file and attached for support as a content URI.
                File logFile = LogExporter.exportLogFile(v.getContext());
                Uri supportUri = GenericFileProvider.getShareUri(logFile, v.getContext());
                sendLogIntent.putExtra(Intent.EXTRA_STREAM, supportUri);
                sendLogIntent.setType("plain/text");
                sendLogIntent.putExtra(Intent.EXTRA_EMAIL, activity.getResources().getStringArray(R.array.feedback_emails));
                ClientInfo clientInfo = TrainerApplication.getPlatformInfo();
                // Subject: the problem text, then the support template filled with the app name,
                // version name, "Android" and version code.
                sendLogIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(StringResources.problem_subject)
                        + " "
                        + activity.getString(StringResources.support_subject, activity.getText(StringResources.app_name),
                        TrainerApplication.getPlatformInfo().getVersionName(), "Android", String.valueOf(clientInfo.getVersionCode())));
                // The body starts with blank lines for the user's message, followed by the profile
                // image URL and the device info.
                sendLogIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n"
                        + TrainerApplication.getTrainingSession().getAccount().getProfileImageUrl()
                        + "\n"
                        + TrainerApplication.getDeviceInfo());
                activity.startActivity(sendLogIntent);
            }
        };
        return item;
    }

    protected MenuItem createUserGuideItem() {
        MenuItem item = new MenuItem();
        item.iconResId = R.drawable.side_menu_user_guide;
        item.textResId = StringResources.about_title;
        item.intent = new Intent(activity, SpWebViewUiActivity.class);
        String langExtention = activity.getResources().getString(StringResources.asset_name_postfix);
        String url = "file:///android_asset/html/About" + langExtention + ".htm";
        item.intent.putExtra("com.velbetec.speechtrainer.sp.EXTRA_KEY_URL_STRING", url);
        return item;
    }

    protected void addRateUsItemIfAvailable() {
        String markertUrl = TrainerApplication.getDataStore().getRateUsUrl();
        // The rate-us row appears only when the data store returns a non-empty store URL.
        if (!TextUtils.isEmpty(markertUrl)) {
            addItem(createRateUsItem(markertUrl));
        }
    }
}
