/*
 * Stand-in for the speech recogniser server: one MRCP RECOGNIZE. It can't recognise speech, so it
 * answers from the audio it got. Decoded frames whose RMS reaches SPEECH_RMS count as speech; the
 * first one sends START-OF-INPUT. No speech within No-Input-Timeout gives "001 no-match". After
 * speech, Speech-Complete-Timeout of silence (or Recognition-Timeout since its start) ends the
 * utterance, timed by the audio itself, so the same audio gives the same answer; if packets stop
 * coming, the gap counts as silence. The match is the grammar phrase whose expected length
 * (MS_PER_LETTER per letter) is nearest the voiced time; a fit under a quarter is a no-match.
 * Confidence = 70 % fit + 30 % loudness (-40 dBFS = 0, -20 dBFS = 1); 75+ gives 3 stars, 50+ 2,
 * else 1. Each word gets its share of the utterance by letters, and its own confidence from the
 * voiced part and loudness of that share. The result goes out in the body the client parses.
 * Confidence-Threshold (0.9 from the client) is not applied: it isn't on this 0-99 scale.
 */
package recognizer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Recognition {
    private static final double SPEECH_RMS = 500; // about -36 dBFS
    private static final double MS_PER_LETTER = 60;
    private static final long IDLE_MS = 1000; // no packet for this long: the stream has stopped
    /** "$option1 = text {option1};" rules of the client's ABNF grammar ("a | b" for alternatives); the text may be Base64 over several lines. */
    private static final Pattern RULE = Pattern.compile("\\$\\w+\\s*=\\s*([^{};$]*?)\\s*\\{\\s*\\w+\\s*\\}\\s*;");

    final String id;
    private final OutputStream out;
    private final String channel;
    private final List<String> phrases;
    private final int noInputMs;
    private final int completeMs;
    private final int recognitionMs;
    private final List<double[]> frames = new ArrayList<>(); // {duration ms, rms}
    private final long started = System.currentTimeMillis();
    private long lastPacket;
    private double audioMs;
    private double onsetMs;
    private double lastSpeechMs;
    private int onset = -1;
    private int last = -1;
    private boolean done;

    private Recognition(OutputStream out, String id, String channel, List<String> phrases, String head) {
        this.out = out;
        this.id = id;
        this.channel = channel;
        this.phrases = phrases;
        noInputMs = timeout(head, "No-Input-Timeout", 5000);
        completeMs = timeout(head, "Speech-Complete-Timeout", 1000);
        recognitionMs = timeout(head, "Recognition-Timeout", 10000);
    }

    /** Null when the grammar holds no phrase. */
    static Recognition create(OutputStream out, String id, String channel, String head, String grammar) {
        List<String> phrases = new ArrayList<>();
        for (Matcher m = RULE.matcher(grammar); m.find(); ) {
            String text = m.group(1).trim();
            // The client sends normalized text (lower case, digits, spaces, " | " between alternatives), or its Base64.
            if (!text.matches("[a-z0-9_ |]*")) {
                try {
                    text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
                } catch (IllegalArgumentException notBase64) {
                    // kept as sent
                }
            }
            for (String alternative : text.split("\\|")) {
                alternative = alternative.toLowerCase(Locale.ENGLISH).replaceAll("[^\\w\\s]+", "").replaceAll("\\s+", " ").trim();
                if (!alternative.isEmpty()) {
                    phrases.add(alternative);
                }
            }
        }
        return phrases.isEmpty() ? null : new Recognition(out, id, channel, phrases, head);
    }

    private static int timeout(String head, String name, int otherwise) {
        try {
            return Integer.parseInt(RecognizerServer.header(head, name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    synchronized void onAudio(short[] pcm, double ms) {
        if (done) {
            return;
        }
        lastPacket = System.currentTimeMillis();
        double sum = 0;
        for (short v : pcm) {
            sum += (double) v * v;
        }
        double rms = pcm.length == 0 ? 0 : Math.sqrt(sum / pcm.length);
        frames.add(new double[] {ms, rms});
        audioMs += ms;
        if (rms >= SPEECH_RMS) {
            if (onset < 0) {
                onset = frames.size() - 1;
                onsetMs = audioMs - ms;
                send("START-OF-INPUT " + id + " IN-PROGRESS", "", "");
            }
            last = frames.size() - 1;
            lastSpeechMs = audioMs;
        }
        check(audioMs);
    }

    synchronized void tick(long now) {
        long idle = now - (lastPacket == 0 ? started : lastPacket);
        if (!done && idle >= IDLE_MS) {
            check(audioMs + idle);
        }
    }

    /** Ends it without an answer (STOP); true if it was still running. */
    synchronized boolean stop() {
        boolean running = !done;
        done = true;
        return running;
    }

    private void check(double now) {
        if (onset < 0 ? now >= noInputMs : now - lastSpeechMs >= completeMs || now - onsetMs >= recognitionMs) {
            done = true;
            String body = onset < 0 ? "" : result();
            send("RECOGNITION-COMPLETE " + id + " COMPLETE",
                    "Completion-Cause: " + (body.isEmpty() ? "001 no-match" : "000 success") + "\r\n", body);
        }
    }

    private static double loudness(double rms) {
        return Math.max(0, Math.min(1, (20 * Math.log10(rms / 32768) + 40) / 20));
    }

    private static int letters(String s) {
        return s.replaceAll("[^a-z0-9]", "").length();
    }

    private static String score(int confidence, int grade) {
        return String.format(Locale.ROOT, "%d.0%d", confidence, grade);
    }

    /** The NLSML body for the best-fitting phrase, or "" for a no-match. */
    private String result() {
        double voiced = 0;
        double loud = 0;
        int count = 0;
        for (int i = onset; i <= last; i++) {
            if (frames.get(i)[1] >= SPEECH_RMS) {
                count++;
                voiced += frames.get(i)[0];
                loud += loudness(frames.get(i)[1]);
            }
        }
        String best = null;
        double fit = 0;
        for (String p : phrases) {
            double expected = MS_PER_LETTER * letters(p);
            double f = expected == 0 ? 0 : Math.min(voiced / expected, expected / voiced);
            if (f > fit) {
                fit = f;
                best = p;
            }
        }
        if (fit < 0.25) {
            return "";
        }
        int confidence = (int) Math.min(99, Math.round(100 * (0.7 * fit + 0.3 * loud / count)));
        StringBuilder words = new StringBuilder();
        int total = letters(best);
        int span = last - onset + 1;
        int from = onset;
        int sofar = 0;
        for (String w : best.split(" ")) {
            sofar += letters(w);
            int to = onset + (int) Math.round((double) span * sofar / total);
            int c = 0;
            double l = 0;
            for (int i = from; i < to; i++) {
                if (frames.get(i)[1] >= SPEECH_RMS) {
                    c++;
                    l += loudness(frames.get(i)[1]);
                }
            }
            int wc = to == from ? 0 : (int) Math.min(99, Math.round(100 * (0.6 * c / (to - from) + 0.4 * (c == 0 ? 0 : l / c))));
            words.append("<input mode=\"speech\" confidence=\"").append(score(wc, wc >= 75 ? 3 : wc >= 50 ? 2 : wc >= 25 ? 1 : 0))
                    .append("\">").append(w).append("</input>\r\n");
            from = to;
        }
        return "<?xml version=\"1.0\"?>\r\n<result>\r\n<interpretation grammar=\".SENTENCE\" confidence=\""
                + score(confidence, confidence >= 75 ? 3 : confidence >= 50 ? 2 : 1) + "\">\r\n<instance>" + best
                + "</instance>\r\n" + words + "</interpretation>\r\n</result>\r\n";
    }

    private void send(String line, String headers, String body) {
        try {
            RecognizerServer.sendMrcp(out, line, channel, headers, body);
        } catch (IOException ignored) {
            // the client has gone; nothing to answer
        }
    }
}
