/*
 * Shows the level-complete screen with a star grade that blends the stored quiz score with the
 * unit's saved progress. onCreate runs four steps in a fixed order. bindViews finds the views.
 * populateViews fills in the category, the numbered level name and the next level's strip image,
 * and sets unit, level and quizResult. computeStars reads those fields, and playStarsAnimation
 * then reads the result. onStart later plays the completion sound and shows the same star count
 * with a matching message, so every step depends on the ones before it.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.unitmodel.UnitHolder;
import com.velbetec.speechtrainer.unitmodel.UnitProvider;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.session.ScoreEntry;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomScoreStarsView;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.scores.sqlite.SqliteScoresRepository;
import com.velbetec.speechtrainer.unit.builders.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpLevelCompleteMaterialUiActivity extends SpUiActivityBase {

    public static final String TAG = SpLevelCompleteMaterialUiActivity.class.getSimpleName();
    public static final int REQUEST_CODE = nextRequestCode();

    private CustomTextView categoryName;
    private ImageView categoryImage;
    private CustomScoreStarsView scoreStars;
    private CustomTextView scoreMessage;
    private ImageView micImage;
    private CustomTextView levelNameText;
    private ImageView stripImage;

    private UnitHolder unit;
    private Category category;
    private UnitMetadata level;
    private UnitMetadata nextLevel;
    private List<UnitMetadata> levels;
    /**
     * 1-based position of this level in its category, which is also the list index of the next
     * level. It is reset to 0 when this is the last level.
     */
    private int levelPosition;
    private ScoreEntry quizResult;
    private int stars;
    /**
     * Quiz percentage on a 0..3 scale. It is averaged with the progress-based value to give stars.
     */
    private int quizStars;
    private AnimationDrawable starsAnimation;

    private void playStarsAnimation() {
        if (stars > 0){
            micImage.setBackgroundResource(R.drawable.score_stars_3_stars);
            // The background is read back after setting it, so starsAnimation holds the drawable
            // the view actually shows.
            starsAnimation = (AnimationDrawable) micImage.getBackground();
            // Starting the animation is posted to the view's queue rather than done directly,
            // because an AnimationDrawable started during onCreate, before the view is attached,
            // may not run.
            micImage.post(new Runnable() {
                public void run() {
                    starsAnimation.start();
                }
            });
        }

    }

    private void computeStars() {
        // quiz percentage reduced to a 0..3 star scale
        quizStars = (int)((quizResult.points * 100.0f) / quizResult.attempts) / 33;
        if (unit == null)
            unit = UnitProvider.getInstance().getLoadedUnit(level.unitId);
        // Quiz units count their stored steps plus one, and any other unit type uses 32 steps.
        int totalSteps = (unit instanceof VocabQuizUnit) ? SqliteScoresRepository.getStepCount((VocabQuizUnit) unit) + 1 : 32;
        double progressPercent = TrainerApplication.getContentProvider().getProgress(level.unitId, totalSteps);
        // Progress is rounded up, so 1.2 becomes 2, and then clamped to 0..3.
        stars = (int) Math.ceil(progressPercent);
        if (stars < 0) stars = 0;
        if (stars > 3) stars = 3;
        // Integer average of the two scales, rounded down: progress 3 and quiz 2 give (3 + 2) / 2
        // = 2 stars.
        stars = (stars + quizStars) / 2;
    }


    private void populateViews() {
        unit = getUnit();

        category = getCategory();
        level = unit.metadata;
        String levelName = level.name;

        quizResult = TrainerApplication.getContentProvider().getEntry(level);

        String categoryNameStr = category.getDisplayName();
        String categoryImageUrl = category.getImageURL();

        levels = UnitProvider.getInstance().getUnitsForCategory(category);
        // indexOf returns a 0-based index, so adding 1 gives the level's display number. With
        // three levels and this one at index 1, levelPosition is 2, the name becomes "2. Name" and
        // levels.get(2) is the next level.
        levelPosition = levels.indexOf(level) + 1;
        if (levelPosition < levels.size()){
            levelName = String.format("%d. %s", levelPosition, levelName);
            nextLevel = levels.get(levelPosition);
            String stripImageUrl = nextLevel.stripImageUrl;
            // Image URLs are used only when their trimmed length is more than one character.
            // Otherwise the view keeps its layout default.
            if (stripImageUrl != null && stripImageUrl.trim().length() > 1) {
                com.squareup.picasso.RequestCreator rc = Picasso.get().load(stripImageUrl);
                rc.placeholder(R.drawable.catalog_placeholder);
                rc.into(stripImage);
            }
        }
        else
            levelPosition = 0;

        // The category name goes through the same length check as the image URLs.
        if (categoryNameStr != null && categoryNameStr.trim().length() > 1)
            categoryName.setText(categoryNameStr);

        if (categoryImageUrl != null && categoryImageUrl.trim().length() > 1) {
            com.squareup.picasso.RequestCreator rc = Picasso.get().load(categoryImageUrl);
            rc.placeholder(R.drawable.top_bar_placeholder_icon);
            rc.into(categoryImage);
        }

        levelNameText.setText(levelName);
    }

    private void bindViews() {
        categoryName = (CustomTextView) findViewById(ViewIds.category_name);
        categoryImage = (ImageView) findViewById(ViewIds.category_image);
        scoreStars = (CustomScoreStarsView) findViewById(ViewIds.level_score);
        scoreMessage = (CustomTextView) findViewById(ViewIds.level_score_message);
        micImage = (ImageView) findViewById(ViewIds.level_score_mic_image);
        levelNameText = (CustomTextView) findViewById(ViewIds.level_name_text);
        stripImage = (ImageView) findViewById(ViewIds.level_strip_image);
    }

    //region overrides

    @Override
    protected String getScreenName() {
        return "Level Complete";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.level_complete_material_layout;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before populateViews writes to them, and computeStars needs the
        // unit, level and quizResult that populateViews sets.
        bindViews();
        populateViews();
        computeStars();
        playStarsAnimation();
    }

    public void onShareClicked(View view){
        String url;
        String text = getString(StringResources.level_complete_share_format, levelPosition, getCategory().getDisplayName());
        url = getString(StringResources.site_url);
        UnitMetadata metadata = getUnit().metadata;
    }

    @Override
    protected void onStart() {
        super.onStart();
        playSound(R.raw.level_complete);
        scoreStars.setScore(stars);
        // The error title is the default message. It is replaced only for a 1, 2 or 3 star grade.
        scoreMessage.setText(getString(StringResources.error_oops_title));
        if (stars > 0){
            switch (stars){
                case 1: scoreMessage.setText(getString(StringResources.ok));
                    break;
                case 2: scoreMessage.setText(getString(StringResources.good_job));
                    break;
                case 3: scoreMessage.setText(getString(StringResources.wow));
                    break;
            }
        }
    }
}
