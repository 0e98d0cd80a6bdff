/*
 * Initializes BillingServiceProvider with the app and the AnalyticsHub instance, then looks up
 * providers by the billing service id strings. The TelKomSel id must map to the very instance its
 * getInstance returns, and the alipay id to no provider at all.
 */
package com.velbetec.payments;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import app.analytics.AnalyticsHub;

import com.velbetec.payments.telkomsel.TelKomSelBillingServiceProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingServiceProviderTest {

    @Test
    public void registersEachBillerOfTheMappingThroughItsGetInstance() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceProvider.initialize(app, AnalyticsHub.getInstance());

        // assertSame checks identity, so a second provider object built for the same id would fail
        // here.
        assertSame(TelKomSelBillingServiceProvider.getInstance(), BillingServiceProvider.get(app.getString(com.velbetec.speechtrainer.R.string.billing_service_id_telkomsel)));
        // alipay has no provider class: it is logged and skipped
        assertNull(BillingServiceProvider.get(app.getString(com.velbetec.speechtrainer.R.string.billing_service_id_alipay)));
    }
}
