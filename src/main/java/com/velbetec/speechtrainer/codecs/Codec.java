package com.velbetec.speechtrainer.codecs;

/**
 * What the SDP offer and RTP packets say about the streaming codec: the type id is the RTP
 * payload type.
 */
public interface Codec {
    int getTypeId();

    String getName();
}
