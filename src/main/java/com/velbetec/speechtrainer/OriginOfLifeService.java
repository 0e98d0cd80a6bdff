package com.velbetec.speechtrainer;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;

public class OriginOfLifeService extends Service
{
    private class KeepAliveBinder extends Binder
    {
    }

    private final IBinder binder = new KeepAliveBinder();

    private static int connectionCount = 0;

    /**
     * Create a [android.content.ServiceConnection] for our service.
     * The connection is tracked statically for debugging and nothing else.
     *
     * @return the newly instantiated [android.content.ServiceConnection]
     */
    private static ServiceConnection createConnection()
    {
        return new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                ++connectionCount;
                AppLogKt.debugTagged("OriginOfLifeService", "onConnected to BoundService Now have" + connectionCount + "bound objects.");
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                --connectionCount;
                AppLogKt.debugTagged("OriginOfLifeService", "onDisconnected from BoundService. Now have" + connectionCount + "bound objects.");
            }
        };
    }

    /**
     * Keep the service alive by binding to it.
     *
     * @param context calling instance
     * @return an Object instance of the new connection
     */
    public static Object keepAlive(final Context context)
    {
        return bindKeepAlive(context, -1, -1, null, null);
    }

    /**
     * Synchronized call binding a new connection to the local Service.
     * The connection's existence implies the Service is alive.
     *
     * @param context                calling instance
     * @param postsPerNotification   unused
     * @param timeBetweenNotification unused
     * @param title                  unused
     * @param text                   unused
     * @return the new connection interface
     */
    private static synchronized Object bindKeepAlive(final Context context,
                                                     final int postsPerNotification,
                                                     final int timeBetweenNotification,
                                                     final String title,
                                                     final String text)
    {
        AppLogKt.debugTagged("OriginOfLifeService", "keepMeAlive called");
        final ServiceConnection connection = createConnection();

        boolean actuallyBound = context.bindService(new Intent(context, OriginOfLifeService.class), connection, Context.BIND_AUTO_CREATE
                        | Context.BIND_NOT_FOREGROUND);
        AppLogKt.debugTagged("OriginOfLifeService", "?: Did `bindService` call return success: " + actuallyBound);

        return connection;
    }

    /**
     * Release the Service to die.
     *
     * @param context    the calling context
     * @param connection the existing service connection interface
     */
    public synchronized static void releaseKeepAlive(final Context context, final Object connection)
    {
        Logger.debug("OriginOfLifeService", "noNeedToKeepMeAlive called.");
        context.unbindService((ServiceConnection) connection);
        context.stopService(new Intent(context, OriginOfLifeService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("OriginOfLifeService", "onBind: " + intent);
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug("OriginOfLifeService", "Created!");
    }

    @Override
    public void onDestroy() {
        Logger.debug("OriginOfLifeService", "Destroy!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("OriginOfLifeService", "Received start id " + startId + ": " + intent);
        // Sticky: keep running until explicitly stopped.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("OriginOfLifeService", "onUnbind: " + intent);
        return super.onUnbind(intent);
    }
}
