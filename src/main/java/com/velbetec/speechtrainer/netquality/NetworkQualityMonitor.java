/*
 * Times SIP and MRCP request round trips and turns them into a NetworkQuality level. That level
 * then picks the codec quality and the maximum RTP packet size, and the MRCP average sets the SIP
 * timeout. Callers bracket each request with a start call and then an end or cancel call. An end
 * call stores the elapsed milliseconds in a three-slot ring buffer and clears the start time.
 * Averages skip zero slots, so fewer than three samples still average correctly. After each
 * recording, a listener, if one is set, is notified when the newly computed level differs from the
 * one stored.
 */
package com.velbetec.speechtrainer.netquality;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.codecs.CodecQuality;

public class NetworkQualityMonitor implements NetworkMonitor {

    private final Context context;
    /**
     * Guards both ring buffers and their write indices.
     */
    private final Object lock = new Object();

    /**
     * Holds the last three MRCP round trips in ms. A slot that is still 0 counts as empty.
     */
    private long mrcpRoundtrips[] = new long[3]; // 3 samples used to calculate
    // average
    private int mrcpIndex = 0;
    private long sipRoundtrips[] = new long[3]; // 3 samples used to calculate
    // average
    private int sipIndex = 0;
    /**
     * Holds the last level reported to the listener. It starts as Unknown and is only updated when
     * a listener exists.
     */
    private NetworkQuality quality = NetworkQuality.Unknown;
    private QualityListener listener = null;

    /**
     * Each start time is 0 whenever no measurement of that kind is in flight.
     */
    private long mrcpStartTime = 0;
    private long sipStartTime = 0;

    public NetworkQualityMonitor(Context context) {
        this.context = context;
    }

    /**
     * Writes at the current index, then wraps it. For example, a write at index 2 resets the index
     * to 0, so the next sample replaces the oldest one.
     */
    private void recordMrcpRoundtrip(long mrcpRoundtrip) {
        synchronized (lock) {
            mrcpRoundtrips[mrcpIndex] = mrcpRoundtrip;
            if (++mrcpIndex >= mrcpRoundtrips.length) {
                mrcpIndex = 0;
            }
        }

        if (listener != null) {
            NetworkQuality current = getQuality();
            if (current != quality) {
                listener.onQualityChanged(current);
                quality = current;
            }
        }
    }

    /**
     * Works the same way as the MRCP recorder, using the SIP buffer.
     */
    private void recordSipRoundtrip(long sipRoundtrip) {
        synchronized (lock) {
            sipRoundtrips[sipIndex] = sipRoundtrip;
            if (++sipIndex >= sipRoundtrips.length) {
                sipIndex = 0;
            }
        }

        if (listener != null) {
            NetworkQuality current = getQuality();
            if (current != quality) {
                listener.onQualityChanged(current);
                quality = current;
            }
        }
    }

    /**
     * Unknown, including the case of no samples at all, falls back to a choice based on the
     * connection type.
     */
    private CodecQuality codecForQuality() {
        NetworkQuality current = getQuality();
        switch (current) {
            case Good:
                return CodecQuality.High;
            case Fair:
                return CodecQuality.Medium;
            case Low:
                return CodecQuality.Low;
            case Bad:
                return CodecQuality.Low;
            default:
                return codecForNetwork();
        }
    }

    private CodecQuality codecForNetwork() {
        WifiManager theWiFiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo theWifiInfo = theWiFiManager.getConnectionInfo();
        // A network id of 0 or more only counts as a Wi-Fi connection when the supplicant state is
        // ASSOCIATED or COMPLETED.
        if ((theWifiInfo != null) && (theWifiInfo.getNetworkId() >= 0)) {
            if ((theWifiInfo.getSupplicantState() == SupplicantState.ASSOCIATED)
                    || (theWifiInfo.getSupplicantState() == SupplicantState.COMPLETED)) {
                // we are connected to WiFi network...We are good...lets use the
                // higher quality CODEC
                Logger.debug("SP_ST NAA", "WiFi connected! Will use High quality codec");
                return CodecQuality.High;
            }
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // EDGE or GPRS gives Low. Any other network type, including an unknown one, gives Medium.
        int networkType = telephonyManager.getNetworkType();
        if ((networkType == TelephonyManager.NETWORK_TYPE_EDGE)
                || (networkType == TelephonyManager.NETWORK_TYPE_GPRS)) {
            Logger.debug("SP_ST NAA", "None 3G connected! Will use Low quality codec");
            return CodecQuality.Low;
        } else {
            Logger.debug("SP_ST NAA", "3G connected! Will use Mediun quality codec (For higher quality codec use WiFi network)");
            // this should be 3G or better
            return CodecQuality.Medium;
        }

    }

    /**
     * Averages only the non-zero slots. For example, slots 800, 1200 and 0 give 2000 / 2 = 1000,
     * and all-zero slots give 0.
     */
    private long averageMrcpRoundtrip() {
        long sum = 0;
        int count = 0;
        synchronized (lock) {
            for (long mrcp : mrcpRoundtrips) {
                if (mrcp > 0) {
                    sum += mrcp;
                    count += 1;
                }
            }
        }

        if (count > 0) {
            long avg = sum / count;
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_ST NAA", "MRCP Roundtrip avarege is " + avg + "ms");
            }
            return avg;
        } else {
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_ST NAA", "No MRCP roundtrips to report");
            }
            return 0;
        }
    }

    private long averageSipRoundtrip() {
        long sum = 0;
        int count = 0;
        synchronized (lock) {
            for (long sip : sipRoundtrips) {
                if (sip > 0) {
                    sum += sip;
                    count += 1;
                }
            }
        }

        if (count > 0) {
            long avg = sum / count;
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_ST NAA", "SIP Roundtrip avarege is " + avg + "ms");
            }
            return avg;
        } else {
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_ST NAA", "No SIP roundtrips to report");
            }
            return 0;
        }
    }

    /**
     * Returns the elapsed ms of an MRCP request that is still in flight, or 0 when none is in
     * flight.
     */
    private long currentMrcpRoundtrip() {
        if (mrcpStartTime > 0) {
            long roundtrip = System.currentTimeMillis() - mrcpStartTime;
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_ST NAA", "MRCP Roundtrip is currently " + roundtrip + "ms");
            }
            return roundtrip;
        } else {
            if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                Logger.debug("SP_ST NAA", "No MRCP Roundtrip check is currently active.");
            }
            return 0;
        }
    }

    @Override
    public void endSipRoundtrip() {
        // A round trip of 0 ms is not recorded, because a 0 would read as an empty slot. The start
        // time is still cleared.
        if (sipStartTime > 0) {
            long roundtrip = System.currentTimeMillis() - sipStartTime;
            if (roundtrip > 0) {
                if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                    Logger.debug("SP_ST NAA", "SIP OPTIONS request round-trip took " + roundtrip + "ms.");
                }
                recordSipRoundtrip(roundtrip);
            }
            cancelSipRoundtrip();
        }

    }

    @Override
    public int getDefaultTimeout() {
        // A fixed 10000 ms, used as the No-Input-Timeout of RECOGNIZE requests.
        return 10000;
    }

    @Override
    public void endMrcpRoundtrip() {
        if (mrcpStartTime > 0) {
            long roundtrip = System.currentTimeMillis() - mrcpStartTime;
            if (roundtrip > 0) {
                if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                    Logger.debug("SP_ST NAA", "MRCP request round-trip took " + roundtrip + "ms.");
                }
                recordMrcpRoundtrip(roundtrip);
            }
            cancelMrcpRoundtrip();
        }
    }

    @Override
    public void startSipRoundtrip() {
        this.sipStartTime = System.currentTimeMillis();
    }

    @Override
    public CodecQuality getCodecQuality() {
        return codecForQuality();
    }

    @Override
    public void startMrcpRoundtrip() {
        this.mrcpStartTime = System.currentTimeMillis();
    }

    @Override
    public void cancelSipRoundtrip() {
        this.sipStartTime = 0;
    }

    @Override
    public int getSipTimeout() {
        // we have a Sip request timeout of 2 times mrcp round trip or 1500
        // ms...whichever is greater
        int timeout = (int) averageMrcpRoundtrip();
        // For example, an average of 600 ms doubles to 1200 and is raised to 1500. An average of
        // 1000 ms gives 2000, and no samples gives 3000.
        if (timeout > 0) {
            timeout *= 2;
            timeout = Math.max(timeout, 1500);
        } else {
            timeout = 3000;
        }
        return timeout;
    }

    @Override
    public void cancelMrcpRoundtrip() {
        this.mrcpStartTime = 0;
    }

    @Override
    public int getMaxPacketSize() {
        // the largest RTP packet, by the quality of the network
        NetworkQuality current = getQuality();
        // Fair and Unknown both fall to 420.
        switch (current) {
            case Good:
                return 520;
            case Low:
                return 350;
            case Bad:
                return 300;
            default:
                return 420;
        }

    }

    /**
     * Combines the in-flight MRCP time with the averages. For example, with nothing in flight, an
     * MRCP average of 1200 and a SIP average of 800, the sum is 1200 + 800 + 1000 = 3000 over 2,
     * which is 1500 and therefore Good. An in-flight request of 5000 ms above that average is used
     * alone and gives Bad.
     */
    public NetworkQuality getQuality() {
        long current = currentMrcpRoundtrip();
        long mrcpAvg = averageMrcpRoundtrip();
        long sipAvg = averageSipRoundtrip();

        long sum = current;
        int count = 1;

        // to calculate the MRCP average we take in consideration when smaller
        // than the average
        // In other words: if the MRCP request roundtrip is running means....
        // something is wrong....we need to take that into consideration
        if (current < mrcpAvg) {
            // This branch is reached only when the in-flight time is below the MRCP average, and
            // then the in-flight time is dropped. Otherwise the in-flight time alone is used, with
            // a count of 1.
            if (mrcpAvg > 0) {
                sum = mrcpAvg;
            } else {
                sum = 0;
                count = 0;
            }

            if (sipAvg > 0) {
                sum += sipAvg + 1000; // we add 1 second penalty

                count += 1;
            }
        }

        // The thresholds are strict. Above 4000 ms is Bad, above 2200 is Low, above 1500 is Fair
        // and anything above 0 is Good. With no samples and nothing in flight the sum is 0, which
        // gives Unknown.
        if ((count > 0) && (sum > 0)) {
            long avgAll = sum / count;
            if (avgAll > 4000) {
                return NetworkQuality.Bad;
            } else if (avgAll > 2200) {
                return NetworkQuality.Low;
            } else if (avgAll > 1500) {
                return NetworkQuality.Fair;
            } else if (avgAll > 0) {
                return NetworkQuality.Good;
            } else {
                return NetworkQuality.Unknown;
            }
        } else {
            return NetworkQuality.Unknown;
        }
    }

}
