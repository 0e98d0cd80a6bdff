package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.custom_text_recognition

import app.log.tags.AppLogKt.logException
import app.log.tags.AppLogKt.warnMessage
import com.velbetec.speechtrainer.mrcp.FailedResult
import com.velbetec.speechtrainer.mrcp.Sentence
import com.velbetec.speechtrainer.mrcp.SuccessResult
import com.velbetec.speechtrainer.sp_new_client.ui.utilities.SentenceHtml
import com.velbetec.speechtrainer.topica.app.TopicaConfig
import com.velbetec.speechtrainer.topica.features.utilities.PromptDisplay
import com.velbetec.speechtrainer.topica.features.utilities.RecognitionController
import com.velbetec.speechtrainer.topica.features.utilities.RecognitionError
import com.velbetec.speechtrainer.topica.features.utilities.SoundPlayer
import com.velbetec.speechtrainer.topica.features.utilities.SpeechStateListener
import java.nio.charset.Charset
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CustomTextRecognitionPresenter(private val view: CustomTextRecognitionView,
                                     private val player: SoundPlayer,
                                     private val promptDisplay: PromptDisplay,
                                     private val config: TopicaConfig)
    : SpeechStateListener {

    private var busy: Boolean
    private var toggled : Boolean
    @Volatile
    private var recording : Boolean
    private val recognizer : RecognitionController
    private var currentText: String

    init {
        busy = false
        toggled = false
        recording = true
        recognizer = RecognitionController()
        currentText = ""
    }

    /**
     * Is the string viewed as ascii
     * @param text valid string to test
     * @return true if string contains only ascii symbols
     */
    private fun isAscii(text: String) : Boolean {
        for (i in 0 until text.length) {
            // 0x7F is the highest US-ASCII code. An empty string has no characters and so counts
            // as ASCII.
            if (text[i].toInt() > 0x7F) {
                return false
            }
        }
        return true
    }

    /**
     * Can the whole string be encoded in us-ascii
     * @param text  valid string to test
     * @return true if string can be encoded in us-ascii
     */
    private fun isUsAsciiEncodable(text: String): Boolean {
        val encoder = Charset.forName("US-ASCII").newEncoder()
        return encoder.canEncode(text)
    }

    /**
     * Shows an error in ui and sets the "not-busy" state
     */
    override fun reportError(error: RecognitionError) {
        // Cleared first, so startRecognition and setToggled accept input again before the
        // main-thread UI update runs.
        busy = false
        recording = false
        GlobalScope.launch(Dispatchers.Main) {
            view.dismissConnectingProgress()
            view.hideSpeakAnimation()
            view.showRecognitionFailedError(null)
        }
    }

    /**
     * Show ui about recording has started
     */
    override fun notifyRecordingStart() {
        // Must be true before the meter thread starts, or its loop would exit at once. It is set
        // here, not in the posted block, so a result that comes first is not overwritten.
        recording = true
        GlobalScope.launch(Dispatchers.Main) {
            view.dismissConnectingProgress()
            promptDisplay.playMicOpenSound()
            view.showSpeakAnimation()
            // Polls the level every 50 ms on a separate thread. The loop ends only after
            // onSuccessRecognitionResponse sets recording to false.
            thread {
                view.setSpeakLevel(0)
                while (recording) {
                    // The level is rounded down to twelfths of the fourth root, then scaled to
                    // 1..10. An audio level of 0 gives 1. A level of 0.5 gives 12*0.84 = 10, then
                    // 10/12*9 = 7.5, then 8. A level of 1.0 gives 10.
                    view.setSpeakLevel(((12.0 * Math.pow(recognizer.audioLevel.toDouble(), 0.25)).toInt().toDouble() / 12 * 9).toInt() + 1)
                    try {
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        logException(e, "", "")
                    }
                }
                // Leaves the meter empty once polling stops.
                view.setSpeakLevel(0)
            }
        }
    }

    /**
     * Logs the failure and reports it as a failed request
     */
    override fun onFailRecognitionResponse(response: FailedResult) {
        warnMessage("onFailRecognitionResponse")
        reportError(RecognitionError.FAILED_REQUEST)
    }

    /**
     * Shows the recognition results
     */
    override fun onSuccessRecognitionResponse(response: SuccessResult) {
        busy = false
        val coloredText = SentenceHtml.buildHtml(response.wordScores)
        val mainString = "<HTML><HEAD><LINK href=\"file:///android_asset/customtextrecognitionresultstyles.css\" type=\"text/css\" rel=\"stylesheet\"/></HEAD><body>" +
                coloredText + "</body></HTML>"
        recording = false
        GlobalScope.launch(Dispatchers.Main) {
            view.hideSpeakAnimation()
            view.enablePlayButton()
            view.showRecognitionResult(response.score, mainString)
        }
    }

    /**
     * Splits text that is not us-ascii into ascii and other characters and shows both
     */
    fun processText(text: String, cursorPosition: Int) {
        // Text that is fully US-ASCII leaves the view unchanged.
        if(!isUsAsciiEncodable(text)) {
            var result = ""
            var invalidCharacters = ""

            // split("") also gives an empty string at each end; these pass isAscii and add
            // nothing. Example: "aé" gives result "a" and invalidCharacters "é".
            for (s in text.split("").toTypedArray()) {
                if (isAscii(s)) {
                    result += s
                } else {
                    invalidCharacters += s
                }
            }
            view.setCustomText(result)
            view.showInvalidCharactersError(invalidCharacters, cursorPosition)
        }
    }

    fun playLastRecording() {
        player.playLastRecording()
    }

    /**
     * Updates view toggled state
     * @param toggledNow widget state
     * @param customTextForRecognition current string to recognize
     */
    fun refreshToggle(toggledNow : Boolean,
                      customTextForRecognition: String) {
        // Acts only on a change from on to off.
        if (!toggledNow && toggled) {
            setToggled(false, customTextForRecognition)
        }
    }

    /**
     * Set view toggle state
     * @param isTurnedOn widget state
     * @param customTextForRecognition current string to recognize
     */
    fun setToggled(isTurnedOn : Boolean,
                   customTextForRecognition: String) {
        // Toggling is ignored while a recognition is in progress.
        if (busy) {
            return
        }
        val widgetState = (if (isTurnedOn) CustomTextWidgetState.TOGGLED_ON else  CustomTextWidgetState.TOGGLED_OFF)
        // Turning on discards the previous recording.
        if (isTurnedOn) config.getLastVoiceRecordFile().delete()
        // Only an existing recording counts while toggled off
        val recordingExists = if (isTurnedOn) false else config.getLastVoiceRecordFile().exists()
        toggled = isTurnedOn
        val newState = CustomTextRecognitionViewState(isTurnedOn,
                        widgetState,
                        !isTurnedOn,
                        recordingExists,
                        OverallScoreState.DEFAULT,
                        customTextForRecognition,
                        false)
        view.renderViewState(newState)
        // Stored for startRecognition, which renders this text in its disabled state.
        currentText = customTextForRecognition
    }

    /**
     * Starts recording the custom text
     * @param recognizeString string to recognize
     */
    fun startRecognition(recognizeString: String) {
        if (busy) {
            return
        }
        // Stays set until reportError or onSuccessRecognitionResponse clears it. Failures reach
        // reportError through onFailRecognitionResponse.
        busy = true
        view.showConnectingProgress()
        view.resetStars()
        val sentence = Sentence(recognizeString, 1)
        // This presenter receives the recording and result callbacks.
        val recognizerChildListener = this
        recognizer.startRecording(sentence, config.getLastVoiceRecordFile(), recognizerChildListener)
        // The widget stays disabled for the length of the recognition.
        val newState = CustomTextRecognitionViewState(false,
                            CustomTextWidgetState.DISABLED,
                            true,
                            false,
                            OverallScoreState.DEFAULT,
                                            currentText,
                                                false)
        view.renderViewState(newState)
    }

    fun setCurrentText(text: String?) {
        // Null is stored as an empty string.
        if(text == null)
            currentText = ""
        else
            currentText = text
        view.setCustomText(currentText)
    }

}
