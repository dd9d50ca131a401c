/*
 * Downloads goods and goods-category rows from a SQL Server through SQLDBUtil stored-procedure
 * calls and writes them into local storage through dal_goods and dal_group. It also offers a
 * connection test and a server-time query. The sync and test methods hold get_data_lock while they
 * run. Each stores the caller's listener in the static Inter_Progress and points SQLDBUtil at the
 * connection settings in sys_variable. Progress, messages and dismissal then go through the
 * private helpers, which do nothing when no listener was given.
 */
package lf.eScale.SQL_SERVER;

import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.R;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Group;
import lf.eScale.ui.model.sys_variable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQL_GetItem {
    /**
     * Listener of the most recent locked call; every locked method overwrites it on entry, so it
     * only belongs to the caller while that caller holds get_data_lock.
     */
    private static Lb_Keys.OnProgressListener Inter_Progress;
    /**
     * Serialises the two sync methods and the link test so they do not reconfigure the shared
     * SQLDBUtil connection at the same time; getHostDatetime does not take it.
     */
    public static Lock get_data_lock = new ReentrantLock();// 锁对象

    // 同步商品
    public static boolean Comm_App_Get_PLU(Lb_Keys.OnProgressListener ListenerProgress, boolean bDownALL) {
        // Acquired before the try so the finally block only unlocks a lock this thread really
        // holds.
        get_data_lock.lock();
        Inter_Progress = ListenerProgress;
        try {
            // With no host configured nothing is queried and the method falls through to return
            // false.
            if (TextUtils.isEmpty(sys_variable.host_url)) {
                ShowMsgBox(StringUtils.getString(R.string.data_host_address_hint));
            } else {
                SQLDBUtil.setSQLLink(sys_variable.host_url, String.valueOf(sys_variable.SQL_HOST_PORT), sys_variable.SQL_DB_USER, sys_variable.SQL_DB_PSW, sys_variable.SQL_DB_NAME);
                String branch_no = sys_variable.branch_no;
                String LAST_UPDATE_DTTIME ;
                // A full download sends an empty timestamp as the procedure's second argument
                // instead of the stored last-update time.
                if (bDownALL) {
                    LAST_UPDATE_DTTIME = "";
                } else {
                    LAST_UPDATE_DTTIME = sys_variable.LAST_UPDATE_DTTIME;
                }

                // Procedure arguments are positional: branch number first, then the timestamp.
                JSONArray arr = SQLDBUtil.GetItemBySQLProc(new String[]{branch_no, LAST_UPDATE_DTTIME});
                int len = arr.length();
                // The maximum counts every returned row, but only rows with a numeric item_no
                // advance the progress value below.
                SetProgressMax(len);
                try {
                    dal_goods Obj_dal = new dal_goods();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        String strLink = obj.getString("item_no").trim();
                        // Rows whose item_no is not numeric are skipped entirely.
                        if (comm_funs.checkIsNum(strLink)) {
                            // Normalises the code through a long, so "000123" is stored and looked
                            // up as "123".
                            String strLink_pluCode = toPluCode(strLink);
                            String strLink_pluName = obj.getString("item_name").trim();
                            double iPluPrice = comm_funs.strToDouble(obj.getString("sale_price").trim(), 0.00);
                            // A missing or unparsable price type defaults to 1; a value of 2 is
                            // the one that escapes the price doubling below.
                            byte by_count = (byte) comm_funs.strToInt(obj.getString("item_pricetype").trim(), 1);
                            if (comm_funs.get_transfer_unit() == 1) {//斤
                                // 非计件商品的价格翻倍
                                if (by_count != 2) {
                                    // For example, a sale_price of 12.50 with item_pricetype 1 is
                                    // stored as 25.00 when the transfer unit is 1, while a type 2
                                    // item keeps 12.50.
                                    iPluPrice = iPluPrice * 2.00;
                                }
                            }
                            String strLink_itemRem;
                            // item_rem is optional in the result set; an empty value is replaced
                            // further down.
                            if (obj.has("item_rem")) {
                                strLink_itemRem = obj.getString("item_rem").trim();
                            } else {
                                strLink_itemRem = "";
                            }
                            // 子品码
                            String strLink_item_subno = obj.getString("item_subno").trim();
                            // 类型
                            String strLink_group_no = obj.getString("item_clsno").trim();
                            // 保质期
                            int strLink_sell_by_days = comm_funs.strToInt(obj.getString("valid_days").trim(), 0);
                            boolean IsNew = false;
                            // Lookup uses the normalised code, so "0123" and "123" from the server
                            // map to the same local item.
                            Goods obj_plu = Obj_dal.getModel(strLink_pluCode);
                            if (obj_plu == null) {
                                obj_plu = new Goods(strLink_pluCode, strLink_pluName, "", (float) iPluPrice);
                                IsNew = true;
                            } else {
                                // Only a changed name resets bUpLoad to 0 on an existing item; new
                                // items keep what the Goods constructor sets.
                                if (!strLink_pluName.equals(obj_plu.getplu_name())) {
                                    obj_plu.setbUpLoad((byte) 0);
                                }
                            }
                            // Every imported item gets status 0, whether new or updated.
                            obj_plu.setstatus((byte)0);
                            obj_plu.setby_count(by_count);
                            obj_plu.setgroup_no(strLink_group_no);
                            obj_plu.setsell_by_days(strLink_sell_by_days);
                            obj_plu.setunit_price((float) iPluPrice);
                            obj_plu.setplu_name(strLink_pluName);
                            if (TextUtils.isEmpty(strLink_itemRem)) {
                                // Falls back to the pinyin initials of the name, giving the item a
                                // searchable short key.
                                strLink_itemRem = PinyinUtilsPro.getFirstSpell(strLink_pluName);
                            }
                            obj_plu.setitem_rem(strLink_itemRem);
                            obj_plu.setsub_code(strLink_item_subno);
                            // IsNew tells the DAL whether the item was created here or loaded from
                            // storage.
                            Obj_dal.addOrUpdate(obj_plu, IsNew);
                            SetProgressValue(i + 1);
                        }
                    }
                    // An empty result is a failure only when SQLDBUtil recorded an error;
                    // otherwise the count shown is arr.length(), which includes skipped
                    // non-numeric rows.
                    if (len <= 0 && !TextUtils.isEmpty(SQLDBUtil.getErrMsg())) {
                        ShowMsgBox(StringUtils.getString(R.string.data_data_sync_error) + SQLDBUtil.getErrMsg());
                        return false;
                    } else {
                        ShowMsgBox(StringUtils.getString(R.string.data_data_sync_count) + arr.length());
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowMsgBox(StringUtils.getString(R.string.data_data_sync_error) + e.getMessage());
                } finally {
                    // Runs before either return above, so the progress display is dismissed on
                    // success and failure.
                    DissProgress();
                }
            }
        } catch (Exception objException) {
            objException.printStackTrace();
            ShowMsgBox(objException.getMessage());
        } finally {
            get_data_lock.unlock();// 解锁
        }
        // Reached when the host address is empty or an exception was caught.
        return false;
    }

    // 同步商品分类
    public static boolean Comm_App_Get_PLU_CLS(Lb_Keys.OnProgressListener ListenerProgress, boolean bDownALL) {
        get_data_lock.lock();
        Inter_Progress = ListenerProgress;
        try {
            if (TextUtils.isEmpty(sys_variable.host_url)) {
                ShowMsgBox(StringUtils.getString(R.string.data_host_address_hint));
            } else {
                SQLDBUtil.setSQLLink(sys_variable.host_url, String.valueOf(sys_variable.SQL_HOST_PORT), sys_variable.SQL_DB_USER, sys_variable.SQL_DB_PSW, sys_variable.SQL_DB_NAME);
                String branch_no = sys_variable.branch_no;
                String LAST_UPDATE_DTTIME = sys_variable.LAST_UPDATE_DTTIME;

                // Same argument order as the goods sync, with an empty timestamp when bDownALL is
                // set.
                JSONArray arr = SQLDBUtil.GetItemClsBySQLProc(new String[]{branch_no, bDownALL ? "" : LAST_UPDATE_DTTIME});
                int len = arr.length();
                SetProgressMax(len);
                try {
                    dal_group Obj_dal = new dal_group();
                    for (int i = 0; i < len; i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        String item_clsno = obj.getString("item_clsno");
                        String item_clsname = obj.getString("item_clsname");
                        String cls_parent = obj.getString("cls_parent");
                        // Rows with an empty class number are not stored but still advance
                        // progress, unlike skipped goods rows.
                        if (!TextUtils.isEmpty(item_clsno)) {
                            // Each class is built with an empty fourth field and a fixed 1.00f
                            // value; only number, parent and name come from the server.
                            Obj_dal.add(new Group(item_clsno, cls_parent, item_clsname, "", 1.00f));
                        }
                        SetProgressValue(i + 1);
                    }
                    if (len <= 0 && !TextUtils.isEmpty(SQLDBUtil.getErrMsg())) {
                        ShowMsgBox(StringUtils.getString(R.string.data_data_sync_error) + SQLDBUtil.getErrMsg());
                        return false;
                    } else {
                        // Unlike the goods sync, success shows no count message.
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ShowMsgBox(StringUtils.getString(R.string.data_data_sync_error) + e.getMessage());
                } finally {
                    DissProgress();
                }
            }
        } catch (Exception objException) {
            objException.printStackTrace();
            ShowMsgBox(objException.getMessage());
        } finally {
            get_data_lock.unlock();// 解锁
        }
        return false;
    }

    //测试连接
    public static boolean Comm_App_Check_Link(Lb_Keys.OnProgressListener ListenerProgress) {
        // Takes the shared lock, so it waits for a running sync to finish.
        get_data_lock.lock();
        Inter_Progress = ListenerProgress;
        try {
            if (TextUtils.isEmpty(sys_variable.host_url)) {
                ShowMsgBox(StringUtils.getString(R.string.data_host_address_hint));
            } else {
                SQLDBUtil.setSQLLink(sys_variable.host_url, String.valueOf(sys_variable.SQL_HOST_PORT), sys_variable.SQL_DB_USER, sys_variable.SQL_DB_PSW, sys_variable.SQL_DB_NAME);
                String branch_no = sys_variable.branch_no;
                String LAST_UPDATE_DTTIME = sys_variable.LAST_UPDATE_DTTIME;
                // The failure message appends SQLDBUtil's last error text after a space.
                boolean bLinkOk = SQLDBUtil.CheckSQLServerLink();
                if (bLinkOk) {
                    ShowMsgBox(StringUtils.getString(R.string.data_data_link_successd));
                } else {
                    ShowMsgBox(StringUtils.getString(R.string.data_data_link_error) + " " + SQLDBUtil.getErrMsg());
                }
                // Returning here still runs the finally block, so the lock is released.
                return bLinkOk;
            }
        } catch (Exception objException) {
            objException.printStackTrace();
            ShowMsgBox(objException.getMessage());
        } finally {
            get_data_lock.unlock();// 解锁
        }
        return false;
    }

    //获取服务器时间
    public static String getHostDatetime() {
        // Stays empty if setting the link or reading the time throws, so callers get "" on
        // failure.
        String str = "";
        try {
            // Reconfigures the shared SQLDBUtil connection without taking get_data_lock.
            SQLDBUtil.setSQLLink(sys_variable.host_url, String.valueOf(sys_variable.SQL_HOST_PORT), sys_variable.SQL_DB_USER, sys_variable.SQL_DB_PSW, sys_variable.SQL_DB_NAME);
            str = SQLDBUtil.getHostDateTime();
        } catch (Exception objException) {
            objException.printStackTrace();
        }
        return str.trim();
    }

    //进度条相关
    private static void SetProgressMax(long xValue) {
        // All four helpers are no-ops when no listener was passed to the current call.
        if (Inter_Progress != null)
            Inter_Progress.SetProgressMax(xValue);
    }

    private static void SetProgressValue(long xValue) {
        if (Inter_Progress != null)
            Inter_Progress.SetProgressValue(xValue);
    }

    private static void DissProgress() {
        if (Inter_Progress != null)
            Inter_Progress.DissProgress();
    }

    private static void ShowMsgBox(String xValue) {
        if (Inter_Progress != null)
            Inter_Progress.ShowMsgBox(xValue);
    }

    private static String toPluCode(String strLink) {
        try {
            // Parsing as long keeps codes longer than an int and drops leading zeros.
            return String.valueOf(Long.parseLong(strLink));
        } catch (NumberFormatException e) {
            // Falls back to comm_funs.strToInt with default 0 when the text does not fit a long.
            return String.valueOf(comm_funs.strToInt(strLink, 0));
        }
    }
}
