/*
 * Listens on TCP port 3001, and for each accepted connection creates a TCP_SERVER_CTR and passes
 * the socket to its ComDataDeal. Connections are handled one at a time on this thread, since the
 * next accept runs only after ComDataDeal returns. An IOException ends the loop, and the finally
 * block closes the listening socket.
 */
package lf.eScale.tcp_server;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TCP_SERVER extends Thread {

    public void run() {
        ServerSocket server_sock = null;

        Log.i("tcpcom", "open port use port" + 3001);

        try {
            server_sock = new ServerSocket(3001);
            Log.i("tcpcom", "open port ok");
            while (true) {
                Log.i("tcpcom", "wait link ...");
                Socket sock = server_sock.accept();
                Log.i("tcpcom", "tcp link ok");
                TCP_SERVER_CTR ctrSock = new TCP_SERVER_CTR();
                ctrSock.ComDataDeal(sock);
            }
        } catch (IOException ex) {
            Log.e("sock", "IOException " + ex.getMessage() + " port=3001");
        } finally {
            try {
                if (server_sock != null) {
                    server_sock.close();
                }
            } catch (IOException ex2) {
                Log.e("sock close", "IOException " + ex2.getMessage());
            }
        }

        return;
    }
}
