/*
 * Declares the screen operations UserDetailsPresenter calls. GenderAgeFormAfterLoginActivity
 * implements them by changing the selection, visibility and scroll position of its views.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.UserGender;

public interface UserDetailsView {

    void setGenderSelected(UserGender userGender);

    void setAgeGroupImages(UserGender userGender);

    void setAgeGroupSelected(AgeGroup ageGroup);

    void showSaveButton(boolean isVisible);

    void showAgeGroupSection(boolean isVisible);

    void scrollToAgeGroupSection();

    void scrollToNativeLanguageSection();

    void openMainScreen();

    void setNativeLanguageVisible(boolean isVisible);
}
