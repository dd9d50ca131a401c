/*
 * Stand-in for the vendor's weighing-module SDK class (its USB-serial scale protocol is not in
 * the tree and no registry serves it). The gross weight comes from a plain text file whose path
 * the system property lf.scale.file gives: "grams [stable 1|0 [board status]]", e.g. "1250 1";
 * a missing file reads as 0 g, stable. Zero, tare, preset tare, beep level and area are kept as
 * the board keeps them, across opens. With a handler, message 100 is posted to it for each
 * reading, every 200 ms, until stop().
 */
package com.zensavik;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Timer;
import java.util.TimerTask;

import cn.zenmerel.ch34xuartdriver.CH34xUARTDriver;

public class Longfly_Scale {
    private static int zero, tare, beep;
    private static String areaCode = "";
    private Timer timer;

    public Longfly_Scale(CH34xUARTDriver driver, Context context, final Handler handler, boolean log) {
        if (handler != null) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(100);
                }
            }, 200, 200);
        }
    }

    public Longfly_Scale(Context context, Handler handler) {
        this(null, context, handler, false);
    }

    /** The file's reading: {grams, stable, board status}. */
    private static int[] read() {
        int[] r = {0, 1, 0};
        try {
            String[] s = new String(Files.readAllBytes(Paths.get(System.getProperty("lf.scale.file", ""))),
                    StandardCharsets.UTF_8).trim().split("\\s+");
            for (int i = 0; i < s.length && i < 3; i++)
                r[i] = Integer.parseInt(s[i]);
        } catch (Exception e) {
            // no file or no number: an empty platter
        }
        return r;
    }

    /** Net and tare in grams, flags {stable, at zero}; returns 0 or the board's status code. */
    public int get_weights_longfly(int[] weight, int[] tare_weight, int[] motionless) {
        int[] r = read();
        weight[0] = r[0] - zero - tare;
        tare_weight[0] = tare;
        motionless[0] = r[1];
        motionless[1] = r[0] == zero ? 1 : 0;
        return r[2];
    }

    public int Order_Clear_Zero() {
        zero = read()[0];
        return 0;
    }

    public int Order_Tare() {
        tare = read()[0] - zero;
        return 0;
    }

    public int Order_Cancel_Tare() {
        tare = 0;
        return 0;
    }

    public int Order_DigitalTare(int grams) {
        tare = grams;
        return 0;
    }

    public int Order_Read_Beep() {
        return beep;
    }

    public int Order_Set_Beep(int level) {
        beep = level;
        return 0;
    }

    public int Order_Set_Use_Add_Weight(int gravity, String city, String code) {
        areaCode = code;
        return 0;
    }

    /** The area code last set, "" when none. */
    public String Order_Read_Weight_Ex() {
        return areaCode;
    }

    public int Order_ReadVer(byte[] version) {
        byte[] v = "STAND-IN".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, version, 0, Math.min(v.length, version.length));
        return 0;
    }

    public int Order_Upgate_Mode() {
        return 0;
    }

    public int Order_Upgate_SendData(byte[] data, int length) {
        return 0;
    }

    public int Order_Upgate_End() {
        return 0;
    }

    public void stop() {
        if (timer != null)
            timer.cancel();
    }
}
