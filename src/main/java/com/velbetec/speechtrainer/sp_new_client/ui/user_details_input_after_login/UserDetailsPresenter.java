/*
 * Reacts to the form's choices and drives the next step through UserDetailsView. Gender and age
 * group are saved to AppSettings as soon as they are chosen. After an age group, a stored
 * translation locale is copied to the ASR report language and the save button shows; without one,
 * the language section is revealed instead. Spinner picks after the first set the ASR report
 * language and show save.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import android.view.View;
import android.widget.AdapterView;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.AppSettings;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.UserGender;

import java.util.Arrays;
import java.util.List;

public class UserDetailsPresenter implements AdapterView.OnItemSelectedListener {

    /**
     * Spinner positions index this list directly, so order matters.
     */
    static final List<LanguageOption> LANGUAGES = Arrays.asList(new LanguageOption("Arabic", "ar"),
            new LanguageOption("Bengali", "bn"), new LanguageOption("English", "en"),
            new LanguageOption("French", "fr"), new LanguageOption("German", "de"),
            new LanguageOption("Hindi", "hi"), new LanguageOption("Italian", "it"),
            new LanguageOption("Japanese", "ja"), new LanguageOption("Javanese", "jv"),
            new LanguageOption("Korean", "ko"), new LanguageOption("Malay", "ms"),
            new LanguageOption("Mandarin", "cnm"), new LanguageOption("Marathi", "mr"),
            new LanguageOption("Portuguese", "pt"), new LanguageOption("Punjabi", "pa"),
            new LanguageOption("Russian", "ru"), new LanguageOption("Spanish", "es"),
            new LanguageOption("Tamil", "ta"), new LanguageOption("Thai", "th"),
            new LanguageOption("Turkish", "tr"), new LanguageOption("Urdu", "ur"),
            new LanguageOption("Vietnamese", "vi"),
            new LanguageOption("Other language", "*"));

    protected final UserDetailsView view;
    private AppSettings settings;
    /**
     * Counts spinner selection calls and is never reset. The first call makes it 1 and is ignored;
     * the second makes it 2 and is saved.
     */
    private int loadCount = 0;

    protected UserDetailsPresenter(UserDetailsView view) {
        this.view = view;
        settings = TrainerApplication.getAppConfig();
    }

    private boolean hasSavedLanguage() {
        // Any non-null stored locale counts as saved, including an empty one.
        String lang = settings.getStoredTranslationLocaleId();
        return lang != null;
    }

    private boolean isFirstSelection() {
        loadCount++;
        if (loadCount <= 1) {
            return true;
        }
        return false;
    }

    private void saveLanguage(LanguageOption lang) {
        String languageCode = lang.getCode();
        settings.setAsrReportLanguage(languageCode);
        view.showSaveButton(true);
    }

    private void restoreLanguage() {
        String lang = settings.getStoredTranslationLocaleId();
        settings.setAsrReportLanguage(lang);
    }

    void onAgeGroupChosen(AgeGroup ageGroup) {
        settings.setUserAgeGroup(ageGroup);
        view.setAgeGroupSelected(ageGroup);
        updateNextStep();
    }

    protected void onGenderChosen(UserGender userGender) {
        settings.setUserGender(userGender);
        view.setGenderSelected(userGender);
        view.setAgeGroupImages(userGender);
        view.showAgeGroupSection(true);
        view.scrollToAgeGroupSection();
    }

    void onSaveClicked() {
        view.openMainScreen();
    }

    protected void updateNextStep() {
        // Runs after each age group choice: with no saved language the native-language section
        // opens; with one, it is reused and save becomes available.
        if (!hasSavedLanguage()) {
            view.setNativeLanguageVisible(true);
            view.scrollToNativeLanguageSection();
        } else {
            restoreLanguage();
            view.showSaveButton(true);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isFirstSelection()) {
            return; // Ignore the first selection event, fired when the spinner is set up.
        }
        LanguageOption lang = LANGUAGES.get(position);
        saveLanguage(lang);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Hides save when the spinner reports no selection.
        view.showSaveButton(false);
    }
}
