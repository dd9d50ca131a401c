/*
 * Trains AI recognition for a single item ID. A Timer queues a capture task every 200 ms on a
 * one-thread pool; the task hands TakePictureListener to AIHelper.Api_TakePicture, and each bitmap
 * the listener gets is posted as message 101 to the handler, which stores it in NowBitmap under
 * ai_Bitmap_lock and shows it. showTakePicture, run from the Study button or from the handler in
 * auto mode, registers NowBitmap with AIHelper, appends it to the static TakePictureList shown in
 * the grid and uploads a study record. dismiss stops the timer, resets the
 * sys_variable.Open_studyFrom_model flag set in show, and drops the list.
 */
package lf.eScale.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.R;
import lf.eScale.http.PubInfo;
import lf.eScale.ui.adapter.StudyAdapter;
import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.LB_WeightData;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.QueueNotFullEnqueueThreadPool;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;

public class UserStudyDialog extends Dialog{
	Activity context;
	/**
	 * Created by StartTimesTask from onCreate and cancelled in dismiss, which stops further
	 * captures.
	 */
	private Timer mTimer = null;
	
	/**
	 * Static, so every dialog instance shares it; it guards NowBitmap, which the handler writes
	 * and showTakePicture reads, both while holding this lock.
	 */
	public static Lock ai_Bitmap_lock = new ReentrantLock(); //保护当前图片
	/**
	 * Static and shared with StudyAdapter, which is built over this same list, so clearing it and
	 * notifying the adapter empties the grid.
	 */
	public static ArrayList<Bitmap> TakePictureList;
	/**
	 * Net weight at the last stable reading in auto mode; static, so it carries over to the next
	 * dialog.
	 */
	public static double study_net_weight=0D;
	
	private CheckBox chk_auto_flag;
	private Button btn_study,btn_set_back,btn_study_reset,btn_take_picture;
	private android.view.View.OnClickListener mClickListener;
	private Bitmap NowBitmap;//当前拍摄图片	
	private GridView study_picture_list;
	private String item_ID = "";
	private take_photos_dialog take_photos; 
	private StudyAdapter studyAdapter;
	//拍照线程
	QueueNotFullEnqueueThreadPool TakePicturePool=new QueueNotFullEnqueueThreadPool(1);
	
	class ThreadTakeRunnable implements Runnable {
        public ThreadTakeRunnable() {
        }
        @Override
        public void run() {	
            // Exceptions are printed and swallowed, so a failed capture ends only this task; the
            // next timer tick queues another.
            try {
            	AIHelper.Api_TakePicture(TakePictureListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }
    }
	
	public UserStudyDialog(Activity context) {
		super(context);
		this.context = context;
	}
	public UserStudyDialog(Activity context, String item_ID, android.view.View.OnClickListener clickListener) {
		super(context,0);
		this.context = context;
		this.item_ID=item_ID;
		mClickListener = clickListener;
	}
	@Override
	public void show() {
		// Marks the study window as open for other code reading sys_variable; dismiss sets it back
		// to 0.
		sys_variable.Open_studyFrom_model=1;//打开模型窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		super.show();
		comm_funs.fullScreenImmersive(getWindow().getDecorView());
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}
	@Override
	public void dismiss() {
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		sys_variable.Open_studyFrom_model=0;//关闭模型窗口
		
		// The list is emptied and nulled only when it holds pictures; an empty list is left as is
		// for the next dialog.
		if((TakePictureList!=null)&&(TakePictureList.size()>0)){
			TakePictureList.clear();
			TakePictureList=null;
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(sys_variable.screen_size_type==1){
		  setContentView(R.layout.user_study_dialog_v);  
		}else{
		  setContentView(R.layout.user_study_dialog);
		}
		Window window = this.getWindow();
		Display d = context.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		// E.g. an 800 px tall display gives 640 px on screen_size_type 1 and 720 px otherwise;
		// width is 90% either way.
		if(sys_variable.screen_size_type==1){
			p.height = (int) (d.getHeight() * 0.8); //高度设置
		}else{
			p.height = (int) (d.getHeight() * 0.9); //高度设置	
		}
		p.width = (int) ((d.getWidth() * 0.9)); //宽度设置
		window.setAttributes(p);
		
		study_picture_list = (GridView) findViewById(R.id.study_picture_list);
		
		//训练
		btn_study = (Button) findViewById(R.id.btn_study);
		btn_study.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTakePicture();
			}
		});
		//清空 
		btn_study_reset = (Button) findViewById(R.id.btn_study_reset);
		btn_study_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetAiItemDate();
			}
		});
		//拍照 
		btn_take_picture=(Button) findViewById(R.id.btn_take_picture);
		btn_take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any earlier capture dialog is dismissed first, so the null check below always
				// creates a fresh one.
				if(take_photos!=null){
					take_photos.dismiss();
					take_photos=null;
				}
				if(take_photos==null){
					take_photos=new take_photos_dialog(context);
				}
				if(take_photos.showDialog()){
					// When showDialog returns true, result_Bitmap is written as PNG at quality 100
					// to item_ID + ".jpg" in the images directory, replacing any older file; a
					// failed write is only printed and shows no message.
					File newFile = new File(PubInfo.Get_Images_Dir());// 创建目录
			        if (!newFile.exists()) {     
			            newFile.mkdirs();
			        }
			        File picFile = new File(PubInfo.Get_Images_Dir(), "/" + item_ID + ".jpg");
			        if (picFile.exists()) {     
			            picFile.delete();
			        }
			        try{
			        	FileOutputStream fos = new FileOutputStream(picFile);// 指定文件存储的路径
			        	take_photos.result_Bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			        	fos.flush();
			        	fos.close();
			        	comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_set_successd));
			        } catch (Exception e) {
			        	e.printStackTrace();
			        }
				}
			}
		});
		
		//返回
		btn_set_back = (Button) findViewById(R.id.btn_set_back);
		btn_set_back.setOnClickListener(mClickListener);	
		
		chk_auto_flag = (CheckBox) findViewById(R.id.chk_auto_flag);
		// The checkbox starts from the global flag and writes back to it on each click, so auto
		// mode persists across dialogs.
		chk_auto_flag.setChecked(sys_variable.Auto_Study_Model);	
		chk_auto_flag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sys_variable.Auto_Study_Model=chk_auto_flag.isChecked();
			}
		});
		iniItemInfo();
		StartTimesTask();
		this.setCancelable(true);
	}
	
	public void resetAiItemDate(){
		//确认删除对话框
		confirmDialog.show(context, StringUtils.getString(R.string.study_clear_itemmode_hint), new confirmDialog.OnConfirmListener(){
			@Override
			public void onConfirmClick(){
				// A return of 0 means the item's model was deleted; any other value shows the
				// error text plus AIHelper.getAiMsg().
				if(AIHelper.DeleteRegisteredItemID(item_ID)==0){
					if(TakePictureList!=null){
						TakePictureList.clear();
					}
					if(studyAdapter!=null){
						studyAdapter.notifyDataSetChanged();
					}
					
					comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_successd_hint));
				}else{
					comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_del_error_hint)+AIHelper.getAiMsg());
				}
			}
		});
	}
	
	public void iniItemInfo(){
		dal_goods dg = new dal_goods();
		Goods goods_Info = dg.getModel(item_ID);
		// If no goods record exists, both labels keep their layout text, and that text is what
		// showTakePicture uploads as the name.
		if(goods_Info!=null){
			TextView tv_item_name = (TextView) findViewById(R.id.tv_item_name);
			TextView tv_item_no = (TextView) findViewById(R.id.tv_item_no);
			tv_item_name.setText(goods_Info.getplu_name());
			tv_item_no.setText(item_ID);
		}
	}	
	
	//启用快速拍照线程
	public void ThreadTakePicture(){
		TakePicturePool.addTask(new ThreadTakeRunnable());
	}
	
	
	public void showTakePicture(){
		if(AIHelper.getUseAIFlag())
		{
			//识别
			ai_Bitmap_lock.lock();
			try{
				// NowBitmap stays null until the first captured frame reaches the handler, so
				// tapping Study right after opening shows the image error.
				if(NowBitmap != null){
					// 0 means AIHelper accepted the frame; only then is it kept and uploaded.
					if(AIHelper.getAiGetRecognizedResult(NowBitmap)==0){
						if(TakePictureList==null){ 
							TakePictureList=new ArrayList<>();
							TakePictureList.clear();
						}
						TakePictureList.add(NowBitmap);
						// Always true after the add; the adapter is rebuilt on each success with 5
						// columns, or 3 on screen_size_type 1.
						if(TakePictureList.size()>0){
							studyAdapter=null;
							int numColumns=5;
							if(sys_variable.screen_size_type==1){
								numColumns=3;
							}
							studyAdapter=new StudyAdapter(context, TakePictureList,numColumns);
							study_picture_list.setNumColumns(numColumns);
							study_picture_list.setAdapter(studyAdapter);
							studyAdapter.notifyDataSetChanged();
						}
						//上传 学习记录
						TextView tv_item_name = (TextView) findViewById(R.id.tv_item_name);
						AIHelper.uploadReportStudyItem(item_ID, "1", tv_item_name.getText().toString(), NowBitmap);
					}else{
						comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_recognition_error)+AIHelper.getAiMsg());
					}
				}else{
					comm_funs.showMsgBox(context, StringUtils.getString(R.string.study_getimages_error));
				}
			}finally{
				ai_Bitmap_lock.unlock();		
			}
		}else{
			comm_funs.showMsgBox(context, StringUtils.getString(R.string.main_ai_notopen));
		}
		
	}
	
	public Lb_Keys.OnTakePictureListener TakePictureListener = new Lb_Keys.OnTakePictureListener() {
		@Override
		public void onSetBitMap(Bitmap obj) {
			// Called from whatever thread AIHelper uses, so the bitmap goes through the handler
			// before any view is touched.
			Message msg = new Message(); 
			msg.what = 101; 
			msg.obj = obj; 
	        handler.sendMessage(msg); 
		}
	};
	
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * created the dialog.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg){
			if(msg.what==101){
				Bitmap imageBitmap = (Bitmap) msg.obj;
				// showTakePicture takes this same lock again on this thread, which works because
				// ReentrantLock allows re-entry.
				UserStudyDialog.ai_Bitmap_lock.lock();	
				try{
					NowBitmap=imageBitmap;//保存最新图片
					if(imageBitmap!=null){
						ImageView ai_imageview = (ImageView) findViewById(R.id.ai_imageview);
						ai_imageview.setImageBitmap(imageBitmap);
						ai_imageview.refreshDrawableState();
					}
					// Auto capture needs a stable reading that moved at least 0.02 from the last
					// stable one and is itself at least 0.02; e.g. 0.50 then 0.53 captures, 0.50
					// then 0.51 does not.
					if(sys_variable.Auto_Study_Model){
						if((LB_WeightData.Is_Ok==1)){
							if(Math.abs(LB_WeightData.net_weight-study_net_weight)>=0.02){
								if(LB_WeightData.net_weight>=0.02){
									showTakePicture();
								}
							}
							// Updated on every stable reading, captured or not, so drift in steps
							// under 0.02 never triggers a capture.
							study_net_weight=LB_WeightData.net_weight;
						}
					}
				}finally{
					UserStudyDialog.ai_Bitmap_lock.unlock();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void StartTimesTask() {
		// The null check prevents a second timer; the first tick comes after 100 ms, then one
		// every 200 ms until dismiss cancels it.
		if(mTimer==null){	
		   mTimer = new Timer();
		   //每200毫秒拍照一次
		   mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				ThreadTakePicture();
			}
		   }, 100,  200L);
		}
	}

	
}
