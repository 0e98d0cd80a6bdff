/*
 * Exposes the license expiry message and an expiring flag for the profile screen, wrapping the
 * user data in a LicenseExpiry repository.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.user_profile_screen;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import app.ui.LiveDataCreator;
import app.viewmodel.TextLocalizableViewM;

import com.velbetec.speechtrainer.license.LicenseExpiry;
import com.velbetec.speechtrainer.user.User;

import kotlin.jvm.internal.Intrinsics;

public final class UserProfileViewModel extends ViewModel {

    /**
     * Backs isNameEditable on the profile screen.
     */
    public final boolean isProfileSaved() {
        return this.profileSaved;
    }

    private boolean profileSaved;

    private final MutableLiveData<TextLocalizableViewM> uiState;

    public final MutableLiveData<TextLocalizableViewM> getUiState() {
        return this.uiState;
    }

    private final LicenseExpiry repository;

    public UserProfileViewModel(User userDataManager) {
        super();
        Intrinsics.checkNotNullParameter(userDataManager, "userDataManager");
        this.repository = new LicenseExpiry(userDataManager);
        // The message and flag are read once, here; nothing in this class posts a later value, so
        // the screen shows the state as of construction.
        this.uiState = LiveDataCreator.createLiveData(new TextLocalizableViewM(this.repository.getExpiryMessage(), this.repository.isLicenseExpiring()));
    }
}
