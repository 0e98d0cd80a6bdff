/*
 * Drives one flashcard word's speech recognition and shows its progress and score in the activity.
 * startRecognition makes a fresh RecognitionController, records into the config's last voice
 * record file and registers this presenter as listener. notifyRecordingStart then starts a meter
 * thread that polls the controller's audio level every 50 ms while recording stays true. A success
 * or error callback sets recording to false, which ends that loop, and then updates the view on
 * the main dispatcher. startRecognition must run before the meter thread, since recognizer is
 * lateinit.
 */
package com.velbetec.speechtrainer.topica.features.ui.exercises_screens.topica_word_flashcard

import app.log.tags.AppLogKt.logException
import com.velbetec.speechtrainer.mrcp.FailedResult
import com.velbetec.speechtrainer.mrcp.Sentence
import com.velbetec.speechtrainer.mrcp.SuccessResult
import com.velbetec.speechtrainer.topica.app.TopicaConfig
import com.velbetec.speechtrainer.topica.features.utilities.PromptDisplay
import com.velbetec.speechtrainer.topica.features.utilities.RecognitionController
import com.velbetec.speechtrainer.topica.features.utilities.RecognitionError
import com.velbetec.speechtrainer.topica.features.utilities.SoundPlayer
import com.velbetec.speechtrainer.topica.features.utilities.SpeechStateListener
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TopicaWordFlashcardPresenter (private val view: TopicaWordFlashcardActivity,
                                    private val player: SoundPlayer,
                                    private val promptDisplay: PromptDisplay,
                                    private val config: TopicaConfig)
    : SpeechStateListener {

    private lateinit var recognizer: RecognitionController
    /**
     * Written on callback threads and read by the meter thread, so volatile makes a false value
     * visible and lets the loop end.
     */
    @Volatile
    private var recording: Boolean

    init {
        // Removes any recording file left before this presenter exists.
        config.getLastVoiceRecordFile().delete()
        recording = true
    }

    /**
     * Shows recording error on ui
     */
    override fun reportError(error: RecognitionError) {
        recording = false
        GlobalScope.launch(Dispatchers.Main) {
            view.dismissConnectingProgress()
            view.hideSpeakAnimation()
            view.showRecognitionFailed()
        }
    }

    /**
     * Shows ui that indicates about recording is started
     */
    override fun notifyRecordingStart() {
        // Set before the main-thread block so the meter loop does not exit at once.
        recording = true
        GlobalScope.launch(Dispatchers.Main) {
            view.dismissConnectingProgress()
            view.showSpeakAnimation()
            promptDisplay.playMicOpenSound()
            thread {
                view.setSpeakLevel(0)
                while (recording) {
                    // Maps level to 1..10 when level is in 0..1: 1.0 gives 12, then 9, then 10;
                    // 0.0625 gives 6, then 4, then 5.
                    view.setSpeakLevel(((12.0 * Math.pow(recognizer.audioLevel.toDouble(), 0.25)).toInt().toDouble() / 12 * 9).toInt() + 1)
                    try {
                        Thread.sleep(50)
                    } catch (e: InterruptedException) {
                        logException(e, "", "")
                    }
                }
                view.setSpeakLevel(0)
            }
        }
    }

    /**
     * Reports the failure as a failed request
     */
    override fun onFailRecognitionResponse(response: FailedResult) {
       // reportError shows the same failure view whatever error value it is given.
       reportError(RecognitionError.FAILED_REQUEST)
    }

    /**
     * Stops the level meter and shows the score
     */
    override fun onSuccessRecognitionResponse(response: SuccessResult) {
        recording = false
        GlobalScope.launch(Dispatchers.Main) {
            view.hideSpeakAnimation()
            view.animateStars(response.score)
        }
    }

    /**
     * Starts recording given word
     * @param recognizableWord is string that is recordable
     */
    fun startRecognition(recognizableWord : String) {
        view.showConnectingProgress()
        view.resetStars()
        recognizer = RecognitionController()
        val sentence = Sentence(recognizableWord, 1)
        val recognizerChildListener = this
        recognizer.startRecording(sentence, config.getLastVoiceRecordFile(), recognizerChildListener)
    }

    fun playLastRecording() {
        player.playLastRecording()
    }
}
