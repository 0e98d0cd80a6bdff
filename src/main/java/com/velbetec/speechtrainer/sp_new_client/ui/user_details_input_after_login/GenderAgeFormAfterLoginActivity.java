/*
 * Collects gender, age group and native language after login. The activity passes view clicks and
 * spinner selections to UserDetailsPresenter. The presenter stores each choice in app settings and
 * calls back through UserDetailsView to mark the selection, reveal and scroll to the next section,
 * and show the save button. onCreate hides the age group and native-language sections at first.
 * Saving configures analytics, starts the "Main" flow and finishes this activity.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

import com.velbetec.speechtrainer.R;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import app.flow.FlowManager;

import com.velbetec.speechtrainer.AgeGroup;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.UserGender;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.util.AppUtils;

public class GenderAgeFormAfterLoginActivity extends SpUiActivityBase implements UserDetailsView, View.OnClickListener {

    private View header;
    private ScrollView scrollView;
    private View genderSection;
    private View ageGroupFormSection;
    private View nativeLanguageSection;
    private Spinner languagePicker;
    private View saveButton;
    private View maleIcon;
    private View femaleIcon;
    private View kidAgeGroup;
    private View teenAgeGroup;
    private View adultAgeGroup;
    private ImageView kidAgeGroupIcon;
    private ImageView teenAgeGroupIcon;
    private ImageView adultAgeGroupIcon;
    private UserDetailsPresenter presenter;

    /**
     * Posted from onCreate so that it runs once the header has been measured; before layout,
     * getMeasuredHeight returns 0.
     */
    private void alignSectionHeight() {
        ViewGroup.LayoutParams layoutParams = genderSection.getLayoutParams();
        layoutParams.height = computeSectionHeight();
        genderSection.setLayoutParams(layoutParams);
    }

    private int computeSectionHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int headerHeight = header.getMeasuredHeight();
        // The gender section gets 30% of the height left below the header: a 1920 px screen with a
        // 240 px header gives (1920 - 240) * 3 / 10 = 504. Multiplying before dividing keeps
        // integer precision.
        return (screenHeight - headerHeight) * 3 / 10;
    }

    @Override
    public void setGenderSelected(UserGender selectedGender) {
        maleIcon.setSelected(false);
        femaleIcon.setSelected(false);

        View selectedGenderIcon;
        switch (selectedGender) {
            case MALE:
                selectedGenderIcon = maleIcon;
                break;
            case FEMALE:
                selectedGenderIcon = femaleIcon;
                break;
            default:
                return;
        }

        selectedGenderIcon.setSelected(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_details_input_after_login;
    }

    @Override
    protected String getLogTag() {
        return "UserDetailsInputAfterLoginActivity";
    }

    @Override
    protected int getRequestCode() {
        return 0;
    }

    @Override
    public void setAgeGroupImages(UserGender selectedGender) {
        switch (selectedGender) {
            case MALE:
                kidAgeGroupIcon.setImageResource(R.drawable.age_group_m1);
                teenAgeGroupIcon.setImageResource(R.drawable.age_group_m2);
                adultAgeGroupIcon.setImageResource(R.drawable.age_group_m3);
                break;
            case FEMALE:
                kidAgeGroupIcon.setImageResource(R.drawable.age_group_f1);
                teenAgeGroupIcon.setImageResource(R.drawable.age_group_f2);
                adultAgeGroupIcon.setImageResource(R.drawable.age_group_f3);
                break;
        }
    }

    @Override
    public void setAgeGroupSelected(AgeGroup ageGroup) {
        kidAgeGroup.setSelected(false);
        teenAgeGroup.setSelected(false);
        adultAgeGroup.setSelected(false);

        View selectedAgeGroup;
        switch (ageGroup) {
            case KID:
                selectedAgeGroup = kidAgeGroup;
                break;
            case TEEN:
                selectedAgeGroup = teenAgeGroup;
                break;
            case ADULT:
                selectedAgeGroup = adultAgeGroup;
                break;
            default:
                return;
        }

        selectedAgeGroup.setSelected(true);
    }

    /**
     * Called in onCreate before any listener is wired, because the spinner uses the presenter as
     * its selection listener.
     */
    protected UserDetailsPresenter createPresenter() {
        return new UserDetailsPresenter(this);
    }

    @Override
    public void showSaveButton(boolean isVisible) {
        AppUtils.setVisible(saveButton, isVisible);
    }

    @Override
    public void showAgeGroupSection(boolean isVisible) {
        AppUtils.setVisible(ageGroupFormSection, isVisible);
    }

    @Override
    public void scrollToAgeGroupSection() {
        AppUtils.scrollToView(scrollView, ageGroupFormSection);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == ViewIds.male_icon) {
            presenter.onGenderChosen(UserGender.MALE);
        } else if (id == ViewIds.female_icon) {
            presenter.onGenderChosen(UserGender.FEMALE);
        }
        else if (id == ViewIds.kidAgeGroup) {
            presenter.onAgeGroupChosen(AgeGroup.KID);
        } else if (id == ViewIds.teenAgeGroup) {
            presenter.onAgeGroupChosen(AgeGroup.TEEN);
        } else if (id == ViewIds.adultAgeGroup) {
            presenter.onAgeGroupChosen(AgeGroup.ADULT);
        } else if (id == ViewIds.saveButton) {
            presenter.onSaveClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();

        header = findViewById(ViewIds.header);
        header.post(new Runnable() {
            @Override
            public void run() {
                alignSectionHeight();
            }
        });

        scrollView = (ScrollView) findViewById(ViewIds.scrollView);

        genderSection = findViewById(ViewIds.genderSection);

        ageGroupFormSection = findViewById(ViewIds.ageGroupFormSection);
        showAgeGroupSection(false);

        nativeLanguageSection = findViewById(ViewIds.nativeLanguageSection);
        setNativeLanguageVisible(false);

        maleIcon = findViewById(ViewIds.male_icon);
        maleIcon.setOnClickListener(this);

        femaleIcon = findViewById(ViewIds.female_icon);
        femaleIcon.setOnClickListener(this);

        kidAgeGroup = findViewById(ViewIds.kidAgeGroup);
        kidAgeGroup.setOnClickListener(this);
        kidAgeGroupIcon = (ImageView) findViewById(ViewIds.kidAgeGroupIcon);

        teenAgeGroup = findViewById(ViewIds.teenAgeGroup);
        teenAgeGroup.setOnClickListener(this);
        teenAgeGroupIcon = (ImageView) findViewById(ViewIds.teenAgeGroupIcon);

        adultAgeGroup = findViewById(ViewIds.adultAgeGroup);
        adultAgeGroup.setOnClickListener(this);
        adultAgeGroupIcon = (ImageView) findViewById(ViewIds.adultAgeGroupIcon);

        languagePicker = (Spinner) findViewById(ViewIds.languagePickerButton);
        // The adapter wraps UserDetailsPresenter.LANGUAGES itself, so a spinner position is the
        // same index the presenter reads from that list.
        ArrayAdapter<LanguageOption> list_adapter = new LanguageAdapter(this, UserDetailsPresenter.LANGUAGES);
        languagePicker.setAdapter(list_adapter);
        // The spinner reports an initial selection once it is set up, and the presenter skips that
        // first call.
        languagePicker.setOnItemSelectedListener(presenter);

        saveButton = findViewById(ViewIds.saveButton);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void scrollToNativeLanguageSection() {
        AppUtils.scrollToView(scrollView, nativeLanguageSection);
    }

    @Override
    public void openMainScreen() {
        // Analytics are configured before the main flow starts. finish() removes this form from
        // the back stack.
        TrainerApplication.configureAnalytics();
        FlowManager.getInstance().initiateFlow("Main").start(this);
        finish();
    }

    @Override
    public void setNativeLanguageVisible(boolean isVisible) {
        AppUtils.setVisible(nativeLanguageSection, isVisible);
    }
}
