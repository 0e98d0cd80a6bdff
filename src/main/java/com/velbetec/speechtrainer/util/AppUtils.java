/*
 * Static helpers for views, connectivity, support email and preferences. accumulateOffset walks up
 * the view tree to find a view's position inside a scroll view, and scrollToView uses it.
 * hasInternetConnection and the system connectivity and telephony services feed
 * buildDiagnosticsReport, a plain-text report. showNoConnectionDialog offers sendSupportEmail,
 * which builds a subject and calls sendEmail. sendEmail logs the exception, attaches an exported
 * log file and starts a send intent. The class holds no state of its own.
 */
package com.velbetec.speechtrainer.util;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import app.purchase.LmsException;
import app.telemetry.ClientInfo;
import app.telemetry.Logger;
import app.ui.dialog.ActionDialog;

import com.velbetec.speechtrainer.GenericFileProvider;
import com.velbetec.speechtrainer.LogExporter;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Log tag used by every Logger call in this class.
     */
    private static final String TAG = "c";

    /**
     * Adds each child's left and top offsets, measured in its parent, until the parent equals
     * targetParent. For example, a view at top 30 in a layout at top 200 inside the scroll view
     * gives y = 30 + 200 = 230. Every ancestor up to targetParent must be a ViewGroup, or the cast
     * throws.
     */
    private static void accumulateOffset(ViewGroup targetParent,
                                         ViewParent parent, View child, Point point) {
        ViewGroup vg = (ViewGroup) parent;
        point.x += child.getLeft();
        point.y += child.getTop();
        if (vg.equals(targetParent))
            return;
        accumulateOffset(targetParent, vg.getParent(), vg, point);
    }

    /**
     * Returns "No other details" when e is null or has no stack frames. Otherwise it returns one
     * frame per line, ended by the platform line separator, without the exception's message or
     * cause.
     */
    public static String getStackTraceString(Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append("No other details");
        if (e != null) {
            StackTraceElement[] stackTraces = e.getStackTrace();
            if (stackTraces != null && stackTraces.length > 0) {
                sb = new StringBuilder();
                for (StackTraceElement stackTrace : stackTraces) {
                    sb.append(String.format("%s%n", stackTrace.toString()));
                }

            }
        }
        return sb.toString();
    }



    /**
     * Builds a multi-line text report. It first gives the internet-connection result, then a block
     * for the active network. Next comes a block for each of mobile, Wi-Fi and Ethernet that
     * exists and is not the active type. Last is the radio type and operator name. Each system
     * service is queried in its own try block, so a failure adds an error line and the rest of the
     * report is still returned.
     */
    public static String buildDiagnosticsReport(Context context) {
        String out = String.format("***** Has internet connection result - %s *****%n", String.valueOf(hasInternetConnection(context)));
        out += String.format("***** ConnectivityManager data - *****%n");
        out += String.format("*****************************************%n");
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (connectivityManager != null) {
            try {
                NetworkInfo activeNetWorkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetWorkInfo != null) {
                    out += String.format("Active Network - %s%n", activeNetWorkInfo.getTypeName());
                    out += String.format("Network type - %s%n", activeNetWorkInfo.getTypeName());
                    out += String.format("Network state - %s%n", activeNetWorkInfo.getState().name());
                    out += String.format("Network detaild state - %s%n", activeNetWorkInfo.getDetailedState().name());
                    out += String.format("Network availability - %s%n", String.valueOf(activeNetWorkInfo.isAvailable()));
                    out += String.format("Network is connected - %s%n", String.valueOf(activeNetWorkInfo.isConnected()));
                    out += String.format("Network is connected or connecting - %s%n", String.valueOf(activeNetWorkInfo.isConnectedOrConnecting()));
                    out += String.format("Network is roaming - %s%n", String.valueOf(activeNetWorkInfo.isRoaming()));
                    out += String.format("*****************************************%n");
                }
                List<NetworkInfo> networkInfoList = new ArrayList<>();
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Compares types so that the active network is not listed a second time. When no
                // network is active, every type the service reports is listed.
                if (networkInfo != null && (activeNetWorkInfo == null || networkInfo.getType() != activeNetWorkInfo.getType())) {
                    networkInfoList.add(networkInfo);
                }
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkInfo != null && (activeNetWorkInfo == null || networkInfo.getType() != activeNetWorkInfo.getType())) {
                    networkInfoList.add(networkInfo);
                }
                networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
                if (networkInfo != null && (activeNetWorkInfo == null || networkInfo.getType() != activeNetWorkInfo.getType())) {
                    networkInfoList.add(networkInfo);
                }

                for (NetworkInfo info : networkInfoList) {
                    if (info != null) {
                        out += String.format("Network type - %s%n", info.getTypeName());
                        out += String.format("Network state - %s%n", info.getState().name());
                        out += String.format("Network detaild state - %s%n", info.getDetailedState().name());
                        out += String.format("Network availability - %s%n", String.valueOf(info.isAvailable()));
                        out += String.format("Network is connected - %s%n", String.valueOf(info.isConnected()));
                        out += String.format("Network is connected or connecting - %s%n", String.valueOf(info.isConnectedOrConnecting()));
                        out += String.format("Network is roaming - %s%n", String.valueOf(info.isRoaming()));
                        out += String.format("=========================================%n");
                    }
                }

            } catch (Exception ex) {
                // The cause and message are printed only when both exist. Otherwise a generic line
                // is added.
                if (ex.getCause() != null && ex.getMessage() != null)
                    out += String.format("Error collecting data using connectivity manager%n" +
                            "Cause is %s with message %s%n", ex.getCause().toString(), ex.getMessage());
                else
                    out += String.format("Error collecting data using connectivity manager, " +
                            "The exception thrown didn't had more details%n");
            }
        }


        if (tm != null) {
            try {
                out += String.format("***** TelephonyManager data - *****%n");
                switch (tm.getPhoneType()) {
                    case (TelephonyManager.PHONE_TYPE_GSM):
                        out += String.format("Radio connection type - %s%n", "GSM");
                        break;
                    case (TelephonyManager.PHONE_TYPE_NONE):
                        out += String.format("Radio connection type - %s%n", "NONE");
                        break;
                    case (TelephonyManager.PHONE_TYPE_CDMA):
                        out += String.format("Radio connection type - %s%n", "CDMA");
                        break;
                    case (TelephonyManager.PHONE_TYPE_SIP):
                        out += String.format("Radio connection type - %s%n", "SIP");
                        break;
                    // Any phone-type constant not listed above falls here.
                    default:
                        out += String.format("No Radio connection%n");
                        break;

                }
                out += String.format("Network operator name - %s%n", tm.getNetworkOperatorName());
            } catch (Exception ex) {
                if (ex.getCause() != null && ex.getMessage() != null)
                    out += String.format("Error collecting data using telephony manager%n" +
                            "Cause is %s with message %s%n", ex.getCause().toString(), ex.getMessage());
                else
                    out += String.format("Error collecting data using telephony manager, The exception thrown didn't had more details%n");

            }
        }
        return out;
    }

    /**
     * Returns true as soon as any network the service reports is in the CONNECTED state.
     * Connecting networks don't count, and a missing service or network list gives false.
     */
    public static boolean hasInternetConnection(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] netInfoArr = connectivityManager
                    .getAllNetworkInfo();
            if (netInfoArr != null) {
                for (NetworkInfo anInfo : netInfoArr) {
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // A network id of -1 means no configured network. The check also requires the supplicant
        // state to be ASSOCIATED or COMPLETED.
        return (info != null) && (info.getNetworkId() >= 0)
                && (info.getSupplicantState() == SupplicantState.ASSOCIATED || info.getSupplicantState() == SupplicantState.COMPLETED);

    }


    /**
     * Does nothing if the activity is already finishing. The strings are resolved on the calling
     * thread, and the dialog is built on the UI thread. Both buttons finish the activity, and the
     * positive one first opens a support email with no exception.
     */
    public static void showNoConnectionDialog(Activity activity) {
        Logger.error(TAG, "@@@@@ Important - User has no connectivity, the application will terminate @@@@@");
        if (!activity.isFinishing()) {
            final String title = activity.getString(StringResources.error_connection_problem_title);
            final String message = activity.getString(StringResources.no_network_error_message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActionDialog activityDialog = ActionDialog.getInstance(activity);
                    activityDialog.setDialogTitle(title);
                    activityDialog.setMessage(message);
                    activityDialog.setPositiveText(activity.getString(StringResources.talk_to_us));
                    activityDialog.setPositiveButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.sendSupportEmail(null, activity);
                            activity.finish();
                        }
                    });
                    activityDialog.setNegativeText(activity.getString(StringResources.ok));
                    activityDialog.setNegativeButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            activity.finish();
                        }
                    });
                    activityDialog.show();
                }
            });
        }
    }


    /**
     * The subject joins the problem title and the support subject. The support subject is
     * formatted with the app name, version name, "Android" and version code.
     */
    public static void sendSupportEmail(Exception exp, Context ctx) {


        ClientInfo cInfo = TrainerApplication.getPlatformInfo();

        String emailSubject = ctx.getString(StringResources.problem_subject) + " " +
                ctx.getString(StringResources.support_subject, ctx.getText(StringResources.app_name), TrainerApplication
                        .getPlatformInfo().getVersionName(), "Android", String.valueOf
                        (cInfo.getVersionCode()));

        sendEmail(emailSubject, exp, ctx);
    }

    /**
     * The exception is only logged, with the error code when it is an LmsException, and it never
     * goes into the email. The body is four blank lines, the account's profile image URL and the
     * device info. The exported log file is attached through a share URI, and the intent is
     * started directly on the given context.
     */
    public static void sendEmail(String presetSubject, Exception exp, Context ctx) {
        String emailMessage = "";

        Context context = ctx;
        if (exp != null) {
            String stackTrace = AppUtils.getStackTraceString(exp);

            if (exp instanceof LmsException) {
                Logger.error(TAG, "LMS refused authentication:\nError Code - %s\nException Message -%s\nStack Trace - %s",
                        String.valueOf(((LmsException) exp).getErrorCode()), String.valueOf(exp.getMessage()), stackTrace);
            } else {
                Logger.error(TAG, "Authentication Failed:\n Exception Message -%s\nStack Trace - %s",
                        String.valueOf(exp.getMessage()), stackTrace);
            }
        }

        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_SEND);
        intent.setType("plain/text");

        intent.putExtra(Intent.EXTRA_EMAIL, context.getResources().getStringArray(R.array.feedback_emails));
        intent.putExtra(Intent.EXTRA_SUBJECT, presetSubject);

        emailMessage += "\n\n\n\n";
        emailMessage += TrainerApplication.getTrainingSession().getAccount().getProfileImageUrl() + "\n"
                + TrainerApplication.getDeviceInfo();

        intent.putExtra(Intent.EXTRA_TEXT, emailMessage);


        File logfile = LogExporter.exportLogFile(context);
        Uri logUri = GenericFileProvider.getShareUri(logfile, context);
        intent.putExtra(Intent.EXTRA_STREAM, logUri);

        context.startActivity(intent);
    }

    /**
     * API 16 and above use removeOnGlobalLayoutListener. Older versions need the older
     * removeGlobalOnLayoutListener spelling of the same call.
     */
    @SuppressWarnings("deprecation")
    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns, but it blocks the
     * calling thread.
     */
    public static void saveLong(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putLong(key, value).commit();
    }

    /**
     * Posting defers the work until the scroll view has been laid out, so the offsets are current.
     * Only the vertical offset is used, which scrolls the view's top to the top of the scroll
     * view.
     */
    public static void scrollToView(final ScrollView scrollView, final View view) {
        final Point point = new Point();

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                accumulateOffset(scrollView, view.getParent(), view, point);
                scrollView.smoothScrollTo(0, point.y);
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE when hiding, so the view also stops taking layout space.
     */
    public static void setVisible(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
