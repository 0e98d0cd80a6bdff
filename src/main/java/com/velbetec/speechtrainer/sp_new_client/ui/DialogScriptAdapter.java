/*
 * Feeds a list of rows for a dialog unit, with left rows at even positions and right rows at odd
 * positions, each side using its own layout and view type. Without a session, each subtitle
 * becomes one row whose sentence is rendered as HTML in a WebView, with its translation below.
 * With a session, every recorded score yields a pair of rows: the dialog line, then the user's
 * answer with its star level. Clicking a right row toggles which one is expanded. Binding the
 * expanded row stores its speak-again, result, not-recognized and score views, so the
 * package-private setters can change them later.
 */
package com.velbetec.speechtrainer.sp_new_client.ui;

import com.velbetec.speechtrainer.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.velbetec.speechtrainer.ViewIds;
import com.velbetec.speechtrainer.dialog.DialogStepManager;
import com.velbetec.speechtrainer.dialog.MediaSource;
import com.velbetec.speechtrainer.session.Session;
import com.velbetec.speechtrainer.facebook.FacebookHelper;
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtml;
import com.velbetec.speechtrainer.strings.LocalizedStrings;
import com.velbetec.speechtrainer.unit.DialogRecording;
import com.velbetec.speechtrainer.unit.Subtitle;
import com.velbetec.speechtrainer.unit.SubtitleParser;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Hashtable;

/**
 * Also acts as the list's item click listener, so it has to be registered on the list for clicks
 * to change which row is expanded.
 */
public class DialogScriptAdapter extends BaseAdapter  implements AdapterView.OnItemClickListener {
    private Context context;
    private LocalizedStrings translations;
    private VocabQuizUnit dialogData;
    private String baseUrl;
    private WebViewClient webViewClient;
    /**
     * Score image views of the expanded row, keyed by score 0 to 3. They are replaced each time
     * that row is bound and stay empty until then.
     */
    private Hashtable<Integer, ImageView> scoreImages = new Hashtable<Integer, ImageView>();
    private ImageView notRecognizedIcon;
    private View speakAgainButton;
    private DialogScriptAdapter.ItemSelectionListener listener;
    private DialogStepManager scriptCursor;
    private MediaPlayer mediaPlayer;
    private Session sessionData;
    private View recResultBackground;
    private File guestPicFile;
    private File userPicFile;
    /**
     * Position of the expanded right row, or -1 when no row is expanded. It starts at 1, so the
     * first answer row begins expanded.
     */
    private int selectedPosition;

    public DialogScriptAdapter(VocabQuizUnit dialogData, Context context,
                               String baseUrl, LocalizedStrings translations, File guestPicFile,
                               File userPicFile, Session sessionData, WebViewClient webViewClient,
                               DialogStepManager scriptCursor, MediaPlayer mediaPlayer) {
        this.translations = translations;
        this.baseUrl = baseUrl;
        selectedPosition = 1;
        this.context = context;
        this.dialogData = dialogData;
        this.guestPicFile = guestPicFile;
        this.userPicFile = userPicFile;
        this.sessionData = sessionData;
        this.webViewClient = webViewClient;
        this.scriptCursor = scriptCursor;
        this.mediaPlayer = mediaPlayer;
    }
    /**
     * INVISIBLE rather than GONE, so hidden views keep their space in the row.
     */
    private int visibilityOf(boolean show) {
        return show ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * Prefers the media's default URI over the fallback, then keeps only its path, so the returned
     * Uri carries no scheme.
     */
    private Uri toUri(MediaSource media) {
        Uri imageUri = media.defaultUri != null ? media.defaultUri : media.fallbackUri;
        return Uri.parse(imageUri.getPath());
    }
    /**
     * Even (left) rows load the user picture file into the script image when that file exists. Odd
     * (right) rows show the Facebook profile picture if the logged-in user has an id, and the
     * guest picture otherwise, setting the unused view to GONE.
     */
    private void loadProfilePicture(View view, int position) {
        if (!isRight(position)) {
            if(userPicFile.exists()) {
                ImageView profileImage = (ImageView) view.findViewById(ViewIds.script_image);
                RequestCreator request = Picasso.get().load(userPicFile);
                request.placeholder(R.drawable.default_profile_pic);
                request.into(profileImage);
            }
            return;
        }
        ProfilePictureView profilePictureView = (ProfilePictureView) view.findViewById(ViewIds.profile_image);
        ImageView guestImagePicture = (ImageView) view.findViewById(ViewIds.script_user_profile_picture);

        if(FacebookHelper.getFbUser().hasId()) {
            profilePictureView.setVisibility(View.VISIBLE);
            guestImagePicture.setVisibility(View.GONE);
            profilePictureView.setProfileId(FacebookHelper.getFbUser().getId());
            return;
        }

        profilePictureView.setVisibility(View.GONE);
        guestImagePicture.setVisibility(View.VISIBLE);

        if(guestPicFile.exists()) {
            RequestCreator request = Picasso.get().load(guestPicFile);
            request.placeholder(R.drawable.dialog_script_guest_ic);
            request.into(guestImagePicture);
        }
    }

    /**
     * Binds a row in no-session mode. The score stars and the expand button are hidden when the
     * layout has them, since nothing has been scored, and the subtitle at the row's index is
     * rendered. With three subtitles, positions 0 and 2 use the left layout and position 1 uses
     * the right one.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindDialogItem(int pos, View view) {
        SubtitleParser script = dialogData.unit;
        loadProfilePicture(view, pos);
        ImageView scoreIconsImage = (ImageView)view.findViewById(ViewIds.sentence_score_stars_image);
        if (scoreIconsImage != null) {
            scoreIconsImage.setVisibility(View.INVISIBLE);
        }
        View expandButton = view.findViewById(ViewIds.expand_button);
        if (expandButton != null) {
            expandButton.setVisibility(View.INVISIBLE);
        }
        Subtitle item = script.subtitles[pos];

        setTranslation(view, item.stringId);
        String htmlText = SentenceHtml.renderSentenceHtml(item.stringId, dialogData, false);
        WebView sentenceView = (WebView)view.findViewById(ViewIds.sentence);
        // A transparent background lets the row layout show behind the sentence, and the shared
        // client and base URL are used to load the rendered HTML.
        sentenceView.setBackgroundColor(0x00000000);
        sentenceView.getSettings().setJavaScriptEnabled(true);
        sentenceView.setWebViewClient(webViewClient);
        sentenceView.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "utf-8", null);
    }

    /**
     * Looks the sentence up by unit id and string id, and shows "..." when there are no
     * translations or the lookup returns null.
     */
    private void setTranslation(View view, int stringId) {
        TextView translation = (TextView)view.findViewById(ViewIds.sentence_translation);
        String translatedText = null;

        if (translations != null) {
            translatedText = translations.getString(dialogData.metadata.unitId, stringId);
        }

        if (translatedText == null) {
            translatedText = "...";
        }

        translation.setText(translatedText);
    }

    /**
     * Both rows of a pair map to the same recording: positions 4 and 5 both give score index 2.
     */
    protected DialogRecording getItemAt(int pos) {
        return (DialogRecording) sessionData.getScores().get(pos / 2);
    }

    /**
     * notRecognizedIcon and the other captured views are set only when the expanded row is bound
     * in session mode, so this setter and the others below depend on that bind having happened
     * first.
     */
    void setRecognitionAnimation(AnimationDrawable recognizeAnimation) {
        notRecognizedIcon.setImageDrawable(recognizeAnimation);
    }

    void setNotRecognizedVisible(boolean visible) {
        notRecognizedIcon.setVisibility(visibilityOf(visible));
    }

    /**
     * Scores that have no captured image are skipped.
     */
    void setScoreVisibility(Integer[] scores, boolean visible) {
        for (Integer score : scores) {
            if (scoreImages.containsKey(score)) {
                scoreImages.get(score).setVisibility(visibilityOf(visible));
            }
        }
    }

    @Override
    public int getCount() {
        // Two rows per recorded score when a session exists, so 3 scores give 6 rows; otherwise
        // one row per subtitle.
        return null != sessionData ? sessionData.getScores().size() * 2 : dialogData.unit.subtitles.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Matches the two layouts chosen in getView, so the list hands back only recycled views of the
     * same side as the position.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        boolean isRight = isRight(position);
        // Inflates only when there is no view to recycle; recycled views are rebound in full
        // below.
        if (view == null) {
            int layoutId = isRight ? R.layout.dialog_script_right_layout : R.layout.dialog_script_left_layout;
            view = LayoutInflater.from(context).inflate(layoutId, null);
        }

        //in case of no session
        if (null == sessionData) {
            bindDialogItem(position, view);
        } else{
            bindSessionItem(position, view);
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Binds a row in session mode. Right rows show the translation of the user's chosen sentence,
     * the star level and the expand button; for the expanded position they also show the extended
     * area, whose views are captured for the setters. Left rows show the dialog node's image and
     * its first sentence reference.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void bindSessionItem(int position, View view) {
        WebView sentenceView = (WebView) view.findViewById(ViewIds.sentence);
        sentenceView.setBackgroundColor(0x00000000);
        sentenceView.getSettings().setJavaScriptEnabled(true);
        sentenceView.setWebViewClient(webViewClient);

        DialogRecording rec = getItemAt(position);
        boolean isRight = isRight(position);
        ImageView profileImage = ((ImageView) view.findViewById(ViewIds.script_image));
        ProfilePictureView profilePictureView = (ProfilePictureView) view.findViewById(ViewIds.profile_image);
        ImageView guestImagePicture = (ImageView) view.findViewById(ViewIds.script_user_profile_picture);
        View expandButton = view.findViewById(ViewIds.expand_button);

        if (isRight) {
            setTranslation(view, rec.userOption.sentenceStringId);

            View extendedBg = view.findViewById(ViewIds.sentence_extended_bg);
            // The position tag lets code holding this view find the row it belongs to.
            extendedBg.setTag(position);

            profileImage.setVisibility(View.INVISIBLE);
            if(FacebookHelper.getFbUser().hasId()) {
                profilePictureView.setVisibility(View.VISIBLE);
                guestImagePicture.setVisibility(View.GONE);
                profilePictureView.setProfileId(FacebookHelper.getFbUser().getId());
            } else {
                profilePictureView.setVisibility(View.GONE);
                guestImagePicture.setVisibility(View.VISIBLE);
                if(guestPicFile.exists()) {
                    RequestCreator request = Picasso.get().load(guestPicFile);
                    request.placeholder(R.drawable.default_profile_pic);
                    request.into(guestImagePicture);
                }
            }
            ImageView scoreIconsImage = (ImageView)view.findViewById(ViewIds.sentence_score_stars_image);
            // The drawable's level selects the star image, using the recording's index.
            scoreIconsImage.getDrawable().setLevel(rec.index);
            scoreIconsImage.setVisibility(View.VISIBLE);
            expandButton.setVisibility(View.VISIBLE);
            String htmlText = SentenceHtml.renderUnit(rec, dialogData);
            sentenceView.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "utf-8", null);
            // Only the row matching selectedPosition is expanded; on a recycled view the else
            // branch collapses it again.
            if(selectedPosition == position) {
                expandButton.setSelected(true);

                extendedBg.setVisibility(View.VISIBLE);
                // Captures the speak again button for later level settings.
                speakAgainButton = view.findViewById(ViewIds.speak_again);
                // Captures the rec_result_bg for later visibility settings.
                recResultBackground = view.findViewById(ViewIds.rec_result_bg);
                // Captures the not recognized icon for later animation and visibility settings.
                this.notRecognizedIcon = (ImageView)view.findViewById(ViewIds.dialog_not_recognized);
                // Captures all the possible score images for later visibility settings.
                scoreImages.put(0, (ImageView)view.findViewById(ViewIds.dialog_sentence_score_0));
                scoreImages.put(1, (ImageView)view.findViewById(ViewIds.dialog_sentence_score_1));
                scoreImages.put(2, (ImageView)view.findViewById(ViewIds.dialog_sentence_score_2));
                scoreImages.put(3, (ImageView) view.findViewById(ViewIds.dialog_sentence_score_3));
            } else {
                expandButton.setSelected(false);

                extendedBg.setVisibility(View.GONE);
            }
        }
        else {
            // Left rows take their picture from the dialog node's media and their text from its
            // first sentence reference.
            profileImage.setImageURI(toUri(rec.dialogNode.media));
            Subtitle item = rec.dialogNode.sentenceRefs[0];

            setTranslation(view, item.stringId);
            String htmlText = SentenceHtml.renderSentenceHtml(item.stringId, dialogData, false);
            sentenceView.loadDataWithBaseURL(baseUrl, htmlText, "text/html", "utf-8", null);
        }
    }



    /**
     * Odd positions are right rows: 0, 2 and 4 are left, while 1, 3 and 5 are right.
     */
    private boolean isRight(int pos) {
        return 1 == pos % 2;
    }

    @Override
    public boolean isEnabled(int position) {
        boolean isRight = isRight(position);
        // Rows accept clicks only in session mode, only on right rows, and only when neither a
        // script cursor nor a media player was passed to the constructor.
        boolean readyForInput = scriptCursor == null && mediaPlayer == null;
        return null != sessionData && isRight && readyForInput;
    }
    /**
     * The level of the speak-again background selects how it looks; the expanded row must have
     * been bound before this is called.
     */
    void setSpeakAgainLevel(int tag) {
        speakAgainButton.getBackground().setLevel(tag);
    }
    void setItemSelectionListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Called after every click once set, by which point selectedPosition has already changed.
     */
    interface ItemSelectionListener {
        void onItemSelected();
    }

    void setRecResultVisible(boolean visible) {
        recResultBackground.setVisibility(visibilityOf(visible));
    }

    /**
     * A click on the expanded row collapses it (selectedPosition becomes -1), and a click on any
     * other row expands that row. With row 1 expanded, clicking row 3 sets 3, and clicking row 3
     * again sets -1. The list is not redrawn here; the listener is notified instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        if(view.findViewById(ViewIds.expand_button).isSelected()){
            selectedPosition = -1;
        }else {
            selectedPosition = pos;
        }
        if(null != listener) {
            this.listener.onItemSelected();
        }
    }
}
