/*
 * Puts two reader backends behind one API. The constructor scans the attached USB devices once: if
 * one matches the IDs checked in IsHidDev, it builds a Longfly_RF_Hid, and otherwise a
 * Longfly_RF_Com. Every public operation then passes its arguments unchanged to that backend and
 * returns its int result. The choice is fixed for the life of the object, so plugging the reader
 * in after construction does not switch backends; a new Longfly_RF has to be made.
 */
package com.example.longfly_sdk_rf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;

public class Longfly_RF
{
	public Context mContext;
	/**
	 * Set only in the constructor; when true, tLongfly_RF_Hid is built and tLongfly_RF_Com stays
	 * null, and when false the reverse holds.
	 */
	public boolean g_bHidFlg = false;
	public Longfly_RF_Com tLongfly_RF_Com = null;
	public Longfly_RF_Hid tLongfly_RF_Hid = null;
	public Longfly_RF(Context aContext)
	{
		mContext=aContext;
		
		if(IsHidDev())
			g_bHidFlg = true;
			
		if(g_bHidFlg)		
			tLongfly_RF_Hid = new Longfly_RF_Hid(mContext) ;
		else
			tLongfly_RF_Com = new Longfly_RF_Com(mContext);
		
	}
	private boolean IsHidDev()
	{
		boolean bHiDDev=false;
		
		UsbManager mManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		// getDeviceList lists only the devices attached at this moment; an empty map means the Com
		// backend is chosen.
		HashMap<String, UsbDevice> devlist = mManager.getDeviceList();

		
	    if(!devlist.isEmpty())
	    {
		  // look for a device with the HID reader's vendor and product id
		    Iterator<UsbDevice> deviter = devlist.values().iterator();
		    while (deviter.hasNext())
		    {
		        UsbDevice d = deviter.next();	                    
	            if(d.getVendorId()==0X412 && d.getProductId()==0X7002)
	            {
	            	bHiDDev=true;
	            	// The first match is enough: any single match selects the HID backend, so the
	            	// map's iteration order does not matter.
	            	break;
	            }
		        	
		    }
	    }	
			
	    return bHiDDev;
	}
	
	public int OpenDev()
	{

		if(g_bHidFlg)
			return tLongfly_RF_Hid.OpenDev();
		else
			return tLongfly_RF_Com.OpenDev();
	}
	public int CloseDev()
	{
		if(g_bHidFlg)
			return tLongfly_RF_Hid.CloseDev();
		else
			return	tLongfly_RF_Com.CloseDev();
	}	
	
	public int Buzzer()
	{	
		if(g_bHidFlg)
			return tLongfly_RF_Hid.Buzzer();		
		else		
			return tLongfly_RF_Com.Buzzer();
	}
	public int LoadPSW(int LoadMode,int BlockID,byte[] LoadPswData)
	{
		if(g_bHidFlg)
			return tLongfly_RF_Hid.LoadPSW(LoadMode,BlockID,LoadPswData);
		else
			return tLongfly_RF_Com.LoadPSW(LoadMode,BlockID,LoadPswData);
	}
	
	public int ModifyPSW(int BlockID,byte[] ModifyPswData)
	{	
		if(g_bHidFlg)
			return tLongfly_RF_Hid.ModifyPSW(BlockID, ModifyPswData);
		else
			return tLongfly_RF_Com.ModifyPSW(BlockID, ModifyPswData);
			
	}
	
	/**
	 * Byte arrays such as ReadCardData are handed to the backend as they are, so whatever the
	 * backend writes into them is seen by the caller.
	 */
	public int ReadBlock(int BlockID,int AuthBlockID,byte[] ReadCardData)
	{
		if(g_bHidFlg)
			return tLongfly_RF_Hid.ReadBlock(BlockID, AuthBlockID, ReadCardData);
		else
			return tLongfly_RF_Com.ReadBlock(BlockID, AuthBlockID, ReadCardData);
	}
	
	public int WriteBlock(int BlockID,int AuthBlockID,byte[] WriteCardData)
	{
		if(g_bHidFlg)
			return tLongfly_RF_Hid.WriteBlock(BlockID, AuthBlockID, WriteCardData);
		else
			return tLongfly_RF_Com.WriteBlock(BlockID, AuthBlockID, WriteCardData);
	}
	
	public int SerchCard()
	{
		if(g_bHidFlg)
			return tLongfly_RF_Hid.SerchCard();
		else
			return tLongfly_RF_Com.SerchCard();
	}

	public int SerchCard_Ex(byte[] CardSn)
	{
		if(g_bHidFlg)
			return tLongfly_RF_Hid.SerchCard_Ex(CardSn);
		else
			return tLongfly_RF_Com.SerchCard_Ex(CardSn);
	}
}
