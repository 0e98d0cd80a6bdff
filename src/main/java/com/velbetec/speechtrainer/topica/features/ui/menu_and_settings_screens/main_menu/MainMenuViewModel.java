/*
 * Holds the main menu's license status text and whether custom recognition is offered, both as
 * LiveData the activity observes. The status is computed from LicenseExpiry at construction and
 * again on each refreshProgress; the availability is fixed at construction from the account type.
 */
package com.velbetec.speechtrainer.topica.features.ui.menu_and_settings_screens.main_menu;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.ui.LiveDataCreator;
import app.viewmodel.TextLocalizableViewM;

import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.license.LicenseExpiry;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.user.User;

public final class MainMenuViewModel extends ViewModel {
    private final MutableLiveData<TextLocalizableViewM> progress;

    private final MutableLiveData<Boolean> recognitionAvailable;
    private final RecognizerChannelProvider.ManagedChannel recognitionChannel;
    private final LicenseExpiry progressTracker;

    public final MutableLiveData<TextLocalizableViewM> getProgress() {
        return this.progress;
    }

    /**
     * A new Uri is parsed from the same fixed string on every call.
     */
    public final Uri getTalkUrl() {
        Uri talkUrl = Uri.parse("https://invite.example/talk");
        return talkUrl;
    }

    public final MutableLiveData<Boolean> getRecognitionAvailable() {
        return this.recognitionAvailable;
    }

    public final void refreshProgress() {
        // Runs on every refresh, before the status is recomputed.
        this.recognitionChannel.onDisconnected();
        // setValue must run on the main thread, which holds here because the activity calls this
        // from onResume.
        this.progress.setValue(new TextLocalizableViewM(this.progressTracker.getExpiryMessage(), this.progressTracker.isLicenseExpiring()));
    }

    public MainMenuViewModel(AccountType accountType, User userDataManager, RecognizerChannelProvider.ManagedChannel recognitionChannel) {
        super();
        this.recognitionChannel = recognitionChannel;
        this.progressTracker = new LicenseExpiry(userDataManager);
        this.progress = LiveDataCreator.createLiveData(new TextLocalizableViewM(this.progressTracker.getExpiryMessage(), this.progressTracker.isLicenseExpiring()));
        // NONE and GUEST accounts get false and every other account type gets true; no method in
        // this class sets the value again.
        switch (accountType) {
            case NONE:
            case GUEST:
                this.recognitionAvailable = LiveDataCreator.createLiveData(false);
                break;
            default:
                this.recognitionAvailable = LiveDataCreator.createLiveData(true);
        }

    }
}
