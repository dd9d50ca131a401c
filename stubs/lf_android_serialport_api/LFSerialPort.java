/*
 * Stand-in for the vendor's serial port library (a JNI tty opener not served by any registry).
 * The port is a plain file: with the system property lf.serialport.dir set, the device
 * /dev/ttyXX is the file ttyXX in that folder (created when missing), else the device path
 * itself. What the app writes is appended to it; reads take what stands in it.
 */
package lf_android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LFSerialPort {
    private final FileOutputStream mFileOutputStream;
    private final FileInputStream mFileInputStream;

    public LFSerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        String dir = System.getProperty("lf.serialport.dir");
        File port = dir == null ? device : new File(dir, device.getName());
        mFileOutputStream = new FileOutputStream(port, true);
        mFileInputStream = new FileInputStream(port);
    }

    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    public void close() throws IOException {
        mFileOutputStream.close();
        mFileInputStream.close();
    }
}
