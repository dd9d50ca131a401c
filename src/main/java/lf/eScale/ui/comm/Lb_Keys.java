/*
 * Keeps app-wide values in static fields: the database file name, the schema version, a shared
 * SQLiteDatabase and a Context. It also declares callback interfaces for single-choice selection,
 * activation, picture capture and progress reporting.
 */
package lf.eScale.ui.comm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

/**
 * description: 保存APP内参数
 */
public class Lb_Keys {
    // 数据库名称设定
    public static String eScale_DB_Name = "lfeScaleDb.db";

    //Weight Model Version
    public static String eScale_Weight_VerNo = "";

    /**
     * Matches the final case 17 in DBOpenHelper.onUpgrade. Raising it needs a new case there, or
     * older files gain no schema changes.
     */
    public static int DATABASE_VERSION = 17;
    public static SQLiteDatabase SQLiteDb;

    public static Context mContext;

    //价格修改
    public static byte chg_price_state = 0;

    public interface OnSingleChoiceListener {
        public void CallBack(String key, int selIndex, String Selitm);
    }

    public interface OnActivateListener {
        public void showMsg(String msg);

        public void ActivateOK();
    }

    public interface OnTakePictureListener {
        public void onSetBitMap(Bitmap Data);
    }

    public interface OnProgressListener {
        public void ShowMsgBox(String msg);

        public void SetProgressMax(long ProVal);

        public void SetProgressValue(long CurVal);

        public void DissProgress();

        public void SendErr(String errMessage);
    }
}
