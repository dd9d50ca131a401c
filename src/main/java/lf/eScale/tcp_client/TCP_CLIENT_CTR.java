/*
 * Frames a payload into a byte packet and delivers it over TCP to port 3001 of a given host,
 * waiting for a single 0x06 byte as acknowledgement. Callers first run TCP_CONNET_SERVER, which
 * opens tcp_socket, then SendDataToServer, which fills txBuf and calls sendDateComm. Both blocking
 * calls start a worker thread and join it. The worker reports back through the shared iRet and
 * strMsg fields, which callers read with getRetValue and getMessage.
 */
package lf.eScale.tcp_client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCP_CLIENT_CTR {
    private Socket tcp_socket = null;
    private String host_ip;
    private int host_port = 3001;
    private Handler msgHandler = null;
    /**
     * Frame buffer of 20480 bytes; SendDataToServer fills header and payload, and the send code
     * writes the whole array to the stream.
     */
    public byte[] txBuf = new byte[1024 * 20];//发送缓冲
    /**
     * Result code shared with worker threads: 1 means failure and 0 success; each blocking call
     * resets it to 1 before starting its thread.
     */
    private int iRet = 1;
    private String strMsg = "";
    private String TAG = "TCP_CLINET";

    public TCP_CLIENT_CTR(String ip) {
        host_ip = ip;
    }

    public String getMessage() {
        return strMsg;
    }

    private void setMessage(String message) {
        strMsg = message;
    }

    public int getRetValue() {
        return iRet;
    }

    private void setRetValue(int ret) {
        iRet = ret;
    }

    /**
     * Posts what=0 to msgHandler and does nothing while no handler is set.
     */
    public void retSuccessMsg()
    {
        if (msgHandler != null) {
            //发送消息通知主程序
            Message tmpMsg = new Message();
            tmpMsg.what = 0;
            msgHandler.sendMessage(tmpMsg);
        }
    }
    /**
     * Posts what=1 with the text as obj, only when msgHandler is set.
     */
    public void retErrorMsg(String msgStr)
    {
        if (msgHandler != null) {
            //发送消息通知主程序
            Message tmpMsg = new Message();
            tmpMsg.what = 1;
            tmpMsg.obj = msgStr;
            msgHandler.sendMessage(tmpMsg);
        }
    }

    /**
     * Opens tcp_socket with a 3000 ms read timeout and reports failure through retErrorMsg instead
     * of strMsg.
     */
    Runnable Connect = new Runnable() {
        public void run() {

            try {
                tcp_socket = new Socket(host_ip, host_port);
                tcp_socket.setSoTimeout(3000);
                System.out.println("----connected success----");

            } catch (Exception ex) {
                ex.printStackTrace();
                retErrorMsg("连接失败！" + ex.getMessage());
            }
        }
    };

    /**
     * Writes txBuf up to three times, and after each write polls one byte at a time for 0x06 for
     * up to 6000 ms. The outcome goes through the Handler callbacks.
     */
    Runnable SendData = new Runnable() {
        public void run() {
            OutputStream os;
            InputStream is;
            byte[] byteBufferIn = new byte[10];

            boolean bret = false;
            int send_count = 0;

            long startdate, offDate;

            try {
                os = tcp_socket.getOutputStream();
                is = tcp_socket.getInputStream();

                while (send_count < 3) {

                    os.write(txBuf);

                    startdate = System.currentTimeMillis();
                    while (true) {
                        offDate = System.currentTimeMillis() - startdate;
                        if (offDate > 6000) {
                            break;//发送超时
                        }
                        byteBufferIn[0] = (byte) 0x00;
                        try {
                            // A read that times out throws, and the catch below swallows it, so
                            // polling continues until the 6000 ms limit.
                            int iReadCount = is.read(byteBufferIn, 0, 1);// 读接收到的消息
                            if (iReadCount > 0) {
                                if (byteBufferIn[0] == 0x06) {
                                    bret = true;
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bret) {
                        break;
                    }

                    send_count++;
                }
                if (bret) {
                    retSuccessMsg();
                } else {
                    retErrorMsg("发送超时！");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                retErrorMsg("发送数据出现异常！" + ex.getMessage());
            }
        }
    };

    /**
     * Replaces any existing socket with a fresh connection and sets iRet to 0 only after the
     * socket is open and its 1000 ms read timeout is set. Any exception leaves iRet at 1, with the
     * reason in strMsg.
     */
    public class WorkConnetThread extends Thread {

        public void run() {

            setRetValue(1);
            try {
                if (tcp_socket != null) {
                    tcp_socket.close();
                }
                tcp_socket = new Socket(host_ip, host_port);
                tcp_socket.setSoTimeout(1000);
                setRetValue(0);
                System.out.println("----connected success----");
            } catch (Exception ex) {
                setMessage("连接失败！" + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * The join makes the result read in finally the one the thread left in iRet. An interrupt
     * leaves 1 and stores its message, and returning from finally means this method never throws.
     */
    public int TCP_CONNET_SERVER() {
        setRetValue(1);

        try {
            WorkConnetThread workThread = new WorkConnetThread();
            System.out.println("线程启动");
            workThread.start();
            System.out.println("线程等待");
            workThread.join();
        } catch (InterruptedException e) {
            this.setMessage(e.getMessage());
            e.printStackTrace();
        } finally {
            return this.getRetValue();
        }

    }


    /**
     * Makes up to three attempts. Each writes the full txBuf, flushes, shuts down output, then
     * waits up to 10000 ms for a reply whose first byte is 0x06. If the scale never answers, the
     * three attempts take roughly 30 s, then strMsg gets the timeout text and iRet stays 1.
     */
    public class SendDataThread extends Thread {

        public void run() {
            OutputStream os;
            InputStream is;
            byte[] byteBufferIn = new byte[10];

            boolean bret = false;
            int send_count = 0;
            int iReadCount = 0;
            long startdate;

            Log.e(TAG, "run: send begin");
            try {
                os = tcp_socket.getOutputStream();
                is = tcp_socket.getInputStream();

                while (send_count < 3) {
                    if (send_count > 0) {
                        // Output was shut down by the previous attempt, so each retry uses a new connection.
                        tcp_socket.close();
                        tcp_socket = new Socket(host_ip, host_port);
                        tcp_socket.setSoTimeout(1000);
                        os = tcp_socket.getOutputStream();
                        is = tcp_socket.getInputStream();
                    }
                    os.write(txBuf);
                    os.flush();
                    // Half-closing the output signals end of data to the peer and keeps the input
                    // open for the reply.
                    tcp_socket.shutdownOutput();

                    startdate = System.currentTimeMillis();
                    iReadCount = 0;
                    // Each read blocks at most 1000 ms before a SocketTimeoutException, which is
                    // caught, so iReadCount stays 0 and waiting continues. A -1 at end of stream
                    // ends the wait early and moves on to the next attempt.
                    while (iReadCount == 0) {
                        try {
                            iReadCount = is.read(byteBufferIn);// 读接收到的消息
                        } catch (SocketTimeoutException ex) {
                            ex.printStackTrace();
                        }
                        Log.e(TAG, "run: read data len=" + iReadCount);
                        if (iReadCount > 0) {
                            // A reply whose first byte is anything else also ends this attempt's
                            // wait, because iReadCount is no longer 0.
                            if (byteBufferIn[0] == 0x06) {
                                bret = true;
                                break;
                            }
                        } else {
                            if ((System.currentTimeMillis() - startdate) < 10000) {
                                //等待
                            } else {
                                break;
                            }
                        }
                    }
                    if (bret) {
                        break;
                    }
                    Log.e(TAG, "run: send times=" + send_count);
                    send_count++;
                }
                if (bret) {
                    setRetValue(0);
                    setMessage("发送成功");
                } else {
                    setMessage("发送超时！");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                setMessage("发送数据出现异常！" + ex.getMessage());
            }
        }
    }

    /**
     * Returns the iRet left by SendDataThread, which is 0 only when a 0x06 reply arrived; it uses
     * the tcp_socket opened by TCP_CONNET_SERVER.
     */
    public int sendDateComm() {

        setRetValue(1);
        try {
            SendDataThread workThread = new SendDataThread();
            System.out.println("线程启动");
            workThread.start();
            System.out.println("线程等待");
            workThread.join();
        } catch (InterruptedException e) {
            this.setMessage(e.getMessage());
            e.printStackTrace();
        } finally {
            return this.getRetValue();
        }
    }

    /**
     * 发送命令到服务器
     *
     * @param CmdId     命令
     * @param data_send 数据
     * @param data_len  数据长度
     * @param nextFrame 1：意味还有下一条数据 0：结束
     * @return 0成功 1：失败
     */
    public int SendDataToServer(short CmdId, byte[] data_send, short data_len, byte nextFrame) {
        txBuf[0] = 0x02;
        txBuf[1] = 0x00;
        txBuf[2] = 0x00;
        txBuf[3] = 0x01;
        txBuf[4] = 0x00;

        // The command is stored low byte first, so 0x98 gives txBuf[5]=0x98 and txBuf[6]=0x00.
        txBuf[5] = (byte) (CmdId & 0xff);
        txBuf[6] = (byte) ((CmdId >> 8) & 0xff);

        txBuf[14] = nextFrame;//1还有包 0无

        // A data_len of 0 or less sends nothing and returns 1.
        if (data_len > 0) {
            //数据长度
            System.arraycopy(data_send, 0, txBuf, 15, data_len);
            // The payload fills bytes 15 to 14+data_len and is followed by two zero bytes.
            int data_count = 15 + data_len;
            txBuf[data_count++] = 0;//0 校验
            txBuf[data_count++] = 0;//0
            //重新组织
            data_count = data_count - 9;
            // The length field is 15 + data_len + 2 - 9 = data_len + 8, stored low byte first; a
            // 100-byte payload gives 108, so txBuf[1]=0x6C and txBuf[2]=0x00.
            txBuf[1] = (byte) (data_count & 0xff);
            txBuf[2] = (byte) ((data_count >> 8) & 0xff);

            return sendDateComm();
        } else {
            setMessage("发送无数据");
            return 1;
        }
    }

}
