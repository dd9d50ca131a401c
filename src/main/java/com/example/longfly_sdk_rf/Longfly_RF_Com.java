/*
 * Drives a serial-port RF card reader. OpenDev picks a tty from TTY_DEV, opens it and starts this
 * object as a thread whose run loop pushes every received byte into the shared queue. Each command
 * method builds a frame (0x1b 0x10, command, sector, length, payload, two-byte additive checksum)
 * and clears the queue with WaitQueueEmty. It then writes the frame with print_String, collects
 * the reply with GetQueueData and validates it with ResultChecksum. The queue is touched only
 * while myLock is held, because the receive thread and the calling thread both use it. Commands
 * return -3 until OpenDev has set g_bComOpenFlg, and CloseDev clears it.
 */
package com.example.longfly_sdk_rf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import lf_android_serialport_api.LFSerialPort;

/**
 * Runnable whose run method is the receive loop started by OpenDev; command methods block the
 * caller while they wait for replies, so they run on the caller's thread.
 */
public class Longfly_RF_Com implements Runnable {

    //指令座位定义
    public int CMD_SEARCHCARD = 0x80;                          //初始化(寻卡/找卡)指令
    public int CMD_READCARD = 0x81;                             //（顺序读NFC卡指令）
    public int CMD_READCARD_BLOCK = 0x91;                       //（随机读NFC卡指令）
    public int CMD_WRITECARD_BLOCK = 0x92;                     //（随机写NFC卡指令）
    public int CMD_WRITECARD = 0x82;                            //（顺序写NFC卡指令）
    public int CMD_MODIFYPWD = 0x83;                             //（顺序修改密码指令）
    public int CMD_MODIFYPWD_SECTOR = 0x93;                     //（随机修改密码指令）
    public int CMD_LOADPWD = 0x84;                              //（装载密码）
    public int CMD_INITEARE = 0x85;                             //（对强磁卡进行初始化）
    public int CMD_HALTCARD = 0x86;                            //（使加密卡进入休眠状态）
    public int CMD_SOUND = 0x87;                                //(控制蜂鸣器、LED灯)
    public int CMD_GETVERSION = 0xA0;                          //（获取读写器设备版本号）
    // Stuff for threads


    public Context mContext;
    /**
     * Volatile because run() compares it with the current thread on every pass; CloseDev sets it
     * to null so that check fails and the loop ends.
     */
    public volatile Thread myThread = null;

    /**
     * Set to 1 when Build.MODEL equals one of two listed model strings. fileIsExists then checks
     * only TTY_DEV index 10 instead of scanning from index 0.
     */
    public int g_iModelFlg = 0;
    // Queue
    public Queue<Byte> queue = new LinkedList<>();
    //串口号
    public String[] TTY_DEV = {"/dev/ttyACM0", "/dev/ttyACM1", "/dev/ttyACM2", "/dev/ttyACM3", "/dev/ttyACM4", "/dev/ttyACM5", "/dev/ttyACM6", "/dev/ttyACM7", "/dev/ttyACM8", "/dev/ttyACM9", "/dev/ttymxc4"};
    //波特率
    public int bps = 115200;
    // Inputstream
    public InputStream mInputStream;
    // Outputstream
    public OutputStream mOutputStream;
    // LFSerialPort
    public LFSerialPort mSerialPort = null;
    //串口打开标志
    public volatile boolean g_bComOpenFlg = false;
    //调试信息输出标志
    public boolean g_bDebugFlg = true;

    //读写锁
    public ReentrantLock myLock = null;

    //使用队列时的最大等待时间
    public final long lTimeOut = 1;


    /**
     * Picks the model flag, marks the port closed, starts logging and creates the lock that guards
     * queue; g_bDebugFlg keeps its default of true.
     */
    public Longfly_RF_Com(Context context) {

        mContext = context;
        String strModel = android.os.Build.MODEL;
        if (strModel.equals("S116") || strModel.equals("M130")) {
            g_iModelFlg = 1;
        } else {
            g_iModelFlg = 0;
        }
        g_bComOpenFlg = false;
        Lf_rf_log.LogInit(true, true);
        myLock = new ReentrantLock();
    }

    /**
     * Same as the one-argument constructor, but lets the caller switch LOG output off through
     * bDebugFlg.
     */
    public Longfly_RF_Com(Context context, boolean bDebugFlg) {

        mContext = context;
        String strModel = android.os.Build.MODEL;
        if (strModel.equals("S116") || strModel.equals("M130")) {
            g_iModelFlg = 1;
        } else {
            g_iModelFlg = 0;
        }
        g_bComOpenFlg = false;
        g_bDebugFlg = bDebugFlg;
        Lf_rf_log.LogInit(true, true);
        myLock = new ReentrantLock();
    }

    /**
     * 查询读卡器连接情况
     *
     * @return 返回-1表示未连接
     * 返回 0表示连接
     */
    public int DevExist() {
        // Starts at -1 and becomes 0 only if a USB device with the one vendor/product id pair
        // below is attached; an empty device list also gives -1.
        int ret = -1;
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        if (!deviceList.isEmpty()) {
            Iterator<UsbDevice> iterator = deviceList.values().iterator();
            UsbDevice device;
            while (iterator.hasNext()) {
                device = iterator.next();

                // The loop stops at the first match, so the number of other attached devices does
                // not matter.
                if (device.getVendorId() == 1046 && device.getProductId() == 28689) {
                    ret = 0;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 打开读卡器
     *
     * @return 返回0表示成功（或串口已打开）
     * 返回-1表示不存在可用串口
     * 返回-2表示串口没有读写权限
     * 返回-3表示串口输入流输出流打开异常
     */
    public int OpenDev() {
        // If the port is already open this returns 0 without reopening. Otherwise the result is -1
        // when no port is found, -2 on SecurityException and -3 on IOException. The -1 put in
        // openRet after a successful open is never returned, since valid only takes openRet while
        // g_bComOpenFlg is still false.
        int valid = 0;
        if (!g_bComOpenFlg) {
            LOG("OpenDev", "Open bComOpenFlg==false");
            int count = fileIsExists(); //查询是否存在可用串口
            int openRet;
            if (count >= 0) {
                try {
                    //打开串口
                    File device = new File(TTY_DEV[count]);
                    mSerialPort = new LFSerialPort(device, bps, 0);
                    mOutputStream = mSerialPort.getOutputStream();
                    mInputStream = mSerialPort.getInputStream();
                    // The flag is set only after both streams are obtained, so an exception from
                    // either getter leaves the port marked closed.
                    g_bComOpenFlg = true;
                    openRet = -1;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    openRet = -2;
                } catch (IOException e) {
                    e.printStackTrace();
                    openRet = -3;
                }
            } else
                openRet = -1;
            if (!g_bComOpenFlg)
                valid = openRet;
        } else {
            LOG("OpenDev", "Open bComOpenFlg!=false");
        }

        //如果串口打开成功，则开启接收数据线程
        if (g_bComOpenFlg) {
            // The receive thread is created once; later OpenDev calls while myThread is non-null
            // start nothing new.
            if (myThread == null) {
                LOG("OpenDev", "myThread = null");
                myThread = new Thread(this); // 开启接收数据线程
                myThread.start();
            } else {
                LOG("OpenDev", "myThread != null");
            }
        }
        return valid;
    }

    //关闭串口
    public int CloseDev() {

        LOG("CloseDev", "Close");
        // The flag is cleared before the streams are closed, so run() leaves its loop on its next
        // check. Close errors are ignored, and the method returns 1 in every case.
        if (g_bComOpenFlg) {
            g_bComOpenFlg = false;
            try {
                mOutputStream.close();
                mInputStream.close();
                mSerialPort.close();
            } catch (IOException e) {
            }
        }

        //关闭数据接收线程
        if (myThread != null) {
            // The thread is not interrupted. It ends when its blocking read returns or throws and
            // it then sees the cleared flag or the changed myThread.
            myThread = null;
            LOG("CloseDev", "myThread = null");
        }

        return 1;
    }

    /**
     * 读卡器鸣响并闪灯、查询卡片及卡片解码
     *
     * @return 返回-3表示读卡器未连接
     * 返回-2表示数据接收异常
     * 返回0有卡；
     * 无卡：
     * 3 BCC 校验错误
     * 4 写卡,设置参数失败
     * 5 无卡或天线未开
     * 6 M1卡:无法选择这张卡
     * 7 铁电卡：已休眠
     * 9 非联卡
     * 10 CID 错误
     * 11 Pro 芯片不支持的协议
     * 12 PPS 参数协商失败
     * 13 ATR 长度不足
     * 14 ATR 长度错误
     */
    public int SerchCard() {
        // Makes up to six attempts, and the last attempt decides the result. It returns 0 on a
        // success reply. A checksum-valid reply with any other prefix returns its status byte
        // RecBuf[4] and triggers a 500 ms pause before the next try. A missing reply or a bad
        // checksum returns -2.
        int valid = 0;
        byte[] ret = null;
        byte[] RecBuf = null;
        int len = 0;
        // Only bytes 0 and 1 of a reply are compared with succ, because temp copies its third
        // element.
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        do {
            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            ret = make_package(CMD_SEARCHCARD, null, 0, 0);
            valid = -1;

            for (int i = 0; i < 6; i++) {
                //发送前清除队列里剩
                LOG("SerchCard", "WaitQueueEmty");
                WaitQueueEmty();

                //发送数据
                LOG("SerchCard", "SendData " + bytesToHexString(ret, ret.length));
                print_String(ret);

                //获取返回命令
                RecBuf = new byte[64];
                // RecBuf holds 64 bytes. The 80 is how long GetQueueData waits for the first reply
                // byte before it gives up.
                len = GetQueueData(RecBuf, 80);
                LOG("SerchCard", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

                //校验数据
                if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                    // Both arrays are decoded as UTF-8 and the strings are compared, which tests
                    // the first two reply bytes against the first two bytes of succ.
                    byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};

                    try {
                        if (new String(temp, "utf-8").equals(new String(succ, "utf-8"))) {
                            valid = 0;
                            break;
                        } else {
                            // RecBuf[4] is a signed byte, so a status above 127 would be returned
                            // as a negative number.
                            valid = RecBuf[4];
                            Thread_loop(500);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    valid = -2;

            }

        } while (false);

        LOG("SerchCard", "return " + valid);
        return valid;
    }


    /**
     * 读卡器鸣响并闪灯、查询卡片及卡片解码
     *
     * @param zt 寻卡轮数（1-3，超出范围按3处理），共发送 zt*2 次寻卡指令
     * @return 返回-3表示读卡器未连接
     * 返回-2表示数据接收异常
     * 返回0有卡；
     * 无卡：
     * 3 BCC 校验错误
     * 4 写卡,设置参数失败
     * 5 无卡或天线未开
     * 6 M1卡:无法选择这张卡
     * 7 铁电卡：已休眠
     * 9 非联卡
     * 10 CID 错误
     * 11 Pro 芯片不支持的协议
     * 12 PPS 参数协商失败
     * 13 ATR 长度不足
     * 14 ATR 长度错误
     */
    public int SerchCard(int zt) {
        int valid = 0;
        byte[] ret = null;
        byte[] RecBuf = null;
        int len = 0;
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        // zt outside 1..3 becomes 3, so the loop runs 2, 4 or 6 times; zt = 0 gives 6 attempts,
        // the same as SerchCard().
        if (zt <= 0 || zt > 3)
            zt = 3;

        do {
            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            ret = make_package(CMD_SEARCHCARD, null, 0, 0);
            valid = -1;

            for (int i = 0; i < zt * 2; i++) {
                //发送前清除队列里剩余数据
                LOG("SerchCard_1", "WaitQueueEmty");
                WaitQueueEmty();

                //发送数据
                LOG("SerchCard_1", "SendData " + bytesToHexString(ret, ret.length));
                print_String(ret);

                //获取返回命令
                RecBuf = new byte[64];
                len = GetQueueData(RecBuf, 80);
                LOG("SerchCard_1", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

                //校验数据
                if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                    byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};

                    try {
                        if (new String(temp, "utf-8").equals(new String(succ, "utf-8"))) {
                            valid = 0;
                            break;
                        } else {
                            valid = RecBuf[4];
                            Thread_loop(500);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    valid = -2;

            }

        } while (false);


        LOG("SerchCard_1", "return " + valid);
        return valid;
    }

    /**
     * 读卡器鸣响并闪灯、查询卡片及卡片解码
     *
     * @param OUT_card_number 返回的卡号数据（至少6字节）
     * @return 返回-3表示读卡器未连接
     * 返回-2表示数据接收异常
     * 返回0有卡；
     * 无卡：
     * 3 BCC 校验错误
     * 4 写卡,设置参数失败
     * 5 无卡或天线未开
     * 6 M1卡:无法选择这张卡
     * 7 铁电卡：已休眠
     * 9 非联卡
     * 10 CID 错误
     * 11 Pro 芯片不支持的协议
     * 12 PPS 参数协商失败
     * 13 ATR 长度不足
     * 14 ATR 长度错误
     */
    public int SerchCard_Ex(byte[] OUT_card_number) {
        int valid = 0;
        byte[] ret = null;
        byte[] RecBuf = null;
        int len = 0;
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        do {
            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            ret = make_package(CMD_SEARCHCARD, null, 0, 0);
            valid = -1;

            for (int i = 0; i < 6; i++) {
                //发送前清除队列里剩余数据
                LOG("SerchCard_Ex", "WaitQueueEmty");
                WaitQueueEmty();

                //发送数据
                LOG("SerchCard_Ex", "SendData " + bytesToHexString(ret, ret.length));
                print_String(ret);

                //获取返回命令
                RecBuf = new byte[64];
                len = GetQueueData(RecBuf, 80);
                LOG("SerchCard_Ex", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

                //校验数据
                if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                    byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};

                    try {
                        if (new String(temp, "utf-8").equals(new String(succ, "utf-8"))) {
                            // On success it writes six bytes: a fixed 21, the four reply bytes
                            // RecBuf[5..8], and the character '9'. The caller's array therefore
                            // needs at least six elements.
                            OUT_card_number[0] = 21;  //CPU卡长度
                            OUT_card_number[1] = RecBuf[5];  //UID
                            OUT_card_number[2] = RecBuf[6];
                            OUT_card_number[3] = RecBuf[7];
                            OUT_card_number[4] = RecBuf[8];
                            OUT_card_number[5] = '9';  //回显 '1' 有 '9' 无
                            valid = 0;
                            break;
                        } else {
                            valid = RecBuf[4];
                            Thread_loop(500);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    valid = -2;
            }

        } while (false);


        LOG("SerchCard_Ex", "return " + valid);
        return valid;
    }
    /**
     * 提示读卡或写卡结束（控制蜂鸣器）
     *
     * @return 固定返回0
     */
    public int Buzzer() {

        // Sends the two payload bytes {0, 100} with CMD_SOUND and reads no reply. Any reply stays
        // in the queue until the next command's WaitQueueEmty, and the method sleeps 120 ms and
        // returns 0 whatever happened.
        byte Read_Time = 0;
        byte interval = 100;
        byte[] data = {Read_Time, interval};
        byte[] ret = make_package(CMD_SOUND, data, 0, 2);
        LOG("Buzzer", "SendData " + bytesToHexString(ret, ret.length));
        print_String(ret);
        Thread_loop(120);
        return 0;
    }

    /**
     * 验证密码
     *
     * @param sector 扇区（当前未使用）
     * @param kb     密码类型（当前未使用）
     * @param psw    密码
     * @return 正常返回：0
     * 绝对密码的扇区错误或区块号错误：9
     * 卡无法选中：6
     * 密码错误：4
     * 无卡：5
     * 数据接收异常：-2
     * 读卡器未连接：-3
     */
    public int LoadPSW(int sector, int kb, byte[] psw) {
        // Builds the frame by hand instead of with make_package. The sector field is 0, the length
        // byte is 0x0b (five header bytes plus six key bytes), and the checksum covers the first
        // 11 bytes. sector and kb are not read, and psw must hold at least six bytes.
        int valid = 0;
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        do {
            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            byte[] data = new byte[13];
            data[0] = 0x1b;
            data[1] = 0x10;
            data[2] = (byte) CMD_LOADPWD;
            data[3] = 0x00;
            data[4] = (byte) 0x0b;

            //密码区数据
            data[5] = psw[0];
            data[6] = psw[1];
            data[7] = psw[2];
            data[8] = psw[3];
            data[9] = psw[4];
            data[10] = psw[5];
            // The sum goes out high byte first. For example, a sum of 0x0345 puts 0x03 at index 11
            // and 0x45 at index 12.
            int bcc = get_check_num(data, 11);
            data[11] = (byte) ((bcc & 0xff00) >> 8);
            data[12] = (byte) (bcc & 0xff);
            byte[] ret = data;

            //发送数据
            LOG("LoadPSW", "SendData " + bytesToHexString(ret, ret.length));
            // The queue is cleared before sending, so bytes left from an earlier command are not
            // read as the start of this reply.
            WaitQueueEmty();
            print_String(ret);

            //获取数据
            byte[] RecBuf = new byte[64];
            // Only one attempt is made, waiting up to 50 ms for the first byte of the reply.
            int len = GetQueueData(RecBuf, 50);
            LOG("LoadPSW", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

            //校验数据
            if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};
                try {
                    // valid keeps its initial 0 when the reply starts with the success bytes; any
                    // other checksum-valid reply returns its status byte.
                    if (!new String(temp, "utf-8").equals(new String(succ, "utf-8")))
                        valid = RecBuf[4];
                } catch (IOException e) {
                    valid = -1;
                    e.printStackTrace();
                }
            } else
                valid = -2;

        } while (false);

        LOG("LoadPSW", "return " + valid);
        return valid;
    }

    /**
     * 指定读指定块
     *
     * @param sector 扇区
     * @param block  块
     * @param OUT    返回数据
     * @return 当是M1卡，三色灯闪红灯
     * 当是4428,4442卡，三色灯闪绿灯
     * 卡未校验密码，无法读卡，9
     * 写卡,设置参数失败，4
     * 无卡:5
     * 卡无法选中:6
     * 铁电卡:已经休眠，7
     * M1卡:初始化失败：10
     * 返回0 表示成功
     * 返回-2 表示数据接收异常
     * 返回-3 表示读卡器未连接
     */
    public int ReadBlock(int sector, int block, byte[] OUT) {
        // The sector and block go out as their low eight bits, so 256 is sent as 0. The command is
        // tried up to four times. Between tries it waits 50 ms and clears the queue again, so late
        // bytes from the previous reply are not read as a new reply.
        int valid = 0;
        byte[] data = new byte[2];
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        do {
            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            data[0] = (byte) (sector & (0xff));
            data[1] = (byte) (block & (0xff));
            byte[] ret = make_package(CMD_READCARD_BLOCK, data, 0, 2);

            boolean execable = true;
            int errCount = 0;
            valid = -1;
            WaitQueueEmty();
            while (execable) {

                //发送数据
                LOG("ReadBlock", "SendData " + bytesToHexString(ret, ret.length));
                print_String(ret);

                //获取数据
                byte[] RecBuf = new byte[64];
                int len = GetQueueData(RecBuf, 40);
                LOG("ReadBlock", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

                //校验数据
                if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                    byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};
                    try {
                        if (new String(temp, "utf-8").equals(new String(succ, "utf-8"))) {
                            // Copies RecBuf[3] - 4 bytes starting at RecBuf[4]. For example, a
                            // length byte of 20 copies 16 bytes into OUT[0..15]. OUT must be at
                            // least that long, and a length byte of 4 or less copies nothing.
                            for (int j = 0; j < RecBuf[3] - 4; j++)
                                OUT[j] = RecBuf[4 + j];
                            execable = false;
                            valid = 0;
                            break;
                        } else {
                            valid = RecBuf[4];
                            // Status 12 ends the retries at once and is returned as is; other
                            // statuses are retried.
                            if (valid == 12)
                                break;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    valid = -2;

                // Reached by every attempt that did not succeed, whether the reply was missing,
                // had a bad checksum or carried a status other than 12; the fourth such attempt
                // ends the loop.
                errCount++;
                if (errCount >= 4)
                    execable = false;
                else {
                    Thread_loop(50);
                    WaitQueueEmty();
                }
            }

        } while (false);

        LOG("ReadBlock", "return " + valid);
        return valid;
    }

    /**
     * 指定块进行写卡或修改密码。
     *
     * @param sector 扇区
     * @param block  块
     * @param INP    写入数据
     * @return 当是M1卡，三色灯闪红灯
     * 当是4428,4442卡，三色灯闪绿灯
     * 卡未校验密码，无法读卡，9
     * 写卡,设置参数失败，4
     * 无卡:5
     * 卡无法选中:6
     * 铁电卡:已经休眠，7
     * M1卡:初始化失败：10
     * 返回0 表示成功
     * 返回-2 表示数据接收异常
     * 返回-3 表示读卡器未连接
     * 返回-4 表示写入数据为空
     * 4  	写卡,设置参数失败
     * 9  	绝对密码的扇区错误或区块号错误
     * 10	M1卡:初始化失败
     * 12	读卡或写卡失败
     */
    public int WriteBlock(int sector, int block, byte[] INP) {
        // A null INP gives -4 even when the port is closed, because it is checked before the open
        // flag.
        int valid = 0;
        byte[] data = new byte[18];
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        do {
            if (null == INP) {
                valid = -4;
                break;
            }

            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            data[0] = (byte) (sector & (0xff));
            data[1] = (byte) (block & (0xff));
            // Copies at most 16 bytes of INP, so extra bytes are ignored. A shorter INP leaves the
            // rest zero: with length 4, data[2..5] are set and data[6..17] stay 0.
            for (int i = 0; i < 16; i++) {
                if (i < INP.length)
                    data[2 + i] = INP[i];
                else
                    break;
            }
            // The 18-byte payload makes the length byte 23 and the whole frame 25 bytes.
            byte[] ret = make_package(CMD_WRITECARD_BLOCK, data, 0, 18);

            boolean execable = true;
            int errCount = 0;
            valid = -1;
            WaitQueueEmty();
            while (execable) {

                //发送数据
                LOG("WriteBlock", "SendData " + bytesToHexString(ret, ret.length));
                print_String(ret);

                //获取数据
                byte[] RecBuf = new byte[64];
                int len = GetQueueData(RecBuf, 40);
                LOG("WriteBlock", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

                //校验数据
                if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                    byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};
                    try {
                        if (new String(temp, "utf-8").equals(new String(succ, "utf-8"))) {
                            execable = false;
                            valid = 0;
                            break;
                        } else {
                            valid = RecBuf[4];
                            if (valid == 12)
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else
                    valid = -2;

                errCount++;
                if (errCount >= 4)
                    execable = false;
                else {
                    Thread_loop(50);
                    WaitQueueEmty();
                }
            }

        } while (false);

        LOG("WriteBlock", "return " + valid);
        return valid;
    }


    /**
     * 修改密码
     *
     * @param sector 扇区
     * @param psw    修改的密码
     * @return 当是M1卡，三色灯闪红灯
     * 当是4428,4442卡，三色灯闪绿灯
     * 卡未校验密码，无法读卡，9
     * 写卡,设置参数失败，4
     * 无卡:5
     * 卡无法选中:6
     * 铁电卡:已经休眠，7
     * M1卡:初始化失败：10
     * 返回0 表示成功
     * 返回-2 表示数据接收异常
     * 返回-3 表示读卡器未连接
     */
    public int ModifyPSW(int sector, byte[] psw) {
        // Built like LoadPSW's frame, but with CMD_MODIFYPWD_SECTOR and the length byte 0x0c. The
        // sector goes in payload byte 5 while the header's sector field stays 0, and the checksum
        // covers the first 12 bytes. psw must hold at least six bytes.
        int valid = 0;
        final byte[] succ = {0x4f, 0x4b, 0x0a};

        do {
            if (!g_bComOpenFlg) {
                valid = -3;
                break;
            }

            //组包
            byte[] data = new byte[14];
            data[0] = 0x1b;
            data[1] = 0x10;
            data[2] = (byte) CMD_MODIFYPWD_SECTOR;
            data[3] = 0x00;
            data[4] = (byte) 0x0c;

            //密码区数据
            data[5] = (byte) (sector & (0xFF));
            data[6] = psw[0];
            data[7] = psw[1];
            data[8] = psw[2];
            data[9] = psw[3];
            data[10] = psw[4];
            data[11] = psw[5];
            int bcc = get_check_num(data, 12);
            data[12] = (byte) ((bcc & 0xff00) >> 8);
            data[13] = (byte) (bcc & 0xff);
            byte[] ret = data;

            //发送数据
            LOG("ModifyPSW", "SendData " + bytesToHexString(ret, ret.length));
            // The queue is cleared after logging and just before writing, so only bytes that
            // arrive after the send are read as the reply.
            WaitQueueEmty();
            print_String(ret);

            //获取数据
            byte[] RecBuf = new byte[64];
            int len = GetQueueData(RecBuf, 50);
            LOG("ModifyPSW", "GetData " + bytesToHexString(RecBuf, len) + " size:" + len);

            //校验数据
            if (len > 2 && (ResultChecksum(RecBuf, len) == 0)) {
                byte[] temp = {RecBuf[0], RecBuf[1], 0x0a};
                try {
                    if (!new String(temp, "utf-8").equals(new String(succ, "utf-8")))
                        valid = RecBuf[4];
                } catch (IOException e) {
                    valid = -1;
                    e.printStackTrace();
                }
            } else
                valid = -2;
        } while (false);

        LOG("ModifyPSW", "return " + valid);
        return valid;
    }

    @Override
    public void run() {
        // buffer is reused for every read, and only the first RecCount bytes of it are queued each
        // time.
        int RecCount = 0;//接收数据的实际个数
        byte[] buffer = new byte[64];
        //读写锁
        boolean blockStatus;

        LOG("run() ", "New myThread");
        // Runs until myThread no longer refers to this thread, g_bComOpenFlg is cleared, or a read throws.
        while (myThread == Thread.currentThread()) {
            if (!g_bComOpenFlg) {
                LOG("run() ", "g_bComOpenFlg = false");
                break;
            }


            try {
                // The read blocks until the port delivers data. If it returns -1, the for loop
                // adds nothing and the loop checks the exit conditions again.
                RecCount = mInputStream.read(buffer);
                try {
                    // If the lock is not obtained within lTimeOut (one second), the bytes from
                    // this read are not queued.
                    blockStatus = myLock.tryLock(lTimeOut, TimeUnit.SECONDS);
                    if (blockStatus) {
                        try {
                            for (int i = 0; i < RecCount; i++)
                                queue.offer(buffer[i]);
                            LOG("run() ", "Read_buffer:" + bytesToHexString(buffer, RecCount) + " size:" + RecCount);
                            LOG("run() ", "queue size:" + queue.size());
                        } finally {
                            myLock.unlock();
                        }
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
                LOG("run() ", "myThread break");
                break;
            }
        }

    }

    /**
     * Sleeps the calling thread and swallows InterruptedException, so an interrupt only shortens
     * the pause. Retries use it for pacing, and GetQueueData uses it for 5 ms polling.
     */
    public void Thread_loop(int wait_time) {
        try {
            Thread.sleep(wait_time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 1.该函数是为每1个串口检查是否连接；2.对应扩展串口转USB连接、模块还是原设备。
     *
     * @return 返回-1表示不存在可用串口
     * 返回的值是TTY_DEV数组的下标序号
     */
    public int fileIsExists() {

        // With g_iModelFlg 0 it scans indices 0 to 10. Each existing ttyACM node also needs
        // DevExist to find the USB device, which gives the same answer for every index, so the
        // first existing ACM node wins when the device is present. Index 10 is accepted on
        // existence alone. Any exception gives -1.
        try {
            int basecount = 0;
            if (g_iModelFlg == 0)
                basecount = 0;
            else
                basecount = 10;

            for (int i = basecount; i < 11; i++) {
                File f = new File(TTY_DEV[i]);
                if (!f.exists())
                    continue;
                else if (i >= 10)
                    return i;
                else {
                    int iRet = DevExist();
                    if (iRet == 0)
                        return i;
                }
            }
        } catch (Exception e) {
        }

        return -1;
    }

    /**
     * Logs only while g_bDebugFlg is true and prefixes each tag with the class name.
     */
    private void LOG(String Title, String LogStr) {
        if (g_bDebugFlg)
            Lf_rf_log.e("Longfly_RF_Com-"+Title, LogStr);
    }

    /**
     * Removes every queued byte under the lock, so stale bytes cannot be read as the start of the
     * next reply. If the lock is not obtained within one second, nothing is removed.
     */
    private void WaitQueueEmty() {
        boolean blockStatus;
        int iCount = 0;

        try {
            blockStatus = myLock.tryLock(lTimeOut, TimeUnit.SECONDS);
            if (blockStatus) {
                try {
                    LOG("WaitQueueEmty", "queue size:" + queue.size());
                    do {
                        Byte TempByte = queue.poll();
                        if (TempByte != null)
                            iCount = iCount + 1;
                        else
                            break;
                    } while (true);
                } finally {
                    myLock.unlock();
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        // queue.size() is read here without the lock, so the logged size may already include bytes
        // the receive thread added after the drain.
        LOG("WaitQueueEmty", "return queue size:" + queue.size() + " iNum:" + iCount);
    }


    /**
     * First it polls every 5 ms until the queue holds data or overflag_time ms have passed since
     * entry. Then it moves bytes into pData one at a time. It returns the count 20 ms after the
     * queue is first found empty, even if more bytes arrive in between. For example, if 10 bytes
     * arrive and the queue then stays empty, it returns 10 after about 20 ms.
     */
    private int GetQueueData(byte[] pData, int overflag_time) {
        boolean blockStatus;
        int data_Len = pData.length;
        int Len = 0;
        long X_time = System.currentTimeMillis();
        Byte queueByte = null;
        int queue_size = 0;
        boolean over_flg = false;


        outer:
        while (true) {
            Thread_loop(5);

            try {
                blockStatus = myLock.tryLock(lTimeOut, TimeUnit.SECONDS);
                if (blockStatus) {
                    queue_size = queue.size();
                    myLock.unlock();
                }
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (queue_size > 0) {
                LOG("GetQueueData", "queue size " + queue_size);
                // Zero marks the silence timer as not yet started; the first empty poll in the
                // inner loop stores the current time.
                X_time = 0;
                while (true) {
                    try {
                        blockStatus = myLock.tryLock(lTimeOut, TimeUnit.SECONDS);
                        if (blockStatus) {
                            queueByte = queue.poll();
                            myLock.unlock();
                        }
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    if (queueByte != null) {
                        if (Len < data_Len) {
                            pData[Len++] = queueByte;
                            continue;
                        }
                        //缓冲区已满，回到外层循环
                        over_flg = true;
                        continue outer;
                    }
                    if (X_time == 0)
                        X_time = System.currentTimeMillis();
                    else if (System.currentTimeMillis() - X_time >= 20) {
                        LOG("GetQueueData", "return size " + Len);
                        return Len;
                    }
                    Thread_loop(5);
                }
            }

            if ((System.currentTimeMillis() - X_time) >= overflag_time) {
                if (!over_flg) {
                    LOG("GetQueueData", "no data");
                }
                break;
            }
        }

        return Len;
    }

    /**
     * Frame layout: 0x1b 0x10, command byte, sector, 5+Len, then Len payload bytes and the two
     * checksum bytes over everything before them. With Len 0, the zero written at index 5 is
     * overwritten by the checksum's high byte. The 64-byte scratch buffer holds Len up to 57, and
     * INP must supply Len bytes.
     */
    private byte[] make_package(int cmd, byte[] INP, int sector, int Len) {
        byte[] ret = new byte[64];
        int n = 0;
        int b_num = 0;

        ret[0] = 0x1b;
        ret[1] = 0x10;
        ret[2] = (byte) cmd;
        ret[3] = (byte) sector;
        ret[4] = (byte) (5 + Len);

        if (Len == 0) {
            ret[5] = (byte) 0x00;
            n = 5;
        } else {
            for (int i = 0; i < Len; i++) {
                ret[i + 5] = INP[i];
            }
            n = Len + 5;
        }

        b_num = get_check_num(ret, n);
        ret[n++] = (byte) ((b_num & 0xff00) >> 8);
        ret[n++] = (byte) (b_num & 0xff);

        byte[] temp = new byte[n];
        System.arraycopy(ret, 0, temp, 0, n);

        return temp;
    }

    /**
     * Sums the first number bytes as unsigned values (adding 256 to a negative byte maps -128..-1
     * to 128..255). The sum is not masked, and callers keep only its low 16 bits. Example: 0x1b,
     * 0x10, 0x80 gives 27+16+128 = 171.
     */
    private int get_check_num(byte[] DA_ta, int number) {
        int back = 0;

        for (int i = 0; i < number; i++) {
            if (DA_ta[i] < 0)
                back = back + DA_ta[i] + 256;
            else
                back = back + DA_ta[i];
        }

        return back;
    }

    /**
     * Writes the whole frame at once. An IOException is ignored, so a failed send shows up only as
     * a missing reply, which the command methods report as -2.
     */
    public void print_String(byte[] s) {
        try {
            mOutputStream.write(s);
        } catch (IOException e) {
        }
    }


    /**
     * Renders each byte as two lowercase hex digits, for example {0x1b, 0x05} becomes "1b05". A
     * max_length of 0, or one larger than the array, prints the whole array, so logging a reply
     * with len 0 shows all 64 buffer bytes. A null or empty array returns null.
     */
    private String bytesToHexString(byte[] src, int max_length) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        if (max_length == 0 || max_length > src.length)
            max_length = src.length;
        for (int i = 0; i < max_length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Recomputes the sum over all but the last two bytes, keeps its low 16 bits, and compares them
     * high byte first with the last two bytes. It returns 0 on a match and -1 otherwise, including
     * when valid is 2 or less.
     */
    public int ResultChecksum(byte[] pByte, int valid) {
        int valid_bcc = 0;
        int ret_bcc = 0;
        if (valid > 2) {
            valid_bcc = get_check_num(pByte, valid - 2);
            ret_bcc = valid_bcc & 0xffff;
            byte bcc_1 = (byte) ((ret_bcc & 0xff00) >> 8);
            byte bcc_2 = (byte) (ret_bcc & 0xff);

            if ((bcc_1 == pByte[valid - 2]) && (bcc_2 == pByte[valid - 1])) {
                return 0;
            }
        }

        return -1;
    }

    //判断当前线程是否在主线程
    private boolean isMainThread() {
        // Threads without a Looper get null from myLooper, so they also count as not the main
        // thread.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    //post一个消息
    private void postmessage(String msg) {
        // Toast.makeText needs a thread with a Looper, so calling this from the receive thread
        // would throw.
        if (mContext != null)
            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Works like OpenDev() but first resets g_iModelFlg. A value of zero or less forces the ACM
     * scan from index 0, and a positive value reapplies the model check. The flag has no effect on
     * a port that is already open, since fileIsExists runs only when g_bComOpenFlg is false.
     */
    public int OpenDev(int iModelFlg) {
        int valid = 0;

        if (iModelFlg > 0) {
            String strModel = android.os.Build.MODEL;
            if (strModel.equals("S116") || strModel.equals("M130")) {
                g_iModelFlg = 1;
            } else {
                g_iModelFlg = 0;
            }
        } else
            g_iModelFlg = 0;

        if (!g_bComOpenFlg) {
            LOG("OpenDev", "Open " + iModelFlg + " bComOpenFlg==false");
            int count = fileIsExists(); //查询是否存在可用串口
            int openRet;
            if (count >= 0) {
                try {
                    //打开串口
                    File device = new File(TTY_DEV[count]);
                    mSerialPort = new LFSerialPort(device, bps, 0);
                    mOutputStream = mSerialPort.getOutputStream();
                    mInputStream = mSerialPort.getInputStream();
                    g_bComOpenFlg = true;
                    openRet = -1;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    openRet = -2;
                } catch (IOException e) {
                    e.printStackTrace();
                    openRet = -3;
                }
            } else
                openRet = -1;
            if (!g_bComOpenFlg)
                valid = openRet;
        } else {
            LOG("OpenDev", "Open " + iModelFlg + " bComOpenFlg!=false");
        }

        //如果串口打开成功，则开启接收数据线程
        if (g_bComOpenFlg) {
            if (myThread == null) {
                LOG("OpenDev", "myThread = null");
                myThread = new Thread(this); // 开启接收数据线程
                myThread.start();
            } else {
                LOG("OpenDev", "myThread != null");
            }
        }

        return valid;
    }
}
