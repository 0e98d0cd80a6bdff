/*
 * Stand-in for the speech recogniser server, which can't be had. It speaks the protocol that the
 * app's client writes and parses (sip/, mrcp/, rtp/, net/SocketReader): SIP over TCP (INVITE with
 * an SDP offer, ACK, BYE, OPTIONS), MRCPv2 over TCP (RECOGNIZE, STOP) and RTP audio over UDP in
 * the client's framing. It can't recognise speech: Recognition answers from the audio received.
 * It binds only to 127.0.0.1; main() serves SIP on port 8060 (the app's fixed port).
 */
package recognizer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RecognizerServer {
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)Content-Length\\s*:\\s*(\\d+)");

    /** One SIP dialog: its MRCP channel and the UDP socket that receives its audio. */
    private static final class Session {
        final String callId;
        final String channel;
        final DatagramSocket rtp;
        final FrameDecoder decoder;
        volatile Recognition active;

        Session(String callId, String channel, DatagramSocket rtp, FrameDecoder decoder) {
            this.callId = callId;
            this.channel = channel;
            this.rtp = rtp;
            this.decoder = decoder;
        }

        void close() {
            Recognition r = active;
            if (r != null) {
                r.stop();
            }
            rtp.close();
        }
    }

    private final InetAddress host;
    private final ServerSocket sip;
    private final ServerSocket mrcp;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>(); // by channel id
    private final Set<Closeable> connections = ConcurrentHashMap.newKeySet();
    private int nextId = 0;

    private RecognizerServer(int sipPort) throws IOException {
        host = InetAddress.getByName("127.0.0.1");
        sip = new ServerSocket(sipPort, 50, host);
        mrcp = new ServerSocket(0, 50, host);
        acceptLoop(sip, true);
        acceptLoop(mrcp, false);
    }

    /** Starts serving SIP on 127.0.0.1:sipPort (0 = any free port); MRCP and RTP ports are free ones. */
    public static RecognizerServer start(int sipPort) {
        try {
            return new RecognizerServer(sipPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getSipPort() {
        return sip.getLocalPort();
    }

    public void stop() {
        close(sip);
        close(mrcp);
        for (Closeable c : connections) {
            close(c);
        }
        for (Session s : sessions.values()) {
            s.close();
        }
        sessions.clear();
    }

    public static void main(String[] args) throws InterruptedException {
        RecognizerServer server = start(8060);
        System.out.println("Recogniser stand-in: SIP on 127.0.0.1:" + server.getSipPort()
                + ", MRCP on 127.0.0.1:" + server.mrcp.getLocalPort());
        Thread.currentThread().join();
    }

    private synchronized int nextId() {
        return ++nextId;
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "recognizer-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop(ServerSocket server, boolean isSip) {
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    s.setTcpNoDelay(true);
                    connections.add(s);
                    daemon(() -> {
                        try {
                            if (isSip) {
                                serveSip(s);
                            } else {
                                serveMrcp(s);
                            }
                        } catch (IOException ignored) {
                            // the peer went away
                        } finally {
                            connections.remove(s);
                            close(s);
                        }
                    });
                } catch (IOException ignored) {
                    // closed by stop()
                }
            }
        });
    }

    /** One message as the client frames it: the header up to a blank line, then Content-Length bytes. Null at end of stream. */
    static String[] readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0; // how much of "\r\n\r\n" was just read
        while (matched < 4) {
            int b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        String header = head.toString(StandardCharsets.ISO_8859_1);
        Matcher m = CONTENT_LENGTH.matcher(header);
        byte[] body = in.readNBytes(m.find() ? Integer.parseInt(m.group(1)) : 0);
        return new String[] {header, new String(body, StandardCharsets.UTF_8)};
    }

    /** The value of a header line, trimmed, or "" when absent. */
    static String header(String text, String name) {
        Matcher m = Pattern.compile("(?im)^" + Pattern.quote(name) + "\\s*:[ \\t]*(.*?)\\s*$").matcher(text);
        return m.find() ? m.group(1) : "";
    }

    private static String sdp(String body, String regex) {
        Matcher m = Pattern.compile("(?m)^" + regex).matcher(body);
        return m.find() ? m.group(1) : "";
    }

    private void serveSip(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String tag = "rec" + nextId();
        List<Session> opened = new ArrayList<>();
        try {
            for (String[] m; (m = readMessage(in)) != null; ) {
                String method = m[0].substring(0, Math.max(0, m[0].indexOf(' ')));
                String status = "200 OK";
                String body = "";
                if (method.equals("ACK")) {
                    continue;
                } else if (method.equals("INVITE")) {
                    String audio = sdp(m[1], "m=audio\\s+(\\d+\\s+RTP/AVP\\s+\\d+)");
                    // The key and signature come from the LMS sign-in: no key, no session.
                    if (sdp(m[1], "a=key:(\\S*)").isEmpty() || sdp(m[1], "a=sig:(\\S*)").isEmpty()) {
                        status = "403 Forbidden";
                    } else if (audio.isEmpty()) {
                        status = "488 Not Acceptable Here";
                    } else {
                        String pt = audio.replaceAll(".*\\s", "");
                        String codec = sdp(m[1], "a=rtpmap:" + pt + "\\s+([^/\\s]+)");
                        String rate = sdp(m[1], "a=rtpmap:" + pt + "\\s+[^/\\s]+/(\\d+)");
                        Session s = open(header(m[0], "Call-ID"), codec, rate.isEmpty() ? 8000 : Integer.parseInt(rate));
                        opened.add(s);
                        body = "v=0\r\no=- " + nextId() + " 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                                + "m=application " + mrcp.getLocalPort() + " TCP/MRCPv2 1\r\n"
                                + "a=setup:passive\r\na=connection:new\r\na=channel:" + s.channel + "\r\na=cmid:1\r\n"
                                + "m=audio " + s.rtp.getLocalPort() + " RTP/AVP " + pt + "\r\n"
                                + "a=rtpmap:" + pt + " " + codec + "/" + rate + "\r\na=recvonly\r\na=mid:1\r\n";
                    }
                } else if (method.equals("BYE")) {
                    String callId = header(m[0], "Call-ID");
                    for (Session s : opened) {
                        if (s.callId.equals(callId) && sessions.remove(s.channel) != null) {
                            s.close();
                        }
                    }
                } else if (!method.equals("OPTIONS")) {
                    status = "405 Method Not Allowed";
                }
                String self = "<sip:127.0.0.1:" + getSipPort() + ">";
                String reply = "SIP/2.0 " + status + "\r\nVia: " + header(m[0], "Via") + "\r\nFrom: " + header(m[0], "From")
                        + "\r\nTo: " + self + ";tag=" + tag + "\r\nCall-ID: " + header(m[0], "Call-ID")
                        + "\r\nCSeq: " + header(m[0], "CSeq") + "\r\nContact: " + self
                        + "\r\nAllow: INVITE, ACK, BYE, OPTIONS\r\n"
                        + (body.isEmpty() ? "" : "Content-Type: application/sdp\r\n")
                        + "Content-Length: " + body.length() + "\r\n\r\n" + body;
                socket.getOutputStream().write(reply.getBytes(StandardCharsets.ISO_8859_1));
            }
        } finally {
            // a dropped connection ends its dialogs as a BYE would
            for (Session s : opened) {
                sessions.remove(s.channel);
                s.close();
            }
        }
    }

    private Session open(String callId, String codec, int rate) throws IOException {
        DatagramSocket rtp = new DatagramSocket(new InetSocketAddress(host, 0));
        rtp.setSoTimeout(50);
        Session s = new Session(callId, String.format("%08X@speechrecog", nextId()), rtp, new FrameDecoder(codec, rate));
        sessions.put(s.channel, s);
        daemon(() -> receiveRtp(s));
        return s;
    }

    /** Reads the client's RTP packets: a 12-byte header (plus CSRCs), then frames each led by one length byte. */
    private static void receiveRtp(Session s) {
        byte[] buf = new byte[4096];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (!s.rtp.isClosed()) {
            try {
                packet.setLength(buf.length);
                s.rtp.receive(packet);
                int off = 12 + 4 * (buf[0] & 0x0F);
                int end = packet.getLength();
                while ((buf[0] & 0xC0) == 0x80 && off < end) {
                    int n = buf[off++] & 0xFF;
                    if (n == 0 || off + n > end) {
                        break;
                    }
                    short[] pcm = s.decoder.decode(buf, off, n);
                    off += n;
                    Recognition r = s.active;
                    if (r != null) {
                        r.onAudio(pcm, pcm.length * 1000.0 / s.decoder.rate);
                    }
                }
            } catch (SocketTimeoutException e) {
                // no packet: the timers below still run
            } catch (IOException e) {
                break;
            }
            Recognition r = s.active;
            if (r != null) {
                r.tick(System.currentTimeMillis());
            }
        }
    }

    private void serveMrcp(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        for (String[] m; (m = readMessage(in)) != null; ) {
            String[] start = m[0].trim().split("\\s+", 5); // MRCP/2.0 <length> <method> <request-id>
            if (start.length < 4) {
                continue;
            }
            String method = start[2];
            String id = start[3];
            String channel = header(m[0], "Channel-Identifier");
            Session s = sessions.get(channel);
            if (s == null) {
                sendMrcp(out, id + " 405 COMPLETE", channel, "", "");
                continue;
            }
            Recognition old = s.active;
            if (method.equals("RECOGNIZE")) {
                Recognition r = Recognition.create(out, id, channel, m[0], m[1]);
                if (r == null) {
                    sendMrcp(out, id + " 407 COMPLETE", channel, "Completion-Cause: 004 grammar-load-failure\r\n", "");
                    continue;
                }
                if (old != null) {
                    old.stop();
                }
                sendMrcp(out, id + " 200 IN-PROGRESS", channel, "", "");
                s.active = r;
            } else if (method.equals("STOP")) {
                s.active = null;
                boolean stopped = old != null && old.stop();
                sendMrcp(out, id + " 200 COMPLETE", channel, stopped ? "Active-Request-Id-List: " + old.id + "\r\n" : "", "");
            } else {
                sendMrcp(out, id + " 401 COMPLETE", channel, "", "");
            }
        }
    }

    /** Writes "MRCP/2.0 <length> <line>", where the length counts the whole message, its own digits included. */
    static void sendMrcp(OutputStream out, String line, String channel, String headers, String body) throws IOException {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        String rest = " " + line + "\r\nChannel-Identifier: " + channel + "\r\n" + headers
                + (content.length == 0 ? "" : "Content-Type: application/nlsml+xml\r\nContent-Length: " + content.length + "\r\n")
                + "\r\n" + body;
        int base = "MRCP/2.0 ".length() + rest.getBytes(StandardCharsets.UTF_8).length;
        int length = base;
        while (length != base + Integer.toString(length).length()) {
            length = base + Integer.toString(length).length();
        }
        synchronized (out) {
            out.write(("MRCP/2.0 " + length + rest).getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
