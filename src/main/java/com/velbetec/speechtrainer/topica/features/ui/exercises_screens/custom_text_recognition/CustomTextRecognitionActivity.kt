/*
 * Runs a screen where the user edits a custom text, records themselves reading it, plays the
 * recording back and sees the recognized words and a star score. Button taps, toggle changes and
 * text edits go to the presenter. The presenter answers through renderViewState and the view
 * methods below, which switch between the editable text field and a WebView that shows the result
 * HTML. Whenever editing is off, each render saves the text to SharedPreferences, and onCreate
 * restores it. A layout listener is added in onStart and removed in onStop, and it reports
 * keyboard visibility to the presenter.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.util.ext.ViewExtensions
import com.velbetec.speechtrainer.media.player.DialogPresenter
import com.velbetec.speechtrainer.sp_new_client.ui.SpUiActivityBase
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.DialogHelper
import com.velbetec.speechtrainer.topica.AppTopica
import com.velbetec.speechtrainer.topica.R
import com.velbetec.speechtrainer.topica.ViewIds
import com.velbetec.speechtrainer.util.AppUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CustomTextRecognitionActivity : SpUiActivityBase(), CustomTextRecognitionView, DialogPresenter {

    /**
     * Built on first access, which is the setCurrentText call in onCreate, so AppTopica's
     * components are read then rather than when the activity is constructed. The activity passes
     * itself as the presenter's view.
     */
    private val presenter : CustomTextRecognitionPresenter by lazy {
        CustomTextRecognitionPresenter(
                this,
                AppTopica.requireComponents().soundPlayer,
                AppTopica.requireComponents().promptDisplay,
                AppTopica.topicaConfig
        )
    }

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Fixed once for each instance and returned by getRequestCode.
     */
    private val requestCode = nextRequestCode()
    /**
     * Holds the one-, two- and three-star drawables, indexed from 0 by animateStars. The empty
     * state, transition_ic_stars_0, is set separately in resetStars.
     */
    private val stars = intArrayOf(R.drawable.transition_ic_stars_1,
            R.drawable.transition_ic_stars_2,
            R.drawable.transition_ic_stars_3)
    /**
     * The edited text is written under this key in renderViewState and read back in onCreate, with
     * an empty string when nothing is stored yet.
     */
    private val preferenceKey = "customrecognitiontext"
    /**
     * Collected by showDialog, then dismissed and emptied together by dismissDialogs.
     */
    private val dialogs = java.util.ArrayList<Dialog>()

    private val overallScoreStars: ImageView by lazy {
        findViewById<ImageView>(ViewIds.overallScoreStarsViewX)
    }


    /** android-all marks findViewById nullable; every view looked up here is in the layout. */
    override fun <T : View?> findViewById(id: Int): T = super.findViewById<T>(id)!!

    /**
     * DialogPresenter implementation
     * */
    override fun showDialog(dialog: Dialog) {
        dialogs.add(dialog)
    }

    /**
     * Create Lifecycle Callbacks
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Disabled at the beginning
        findViewById<TextInputLayout>(ViewIds.textInputLayout).isEnabled = false
        // Taps do not focus the field or raise the keyboard until a render turns editing on.
        findViewById<TextInputEditText>(ViewIds.editText).isFocusableInTouchMode = false
        sharedPreferences = getSharedPreferences("shared pref", Context.MODE_PRIVATE)
        // Hands the stored text to the presenter rather than putting it in the field directly.
        presenter.setCurrentText(sharedPreferences.getString(preferenceKey, ""))

        findViewById<ToggleButton>(ViewIds.edit_btn).run {
            // Action to perform after checking/unchecking
            this.setOnCheckedChangeListener { _, isChecked ->
                presenter.setToggled(isChecked, ViewExtensions.textOf(this@CustomTextRecognitionActivity.findViewById<TextInputEditText>(ViewIds.editText)))
            }
        }

        findViewById<Button>(ViewIds.back_btn).run {
            setOnClickListener { onBackPressed() }
        }

        // A transparent background lets the layout behind the results page show through.
        findViewById<WebView>(ViewIds.webView).setBackgroundColor(Color.TRANSPARENT)

        findViewById<Button>(ViewIds.microphone_btn).setOnClickListener {
            // Resets the text to white before recognizing, because loadHtml turns it blue.
            findViewById<TextInputEditText>(ViewIds.editText).setTextColor(ContextCompat.getColor(this, R.color.white_custom_text_recognition))
            presenter.startRecognition(ViewExtensions.textOf(findViewById<TextInputEditText>(ViewIds.editText)))
        }

        findViewById<Button>(ViewIds.play_btn).setOnClickListener { presenter.playLastRecording() }

        // setText in setCustomText also fires this watcher, so text set in code reaches
        // processText as well as typed text, along with the cursor position at that moment.
        findViewById<TextInputEditText>(ViewIds.editText).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val str = s.toString()
                    presenter.processText(str, this@apply.selectionStart)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
    }

    /**
     * Root layout listener lets compute whether the keyboard is shown or not
     * */
    override fun onStart() {
        super.onStart()

        findViewById<ConstraintLayout>(ViewIds.rootContainerView).run {
            // Added on every onStart and removed in onStop, so start/stop cycles do not stack
            // duplicate listeners.
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    private val layoutListener = CallbackGlobalLayoutListener {
        // A zero delay still puts the keyboard check in a later message, after this layout
        // callback has returned.
        Handler().postDelayed({
            presenter.refreshToggle(isKeyboardShown(), ViewExtensions.textOf(findViewById<TextInputEditText>(ViewIds.editText)))
        }, 0)
    }

    override fun getLayoutId(): Int = R.layout.custom_text_recognition_activity

    override fun getLogTag(): String = "customTextRecognitionView"

    override fun getRequestCode(): Int = requestCode

    /**
     * Render ViewState
     * */
    override fun renderViewState(newState: CustomTextRecognitionViewState) {
        // Text
        findViewById<TextInputEditText>(ViewIds.editText).run {
            // One flag drives focusability and enabled state together, so the field is fully
            // locked whenever editing is off.
            isFocusableInTouchMode = newState.isCustomTextEditingON
            isEnabled = newState.isCustomTextEditingON
            isFocusable = newState.isCustomTextEditingON


            if (newState.isCustomTextEditingON){
                setTextColor(ContextCompat.getColor(this@CustomTextRecognitionActivity, R.color.white_custom_text_recognition))
            }
        }

        // fields
        findViewById<TextInputLayout>(ViewIds.textInputLayout).run {
            // Only DISABLED disables the input layout; ENABLED and both TOGGLED states enable it.
            isEnabled = if (newState.startEditingWidgetState == CustomTextWidgetState.DISABLED) false else true
        }

        findViewById<ToggleButton>(ViewIds.edit_btn).run {
            // Only the TOGGLED states change the checked state; ENABLED and DISABLED leave it as
            // it was.
            when (newState.startEditingWidgetState) {
                CustomTextWidgetState.ENABLED -> {
                    isEnabled = true
                }
                CustomTextWidgetState.DISABLED -> {
                    isEnabled = false
                }
                CustomTextWidgetState.TOGGLED_ON -> {
                    isEnabled = true
                    isChecked = true
                }
                CustomTextWidgetState.TOGGLED_OFF -> {
                    isEnabled = true
                    isChecked = false
                }
                else -> return@run
            }
        }

        // buttons
        findViewById<Button>(ViewIds.play_btn).apply { isEnabled = newState.isStartPlaybackWidgetEnabled }
        findViewById<Button>(ViewIds.microphone_btn).apply { isEnabled = newState.isStartRecordingWidgetEnabled }

        // When colored results are visible, the WebView is shown and the text field is hidden,
        // with animation; otherwise the reverse.
        setEditorEnabled(newState.isColoredWordsResultsVisible,true)
        setEditFocused(newState.isCustomTextEditingON)

        if (newState.isCustomTextEditingON) {
            findViewById<TextInputEditText>(ViewIds.editText).requestFocus()
        } else {
            // Moving focus to the root takes it away from the text field when editing ends.
            findViewById<ConstraintLayout>(ViewIds.rootContainerView).requestFocus()
        }

        // Saved on every render with editing off, so the text restored in onCreate is the last
        // text shown outside edit mode.
        if (!newState.isCustomTextEditingON) {
            sharedPreferences.edit()
                .putString(preferenceKey, ViewExtensions.textOf(findViewById<TextInputEditText>(ViewIds.editText)))
                .apply()

        }
    }

    /**
     * View Implementation
     * */
    override fun resetStars() {
        this.overallScoreStars.setImageResource(
                R.drawable.transition_ic_stars_0
        )
    }

    override fun enablePlayButton() {
        findViewById<Button>(ViewIds.play_btn).apply { isEnabled = true }
    }

    override fun setSpeakLevel(level: Int) {
        // Posted to the UI thread, so callers may set the level from another thread; the
        // ImageView's drawable uses it to choose what it draws.
        runOnUiThread {
            findViewById<ImageView>(ViewIds.speak_animation).drawable.level = level
        }
    }

    override fun showSpeakAnimation() {
        findViewById<ImageView>(ViewIds.speak_animation).visibility = View.VISIBLE
    }

    override fun showRecognitionResult(starsNumber: Int, recognizedWordsColoredBasedOnScore_asHtml: String) {
        // The HTML loads first, and the stars animate at the same time rather than after the page
        // finishes loading.
        loadHtml(recognizedWordsColoredBasedOnScore_asHtml)
        animateStars(starsNumber)
    }

    override fun setCustomText(value: String) {
        findViewById<TextInputEditText>(ViewIds.editText).setText(value)
    }

    override fun showRecognitionFailedError(tryAgainCallback: (() -> Unit)?) {
        // CallbackListener runs tryAgainCallback on any dialog result; a null callback makes the
        // dialog close with no action.
        showErrorDialog(getString(R.string.try_again_later), getString(R.string.recognition_failed), tryAgainCallback)
    }

    override fun showInvalidCharactersError(invalidCharacters: String, lastCursorPosition: Int) {
        val title = getString(R.string.only_english_letters_are_supported)
        val description = "'$invalidCharacters' ${getString(R.string.is_not_valid_character)}"

        // Example: lastCursorPosition 5 gives 4, while 1 or 0 gives 0, so the position never goes
        // negative.
        val cursorPosition = if (lastCursorPosition > 1) lastCursorPosition - 1 else 0
        // When the dialog closes, editing is reopened with the cursor at the adjusted position.
        showErrorDialog(title, description) { moveCursorTo(cursorPosition) }

    }

    private fun setEditorEnabled(status: Boolean, isAnimate : Boolean) {
        val editText = findViewById<TextInputEditText>(ViewIds.editText)
        val webView = findViewById<WebView>(ViewIds.webView)
        // Exactly one of the text field and the WebView is visible: status true shows the WebView,
        // false shows the field.
        ViewExtensions.setVisibleAnimated(editText, !status, isAnimate, 1.0f)
        ViewExtensions.setVisibleAnimated(webView, status, isAnimate, 1.0f)
    }

    override fun showConnectingProgress() {
        DialogHelper.showProgress(this, getText(R.string.error_connecting_title), "")
    }

    override fun hideSpeakAnimation() {
        findViewById<ImageView>(ViewIds.speak_animation).visibility = View.INVISIBLE
        // Hiding the animation also re-enables the edit toggle.
        findViewById<ToggleButton>(ViewIds.edit_btn).isEnabled = true
    }


    override fun dismissConnectingProgress() {
        dismissDialogs()
    }

    /**
     * Internal Section Methods
     * */
    private fun showErrorDialog(title: String, description: String, clickCallback: (() -> Unit)?) {
        // A null clickCallback becomes a null Runnable, which CallbackListener skips.
        DialogHelper.showAlertWithListener(this, title,
                description,-1, CallbackListener(clickCallback?.let { Runnable(it) }))
    }

    private fun animateStars(starsNumber: Int) {
        // Always shows at least the first star, each next one 300 ms later
        var i = 0
        // Example: starsNumber 2 posts stars[0] at 300 ms and stars[1] at 600 ms. A value of 0 or
        // less still posts stars[0], and any value above 3 stops after three posts.
        var delay = 300L
        do {
            // A fresh val for each pass keeps each posted lambda on its own index; capturing the
            // mutable i would make every lambda see its final value.
            val index = i
            Handler().postDelayed({ overallScoreStars.setImageResource(stars[index]) }, delay)
            i++
            delay += 300L
        } while (i < starsNumber && i < stars.size)

    }

    private fun moveCursorTo(position: Int) {
        // Switches the presenter back into editing with the current text before the cursor is
        // placed.
        presenter.setToggled(true, findViewById<AppCompatEditText>(ViewIds.editText).text.toString())

        findViewById<TextInputEditText>(ViewIds.editText).requestFocus()
        findViewById<TextInputEditText>(ViewIds.editText).setSelection(position)
        // Calls setEditFocused(true) again on the main thread 100 ms later, after the focus and
        // selection above have been set.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            setEditFocused(true)
        }
    }

    private fun loadHtml(resultsParsedHtml: String) {
        val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein)
        val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout)
        findViewById<TextInputEditText>(ViewIds.editText).startAnimation(fadeOutAnimation)
        // Marks the text as a result in blue until the microphone button resets it to white.
        findViewById<TextInputEditText>(ViewIds.editText).setTextColor(ContextCompat.getColor(this,R.color.blue_custom_text_recognition))
        findViewById<TextInputEditText>(ViewIds.editText).startAnimation(fadeInAnimation)
        findViewById<WebView>(ViewIds.webView).run {
            // The asset base URL lets relative references in the result HTML load files from the
            // app's assets.
            loadDataWithBaseURL("file:///android_asset/", resultsParsedHtml, "text/html", "utf-8", null)
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // The swap from field to WebView waits until the page has finished loading, so
                    // the results are never shown blank.
                    setEditorEnabled(true, true)
                }
            }
        }
    }

    override fun dismissDialogs() {
        // Clearing after the dismissals keeps later calls from acting on dialogs that are already
        // closed.
        dialogs.forEach { it.dismiss() }
        dialogs.clear()
    }

    private fun setEditFocused(isFocused: Boolean) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focusability follows the keyboard state, so the field cannot take focus by touch once
        // the keyboard is hidden.
        findViewById<TextInputEditText>(ViewIds.editText).isFocusableInTouchMode = isFocused
        findViewById<TextInputEditText>(ViewIds.editText).isFocusable = isFocused
        if (isFocused) {
            findViewById<TextInputEditText>(ViewIds.editText).requestFocus()
            imm.showSoftInput(findViewById<TextInputEditText>(ViewIds.editText), InputMethodManager.SHOW_IMPLICIT)
        } else {
            imm.hideSoftInputFromWindow(findViewById<TextInputEditText>(ViewIds.editText).getWindowToken(), 0)
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the listener that onStart added.
        AppUtils.removeLayoutListener(findViewById<ConstraintLayout>(ViewIds.rootContainerView), layoutListener)
    }

    private fun isKeyboardShown(): Boolean {
        val r = Rect()
        // The visible frame leaves out the part of the window covered by the soft keyboard.
        findViewById<ConstraintLayout>(ViewIds.rootContainerView).getWindowVisibleDisplayFrame(r)

        val dm: DisplayMetrics = findViewById<ViewGroup>(ViewIds.rootContainerView).resources.displayMetrics
        // Example: the root bottom is 2000 px and the visible bottom is 1200 px, giving 800. At
        // density 2.75 the threshold is 275 px, so 800 > 275 counts as the keyboard being shown.
        val heightDiff: Int = (findViewById<ViewGroup>(
                ViewIds.rootContainerView
        ).bottom - r.bottom).toInt()

        /* Threshold size: dp to pixels, multiply with display density */
        return heightDiff > 100 * dm.density
    }

}
