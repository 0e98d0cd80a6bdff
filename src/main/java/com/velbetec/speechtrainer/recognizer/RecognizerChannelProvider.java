/*
 * Holds at most one recognizer channel for the whole process. getChannel creates it lazily, and
 * releaseChannel closes it so its worker thread winds down, after which the next getChannel builds
 * a fresh one.
 */
package com.velbetec.speechtrainer.recognizer;

import android.content.Context;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.mrcp.Sentence;
import com.velbetec.speechtrainer.mrcp.SentenceResult;
import com.velbetec.speechtrainer.mrcp.SocketMrcpClient;

import java.io.IOException;

public class RecognizerChannelProvider {
    public enum ConnectionState {
        Connected,
        Disconnected,
        NetworkError,
        NoLicenseError,
        NoSessionKeyError
    }

    /**
     * Guarded by the class lock through the two synchronized methods.
     */
    private static RecognizerChannel channel;
    private static Context context;

    public interface Recognizer {
        SentenceResult recognize(Sentence[] sentence) throws IOException;
        void setListener(SocketMrcpClient.MrcpEventListener listener);
        void cancel();
    }

    public interface ManagedChannel extends Recognizer {
        void onDisconnected();
        ConnectionState awaitConnection(int timeoutMillis);
    }

    public static synchronized ManagedChannel getChannel() {
        if(channel == null) {
            channel = new RecognizerChannel(context);
        }

        return channel;
    }

    public static synchronized void releaseChannel() {
        Logger.info("SP_STRecognizerChannelProvider", "releaseChannel requested");
        if(channel != null) {
            Logger.info("SP_STRecognizerChannelProvider", "Killing recognize channel...");
            channel.close();
        }

        channel = null;
    }

    /**
     * Must be set before the first getChannel, since the new channel's worker thread uses this
     * context from construction.
     */
    public static void setContext(Context newContext) {
        context = newContext;
    }
}
