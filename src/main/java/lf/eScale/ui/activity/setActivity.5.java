/*
 * Highlights the chosen label layout and saves its code, and backs up or restores goods, goods
 * images, label styles and parameters. A folder pick comes back through onActivityResult: request
 * code 1 runs back_up_comm and code 2 runs recovery_comm. Each of these reads its checkboxes and
 * starts a background thread. The thread runs the checked steps in a fixed order, stops at the
 * first failure and reports through showResult. Backup steps write one JSON object per line into
 * text files under a fixed backup folder, update a progress dialog per record and close it in
 * finally.
 */
package lf.eScale.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import lf.eScale.R;
import lf.eScale.http.PubInfo;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_labstyle;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Parameter;
import lf.eScale.ui.model.labStyle;
import lf.eScale.ui.model.sys_variable;

public class setActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Paints the row whose id equals v grey and every other row white, then maps it to a style
     * code: 6040h→0, 6040v→1, 4030h→2, 4030v→3. When is_save_db is true, the code is saved under
     * "lable_style". It is copied into sys_variable.lable_style only if saveKeyValue reports
     * success, so the value in memory never gets ahead of the stored one.
     */
    protected void set_style_show_bg(int v,boolean is_save_db){
        // No branch sets a code for the customize row, so picking it keeps 5. For example, v =
        // R.id.ll_style_customize fails all four named checks, and style stays 5 when saved.
        byte style=5;
        LinearLayout ll_style_customize = (LinearLayout)(findViewById(R.id.ll_style_customize));
        if(v==R.id.ll_style_customize){
            ll_style_customize.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_customize.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_6040m = (LinearLayout)(findViewById(R.id.ll_style_6040h));
        if(v== R.id.ll_style_6040h){
            style=0;
            ll_style_6040m.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_6040m.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_6040v = (LinearLayout)(findViewById(R.id.ll_style_6040v));
        if(v==R.id.ll_style_6040v){
            style=1;
            ll_style_6040v.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_6040v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_4030h = (LinearLayout)(findViewById(R.id.ll_style_4030h));
        if(v==R.id.ll_style_4030h){
            style=2;
            ll_style_4030h.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_4030h.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        LinearLayout ll_style_4030v = (LinearLayout)(findViewById(R.id.ll_style_4030v));
        if(v==R.id.ll_style_4030v){
            style=3;
            ll_style_4030v.setBackgroundColor(Color.parseColor("#BEBEBE"));
        }else{
            ll_style_4030v.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        if(is_save_db){
            dal_parameter dal=new dal_parameter();
            if(dal.saveKeyValue("lable_style", String.valueOf(style))){
                sys_variable.lable_style = style;
            }else{
                comm_funs.showMsgBox(setActivity.this,getString(R.string.set_save_error));
            }
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled pick, falls through with no action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            DocumentFile pickedDir = DocumentFile.fromTreeUri(this, uri);
            // The picked tree must be a directory; otherwise a hint is shown and neither request
            // code is handled.
            if(!pickedDir.isDirectory()){
                comm_funs.showMsgBox(this,getString(R.string.set_select_folder_hint));
                return;
            }
            switch (requestCode) {
                case 1:
                    // Request 1 reuses an existing lf_backup_folder in the picked tree and creates
                    // one only when findFile finds none.
                    DocumentFile backup_folder=pickedDir.findFile("lf_backup_folder");
                    if(backup_folder==null || !backup_folder.exists()) {
                        backup_folder = pickedDir.createDirectory("lf_backup_folder");
                    }
                    // createDirectory returns null when creation fails, and the backup is then
                    // abandoned before any data is written.
                    if(backup_folder==null) {
                        comm_funs.showMsgBox(this,getString(R.string.set_create_folder_error));
                        return;
                    }
                    back_up_comm();
                        break;
                case 2:
                    recovery_comm();
                        break;
            }
        }
    }

    /**
     * The checkboxes are looked up here on the calling thread and captured by the worker thread,
     * which reads their checked state when it runs.
     */
    public void back_up_comm(){
        CheckBox chk_backup_item=(CheckBox)findViewById(R.id.chk_backup_item);
        CheckBox chk_backup_item_images=(CheckBox)findViewById(R.id.chk_backup_item_images);
        CheckBox chk_backup_lab_style=(CheckBox)findViewById(R.id.chk_backup_lab_style);
        CheckBox chk_backup_set_parameter=(CheckBox)findViewById(R.id.chk_backup_set_parameter);
        // The backup target is this fixed path, not the tree picked in onActivityResult. The
        // result of mkdirs is not checked, so a missing folder only shows up later as an
        // IOException inside a step.
        final File back_dir=new File("/mnt/sdcard/lf_backup_folder");
        if(!back_dir.exists()){
            back_dir.mkdirs();
        }
        new Thread() {
            public void run() {
                // Because && short-circuits, unchecked steps are skipped. A failed step returns
                // without a summary, since each step shows its own error. The success text appears
                // only when every checked step succeeds.
                if(chk_backup_item.isChecked() && !back_up_item(back_dir)){
                    return;
                }
                if(chk_backup_item_images.isChecked() && !back_up_item_images(back_dir)){
                    return;
                }
                if(chk_backup_lab_style.isChecked() && !back_up_lab_style(back_dir)){
                    return;
                }
                if(chk_backup_set_parameter.isChecked() && !back_up_parameter(back_dir)){
                    return;
                }
                showResult(getString(R.string.set_tab_backup_name)+getString(R.string.comm_succeed));
            }
        }.start();
    }

    /**
     * Loads every goods row sorted by plu_code and writes each one as a single JSON line to
     * item_info.txt, overwriting any earlier backup file.
     */
    public boolean back_up_item(File o_back_dir){
        boolean r_is_succeed = false;
        File item_info_file=new File(o_back_dir,"item_info.txt");
        dal_goods dal=new dal_goods();
        ArrayList<Goods> arr=new ArrayList<Goods>();
        arr =dal.getList(0,"","plu_code");
        int count_size=arr.size();
        SetProgressMaxDialog(count_size ,getString(R.string.set_back_up_doing)+getString(R.string.set_data_item_info));
        try {
            // Try-with-resources closes the stream even when a write throws, so the explicit close
            // below only closes it a second time, which has no effect.
            try (FileOutputStream fos = new FileOutputStream(item_info_file)) {
                JSONObject json_item;

                for (int ii = 0; ii < count_size; ii++) {
                    // With fastjson, JSONObject(true) keeps insertion order, so each line lists
                    // its keys in the order they are put.
                    json_item = new JSONObject(true);
                    json_item.put("plu_code",arr.get(ii).getplu_code());
                    json_item.put("sub_code",arr.get(ii).getsub_code());
                    json_item.put("group_no",arr.get(ii).getgroup_no());
                    json_item.put("plu_name",arr.get(ii).getplu_name());
                    // Some file keys differ from the getter names: unit_price is stored as
                    // "sale_price", label_no as "lableNo", extra_text_no as "attach_no" and
                    // tare_weight as "ini_tare". A restore must read these keys.
                    json_item.put("sale_price",arr.get(ii).getunit_price());
                    json_item.put("second_price",arr.get(ii).getsecond_price());
                    json_item.put("sell_by_days",arr.get(ii).getsell_by_days());
                    json_item.put("by_count",arr.get(ii).getby_count());
                    json_item.put("lableNo",arr.get(ii).getlabel_no());
                    json_item.put("attach_no",arr.get(ii).getextra_text_no());
                    json_item.put("by_discount",arr.get(ii).getby_discount());
                    json_item.put("open_price",arr.get(ii).getopen_price());
                    json_item.put("status",arr.get(ii).getstatus());
                    json_item.put("ini_tare",arr.get(ii).gettare_weight());

                    // Each record ends with CRLF and is encoded with the platform default charset;
                    // three goods give three lines.
                    fos.write((json_item.toJSONString()+"\r\n").getBytes());
                    // The progress value is the zero-based index, so its last value is
                    // count_size-1.
                    ShowProgressDialog(ii);
                }
                fos.close();
                // This is reached only after every record is written; an IOException leaves the
                // result false.
                r_is_succeed=true;
            }catch (IOException e){
                comm_funs.showMsgBox(this,e.getMessage());
                e.printStackTrace();
            }
        }finally {
            // The outer finally closes the progress dialog on every exit path, including unchecked
            // exceptions.
            CloseProgressDialog();
        }
        return r_is_succeed;
    }

    /**
     * Copies each entry of the images directory into an images subfolder of the backup folder, one
     * copyFolder call per entry.
     */
    public boolean back_up_item_images(File o_back_dir){
        File filedir = new File(PubInfo.Get_Images_Dir());
        File back_up_dir = new File(o_back_dir,"images");

        if(!back_up_dir.exists()){
            back_up_dir.mkdirs();
        }
        String [] files=filedir.list();
        int count_file=files.length;
        SetProgressMaxDialog(count_file ,getString(R.string.set_back_up_doing)+getString(R.string.set_data_item_images));
        try {
            Log.i("copyFile", "File count: "+count_file);
            int i_file=0;
            File src_file = null;
            File to_file = null;
            for (String file_name : files) {
                src_file = new File(filedir, file_name);
                to_file = new File(back_up_dir, file_name);
                Log.i("copyFile", "back_up_item_images: " + file_name);
                // The first failed copy ends the step with false, and files already copied stay in
                // the backup.
                if (!copyFolder(src_file, to_file)) {
                    return false;
                }
                // The index is reported before it is incremented, so progress is zero-based as in
                // the other steps.
                ShowProgressDialog(i_file);
                i_file=i_file+1;
                Log.i("copyFile", "File now count: "+i_file);
            }
            return true;
        }finally {
            CloseProgressDialog();
        }
    }

    /**
     * Branches on whether to_file is a directory: it either recurses over the entries of src_file
     * or copies a single file with FileChannel.transferFrom.
     */
    public boolean copyFolder(File src_file,File to_file)
    {
        // Only a single file copy reports success; a folder copy reports false
        boolean r_is_succeed = false;
        FileChannel in = null;
        FileChannel out = null;
        try {
            if (to_file.isDirectory()) {
                if (!to_file.exists()) {
                    to_file.mkdir();
                }
                String[] files = src_file.list();
                File temp_src_file = null;
                File temp_to_file = null;
                for (String file_name : files)
                {
                    temp_src_file = new File(src_file, file_name);
                    temp_to_file = new File(to_file, file_name);
                    // The results of the recursive calls are ignored and never change this call's
                    // return value.
                    copyFolder(temp_src_file, temp_to_file);
                }
            }else {
                in = new FileInputStream(src_file).getChannel();
                // FileOutputStream creates the target or truncates it, so an older copy is fully
                // replaced rather than partly overwritten.
                out = new FileOutputStream(to_file).getChannel();
                // Copies in.size() bytes starting at position 0 of the target channel.
                out.transferFrom(in, 0, in.size());
                in.close();
                out.close();
                r_is_succeed = true;
            }
        }catch(IOException e){
            // Any IOException shows its message and returns false, while finally still closes
            // whichever channels were opened.
            comm_funs.showMsgBox(this,e.getMessage());
            e.printStackTrace();
            return false;
        }finally{
            if(in!=null) {
                try {
                    in.close();
                }catch (IOException ioEx){
                    ioEx.printStackTrace();
                }
            }
            if(out!=null) {
                try {
                    out.close();
                }catch (IOException ioEx){
                    ioEx.printStackTrace();
                }
            }
        }
        return r_is_succeed;
    }

    /**
     * Works the same way as back_up_item: label style rows sorted by labType are written to
     * lab_style_info.txt, using the public fields under their own names as keys.
     */
    public boolean back_up_lab_style(File o_back_dir){
        boolean r_is_succeed = false;
        dal_labstyle dal_style= new dal_labstyle();
        ArrayList<labStyle> arr_style  = dal_style.getList(0,"","labType");
        JSONObject json_style;
        int count_size=arr_style.size();
        SetProgressMaxDialog(count_size ,getString(R.string.set_back_up_doing)+getString(R.string.lab_style_name));
        try {
            File item_info_file = new File(o_back_dir, "lab_style_info.txt");
            try (FileOutputStream fos = new FileOutputStream(item_info_file)) {
                for (int ii = 0; ii < count_size; ii++) {
                    json_style = new JSONObject(true);
                    json_style.put("labNo", arr_style.get(ii).labNo);
                    json_style.put("labType", arr_style.get(ii).labType);
                    json_style.put("txtValue", arr_style.get(ii).txtValue);
                    json_style.put("xPoint", arr_style.get(ii).xPoint);
                    json_style.put("yPoint", arr_style.get(ii).yPoint);
                    json_style.put("iWidth", arr_style.get(ii).iWidth);
                    json_style.put("iHeight", arr_style.get(ii).iHeight);
                    json_style.put("rotate", arr_style.get(ii).rotate);
                    json_style.put("fontsize", arr_style.get(ii).fontsize);
                    json_style.put("iAlign", arr_style.get(ii).iAlign);
                    fos.write((json_style.toJSONString()+"\r\n").getBytes());
                    ShowProgressDialog(ii);
                }
                fos.close();
                r_is_succeed=true;
            } catch (IOException e) {
                e.printStackTrace();
                comm_funs.showMsgBox(this,e.getMessage());
            }
        }finally {
            CloseProgressDialog();
        }
        return r_is_succeed;
    }

    /**
     * Writes the parameter rows, sorted by keyId, to parameter_info.txt as keyId/keyValue JSON
     * lines.
     */
    public boolean back_up_parameter(File o_back_dir){
        boolean r_is_succeed = false;
        dal_parameter dal_parameter= new dal_parameter();
        ArrayList<Parameter> arr_parameter  = dal_parameter.getList(0,"","keyId");
        JSONObject json_parameter;
        int count_size=arr_parameter.size();
        SetProgressMaxDialog(count_size ,getString(R.string.set_back_up_doing)+getString(R.string.comm_set_parameter));
        try {
            File item_info_file = new File(o_back_dir, "parameter_info.txt");
            try (FileOutputStream fos = new FileOutputStream(item_info_file)) {
                for (int ii = 0; ii < count_size; ii++) {
                    // The key is lowercased before it is compared and written, so the skip list
                    // matches regardless of case and all saved keys are lowercase. For example,
                    // "EScale_No" becomes "escale_no" and is skipped.
                    String keyid_str=arr_parameter.get(ii).keyId.toLowerCase();
                    // Device-specific and activation keys are not backed up
                    if(keyid_str.equals("use_ai_flag")||keyid_str.equals("escale_no")||
                            keyid_str.equals("ai_activate_flag")||keyid_str.equals("ai_activate_code")){
                        // Skipped rows still advance the progress value, so the dialog reaches the
                        // end.
                        ShowProgressDialog(ii);
                        continue;
                    }
                    json_parameter = new JSONObject(true);
                    json_parameter.put("keyId", keyid_str);
                    json_parameter.put("keyValue", arr_parameter.get(ii).keyValue);
                    fos.write((json_parameter.toJSONString()+"\r\n").getBytes());
                    ShowProgressDialog(ii);
                }
                fos.close();
                r_is_succeed=true;
            } catch (IOException e) {
                e.printStackTrace();
                comm_funs.showMsgBox(this,e.getMessage());
            }
        }finally {
            CloseProgressDialog();
        }
        return r_is_succeed;
    }

    /**
     * Restores from the same fixed folder that the backup writes to. Unlike the backup, each
     * failed step posts a message naming that step plus the error text, and the later steps are
     * not run.
     */
    public void recovery_comm() {
        CheckBox chk_recovery_item=(CheckBox)findViewById(R.id.chk_recovery_item);
        CheckBox chk_recovery_item_images=(CheckBox)findViewById(R.id.chk_recovery_item_images);
        CheckBox chk_recovery_lab_style=(CheckBox)findViewById(R.id.chk_recovery_lab_style);
        CheckBox chk_recovery_set_parameter=(CheckBox)findViewById(R.id.chk_recovery_set_parameter);
        final File recovery_dir = new File("/mnt/sdcard/lf_backup_folder");
        // When the folder is missing, the method returns before any thread starts, so no step
        // runs.
        if (!recovery_dir.exists()){
            comm_funs.showMsgBox(this, "set_data_recovery_foler_notexists");
            return ;
        }
        new Thread() {
            public void run() {
                if(chk_recovery_item.isChecked() && !recovery_item(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.set_data_item_info)+getString(R.string.comm_error));
                    return;
                }
                if(chk_recovery_item_images.isChecked() && !recovery_item_images(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.set_data_item_images)+getString(R.string.comm_error));
                    return;
                }
                if(chk_recovery_lab_style.isChecked() && !recovery_lab_style(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.lab_style_name)+getString(R.string.comm_error));
                    return;
                }
                if(chk_recovery_set_parameter.isChecked() && !recovery_parameter(recovery_dir)){
                    showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.comm_set_parameter)+getString(R.string.comm_error));
                    return;
                }
                showResult(getString(R.string.set_tab_recovery_name)+getString(R.string.comm_succeed));
            }
        }.start();
    }

    /**
     * Reads the file line by line and ends each line with '\n', so "a\r\nb\r\n" becomes "a\nb\n",
     * and a last line without a terminator gains one.
     */
    public String fileTostringBuilder(File file) {
        StringBuilder fileContent = new StringBuilder();
        String filePath = file.toString();
        // A missing file and a failed read both return "", so an empty result cannot tell them
        // apart from an empty file.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(filePath);
                // Decodes with the platform default charset, the same one the backup writers use
                // in getBytes.
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String line = "";
                while ((line = br.readLine()) != null) {
                    fileContent.append(line);
                    fileContent.append('\n');
                }
                return fileContent.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing the underlying stream releases the file; the reader wrappers hold no
                // other resource.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }
}
