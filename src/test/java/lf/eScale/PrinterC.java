package lf.eScale;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Label printer C (USB 0x154F:0x1300, ESC/POS) attached through Robolectric's USB shadows.
 * Whatever the app sends it is kept in {@link #sent}, and appended to {@link #file} when one is
 * set; its IN endpoint answers with the 5 status bytes in {@link #status} (all 0: ready).
 * Run with {@code @Config(shadows = PrinterC.Connection.class)} and call {@link #attach}.
 */
public final class PrinterC {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    public static volatile File file;
    public static volatile byte[] status = new byte[5];

    private PrinterC() {
    }

    public static void attach(Context context) {
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x154F, 0x1300, 0, 0, 0, "", "printer C",
                "1.0", new UsbConfiguration[]{configuration}, "C", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    /** The printer's end of each connection the app opens. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                byte[] reply = status;
                System.arraycopy(reply, 0, buffer, offset, reply.length);
                return reply.length;
            }
            synchronized (sent) {
                sent.write(buffer, offset, length);
                if (file != null) {
                    try (FileOutputStream out = new FileOutputStream(file, true)) {
                        out.write(buffer, offset, length);
                    } catch (IOException e) {
                        return -1;
                    }
                }
            }
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }
}
