/*
 * Contract for timing SIP and MRCP round trips with paired start, end and cancel calls. It also
 * derives timeouts, codec quality and the maximum packet size.
 */
package com.velbetec.speechtrainer.netquality;

import com.velbetec.speechtrainer.codecs.CodecQuality;

public interface NetworkMonitor {

    void endMrcpRoundtrip();

    int getDefaultTimeout();

    void endSipRoundtrip();

    void startMrcpRoundtrip();

    CodecQuality getCodecQuality();

    void startSipRoundtrip();

    void cancelSipRoundtrip();

    int getSipTimeout();

    void cancelMrcpRoundtrip();

    int getMaxPacketSize();
}
