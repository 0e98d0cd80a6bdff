/*
 * Shows the signed-in user's profile: a header that depends on the account type, a locally stored
 * profile picture chosen through an image picker, and speaking, quiz and coverage statistics.
 * onCreate reads the account type once, binds views, wires listeners and fills the statistics, and
 * onResume refreshes the translation flag. For email accounts the edit block swaps with the
 * details block, and saving runs a background credential fetch that updates the stored alias and
 * the shown name. computeCoverage also sets quizzesScore, which updateStats reads afterwards, so
 * the coverage call must come before the quiz title text is set.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import com.velbetec.speechtrainer.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.telemetry.Logger;
import app.purchase.CredentialRequests;
import app.purchase.LmsException;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.login.LoginManager;
import com.velbetec.speechtrainer.login.AccountType;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.sp_new_client.ui.credentials.SpRegisterUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomEditText;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.measure.Reading;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.velbetec.speechtrainer.view.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class SpUserProfileMaterialUiActivity extends SpUiActivityBase {

    private final static String logTag = SpUserProfileMaterialUiActivity.class.getSimpleName();
    /**
     * Request code for this screen, taken once from nextRequestCode() when the class loads and
     * handed back by getRequestCode().
     */
    public static final int activityId = nextRequestCode();
    private RelativeLayout detailsBlock;
    private RelativeLayout editDetailsBlock;
    private CustomEditText profileEmailField;
    private CustomEditText profilePasswordField;
    private CustomButton profileSaveButton;
    private CustomButton profileCancelButton;
    private CustomButton editDetailsButton;
    private ImageView userProfileSideImage;
    private ImageView userProfilePicture;
    private ImageView facebookUserImage;
    private CustomButton userLoginButton;
    private CustomTextView userName;
    private CustomTextView quizesTitleScore;
    private CustomTextView quizesNumericScore;
    private CustomTextView totalNumericCoverage;
    private ImageView translationLocaleFlag;
    private CustomTextView numberOfSentencesSpoken;
    private TextView sentencesStarsScore;
    /**
     * Read once in onCreate; setupProfileView and updateUserName both branch on it, so a change of
     * account is only seen when the activity is created again.
     */
    private AccountType loginType;
    /**
     * Picture dimension converted from pixels to density-independent units in setupProfileView; it
     * is only tested for being above zero before a stored picture is shown.
     */
    private int pictureSize;
    /**
     * Background drawable level for the stars view, kept in 0..3; it stays 0 when no sentences
     * have been spoken.
     */
    private int starsLevel;
    /**
     * Stays 0 unless the content provider reports an overall score above zero.
     */
    private int scorePercent;
    /**
     * Filled as a side effect of computeCoverage and shown, truncated to an int, in the quiz
     * title.
     */
    private double quizzesScore;
    /**
     * Pixel padding put around both profile image views so their white background shows as a
     * frame.
     */
    private int borderSize;

    @Override
    protected String getScreenName() {
        return "User Profile";
    }

    /**
     * Looks up every view field by id; the listeners and the stats and profile methods use these
     * fields without null checks, so this runs in onCreate before setupProfileView and
     * updateStats.
     */
    private void bindViews() {
        translationLocaleFlag = (ImageView) findViewById(ViewIds.translation_locale_flag);
        detailsBlock = (RelativeLayout) findViewById(ViewIds.details_block);
        editDetailsBlock = (RelativeLayout) findViewById(ViewIds.edit_details_block);
        editDetailsButton = (CustomButton) findViewById(ViewIds.edit_details_button);
        facebookUserImage = findViewById(ViewIds.facebook_user_image);
        userProfilePicture = (ImageView) findViewById(ViewIds.user_profile_picture);
        userProfileSideImage = findViewById(ViewIds.user_profile_side_image);
        userLoginButton = findViewById(ViewIds.user_login);
        userName = findViewById(ViewIds.user_name);
        profileEmailField = (CustomEditText) findViewById(ViewIds.profile_email_field);
        profilePasswordField = (CustomEditText) findViewById(ViewIds.profile_password_field);
        profileSaveButton = (CustomButton) findViewById(ViewIds.profile_save_button);
        profileCancelButton = (CustomButton) findViewById(ViewIds.profile_cancel_button);
        quizesNumericScore = findViewById(ViewIds.quizes_numeric_score);
        quizesTitleScore = findViewById(ViewIds.quizes_title_score);
        totalNumericCoverage = findViewById(ViewIds.total_numeric_coverage);
        numberOfSentencesSpoken = findViewById(ViewIds.number_of_sentences_spoken);
        sentencesStarsScore = findViewById(ViewIds.sentences_stars_score);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_profile_material_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginType = LoginManager.getAccountType();
        bindViews();
        setupProfileView();
        updateStats();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTranslationFlag();
    }



    private View.OnClickListener showEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            detailsBlock.setVisibility(View.GONE);
            editDetailsBlock.setVisibility(View.VISIBLE);
            // Pre-fills the email field with the stored alias each time the edit block opens; the
            // password field keeps whatever was typed before.
            profileEmailField.setText(TrainerApplication.getAppConfig().getUserAlias());
        }
    };

    private View.OnClickListener hideEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            detailsBlock.setVisibility(View.VISIBLE);
            editDetailsBlock.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String email = profileEmailField.getText().toString();
            String password = profilePasswordField.getText().toString();
            // signIn takes the password first and the email second, so the argument order here
            // matters.
            signIn(password, email);
        }
    };

    private View.OnClickListener pickPhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pickProfileImage();
        }
    };

    /**
     * Runs the credential fetch on a background thread. doInBackground returns the server's result
     * code, or null when an exception was caught; message and title are set on the background
     * thread and read in onPostExecute to build the alert.
     */
    private void signIn(final String password, final String email) {

        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            ProgressDialog progressDialog;
            boolean loggedIn = false;
            String message;
            // Default alert title, replaced only for error code 4.
            String title = getString(StringResources.sign_in_failed_title);

            @Override
            protected void onPreExecute() {
                progressDialog = DialogHelper.createProgressDialog(SpUserProfileMaterialUiActivity.this, getText(StringResources.please_wait), getText(StringResources.wait_while_register_message));
                progressDialog.show();
            }

            @Override
            protected Integer doInBackground(Void... args) {
                try {
                    CredentialRequests.CredentialResponse s = TrainerApplication.getTrainingSession().fetchRecord(email, password, false);
                    // A result code of 0 counts as a successful sign-in and stores the returned
                    // username as the alias, which updateUserName then shows.
                    if (s.resultCode == 0) {
                        loggedIn = true;
                        TrainerApplication.getAppConfig().setUserAlias(s.username);
                    }
                    return s.resultCode;
                } catch (LmsException e) {
                    // Error code 4 gets its own title and message and 10001 gets its own message;
                    // any other code shows the exception's localized message under the default
                    // title.
                    switch (e.getErrorCode()){
                        case 4:
                            message = getString(StringResources.email_sign_in_fail);
                            title = getString(StringResources.email_sign_in_fail_title);
                            break;
                        case 10001:
                            message = getString(StringResources.sign_in_failed_too_many_devices_body);
                            break;
                        default:
                            message = e.getLocalizedMessage();
                    }
                    Logger.errorWithThrowable(getLogTag(), "Failed LMS service call:", e);
                } catch (IOException e) {
                    Logger.errorWithThrowable(getLogTag(), "Connection error:", e);
                    message = getString(StringResources.error_unable_to_connect);
                } catch (SAXException e) {
                    Logger.errorWithThrowable(getLogTag(), "Response parse error:", e);
                    message = getString(StringResources.error_can_not_understand_server_response);
                }
                // Null marks a caught exception so onPostExecute knows to show the alert.
                return null;
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                // The progress dialog is closed on every outcome before the result is handled.
                progressDialog.dismiss();
                if (loggedIn) {
                    updateUserName();
                    detailsBlock.setVisibility(View.VISIBLE);
                    editDetailsBlock.setVisibility(View.GONE);
                    // After a successful sign-in the edit block is hidden, so the soft keyboard
                    // opened for its fields is closed too.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editDetailsBlock.getWindowToken(), 0);
                }

                // Only a caught exception produces an alert; a non-zero result code from the
                // server closes the dialog without any message.
                if (resultCode == null) {
                    DialogHelper.showAlert(SpUserProfileMaterialUiActivity.this,
                            title,
                            message,
                            -1);
                }
            }
        };
        asyncTask.execute();
    }

    /**
     * Opens the picker with a square crop, output capped at 256 by 256 pixels and gallery choices
     * limited to PNG and JPEG; request code 101 must match the check in onActivityResult.
     */
    private void pickProfileImage() {
        Activity thisActivity = this;
        ImagePicker.Builder startImagePick = ImagePicker.Companion.with(thisActivity);
        startImagePick.cropSquare();
        startImagePick.maxResultSize(256,256);
        startImagePick.galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"});
        startImagePick.start(101);
    }

    /**
     * Fills the statistics views. The star level rounds the speaking average up and clamps it: a
     * level of 2.3 gives 3 and 4.1 is clamped to 3. When the count is 0 the previous starsLevel is
     * kept.
     */
    protected void updateStats() {
        Reading reading = TrainerApplication.getContentProvider().getSpeakingAverage();
        int i = reading.count;
        if (i > 0) {
            starsLevel = (int) Math.ceil(reading.level);
            if (starsLevel > 3) {
                starsLevel = 3;
            } else if (starsLevel < 0) {
                starsLevel = 0;
            }
        }
        numberOfSentencesSpoken.setText(i + " " + getString(StringResources.icon_sentences));
        // The star image is chosen by the level (0 to 3) set on the view's background drawable.
        sentencesStarsScore.getBackground().setLevel(starsLevel);

        double score = TrainerApplication.getContentProvider().getOverallScore();
        if (score > 0) {
            // An overall score of 0.456 becomes round(45.6) = 46 and is shown as "46%".
            scorePercent = Math.round((float) score * 100);
        }
        quizesNumericScore.setText(scorePercent + "%");

        // Coverage is rounded up, so 0.123 shows as "13%"; computeCoverage also refreshes
        // quizzesScore, which the next line displays.
        int coverage = (int) Math.ceil(computeCoverage() * 100);
        totalNumericCoverage.setText(coverage + "%");
        quizesTitleScore.setText((int) quizzesScore + " " + getString(StringResources.quizzes));
    }

    /**
     * Builds the visible unit list across all categories and divides the sum of two data source
     * lookups by nine times the unit count (the count plus the weight of 8 per unit). With 10
     * units and lookups returning 20 and 25 the result is 45 / 90 = 0.5. With no units it returns
     * 0 before any lookup, and quizzesScore keeps its old value.
     */
    private double computeCoverage() {
        List<Category> categories = new ArrayList<Category>();
        for (Long categoryId : TrainerApplication.getUnitDataSource().getAllIds()) {
            // getCategory may give null for an id; getVisibleUnits skips null categories.
            categories.add(UnitProvider.getInstance().getCategory(categoryId));
        }

        List<UnitMetadata> units = getVisibleUnits(categories);
        double denominator = 0.0 + units.size();

        double weight;
        double score;
        double sumOfWeights;
        double weightedScore;

        weight = 8;

        score = weight * units.size();

        // The first size-1 ids are each followed by ", " and the last id closes the list, so ids
        // 5, 7 and 9 become "(5, 7, 9)".
        int unitsSize = units.size() - 2;
        int i = units.size() - 1;
        if (i < 0) {
            return 0;
        }
        String unitIds = "(";
        for (int j = 0; j <= unitsSize; j++) {
            unitIds = unitIds + String.format("%s, ", String.valueOf(units.get(j).unitId));
        }
        unitIds = unitIds + String.format("%s)", String.valueOf(units.get(i).unitId));
        quizzesScore = TrainerApplication.getUnitDataSource().indexOfName(unitIds);
        sumOfWeights = TrainerApplication.getUnitDataSource().countByName(unitIds);
        weightedScore = quizzesScore + sumOfWeights;
        denominator += score;

        if (denominator < 1) {
            // Don't divide by zero
            return 0;
        }
        double numerator;
        numerator = weightedScore;
        return numerator / denominator;
    }

    /**
     * Collects the units shown to the user. A category's units are kept unless its first unit has
     * a non-null type other than "SpeakV3". An exception for one category, such as get(0) on an
     * empty list, is logged and that category adds nothing, while the rest are still processed.
     */
    public List<UnitMetadata> getVisibleUnits(List<Category> categories) {
        boolean isSubscription = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);
        List<UnitMetadata> finalUnits = new ArrayList<UnitMetadata>();
        for (Category category : categories) {
            if (category != null) {
                try {
                    List<UnitMetadata> units = UnitProvider.getInstance().getUnitsForCategory(category);
                    boolean speakV3Exists =
                            units != null && units.get(0) != null
                                    && units.get(0).unitType != null
                                    && !units.get(0).unitType.equals("SpeakV3") ? false : true;
                    if (speakV3Exists) {
                        // Subscriptions only see a per-category number of units
                        if (isSubscription) {
                            // For subscriptions the completion map limits how many of a category's
                            // units count: a value of 3 with 5 units keeps the first 3. A missing
                            // value, or one larger than the list, keeps them all. The sublist is
                            // taken from a copy, so the provider's list itself is not cut.
                            Long priceId = TrainerApplication.getUnitsService().getCompletionMap().get(category.getId());
                            List<UnitMetadata> deapCopy = new ArrayList<UnitMetadata>(units);
                            if (priceId != null && priceId.intValue() <= deapCopy.size()) {
                                units = deapCopy.subList(0, priceId.intValue());
                            }
                        }
                        finalUnits.addAll(units);
                    }
                } catch (Exception e) {
                    Logger.debug(logTag, String.format("Failed to get visible units to category - %s\n" +
                            "Due to an exception - %s", category.getId(), e.getCause()));
                }
            }
        }

        return finalUnits;
    }

    /**
     * Wires the edit, cancel and save buttons and sets up the header by account type. Facebook
     * accounts show the Facebook picture and name and store that name as the alias. Email accounts
     * show the edit button and alias, and guest accounts show a register button. Other types keep
     * the layout's default visibility.
     */
    private void setupProfileView() {
        borderSize = (int) getResources().getDimension(R.dimen.user_profile_border_size);
        File imgFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
        boolean fileExists = imgFile.exists();
        float size = getResources().getDimension(R.dimen.user_profile_picture_size);
        float density = getResources().getDisplayMetrics().density;
        // Converts the dimension from pixels to density-independent units; for example 96 px at
        // density 2 gives 48.
        pictureSize = (int) (size / density);

        editDetailsButton.setOnClickListener(showEditListener);
        profileCancelButton.setOnClickListener(hideEditListener);
        profileSaveButton.setOnClickListener(saveListener);

        if (AccountType.FACEBOOK.equals(loginType)) {
            userLoginButton.setVisibility(View.GONE);
            editDetailsButton.setVisibility(View.GONE);
            userProfileSideImage.setVisibility(View.GONE);
            userProfilePicture.setVisibility(View.GONE);
            facebookUserImage.setVisibility(View.VISIBLE);
            FacebookHelper.loadProfilePicture(facebookUserImage);
            facebookUserImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
            facebookUserImage.setPadding(borderSize, borderSize, borderSize, borderSize);
            facebookUserImage.invalidate();
            TrainerApplication.getAppConfig().setUserAlias(FacebookHelper.getFbUser().getName());
            userName.setText(FacebookHelper.getFbUser().getName());
            userName.setVisibility(View.VISIBLE);
        } else {
            if (AccountType.EMAIL.equals(loginType)) {
                userLoginButton.setVisibility(View.GONE);
                editDetailsButton.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                updateUserName();
            } else if (AccountType.GUEST.equals(loginType)) {
                userLoginButton.setVisibility(View.VISIBLE);
                editDetailsButton.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                userLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SpUserProfileMaterialUiActivity.this, SpRegisterUiActivity.class);
                        intent.putExtra(ExtraKeys.senderIsDashboard, true);
                        startActivity(intent);
                        // The profile screen closes once registration opens.
                        finish();
                    }
                });
            }
            // Outside Facebook accounts the picture view opens the image picker, and a stored
            // picture is loaded only when its file exists.
            userProfilePicture.setOnClickListener(pickPhotoListener);
            if (fileExists && pictureSize > 0 && !AccountType.FACEBOOK.equals(loginType)) {
                facebookUserImage.setVisibility(View.GONE);
                userProfilePicture.setVisibility(View.VISIBLE);
                Bitmap im = BitmapFactory.decodeFile(imgFile.toString());
                // decodeFile gives null for an unreadable file; in that case the picture view
                // keeps its layout image.
                if (im != null) {
                    setProfileBitmap(new CircleTransform().transform(im));
                }
            }
        }
    }

    /**
     * Runs from onResume so a locale changed on another screen shows on return. An empty locale or
     * "en" in any case uses the default icon; otherwise "pt-BR" maps to the resource name
     * "translation_dialog_flags_pt_br".
     */
    private void updateTranslationFlag() {
        String currentLocale = TrainerApplication.getAppConfig().getTranslationLocaleId();
        if (!TextUtils.isEmpty(currentLocale) && !currentLocale.toLowerCase().equals("en")) {
            String resourceName = "translation_dialog_flags_" + currentLocale.replace('-', '_').toLowerCase();
            int resourceId = new CommonUtils(this).getResourceId(resourceName);
            translationLocaleFlag.setImageResource(resourceId);
        } else {
            translationLocaleFlag.setImageResource(R.drawable.translation_btn_icon);
        }
    }

    private void updateUserName() {
        String nameForLms = TrainerApplication.getPlatformInfo().getDeviceId();
        String name = TrainerApplication.getAppConfig().getUserAlias();
        if (AccountType.EMAIL.equals(loginType)) {
            int i = name.indexOf("@");
            if (i > 0) {
                name = name.substring(0, 1).toUpperCase() + name.substring(1, i);
            }
            if (nameForLms.equals(name)) {
                name = getResources().getString(StringResources.guest_user);
                Logger.debug(logTag, "User with id %s is not registered as guest (locally in his device)", nameForLms);
            }
        }
        userName.setText(name);
        userName.invalidate();
    }

    /**
     * The white background with borderSize padding frames the picture; setupProfileView sets
     * borderSize before this is first called.
     */
    private void setProfileBitmap(Bitmap bitmap) {
        userProfilePicture.setImageBitmap(bitmap);
        userProfilePicture.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
        userProfilePicture.setPadding(borderSize, borderSize, borderSize, borderSize);
        userProfilePicture.invalidate();
    }

    @Override
    protected String getLogTag() {
        return logTag;
    }

    /**
     * Request code 101 from pickProfileImage saves the chosen image as the profile picture and
     * shows it cropped to a circle. A picker error is shown as a short toast, and a cancelled pick
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                String path = ImagePicker.Companion.getFilePath(data);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                TrainerApplication.getAppConfig().saveProfileImage(bitmap);
                setProfileBitmap(new CircleTransform().transform(bitmap));
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.Companion.getError(data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getRequestCode() {
        return activityId;
    }

    /**
     * Both the on-screen back control and the system back key only close this screen.
     */
    @Override
    public void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
