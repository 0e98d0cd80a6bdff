/*
 * Records one utterance and sends the expected sentence to a shared recognizer channel.
 * startRecording moves to a new thread, stores the listener, builds the audio pipeline and sends
 * the sentence. When the client reports progress with an RTP transport, onProgress adds a sender,
 * starts every worker and tells the listener that recording began. The result reaches the listener
 * as success, failure or an error kind, and after each attempt the workers are stopped and the
 * channel is cancelled.
 */
package com.velbetec.speechtrainer.topica.features.utilities;

import app.log.tags.AppLogKt;
import app.log.tags.LogTagNames;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.audio.AudioInputWorker;
import com.velbetec.speechtrainer.audio.AudioSplitter;
import com.velbetec.speechtrainer.audio.DiskWriter;
import com.velbetec.speechtrainer.audio.EncodingWorker;
import com.velbetec.speechtrainer.audio.RtpSendingWorker;
import com.velbetec.speechtrainer.mrcp.FailedResult;
import com.velbetec.speechtrainer.mrcp.Sentence;
import com.velbetec.speechtrainer.mrcp.SentenceResult;
import com.velbetec.speechtrainer.mrcp.SocketMrcpClient;
import com.velbetec.speechtrainer.mrcp.SuccessResult;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;
import com.velbetec.speechtrainer.rtp.Transport;

import java.io.File;
import java.io.IOException;

public final class RecognitionController implements SocketMrcpClient.MrcpEventListener {

    private AudioInputWorker audioInput;

    private AudioSplitter audioSplitter;

    private EncodingWorker audioEncoder;

    private DiskWriter diskWriter;

    private RtpSendingWorker rtpSender;

    private SpeechStateListener listener;

    /**
     * Any result that is neither SuccessResult nor FailedResult is only logged and reaches no
     * listener.
     */
    private void handleResponse(SentenceResult response){
        boolean isSuccess = response instanceof SuccessResult;

        AppLogKt.debugMessage("Recognition response " + response);

        if(isSuccess){
            AppLogKt.debugMessage("onSuccessRecognizeResponse");
            if(listener!=null){
                listener.onSuccessRecognitionResponse((SuccessResult)response);
            }
        } else if(response instanceof FailedResult){
            AppLogKt.warnTagged(LogTagNames.RECOGNIZER_TAG, "onFailRecognizeResponse");
            if(listener!=null){
                listener.onFailRecognitionResponse((FailedResult)response);
            }

        }
    }

    /**
     * Checks all six parts, including the listener and the sender made just before in onProgress.
     */
    private boolean isReady(){
        return audioInput != null &&
                audioSplitter != null &&
                audioEncoder != null &&
                diskWriter != null &&
                rtpSender != null &&
                listener != null;
    }

    /**
     * A missing channel or a null result both end as FAILED_REQUEST; an IOException from recognize
     * goes to the caller.
     */
    private void sendData(Sentence sentence) throws IOException {

        AppLogKt.logMethodEntry(LogTagNames.RECOGNIZER_TAG);

        RecognizerChannelProvider.Recognizer recognizer = RecognizerChannelProvider.getChannel();

        SentenceResult response = null;

        if(recognizer!=null){
            response = recognizer.recognize(new Sentence[]{sentence});
        }

        if(response != null) {
            handleResponse(response);
        } else {

            AppLogKt.warnMessage("Recognition response is NULL");

            if(listener!=null)
                listener.reportError(RecognitionError.FAILED_REQUEST);
        }
    }

    /**
     * At most two attempts: the first IOException releases the channel, waits 500 ms and retries
     * with makeRetry false; a second one reports CHANNEL_NOT_AVAILABLE.
     */
    private void recognizeWithRetry(Sentence sentence, boolean makeRetry){
        RecognizerChannelProvider.Recognizer recognizer = RecognizerChannelProvider.getChannel();

        // Registers before sending, since onProgress, which starts the workers, arrives through
        // this listener.
        recognizer.setListener(this);

        try {
            sendData(sentence);
        } catch (IOException e) {
            RecognizerChannelProvider.releaseChannel();

            if (makeRetry) {

                AppLogKt.debugMessage("retrying");

                try {

                    Thread.sleep(500);

                } catch (InterruptedException e1) {
                    // An interrupt during the wait is rethrown unchecked and ends the worker
                    // thread.
                    throw sneakyThrow(e1);
                }

                recognizeWithRetry(sentence, false);

            } else {
                AppLogKt.warnTagged(LogTagNames.RECOGNIZER_TAG, "while SendingDataOverRecognitionChannel");
                if(listener!=null)
                    listener.reportError(RecognitionError.CHANNEL_NOT_AVAILABLE);
            }
        }

        release();
    }

    /**
     * The null checks let this run when the pipeline was only partly built, such as when
     * onProgress never came and rtpSender is unset.
     */
    private void release(){

        AppLogKt.logMethodEntry(LogTagNames.RECOGNIZER_TAG);

        if(audioInput!=null)
            audioInput.stopSaving();

        if(audioSplitter!=null)
            audioSplitter.stop();

        if(audioEncoder!=null)
            audioEncoder.stop();

        if(rtpSender!=null)
            rtpSender.stop();

        if(diskWriter!=null)
            diskWriter.stop();

        RecognizerChannelProvider.Recognizer recognizer = RecognizerChannelProvider.getChannel();

        recognizer.cancel();
    }

    @Override
    public void onProgress(Transport rtpTransport) {

        AppLogKt.logMethodEntry(LogTagNames.RECOGNIZER_TAG);

        // A new sender is made on every progress event, wired to the encoder of the current run.
        rtpSender = new RtpSendingWorker(
                audioEncoder,
                rtpTransport);

        if(!isReady()){
            AppLogKt.errorTagged(LogTagNames.RECOGNIZER_TAG, "Not all of Audio_Input_Processing_Components initialized at the moment of calling audio input requested");
            return;
        }

        // Workers start from the input side outward, ending with the writer and the sender.
        if(audioInput!=null)
            audioInput.startSaving();

        if(audioSplitter!=null)
            audioSplitter.start();

        if (audioEncoder != null)
            audioEncoder.start();

        if(diskWriter != null)
            diskWriter.start();

        if(rtpSender != null) {
            rtpSender.start();
        }

        if(listener!=null)
            listener.notifyRecordingStart();
    }

    @Override
    public void onSpeechStart() {
        AppLogKt.logMethodEntry(LogTagNames.RECOGNIZER_TAG);
    }

    /**
     * Reads a static average kept by AudioInputWorker, not tied to this controller's run.
     */
    public double getAudioLevel(){
        return AudioInputWorker.getAverageLevel();
    }

    public void startRecording(Sentence option, File localStoragePathToSaveRecording, SpeechStateListener speechRecognizerStateListener){

        // Returns at once; a second call while one is running overwrites the shared fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener = speechRecognizerStateListener;

                audioInput = TrainerApplication.getAudioInput();

                // From the one input, the splitter feeds its shorts output to the encoder and its
                // bytes output to the disk writer.
                audioSplitter = new AudioSplitter(audioInput);

                audioEncoder = new EncodingWorker(audioSplitter.getShortsProvider());

                diskWriter = new DiskWriter(
                        audioSplitter.getBytesProvider(),
                        localStoragePathToSaveRecording);

                recognizeWithRetry(option,true);
            }
        }).start();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
