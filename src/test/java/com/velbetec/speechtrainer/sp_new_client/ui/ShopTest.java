/*
 * Tests the shop against a local LMS server and a Play billing service bound inside Robolectric.
 * Setup gives the LMS fresh state and a free port, writes that address into the app's settings,
 * and binds the Play billing service. Each test starts the app and registers and signs in through
 * SyncApi. It then opens the shop flow and confirms the first plan. Both purchases end refused,
 * with a retry dialog. The helpers run, start and nextStarted share the application's list of
 * started activities, so that list is cleared before each step whose activity is awaited.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.flow.FlowManager;
import app.ui.dialog.DialogIds;

import com.android.vending.billing.InAppBillingService;
import com.velbetec.payments.playstore.PlayStorePurchaseActivity;
import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.license2.LmsConnector;
import com.velbetec.speechtrainer.license2.SyncApi;
import com.velbetec.speechtrainer.storage.cache.CacheKey;

import java.io.File;
import java.nio.file.Files;

import lms.LmsServer;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A new user signs in on the LMS stand-in, opens the shop and buys with the app's billers; Play is
 * "installed" as the Play billing stand-in. Nothing is paid, so every purchase ends unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The server is started before each test and stopped after it.
     */
    private LmsServer lms;
    private Application app;

    @Before
    public void startServersAndSignIn() throws Exception {
        // The state directory property is set before the server starts, so each test's server
        // begins with an empty temporary directory.
        System.setProperty("lms.state.dir", Files.createTempDirectory("lms-state").toString());
        // Port 0 lets the server take a free port, which getPort then reports for the settings.
        lms = LmsServer.start(0, new File("stubs/lms/data"));
        app = RuntimeEnvironment.getApplication();
        // the app's own LMS address setting
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_lms_server_address_key), "http://127.0.0.1:" + lms.getPort()).commit();
        // Startup work is run first, and the activities it starts are cleared, so nextStarted only
        // returns ones started later.
        run(300);
        shadowOf(app).clearNextStartedActivities();
        installPlayStore();
        // Android creates the manifest's providers at process start; Robolectric on first use
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void stopServer() {
        lms.stop();
    }

    /** The host's part: the Play Store's billing service is there, as the stand-in. */
    private void installPlayStore() {
        // The resolve info lets the package manager resolve the bind intent to the Play package.
        // The binder returned by onBind is handed back to any bindService call for that component.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind));
    }

    /** Runs the main looper while the app's background work goes on. */
    static void run(long millis) throws InterruptedException {
        // The do-while always idles the looper at least once, even for zero milliseconds. Each 50
        // ms sleep in real time lets background threads make progress; run(300), for example,
        // gives about six idles.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The activity class is loaded from the intent's component name, and setup takes it through
     * create, start and resume.
     */
    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Polls up to 100 times with 100 ms runs in between, about ten seconds, before failing the
     * test.
     */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            run(100);
        }
        throw new AssertionError("no activity started");
    }

    /** Starts the app, registers a new account on the LMS and opens the shop flow. */
    private SpShopUiActivity openShop() throws Exception {
        // The launcher activity starts another activity, which is used as the login screen and
        // later as the start point of the shop flow.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = start(nextStarted());
        // register and sign in through the app's own LMS client (SyncApi), as its sign-in does
        SyncApi lms = TrainerApplication.getTrainingSession();
        // Registering must succeed; its data is then saved, and the sign-in request must succeed
        // as well.
        LmsConnector.RegisterResult registered = lms.getRecord("shopper@example.com", "secret12");
        assertTrue(registered.success);
        lms.updateRecord(registered.registerData, "shopper@example.com", "secret12", false);
        assertTrue(lms.createPostRequest("shopper@example.com", "secret12", null).success);
        // Cleared so that nextStarted returns the shop and not any earlier activity.
        shadowOf(app).clearNextStartedActivities();

        FlowManager.getInstance().initiateFlow("shop").start(login);
        SpShopUiActivity shop = (SpShopUiActivity) start(nextStarted());
        // The product list gets its adapter later, so the loop waits up to about ten seconds for
        // it.
        for (int i = 0; i < 100 && ((ListView) shop.findViewById(R.id.products_list)).getAdapter() == null; i++) run(100);
        return shop;
    }

    /**
     * Collects text depth-first, putting '|' after each TextView; two TextViews showing "A" and
     * "B" give "A|B|".
     */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** Taps the plan row and confirms the purchase in the app's confirmation dialog. */
    private void buy(SpShopUiActivity shop, int row) throws Exception {
        ListView list = (ListView) shop.findViewById(R.id.products_list);
        // A row view built by the adapter is passed to performItemClick, just as a tap on the list
        // would pass one.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        run(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog must name the plan before its positive button is tapped.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Everyday English"));
        confirm.findViewById(DialogIds.button1).performClick();
        run(200);
    }

    @Test
    public void theShopListsThePlansWithPricesAndPlayEndsUnpaidWithARetry() throws Exception {
        SpShopUiActivity shop = openShop();
        ListView list = (ListView) shop.findViewById(R.id.products_list);
        // The shop lists two plans, and the first row shows its name and the price 4.99.
        assertEquals(2, list.getAdapter().getCount());
        String row = texts(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains("Everyday English") && row.contains("4.99"));

        buy(shop, 0);
        Activity play = start(nextStarted());
        assertTrue(play instanceof PlayStorePurchaseActivity);
        run(300);
        // Play's purchase screen (the stand-in) answers unpaid; this test sets it to paid by handing
        // the app a purchased order, which the LMS must still refuse
        Intent request = nextStarted();
        // A purchaseState of 0 marks the order as purchased, and a RESPONSE_CODE of 0 marks the
        // call as successful. The result is delivered under request code 1.
        String order = new JSONObject().put("orderId", "TEST.1").put("packageName", app.getPackageName())
                .put("productId", request.getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", request.getStringExtra("payload"))
                .put("purchaseToken", "test-token").toString();
        shadowOf(play).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", order).putExtra("INAPP_DATA_SIGNATURE", "test-signature"));
        // Gives the app 1.5 seconds to report the order to the LMS and show the refusal.
        run(1500);

        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        String dialog = texts(failed.getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(app.getString(R.string.lms_failed_updating_purchase))
                && dialog.contains(app.getString(R.string.retry)));
    }

    @Test
    public void aBillerChosenByTheSettingRunsItsFlowToTheSameUnpaidEnd() throws Exception {
        SpShopUiActivity shop = openShop();
        // the app's biller setting: InPlat reports the purchase straight to the LMS, which refuses it
        TrainerApplication.getPreferenceStore().putString(CacheKey.SONY_BILLER_ID, app.getString(R.string.billing_service_id_inplat));
        buy(shop, 0);
        run(1500);

        Dialog failed = ShadowDialog.getLatestDialog();
        String dialog = texts(failed.getWindow().getDecorView());
        assertTrue(dialog, dialog.contains(app.getString(R.string.lms_failed_updating_purchase))
                && dialog.contains(app.getString(R.string.retry)));

        // Support: the mail to the support address, its subject led by the purchase error
        shadowOf(app).clearNextStartedActivities();
        // The second button of the failure dialog starts a send intent; nextStarted waits for it.
        failed.findViewById(DialogIds.button2).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail must go to the support address, carry an attachment, and have a body that
        // mentions 101 and "refused".
        assertEquals(app.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getString(R.string.purchase_error) + " "));
        assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("101") && text.contains("refused"));
    }
}
