/*
 * Shows the user's profile screen: picture, name, sign-in or edit controls, and practice
 * statistics. onCreate binds the views, then setupViews picks a Facebook, local-account or guest
 * layout, then updateStats fills in the sentence, star, quiz and coverage figures from the content
 * provider and the unit data source. Tapping the local picture opens a gallery/camera chooser
 * (request 100); its result starts a crop (request 200), and the cropped bitmap is made circular
 * and shown. The edit block's save button runs a background credential fetch that updates the
 * stored alias, and the back button and back press both start the "Main" flow.
 */
package com.velbetec.speechtrainer.sp_new_client.ui.userprofile;

import com.velbetec.speechtrainer.R;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.purchase.CredentialRequests;
import app.purchase.LmsException;
import app.telemetry.Logger;
import app.flow.FlowManager;

import com.velbetec.speechtrainer.view.util.CommonUtils;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.common.ExtraKeys;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.measure.Reading;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.sp_new_client.splash_screen.SpMainUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase;
import com.velbetec.speechtrainer.view.util.CircleTransform;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomButton;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomEditText;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xml.sax.SAXException;

public class SpUserProfileMaterialUiActivityBU extends SpUiActivityBase {
    private static final String TAG = SpUserProfileMaterialUiActivityBU.class.getSimpleName();

    /**
     * Request code taken from the base class's shared counter when the class loads; getRequestCode
     * reports it.
     */
    public static final int activityId = SpUiActivityBase.nextRequestCode();

    /**
     * borderSize is in pixels and pads both pictures; pictureSize is the picture dimension
     * converted from pixels to density-independent units and is only tested for being above zero.
     */
    private int borderSize;
    private int pictureSize;

    /**
     * Set once in setupViews; signIn also forces isLocalAccount to true before its request, which
     * changes how updateUserName formats the name.
     */
    private boolean isGuest;
    private boolean isFacebookUser;
    private boolean isLocalAccount;
    private boolean hasCustomPicture;
    private boolean hasPhotoFile;
    private File photoFile;
    private Uri photoURI;
    private ImageView locale_flag;

    //Views
    private RelativeLayout detailsBlock;
    private RelativeLayout editDetailsBlock;
    private CustomButton editDetailsButton;

    private ImageView facebookPicture;
    private ImageView profilePicture;
    private ImageView profileSideImage;
    private CustomTextView userName;

    private CustomButton loginButton;

    private CustomEditText emailField;
    private CustomEditText passwordField;
    private CustomButton saveButton;
    private CustomButton cancelButton;


    private CustomTextView quizScoreText;
    private CustomTextView quizTitleText;
    private CustomTextView coverageText;
    private CustomTextView sentencesText;
    private TextView starsText;

    /**
     * Last computed statistics, kept between updateStats calls, so when there are no sentences or
     * no positive score the earlier values (initially 0) are shown again.
     */
    private int scorePercent;
    private int coveragePercent;
    private int starsLevel;

    /**
     * Side outputs of computeCoverage: the parenthesised id list it builds, and the indexOfName
     * value that updateStats prints as the quiz count.
     */
    private String unitIdList;
    private double quizScore;

    /**
     * Swaps the read-only details for the edit block and prefills the email field with the stored
     * alias; cancel only swaps visibility back and leaves the typed text in place.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            detailsBlock.setVisibility(View.GONE);
            editDetailsBlock.setVisibility(View.VISIBLE);
            emailField.setText(TrainerApplication.getAppConfig().getUserAlias());
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            detailsBlock.setVisibility(View.VISIBLE);
            editDetailsBlock.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String email = emailField.getText().toString();
            String pass = passwordField.getText().toString();
            // signIn takes the password first and the email second.
            signIn(pass, email);

        }
    };
    private View.OnClickListener pickPhotoListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            openImagePicker();
        }
    };

    private void signIn(final String password, final String email){
        new AsyncTask<Void, Void, Integer>() {
            ProgressDialog pd;
            // Default alert title; only error code 4 replaces it. errorMessage stays null unless
            // one of the catch blocks sets it.
            String errorTitle = getString(StringResources.sign_in_failed_title);
            String errorMessage;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    final CredentialRequests.CredentialResponse res = TrainerApplication.getTrainingSession().fetchRecord(email, password, false);
                    // Only result code 0 stores the returned username and refreshes the name; any
                    // other code is still returned as non-null, so onPostExecute shows no alert
                    // for it.
                    if (res.resultCode == 0) {
                        TrainerApplication.getAppConfig().setUserAlias(res.username);
                        updateUserName();
                    }
                    return res.resultCode;
                } catch (LmsException ex) {
                    switch (ex.getErrorCode()) {
                        case 4:
                            errorTitle = getString(StringResources.email_sign_in_fail_title);
                            errorMessage = getString(StringResources.email_sign_in_fail);
                            break;
                        case 10001:
                            errorMessage = getString(StringResources.sign_in_failed_too_many_devices_body);
                            break;
                        default:
                            errorMessage = ex.getLocalizedMessage();
                            break;
                    }
                    Logger.errorWithThrowable(getLogTag(), "Failed LMS service call:", ex);
                } catch (IOException ex) {
                    Logger.errorWithThrowable(getLogTag(), "Connection error:", ex);
                    errorMessage = getString(StringResources.error_unable_to_connect);
                } catch (SAXException ex) {
                    Logger.errorWithThrowable(getLogTag(), "Response parse error:", ex);
                    errorMessage = getString(StringResources.error_can_not_understand_server_response);
                }

                // Reached only after a caught exception; a null result is the signal onPostExecute
                // uses to show the error alert.
                return null;
            }

            @Override
            protected void onPostExecute(Integer result) {
                pd.dismiss();
                if (result == null) {
                    DialogHelper.showAlert(SpUserProfileMaterialUiActivityBU.this, errorTitle, errorMessage, -1);
                }
            }

            @Override
            protected void onPreExecute() {
                // Set before the request starts, so updateUserName uses local-account formatting
                // whatever the request returns.
                isLocalAccount = true;
                pd = DialogHelper.createProgressDialog(
                        SpUserProfileMaterialUiActivityBU.this,
                        getText(StringResources.please_wait),
                        getText(StringResources.wait_while_register_message));
                pd.show();
            }
        }.execute();
    }
    /**
     * Offers the gallery content picker as the chooser's main choice and camera capture as an
     * extra initial option; either result comes back under request code 100.
     */
    private void openImagePicker() {
        String title = getResources().getString(StringResources.add_photo);
        try {
            Intent photoPickerIntent = new Intent();
            photoPickerIntent.setType("image/*");
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            Intent chooserIntent = Intent.createChooser(photoPickerIntent, title);
            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});

            // A missing handler is only logged, so the tap then does nothing visible.
            startActivityForResult(chooserIntent, 100);
        } catch (ActivityNotFoundException e1) {
            String stackTrace = AppUtils.getStackTraceString(e1);
            Logger.error(TAG, "Error on launching camera activity. Stack trace - \n%s", stackTrace);
        }
    }

    private double computeCoverage(){
        // Coverage is the recorded progress of the visible units (see getVisibleUnits)
        // divided by N + N * 8, where N is the number of visible units.
        UnitProvider UNIT_PROVIDER = UnitProvider.getInstance();
        double completedSessions = 0;
        double durationInSec = 0;

        // Every stored unit id is mapped to its category. If several ids share a category, that
        // category appears several times and getVisibleUnits adds its units once per occurrence.
        // Null categories are skipped there.
        List<Long> unitList = TrainerApplication.getUnitDataSource().getAllIds();
        List<Category> categories = new ArrayList<>();
        for(Long id : unitList) {
            categories.add(UNIT_PROVIDER.getCategory(id));
        }
        List<UnitMetadata> unitMetadataList = getVisibleUnits(categories);

        // The numerator's base term starts at N, the visible unit count, alongside the 8N target.
        completedSessions += (double)unitMetadataList.size(); // subscribed units
        int targetSessions = unitMetadataList.size() * 8;
        unitIdList = "(";
        String sessionIdFromat = "%s, ";

        // All but the last id get ", " appended and the last gets ")". For example, ids 4, 7, 9
        // give "(4, 7, 9)"; a single id 4 skips the loop and gives "(4)".
        int last = unitMetadataList.size() - 2;
        int j = unitMetadataList.size() - 1;

        // With no visible units this returns before any data-source query, leaving unitIdList as
        // "(" and quizScore at its previous value.
        if (j < 0) return 0.0;

        for(int i = 0; i <= last; i++){
            UnitMetadata unit = unitMetadataList.get(i);
            unitIdList = unitIdList + String.format(sessionIdFromat, String.valueOf(unit.unitId));
        }
        UnitMetadata unit = unitMetadataList.get(j);
        sessionIdFromat = "%s)";
        unitIdList = unitIdList + String.format(sessionIdFromat, String.valueOf(unit.unitId));
        // The same indexOfName result is added to the numerator and stored in quizScore.
        durationInSec = TrainerApplication.getUnitDataSource().indexOfName(unitIdList);
        quizScore = durationInSec;

        double sessionCount = TrainerApplication.getUnitDataSource().countByName(unitIdList);

        double sessions = sessionCount + durationInSec;
        // An empty list has already returned, so the denominator here is at least 9. For example,
        // N=2, countByName 4 and indexOfName 2 give 6/18 ≈ 0.333, which updateStats shows as 34%.
        if((completedSessions + targetSessions) < 1){
            return 0;
        } else {
            return (sessions / (completedSessions + targetSessions));
        }
    }

    /**
     * Must run before setupViews and updateStats, which dereference every field assigned here.
     */
    private void bindViews(){

        locale_flag = (ImageView)findViewById(ViewIds.translation_locale_flag);
        detailsBlock = (RelativeLayout)findViewById(ViewIds.details_block);
        editDetailsBlock = (RelativeLayout)findViewById(ViewIds.edit_details_block);
        editDetailsButton = (CustomButton)findViewById(ViewIds.edit_details_button);


        facebookPicture = (ImageView)findViewById(ViewIds.facebook_user_image);
        profilePicture = (ImageView)findViewById(ViewIds.user_profile_picture);
        profileSideImage = (ImageView)findViewById(ViewIds.user_profile_side_image);
        loginButton = (CustomButton)findViewById(ViewIds.user_login);
        userName = (CustomTextView)findViewById(ViewIds.user_name);

        emailField = (CustomEditText)findViewById(ViewIds.profile_email_field);
        passwordField = (CustomEditText)findViewById(ViewIds.profile_password_field);
        saveButton = (CustomButton)findViewById(ViewIds.profile_save_button);
        cancelButton = (CustomButton)findViewById(ViewIds.profile_cancel_button);

        quizScoreText = (CustomTextView) findViewById(ViewIds.quizes_numeric_score);
        quizTitleText = (CustomTextView) findViewById(ViewIds.quizes_title_score);

        coverageText = (CustomTextView) findViewById(ViewIds.total_numeric_coverage);
        sentencesText = (CustomTextView) findViewById(ViewIds.number_of_sentences_spoken);
        starsText = (TextView) findViewById(ViewIds.sentences_stars_score);


    }

    private void setupViews(){
        borderSize = (int)getResources().getDimension(R.dimen.user_profile_border_size);

        isGuest = TrainerApplication.getUnitsService().isPremium();
        isFacebookUser = FacebookHelper.getFbUser().hasId();
        isLocalAccount = !isFacebookUser && !isGuest;
        // Existence is checked only here, so a photo written later is not reflected in
        // hasPhotoFile until setupViews runs again.
        photoFile = new File(TrainerApplication.getAppConfig().getProfileImagePath());
        hasPhotoFile = photoFile.exists();
        // Dividing the pixel dimension by the display density gives density-independent units; the
        // value only gates hasCustomPicture.
        pictureSize = (int)(getResources().getDimension(R.dimen.user_profile_picture_size)/
                                getResources().getDisplayMetrics().density);

        editDetailsButton.setOnClickListener(editClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        saveButton.setOnClickListener(saveClickListener);

        // choose between facebook and local pictures
        if (isFacebookUser) {
            loginButton.setVisibility(View.GONE);
            editDetailsButton.setVisibility(View.GONE);

            profileSideImage.setVisibility(View.GONE);
            profilePicture.setVisibility(View.GONE);
            facebookPicture.setVisibility(View.VISIBLE);
            FacebookHelper.loadProfilePicture(facebookPicture);
            TrainerApplication.getAppConfig().setUserAlias(FacebookHelper.getFbUser().getName());
            userName.setText(FacebookHelper.getFbUser().getName());
            userName.setVisibility(View.VISIBLE);
            facebookPicture.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
            facebookPicture.setPadding(borderSize, borderSize, borderSize, borderSize);
            facebookPicture.invalidate();
        } else {

            // A user who is neither local nor guest gets only the picture handling below, with
            // button and name visibility left as in the layout.
            if(isLocalAccount){
                loginButton.setVisibility(View.GONE);
                editDetailsButton.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                updateUserName();
            }else if(isGuest){
                loginButton.setVisibility(View.VISIBLE);
                editDetailsButton.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Login opens SpMainUiActivity with the senderIsDashboard extra set.
                        Intent intent = new Intent(SpUserProfileMaterialUiActivityBU.this, SpMainUiActivity.class);
                        intent.putExtra(ExtraKeys.senderIsDashboard, true);
                        startActivity(intent);
                    }
                });
            }
            // Photo picking is available to every non-Facebook user, whether or not a custom
            // picture is shown yet.
            profilePicture.setOnClickListener(pickPhotoListener);
            hasCustomPicture = hasPhotoFile && (pictureSize > 0) && !isFacebookUser;
            if (hasCustomPicture) {

                facebookPicture.setVisibility(View.GONE);
                profilePicture.setVisibility(View.VISIBLE);
                // decodeFile returns null for an unreadable file; in that case the picture keeps
                // whatever the layout supplies.
                Bitmap pictureBitmap = BitmapFactory.decodeFile(photoFile.toString());
                if (pictureBitmap != null) {
                    pictureBitmap = new CircleTransform().transform(pictureBitmap);
                    showPhoto(pictureBitmap);

                }

            }
        }
    }

    private void cropPhoto() {
        // The user picked a photo - propose them to crop it.
        try {
            // Asks the system crop action for a square 256×256 crop with return-data, so the
            // result comes back as a bitmap under the "data" extra, which onActivityResult reads
            // for request 200.
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(photoURI, "image/*");
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 256);
            cropIntent.putExtra("outputY", 256);
            cropIntent.putExtra("return-data", true);
            startActivityForResult(cropIntent, 200);
        } catch (ActivityNotFoundException e1) {
            String stackTrace = AppUtils.getStackTraceString(e1);
            Logger.error(TAG, "Error on cropping picture. Stack trace - \n%s", stackTrace);
        }
    }

    @Override
    protected String getScreenName() {
        return "User Profile";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_profile_material_layout;
    }

    @Override
    protected String getLogTag() { return TAG; }

    @Override
    protected int getRequestCode() { return activityId; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; other result codes go to the superclass. An OK result
        // with any request code other than 100 or 200 is dropped.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                photoURI = data.getData();
                cropPhoto();
            } else if (requestCode == 200) {
                Bundle pictureExtras = data.getExtras();
                Bitmap photo = pictureExtras.getParcelable("data");
                // The stored profile image is deleted before the new bitmap is shown; the cropped
                // bitmap itself is only displayed here.
                TrainerApplication.getAppConfig().deleteProfileImage();
                photo = new CircleTransform().transform(photo);
                showPhoto(photo);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void onBackClicked(View v) {
        navigateBack();
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binding must come before setup, and setup before stats, because each step uses fields
        // set by the one before.
        super.onCreate(savedInstanceState);
        bindViews();
        setupViews();
        updateStats();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        updateLocaleFlag();
    }

    /**
     * Retrieve the list of all units that visible for this user.
     *
     * @param categories A selected subset of categories to filter
     */
    public List<UnitMetadata> getVisibleUnits(List<Category> categories) {
        // Checked once per call, not per category.
        boolean isSubscriptionUser = TrainerApplication.getUnitsService().getAccountType().equals(User.AccountType.SUBSCRIPTION);
        List<UnitMetadata> unitsOfSubscription = new ArrayList<UnitMetadata>();
        for (Category category: categories) {
            if (category != null) {
                try {
                    // An empty list makes get(0) below throw and a null list fails later in the
                    // loop; both are caught, so that category adds no units.
                    List<UnitMetadata> allUnits = UnitProvider.getInstance().getUnitsForCategory(category);

                    // Skip categories whose units have a type other than SpeakV3
                    if(allUnits != null && ((allUnits.get(0) != null) && (allUnits.get(0).unitType != null )
                            && !((UnitMetadata)allUnits.get(0)).unitType.equals("SpeakV3")))
                    {
                        continue;
                    }

                    // For subscription users show only as many units as the completion map allows.
                    List<UnitMetadata> visibleSubsUnits = allUnits;

                    // For subscription users the completion map caps the units to the first count.
                    // For example, 5 units with count 3 give the first 3; count 7, or no map
                    // entry, gives all 5.
                    if (isSubscriptionUser) {
                        Long countNaN = TrainerApplication.getUnitsService().getCompletionMap().get(category.getId());
                        List<UnitMetadata> allSubsUnits = new ArrayList<>(allUnits);
                        if (countNaN != null) {
                            int count = countNaN.intValue();
                            if (count <= allSubsUnits.size()) {
                                visibleSubsUnits = allSubsUnits.subList(0, (int)count);
                            }
                        }
                    }
                    unitsOfSubscription.addAll(visibleSubsUnits);
                } catch (Exception e) {
                    // Failures are logged at debug level with the exception's cause, which may be
                    // null, and the loop goes on to the next category.
                    Logger.debug(TAG, String.format("Failed to get visible units to category - %s\nDue to an exception - %s", category.getId(), e.getCause()));
                }
            }
        }

        return unitsOfSubscription;
    }
    private void showPhoto(Bitmap bmp) {
        profilePicture.setImageBitmap(bmp);
        profilePicture.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_bg));
        profilePicture.setPadding(borderSize, borderSize, borderSize, borderSize);
        profilePicture.invalidate();
    }

    private void updateLocaleFlag()
    {
        String locale = TrainerApplication.getAppConfig().getTranslationLocaleId();
        // An empty locale or "en" uses the default translation icon.
        if (((TextUtils.isEmpty(locale)) || (locale.toLowerCase().equals("en"))))
        {
            locale_flag.setImageResource(R.drawable.translation_btn_icon);
        }
        else
        {
            // Builds a drawable name from the locale, for example "pt-BR" gives
            // "translation_dialog_flags_pt_br", and CommonUtils resolves it to a resource id.
            String languageCodeName = ("translation_dialog_flags_" + locale.replace('-', '_')).toLowerCase();
            int resId = new CommonUtils(this).getResourceId(languageCodeName);
            locale_flag.setImageResource(resId);
        }

    }

    private void updateUserName(){
        String guestId = TrainerApplication.getPlatformInfo().getDeviceId();
        String name = TrainerApplication.getAppConfig().getUserAlias();
        if(isLocalAccount){
            // For local accounts an alias like "john.doe@mail" becomes "John.doe": the first
            // letter is upper-cased and the text from "@" on is dropped. If "@" is absent or at
            // index 0, the alias is left unchanged.
            final int last = name.indexOf("@");
            if(last > 0) {
                name = name.substring(0, 1).toUpperCase() + name.substring(1, last);
            }
            // If the formatted name equals the device id, the localized guest label is shown
            // instead.
            if(guestId.equals(name)) {
                name = getResources().getString(StringResources.guest_user);
                Logger.debug(TAG, "User with id %s is not registered as guest (locally in his device)", guestId);
            }
        }
        userName.setText(name);
        userName.invalidate();
    }
    /**
     * Back button and system back both restart the "Main" flow instead of finishing this activity.
     */
    protected void navigateBack() {
        FlowManager.getInstance().initiateFlow("Main", true).start(this);
    }

    protected void updateStats(){
        Reading reading = TrainerApplication.getContentProvider().getSpeakingAverage();
        int sentencesAmount = reading.count;

        if(sentencesAmount > 0){
            // The star level is the average reading level rounded up and clamped to 0..3. For
            // example, 2.1 gives 3 and 4.5 is capped at 3.
            starsLevel = (int) Math.ceil(reading.level);
            if(starsLevel > 3){
                starsLevel = 3;
            } else if(starsLevel < 0){
                starsLevel = 0;
            }
        }

        sentencesText.setText(sentencesAmount + " " + getString(StringResources.icon_sentences));
        // The drawable level chooses the star image, so it must stay in the clamped 0..3 range.
        starsText.getBackground().setLevel(starsLevel);

        double quizCoverage = TrainerApplication.getContentProvider().getOverallScore();
        if(quizCoverage > 0){
            // The overall score is treated as a fraction, so 0.456 becomes 46%.
            scorePercent = Math.round(((float)quizCoverage) * 100);
        }

        quizScoreText.setText(scorePercent + "%");
        // computeCoverage must run before the quiz title is set, because it assigns quizScore.
        // Coverage is rounded up, so 0.333 gives 34%.
        coveragePercent = (int)Math.ceil(computeCoverage() * 100);
        coverageText.setText(((int)coveragePercent) + "%");
        quizTitleText.setText(((int)quizScore) + " " + getString(StringResources.quizzes));
    }
}
