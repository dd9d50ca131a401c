/*
 * Android service hosting an AndServer web server on port 20234 with a 30 second timeout. The
 * server is built in onCreate, started by each onStartCommand and shut down in onDestroy. Its
 * listener reports lifecycle events through DataSharingServerManager broadcasts: the start
 * broadcast carries the local host address, and the error broadcasts carry the exception message.
 */
package com.mitator.scale.sync.data.server.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mitator.scale.sync.data.config.SyncExceptionLogger;
import com.mitator.scale.sync.data.util.FileLogger;
import com.mitator.scale.sync.data.util.LocalAddressResolver;
import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class DataSharingServerService extends Service {

    private Server server;

    @Override
    public void onCreate() {
        server = AndServer.webServer(this)
                .port(20234)
                .timeout(30, TimeUnit.SECONDS)
                .listener(new Server.ServerListener() {
                    @Override
                    public void onStarted() {
                        try {
                            // This is your service's IP address.
                            InetAddress inetAddress = LocalAddressResolver.resolveLocalAddress();

                            // Fallback sent when resolveLocalAddress returns null.
                            String hostAddress = "0.0.0.0";
                            if (inetAddress != null) {
                                hostAddress = inetAddress.getHostAddress();
                            }
                            FileLogger.log("server service onStarted");
                            DataSharingServerManager.broadcastStarted(DataSharingServerService.this, hostAddress);
                        } catch(Exception exception) {
                            SyncExceptionLogger.logError("server service onStarted exception:", exception);
                            DataSharingServerManager.broadcastError(DataSharingServerService.this, exception.getMessage());
                        }
                    }

                    @Override
                    public void onStopped() {
                        FileLogger.log("server service onStopped");
                        DataSharingServerManager.broadcastStopped(DataSharingServerService.this);
                    }

                    @Override
                    public void onException(Exception e) {
                        SyncExceptionLogger.logError("server service listener onException:", e);
                        DataSharingServerManager.broadcastError(DataSharingServerService.this, e.getMessage());
                    }
                })
                .build();
    }

    @Override
    public void onDestroy() {
        // server is set in onCreate, which the system runs before onDestroy.
        server.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        server.startup();
        // START_STICKY asks the system to recreate the service after it is killed; the recreated
        // service's onStartCommand then starts the server again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients control the service only through start and stop.
        return null;
    }

}
