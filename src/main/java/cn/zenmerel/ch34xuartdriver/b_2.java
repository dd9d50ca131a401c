/*
 * Keeps twenty asynchronous 32-byte USB reads in flight on one endpoint and copies each finished
 * read into the driver's wrapping array. The constructor stores the requests and buffers in the
 * driver's x and y arrays. run queues them all, then repeatedly waits for any completion, finds
 * its slot, copies the data and queues that slot again.
 */
package cn.zenmerel.ch34xuartdriver;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/**
 * 此线程用于提供同时异步读取数据
 */
public final class b_2 extends Thread {
    public CH34xUARTDriver B;
    public UsbEndpoint C;
    public UsbDeviceConnection D;

    public b_2(CH34xUARTDriver driver, UsbEndpoint endpoint, UsbDeviceConnection connection) {
        this.B = driver;
        this.C = endpoint;
        this.D = connection;
        for (int i = 0; i < 20; i++) {
            driver.x[i] = new UsbRequest();
            driver.x[i].initialize(this.D, endpoint);
            driver.y[i] = ByteBuffer.allocate(32);
        }
        // Priority 10 equals Thread.MAX_PRIORITY.
        this.setPriority(10);
    }

    @Override
    public final void run() {
        // All twenty are queued before the first requestWait, which otherwise would have nothing
        // to complete.
        for (int i = 0; i < 20; i++) {
            B.x[i].queue(B.y[i], 32);
        }
        UsbRequest request;
        while (CH34xUARTDriver.e(B)) {
            // wait while the ring buffer is nearly full
            while (CH34xUARTDriver.f(B) > 655105) {

                try {
                    Thread.sleep(5L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // With no endpoint nothing is waited on, and the outer loop just re-checks its
            // conditions.
            if (this.C == null) {
                continue;
            }
            for (int j = 0; j < 20; j++) {
                // requestWait blocks until some queued request completes; the completion is
                // matched to its own slot, then handled and requeued here.
                request = D.requestWait();
                if (request == null) {
                    continue;
                }
                // Requests are compared by identity; a null or unmatched result is skipped and
                // never requeued.
                int slot = -1;
                for (int s = 0; s < 20; s++) {
                    if (B.x[s] == request) {
                        slot = s;
                    }
                }
                if (slot < 0) {
                    continue;
                }

                CH34xUARTDriver.a(B, B.y[slot].array());

                CH34xUARTDriver.a(B, B.y[slot].position());

                if (CH34xUARTDriver.g(B) > 0) {
                    try {
                        CH34xUARTDriver.h(B).acquire();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    CH34xUARTDriver.b(B, CH34xUARTDriver.f(B) + CH34xUARTDriver.g(B));
                    for (int k = 0; k < CH34xUARTDriver.g(B); k++) {
                        CH34xUARTDriver.i(B)[CH34xUARTDriver.j(B)] = CH34xUARTDriver.k(B)[k];

                        // The write index wraps at 655360, so 655359 becomes 0 rather than 655360.
                        CH34xUARTDriver.c(B, CH34xUARTDriver.j(B) + 1);
                        CH34xUARTDriver.c(B, CH34xUARTDriver.j(B) % 655360);
                    }

                    // Distance from l(B) forward to j(B) around the 655360 ring; for example, l =
                    // 655000 and j = 100 give 655360 - 655000 + 100 = 460.
                    if (CH34xUARTDriver.j(B) >= CH34xUARTDriver.l(B)) {
                        CH34xUARTDriver.b(B, CH34xUARTDriver.j(B) - CH34xUARTDriver.l(B));
                    } else {
                        CH34xUARTDriver.b(B, 655360 - CH34xUARTDriver.l(B) + CH34xUARTDriver.j(B));
                    }

                    CH34xUARTDriver.h(B).release();
                } else if (CH34xUARTDriver.g(B) < 0) {
                    CH34xUARTDriver.g(B);
                }
                // Requeues the same slot with its same buffer so that slot keeps reading.
                B.x[slot].queue(B.y[slot], 32);
            }

        }

    }
}
