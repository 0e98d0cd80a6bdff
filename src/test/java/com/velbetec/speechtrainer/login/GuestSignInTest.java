package com.velbetec.speechtrainer.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpSelectLanguageUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.login.LoginViaEmailActivityTopica;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A guest signs in with the device id as user name and password. */
@RunWith(RobolectricTestRunner.class)
public class GuestSignInTest {
    private AppRun app;

    @Before
    public void start() throws Exception {
        app = new AppRun();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void aGuestSignsInFromTheRegistrationScreen() throws Exception {
        app.launch(LoginViaEmailActivityTopica.class);
        app.click(ViewIds.go_to_register);
        app.next(SpRegisterUiActivity.class);
        app.click(ViewIds.login_as_guest);

        app.next(SpSelectLanguageUiActivity.class);
        String deviceId = TrainerApplication.getPlatformInfo().getDeviceId();
        assertEquals(deviceId, TrainerApplication.getUnitsService().getLastName());
        assertTrue(TrainerApplication.getUnitsService().isPremium());
        assertEquals(AccountType.GUEST, LoginManager.getAccountType());
    }
}
