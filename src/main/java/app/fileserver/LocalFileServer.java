/*
 * Runs an HTTP server that listens only on the loopback address, on a port the system picks. It
 * rewrites file URIs whose file is missing on disk into URLs on that server. The constructor binds
 * the socket and starts an AcceptThread at once; close() shuts the socket, which ends that
 * thread's loop.
 */
package app.fileserver;

import android.net.Uri;

import app.telemetry.Logger;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class LocalFileServer {

    private final String urlTemplate;
    private final AcceptThread listener;
    private final ServerSocket serverSocket;

    public LocalFileServer() throws IOException {
        final int backlog = 3;
        final String host = "127.0.0.1";
        serverSocket = new ServerSocket(0, backlog, InetAddress.getByName(host));
        serverSocket.setReuseAddress(true);
        int port = serverSocket.getLocalPort();
        urlTemplate = String.format("http://%s:%d%s", host, port, "%s");
        Logger.debug("SP_ST FSvr", "Starting local encrypted file server on local address %s on port %d. Template is '%s'",
                host, port, urlTemplate);
        listener = new AcceptThread(serverSocket);
        listener.start();
    }

    public Uri toLocalUri(Uri mediaUri) {
        if (mediaUri == null || mediaUri.getScheme() == null || !mediaUri.getScheme().equalsIgnoreCase("file")) {
            // not a file URI
            return mediaUri;
        }
        if (new File(mediaUri.getPath()).exists()) {
            // an existing file is used as it is
            return mediaUri;
        }
        return Uri.parse(String.format(urlTemplate, mediaUri.getPath()));
    }

    /**
     * Stops accepting requests; the accept thread ends.
     */
    public void close() throws IOException {
        serverSocket.close();
    }
}
