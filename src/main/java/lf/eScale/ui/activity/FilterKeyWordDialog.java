/*
 * Dialog for editing the comma-separated filter keyword setting held in
 * sys_variable.str_filter_keyword. onCreate sizes the window by screen type and splits the stored
 * string into the static filter_keyword_list, which backs a 10-column grid. Adding a keyword
 * rejects empty and duplicate input, appends it, persists the list through save_filterkey and
 * rebuilds the grid. Tapping a cell asks for confirmation, removes that entry and saves again.
 * dismiss empties and nulls a non-empty list, so the next dialog rebuilds it from the saved
 * string.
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
import lf.eScale.ui.adapter.FilterKeyAdapter;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.sys_variable;

public class FilterKeyWordDialog extends Dialog {

    /**
     * Needs to be an Activity because onCreate reads its WindowManager for the display size; it is
     * also handed to the adapter and the confirm dialog.
     */
    Activity context;
    private GridView gridview_filter_keyword;
    private EditText KeyWordvalue;
    private Button btn_add;
    private FilterKeyAdapter filterAdapter;
    private Button btn_back;
    /**
     * Static and therefore shared by all instances. An empty list is not nulled by dismiss and is
     * reused by the next onCreate.
     */
    public static ArrayList<String> filter_keyword_list;
    /**
     * Attached to the back button. With the single-argument constructor this is null and the
     * button has no handler.
     */
    private View.OnClickListener mClickListener;

    /**
     * The window is shown without focus, immersive mode is applied to its decor view, and focus is
     * re-enabled only afterwards so the keyword field can still take input.
     */
    @Override
    public void show() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        comm_funs.fullScreenImmersive(this.getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public void dismiss() {
        if((filter_keyword_list!=null)&&(filter_keyword_list.size()>0)) {
            filter_keyword_list.clear();
            filter_keyword_list=null;
        }
        super.dismiss();
    }

    public FilterKeyWordDialog(Activity con) {
        super(con);
        this.context = con;
    }

    public FilterKeyWordDialog(Activity con,
                        View.OnClickListener listener) {
        // Theme id 0 makes Dialog fall back to the context's default dialog theme.
        super(con, 0);
        this.context = con;
        this.mClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Screen type 1 uses the 10v layout at 90% width and 50% height; any other type uses 70%
        // width and 80% height. For example, a 1280x800 display with type 1 gives 1152x400.
        if(sys_variable.screen_size_type==1) {
            setContentView(R.layout.filter_keyword_dialog10v);
            p.height = (int) (display.getHeight() * 0.50);
            p.width = (int) (display.getWidth() * 0.9);
        }
        else {
            setContentView(R.layout.filter_keyword_dialog);
            p.height = (int) (display.getHeight() * 0.80);
            p.width = (int) (display.getWidth() * 0.70);
        }
        window.setAttributes(p);

        //用于存放所有过滤关键字
        if(filter_keyword_list==null) {
            filter_keyword_list = new ArrayList<String>();
            filter_keyword_list.clear();
        }
        if(!TextUtils.isEmpty(sys_variable.str_filter_keyword)){
            String[] filter_list= sys_variable.str_filter_keyword.split(",");
            for(int i=0; i<filter_list.length;i++){
                filter_keyword_list.add(filter_list[i]);
            }
        }

        gridview_filter_keyword=(GridView) findViewById(R.id.gridview_filter_keyword);
        KeyWordvalue=(EditText) findViewById(R.id.edtKeyWordvalue);
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将输入的关键字加入到过滤列表中
                String keyworkvalue = KeyWordvalue.getText().toString();
                if (TextUtils.isEmpty(keyworkvalue)) {
                    comm_funs.showMsgBox(FilterKeyWordDialog.this.getContext(), StringUtils.getString(R.string.filter_key_isnull_error));
                }else {
                    // indexOf gives an exact, case-sensitive match, so "Abc" and "abc" are both
                    // accepted.
                    if (filter_keyword_list != null && filter_keyword_list.indexOf(keyworkvalue)>=0)
                    {
                        comm_funs.showMsgBox(FilterKeyWordDialog.this.getContext(), StringUtils.getString(R.string.filter_key_is_exist));
                    }
                    else
                    {
                        filter_keyword_list.add(keyworkvalue);
                        // Saving happens before the rebuild, so the stored string and the grid
                        // reflect the same list.
                        save_filterkey();
                        iniListDate();
                        KeyWordvalue.setText("");
                    }
                }
            }
        });

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(mClickListener);

        //初始化列表数据
        iniListDate();

        setCancelable(true);
    }

    /**
     * Creates a new adapter over the shared list on every call and attaches a fresh click listener
     * each time.
     */
    public void iniListDate()
    {
        filterAdapter = null;
        filterAdapter = new FilterKeyAdapter(context, filter_keyword_list);
        gridview_filter_keyword.setNumColumns(10);
        gridview_filter_keyword.setAdapter(filterAdapter);
        //设置点击执行事件
        gridview_filter_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击单元格删除该项
                if(filterAdapter.getItem(position)!=null) {
                    // The tapped index is kept for the callback, which removes by position and
                    // then refreshes the current adapter instead of rebuilding it.
                    final int current_position=position; //用于记录当前选中的行索引
                    confirmDialog.show(context, StringUtils.getString(R.string.filter_keydel_confirm), new confirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            //直接删除固定关键字
                            filter_keyword_list.remove(current_position);
                            save_filterkey();
                            //重新加载列表的动作
                            filterAdapter.notifyDataSetChanged();
                            comm_funs.showMsgBox(context, StringUtils.getString(R.string.filter_key_del_succeed));
                        }
                    });
                }
            }
        });
    }

    /**
     * Joins the entries in list order with single commas and no trailing comma. For example,
     * ["a","b"] gives "a,b", and an empty or null list saves "". It returns the result of
     * saveKeyValue.
     */
    public boolean save_filterkey()
    {
        //更新关键字信息
        sys_variable.str_filter_keyword="";
        if(filter_keyword_list !=null && filter_keyword_list.size()>0) {
            for (int i = 0; i < filter_keyword_list.size(); i++) {
                if (TextUtils.isEmpty(sys_variable.str_filter_keyword))
                {
                    sys_variable.str_filter_keyword = filter_keyword_list.get(i).toString();
                }
                else
                {
                    sys_variable.str_filter_keyword =sys_variable.str_filter_keyword +","+ filter_keyword_list.get(i).toString();
                }
            }
        }
        //保存该参数
        dal_parameter da_parameter = new dal_parameter();
        return da_parameter.saveKeyValue("str_filter_keyword", sys_variable.str_filter_keyword);
    }

}
