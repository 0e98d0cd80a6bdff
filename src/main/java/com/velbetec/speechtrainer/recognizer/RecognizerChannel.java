/*
 * Keeps one SIP session and its MRCP recognition client open on a dedicated worker thread, and
 * serves recognition requests over that client. The worker connects when it starts, then sleeps up
 * to 20 seconds on stateLock between passes. On each wake-up it sends SIP and MRCP keep-alives,
 * releases the channel once the MRCP client reports expiry, or reconnects when onDisconnected has
 * set reconnectRequested. stateLock guards the client references, the listener and the reconnect
 * flag; stateMonitor guards connectionState, and awaitConnection blocks on it until connect
 * reports a result. close clears running and wakes the worker, which then detaches the clients,
 * closes them on a separate thread and releases the provider's channel.
 */
package com.velbetec.speechtrainer.recognizer;

import android.content.Context;

import app.telemetry.Logger;

import com.velbetec.speechtrainer.OriginOfLifeService;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.license2.LmsConnector;
import com.velbetec.speechtrainer.mrcp.MrcpClient;
import com.velbetec.speechtrainer.mrcp.Sentence;
import com.velbetec.speechtrainer.mrcp.SentenceResult;
import com.velbetec.speechtrainer.mrcp.SocketMrcpClient;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider.ConnectionState;
import com.velbetec.speechtrainer.recognizer.RecognizerChannelProvider.ManagedChannel;
import com.velbetec.speechtrainer.sip.SipClient;
import com.velbetec.speechtrainer.sip.SipClientFactory;

import java.io.IOException;

class RecognizerChannel implements ManagedChannel {
    /**
     * Held for the whole of client creation in connect, so the worker and a retrying sendRequest
     * never build clients at the same time.
     */
    private final Object connectLock = new Object();
    private final Object stateLock = new Object();
    private final Thread workerThread;
    private SipClient sipClient;
    private MrcpClient mrcpClient;
    /**
     * Incremented on every worker pass and reset once a pass gets past connect, so it counts
     * passes that failed in a row; shouldReconnect stops the loop when it reaches 10.
     */
    private int reconnectAttempts = 0;
    /**
     * Set at thread start and by onDisconnected; the worker calls connect only on a pass where it
     * is true.
     */
    private boolean reconnectRequested;
    /**
     * Kept here so a listener set before any connection exists is attached to each new MRCP client
     * in connect.
     */
    private SocketMrcpClient.MrcpEventListener recognitionListener = null;

    /**
     * Protects connectionState
     */
    private final Object stateMonitor = new Object();
    private ConnectionState connectionState = ConnectionState.Disconnected;
    /**
     * Cleared by close; shouldReconnect and the keep-alive branch check it so the worker winds
     * down.
     */
    private boolean running = true;

    public RecognizerChannel(final Context context) {
        workerThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Logger.info("SP_ST RecognizerChannel", "RecognizerChannel thread started!");

                // The token is handed back to releaseKeepAlive after the loop, so the keep-alive
                // spans the thread's whole life.
                final Object keepAliveToken = OriginOfLifeService.keepAlive(context);
                reconnectRequested = true;
                reconnectAttempts = 0;
                
                while (shouldReconnect()) {
                    try {
                        boolean reconnectRequest;

                        synchronized (stateLock) {
                            reconnectRequest = reconnectRequested;
                        }

                        // Counted before connect, so if connect throws on ten passes in a row the
                        // loop ends in shouldReconnect.
                        reconnectAttempts++;

                        if (reconnectRequest) {
                            connect();
                        }

                        synchronized (stateLock) {
                            reconnectAttempts = 0;
                            reconnectRequested = false;

                            // Sleeps up to 20 seconds, and onDisconnected and close notify
                            // stateLock to wake it early. wait releases the lock, so setListener,
                            // sendRequest and cancel can read the clients in the meantime.
                            stateLock.wait(1000 * 20);

                            if (running && !reconnectRequested && sipClient != null) {
                                // Expiry ends this channel: releaseChannel calls close, which
                                // clears running, so the loop stops and the next getChannel builds
                                // a new channel on demand.
                                if (mrcpClient.isExpired()) {
                                    Logger.info("SP_ST RecognizerChannel", "Closing recognizing channel due to inactivity. It will come up when needed.");
                                    RecognizerChannelProvider.releaseChannel();
                                } else {
                                    try {
                                        Logger.debug("SP_ST RecognizerChannel", "Performing keep alive SIP");
                                        sipClient.keepAlive();
                                        Logger.debug("SP_ST RecognizerChannel", "Performing keep alive MRCP");
                                        mrcpClient.checkConnection();
                                    } catch (Exception e) {
                                        // A failed keep-alive marks the channel Disconnected and
                                        // sets reconnectRequested, so the next pass reconnects.
                                        onDisconnected();
                                        Logger.error("SP_ST RecognizerChannel", "Failed to perform SIP keep-alive. Requesting channel recreation.");
                                    }
                                }
                            }
                        }
                    } catch (SecurityException e) {
                        // A SecurityException that escapes connect is not retried: releasing the
                        // channel clears running and stops the loop.
                        Logger.warning("SP_ST RecognizerChannel", "Got a security error from SIP server. Closing the connection.");
                        RecognizerChannelProvider.releaseChannel();
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            if (running) {
                                // Pauses 2.5 seconds before the next attempt so repeated failures
                                // do not spin; the pause is skipped once close has cleared
                                // running.
                                Thread.sleep(1000 * 2 + 500);
                            }
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                }

                // Runs after the loop ends for any reason, so the fields hold no clients once the
                // thread has finished.
                detachAndCloseClients();

                RecognizerChannelProvider.releaseChannel();

                OriginOfLifeService.releaseKeepAlive(context, keepAliveToken);
                Logger.info("SP_ST RecognizerChannel", "RecognizerChannel thread ended!");
            }
        };

        workerThread.start();
    }

    /**
     * Accepts nulls so it can close whatever a partly failed connect managed to create.
     */
    private void closeClients(SipClient sipClient, MrcpClient mrcpClient) {
        if (sipClient != null) {
            sipClient.close();
        }

        if (mrcpClient != null) {
            mrcpClient.close();
        }
    }

    /**
     * Both references are swapped to null under stateLock before closing, so sendRequest and
     * cancel read null until connect stores new clients.
     */
    private void detachAndCloseClients() {
        final SipClient sipClient;
        final MrcpClient mrcpClient;

        synchronized (stateLock) {
            sipClient = this.sipClient;
            this.sipClient = null;
            mrcpClient = this.mrcpClient;
            this.mrcpClient = null;
        }

        // Close the SIP client first, then the MRCP client, off the caller's thread
        new Thread() {
            @Override
            public void run() {
                super.run();
                closeClients(sipClient, mrcpClient);
            }
        }.start();
    }

    private void connect() throws IOException {
        // Detaches any existing clients before building new ones, so the fields hold at most one
        // pair.
        detachAndCloseClients();

        SipClient sipClient = null;
        MrcpClient mrcpClient = null;

        synchronized (connectLock) {
            try {
                Logger.info("SP_ST RecognizerChannel", String.format("Connecting to SIP server at %s:%d",
                        TrainerApplication.getAppConfig().getSipServerAddress(), TrainerApplication.getAppConfig().getServerPort()));

                sipClient = SipClientFactory.create();

                Logger.debug("SP_ST RecognizerChannel", "Creating MRCP channel...");
                mrcpClient = sipClient.open();
                mrcpClient.setListener(recognitionListener);
            } catch (IOException e) {
                // Setting the error state and calling notifyAll wakes awaitConnection callers at
                // once instead of leaving them to run out their timeout.
                synchronized (stateMonitor) {
                    connectionState = ConnectionState.NetworkError;
                    stateMonitor.notifyAll();
                }

                closeClients(sipClient, mrcpClient);

                throw e;
            } catch (SecurityException e) {
                synchronized (stateMonitor) {
                    // isLicenseValid for the current session's user picks the state: true gives
                    // NoLicenseError, false gives NoSessionKeyError.
                    connectionState = LmsConnector.isLicenseValid(TrainerApplication.getTrainingSession().getAccount().getUserId()) ?
                            ConnectionState.NoLicenseError : ConnectionState.NoSessionKeyError;
                    stateMonitor.notifyAll();
                }
                
                closeClients(sipClient, mrcpClient);
                
            	throw e;
            }
        }

        // The new clients are stored only after both exist and the listener is set, so readers
        // never see a half-built pair.
        synchronized (stateLock) {
            this.sipClient = sipClient;
            this.mrcpClient = mrcpClient;
        }

        synchronized (stateMonitor) {
            connectionState = ConnectionState.Connected;
            stateMonitor.notifyAll();
        }
    }

    @Override
    public SentenceResult recognize(Sentence[] sentences) throws IOException {
        return sendRequest(sentences, false);
    }

    /**
     * With retry false, an IOException from the current client sets NetworkError and is rethrown.
     * With retry true, the channel reconnects once and the request is sent again with retry false.
     * If the client was replaced while the request ran, the request goes to the replacement and no
     * error state is set.
     */
    private SentenceResult sendRequest(Sentence[] sentences, boolean retry) throws IOException {
        MrcpClient client;

        synchronized (stateLock) {
            client = mrcpClient;
        }

        try {
            if (client == null) {
                Logger.warning("SP_ST RecognizerChannel", "No MRCP client! Returning null response.");
                throw new IOException("No MRCP Client");
            } else {
                return client.recognize(sentences);
            }
        } catch (IOException ioe) {
            boolean same;

            synchronized (stateLock) {
                // The reference comparison tells whether a reconnect swapped the client during the
                // call; only a failure of the current client counts as a network error.
                same = client == mrcpClient;
            }

            if (same) {
                synchronized (stateMonitor) {
                    connectionState = ConnectionState.NetworkError;
                }

                ioe.printStackTrace();

                if (!retry) {
                    throw ioe;
                } else {
                    Logger.warning("SP_ST RecognizerChannel", "Got IO error from socket, will try to reconnect once...");
                    connect();

                    return sendRequest(sentences, false);
                }
            } else {
                return sendRequest(sentences, false);
            }
        }
    }

    /**
     * Ends the worker loop after close has run, after 10 counted attempts (the counter is reset
     * when this happens), or when LmsConnector reports SIP as unavailable.
     */
    private boolean shouldReconnect() {
        if (!running) {
            Logger.debug("SP_ST RecognizerChannel", "Recognizer channel is marked as NOT WORKING");
            return false;
        }

        if (reconnectAttempts >= 10) {
            Logger.warning("SP_ST RecognizerChannel", "Tried to re-connect to SIP server way too many times (" + reconnectAttempts + " times). I'll give up.");
            reconnectAttempts = 0;
            return false;
        } else {
            return LmsConnector.isSipAvailable();
        }
    }

    /**
     * Resets the attempt count, sets reconnectRequested and wakes the worker, whose next pass
     * calls connect.
     */
    @Override
    public void onDisconnected() {
        Logger.debug("SP_ST RecognizerChannel", "Sip/Mrcp clients are disconnected! Requesting reconnecting");

        synchronized (stateMonitor) {
            connectionState = ConnectionState.Disconnected;
        }

        synchronized (stateLock) {
            reconnectAttempts = 0;
            reconnectRequested = true;
            stateLock.notifyAll();
        }
    }

    /**
     * Only a Connected state is downgraded, so an error state stays visible to awaitConnection
     * callers. The notify wakes the worker from its 20-second wait so it sees running false and
     * exits.
     */
    public void close() {
        synchronized (stateMonitor) {
            if (connectionState == ConnectionState.Connected) {
                connectionState = ConnectionState.Disconnected;
            }
        }

        running = false;

        synchronized (stateLock) {
            stateLock.notifyAll();
        }
    }

    /**
     * Returns Connected at once if already connected. Otherwise it waits on stateMonitor,
     * recomputing the remaining time after each wake-up, and returns whatever state holds when the
     * channel connects or the time runs out, which may be an error state. With a 5000 ms timeout
     * and a NetworkError wake-up after 2000 ms, it waits again for about 3000 ms. A timeout of
     * zero or less returns the current state without waiting, and an interruption returns
     * Disconnected.
     */
    @Override
    public ConnectionState awaitConnection(int timeoutMillis) {
        synchronized (stateMonitor) {
            if (connectionState != ConnectionState.Connected) {
                try {
                    long finishTime = System.currentTimeMillis() + timeoutMillis;
                    long waitTime = timeoutMillis;

                    while (connectionState != ConnectionState.Connected && waitTime > 0) {
                        if (TrainerApplication.getAppConfig().isDebugLogEnabled()) {
                            Logger.debug("SP_ST RecognizerChannel", "Waiting for connection for " + waitTime + "ms...");
                        }

                        stateMonitor.wait(waitTime);
                        waitTime = finishTime - System.currentTimeMillis();
                    }

                    Logger.info("SP_ST RecognizerChannel", "Done waiting for connection. Connection state is " + connectionState);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return ConnectionState.Disconnected;
                }
            } else {
                return ConnectionState.Connected;
            }

            return connectionState;
        }
    }

    /**
     * Stores the listener for clients that connect builds later and applies it to the current
     * client, if there is one.
     */
    @Override
    public void setListener(SocketMrcpClient.MrcpEventListener listener) {
        synchronized (stateLock) {
            recognitionListener = listener;

            if(mrcpClient != null) {
                mrcpClient.setListener(recognitionListener);
            }
        }
    }

    /**
     * Forwards a cancel to the current MRCP client; with no client it only logs a warning.
     */
    @Override
    public void cancel() {
        MrcpClient client;

        synchronized (stateLock) {
            client = mrcpClient;
        }

        if (client == null) {
            Logger.warning("SP_ST RecognizerChannel", "No MRCP client! Returning null response.");
        } else {
            client.cancel();
        }
    }
}
