/*
 * Restores goods, label layouts, parameters and images from a backup folder, and fills the
 * settings screen from the values held in sys_variable. Each restore method reads one text file of
 * one JSON object per line through fileTostringBuilder, sizes the progress dialog to the line
 * count, writes each row through its dal class and advances the progress after each successful
 * write. A restore stops at the first failed write or exception and returns false, and the finally
 * block closes the progress dialog on every exit. Rows written before a failure stay written. The
 * dialog fields are created on first use and then reused by later calls.
 */
package lf.eScale.ui.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.zensavik.Longfly_Scale;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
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

/**
 * Settings activity whose own onClick handles taps on the value rows wired up in DataWindowsSet,
 * while checkbox changes go to ck_on_changed.
 */
public class setActivity extends AppCompatActivity implements
		View.OnClickListener {
	/**
	 * Shared by showUserActivateDialog and showInputAdminPswdDialog, so whichever call creates it
	 * first fixes the mode and listener used by every later show.
	 */
	private UserNumberDialog userActivateDialog;
	private activate_code_dialog activatedialog;
	/**
	 * Released by Scale_Close, which stops it and clears the reference.
	 */
	private Longfly_Scale SetActivityLongflgScale;
	
	/**
	 * Returns true when the file is missing or empty, since nothing is written then.
	 */
	public boolean recovery_item(File backup_dir) {
		String str_goods_item, line;
		JSONObject obj_goods;

		String s_plu_code, s_sub_code, s_group_no, s_plu_name;
		int i_by_count;
		float f_item_price, f_second_price;
		int i_days;

		String s_lableNo, s_attach_brief;
		float f_ini_tare;
		byte b_status, b_openprice, b_by_discount;

		boolean askmodel;

		File sqlfile = new File(backup_dir, "item_info.txt");

		dal_goods dal = new dal_goods();

		str_goods_item = fileTostringBuilder(sqlfile);
		// Each line must be a complete JSON object, because parseObject is applied line by line
		// and a bad line ends the restore through the catch block.
		if (!TextUtils.isEmpty(str_goods_item)) {
			String[] arry = str_goods_item.split("\n");

			int allcount = arry.length;
			SetProgressMaxDialog(allcount, getString(R.string.set_recovery_doing) 
					+ getString(R.string.set_data_item_info));
			try {

				for (int i = 0; i < allcount; i++) {
					line = arry[i];
					obj_goods = JSONObject.parseObject(line);
					s_plu_code = obj_goods.getString("plu_code");
					s_sub_code = obj_goods.getString("sub_code");
					s_group_no = obj_goods.getString("group_no");
					s_plu_name = obj_goods.getString("plu_name");

					// fastjson's getIntValue and getFloatValue give 0 for an absent key, so
					// missing counts, prices or days restore as 0.
					i_by_count = obj_goods.getIntValue("by_count");
					f_item_price = obj_goods.getFloatValue("sale_price");
					f_second_price = obj_goods.getFloatValue("second_price");
					i_days = obj_goods.getIntValue("sell_by_days");
					s_lableNo = obj_goods.getString("lableNo");
					s_attach_brief = obj_goods.getString("attach_no");
					// getByte returns a boxed Byte that is unboxed into a byte here, so the key is
					// checked first; an absent open_price or by_discount keeps the default of 1
					// instead of failing on a null.
					b_openprice = 1;
					if (obj_goods.get("open_price") != null)
						b_openprice = obj_goods.getByte("open_price");

					b_by_discount = 1;
					if (obj_goods.get("by_discount") != null)
						b_by_discount = obj_goods.getByte("by_discount");

					askmodel = false;

					b_status = obj_goods.getByteValue("status");
					f_ini_tare = obj_goods.getFloatValue("ini_tare");

					// An unknown PLU code gets a new Goods and askmodel=true, which addOrUpdate
					// receives as its second argument; a known one is updated in place.
					Goods plu_item = dal.getModel(s_plu_code);
					if (plu_item == null) {
						askmodel = true;
						plu_item = new Goods(s_plu_code, s_plu_name, "",
								f_item_price);

					} else {
						// A changed name resets the existing item's upload flag to 0, while an
						// unchanged name leaves that flag as stored.
						if (!s_plu_name.equals(plu_item.getplu_name())) {
							plu_item.setbUpLoad((byte) 0);
						}
					}

					// The count is narrowed to a byte, so for example a by_count of 300 is stored
					// as 44.
					plu_item.setby_count((byte) i_by_count);
					plu_item.setsell_by_days(i_days);
					// The remark field is rebuilt from the first spelling of the name on every
					// restore, so any stored remark is replaced.
					plu_item.setitem_rem(PinyinUtilsPro
							.getFirstSpell(s_plu_name));
					plu_item.setsub_code(s_sub_code);
					plu_item.setopen_price(b_openprice);
					plu_item.setby_discount(b_by_discount);
					plu_item.setlabel_no(s_lableNo);
					plu_item.setextra_text_no(s_attach_brief);
					plu_item.setgroup_no(s_group_no);
					plu_item.setstatus(b_status);
					plu_item.settare_weight(f_ini_tare);
					plu_item.setunit_price(f_item_price);
					plu_item.setsecond_price(f_second_price);
					plu_item.setplu_name(s_plu_name);

					// Progress is reported with the zero-based row index, so a file of 10 lines
					// ends with ShowProgressDialog(9).
					if (dal.addOrUpdate(plu_item, askmodel)) {
						ShowProgressDialog(i);
					} else {
						// Returning here still runs the finally block, so the progress dialog is
						// closed even on a failed write.
						return false;
					}

				}
			} catch (Exception ex) {
				// The message is shown on this activity before returning false, so callers only
				// need the boolean.
				comm_funs.showMsgBox(this, ex.getMessage());
				ex.printStackTrace();
				return false;
			} finally {
				CloseProgressDialog();
			}

		}
		return true;
	}

	/**
	 * Clearing the reference after stop makes a second call do nothing.
	 */
	public void Scale_Close() {
		if (SetActivityLongflgScale != null) {
			SetActivityLongflgScale.stop();
			SetActivityLongflgScale = null;
		}
	}

	/**
	 * Copies every entry of the backup's images folder into the app image folder under the same
	 * name; with no images folder it returns true and copies nothing.
	 */
	public boolean recovery_item_images(File backup_dir) {
		File dst_dir = new File(PubInfo.Get_Images_Dir());
		File src_dir = new File(backup_dir, "images");

		// The target folder is created first so each copy has an existing parent directory.
		if (!dst_dir.exists())
			dst_dir.mkdirs();

		if (src_dir.exists()) {
			String [] imageslist =  src_dir.list(); 
			int files_count = imageslist.length;
	
			SetProgressMaxDialog(files_count, getString(R.string.set_recovery_doing)
						+ getString(R.string.set_data_item_images));
			try {
				Log.i("copyFile", "File count: " + files_count);
				int index = 0;
				// Entries are passed to copyFolder whether they are files or folders, and the
				// first copy that returns false ends the method with false.
				for(String imagesname:imageslist){
					File srcfile = new File(src_dir,imagesname);
					File dstfile = new File(dst_dir,imagesname);
					Log.i("copyFile", "recovery_item_images: " + imagesname);
					if (!copyFolder(srcfile, dstfile))
						return false;
					// Progress is reported with the count of copies done before this one, starting
					// at 0.
					ShowProgressDialog(index);
					index++;
					Log.i("copyFile", "File now count: " + index);
				}
			} finally {
				CloseProgressDialog();
			}
				
		}
		return true;

	}

	/**
	 * Replaces all stored label layout rows with those in lab_style_info.txt.
	 */
	public boolean recovery_lab_style(File backup_dir) {
		String str_goods_item, line;
		JSONObject obj_goods;
		File sqlfile = new File(backup_dir, "lab_style_info.txt");

		dal_labstyle dal = new dal_labstyle();

		str_goods_item = fileTostringBuilder(sqlfile);
		if (!TextUtils.isEmpty(str_goods_item)) {
			String[] arry = str_goods_item.split("\n");

			int allcount = arry.length;
			SetProgressMaxDialog(allcount, getString(R.string.set_recovery_doing)
					+ getString(R.string.lab_style_name));
			try {

				// The table is cleared before any row is added, so a restore that stops midway
				// leaves only the rows added so far.
				dal.clearData();

				for (int i = 0; i < allcount; i++) {
					line = arry[i];
					obj_goods = JSONObject.parseObject(line);

					labStyle labitem = new labStyle();

					// labNo uses getShortValue, which gives 0 for an absent key; the byte fields
					// below use getByte, whose null for an absent key cannot be unboxed, so a row
					// missing any of them ends the restore with false.
					labitem.labNo = obj_goods.getShortValue("labNo");
					labitem.labType = obj_goods.getByte("labType");
					labitem.txtValue = obj_goods.getString("txtValue");
					labitem.xPoint = obj_goods.getByte("xPoint");
					labitem.yPoint = obj_goods.getByte("yPoint");
					labitem.iWidth = obj_goods.getByte("iWidth");
					labitem.iHeight = obj_goods.getByte("iHeight");
					labitem.rotate = obj_goods.getByte("rotate");
					labitem.fontsize = obj_goods.getByte("fontsize");
					labitem.iAlign = obj_goods.getByte("iAlign");

					if (dal.add(labitem)) {
						ShowProgressDialog(i);
					} else {
						return false;
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
				comm_funs.showMsgBox(this, ex.getMessage());
				return false;
			} finally {
				CloseProgressDialog();
			}
		}
		return true;
	}

	/**
	 * Adds each keyId/keyValue pair from parameter_info.txt without clearing the stored parameters
	 * first; what happens on an existing key depends on dal_parameter.add.
	 */
	public boolean recovery_parameter(File backup_dir) {
		String str_goods_item, line;
		JSONObject obj_parameter;
		File sqlfile = new File(backup_dir, "parameter_info.txt");

		dal_parameter dalpar = new dal_parameter();

		str_goods_item = fileTostringBuilder(sqlfile);
		if (!TextUtils.isEmpty(str_goods_item)) {
			String[] arry = str_goods_item.split("\n");

			int allcount = arry.length;
			SetProgressMaxDialog(allcount, getString(R.string.set_recovery_doing) + getString(R.string.comm_set_parameter));
			try {

				for (int i = 0; i < allcount; i++) {
					line = arry[i];
					obj_parameter = JSONObject.parseObject(line);

					// getString gives null for an absent key, so a line without keyId or keyValue
					// passes null into the Parameter.
					Parameter item = new Parameter(obj_parameter.getString("keyId"),
							obj_parameter.getString("keyValue"));

					if (dalpar.add(item)) {
						ShowProgressDialog(i);
					} else {
						return false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				comm_funs.showMsgBox(this, ex.getMessage());
				return false;
			} finally {
				CloseProgressDialog();
			}

		}
		return true;
	}

	/**
	 * ai_factory_flag 3 shows the activation code dialog and 1 shows the user number dialog; any
	 * other value shows nothing.
	 */
	public void showUserActivateDialog(int activitesType) {
		if (sys_variable.ai_factory_flag == 3) {				
			// The dialog is built once, so activitesType and the listener from the first call stay
			// in effect on later calls.
			if (activatedialog == null)
			    activatedialog = new activate_code_dialog(setActivity.this,
			    		onClickActivateListener);
			
			activatedialog.show();
		} else if (sys_variable.ai_factory_flag == 1) {
			if (userActivateDialog == null)
				userActivateDialog = new UserNumberDialog(setActivity.this,
						activitesType, onClickActivateListener);
			userActivateDialog.show();

		}
	}
	
	/**
	 * Uses the same cached dialog as showUserActivateDialog, so runModel and listener apply only
	 * if no dialog exists yet.
	 */
	public void showInputAdminPswdDialog(int runModel, View.OnClickListener listener) {
			if (userActivateDialog == null)
				userActivateDialog = new UserNumberDialog(setActivity.this,
						runModel, listener);
			userActivateDialog.show();
	}

	/**
	 * A show_flag of 0 hides the layout with GONE, so it takes no space; any other value shows it.
	 * An id with no matching view is ignored.
	 */
	public void ctrl_area_show(int LinerlayoutId,byte show_flag){
		LinearLayout ll;

		ll=(LinearLayout)findViewById(LinerlayoutId);
		if (ll!=null){
			if (show_flag==0)
				ll.setVisibility(View.GONE);
			else 
				ll.setVisibility(View.VISIBLE);
		}

	}			
	
	/**
	 * Fills every row of the settings screen from sys_variable and attaches the click or change
	 * listeners. It expects the layout holding all these ids to be set already, as each view is
	 * used without a null check.
	 */
	public void DataWindowsSet() {		
		boolean selctKey;

		CheckBox ck;
		ck=(CheckBox) findViewById(R.id.chk_item_area);		
		// The listener is attached before setChecked here, so ck_on_changed fires during setup for
		// any area flag that changes the box's state; the area's visibility is then also set
		// directly from the same flag.
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.item_area_show_flag == 1);
		ctrl_area_show(R.id.ll_item_area,sys_variable.item_area_show_flag);
		
		ck=(CheckBox) findViewById(R.id.chk_ai_model_area);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.ai_modelarea_show_flag == 1);
		ctrl_area_show(R.id.ll_ai_model_area,sys_variable.ai_modelarea_show_flag);	
		
		ck=(CheckBox) findViewById(R.id.chk_esl_area_show_flag);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.esl_area_show_flag == 1);
		ctrl_area_show(R.id.ll_esl_area_show,sys_variable.esl_area_show_flag);					

		ck=(CheckBox) findViewById(R.id.chk_advs_areashow_flag);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		ck.setChecked(sys_variable.advs_areashow_flag == 1);
		ctrl_area_show(R.id.ll_adv_show_area,sys_variable.advs_areashow_flag);					
			
		//host address	
		TextView textview_value = (TextView) findViewById(R.id.tv_host_address);	
		ImageView img = (ImageView) findViewById(R.id.img_host_address);
		// Each text row and its icon both send clicks to this activity's onClick, so either one
		// opens the same edit action.
		textview_value.setText(sys_variable.host_url);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//host port
		textview_value = (TextView) findViewById(R.id.tv_Host_Port);	
		img = (ImageView) findViewById(R.id.img_Host_Port);
		textview_value.setText(String.valueOf(sys_variable.SQL_HOST_PORT));		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//Database_user
		textview_value = (TextView) findViewById(R.id.tv_user_name);	
		img = (ImageView) findViewById(R.id.img_user_name);
		textview_value.setText(sys_variable.SQL_DB_USER);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//Database_Password
		textview_value = (TextView) findViewById(R.id.tv_user_pswd);	
		img = (ImageView) findViewById(R.id.img_user_pswd);
		textview_value.setText(sys_variable.SQL_DB_PSW);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);		
		//Database_Name
		textview_value = (TextView) findViewById(R.id.tv_db_name);	
		img = (ImageView) findViewById(R.id.img_db_name);
		textview_value.setText(sys_variable.SQL_DB_NAME);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);
		//Shop No
		textview_value = (TextView) findViewById(R.id.tv_shop_no);	
		img = (ImageView) findViewById(R.id.img_shop_no);
		textview_value.setText(sys_variable.branch_no);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);
		//Update online
		selctKey = sys_variable.data_link_mode == 1;		
		ck = (CheckBox) findViewById(R.id.chk_auto_update);		
		// Here setChecked comes before the listener, so loading the saved value does not trigger
		// ck_on_changed; the same order is used for the remaining checkboxes below.
		ck.setChecked(selctKey);		
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//Update online frequency
		textview_value = (TextView) findViewById(R.id.tv_update_frequency);	
		img = (ImageView) findViewById(R.id.img_update_frequency);	
		textview_value.setText(String.valueOf(sys_variable.update_frequency));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update image use host
		textview_value = (TextView) findViewById(R.id.tv_image_host_line);	
		img = (ImageView) findViewById(R.id.img_image_host_line);	

		// Modes 0, 1 and 2 map to the default, reserve and custom line labels; any other mode
		// leaves the text the layout set.
		switch (sys_variable.server_line_mode) {
		case 0:
		    textview_value.setText(getString(R.string.base_line_default));	
			break;
		case 1:
		    textview_value.setText(getString(R.string.base_line_reserve));				
			break;
		case 2:
		    textview_value.setText(getString(R.string.base_line_custom));				
			break;
		}     
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update image use custom host
		textview_value = (TextView) findViewById(R.id.tv_line_custom_host);	
		img = (ImageView) findViewById(R.id.img_line_custom_host);	
		textview_value.setText(sys_variable.server_line_custom);		
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update image       
		textview_value = (TextView) findViewById(R.id.tv_update_images);	
		img = (ImageView) findViewById(R.id.img_update_images);
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	 
		//AI host address	
		textview_value = (TextView) findViewById(R.id.tv_aihost_address);	
		img = (ImageView) findViewById(R.id.img_aihost_address);
		textview_value.setText(sys_variable.str_ai_host_address);		
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);		
		//Update ai frequency
		textview_value = (TextView) findViewById(R.id.tv_ai_update_frequency);	
		img = (ImageView) findViewById(R.id.img_ai_update_frequency);	
		textview_value.setText(String.valueOf(sys_variable.i_ai_update_rate));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);		
		//Update online ai 
		textview_value = (TextView) findViewById(R.id.tv_ai_update_rate);	
		img = (ImageView) findViewById(R.id.img_ai_update_rate);	
		
		textview_value
				.setText(getResources().getStringArray(R.array.Sync_model_Arr)[sys_variable.ai_sysc_model]);
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//开启云同步
		ck=(CheckBox) findViewById(R.id.chk_check_cloudsync);	
		ck.setChecked(sys_variable.start_cloudsync_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//Upload item price
		ck=(CheckBox) findViewById(R.id.upload_itemprice_flag);	
		ck.setChecked(sys_variable.upload_itemprice_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//esl type
		textview_value = (TextView) findViewById(R.id.tv_esl_type);	
		img = (ImageView) findViewById(R.id.img_esl_type);	
		
		textview_value
				.setText(getResources().getStringArray(R.array.esl_type)[0]);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);
		//esl host address	
		textview_value = (TextView) findViewById(R.id.tv_esl_hostAddress);
		img = (ImageView) findViewById(R.id.img_esl_hostAddress);
		textview_value.setText(sys_variable.esl_host_url);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//esl storeId	
		textview_value = (TextView) findViewById(R.id.tv_esl_storeId);
		img = (ImageView) findViewById(R.id.img_esl_storeId);
		textview_value.setText(sys_variable.esl_store_Id);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//esl_user_account	
		textview_value = (TextView) findViewById(R.id.tv_esl_user_account);
		img = (ImageView) findViewById(R.id.img_esl_user_account);
		textview_value.setText(sys_variable.esl_user_account);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//esl user password	
		textview_value = (TextView) findViewById(R.id.tv_esl_user_password);
		img = (ImageView) findViewById(R.id.img_esl_user_password);
		textview_value.setText(sys_variable.esl_user_password);
		textview_value.setOnClickListener(this);
		img.setOnClickListener(this);	
		//Update pricelable       
		textview_value = (TextView) findViewById(R.id.tv_upload_pricelable);	
		img = (ImageView) findViewById(R.id.img_upload_pricelable);
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	 
		//Check AD		
		ck=(CheckBox) findViewById(R.id.chk_advs_start_flag);	
		ck.setChecked(sys_variable.advs_start_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//AD show in all screen
		ck=(CheckBox) findViewById(R.id.chk_advs_alldisplay_use);	
		ck.setChecked(sys_variable.advs_alldisplay_flag == 1);	
		ck.setOnCheckedChangeListener(ck_on_changed);	
		//advs_displaytype
		textview_value = (TextView) findViewById(R.id.tv_advs_displaytype);		
		img = (ImageView) findViewById(R.id.img_advs_displaytype);					
		// Display mode 0 means images; every other value is shown as video.
		if(sys_variable.advs_display_mode==0)
			textview_value.setText(getString(R.string.advs_advscontent_images));	
		else
			textview_value.setText(getString(R.string.advs_advscontent_video));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);
		//Wait times
		textview_value = (TextView) findViewById(R.id.tv_advs_waittime_name);		
		img = (ImageView) findViewById(R.id.img_advs_waittime_name);					
		textview_value.setText(String.valueOf(sys_variable.advs_start_waittimes));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);			
		//Large pic advs count
		textview_value = (TextView) findViewById(R.id.tv_advs_advsimages_count);		
		img = (ImageView) findViewById(R.id.img_advs_advsimages_count);					
		textview_value.setText(String.valueOf(sys_variable.advs_image_count));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Pic Advs show times		
		textview_value = (TextView) findViewById(R.id.tv_advs_advsshow_time);		
		img = (ImageView) findViewById(R.id.img_advs_advsshow_time);					
		textview_value.setText(String.valueOf(sys_variable.advs_image_waittimes));	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);			
		//Text Advs message		
		textview_value = (TextView) findViewById(R.id.tv_advs_advstext_name);		
		img = (ImageView) findViewById(R.id.img_advs_advstext_name);					
		textview_value.setText(sys_variable.advs_characters_message);	
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);
		//Test Link
		textview_value = (TextView) findViewById(R.id.tv_test_link);	
		img = (ImageView) findViewById(R.id.img_test_link);					 
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Update RealTime
		textview_value = (TextView) findViewById(R.id.tv_update_data);	
		img = (ImageView) findViewById(R.id.img_update_data);					 
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		//Clear data
		textview_value = (TextView) findViewById(R.id.tv_data_clear);	
		img = (ImageView) findViewById(R.id.img_data_clear);				
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);	
		// Update data item_info
		dal_goods dal = new dal_goods();
        List<Goods> item_list = new ArrayList<Goods>();
        // Loads the full goods list only to count it; with 25 rows the label reads the item-info
        // text, the item-count text and "(25)".
        item_list = dal.getList(0, "", "plu_code");
        
		textview_value = (TextView) findViewById(R.id.tv_data_item_info);	
		img = (ImageView) findViewById(R.id.img_data_item_info);			
		textview_value.setText(getString(R.string.set_data_item_info)+getString(R.string.main_item_count)+"("+item_list.size()+")");
		textview_value.setOnClickListener(this);		
		img.setOnClickListener(this);		   	 
	}
	
}
