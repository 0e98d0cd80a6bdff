/*
 * Accepts connections on the given server socket in a loop and hands each accepted socket to a new
 * RequestHandler thread, so clients are served at the same time. The loop ends when accept fails
 * after the socket has been closed; any other accept failure is printed and retried after a pause
 * of 1.5 seconds.
 */
package app.fileserver;

import app.telemetry.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class AcceptThread extends Thread {
    private final ServerSocket serverSocket;
    private boolean running = true;

    public AcceptThread(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        // The server must not keep the process alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        super.run();
        while (running) {
            try {
                Logger.debug("SP_ST FSThread", "Waiting for Encrypted File request...");
                final Socket socket = serverSocket.accept();
                Logger.debug("SP_ST FSThread", "Got a request from '%s'!", socket.getRemoteSocketAddress().toString());

                // Each connection gets its own thread, so a slow stream does not hold up the next
                // accept.
                final RequestHandler handler = new RequestHandler(socket);
                handler.start();
            } catch (IOException e) {
                // Accepting ends once the server socket is closed.
                if (serverSocket.isClosed()) {
                    break;
                }
                e.printStackTrace();
                try {
                    // The pause keeps a lasting accept error from spinning the loop.
                    Thread.sleep(1500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }
}
