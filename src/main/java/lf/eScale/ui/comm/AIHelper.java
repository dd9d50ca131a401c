/*
 * Routes the scale's AI recognition work to one shared SFAIApi instance kept in sys_variable, and
 * acts only when ai_factory_flag is 3 and that instance exists. startAiDevice creates and
 * initialises the instance, choosing the mode from use_ai_flag and ai_activate_flag; freeAiHelper
 * drops it so the next start builds a fresh one. Recognition publishes recognizedID, AiItemList
 * and AiRecognizedFlag under sys_variable.ai_lock. The upload methods read AiItemShowList and
 * recognizedID under the same lock and then clear them, so each upload expects a recognition
 * before it. Unbind results arrive through UnActivateListener, which posts them to a Handler that
 * resets and saves the activation settings.
 */
package lf.eScale.ui.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.mitator.recognition.bean.CropPoints;

import java.util.ArrayList;
import java.util.List;

import lf.eScale.ai_api.SFAIApi;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

public class AIHelper {
	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that first
	 * loads AIHelper. what 0 means unbinding succeeded and what 1 carries a text in msg.obj; other
	 * codes are passed to the superclass untouched.
	 */
	private static Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0||msg.what==1)
			{
				if(msg.what==0)
				{
					sys_variable.ai_activate_code="";
					sys_variable.ai_activate_flag=0;
					// Setting use_ai_flag to 2 makes getUseAIFlag return false, so picture and
					// similarity calls stop reaching the SDK until the flag is set again.
					sys_variable.use_ai_flag=2;
					dal_parameter dal = new dal_parameter();
					// All three values are saved through dal_parameter so the unbound state is
					// still there after a restart, not only in the static fields.
					dal.saveKeyValue("ai_activate_flag", String.valueOf(sys_variable.ai_activate_flag));
					dal.saveKeyValue("use_ai_flag", String.valueOf(sys_variable.use_ai_flag));
					dal.saveKeyValue("ai_activate_code", sys_variable.ai_activate_code);
					if(UnActivateHandler!=null)
					{
						Message it=new Message();
						it.what=107;
						UnActivateHandler.sendMessage(it);
					}
					comm_funs.showMsgBox(Lb_Keys.mContext, "AI解绑成功！");
				}
				else
				{
					String msg_Text=(String)msg.obj;
					comm_funs.showMsgBox(Lb_Keys.mContext, msg_Text);
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Optional receiver set by other code; when it is non-null it gets a message with what 107
	 * after a successful unbind.
	 */
	public static Handler UnActivateHandler=null;
	/**
	 * Passed by Api_UnActivate to the SDK; it only turns the callbacks into handler messages (text
	 * as what 1, success as what 0), so the state changes and dialogs happen on the handler's
	 * thread.
	 */
	public static Lb_Keys.OnActivateListener UnActivateListener=new Lb_Keys.OnActivateListener()
	{
		public void showMsg(String str_showText)
		{
			Message msg=new Message();
			msg.what=1;
			msg.obj=str_showText;
			handler.sendMessage(msg);
		}
		public void ActivateOK()
		{
			Message msg=new Message();
			msg.what=0;
			handler.sendMessage(msg);
		}

	};
	/////////////////////////////启动图灵视觉称////////////////////////////////////
	public static int startAiDevice()
	{
		// Stays 1 when ai_factory_flag is not 3 or when an exception is caught, so callers see
		// failure in both cases.
		int int_result=1;
		try
		{
			if(sys_variable.ai_factory_flag==3)
			{
				// The mode is 0 only when use_ai_flag is 1 and ai_activate_flag is 1; every other
				// pair gives 1. Example: use_ai_flag 1 with ai_activate_flag 0 gives 1.
				int app_flag=1;
				if(sys_variable.use_ai_flag==0)
				{
					app_flag=1;
				}
				else
				{
					if(sys_variable.use_ai_flag==1)
					{
						if(sys_variable.ai_activate_flag==1)
						{
							app_flag=0;
						}
						else
						{
							app_flag=1;
						}
					}
					else
					{
						app_flag=1;
					}
				}
				// An existing instance is reused and reported as 0 without calling Api_Init again,
				// even if its earlier initialisation failed.
				if(sys_variable.SFAiApi==null)
				{
					sys_variable.SFAiApi=new SFAIApi();
					int_result=sys_variable.SFAiApi.Api_Init(app_flag);
					if(int_result==0)
					{
						// The callback is registered only after Api_Init returns 0.
						set_UnActivate_Callback();
					}
				}
				else
				{
					int_result=0;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return int_result;
	}
	////////////////////////////启动图灵视觉称(只做硬件激活用)////////////////////////////////
	public static int startAiDeviceActivate()
	{
		// Returns 0 when ai_factory_flag is not 3. Unlike startAiDevice, Api_Init(0) runs on every
		// call, including on an instance that already exists.
		int int_result=0;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi==null)
			{
				sys_variable.SFAiApi=new SFAIApi();
			}
			int_result=sys_variable.SFAiApi.Api_Init(0);
		}
		return int_result;
	}
	//////////////////////////UnInit图灵视觉称initDevice////////////////////////////////////////
    public static int UnInitAiDevice()
    {
    	// Stays 1 when there is no initialised instance, and in that case freeAiHelper is not
    	// called and the instance is kept.
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null&&sys_variable.SFAiApi.getAiInitIsOk())
			{
		    	int_result=sys_variable.SFAiApi.Api_UnInit();
			}
		}
		if(int_result==0)
		{
			int_result=freeAiHelper();
		}
		return int_result; 
    }
    //////////////////////////正常退出//////////////////////////////////////////////////
	public static int freeAiHelper()
    {
		// Clearing the reference is enough for startAiDevice to create and initialise a new
		// instance on its next call.
		if(sys_variable.ai_factory_flag==3)
		{
			sys_variable.SFAiApi=null;
		}
		return 0;
    }
	//////////////////////////获得错误信息/////////////////////////
	public static String getAiMsg()
	{
		// Empty when the AI is unavailable, so an empty string does not prove that no error
		// happened.
		String int_result="";
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				int_result=sys_variable.SFAiApi.getErrorMsg();
			}
		}
		return int_result;
	}

	////////////////////////识别////////////////////////////////////////////
    public static int getAiGetRecognizedResult(Bitmap bm)
    {
    	// Also returns 0 when the AI is not initialised, in which case nothing ran and the shared
    	// results are left as they were.
    	int int_result=0;
		if(getAiInitIsOk())
		{
			// Earlier results are cleared before the readiness check, so a device that is not
			// ready leaves empty results rather than stale ones.
			sys_variable.recognizedID="";
			sys_variable.AiItemList.clear();
			if(sys_variable.ai_factory_flag==3)
			{
				if(sys_variable.SFAiApi!=null)
				{
					int_result=sys_variable.SFAiApi.getDeviceReady();
					if(int_result==0)
					{
						Log.e("AI ","GetRecognizedResult Begin");
						// Recognition runs outside the lock; only publishing its results is
						// locked, so an upload never sees recognizedID and AiItemList half
						// updated.
						int_result=sys_variable.SFAiApi.GetRecognizedResult(bm);
						Log.e("AI ","GetRecognizedResult result="+int_result);
						sys_variable.ai_lock.lock();
						try
						{
							if(int_result==0)
							{
								sys_variable.recognizedID=sys_variable.SFAiApi.getSidTmp();
								// AiRecognizedFlag becomes 1 only when recognition returns 0 and
								// the SDK gives a non-empty SID; AiItemList is then replaced by
								// the SDK's list.
								if(sys_variable.recognizedID!=null&&sys_variable.recognizedID.length()>0)
								{
									sys_variable.AiRecognizedFlag=1;
							        sys_variable.AiItemList=sys_variable.SFAiApi.getItemData();
								}
								else
								{
									sys_variable.AiRecognizedFlag=0;
								}
							}
							else
							{
								sys_variable.AiRecognizedFlag=0;
							}
							Log.e("AI ","GetRecognizedResult End");
						}
				        finally
				        {
				        	sys_variable.ai_lock.unlock();
				        }
					}
				}
			}
		}
		return int_result;
    }
    
    /**
     * Returns false when the name contains any comma-separated keyword, ignoring case, and true
     * when no filter is set. Example: filter "bag, Box" with name "Paper box" gives false. A
     * blank entry, as in "a, ,b", matches nothing.
     */
    public static boolean checkItemFilterKey(String item_name)
    {
    	// item_name must be non-null, because it is lower-cased before the filter is checked.
    	String str_item_name=item_name.toLowerCase();
    	if(TextUtils.isEmpty(sys_variable.str_filter_keyword))
    	{
    		return true;
    	}
    	String[] arr_filter_keyword=sys_variable.str_filter_keyword.split(",");
    	for(int i=0;i<arr_filter_keyword.length;i++)
    	{
    		String keyword=arr_filter_keyword[i].trim().toLowerCase();
    		if(!keyword.isEmpty() && str_item_name.indexOf(keyword)>=0)
    		{
    			return false;
    		}
    	}
    	return true;
    }
    public static int uploadReportItem(weight_notes report_item)
    {
    	int int_result=0;
    	boolean tag=false;
    	// A null record returns 0 before the lock is taken, so the shared recognition state is
    	// left untouched.
    	if(report_item==null) return int_result;
    	String str_item_code=report_item.getitem_code();
    	String str_item_weight=String.valueOf(report_item.getsale_weight());
    	String str_item_name=report_item.getitem_name();
    	String str_item_price="";
    	if(sys_variable.upload_itemprice_flag==1)
    	{
    		str_item_price=String.valueOf(report_item.getsale_price());
    	}
    	// The lock is taken before the early returns, so the finally block also clears the
    	// recognition state when the upload is skipped for prepacked mode, a price change in
    	// progress or a filtered name.
    	sys_variable.ai_lock.lock();
        try
        {
        	if(sys_variable.prepacked_model==1||sys_variable.bigprepacked_model==1)
        	{
        		return 0; 
        	}
        	if(Lb_Keys.chg_price_state!=0)
        	{
        		return 0;
        	}
    		if(!checkItemFilterKey(report_item.getitem_name())) return 0;
	        String str_SID="";
	        String str_inTopFlag="false";
	        // Searches the shown candidates for the record's item code and stops at the first
	        // match. Example: list [A, B] with item B gives in-top "true", B's SID and
	        // is_recognize_ok 1; is_top stays unchanged because B is not at index 0.
	        int nCt=sys_variable.AiItemShowList.size();
	        if(nCt>0)
	        {
	        	for(int i=0;i<nCt;i++)
	        	{
	        		if(sys_variable.AiItemShowList.get(i).getItemID().equals(report_item.getitem_code()))
	        		{
	        			tag=true;
	        			LB_WeightData.is_recognize_ok=1;
	        			if(i==0)
	        			{
	        				LB_WeightData.is_top=1;
	        			}
	        			str_SID=sys_variable.AiItemShowList.get(i).getsID();
	        			break;
	        		}
	        	}
	        }
	        if(tag)
	        {
	        	str_inTopFlag="true";
	        }
	        else
	        {
	        	str_inTopFlag="false";
	        	str_SID="";
	        }
	        // With no match, or a match that has an empty SID, the SID of the last recognition is
	        // sent instead.
	        if(TextUtils.isEmpty(str_SID))
	        {
	        	str_SID=sys_variable.recognizedID;
	        }
			if(sys_variable.ai_factory_flag==3)
			{
				if(sys_variable.SFAiApi!=null)
				{
					sys_variable.SFAiApi.setInTop(str_inTopFlag);
					sys_variable.SFAiApi.setSidTmp(str_SID);
					int_result=sys_variable.SFAiApi.uploadReportWithName(report_item);
				}
			}
        }
        finally
        {
			// Clearing here means a second upload with no new recognition sends in-top "false" and
			// an empty SID.
			sys_variable.AiItemShowList.clear();
	        sys_variable.recognizedID="";
	        sys_variable.AiRecognizedFlag=0;
        	sys_variable.ai_lock.unlock();
        }
        return int_result;
    }
    
    
    public static int uploadReportStudyItem(String itemCode,String sidTmp,String itemName,Bitmap bmpscale)
    {
    	// Defaults to 1, unlike uploadReportItem which defaults to 0, and a filtered name also
    	// returns 1. It does not set the LB_WeightData flags.
    	int int_result=1;
    	boolean tag=false;
    	sys_variable.ai_lock.lock();
        try
        {
        	if(!checkItemFilterKey(itemName)) return 1;
	        String str_SID="";
	        String str_inTopFlag="false";
	        int nCt=sys_variable.AiItemShowList.size();
	        if(nCt>0)
	        {
	        	for(int i=0;i<nCt;i++)
	        	{
	        		if(sys_variable.AiItemShowList.get(i).getItemID().equals(itemCode))
	        		{
	        			tag=true;
	        			str_SID=sys_variable.AiItemShowList.get(i).getsID();
	        			break;
	        		}
	        	}
	        }
	        if(tag)
	        {
	        	str_inTopFlag="true";
	        }
	        else
	        {
	        	str_inTopFlag="false";
	        	str_SID="";
	        }
	        if(TextUtils.isEmpty(str_SID))
	        {
	        	str_SID=sys_variable.recognizedID;
	        }
			if(sys_variable.ai_factory_flag==3)
			{
				if(sys_variable.SFAiApi!=null)
				{
					sys_variable.SFAiApi.setInTop(str_inTopFlag);
					sys_variable.SFAiApi.setSidTmp(str_SID);
					// sidTmp goes straight to the SDK, apart from the SID chosen above that is
					// passed through setSidTmp.
					int_result=sys_variable.SFAiApi.uploadStudyReportWithName(itemCode,sidTmp,itemName,bmpscale);
				}
			}
        }
        finally
        {
			if(sys_variable.AiItemShowList!=null)
			{
				sys_variable.AiItemShowList.clear();
			}
	        sys_variable.recognizedID="";
	        sys_variable.AiRecognizedFlag=0;
        	sys_variable.ai_lock.unlock();
        }
        return int_result;
    }
    public static int DeleteRegisteredItemID(String itemcode)
    {
    	// Holds ai_lock so a deletion cannot overlap an upload or the publishing of a recognition
    	// result.
    	int int_result=1;
    	sys_variable.ai_lock.lock();
        try
        {
			if(sys_variable.ai_factory_flag==3)
			{
				if(sys_variable.SFAiApi!=null)
				{
					int_result=sys_variable.SFAiApi.DeleteRegisteredItemID(itemcode);
				}
			}
        }
        finally
        {
        	sys_variable.ai_lock.unlock();
        }
        return int_result;
    }
    public static void set_UnActivate_Callback()
    {
    }
    ////////////////////////设置//////////////////////////////
    public static boolean getUseAIFlag()
    {
    	// True only for use_ai_flag 0 or 1; the value 2 that a successful unbind sets gives false.
    	boolean int_result=false;
    	if(sys_variable.use_ai_flag==0||sys_variable.use_ai_flag==1)
    	{
    		int_result=true;
    	}
    	else
    	{
    		int_result=false;
    	}
    	return int_result;
    }
    public static int Api_TakePicture(Lb_Keys.OnTakePictureListener takePictureListener)
    {
    	// Always returns 0; the result of the SDK call is not passed back, and nothing is done
    	// when the AI is disabled or missing.
    	int int_result=0;
    	if(getUseAIFlag())
    	{
			if(sys_variable.ai_factory_flag==3)
			{
				if(sys_variable.SFAiApi!=null)
				{
					sys_variable.SFAiApi.Api_TakePicture(takePictureListener);
				}
			}
		}
    	return int_result;
    }
    public static float Api_GetParam_topSimilarity()
    {
    	// The default is 0.05 when ai_factory_flag is 3 and 0.80 otherwise. The SDK's value
    	// replaces it only when the AI is enabled and the instance exists. Example: flag 3 with
    	// use_ai_flag 2 returns 0.05.
    	float int_result=0.80f;
    	if(sys_variable.ai_factory_flag==3)
		{
    		int_result=0.05f;
		}
    	else
    	{
    		int_result=0.80f;
    	}
    	if(getUseAIFlag())
    	{
			if(sys_variable.ai_factory_flag==3)
			{
				if(sys_variable.SFAiApi!=null)
				{
					int_result=(float)sys_variable.SFAiApi.Api_GetParam_topSimilarity();
				}
			}
		}
    	return int_result;
    }
    ///////////////////////////图片类型转换///////////////////////
    public static Bitmap stringtoBitmap(String string){
        //将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try
        {
            byte[] bitmapArray;
            // Invalid Base64 throws IllegalArgumentException, which is caught here; BitmapFactory
            // returns null for bytes it cannot decode, so either failure gives null.
            bitmapArray= Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        return bitmap;
    }
    ////////////////////////////获得图灵称是否初始化成功/////////////////////////////
    public static boolean getAiInitIsOk()
    {
    	// False when no instance exists, so recognition is skipped before startAiDevice has run.
    	boolean int_result=false;
    	if(sys_variable.SFAiApi!=null)
    	{
    		int_result=sys_variable.SFAiApi.getAiInitIsOk();
    	}
    	return int_result;
    }
    /////////////////////获得设备信息//////////////////////////
    public static String getDeviceInfo()
    {
    	String int_result="";
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				int_result=sys_variable.SFAiApi.getDeviceInfo();
			}
		}
    	return int_result;
    }
    /////////////////////获得设定信息//////////////////////////
    public static int GetCalib(int[] int1)
    {
    	// Returns 1 when the AI is unavailable.
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				int_result=sys_variable.SFAiApi.GetCalib(int1);
			}
		}
    	return int_result;
    }
    /////////////////////SET获得设定信息//////////////////////////
    public static int SetCalib(int int1,int int2,int int3,int int4)
    {
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				int_result=sys_variable.SFAiApi.SetCalib(int1,int2,int3,int4);
			}
		}
    	return int_result;
    }
    /////////////////////////激活///////////////////////////////
    public static int Api_Activate(String str_code,String str_activate,Lb_Keys.OnActivateListener Activatelistener)
    {
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			// A missing instance is created through startAiDevice before activation, which
			// initialises it with the stored flags.
			if(sys_variable.SFAiApi==null)
			{
				startAiDevice();
			}
			int_result=sys_variable.SFAiApi.Api_Activate(str_code,str_activate,Activatelistener);
		}
    	return int_result;
    }
    /////////////////////////解绑///////////////////////////////
    public static int Api_UnActivate(String str_code,String str_activate)
    {
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				// Always uses UnActivateListener, so the outcome is reported through the handler
				// instead of a listener supplied by the caller.
				int_result=sys_variable.SFAiApi.Api_UnActivate(str_code,str_activate,UnActivateListener);
			}
		}
    	return int_result;
    }
    public static int resetDevice()
    {
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				int_result=sys_variable.SFAiApi.resetDevice();
			}
		}
    	return int_result;
    }
    public static int activeDevice(String str_code,String str_activate)
    {
    	int int_result=1;
		if(sys_variable.ai_factory_flag==3)
		{
			if(sys_variable.SFAiApi!=null)
			{
				int_result=sys_variable.SFAiApi.activeDevice(str_code,str_activate);
			}
		}
    	return int_result;
    }
    ///////////////////////////AI设置/////////////////////////////////////////
    public static int Api_SetParam(float topSimilarity,int maxsize_num)
    {
    	// Returns 1 only when ai_factory_flag is 3 but the instance is missing; for any other
    	// factory flag it returns 0, unlike GetCalib and SetCalib, which return 1.
    	int int_result=0;
    	if(sys_variable.ai_factory_flag==3)
		{
    		if(sys_variable.SFAiApi!=null)
    		{
    			int_result=sys_variable.SFAiApi.Api_SetParam(topSimilarity,maxsize_num);
    		}
    		else
    		{
    			int_result=1;
    		}
    	}
    	else
    	{
    		int_result=0;
    	}
    	return int_result;
    }
    /////////////////////商品取得//////////////////////////////////
    public static int Api_ItemListMatch(List<Goods> itemList)
    {
    	// Same result rules as Api_SetParam: 1 only for flag 3 without an instance.
    	int int_result=0;
    	if(sys_variable.ai_factory_flag==3)
		{
    		if(sys_variable.SFAiApi!=null)
    		{
    			int_result=sys_variable.SFAiApi.Api_ItemListMatch(itemList);
    		}
    		else
    		{
    			int_result=1;
    		}
    	}
    	else
    	{
    		int_result=0;
    	}
    	return int_result;
    }
    ///////////////////////////更新商品/////////////////////////////
    public static boolean updateDeviceList(String str_id,String str_shopid)
    {
    	// False both when the AI is unavailable and when the SDK reports failure.
    	boolean int_result=false;
		if(sys_variable.ai_factory_flag==3&&sys_variable.SFAiApi!=null)
		{
			int_result=sys_variable.SFAiApi.updateDeviceList(str_id, str_shopid);
		}
    	return int_result;
    }
    //////////////////////////自动同步/////////////////////////----//
    public static void startAutoSync()
    {
		// Nothing happens before startAiDevice has created the instance; the call is not queued.
		if(sys_variable.ai_factory_flag==3&&sys_variable.SFAiApi!=null)
		{
			sys_variable.SFAiApi.startAutoSync();
		}
    }
    ///////////////////////////同步服务////////////////////////////////
    public static void startCloudSyncServer()
    {
		if(sys_variable.ai_factory_flag==3&&sys_variable.SFAiApi!=null)
		{
			sys_variable.SFAiApi.startCloudSyncServer();
		}
    }
    ////////////////////////////上传商品//////////////////////////////////////
    public static void uploadProduct(ArrayList<Goods> cacheList)
    {
    	// Unlike the single-item overload, this one does not check use_ai_flag.
    	if(sys_variable.ai_factory_flag==3&&sys_variable.SFAiApi!=null)
		{
			sys_variable.SFAiApi.uploadProduct(cacheList);
		}
    }
    
    public static void uploadProduct(Goods cacheGoods)
    {
    	// Unlike the list version, a single item is uploaded only while use_ai_flag is 1. Both need
    	// the AI to have been started; a goods write does not wait for it.
    	if(sys_variable.ai_factory_flag==3 && sys_variable.use_ai_flag==1 && sys_variable.SFAiApi!=null)
		{
			sys_variable.SFAiApi.uploadProduct(cacheGoods);
		}
    }
    
    ///////////////////////////////////设置裁切位置////////////////////////////////////////
    public static void setCropPoints(CropPoints mCropPoints)
    {
    	// Crop points given while no instance exists are not stored by this class, so they must be
    	// set again after the device starts.
    	if(sys_variable.ai_factory_flag==3&&sys_variable.SFAiApi!=null)
		{
			sys_variable.SFAiApi.setCropPoints(mCropPoints);
		}
    }
}
