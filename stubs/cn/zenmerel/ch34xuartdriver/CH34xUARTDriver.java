/*
 * Stand-in for the vendor's CH34x USB-to-serial driver (a jar not served by any registry).
 * The scale stand-in does not go through USB, so this holds only the state that the driver's
 * read thread b_2 works on: its 20 USB requests and buffers, and the 655360-byte receive ring
 * with its counters, each reached through the static accessors that b_2 calls.
 */
package cn.zenmerel.ch34xuartdriver;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

public class CH34xUARTDriver {
    public UsbRequest[] x = new UsbRequest[20];
    public ByteBuffer[] y = new ByteBuffer[20];

    private boolean open;
    private int count;              // bytes waiting in the ring
    private byte[] packet;          // the last completed request's buffer
    private int packetLength;
    private final Semaphore lock = new Semaphore(1);
    private final byte[] ring = new byte[655360];
    private int writeIndex;
    private int readIndex;

    static boolean e(CH34xUARTDriver d) { return d.open; }
    static int f(CH34xUARTDriver d) { return d.count; }
    static void a(CH34xUARTDriver d, byte[] buffer) { d.packet = buffer; }
    static void a(CH34xUARTDriver d, int length) { d.packetLength = length; }
    static int g(CH34xUARTDriver d) { return d.packetLength; }
    static Semaphore h(CH34xUARTDriver d) { return d.lock; }
    static void b(CH34xUARTDriver d, int count) { d.count = count; }
    static byte[] i(CH34xUARTDriver d) { return d.ring; }
    static int j(CH34xUARTDriver d) { return d.writeIndex; }
    static void c(CH34xUARTDriver d, int index) { d.writeIndex = index; }
    static byte[] k(CH34xUARTDriver d) { return d.packet; }
    static int l(CH34xUARTDriver d) { return d.readIndex; }
}
