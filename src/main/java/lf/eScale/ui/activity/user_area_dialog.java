/*
 * Lets the user pick a region for the scale, either by tapping through a province grid and then a
 * city grid or by typing a region code, and then sends that region's gravity value to the scale.
 * onCreate builds the layout and calls iniprovincelist. Its item listener either fills
 * edt_area_code directly or swaps the same GridView over to iniCitylist, and the city view can
 * swap back. Both grids write the chosen code into edt_area_code. The confirm handler reads that
 * code, looks it up through cityHelper and, after a second confirmation, passes it to
 * MainActivity.mLongflgScale. show and dismiss set the shared flag
 * sys_variable.Open_SetAreaFrom_model to 1 and 0 while the dialog is up.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;

import lf.eScale.R;
import lf.eScale.citymanage.cityHelper;
import lf.eScale.citymanage.cityModel;
import lf.eScale.ui.adapter.userAreaAdapter;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.sys_variable;

public class user_area_dialog extends Dialog {

    Activity context;
    private userAreaAdapter areaAdapter;
    public EditText edt_area_code;
    /**
     * Static, so the last list loaded (provinces or cities) is shared by every instance; each
     * switch of the grid replaces it together with a new adapter.
     */
    public static ArrayList<String> areaList;
    private Button btn_confirm,btn_cancel;
    private GridView user_area_list;

    @Override
    public void show() {
        // The window is shown unfocusable so that comm_funs.fullScreenImmersive can be applied to
        // its decor view before the dialog takes focus. Clearing the flag afterwards lets the
        // dialog receive focus and input again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        //  调用show()
        super.show();
        comm_funs.fullScreenImmersive(getWindow().getDecorView());
        //  这里可以设置别的属性，可以保证自身可以获取焦点
        sys_variable.Open_SetAreaFrom_model=1;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    @Override
    public void dismiss() {
        // Reset before closing, so the shared flag reads 0 whenever this dialog is not on screen.
        sys_variable.Open_SetAreaFrom_model=0;
        super.dismiss();
    }

    public user_area_dialog(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * The listener becomes the cancel button's handler. The one-argument constructor leaves it
     * null, so the cancel button then gets no listener.
     */
    public user_area_dialog(Activity context, View.OnClickListener mClickListener) {
        super(context, 0);
        this.context = context;
        this.mClickListener = mClickListener;
    }

    /**
     * Confirm path: an empty code shows a message, and an unknown code shows an error. Only a code
     * that cityHelper resolves leads to a confirmation prompt and then to the scale command.
     */
    private View.OnClickListener onSetAreaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_confirm) {
                // Trimmed, so a code typed with surrounding spaces still matches, and input made
                // only of spaces counts as empty.
                String area_code=edt_area_code.getText().toString().trim();
                if (TextUtils.isEmpty(area_code)){
                    comm_funs.showMsgBox(context, StringUtils.getString(R.string.usearea_code_isnull));
                }else{
                    final cityModel itemModel=lf.eScale.citymanage.cityHelper.getCityModelByCode(area_code);
                    if(itemModel==null){
                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.usearea_setarea_iserror));

                    }else {
                        String area_name = itemModel.prov_name;
                        // The name shown is the province alone, unless no_city is 0. For example,
                        // province "A" with city "B" and no_city 0 gives "A B".
                        if (itemModel.no_city == 0) {
                            area_name = itemModel.prov_name + " " + itemModel.city_name;
                        }
                        final String finalArea_name = area_name;
                        confirmDialog.show(context, StringUtils.getString(R.string.usearea_setarea_confirm) + finalArea_name, new confirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirmClick() {
                                // With no scale object nothing is sent and no message appears; the
                                // dialog simply stays open.
                                if (MainActivity.mLongflgScale != null) {
                                    int code = MainActivity.mLongflgScale.Order_Set_Use_Add_Weight(itemModel.gravity_value, itemModel.city_name, itemModel.area_code);
                                    if (code == 0) {
                                        // A result of 0 means success. Clicking cancel runs the
                                        // listener given to the constructor, so closing after
                                        // success is left to that listener.
                                        btn_cancel.callOnClick();
                                    } else {
                                        comm_funs.showMsgBox(context, StringUtils.getString(R.string.usearea_setarea_error)+ String.valueOf(code));
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    };
    private View.OnClickListener mClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screen_size_type 1 selects the alternate layout and a near-full-width window; any other
        // value uses the standard layout at 60% of the screen width.
        if (sys_variable.screen_size_type==1){
            setContentView(R.layout.use_area_dialog10v);
        }else
            setContentView(R.layout.use_area_dialog);
        Window dialogWindow = getWindow();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        if (sys_variable.screen_size_type==1){
            // The cast truncates. For example, a 1280 px wide screen gives 1254 px here, or 768 px
            // in the other branch.
            p.width = (int) (d.getWidth() * 0.98); // 宽度设置为屏幕的0.98
        }else
            p.width = (int) (d.getWidth() * 0.60); // 宽度设置为屏幕的0.6
        dialogWindow.setAttributes(p);
        edt_area_code=findViewById(R.id.edt_area_code);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_confirm.setOnClickListener(onSetAreaClickListener);
        // Assigned after setContentView, because findViewById only finds the buttons once the
        // layout is set.
        btn_cancel.setOnClickListener(mClickListener);
        user_area_list=findViewById(R.id.area_city_list);
        iniprovincelist();
        setCancelable(true);
    }

    /**
     * Loads the province names into the grid and replaces the item listener. A key that maps to a
     * cityModel with no_city 1 fills the code directly. A key with no cityModel is treated as a
     * province and opens its city list.
     */
    private void iniprovincelist(){
        areaList =cityHelper.get_province_list();
        areaAdapter = new userAreaAdapter(context, areaList);
        if (sys_variable.screen_size_type==1)
            user_area_list.setNumColumns(5);
        else
            user_area_list.setNumColumns(8);
        user_area_list.setAdapter(areaAdapter);
        user_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null key is ignored, so the selection and the code field stay unchanged.
                String keyName = areaAdapter.getItem(position);
                if (keyName != null) {
                    // Highlights the tapped cell before the lookup, so the selection shows even
                    // when nothing else changes.
                    areaAdapter.setSeclection(position);
                    areaAdapter.notifyDataSetChanged();
                     // A non-null model whose no_city is not 1 leads to neither branch: the code
                     // field stays as it was and the grid does not change.
                     cityModel model=cityHelper.getCityModel(keyName);
                     if( model!=null){
                         if (model.no_city==1){//虚拟编码
                             edt_area_code.setText(model.area_code);
                             comm_funs.showMsgBox(context, StringUtils.getString(R.string.usearea_select_usearea)+model.prov_name,0);
                         }
                     }else
                         iniCitylist(keyName);
                }
            }
        });
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the given province's city list in fewer, wider columns and replaces the item listener.
     * An entry matching the comm_back text returns to the province grid. Any other entry with a
     * cityModel writes its code into edt_area_code.
     */
    private void iniCitylist(String province){
        areaList =cityHelper.get_city_list(province);
        areaAdapter = new userAreaAdapter(context, areaList);
        if (sys_variable.screen_size_type==1)
            user_area_list.setNumColumns(3);
        else
            user_area_list.setNumColumns(4);
        user_area_list.setAdapter(areaAdapter);
        user_area_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyName = areaAdapter.getItem(position);
                if (keyName != null) {
                    // Compared before the model lookup, so the back entry never reaches
                    // cityHelper.getCityModel.
                    if (keyName.equals(StringUtils.getString(R.string.comm_back))){
                        iniprovincelist();
                    }else {
                        areaAdapter.setSeclection(position);
                        areaAdapter.notifyDataSetChanged();
                        cityModel model=cityHelper.getCityModel(keyName);
                        if( model!=null){
                            // The code is filled before the message, so a later confirm uses it.
                            // The message text leaves out the city name when no_city is 1.
                            edt_area_code.setText(model.area_code);
                            if (model.no_city==1){//虚拟编码
                                comm_funs.showMsgBox(context, StringUtils.getString(R.string.usearea_select_usearea)+model.prov_name,0);
                            }else  comm_funs.showMsgBox(context, StringUtils.getString(R.string.usearea_select_usearea)+model.prov_name+" "+model.city_name,0);
                        }
                    }
                }
            }
        });
        areaAdapter.notifyDataSetChanged();
    }
}
