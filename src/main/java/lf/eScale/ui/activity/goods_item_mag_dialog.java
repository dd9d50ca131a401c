/*
 * Full-screen dialog for browsing goods records and editing the selected one. Typing in the search
 * box calls queryGoodsInfo, which loads matching rows through dal_goods and rebuilds the list
 * adapter. Tapping a row calls showGoodsInfo, which stores the row in now_goods_model and fills
 * the detail panel. Each edit in onClick or the checkbox listener prompts for a value, writes the
 * whole model back with dal_goods.update, and then re-runs the last query so the list shows the
 * saved values. Delete, picture-removal and AI-model actions first ask for confirmation.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import lf.eScale.R;
import lf.eScale.http.PubInfo;
import lf.eScale.ui.adapter.GoodsMagAdapter;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

public class goods_item_mag_dialog extends Dialog implements View.OnClickListener {
    /**
     * Host activity: onCreate reads the screen size from its window manager, and every prompt and
     * message box uses it as the parent.
     */
    Activity context;
    /**
     * Search text from the most recent queryGoodsInfo call. It is reused after each save or delete
     * so the list refreshes with the filter the user typed.
     */
    private String last_key_value;
    private View.OnClickListener mClickListener;
    /**
     * Item that the panel shows and the edit handlers change. It is null until a row is tapped and
     * again after that item is deleted; while it is null, onClick and the checkbox listener do
     * nothing.
     */
    private Goods now_goods_model = null;
    /**
     * Kept between clicks so an earlier photo dialog can be dismissed before a new one is built.
     */
    private take_photos_dialog take_photos;
    /**
     * Replaced by a fresh adapter on every query. The item click listener reads rows and the
     * selection from whichever adapter is current.
     */
    private GoodsMagAdapter goodsMagAdapter;
    private GridView goods_item_list;

    public goods_item_mag_dialog(Activity cont) {
        super(cont);
        this.context = cont;
    }

    public goods_item_mag_dialog(Activity cont, View.OnClickListener singleListener) {
        super(cont, 0);
        this.context = cont;
        this.mClickListener = singleListener;
    }


    @Override
    public void show() {
        // The window is shown unfocusable, the immersive setting is applied to its decor view, and
        // only then is focus allowed back, so the dialog can take input once immersive mode is in
        // place.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    public void onClick(View v) {
        // Receives the text the user enters in the input prompts below. A false return from a
        // prompt is treated as no new value.
        StringBuffer default_value = new StringBuffer();
        // With no item selected, every button click is ignored.
        if (now_goods_model == null) return;

        dal_goods dal = new dal_goods();
        String tempStr = "";
        boolean isrefresh = false;

        switch (v.getId()) {
            case R.id.img_item_name:
            case R.id.tv_item_name: //商品名称
                tempStr = StringUtils.getString(R.string.comm_input_hint) + StringUtils.getString(R.string.set_data_magitem_name);
                // The prompt is pre-filled with the current name. The trimmed result is stored,
                // saved, copied to the label, and the list is refreshed at the end of the method.
                if (comm_funs.show_input_text_dialog(context, tempStr, now_goods_model.getplu_name(), default_value)) {
                    tempStr = default_value.toString().trim();
                    now_goods_model.setplu_name(tempStr);
                    // On a failed save the method returns here, so neither the label nor the list
                    // is refreshed.
                    if (dal.update(now_goods_model) == false) {
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.set_save_error));
                        return;
                    }
                    ((TextView) findViewById(R.id.tv_item_name)).setText(tempStr);
                    isrefresh = true;
                } else return;

                break;
            case R.id.img_item_price:
            case R.id.tv_item_price: //单价
                tempStr = StringUtils.getString(R.string.comm_input_hint) + StringUtils.getString(R.string.set_data_magitem_price);
                // Unlike the other fields, a cancelled price prompt only breaks out of the switch.
                // isrefresh stays false, so nothing is reloaded.
                if (comm_funs.show_input_number_dialog(context, tempStr, String.valueOf(now_goods_model.getunit_price()), 0, default_value)) {
                    tempStr = default_value.toString().trim();
                    float cprice = (float) comm_funs.strToDouble(tempStr, 0);
                    now_goods_model.setunit_price(cprice);
                    if (dal.update(now_goods_model) == false) {
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.set_save_error));
                        return;
                    }
                    ((TextView) findViewById(R.id.tv_item_price)).setText(tempStr);
                    isrefresh = true;
                }
                break;

            case R.id.img_item_tare:
            case R.id.tv_item_tare://皮重
                tempStr = StringUtils.getString(R.string.usenumber_input_tare_hint);
                // The stored tare is multiplied by 1000 and rounded for the prompt, so a stored
                // 0.125 appears as 125, the same figure the panel shows with a "g" suffix.
                if (comm_funs.show_input_number_dialog(context, tempStr, String.valueOf(Math.round(now_goods_model.gettare_weight() * 1000)), 1, default_value)) {
                    tempStr = default_value.toString().trim();
                    // The typed value is divided back by 1000, so an entry of 250 is stored as
                    // 0.25.
                    float ctare = comm_funs.strToFloat(tempStr, 0) / 1000;
                    now_goods_model.settare_weight(ctare);
                    if (dal.update(now_goods_model) == false) {
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.set_save_error));
                        return;
                    }
                    ((TextView) findViewById(R.id.tv_item_tare)).setText(tempStr + "g");
                    isrefresh = true;
                } else return;
                break;

            case R.id.img_shelflife:
            case R.id.tv_item_shelflife://保质期(天)
                tempStr = StringUtils.getString(R.string.comm_input_hint) + StringUtils.getString(R.string.set_data_magitem_shelflife);
                if (comm_funs.show_input_number_dialog(context, tempStr, String.valueOf(now_goods_model.getsell_by_days()), 1, default_value)) {
                    tempStr = default_value.toString().trim();
                    // Shelf life is stored as a whole number of days parsed from the prompt text.
                    int datedays = comm_funs.strToInt(tempStr, 0);
                    now_goods_model.setsell_by_days(datedays);
                    if (dal.update(now_goods_model) == false) {
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.set_save_error));
                        return;
                    }
                    ((TextView) findViewById(R.id.tv_item_shelflife)).setText(tempStr);
                    isrefresh = true;
                } else return;
                break;
            case R.id.img_item_delmodel:
            case R.id.tv_item_delmodel://清理图形识别学习模型
                // Runs only after the user confirms. A return of 0 from AIHelper counts as
                // success; any other value shows the error string followed by AIHelper's message.
                confirmDialog.show(context
                        , StringUtils.getString(R.string.study_clear_itemmode_hint)
                        , new confirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                if (AIHelper.DeleteRegisteredItemID(now_goods_model.getplu_code()) == 0) {
                                    comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_successd_hint));
                                } else {
                                    comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_error_hint) + AIHelper.getAiMsg());
                                }
                            }
                        });
                break;
            case R.id.img_item_del:
            case R.id.tv_item_del://删除品项
                confirmDialog.show(context, StringUtils.getString(R.string.main_confirm_delnote), new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        // The row is removed by the selected item's plu_code.
                        if (dal.delete(now_goods_model.getplu_code()) == false) {
                            comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_error_hint));
                            return;
                        }
                        // After removal the list is reloaded with the same filter and the panel is
                        // cleared. showGoodsInfo(null) also sets now_goods_model to null, so later
                        // button clicks are ignored.
                        queryGoodsInfo(last_key_value);
                        showGoodsInfo(null);
                    }
                });
                break;
            case R.id.tv_del_picture://删除图片
                confirmDialog.show(context, StringUtils.getString(R.string.set_data_confirm_delitemImage), new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        // The picture file is named after the item's plu_code inside the images
                        // directory. When no such file exists, confirming does nothing.
                        if (PubInfo.File_Exit(PubInfo.Get_Images_Dir(), now_goods_model.getplu_code() + ".jpg")) {
                            PubInfo.deleteFile(PubInfo.Get_Images_Dir() + "/" + now_goods_model.getplu_code() + ".jpg");
                            queryGoodsInfo(last_key_value);
                            ((ImageView) findViewById(R.id.img_item_images)).setImageResource(R.drawable.item_none);
                        }
                    }
                });
                break;

            case R.id.tv_take_picture://拍照
                // Any earlier photo dialog is closed and dropped, so a new one is always created
                // below.
                if (take_photos != null) {
                    take_photos.dismiss();
                    take_photos = null;
                }
                if (take_photos == null)
                    take_photos = new take_photos_dialog(context);
                // result_Bitmap is read right after showDialog returns true, so this path relies
                // on that call having produced the bitmap by then.
                if (take_photos.showDialog()) {
                    ((ImageView) findViewById(R.id.img_item_images)).setImageBitmap(take_photos.result_Bitmap);
                    File img_dirPath = new File(PubInfo.Get_Images_Dir());
                    // The images directory is created on first use, and an old picture for the
                    // same item is removed before writing.
                    if (!img_dirPath.exists()) img_dirPath.mkdirs();
                    File file = new File(PubInfo.Get_Images_Dir(), "/" + now_goods_model.getplu_code() + ".jpg");
                    if (file.exists()) file.delete();
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        take_photos.result_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        // The list is requeried only after the file has been fully written and
                        // closed.
                        queryGoodsInfo(last_key_value);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On any write error the partial file is removed and the placeholder image
                        // is restored, so the panel does not show a picture that was not saved.
                        if (file.exists()) file.delete();
                        ((ImageView) findViewById(R.id.img_item_images)).setImageResource(R.drawable.item_none);
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.set_save_error));
                    }
                }
                break;
        }
        // Only the name, price, tare and shelf-life branches set this flag. The delete and picture
        // branches refresh inside their own handlers instead.
        if (isrefresh) queryGoodsInfo(last_key_value);//刷新页面
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tab_items_mag);
        Window window = this.getWindow();
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are taken from the display, so the dialog covers the whole screen.
        lp.height = display.getHeight() * 1;//窗口高度为屏幕高度
        lp.width = display.getWidth() * 1;//窗口宽度为屏幕宽度
        window.setAttributes(lp);
        goods_item_list = findViewById(R.id.goods_item_list);
        // One column turns the grid into a plain list of items.
        goods_item_list.setNumColumns(1);
        goods_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is marked on the current adapter before the panel is filled from
                // the same row.
                goodsMagAdapter.setSelectedPosition(position);
                showGoodsInfo(goodsMagAdapter.getItem(position));
            }
        });
        // An empty key loads every row with no filter or ordering, so the list is full when the
        // dialog opens.
        queryGoodsInfo("");


        ((ImageView) findViewById(R.id.image_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods_item_mag_dialog.this.dismiss();
            }
        });
        ((TextView) findViewById(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods_item_mag_dialog.this.dismiss();
            }
        });
        ((EditText) findViewById(R.id.edtKeyvalue)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String key_value = editable.toString();
                // Each change re-runs the query with the whole text, so deleting back to an empty
                // box shows all items again.
                queryGoodsInfo(key_value);
            }
        });

        this.setCancelable(true);

        TextView tv_item_name = ((TextView) findViewById(R.id.tv_item_name));
        ImageView img_item_name = ((ImageView) findViewById(R.id.img_item_name));
        tv_item_name.setOnClickListener(this);
        img_item_name.setOnClickListener(this);

        TextView tv_item_price = ((TextView) findViewById(R.id.tv_item_price));
        ImageView img_item_price = ((ImageView) findViewById(R.id.img_item_price));
        tv_item_price.setOnClickListener(this);
        img_item_price.setOnClickListener(this);

        TextView tv_item_tare = ((TextView) findViewById(R.id.tv_item_tare));
        ImageView img_item_tare = ((ImageView) findViewById(R.id.img_item_tare));
        tv_item_tare.setOnClickListener(this);
        img_item_tare.setOnClickListener(this);

        TextView tv_item_shelflife = ((TextView) findViewById(R.id.tv_item_shelflife));
        ImageView img_shelflife = ((ImageView) findViewById(R.id.img_shelflife));
        tv_item_shelflife.setOnClickListener(this);
        img_shelflife.setOnClickListener(this);

        ((CheckBox) findViewById(R.id.chk_item_nosale)).setOnCheckedChangeListener(ck_on_changed);

        TextView tv_item_delmodel = ((TextView) findViewById(R.id.tv_item_delmodel));
        TextView tv_item_del = ((TextView) findViewById(R.id.tv_item_del));
        ImageView img_item_delmodel = ((ImageView) findViewById(R.id.img_item_delmodel));
        ImageView img_item_del = ((ImageView) findViewById(R.id.img_item_del));
        tv_item_delmodel.setOnClickListener(this);
        tv_item_del.setOnClickListener(this);
        img_item_delmodel.setOnClickListener(this);
        img_item_del.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_del_picture)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_take_picture)).setOnClickListener(this);
    }

    /**
     * Saves the checkbox state straight into the selected item. It returns early when no item is
     * selected, which includes the clearing done by showGoodsInfo(null).
     */
    private CompoundButton.OnCheckedChangeListener ck_on_changed = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (now_goods_model == null) return;
            dal_goods dal = new dal_goods();
            switch (compoundButton.getId()) {
                case R.id.chk_item_nosale:
                    // Checked stores status 1 and unchecked stores 0, which matches showGoodsInfo
                    // checking the box when status is 1.
                    now_goods_model.setstatus(!b ? (byte) 0 : (byte) 1);
                    if (dal.update(now_goods_model) == false) {
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.set_save_error));
                        return;
                    }
                    queryGoodsInfo(last_key_value);//刷新页面
                    break;
            }
        }
    };

    /**
     * Same confirm-then-delete flow as the model-clearing button in onClick, but for an item id
     * passed by the caller rather than the selected item.
     */
    public void resetAiItemDate(final String item_id) {
        confirmDialog.show(context
                , StringUtils.getString(R.string.study_clear_itemmode_hint)
                , new confirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirmClick() {
                        if (AIHelper.DeleteRegisteredItemID(item_id) == 0) {
                            comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_successd_hint));
                        } else {
                            comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_error_hint) + AIHelper.getAiMsg());
                        }
                    }
                });
    }

    /**
     * Static, so each instance overwrites it with its latest query result and any code holding the
     * class can read it.
     */
    public static ArrayList<Goods> goodsShowItemList = null;

    /**
     * Builds the WHERE and ORDER BY text from the key, loads the rows, and binds a new adapter to
     * the list. The key is kept in last_key_value so every later refresh repeats this same filter.
     */
    public void queryGoodsInfo(String key_words) {
        last_key_value = key_words;
        dal_goods dal = new dal_goods();
        String where_sql = "", order_sql = "";
        if (!"".equals(key_words)) {
            if (comm_funs.checkIsNum(key_words)) {
                // A numeric key matches codes. With itemno_match_mode 1, "12" finds only plu_code
                // or sub_code equal to 12; otherwise it is a prefix match that finds 12, 120, 1234
                // and so on.
                if (sys_variable.itemno_match_mode == 1)
                    where_sql = " plu_code = '" + key_words + "' or sub_code = '" + key_words + "'";
                else where_sql = " plu_code like '" + key_words + "%'";
                order_sql = "plu_code,click_count desc";
            } else {
                // single quotes are doubled so free text cannot break the SQL literal
                where_sql = "item_rem like '%" + key_words.toLowerCase().replace("'", "''") + "%'";
                // Text matches on item_rem are ordered by click count first, then shorter item_rem
                // first, so tighter matches come ahead of longer names with the same count.
                order_sql = "click_count desc,LENGTH(item_rem)";
            }
        }
        goodsShowItemList = dal.getList(0, where_sql, order_sql);
        // A new adapter is built on every query, so the selection set through the previous adapter
        // is not carried over.
        goodsMagAdapter = new GoodsMagAdapter(context, goodsShowItemList);
        goods_item_list.setAdapter(goodsMagAdapter);
        goodsMagAdapter.notifyDataSetChanged();
    }

    public void showGoodsInfo(Goods _model) {
        // Stored first, so the checkbox listener, which setChecked below can trigger, already sees
        // the newly shown item.
        this.now_goods_model = _model;
        TextView tv_item_name = ((TextView) findViewById(R.id.tv_item_name));
        TextView tv_item_price = ((TextView) findViewById(R.id.tv_item_price));
        TextView tv_item_tare = ((TextView) findViewById(R.id.tv_item_tare));
        TextView tv_item_shelflife = ((TextView) findViewById(R.id.tv_item_shelflife));
        CheckBox chk_item_nosale = ((CheckBox) findViewById(R.id.chk_item_nosale));
        ImageView img_item_images = ((ImageView) findViewById(R.id.img_item_images));
        if (_model != null) {
            tv_item_name.setText(_model.getplu_name());
            // The price is always shown with two decimals, for example 3.5 as "3.50".
            tv_item_price.setText(String.format("%.2f", _model.getunit_price()));
            tv_item_tare.setText(String.valueOf(Math.round(_model.gettare_weight() * 1000)) + "g");
            tv_item_shelflife.setText(String.valueOf(_model.getsell_by_days()));
            // When this changes the box state, the checkbox listener runs, writes the same status
            // back through dal_goods and requeries the list.
            chk_item_nosale.setChecked(_model.getstatus() == 1);

            String imgUrl = comm_funs.getItemImageUrl(_model.getplu_code());
            // An empty image URL from comm_funs means the item has no picture, and the placeholder
            // is used.
            if (!imgUrl.equals(""))
                img_item_images.setImageBitmap(comm_funs.getItemBitmap(_model.getplu_code()));
            else img_item_images.setImageResource(R.drawable.item_none);
        } else {
            // With no model, every field is blanked and the placeholder image is shown.
            tv_item_name.setText("");
            tv_item_price.setText("");
            tv_item_tare.setText("");
            tv_item_shelflife.setText("");
            chk_item_nosale.setChecked(false);
            img_item_images.setImageResource(R.drawable.item_none);
        }
    }
}
