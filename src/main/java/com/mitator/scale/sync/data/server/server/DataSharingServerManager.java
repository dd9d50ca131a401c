/*
 * Controls DataSharingServerService and carries its state to the app by broadcast. One instance,
 * created lazily under a lock, keeps the Context given on first use and an explicit Intent for
 * starting and stopping the service. The service calls the static broadcast methods, which send an
 * Intent with the feature sync action holding a command code and an optional message. A receiver
 * registered through registerReceiver with the same action gets them.
 */
package com.mitator.scale.sync.data.server.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mitator.scale.sync.data.config.SyncExceptionLogger;

public class DataSharingServerManager {
    private static final Object LOCK = new Object();
    private static DataSharingServerManager instance;

    public static final String FEATURE_SYNC_RECEIVER_ACTION = "com.mitator.andserver.receiver.feature_sync";
    public static final String FEATURE_SYNC_CMD_KEY = "FEATURE_SYNC_CMD_KEY";
    public static final String FEATURE_SYNC_MESSAGE_KEY = "FEATURE_SYNC_MESSAGE_KEY";
    /**
     * Command codes stored under FEATURE_SYNC_CMD_KEY; the stop command carries a null message.
     */
    public static final int FEATURE_SYNC_START = 1;
    public static final int FEATURE_SYNC_ERROR = 2;
    public static final int FEATURE_SYNC_STOP = 4;

    private Context context;
    private Intent serviceIntent;

    private DataSharingServerManager(Context context) {
        // Stored as given, not as the application context, so the first caller's Context stays
        // referenced for the life of the singleton.
        this.context = context;
        serviceIntent = new Intent(this.context, DataSharingServerService.class);
    }

    public void registerReceiver(BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter(FEATURE_SYNC_RECEIVER_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }

    public static DataSharingServerManager getInstance(Context context) {
        synchronized (LOCK) {
            if(instance == null) {
                instance = new DataSharingServerManager(context);
            }
        }
        return instance;
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unregistering a receiver that was never registered throws IllegalArgumentException; it
        // is caught and logged so the caller continues.
        try {
            context.unregisterReceiver(receiver);
        } catch(Exception exception) {
            SyncExceptionLogger.logError("server manager unRegister exception:", exception);
        }

    }

    public void stopService() {
        context.stopService(serviceIntent);
    }

    public void startService() {
        // A call while the service already runs still reaches onStartCommand, which calls server
        // startup again.
        context.startService(serviceIntent);
    }

    public static void broadcastError(Context context, String message) {
        sendSyncBroadcast(context, FEATURE_SYNC_ERROR, message);
    }

    public static void broadcastStopped(Context context) {
        sendSyncBroadcast(context, FEATURE_SYNC_STOP, null);
    }

    public static void broadcastStarted(Context context, String message) {
        sendSyncBroadcast(context, FEATURE_SYNC_START, message);
    }

    /**
     * The Intent sets only the action and no component, so it is matched by intent filter.
     */
    private static void sendSyncBroadcast(Context context, int cmdValue, String message) {
        Intent intent = new Intent(FEATURE_SYNC_RECEIVER_ACTION);
        intent.putExtra(FEATURE_SYNC_CMD_KEY, cmdValue);
        intent.putExtra(FEATURE_SYNC_MESSAGE_KEY, message);
        context.sendBroadcast(intent);
    }
}
