/*
 * Recognizer contract plus a connection check, close and idle-expiry test, met by the simulated
 * and socket clients.
 */
package com.velbetec.speechtrainer.mrcp;

import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider;

import java.io.IOException;

public interface MrcpClient extends RecognizerChannelProvider.Recognizer {
    void checkConnection() throws IOException;

    void close();

    boolean isExpired();
}
