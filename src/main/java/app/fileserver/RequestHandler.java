/*
 * Serves one client connection. It reads GET or HEAD request lines and checks that the requested
 * path lies inside the app's data folder. It answers with a 200 header and, for GET, the file's
 * bytes passed through a decryptor chosen by DecryptorFactory. run drives a loop over readRequest,
 * resolveDecrypted and streamFile. streamFile reads the decryptor field that resolveDecrypted
 * sets, so resolveDecrypted must run first for each request. When the loop ends or fails, the
 * socket is set to linger, the thread pauses, and the socket is closed.
 */
package app.fileserver;

import android.text.TextUtils;

import app.telemetry.Logger;
import com.velbetec.encrypt.DecryptorFactory;
import com.velbetec.encrypt.FileEncryptor;
import com.velbetec.speechtrainer.TrainerApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;

public class RequestHandler extends Thread {

    /**
     * Group 1 captures the path between the method and the protocol version: "GET /data/a.mp4
     * HTTP/1.1" gives "/data/a.mp4". find() also matches the pattern inside a longer line.
     */
    private static final java.util.regex.Pattern GET_PATTERN =
            java.util.regex.Pattern.compile("GET\\s+(.+)\\s+HTTP/\\d+.\\d+");

    private static final java.util.regex.Pattern HEAD_PATTERN =
            java.util.regex.Pattern.compile("HEAD\\s+(.+)\\s+HTTP/\\d+.\\d+");

    /**
     * The %name% placeholders are filled by String.replace in run; %content_header_line% becomes a
     * Content-Length line for GET and is removed for HEAD.
     */
    private static final String FILE_HEADER_DATA_TEMPLATE = "HTTP/1.1 200 OK\r\n" +
            "Date: %current_date%\r\n" +
            "Server: Example_File_Server_v1.0\r\n" +
            "Last-Modified: %creation_date%\r\n" +
            "ETag: \"%media_file_guid%\"\r\n" +
            "Accept-Ranges: bytes\r\n" +
            "%content_header_line%" +
            "Keep-Alive: timeout=5, max=100\r\n" +
            "Connection: Keep-Alive\r\n" +
            "Content-Type: %content_type%\r\n" +
            "\r\n";
    private final Socket socket;
    /**
     * Set by resolveDecrypted for each request and read by streamFile; it stays null until the
     * first request is resolved.
     */
    private FileEncryptor decryptor; // will be used to decrypt response data

    public RequestHandler(Socket pSocket) {
        socket = pSocket;
    }

    private File resolveDecrypted(File f) {
        // The decryptor chosen for the requested file also maps it to the file that is actually
        // read, and that file's length, date and bytes go into the response.
        decryptor = DecryptorFactory.decryptorFor(f);
        File res = decryptor.getEncryptedFile(f);
        Logger.debug("SP_ST FSvrHndlr", "Will use %s for decrypting file %s",
                decryptor.getClass().getName(), res.getAbsoluteFile().toString());
        return res;
    }

    /**
     * Only the app's own media is served: a path whose canonical form lies outside the data folder
     * ends the connection.
     */
    private static boolean isInDataFolder(File f) throws IOException {
        // The trailing separator keeps a sibling such as "/data/media2" from passing as inside
        // "/data/media". Canonical paths resolve ".." and symbolic links before the compare.
        String base = new File(TrainerApplication.getAppConfig().getDataFolder()).getCanonicalPath() + File.separator;
        return f.getCanonicalPath().startsWith(base);
    }

    private CharSequence httpDate(long timeStamp) {
        // Formats a millisecond time in GMT for the Date and Last-Modified headers.
        return new Date(timeStamp).toGMTString();
    }

    private Request readRequest(InputStream inputStream) throws IOException {
        final DataInputStream reader = new DataInputStream(inputStream);
        Request request = null;
        String line;
        // Waits for the request's lines until the blank line that ends its headers; null when the
        // other side closes the connection without a request.
        while ((line = reader.readLine()) != null) {
            Logger.debug("SP_ST FSvrHndlr", "Got HTTP request: '%s'", line);
            // A blank line ends the headers only after a request line has been seen; blank lines
            // before it are skipped.
            if (TextUtils.isEmpty(line)) {
                if (request != null) {
                    break;
                }
                continue;
            }
            // Only GET or HEAD lines are used, and other header lines match neither pattern and
            // are ignored. A later matching line replaces an earlier request.
            Matcher matcher = GET_PATTERN.matcher(line);
            if (matcher.find()) {
                final String fileName = matcher.group(1);
                Logger.info("SP_ST FSvrHndlr", "Got a request to stream '%s'. Loading file.", fileName);
                request = new Request(false, new File(fileName));
                continue;
            }
            matcher = HEAD_PATTERN.matcher(line);
            if (matcher.find()) {
                final String fileName = matcher.group(1);
                Logger.info("SP_ST FSvrHndlr", "Got a request to HEAD '%s'. Loading file.", fileName);
                request = new Request(true, new File(fileName));
                continue;
            }
        }
        return request;
    }

    private String mimeTypeOf(File f) {
        final String name = f.getName().toLowerCase();
        // Matching is by substring, so "clip.mp4.enc" also counts as mp4; the checks run in this
        // order and the first match wins.
        if (name.contains(".mp4")) {
            return "video/mp4";
        } else if (name.contains(".3gp")) {
            return "video/3gpp";
        } else if (name.contains(".mp3")) {
            return "audio/mpeg";
        } else if (name.contains(".png")) {
            return "image/png";
        } else if (name.contains(".jpg")) {
            return "image/jpeg";
        } else {
            // Any other name gets "video/" plus the text after its last dot, so "a.webm" gives
            // "video/webm". A name with no dot gives "video/" plus the whole name, since
            // lastIndexOf returns -1.
            return "video/" + f.getName().substring(name.lastIndexOf('.') + 1);
        }
    }

    private void writeHeader(OutputStream outputStream, byte[] fileHeaders) throws IOException {
        outputStream.write(fileHeaders, 0, fileHeaders.length);
        outputStream.flush();
        Logger.debug("SP_ST FSvrHndlr", "Header sent");
    }

    private void streamFile(OutputStream outputStream, final InputStream input) throws IOException {
        try {
            int sent = 0;
            final byte[] bytes = new byte[4096];
            int total = 0;
            // Each chunk of up to 4096 bytes goes through decryptor.decrypt in place in the buffer
            // before it is written; a read returning 0 or -1 ends the loop.
            while ((total = input.read(bytes, 0, bytes.length)) > 0) {
                decryptor.decrypt(bytes, 0, total);
                outputStream.write(bytes, 0, total);
                outputStream.flush();
                sent += total;
                Logger.debug("SP_ST FSvrHndlr", "Sent " + total + " total " + sent);
            }
            Logger.debug("SP_ST FSvrHndlr", "File stream. Sent " + sent);
        } finally {
            // The file stream is closed even when writing to the socket fails.
            input.close();
        }
    }

    @Override
    public void run() {
        super.run();
        File file = null;
        Request r = null;
        try {
            // A read that waits 20 seconds without data throws an IOException, which ends the loop
            // through the catch and closes the connection.
            socket.setSoTimeout(20000);
            // The connection stays open for further requests. It ends when the client closes it
            // and readRequest returns null, or when a requested path lies outside the data folder.
            while ((r = readRequest(socket.getInputStream())) != null && isInDataFolder(r.file)) {
                file = resolveDecrypted(r.file);
                // Every response gets a new random ETag.
                String header = FILE_HEADER_DATA_TEMPLATE
                        .replace("%creation_date%", httpDate(file.lastModified()))
                        .replace("%current_date%", httpDate(System.currentTimeMillis()))
                        .replace("%content_type%", mimeTypeOf(file))
                        .replace("%media_file_guid%", UUID.randomUUID().toString());

                if (r.headOnly) {
                    header = header
                            .replace("%content_header_line%", "");
                } else {
                    header = header
                            .replace("%content_header_line%", "Content-Length: %media_file_length%\r\n")
                            .replace("%media_file_length%", Long.toString(file.length()));
                }

                Logger.debug("SP_ST FSvrHndlr", "About to send HTTP response:\n" + header);
                writeHeader(socket.getOutputStream(), header.getBytes());
                if (r.headOnly) {
                    // HEAD sends only the header, then waits for the next request on the same
                    // connection.
                    continue;
                }
                final FileInputStream input = new FileInputStream(file);
                streamFile(socket.getOutputStream(), input);
            }
            Logger.debug("SP_ST FSvrHndlr", "Other side closed the connection!");
        } catch (IOException e) {
            Logger.logException("SP_ST FSvrHndlr", e);
        } finally {
            if (file != null) {
                Logger.debug("SP_ST FSvrHndlr", "Closing connection for %s", file.getAbsoluteFile().toString());
            } else {
                Logger.warning("SP_ST FSvrHndlr", "No file to stream! Exiting!");
            }
            try {
                // With linger on, close blocks while unsent data is still being delivered, up to
                // the linger time; the pause of 1.5 seconds comes before close.
                socket.setSoLinger(true, 10000);
                Thread.sleep(1500);
                socket.close();
            } catch (IOException | InterruptedException e) {
                Logger.logException("SP_ST FSvrHndlr", e);
            }

        }
    }

    /**
     * One parsed request line: the path to serve and whether only the header is wanted (HEAD).
     */
    private static class Request {
        public final boolean headOnly;
        public final File file;

        public Request(boolean headOnly, File file)  {
            this.headOnly = headOnly;
            this.file = file;
        }
    }
}
