/*
 * Runs a flashcard screen for one sentence of a unit. It shows the sentence translation, starts
 * speech recognition through a presenter, replays the last recording, plays a native audio file,
 * and displays a speaking-level animation and a star score. Views, the presenter and the sentence
 * id are each built on first use through small provider classes, and the view providers go through
 * a per-id view cache. onCreate wires the buttons, onResume refreshes the translation and fetches
 * strings if they are missing, and onStop releases the shared sound player. The public show, hide,
 * set and animate methods update the screen on request; setSpeakLevel hops to the UI thread
 * itself.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.velbetec.speechtrainer.media.player.DialogPresenter;
import com.velbetec.speechtrainer.sp_new_client.ui.SpWordFlashcardUiActivity;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.views.CustomTextView;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.topica.AppTopica;
import com.velbetec.speechtrainer.topica.R;
import com.velbetec.speechtrainer.topica.ViewIds;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class TopicaWordFlashcardActivity extends SpWordFlashcardUiActivity implements DialogPresenter {
    /**
     * Created on the first call to _$_findCachedViewById and never cleared here.
     */
    private HashMap _$_findViewCache;
    /**
     * Dialogs shown on this screen; dismissDialogs dismisses them and empties the list.
     */
    private final ArrayList<Dialog> dialogs = new ArrayList<>();
    /**
     * Each delegate runs its provider on the first getValue and reuses the result. The first view
     * lookup happens in onCreate, after super.onCreate has returned.
     */
    private final Lazy microphoneButton$delegate = LazyKt.lazy(new MicrophoneButtonProvider());
    private final Lazy overallScoreStarsView$delegate = LazyKt.lazy(new StarsViewProvider());
    private final Lazy playButton$delegate = LazyKt.lazy(new PlayButtonProvider());
    private final Lazy presenter$delegate = LazyKt.lazy(new PresenterProvider());
    /**
     * Holds the id from the launching intent, or -1 when the extra is absent; it is read once and
     * then kept.
     */
    private final Lazy sentenceId$delegate = LazyKt.lazy(new SentenceIdProvider());
    private final Lazy sentenceTranslationView$delegate = LazyKt.lazy(new SentenceTranslationProvider());
    /**
     * animateStars indexes into this array, so its length of three caps the number of stars shown.
     * resetStars uses a separate zero-star image.
     */
    private final int[] starDrawables = {R.drawable.transition_ic_stars_1, R.drawable.transition_ic_stars_2, R.drawable.transition_ic_stars_3};
    private final Lazy speakAnimationView$delegate = LazyKt.lazy(new SpeakAnimationProvider());
    private final Lazy imageWordsListenView$delegate = LazyKt.lazy(new ImageWordsProvider());

    private final Button getMicrophoneButton() {
        return (Button) this.microphoneButton$delegate.getValue();
    }

    private final ImageView getOverallScoreStarsView() {
        return (ImageView) this.overallScoreStarsView$delegate.getValue();
    }

    private final Button getPlayButton() {
        return (Button) this.playButton$delegate.getValue();
    }

    private final com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardPresenter getPresenter() {
        return (com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardPresenter) this.presenter$delegate.getValue();
    }

    private final int getSentenceId() {
        return ((Number) this.sentenceId$delegate.getValue()).intValue();
    }

    private final CustomTextView getSentenceTranslationView() {
        return (CustomTextView) this.sentenceTranslationView$delegate.getValue();
    }

    private final ImageView getSpeakAnimationView() {
        return (ImageView) this.speakAnimationView$delegate.getValue();
    }

    private final ImageView getImageWordsListenView() {
        return (ImageView) this.imageWordsListenView$delegate.getValue();
    }

    /**
     * Looks up the translation for the configured translation locale. If either the locale's
     * strings or this sentence's entry is missing, it starts a download and shows the placeholder
     * now. The download callback repeats the lookup and writes whatever it finds into the same
     * view.
     */
    private final void updateSentenceTranslation() {
        final String currentLocaleId = AppTopica.Companion.getTopicaConfig().getTranslationLocaleId();
        Intrinsics.checkExpressionValueIsNotNull(currentLocaleId, "AppTopica.config().currentLocaleId");
        final LocalizedStrings forLanguage = LocalizedStrings.forLanguage(currentLocaleId);
        String str = forLanguage != null ? forLanguage.getString(getUnitId(), getSentenceId()) : null;
        if (str == null) {
            // Show a placeholder until the translations are fetched, then look the sentence up again
            AppTopica.Companion.requireComponents().getUnitProvider().downloadStrings(getUnitId(), currentLocaleId, new Runnable() {
                @Override
                public final void run() {
                    TextView sentenceTranslationView = getSentenceTranslationView();
                    Intrinsics.checkExpressionValueIsNotNull(sentenceTranslationView, "sentenceTranslationView");
                    LocalizedStrings fetched = LocalizedStrings.forLanguage(currentLocaleId);
                    // If the strings are still absent after the download, the text is set to the
                    // null result of this lookup.
                    sentenceTranslationView.setText(fetched != null ? fetched.getString(getUnitId(), getSentenceId()) : null);
                }
            });
            str = "...";
        }
        CustomTextView sentenceTranslationView = getSentenceTranslationView();
        Intrinsics.checkExpressionValueIsNotNull(sentenceTranslationView, "sentenceTranslationView");
        sentenceTranslationView.setText(str);
    }

    @Override
    public void dismissDialogs() {
        // Dismisses every tracked dialog and then empties the list, so a second call with no new
        // dialogs does nothing.
        Iterator<Dialog> it = this.dialogs.iterator();
        while (it.hasNext()) {
            it.next().dismiss();
        }
        this.dialogs.clear();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.word_flash_card;
    }

    @Override
    protected String getLogTag() {
        return "TopicaWordFlashcardActivity";
    }

    public void resetStars() {
        getOverallScoreStarsView().setImageResource(R.drawable.transition_ic_stars_0);
    }

    /**
     * Dismisses every dialog registered through showDialog, not just a progress dialog.
     */
    public void dismissConnectingProgress() {
        dismissDialogs();
    }

    public void showSpeakAnimation() {
        ImageView speakAnimationView = getSpeakAnimationView();
        Intrinsics.checkExpressionValueIsNotNull(speakAnimationView, "speakAnimationView");
        speakAnimationView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getRequestCode() {
        return 1;
    }

    /**
     * A result of null is stored under its id, but the null check below treats it as a miss, so an
     * id with no view is looked up again on every call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getMicrophoneButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TopicaWordFlashcardPresenter presenter = getPresenter();
                // titleView comes from the base activity; its current text is what the presenter
                // receives when recognition starts.
                TextView title = titleView;
                Intrinsics.checkExpressionValueIsNotNull(title, "mTitle");
                presenter.startRecognition(title.getText().toString());
            }
        });
        getPlayButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getPresenter().playLastRecording();
            }
        });
        getImageWordsListenView().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Builds the path from the unit directory with sentence id minus one, so sentence
                // id 1 plays native/0.mp3 and id 4 plays native/3.mp3.
                String path = UnitMetadata.unitDirectory(getUnitId())
                        + "/native/" + (getSentenceId() - 1) + ".mp3";
                AppTopica.Companion.requireComponents().getSoundPlayer().playFile(new File(path));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateSentenceTranslation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player taken from the shared components each time the screen stops, which
        // also ends playback from the listen icon.
        AppTopica.Companion.requireComponents().getSoundPlayer().release();
    }

    /**
     * Posted with runOnUiThread so callers on other threads can report levels. The value goes
     * straight to the animation image's current drawable through setLevel.
     */
    public void setSpeakLevel(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Reads the same view id as speakAnimationView$delegate but goes through the view
                // cache directly.
                ImageView speakAnimationViewX = (ImageView) _$_findCachedViewById(ViewIds.speakAnimationViewX);
                Intrinsics.checkExpressionValueIsNotNull(speakAnimationViewX, "speakAnimationViewX");
                Drawable drawable = speakAnimationViewX.getDrawable();
                Intrinsics.checkExpressionValueIsNotNull(drawable, "speakAnimationViewX.drawable");
                drawable.setLevel(i);
            }
        });
    }

    public void hideSpeakAnimation() {
        ImageView speakAnimationView = getSpeakAnimationView();
        Intrinsics.checkExpressionValueIsNotNull(speakAnimationView, "speakAnimationView");
        // INVISIBLE keeps the view's layout space so nothing around it shifts.
        speakAnimationView.setVisibility(View.INVISIBLE);
    }

    public void showRecognitionFailed() {
        String string = getString(R.string.try_again_later);
        Intrinsics.checkExpressionValueIsNotNull(string, "getString(R.string.try_again_later)");
        String string2 = getString(R.string.recognition_failed);
        Intrinsics.checkExpressionValueIsNotNull(string2, "getString(R.string.recognition_failed)");
        DialogHelper.showAlert(this, string, string2, -1);
    }

    /**
     * Each posted runnable swaps in the full image starDrawables[index], so the last one posted
     * sets the final image. For example, i=2 posts index 0 at 300 ms and index 1 at 600 ms.
     * Because the loop is do-while, i=0 still posts index 0 at 300 ms. i=5 stops at three posts,
     * ending at 900 ms. new Handler() binds to the calling thread's Looper, so this must be called
     * on a thread that has one.
     */
    public void animateStars(int i) {
        int i2 = 0;
        long j = 300;
        // The first star is always shown; each further one follows 300 ms later
        do {
            final int index = i2;
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    getOverallScoreStarsView().setImageResource(starDrawables[index]);
                }
            }, j);
            i2++;
            j += 300;
        } while (i2 < i && i2 < this.starDrawables.length);
    }

    @Override
    public void showDialog(Dialog dialog) {
        Intrinsics.checkParameterIsNotNull(dialog, "dialog");
        // Only records the dialog so that dismissDialogs can close it later; nothing here shows
        // it.
        this.dialogs.add(dialog);
    }

    public void showConnectingProgress() {
        // Shows a progress dialog titled with error_connecting_title and an empty message.
        DialogHelper.showProgress(this, getText(R.string.error_connecting_title), "");
    }

    final class PresenterProvider extends Lambda<com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardPresenter> implements Function0<com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardPresenter> {
        PresenterProvider() {
            super(0);
        }

        @Override
        public final com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardPresenter invoke() {
            TopicaWordFlashcardActivity topicaWordFlashcardActivity = TopicaWordFlashcardActivity.this;
            // Built on the first getPresenter call with this activity, the shared sound player and
            // prompt display, and the current Topica config.
            return new com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard.TopicaWordFlashcardPresenter(topicaWordFlashcardActivity, AppTopica.Companion.requireComponents().getSoundPlayer(), AppTopica.Companion.requireComponents().getPromptDisplay(), AppTopica.Companion.getTopicaConfig());
        }
    }

    /**
     * Uses the raw Function0 type, so invoke boxes the int and getSentenceId unboxes it through
     * Number.
     */
    final class SentenceIdProvider extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return readSentenceId();
        }

        SentenceIdProvider() {
            super(0);
        }

        public final int readSentenceId() {
            return TopicaWordFlashcardActivity.this.getIntent().getIntExtra("com.velbetec.speechtrainer.sp.SENTENCE_ID_KEY", -1);
        }
    }

    final class StarsViewProvider extends Lambda<ImageView> implements Function0<ImageView> {
        StarsViewProvider() {
            super(0);
        }

        @Override
        public final ImageView invoke() {
            // This provider and the other view providers below all resolve their views through
            // _$_findCachedViewById, so a repeated id costs one findViewById.
            return (ImageView) TopicaWordFlashcardActivity.this._$_findCachedViewById(ViewIds.overallScoreStarsViewX);
        }
    }

    final class MicrophoneButtonProvider extends Lambda<Button> implements Function0<Button> {
        MicrophoneButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            return (Button) TopicaWordFlashcardActivity.this._$_findCachedViewById(ViewIds.microphoneBtnViewX);
        }
    }

    final class PlayButtonProvider extends Lambda<Button> implements Function0<Button> {
        PlayButtonProvider() {
            super(0);
        }

        @Override
        public final Button invoke() {
            return (Button) TopicaWordFlashcardActivity.this._$_findCachedViewById(ViewIds.playBtnViewX);
        }
    }

    final class SpeakAnimationProvider extends Lambda<ImageView> implements Function0<ImageView> {
        SpeakAnimationProvider() {
            super(0);
        }

        @Override
        public final ImageView invoke() {
            return (ImageView) TopicaWordFlashcardActivity.this._$_findCachedViewById(ViewIds.speakAnimationViewX);
        }
    }

    final class SentenceTranslationProvider extends Lambda<CustomTextView> implements Function0<CustomTextView> {
        SentenceTranslationProvider() {
            super(0);
        }

        @Override
        public final CustomTextView invoke() {
            return (CustomTextView) TopicaWordFlashcardActivity.this._$_findCachedViewById(ViewIds.sentenceTranslationViewX);
        }
    }

    final class ImageWordsProvider extends Lambda<ImageView> implements Function0<ImageView> {
        ImageWordsProvider() {
            super(0);
        }

        @Override
        public final ImageView invoke() {
            return (ImageView) TopicaWordFlashcardActivity.this._$_findCachedViewById(ViewIds.imageWordsListenViewX);
        }
    }
}
