/*
 * Talks to one USB HID device through class control transfers, sending framed, checksummed command
 * packets and checking the framed reply for an acknowledgement. OpenDev finds the device by vendor
 * and product id and keeps it in g_UsbDevice, which every command method needs, together with
 * mContext, before it will send anything. Each command builds its packet with make_package or by
 * hand, wraps it with hid_package_add and hands it to print_Hid_Ret. That method opens, claims,
 * uses and closes its own connection on every call. The reply then goes through Hid_GetBuff and
 * ResultChecksum before its leading bytes are compared with the ACK bytes.
 */
package com.example.longfly_sdk_rf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * Every public command returns 0 on an acknowledged reply, a negative local or transfer code, or
 * the status byte the device put at offset 4 of a rejected reply.
 */
public class Longfly_RF_Hid {


	/**************** 指令集 **********************************************/
	public int CMD_SEARCHCARD		= 0x80;			       //寻卡指令
	public int CMD_READCARD		= 0x81;			       //读卡指令
	public int CMD_READCARD_BLOCK		= 0x91;			   //读ICODE2/M1块数据
	public int CMD_WRITECARD_BLOCK		= 0x92;			   //写ICODE2/M1块数据
	public int CMD_WRITECARD		= 0x82;			       //写卡指令
	public int CMD_MODIFYPWD		= 0x83;			       //修改密码
	public int CMD_MODIFYPWD_SECTOR = 0x93;               //修改密码，单独修改某一扇区的密码
	public int CMD_LOADPWD			= 0x84;			       //加载密码
	public int CMD_INITEARE		= 0x85;			       //初始化扇区
	public int CMD_HALTCARD		= 0x86;			       //信号丢失后命令操作
	public int CMD_SOUND			= 0x87;                //声音
	public int CMD_GETVERSION		= 0xA0;                //获取版本信息
	


	/**
	 * Set only by the constructor; every command method returns its not-opened code while this or
	 * g_UsbDevice is null.
	 */
	public Context mContext = null;
	/**
	 * Set by OpenDev when the vendor/product pair matches and left set afterwards, even when
	 * permission was refused.
	 */
	public UsbDevice g_UsbDevice = null;
	public UsbInterface g_UsbInterf = null;
	public UsbDeviceConnection g_usb_connection = null;
	public UsbEndpoint g_end_out = null;
	public UsbEndpoint g_end_int = null;
		
    /**
     * When false, LOG writes nothing, including the SendData/GetData hex dumps that the command
     * methods build.
     */
    public boolean g_bDebugFlg = true;
		
	
	
	/**
	 * Tags each entry with the class name and the calling method's name joined by a dash, and
	 * sends it at error level through Lf_rf_log.e.
	 */
	private void LOG(String _FUNC_, String _MSG_)
	{
		if(g_bDebugFlg)
		{
			Lf_rf_log.e("Longfly_RF_Hid"+"-"+_FUNC_,_MSG_);
		}
	}
	
	/**
	 * Checks the UsbManager permission, asks for it if missing, then checks again;
	 * requestPermission only starts the system prompt and returns at once, so the second check
	 * reports the state at that moment.
	 */
	private boolean GetUsbPermission(UsbDevice mUsbDevice) 
	{
		Context context = mContext;
		Intent intent = new Intent();
	    intent.addCategory("com.android.example.USB_PERMISSION");   
	    intent.addCategory("android.intent.action.MEDIA_MOUNTED");  
        intent.addCategory("android.intent.action.MEDIA_UNMOUNTED");  
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);  
 
        // A fresh UsbManager is fetched from the stored context on each call.
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE); 
        boolean res = mUsbManager.hasPermission(mUsbDevice);
        if (!mUsbManager.hasPermission(mUsbDevice))
    	{
    		mUsbManager.requestPermission(mUsbDevice, pendingIntent);
    	}
        // Re-reads the permission after the request instead of reusing the first result.
        res = mUsbManager.hasPermission(mUsbDevice); 
        return res; 
	} 
	
	
    // Drops the leading report byte and shifts the rest of the data to the front
    private int Hid_GetBuff(byte[] hid_rbyte, int rlen)
    {
    	// Takes a copy of the first rlen bytes so the shift below reads unchanged values while it
    	// rewrites the same array.
    	byte hid_tmpbyte[] = new byte[rlen];

		for(int i=0;i<rlen;i++)
		{
			hid_tmpbyte[i] = hid_rbyte[i];
		}
		
		// Clears the whole buffer, not just rlen bytes, so bytes past the shifted data read as
		// zero; ReadBlock relies on that layout.
		for(int i=0;i<hid_rbyte.length;i++)
		{
			hid_rbyte[i] = 0;
		}
		
		// Example: rlen 10 moves bytes 1..9 to 0..8 and leaves byte 9 onward at zero.
		for(int i=0;i<rlen-1;i++)
		{
			hid_rbyte[i] = hid_tmpbyte[i+1];
		}

		// The returned length is the one ResultChecksum expects for the shifted buffer.
		return (rlen-1);
 	}
	 
 	
 	/**
 	 * Returns 0 when the last two of len bytes hold, high byte first, the 16-bit sum of all
 	 * earlier bytes; otherwise -1, including any len of 2 or less. Example: payload 0x10, 0x20,
 	 * 0xF0 sums to 0x0120, so the trailer must be 0x01, 0x20.
 	 */
 	private int ResultChecksum(byte[] readbyte,int len)
    {
    	int res = -1;
    	int recv_temp = 0, check_temp = 0;
    	if(len > 2)
		{
			recv_temp = get_check_num(readbyte,len-2);
	
	 		byte temp1, temp2;
			// Bits above 16 are dropped from the sum; with a 64-byte reply it cannot get that
			// large.
			temp1 = (byte) ((recv_temp & 0xff00) >> 8);   //高8位
	    	temp2 = (byte) (recv_temp & 0x00ff);
	    	if((temp1 == readbyte[len - 2]) && (temp2 == readbyte[len - 1]))
			{
	    		res = 0;
	    	}
		}
    	return res;
    }
    
    /**
     * Sleeps for time milliseconds; if interrupted it prints the trace and returns early.
     */
    private void Thread_loop(int time)
    {
       	try
		{
       		Thread.sleep(time);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Returns null for a null or empty array. A size of 0 or one larger than the array means the
     * whole array; a negative size yields an empty string.
     */
    private String bytesToHexString(byte[] src, int size)
    {
	    String stmp="";
	    StringBuilder sb = new StringBuilder("");
	    if (src == null || src.length <= 0) 
	    {  
		    return null;  
	    }  
	    if(size == 0 || size > src.length)
	    {
	    	size = src.length;
	    }
	    for (int n=0;n<size;n++)
	    {  
		    stmp = Integer.toHexString(src[n] & 0xFF);
		    // Pads each byte to two lowercase digits, so 0x0A, 0xFF becomes "0aff".
		    sb.append((stmp.length()==1)? "0"+stmp : stmp);  
	    }  
	    
	    return sb.toString();  
    }
    
    
    
    /**
     * Probes for the device at construction; a successful probe leaves g_UsbDevice set, because
     * CloseDev only writes a log entry.
     */
    public Longfly_RF_Hid(Context context) 
    {
    	mContext = context;
    	Lf_rf_log.LogInit(true, true);
    	
    	// A failed probe is not reported; commands then fail with their not-opened code unless
    	// OpenDev is called again and succeeds.
    	int Open_Ret = OpenDev();
		if(Open_Ret == 0)
		{
			CloseDev();	   		
		}
    }
	/**
	 * Adds the first len bytes as unsigned values 0..255 into an int; callers keep only its low 16
	 * bits as the packet checksum.
	 */
	@SuppressWarnings("unused")
	private int get_check_num( byte m_nBlockData[],int len)   
    {  	
    	int m_cs;
    	int check = 0x0000;
		
    	for(int i = 0; i < len; i ++)
    	{
    		// Java bytes are signed, so 0xF0 reads as -16 and adding 0x100 restores 240.
    		if(m_nBlockData[i] < 0)
    		{
	    		check += (m_nBlockData[i] + 0x100);
    		}
    		else
    		{
	    		check += (m_nBlockData[i]);
    		}
    	}
		   
    	m_cs = check;   	
    	return m_cs;
    }
     
    /**
     * Wraps a command packet as 0x01, length, packet. Example: a 7-byte packet becomes 9 bytes
     * starting 0x01, 0x07. Only the low 8 bits of the length survive the cast.
     */
    private byte[] hid_package_add(byte[] cmd_pkg)
    {
    	byte[]hid_send = new byte[2+cmd_pkg.length];
    	hid_send[0] = 0x01;
    	hid_send[1] = (byte) cmd_pkg.length;
    	for(int i=0;i<cmd_pkg.length;i++)
        {
    		hid_send[2+i] = cmd_pkg[i];
        }
    	return hid_send;
    }
    
    /**
     * Builds the frame 0x1b 0x10, cmd, flag, length, datalen data bytes, then a two-byte
     * big-endian checksum; pdata must hold at least datalen bytes when datalen is non-zero.
     */
    private byte[] make_package(  
        int cmd,  
        byte[] pdata,  
        int flag, 
        int datalen)  
    {  
    	// Five header bytes plus data plus two checksum bytes, so datalen 2 gives 9 bytes.
    	int send_size = 5 + datalen+2;
    	byte[] op = new byte[send_size];
    	
	    int check = 0x0000;  
	    int recv = 0x0000;
	    
		op[0] = 0x1b; 
		op[1] = 0x10;
		op[2] = (byte) cmd;
		op[3] = (byte) flag;
		// The length byte counts everything before the checksum, which is 5 + datalen.
		op[4] = (byte) (send_size - 2);
		
		//pdata
		if(datalen != 0)
		{
			for(int i = 0; i <datalen; i++)
			{
				op[5 + i] = pdata[i];
			}
		}
		else
		{
			 op[5] = 0x00;
		}
		
		// Example for SerchCard with no data: 0x1b+0x10+0x80+0x00+0x05 = 0xB0, so the trailer is
		// 0x00, 0xB0.
		recv = get_check_num(op,send_size-2);
		
		byte temp1, temp2;
		check = recv;
		// High byte goes first, matching the order ResultChecksum checks on replies.
		temp1 = (byte) ((check & 0xff00) >> 8);   //高8位
    	temp2 = (byte) (check & 0x00ff);
    	
    	op[send_size-2] = temp1;  
    	op[send_size-1] = temp2;  
    	
    	return op;  
    } 
    
    
    
    
    /**
     * Returns the GET_REPORT byte count on success; -1 if SET_REPORT fails, -2 if GET_REPORT
     * fails, and -3 for no connection, no HID interface, a failed claim or any exception. It
     * returns 0 when send is null or empty, and the SET_REPORT count when rec is null.
     */
    private int print_Hid_Ret(Context context, UsbDevice device, byte[] send, byte[] rec)
    {
   	byte[] tmp = new byte[1024];
 
   	int inteface = -1;
   	int send_size = -1;
   	int res = -3;
   	
   	try
   	{
	    	UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	    	
	    	// A new connection is opened per exchange, so no connection state survives between
	    	// commands.
	    	UsbDeviceConnection conn = manager.openDevice(device);
	    	if (conn != null) 
	        {	
	    		boolean bl = false; 
	    		int interfaceCount = device.getInterfaceCount();
	    		int i = 0;
	    		// Uses the first interface whose class is HID; its index is also the wIndex of
	    		// every transfer below.
	    		for (i = 0; i < interfaceCount; ++i) 
		        {
		        	UsbInterface mInterface = device.getInterface(i);
		        	if(mInterface.getInterfaceClass() == UsbConstants.USB_CLASS_HID)
		        	{
		        		inteface = i;
		        		bl = true;
		        		break;
		        	}
	            }
	    		// The loop reaching the end without a break means no HID interface exists.
	    		if(i == interfaceCount)
				{
					return -3;
				}
		        UsbInterface usbInterface = device.getInterface(inteface);	
		        if(bl)
				{
					try
					{
						// The true argument forces the claim, detaching any kernel driver bound to
						// the interface.
						conn.claimInterface(usbInterface, true);
						res = 0;
					}
					catch(NullPointerException e)
					{
						e.printStackTrace();
						res = -3;
					}
		        }
	        
		        if(res == 0)
		        {
		        	if(!(send == null || send.length <= 0))
		        	{
		        		// A GET_REPORT with a 10 ms timeout reads into a scratch buffer before the
		        		// send; its result is discarded.
		        		conn.controlTransfer(0xA1,1,0x0301,inteface,tmp,1024,10);
						bytesToHexString(send,send.length);
						send_size = send.length;
						
	    				// Request type 0x21 with request 9 is the HID SET_REPORT class request,
	    				// and 0x0301 selects feature report id 1.
	    				res = conn.controlTransfer(0x21,9,0x0301,inteface,send,send.length,1000);
		    			if(res<0)
		    			{
		    				res = -1;
		    			}
		    			else
		    			{
							if(rec != null){	
				    			// Request type 0xA1 with request 1 is GET_REPORT for the same
				    			// feature report; rec keeps the report id byte at offset 0, and
				    			// Hid_GetBuff later drops it.
				    			res = conn.controlTransfer(0xa1,1,0x0301,inteface,rec,rec.length,1000);
				    			if((rec[0]!=0)&&(rec[0]!=0xff))
				    			{
				    				bytesToHexString(rec,res);
				    			}
				    			if(res<0)
				    			{
				    				res = -2;
				    			}
			    			}
		    			}
		        	}
		        }
		        // The connection is closed here on the normal path, once the transfers are
		        // finished.
		        conn.close();
	        	return res; 
	        }
	        else
	        {
	        	res=-3;
	        }
   	}
   	catch (Exception e)
   	{
   		res = -3;
	}
   	return res;
    }
    
    
    /********************************************************************
    	接口函数
     *******************************************************************/
    
    /**
     * @brief OpenDev 
    *******************************************************************************************/
    public int  OpenDev() 
    {    
    	// Returns 0 when the device is found and permitted, -1 when no attached device matches,
    	// and -2 when permission is still missing.
    	int res = -1;
    	g_UsbDevice = null;
    	
    	UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);			
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();		
		if(!deviceList.isEmpty())
        {
           for (UsbDevice device : deviceList.values()) 
           {
               // Only the first device with this vendor/product id pair is used.
               if(device.getVendorId() == 1046 && device.getProductId() == 28690)
               {
            	   g_UsbDevice= device;
            	   res = 0;
            	   LOG("OpenDev","found dev");
            	   break;
               }
           }
        }

		if(res == 0)
		{
			// Runs the permission check only after a match, so a missing device reports -1 rather
			// than -2.
			if(!GetUsbPermission(g_UsbDevice))
			{
				res = -2;
				LOG("OpenDev","dev not permission");
			}	
			
		}
		
    	
    	return res;
    }
    
    /**
     * @brief  CloseDev 
    *******************************************************************************************/
    public int CloseDev() 
    {
    	// Releases nothing and leaves g_UsbDevice set; commands keep working after this call.
    	LOG("CloseDev","CloseDev");
    	return 1;
    }
    
    /**
     * @brief  Buzzer 
    *******************************************************************************************/
    public int Buzzer() 
    {
    	// Two data bytes sent with the sound command.
    	byte sound_data[] = {0x00, 0x64};
    	int res = 0;
    	
    	// Frame is 9 bytes; the checksum is 0x11D, giving trailer 0x01, 0x1D, and the HID wrapper
    	// makes it 11 bytes.
    	byte[] send_cmd = hid_package_add(make_package(CMD_SOUND,sound_data,0x00,2));
    	byte[] readbyte = new byte[64];
    	
    	if(mContext != null && g_UsbDevice != null) 
    	{
    		LOG("Buzzer","SendData " + bytesToHexString(send_cmd, send_cmd.length));
    		
    		int readlen = print_Hid_Ret(mContext,g_UsbDevice,send_cmd,readbyte);
    		// The reply content is not checked; only negative transfer codes are passed back,
    		// otherwise 0.
    		if(readlen < 0)
    		{
    			res = readlen;
    		}
    	}
    	else
    	{
    		res = -1;
    	}
    	
    	return res;
    }
    
    /**
     * @brief  LoadPSW 
    *******************************************************************************************/
    public int LoadPSW(int nAddr, int nLoadType, byte[] bPwd) 
    {
    	// Starts at -2, which survives only if the reply checksum fails. Other results: -3 when
    	// not opened, -4/-5 for send/receive failures, -6 for short replies or connection errors,
    	// -1 for an exception, otherwise 0 or the device status.
    	byte res1 = -2;
     	byte ACK_pkg[] = {0x4f, 0x4b, 0x0a};
	     byte input[] = new byte[3];
		
    	if(mContext == null || g_UsbDevice == null) 
	   	{
	   		res1 = -3;
	   	}
		else
	   	{
			byte[] databytes = null;
			// A hand-built frame in make_package's layout: 5 header bytes, 6 key bytes, 2 checksum
			// bytes; bPwd must hold at least 6 bytes or indexing throws.
			databytes  = new byte[6+5+2];
			databytes[0] = 0x1b; 
			databytes[1] = 0x10;
			databytes[2] = (byte) CMD_LOADPWD;
			databytes[3] = 0x00;
			databytes[4] = 11;
			databytes[5] = bPwd[0];
			databytes[6] = bPwd[1];
			databytes[7] = bPwd[2];
			databytes[8] = bPwd[3];
			databytes[9] = bPwd[4];
			databytes[10] = bPwd[5];
			
	 		int check = 0x0000;
	    	int recv = 0x0000;
			// The checksum covers the 11 bytes before the trailer, and the length byte above holds
			// the same 11.
			recv = get_check_num(databytes,11);
			
			byte temp1, temp2;
			check = recv;
			temp1 = (byte) ((check & 0xff00) >> 8);   //高8位
			temp2 = (byte) (check & 0x00ff);
			
			databytes[11] = temp1;
			databytes[12] = temp2;
			
			// The wrapped packet is 15 bytes.
			byte[] send_cmd = hid_package_add(databytes);
			
    		byte[] tmpbyte = send_cmd;
	   		byte[] readbyte = new byte[64];
            
            LOG("LoadPSW","SendData " + bytesToHexString(tmpbyte, 13)) ;
            
	   		int readlen = print_Hid_Ret(mContext,g_UsbDevice,tmpbyte,readbyte);
        	
            LOG("LoadPSW","GetData " + bytesToHexString(readbyte, readlen) + " size:" + readlen);
            
	   		// Anything above 2 bytes is treated as a reply; -1 and -2 map to -4 and -5, and the
	   		// remaining cases, 0..2 or -3, become -6.
	   		if(readlen > 2)
	        {        	
            	try 
            	{
            		// Hid_GetBuff runs first and returns the shifted length, so the checksum is
            		// checked on the reply without its report id byte.
            		if(ResultChecksum(readbyte,Hid_GetBuff(readbyte,readlen)) == 0)
            		{
            			input[0] = readbyte[0];  
        				input[1] = readbyte[1];  
        				input[2] = 0x0a;
        				try
                        {
                        	String s = new String(input, "utf-8");
                             
                        	String s2 = new String(ACK_pkg, "utf-8");
                            // A match on the first two reply bytes means acknowledged; the third
                            // byte is forced to 0x0a, so only two bytes are actually compared.
                            if(s.equals(s2))
                            {
	                        	res1 = 0;
                            }
            				else
            				{
	                        	// On a rejected reply the device's status byte at offset 4 becomes
	                        	// the return value.
	                        	res1 = readbyte[4];
            				}
                        }
                        catch (IOException e)
                        {   
	                         res1 = -1;
	                         e.printStackTrace();
                        }            		}     		

	   	        }
             	catch (Exception e) 
            	{
            		res1 = -1;
            		e.printStackTrace();
            	}
	        }
	        else if(readlen == -1)
	        {
	           	// Transfer failure codes are shifted down so they cannot be confused with this
	           	// method's own -1..-3 codes.
	           	res1 = -4;		
	        }
	        else if(readlen == -2)
	        {
	           	res1 = -5;		
	        }
	      	else
	       	{
	           	res1 = -6;		
	        }
		}

	   	LOG("LoadPSW","return " + (int)res1);	
        
		return res1;
    }
    
    /**
     * @brief  ModifyPSW 
    *******************************************************************************************/
    public int ModifyPSW(int nAddr, byte[] pPwd) 
    {
    	// Same reply handling and return codes as LoadPSW, except a checksum mismatch sets -2
    	// explicitly.
    	byte res1 = 0;
    	byte ACK_pkg[] = {0x4f,0x4b,0x0a};
    	byte input[] = new byte[3];
		
	   	if(mContext == null || g_UsbDevice == null) 
	   	{
	   		res1 = -3;
	   	}
		else
	   	{
			// Frame: 5 header bytes, one sector byte, 6 key bytes, 2 checksum bytes; the length
			// byte holds 12 and pPwd needs at least 6 bytes.
			byte[] databytes = new byte[7 + 5 + 2];
			databytes[0] = 0x1b; 
			databytes[1] = 0x10;
			databytes[2] = (byte) CMD_MODIFYPWD_SECTOR;
			databytes[3] = 0x00;
			databytes[4] = 12;
			// Only the low 8 bits of nAddr are sent, so 256 goes out as sector 0.
			databytes[5] = (byte) (nAddr&0xff);
			databytes[6] = pPwd[0];
			databytes[7] = pPwd[1];
			databytes[8] = pPwd[2];
			databytes[9] = pPwd[3];
			databytes[10] = pPwd[4];
			databytes[11] = pPwd[5];
			
	 		int check = 0x0000;
	    	int recv = 0x0000;
			recv = get_check_num(databytes,12);
			
			byte temp1, temp2;
			check = recv;
			temp1 = (byte) ((check & 0xff00) >> 8);   //高8位			
			temp2 = (byte) (check & 0x00ff);
			
			databytes[12] = temp1;
			databytes[13] = temp2;
			
            byte[] send_cmd = hid_package_add(databytes);
            
            
    		byte[] tmpbyte = send_cmd;
	   		byte[] readbyte = new byte[64];
            
            LOG("ModifyPSW","SendData " + bytesToHexString(tmpbyte, 14)) ;
            
	   		int readlen = print_Hid_Ret(mContext,g_UsbDevice,tmpbyte,readbyte);
        	
            LOG("ModifyPSW","GetData " + bytesToHexString(readbyte, readlen) + " size:" + readlen);
            
	   		if(readlen > 2)
	        {        	
            	try 
            	{
            		// The reply checksum is checked over the shifted buffer that Hid_GetBuff
            		// returns.
            		if(ResultChecksum(readbyte,Hid_GetBuff(readbyte,readlen)) != 0)
            		{
	                   	res1 = -2;
            		}
            		else
            		{
            			input[0] = readbyte[0];  
        				input[1] = readbyte[1];  
        				input[2] = 0x0a;
        				try
                        {
                        	String s = new String(input, "utf-8");
                             
                        	String s2 = new String(ACK_pkg, "utf-8");
                            if(s.equals(s2))
                            {
	                        	res1 = 0;
                            }
            				else
            				{
	                        	res1 = readbyte[4];
            				}
                        }
                        catch (IOException e)
                        {   
	                         res1 = -1;
	                         e.printStackTrace();
                        }            		}     		

	   	        }
             	catch (Exception e) 
            	{
            		res1 = -1;
            		e.printStackTrace();
            	}
	        }
	        else if(readlen == -1)
	        {
	           	res1 = -4;		
	        }
	        else if(readlen == -2)
	        {
	           	res1 = -5;		
	        }
	        else
	        {
	           	res1 = -6;		
	        }		
	   	}
	   
	   	LOG("ModifyPSW","return " + (int)res1);	
	   	
		return res1;
    }


    /**
     * @brief  SerchCard 
    *******************************************************************************************/
    public int SerchCard() 
    {
    	// Sends the search command up to four times and returns the code from the last attempt: 0
    	// on acknowledgement, the device status, -2 for a bad checksum, or -4/-5/-6 for transfer
    	// problems.
    	byte res1 = 0;
		byte ACK_pkg[] = {0x4f,0x4b,0x0a};
	    byte input[] = new byte[3];
		
    	int nloop = 0;
    	
	   	if(mContext == null || g_UsbDevice == null) 
	   	{
	   		res1 = -3;
	   	}
		else
		{
		 		
	        byte[] send_cmd = null;
	        // The 7-byte frame is 1b 10 80 00 05 00 b0, and the wrapper puts 01 07 in front of it.
	        send_cmd = make_package(CMD_SEARCHCARD,null,0x00,0);			
			send_cmd = hid_package_add(send_cmd);

		 	byte[] tmpbyte = send_cmd;
			byte[] readbyte = new byte[64];
				
	   		res1 = -1;
	   		// Four attempts; a bad checksum, a transfer error or an exception retries at once with
	   		// no pause.
	   		nloop = 4;
	   		int readlen;
	   		while(nloop-- > 0)
	        {
	        	readlen = 0;
	            tmpbyte = send_cmd;
	           
	            LOG("SerchCard","SendData " + bytesToHexString(tmpbyte, tmpbyte.length)) ;
	            
	   			readlen = print_Hid_Ret(mContext,g_UsbDevice,tmpbyte,readbyte);
	        	
	            LOG("SerchCard","GetData " + bytesToHexString(readbyte, readlen) + " size:" + readlen);
	            
	   			if(readlen > 2)
	            {        	
	            	try 
	            	{
	            		// The reply buffer is reused across attempts; Hid_GetBuff clears it, so no
	            		// earlier reply lingers past the current data.
	            		if(ResultChecksum(readbyte,Hid_GetBuff(readbyte,readlen)) != 0)
		            	{
	                       	res1 = -2;
		            	}
	            		else
	            		{
	            			input[0] = readbyte[0];  
	        				input[1] = readbyte[1];  
	        				input[2] = 0x0a;
	        				try
	                        {
	                        	String s = new String(input, "utf-8");  
	                             
	                        	String s2 = new String(ACK_pkg, "utf-8");
	                            if(s.equals(s2))
	                            {
		                        	res1 = 0;
		                        	// Stops retrying on the first acknowledgement.
		                        	break;
	                            }
	            				else
	            				{
		                        	res1 = readbyte[4];
		                        	// Waits half a second only after a reply the device rejected.
		                        	Thread_loop(500);
	            				}
	                        }
	                        catch (IOException e)
	                        {   
		                         e.printStackTrace();
	                        }            		}     		
		   	        }
	             	catch (Exception e) 
	            	{
	            		e.printStackTrace();
	            	}
	            }
	            else if(readlen == -1)
	            {
	               	// Failure codes map as in LoadPSW; each later attempt overwrites them.
	               	res1 = -4;		
	            }
	            else if(readlen == -2)
	            {
	               	res1 = -5;		
	            }
	            else
	            {
	               	res1 = -6;		
	            }
	        }
	   	}
		
	   	LOG("SerchCard","return " + (int)res1);	
	   	
		return res1;
    }
    
    
    /**
     * @brief  SerchCard_Ex 
    *******************************************************************************************/
    public int SerchCard_Ex(byte[] pkey) 
    {
    	// Same retry loop and codes as SerchCard, and on acknowledgement it also fills pkey, which
    	// must hold at least 6 bytes.
    	byte res1 = 0;
     	byte ACK_pkg[] = {0x4f,0x4b,0x0a};
	    byte input[] = new byte[3];
    	
    	int nloop = 0;
    	
	   	if(mContext == null || g_UsbDevice == null) 
	   	{
	   		res1 = -3;
	   	}
		else
	   	{
	        byte[] send_cmd = null;
            send_cmd = make_package(CMD_SEARCHCARD,null,0x00,0);			
			send_cmd = hid_package_add(send_cmd);

		 	byte[] tmpbyte = send_cmd;
			byte[] readbyte = new byte[64];
				
	   		res1 = -1;
	   		nloop = 4;
	   		int readlen;
	   		while(nloop-- > 0)
	        {
	        	readlen = 0;
	            tmpbyte = send_cmd;
	           
	            LOG("SerchCard_Ex","SendData " + bytesToHexString(tmpbyte, tmpbyte.length)) ;
	            
	   			readlen = print_Hid_Ret(mContext,g_UsbDevice,tmpbyte,readbyte);
	        	
	            LOG("SerchCard_Ex","GetData " + bytesToHexString(readbyte, readlen) + " size:" + readlen);
	            
	   			if(readlen > 2)
	            {        	
	            	try 
	            	{
	            		if(ResultChecksum(readbyte,Hid_GetBuff(readbyte,readlen)) != 0)
		            	{
	                       	res1 = -2;
		            	}
	            		else
	            		{
	            			input[0] = readbyte[0];  
	        				input[1] = readbyte[1];  
	        				input[2] = 0x0a;
	        				try
	                        {
	                        	String s = new String(input, "utf-8");  
	                             
	                        	String s2 = new String(ACK_pkg, "utf-8");
	                            if(s.equals(s2))
	                            {
		                        	res1 = 0;
		                        	// pkey gets fixed bytes at positions 0 and 5 and reply bytes
		                        	// 5..8 in between; nothing is written unless the reply is
		                        	// acknowledged.
		                        	pkey[0] = 0x15;
		    		        		pkey[1] = readbyte[5];
		    		        		pkey[2] = readbyte[6];
		    		        		pkey[3] = readbyte[7];
		    		        		pkey[4] = readbyte[8];
		    		        		pkey[5] = 0x39;
		                        	break;
	                            }
	            				else
	            				{
		                        	res1 = readbyte[4];
		                        	Thread_loop(500);
	            				}
	                        }
	                        catch (IOException e)
	                        {   
		                         e.printStackTrace();
	                        }            		}     		
		   	        }
	             	catch (Exception e) 
	            	{
	            		e.printStackTrace();
	            	}
	            }
	            else if(readlen == -1)
	            {
	               	res1 = -4;		
	            }
	            else if(readlen == -2)
	            {
	               	res1 = -5;		
	            }
	            else
	            {
	               	res1 = -6;		
	            }
	        }
	        
	   	}
		
	   	LOG("SerchCard_Ex","return " + (int)res1);	
	   	
		return res1;
    }

    /**
     * @brief  ReadBlock 
    *******************************************************************************************/
    public int ReadBlock(int nSector, int nBlock, byte[] pBlock) 
    {
    	// Up to two attempts; on acknowledgement it copies the reply data into pBlock from index
    	// 0. Returns 0, the device status, -2 for a bad checksum, -3 when not opened, or -4/-5/-6
    	// for transfer problems.
    	byte res1 = 0;
    	int nloop = 0;
    	byte indata[] = new byte[2];
    	byte ACK_pkg[] = {0x4f,0x4b, 0x0a};
	    byte input[] = new byte[3];	
		
	    int datalength = 0;
	    
	    
	   	if(mContext == null || g_UsbDevice == null) 
	   	{
	   		res1 = -3;
	   	}
		else
	   	{
	   		// Sector and block numbers are sent as single bytes, so only their low 8 bits count.
	   		indata[0] = (byte) (nSector&0xff);
	   		indata[1] = (byte) (nBlock&0xff);
	   		
			byte[] send_cmd = null;
	        send_cmd = make_package(CMD_READCARD_BLOCK,indata,0x00,2);			
			send_cmd = hid_package_add(send_cmd);

            byte[] tmpbyte = send_cmd;
		   	byte[] readbyte = new byte[64];

	   		res1 = -1;
	   		// Two attempts, with a 500 ms pause between them; status 12 ends the retries early.
	   		nloop = 2;
	   		int readlen;
	   		int index = 0;
	   		while(nloop-- > 0)
	        {
		        try
		        {
					readlen = 0;
		            tmpbyte = send_cmd;
		           
		            LOG("ReadBlock","SendData " + bytesToHexString(tmpbyte, tmpbyte.length)) ;
		            
		   			readlen = print_Hid_Ret(mContext,g_UsbDevice,tmpbyte,readbyte);
	        	
		            LOG("ReadBlock","GetData " + bytesToHexString(readbyte, readlen) + " size:" + readlen);
		            
		   			if(readlen > 2)
		            {        	
	            	
	            		if(ResultChecksum(readbyte,Hid_GetBuff(readbyte,readlen)) != 0)
		            	{
	                       	res1 = -2;
		            	}
		            	else
		            	{
		            		input[0] = readbyte[0];  
	            			input[1] = readbyte[1];  
	            			input[2] = 0x0a;			    			
	        				try
	                        {
	                        	String s = new String(input, "utf-8");  
	                             
	                        	String s2 = new String(ACK_pkg, "utf-8");
	                            if(s.equals(s2))
	                            {
		                        	res1 = 0;			
		                        	// Reply byte 3 minus 4 gives the data length. Example: 20
		                        	// means 16 bytes copied from reply offsets 4..19, so pBlock
		                        	// must hold that many bytes; a value of 4 or less copies
		                        	// nothing.
		                        	datalength = (readbyte[3]- 4);
		                        	for(int i = 0; i < datalength; i ++)
		                        	{
	                    				pBlock[index+i] = readbyte[4+i];
		                        	}
		                        	break;
	                            }
	            				else
	            				{
		                        	res1 = readbyte[4];
		                        	// status 12 ends the retries at once
		                        	if(res1 == 12)
		                        	{
		                        		break;
		                        	}
	            				}
	                        }
	                        catch (IOException e)
	                        {   
		                         e.printStackTrace();
	                        }
		            	}     		

		   	        }
		            else if(readlen == -1)
		            {
		               	res1 = -4;		
		            }
		            else if(readlen == -2)
		            {
		               	res1 = -5;		
		            }
		            else
		            {
		               	res1 = -6;		
		            }
	            	
		        }
		        catch (Exception e) 
		        {
		        	e.printStackTrace();
		        }
		        // nloop has already been decremented, so the pause is skipped after the last
		        // attempt.
		        if(nloop > 0)
		        {
		        	Thread_loop(500);
		        }
				
			}
	   	}
	   		
	   	LOG("ReadBlock","return " + (int)res1);	
	   	
		return res1;
    }




    /**
     * @brief  WriteBlock 
    *******************************************************************************************/
    public int WriteBlock(int nSector, int nBlock, byte[] pBlock) 
     {
     	// Same retry and return-code scheme as ReadBlock, except that a null pBlock returns -4
     	// before any transfer, the same value a failed send produces.
     	byte res1 = 0;
    	int nloop = 0;
    	byte indata[] = new byte[18];
    	byte ACK_pkg[] = {0x4f,0x4b, 0x0a};
	    byte input[] = new byte[3];	
		
	   	// Checked before the opened check, so a null block reports -4 even when no device is open.
	   	if(pBlock == null)
		{
	   		res1 = -4;
	    	LOG("WriteBlock","return " + (int)res1);
			return res1;
		} 	
   		
	   	if(mContext == null || g_UsbDevice == null) 
	   	{
	   		res1 = -3;
	   	}
		else
	   	{
	   		indata[0] = (byte) (nSector&0xff);
	   		indata[1] = (byte) (nBlock&0xff);
	   		// Copies at most 16 bytes; a shorter pBlock leaves the rest of the 16-byte data area
	   		// zero, and extra bytes are ignored.
	   		for(int i = 0; i < 16 && i<pBlock.length; i ++)
	    	{
	    		indata[2 + i] = pBlock[i];
	    	}
	   		
			byte[] send_cmd = null;
	        // 18 data bytes give a 25-byte frame with length byte 23, and a 27-byte HID packet.
	        send_cmd = make_package(CMD_WRITECARD_BLOCK,indata,0x00,18);			
			send_cmd = hid_package_add(send_cmd);

        	byte[] tmpbyte = send_cmd;
		   	byte[] readbyte = new byte[64];

	   		res1 = -1;
	   		// Two attempts, as in ReadBlock; retrying resends the same bytes, so a write that took
	   		// effect but got no reply is written again.
	   		nloop = 2;
	   		int readlen;
	        while(nloop-- > 0)
	        {
	        	try
	        	{
					readlen = 0;
		            tmpbyte = send_cmd;
		           
		            LOG("WriteBlock","SendData " + bytesToHexString(tmpbyte, tmpbyte.length)) ;
		            
		   			readlen = print_Hid_Ret(mContext,g_UsbDevice,tmpbyte,readbyte);
	        	
		            LOG("WriteBlock","GetData " + bytesToHexString(readbyte, readlen) + " size:" + readlen);
		            
		   			if(readlen > 2)
		            {        	
	            	
	            		if(ResultChecksum(readbyte,Hid_GetBuff(readbyte,readlen)) != 0)
		            	{
	                       		res1 = -2;
		            	}
		            	else
		            	{
		            		input[0] = readbyte[0];  
	            			input[1] = readbyte[1];  
	            			input[2] = 0x0a;			    			
	        				try
	                        {
	                        	String s = new String(input, "utf-8");  
	                             
	                        	String s2 = new String(ACK_pkg, "utf-8");
	                            if(s.equals(s2))
	                            {
		                        	res1 = 0;
		                        	break;
	                            }
	            				else
	            				{
		                        	res1 = readbyte[4];
		                        	// status 12 ends the retries at once
		                        	if(res1 == 12)
		                        	{
		                        		break;
		                        	}
	            				}
	                        }
	                        catch (IOException e)
	                        {   
		                         e.printStackTrace();
	                        }
		            	}     		

		   	        }
		            else if(readlen == -1)
		            {
		               	res1 = -4;		
		            }
		            else if(readlen == -2)
		            {
		               	res1 = -5;		
		            }
		            else
		            {
		               	res1 = -6;		
		            }
				
	        	}
	        	catch (Exception e) 
	        	{
			    	e.printStackTrace();
	        	}
	        	// Pauses only when another attempt remains.
	        	if(nloop > 0)
	        	{
	        		Thread_loop(500);
	        	}
	        }

     	}
	
	   	// res1 is a byte, so a device status above 127 is returned as a negative number.
	   	LOG("WriteBlock","return " + (int)res1);	
     	return res1;
    }    

}
