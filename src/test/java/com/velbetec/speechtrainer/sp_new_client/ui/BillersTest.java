package com.velbetec.speechtrainer.sp_new_client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.flow.FlowManager;
import app.ui.dialog.DialogIds;

import com.android.vending.billing.MarketBillingService;
import com.velbetec.payments.market.BillingService;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each biller other than Play, chosen by the app's biller setting, runs its purchase flow from the
 * shop against its stand-in (the operators' servers are on the LMS stand-in's port), which answers
 * unpaid: every flow ends in the app's unpaid end, nothing is bought.
 */
@RunWith(RobolectricTestRunner.class)
public class BillersTest {
    private LmsServer lms;
    private Application app;
    private SpShopUiActivity shop;

    @Before
    public void startServers() throws Exception {
        System.setProperty("lms.state.dir", Files.createTempDirectory("lms-state").toString());
        lms = LmsServer.start(0, new File("stubs/lms/data"));
        app = RuntimeEnvironment.getApplication();
        String address = "http://127.0.0.1:" + lms.getPort();
        // the app's settings: the LMS address, and the operators' servers on the stand-in's port
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_lms_server_address_key), address)
                .putString(app.getString(R.string.settings_sdp_authorization_url_key), address + "/authorize")
                .putString(app.getString(R.string.settings_turkcell_proxy_url_key), address + "/SDKProxyServer1/InAppPurchase/")
                .commit();
        ShopTest.run(300);
        shadowOf(app).clearNextStartedActivities();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @After
    public void stopServer() {
        lms.stop();
    }

    private static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            ShopTest.run(100);
        }
        throw new AssertionError("no activity started");
    }

    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /** A new user, with the biller chosen by the app's setting, opens the shop and buys the first plan. */
    private void buyWith(int billerId) throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity login = start(nextStarted());
        SyncApi sync = TrainerApplication.getTrainingSession();
        LmsConnector.RegisterResult registered = sync.getRecord("buyer@example.com", "secret12");
        sync.updateRecord(registered.registerData, "buyer@example.com", "secret12", false);
        assertTrue(sync.createPostRequest("buyer@example.com", "secret12", null).success);
        TrainerApplication.getPreferenceStore().putString(CacheKey.SONY_BILLER_ID, app.getString(billerId));
        shadowOf(app).clearNextStartedActivities();

        FlowManager.getInstance().initiateFlow("shop").start(login);
        shop = (SpShopUiActivity) start(nextStarted());
        ListView list = (ListView) shop.findViewById(R.id.products_list);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) ShopTest.run(100);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ShopTest.run(200);
        ShadowDialog.getLatestDialog().findViewById(DialogIds.button1).performClick();
        ShopTest.run(500);
    }

    /** In the open shop, with another biller set, buys the first plan again. */
    private void buyAgainWith(int billerId) throws Exception {
        TrainerApplication.getPreferenceStore().putString(CacheKey.SONY_BILLER_ID, app.getString(billerId));
        ListView list = (ListView) shop.findViewById(R.id.products_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ShopTest.run(200);
        ShadowDialog.getLatestDialog().findViewById(DialogIds.button1).performClick();
        ShopTest.run(200);
    }

    /** The app's end of a purchase that was not paid: its "buy canceled" dialog. */
    private void assertBuyCanceled() throws InterruptedException {
        ShopTest.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, dialog.isShowing() && shown.contains(app.getString(R.string.buy_canceled_message)));
    }

    /** The host's part: the Market app's billing service is there, as the stand-in. */
    private void installMarket() {
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", MarketBillingService.class.getName()),
                Robolectric.buildService(MarketBillingService.class).create().get().onBind(bind));
    }

    /** The host's part while a flow runs: it starts the activities and runs the Market billing commands. */
    private void host(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ShopTest.run(50)) {
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) start(activity);
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null && service.getComponent().getClassName().equals(BillingService.class.getName()))
                Robolectric.buildService(BillingService.class, service).create().startCommand(0, 1);
        }
    }

    /** Billers whose flow ends, unpaid, in the app's "buy canceled" dialog, each chosen in turn by the setting. */
    @Test
    public void eachBillerChosenBySettingEndsInBuyCanceled() throws Exception {
        installMarket();
        buyWith(R.string.billing_service_id_amazon);
        for (int biller : new int[] {R.string.billing_service_id_amazon, R.string.billing_service_id_samsung,
                R.string.billing_service_id_greece_dt, R.string.billing_service_id_romania_dt,
                R.string.billing_service_id_paypal, R.string.billing_service_id_bluevia, R.string.billing_service_id_market}) {
            if (biller != R.string.billing_service_id_amazon) buyAgainWith(biller);
            host(1500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            String shown = texts(dialog.getWindow().getDecorView());
            assertTrue(app.getString(biller) + ": " + shown, dialog.isShowing() && shown.contains(app.getString(R.string.buy_canceled_message)));
            dialog.dismiss();
        }
    }

    @Test
    public void telkomselSubscriptionSmsIsNotSent() throws Exception {
        buyWith(R.string.billing_service_id_telkomsel);
        // the REG message to the operator's short code, with the plan's service code from the LMS
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("99697", sms.getDestinationAddress());
        assertTrue(sms.getText(), sms.getText().matches("REG EVD \\S+ 101"));
        // the host's part: this machine has no radio, so the message is reported not sent
        sms.getSentIntent().send(app, SmsManager.RESULT_ERROR_NO_SERVICE, null);
        assertBuyCanceled();
    }

    @Test
    public void turkcellProxyRefusesToBuyTheAsset() throws Exception {
        buyWith(R.string.billing_service_id_turkcell);
        ShopTest.run(1000);
        // the proxy's purchase dialog: the plan as its asset, a captcha to type
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(purchase.getWindow().getDecorView()).contains("Everyday English"));
        ((EditText) purchase.findViewById(1008)).setText("1234");
        purchase.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertBuyCanceled();
    }

    @Test
    public void fortumoPaymentIsNotBilled() throws Exception {
        buyWith(R.string.billing_service_id_fortumo);
        Activity payment = start(nextStarted());
        ShopTest.run(500);
        assertTrue(payment.isFinishing());
        Intent status = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            if ("mp.info.PAYMENT_STATUS_CHANGED".equals(sent.getAction())) status = sent;
        assertEquals(3, status.getIntExtra("billing_status", 0)); // failed: not billed
    }
}
