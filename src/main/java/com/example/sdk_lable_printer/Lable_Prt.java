/*
 * Drives a USB label printer from Android. connectPrinter scans the attached USB devices for the
 * first one matching one of six configured vendor/product id pairs and checks USB permission; most
 * public methods then call it again before turning their arguments into a command for that pair.
 * Pair C gets byte commands from EscPosCommands, pair F from PrinterCommands, and most other pairs
 * get CRLF-terminated text commands encoded with charsetName. sendData, sendInvertedData and
 * readResponse each open a fresh UsbDeviceConnection on the printer-class interface, transfer over
 * a bulk endpoint and close it, clearing the shared connected flag on connection errors. Status
 * queries drain pending input, send a request, and map reply bits to STATUS_ codes, which
 * getLabelPrinterStatus and its variants remap to public numbers.
 */
package com.example.sdk_lable_printer;

import app.barcode.image.BitmapDitherer;
import app.barcode.image.BarcodeBitmapUtil;
import app.barcode.image.EscPosCommands;
import app.barcode.image.PrinterCommands;
import com.google.zxing.BarcodeFormat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 *   利用该类可获取标签打印机的状态;打印标签
 */
public class Lable_Prt {

	/**
	 * Internal status codes returned by queryPrinterStatus, queryStatusOld and queryStatusOldest;
	 * the public status methods remap them before returning, so these numbers differ from what
	 * callers see (STATUS_NOPAPER, 2, is reported as 1).
	 */
	public final int STATUS_OK=0;
	public final int STATUS_DISCONNECT=-1;
	public final int STATUS_TIMEOUT=-2;
	public final int STATUS_COVER_OPENED=1;
	public final int STATUS_NOPAPER=2;
	public final int STATUS_OVER_HEATING=3;
	public final int STATUS_PRINTING=4;
	public final int STATUS_PAPER_NO_TAKE=5;// 有纸，卷纸机用户没有取走
	public final int STATUS_FULL=6;//出纸口已经满员
	public final int STATUS_OTHER=7;
	public final int STATUS_V_ERR=8;
	public final int STATUS_STUDY_FAIL=9;
	public final int STATUS_PAPER_BOARD=10;

	/**
	 * Result codes returned by the connect, send and command methods: zero means success and
	 * failures are negative, so callers compare against resultSuccess instead of testing for a
	 * positive value; readResponse also writes these codes into its codeOut slot when no bytes
	 * arrived.
	 */
	public final int resultSuccess = 0;
	public final int resultNoContext = -1;// context为空
	public final int resultNoData = -2;// USB无数据
	public final int resultNoDevice = -3;// 木有设备
	public final int resultNoConnection = -4;// 无法连接到设备
	public final int resultWriteFailed = -5;// 发送数据失败
	public final int resultException = -6;// 异常
	public final int resultNotSent = -7;// 数据没发出去
	public final int resultReadFailed = -8;// USB读取失败
	public final int resultNotSupported = -9;// 不支持的操作
	public final int resultNullInput = -10;// 传入了空参数

	/**
	 * Needed for every UsbManager lookup; connectPrinter returns resultNoContext when it is null,
	 * while the send and read methods would throw and report resultException.
	 */
	public Context context;

	/**
	 * Action of the Intent wrapped in the PendingIntent that requestUsbPermission hands to
	 * UsbManager.requestPermission; the system broadcasts the user's answer with this action.
	 */
	public final String TAG_UsbPermission = "com.android.example.USB_PERMISSION";

	/**
	 * Six vendor/product id pairs, labelled A to F, choose the device in connectPrinter and the
	 * command dialect in most command methods; GetLablePrinterType reports them as types 1, 2, 3,
	 * 4, 6 and 7 in that order.
	 */
	public int vendorIdA = 4070;
	public int productIdA = 33054;
	public int vendorIdB = 10927;
	public int productIdB = 24581;
	public int vendorIdC = 5455;
	public int productIdC = 4864;
	public int vendorIdD = 1155;
	public int productIdD = 26434;
	public int vendorIdE = 26728;
	public int productIdE = 1280;
	public int vendorIdF = 10473;
	public int productIdF = 1569;

	/**
	 * Encoding for text commands and for debug logging; when the runtime rejects this name,
	 * getBytes throws UnsupportedEncodingException, which the command methods catch and report as
	 * resultNotSent.
	 */
	public String charsetName="";
	public boolean pendingFlag = false;

	/**
	 * When true, pair C initialization turns peel mode off, and Paper_PaperStudy turns it on
	 * before the paper-study command and off again after it.
	 */
	public boolean paperStudyMode = false;

	/**
	 * Set by connectPrinter once a matching device has permission, and cleared by the send and
	 * read methods on resultNoConnection or resultException; for pair C, a false-to-true change is
	 * what triggers initializePrinter.
	 */
	public boolean connected = false;

	/**
	 * Decides whether pair C initialization sends setStatusOpen or setStatusClose, and whether
	 * queryPrinterStatus re-enables status output when its probe read returns nothing.
	 */
	public boolean paperSensorEnabled = true;

	/**
	 * The matched USB device, reset to null at the start of every connectPrinter call; methods
	 * that skip connectPrinter (setPeel, queryStatusOldest, BY_Test, Test) use whatever value the
	 * last scan left.
	 */
	public UsbDevice device = null;

	// 标签宽度，用于计算图片的横向偏移
	public int labelLength = 0;

	// 是否输出调试日志
	public static boolean debugEnabled;

	/**
	 * Scans for the printer right away but discards the result; callers learn the outcome through
	 * SearchLablePrinter, GetDevice_LablePrinter or the result of their first command.
	 */
	public Lable_Prt(Context context) {
		device = null;
		this.context = context;
		connected = false;
		connectPrinter();

	}

	/**
	 * debugEnabled is static, so the flag passed here switches logging for every instance, not
	 * only this one.
	 */
	public Lable_Prt(Context context, boolean debug) {
		device = null;
		this.context = context;
		connected = false;
		debugEnabled = debug;
		connectPrinter();
	}

	/**
	 * Result is resultSuccess only when a matching device is found and permission is already held;
	 * a missing device gives resultNoDevice and missing permission gives resultNoData, both
	 * leaving connected false.
	 */
	private int connectPrinter() {
		int resultCode = resultNoDevice;

		// Clearing device first means a printer that was unplugged since the last call is not kept
		// as a stale reference.
		device = null;
		if (context == null) {
			return resultNoContext;
		}

		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

		if (!deviceList.isEmpty()) {
			// The first device in the map's iteration order that matches any pair wins, so with
			// two supported printers attached, which one is used depends on that order.
			for (UsbDevice usbDevice : deviceList.values()) {
				if (usbDevice.getVendorId() == vendorIdA && usbDevice.getProductId() == productIdA) {
					device = usbDevice;
					resultCode = resultSuccess;
					break;
				} else if (usbDevice.getVendorId() == vendorIdB && usbDevice.getProductId() == productIdB) {
					device = usbDevice;
					resultCode = resultSuccess;
					break;
				} else if (usbDevice.getVendorId() == vendorIdC && usbDevice.getProductId() == productIdC) {
					device = usbDevice;
					resultCode = resultSuccess;
					break;
				} else if (usbDevice.getVendorId() == vendorIdD && usbDevice.getProductId() == productIdD) {
					device = usbDevice;
					resultCode = resultSuccess;
					break;
				} else if (usbDevice.getVendorId() == vendorIdE && usbDevice.getProductId() == productIdE) {
					device = usbDevice;
					resultCode = resultSuccess;
					break;
				} else if (usbDevice.getVendorId() == vendorIdF && usbDevice.getProductId() == productIdF) {
					device = usbDevice;
					resultCode = resultSuccess;
					break;
				}
			}
			if (device == null) {
				// 没找到USB设备
				resultCode = resultNoDevice;
			}
		} else {
			// USB设备列表为空
			resultCode = resultNoDevice;
		}

		if (resultCode == resultSuccess) {
			// requestUsbPermission only starts the asynchronous request and returns false, so the
			// first call after plugging in reports resultNoData and a later call succeeds once the
			// user has granted access.
			if (!requestUsbPermission(context, device)) {
				// 没权限
				resultCode = resultNoData;
				connected = false;
			} else {
				// 已经有权限了
				if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)) {
					// Initialization runs only on the change from disconnected to connected;
					// because sendData clears connected on connection errors, the next successful
					// scan re-sends the init commands.
					if (!connected) {
						connected = true;
						// connected is set before this call so that logBytes, reached through
						// sendData, sees a connected device in GetLablePrinterType and does not
						// start a nested scan.
						initializePrinter();
					}
				}
				else
				{
					connected = true;
				}
			}
		}
		else
		{
			connected = false;
		}
		return resultCode;
	}

	/**
	 * 初始化打印机
	 */
	private void initializePrinter() {
		// Works on the already matched device and calls sendData directly, never connectPrinter,
		// so it cannot re-enter the scan that invoked it; send results are ignored.
		if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)) {
			// For pair C the buffer is cleared and the label mode initialized before the sensor
			// setting is applied, so the setting is not wiped by the init command.
			sendData(EscPosCommands.clearBuffer());
			sendData(EscPosCommands.labelInit());
			if (!paperSensorEnabled) {
				sendData(EscPosCommands.setStatusClose());
			} else {
				sendData(EscPosCommands.setStatusOpen());
			}
			if (paperStudyMode) {
				// setPeel is used instead of Paper_Check because Paper_Check would call
				// connectPrinter while connectPrinter is still running.
				setPeel(0);
			}
		}
		else if((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF))
		{

			// Send data to printer
			sendData(PrinterCommands.initialize());

		}

	}



	/**
	 * 获取标签机类型 *
	 * @return int 类型，1-7 ；-3:无标签打印机连接
	 */
	public int GetLablePrinterType() {
		// Returns 1 to 7 for the matched pair as listed in the comment above, or resultNoDevice
		// when no printer is found or permission is missing.
		int ret;

		// While connected with a device, the scan is skipped and the cached pair is reported.
		if (connected) {
			if (device == null) {
				ret = connectPrinter();
			} else
			{
				ret = resultSuccess;
			}
		} else {
			ret = connectPrinter();
		}

		if((ret!=resultSuccess)||(device==null))
			return resultNoDevice;
		else
		{
			int curType=5;
			if((device.getVendorId() == vendorIdA) && (device.getProductId() == productIdA))
				curType=1;
			else if((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB))
				curType=2;
			else if((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC))
				curType=3;
			else if((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD))
				curType=4;
			else if((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE))
				curType=6;
			else if((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF))
				curType=7;
			else
				curType=5;

			return curType;
		}
	}

	/**
	 * 获取标签打印机的USB设备
	 * @return UsbDevice，未找到时为null
	 */
	public UsbDevice GetDevice_LablePrinter() {
		return device;
	}

	/**
	 * 查找标签打印机
	 * @return 找到并可用时为true
	 */
	public boolean SearchLablePrinter() {
		// Re-runs the full scan and permission check, so it also triggers pair C initialization
		// after a reconnect.
		return connectPrinter() == resultSuccess;
	}

	/**
	 * USB发送命令行
	 *
	 * @return resultCode
	 */
	private int sendData(byte[] bData) {


		// Sends bData over the printer interface's bulk OUT endpoint and returns resultSuccess,
		// resultNullInput, resultNoConnection, resultWriteFailed or resultException; an empty
		// array claims the interface and returns resultSuccess without a transfer.
		int ret = resultSuccess;

		// 输入参数为空
		if (bData == null) {
			ret = resultNullInput;
			return ret;
		}

		Context thisCtx=null;
		thisCtx=context;

		// Packets are 64 bytes with a 500 ms timeout per transfer; pair F raises these to 3072
		// bytes and 3000 ms.
		int byteLength = 64;

		int trySend = 2;// 发送尝试次数
		int timeout = 500;

		UsbDeviceConnection connection = null;

		UsbDevice mDevice=device;
		try {
			// With no device this dereference throws, and the catch below reports resultException
			// and clears connected.
			if((mDevice.getVendorId() == vendorIdF) && (mDevice.getProductId() == productIdF))
			{
				byteLength = 3072;
				timeout=3000;
			}

			UsbManager usbManager = (UsbManager) thisCtx.getSystemService(Context.USB_SERVICE);
			connection = usbManager.openDevice(mDevice);
			if (connection != null) {
				int index = 0;
				int interfaceCount = mDevice.getInterfaceCount();

				// 找到打印机的类设备
				for (; index < interfaceCount; ++index) {
					// Interface class 7 is the USB printer class; the loop keeps the first such
					// interface, and index equal to interfaceCount means none was found.
					if (mDevice.getInterface(index).getInterfaceClass() == 7) {
						break;
					}
				}

				// 找到打印机设备
				if (index != interfaceCount) {
					UsbInterface usbInterface = mDevice.getInterface(index);
					UsbEndpoint usbEndpoint = null;
					// 通过遍历的方式得到输出端点

					int endpointCount = usbInterface.getEndpointCount();
					for (int endpointIndex = 0; endpointIndex < endpointCount; ++endpointIndex) {
						// Direction 0 is UsbConstants.USB_DIR_OUT, so the first host-to-device
						// endpoint of the interface receives the data.
						if (usbInterface.getEndpoint(endpointIndex).getDirection() == 0) {
							usbEndpoint = usbInterface.getEndpoint(endpointIndex);
							break;
						}
					}

					if (usbEndpoint != null) {
						try {
							// Passing true forces the kernel driver off the interface so that
							// bulkTransfer can use it.
							connection.claimInterface(usbInterface, true);
							ret = resultSuccess;
						} catch (NullPointerException e) {
							ret = resultException;
							e.printStackTrace();
						}

						if (ret == resultSuccess && bData.length > 0) {
							int bytesRemaining = bData.length;
							// Data longer than one packet goes in slices; for 150 bytes with
							// 64-byte packets the slices are [0,64), [64,128) and [128,150).
							if (bData.length > byteLength) {

								int start = 0;
								int end = byteLength;
								int bytesSent = 0;// 记录每包的实际发送字节数

								for (; ; ) {
									byte[] bDataCopy = Arrays.copyOfRange(bData, start, end);

									// 尝试 trySend 次，直到发送成功
									for (int i = 0; i < trySend; ++i) {
										bytesSent = connection.bulkTransfer(usbEndpoint, bDataCopy, bDataCopy.length, timeout);
										if (bytesSent >= 0) {
											logBytes("print",bDataCopy);
											break;
										}
										Log.e("print","usb send fail!");
										if (i == trySend - 1) {
											// 最后一次尝试了还是失败，直接退出
											break;
										} else {
											Log.e("print","Thread.sleep(50L)");
											sleepMillis(50L);
										}
									}

									// A packet that fails on every attempt ends the loop, and
									// packets already sent stay sent.
									if (bytesSent < 0) {
										// 发送失败
										break;
									}

									// end only reaches bytesRemaining on the last slice, so this
									// is the normal exit after the final packet has gone out.
									if (end >= bytesRemaining) break;

									// 下一包，最后一包不超过数据长度
									start = end;
									end += byteLength;
									// Clamping keeps the last slice inside the array; in the
									// 150-byte example end goes from 192 down to 150.
									if (end > bytesRemaining) {
										end = bytesRemaining;
									}
								}

								if (bytesSent < 0) {
									// 发送失败
									ret = resultWriteFailed;
								}
							} else {

								int bytesSent = 0;// 记录实际发送字节数
								for (int i = 0; i < trySend; ++i) {
									bytesSent = connection.bulkTransfer(usbEndpoint, bData, bData.length, timeout);
									if (bytesSent >= 0) {
										logBytes("print",bData);
										break;
									}
									Log.e("print","usb send fail!");
									if (i == trySend - 1) {
										// 最后一次尝试了还是失败，直接退出
										break;
									} else {
										Log.e("print","Thread.sleep(50L)");
										sleepMillis(50L);
									}
								}

								if (bytesSent < 0) {
									// 发送失败
									ret = resultWriteFailed;
								}
							}
						}

					} else {
						// 未找到输出端点
						ret = resultNoConnection;
					}

					// 释放连接
					connection.close();

				} else {
					// 未找到打印机设备
					ret = resultNoConnection;
				}

			} else {
				// 没连接
				ret = resultNoConnection;
			}
		} catch (Exception e) {
			// 先按照发送错误来算
			ret = resultException;
			e.printStackTrace();
			Log.e("print","usb send Exception!");
		}

		// Clearing connected makes the next connectPrinter call treat the printer as newly
		// connected, which re-runs pair C initialization.
		if ((ret == resultNoConnection) || (ret == resultException)) {
			connected = false;
		}

		return ret;
	}

	/**
	 * 每个字节取反后发送
	 */
	private int sendInvertedData(byte[] bData) {

		// Same transport as sendData, but every byte is XOR-ed with 0xff before sending (0x0F goes
		// out as 0xF0); there is no logging, and each failed attempt, the last one included, is
		// followed by a 50 ms pause.
		int ret = resultSuccess;

		// 输入参数为空
		if (bData == null) {
			ret = resultNullInput;
			return ret;
		}

		Context thisCtx=null;
		thisCtx=context;

		int byteLength = 64;

		int timeout = 500;

		UsbDeviceConnection connection = null;

		UsbDevice mDevice=device;
		try {
			if((mDevice.getVendorId() == vendorIdF) && (mDevice.getProductId() == productIdF))
			{
				byteLength = 3072;
				timeout=3000;
			}

			UsbManager usbManager = (UsbManager) thisCtx.getSystemService(Context.USB_SERVICE);
			connection = usbManager.openDevice(mDevice);
			if (connection != null) {
				int index = 0;
				int interfaceCount = mDevice.getInterfaceCount();

				// 找到打印机的类设备
				for (; index < interfaceCount; ++index) {
					if (mDevice.getInterface(index).getInterfaceClass() == 7) {
						break;
					}
				}

				// 找到打印机设备
				if (index != interfaceCount) {
					UsbInterface usbInterface = mDevice.getInterface(index);
					UsbEndpoint usbEndpoint = null;
					// 通过遍历的方式得到输出端点

					int endpointCount = usbInterface.getEndpointCount();
					for (int endpointIndex = 0; endpointIndex < endpointCount; ++endpointIndex) {
						if (usbInterface.getEndpoint(endpointIndex).getDirection() == 0) {
							usbEndpoint = usbInterface.getEndpoint(endpointIndex);
							break;
						}
					}

					if (usbEndpoint != null) {
						try {
							connection.claimInterface(usbInterface, true);
							ret = resultSuccess;
						} catch (NullPointerException e) {
							ret = resultException;
							e.printStackTrace();
						}

						if (ret == resultSuccess && bData.length > 0) {
							int bytesRemaining = bData.length;
							if (bData.length > byteLength) {

								int start = 0;
								int end = byteLength;
								int bytesSent = 0;// 记录每包的实际发送字节数

								for (; ; ) {
									// Multi-packet data is inverted in a copy, so the caller's
									// array is left as it was.
									byte[] bDataCopy = Arrays.copyOfRange(bData, start, end);
									for (int j = 0; j < bDataCopy.length; j++) {
										bDataCopy[j] = (byte) (bDataCopy[j]^0xff);
									}

									// 尝试 2 次，直到发送成功
									for (int i = 0; i < 2; ++i) {
										bytesSent = connection.bulkTransfer(usbEndpoint, bDataCopy, bDataCopy.length, timeout);
										if (bytesSent >= 0) {
											break;
										}
										Log.e("print","usb send fail!");
										Log.e("print","Thread.sleep(50L)");
										sleepMillis(50L);
									}

									if (bytesSent < 0) {
										// 发送失败
										break;
									}

									if (end >= bytesRemaining) break;

									// 下一包，最后一包不超过数据长度
									start = end;
									end += byteLength;
									if (end > bytesRemaining) {
										end = bytesRemaining;
									}
								}

								if (bytesSent < 0) {
									// 发送失败
									ret = resultWriteFailed;
								}
							} else {

								// Data that fits in one packet is inverted in place, so after this
								// call the caller's array holds the inverted bytes.
								for (int j = 0; j < bData.length; j++) {
									bData[j] = (byte) (bData[j]^0xff);
								}

								int bytesSent = 0;// 记录实际发送字节数
								for (int i = 0; i < 2; ++i) {
									bytesSent = connection.bulkTransfer(usbEndpoint, bData, bData.length, timeout);
									if (bytesSent >= 0) {
										break;
									}
									Log.e("print","usb send fail!");
									Log.e("print","Thread.sleep(50L)");
									sleepMillis(50L);
								}

								if (bytesSent < 0) {
									// 发送失败
									ret = resultWriteFailed;
								}
							}
						}

					} else {
						// 未找到输出端点
						ret = resultNoConnection;
					}

					// 释放连接
					connection.close();

				} else {
					// 未找到打印机设备
					ret = resultNoConnection;
				}

			} else {
				// 没连接
				ret = resultNoConnection;
			}
		} catch (Exception e) {
			// 先按照发送错误来算
			ret = resultException;
			e.printStackTrace();
			Log.e("print","usb send Exception!");
		}

		if ((ret == resultNoConnection) || (ret == resultException)) {
			connected = false;
		}

		return ret;
	}

	private int sendEmpty()
	{

		// Connects and, for pairs other than C and F, sends a fixed string encoded with
		// charsetName; for C and F it returns connectPrinter's result without sending anything.
		int resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)) {
			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			} else {
				resultCode = resultNotSent;
				try {
					resultCode = sendData("".getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}
		return resultCode;
	}

	private int setReference(int gap, int offset) {
		// Sends a REFERENCE gap,offset text command; pairs C and F send nothing and return the
		// connect result.
		int ret = connectPrinter();
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){}
			else {
				ret = sendData(("REFERENCE " + gap + "," + offset + "\r\n").getBytes());
			}
		}
		return ret;
	}

	/**
	 * 打印实心矩形
	 * @return resultCode
	 */
	public int Bar(int x, int y, int width, int height) {
		// Sends a BAR text command to whichever pair is connected, with no per-pair branch;
		// coordinates are passed through as given.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			resultCode = resultNotSent;
			try {
				resultCode = sendData(("BAR " + x + "," + y + "," + width + "," + height + "\r\n").getBytes(charsetName));
			} catch (UnsupportedEncodingException e) {

			}
		}
		return resultCode;
	}

	/**
	 * 打印矩形框
	 * @return resultCode
	 */
	public int Box(int x, int y, int xEnd, int yEnd, int thickness) {
		// Sends a BOX text command with the corner coordinates and line thickness, again without a
		// per-pair branch.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			resultCode = resultNotSent;
			try {
				resultCode = sendData(("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness + "\r\n").getBytes(charsetName));
			} catch (UnsupportedEncodingException e) {

			}
		}
		return resultCode;
	}

	/**
	 * 设置打印速度
	 * @param Speed
	 * @return  resultCode
	 */
	public int Speed(String Speed)
	{

		// Pair C passes Speed to EscPosCommands; pairs F and E report resultNotSupported; pair B
		// always sends the fixed level 5 and ignores the argument; the other pairs send SPEED with
		// the given value.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.setSpeed(Speed));
			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = resultNotSupported;
			} else if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){
				String led = "5";
				return sendData(("SPEED "+led+"\r\n").getBytes());
			}else if ((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)){
				resultCode = resultNotSupported;
			}
			else {
				return sendData(("SPEED "+Speed+"\r\n").getBytes());
			}
		}
		return resultCode;

	}

	/**
	 * 设置打印浓度
	 * @param dark
	 * @return  resultCode
	 */
	public int SetDark(int dark)
	{

		// Only pairs C and F have a darkness command; all other pairs get resultNotSupported.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.setDark(dark));
			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = sendData(PrinterCommands.setDark(dark));
			}
			else {
				resultCode = resultNotSupported;
			}
		}
		return resultCode;

	}

	/**
	 * 设置对齐方式
	 * @param align
	 * @return  resultCode
	 */
	public int SetAlign(int align)
	{
		// Alignment exists only for pair C; every other pair gets resultNotSupported.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.setAlign(align));
			}
			else {
				resultCode = resultNotSupported;
			}
		}
		return resultCode;
	}

	/**
	 * 设置打印方向
	 * @param x
	 * @param y
	 * @return
	 */
	private int setDirectionWithOffset(int x, int y) {
		// Pair C receives only x as its print direction; pair F sends nothing; text pairs get
		// DIRECTION x,y.
		int ret = connectPrinter();
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				ret = sendData(EscPosCommands.setPrintDirection(x));
			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			}
			else {
				ret = resultNotSent;
				try {
					ret = sendData(("DIRECTION " + x + "," + y + "\r\n").getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}
		return ret;
	}

	/**
	 * 设置打印方向
	 * @param x
	 * @return
	 */
	private int setDirection(int x) {
		// Same as setDirectionWithOffset but the text form sends only DIRECTION x.
		int ret = connectPrinter() ;
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				ret = sendData(EscPosCommands.setPrintDirection(x));
			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			} else {
				ret = resultNotSent;
				try {
					ret = sendData(("DIRECTION " + x + "\r\n").getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}
		return ret;
	}

	/**
	 * 走纸
	 * @return
	 */
	public  int Formfeed(){

		// Feeds paper with the command for each pair; pairs A and B fall into the last branch,
		// which sends FORMFEED twice and returns the second send's result.
		int resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.feedPaper());
			}else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = sendData(PrinterCommands.feedPaper());
			}
			else if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)){
				resultCode = sendData(("FORMFEED\r\n").getBytes());
			}
			else if ((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)){
				resultCode = sendData(("FORMFEED\r\n").getBytes());
			}
			else {
				sendData(("FORMFEED\r\n").getBytes());
				resultCode = sendData(("FORMFEED\r\n").getBytes());
			}
		}
		return resultCode;
	}


	/**
	 * 缝隙式的进纸模式
	 * @param mode
	 * @return
	 */
	public  int Gap(int mode){
		int resultCode ;
		resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){

			}else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			}
			else {
				// Pairs C and F send nothing here and keep the connect result.
				resultCode = sendData(("GAP "+mode+"").getBytes());
			}
		}
		return resultCode;
	}

	/**
	 * 设置状态感应器mode：1 打开感应器，0 关闭感应器
	 * @param mode
	 * @return
	 */
	public int Paper_Check(int mode){
		// Pair C sends the paper-check setting, pair B sends one of two fixed byte arrays, and
		// pair D sends SET PEEL ON for a positive mode and SET PEEL OFF otherwise; the rest get
		// resultNotSupported.
		int resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.setPaperCheck(mode));
			}else if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){
				byte[] b1={};
				byte[] b2={};
				if (mode>0){
					resultCode = sendData(b2);
				} else {
					resultCode = sendData(b1);
				}
			}
			else if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)){

				if (mode>0){
					resultCode = sendData(("SET PEEL ON\r\n").getBytes());
				} else {
					resultCode = sendData(("SET PEEL OFF\r\n").getBytes());
				}

			}
			else {
				resultCode = resultNotSupported;
			}
		}
		return resultCode;
	}

	/**
	 * 与 Paper_Check 相同，但不重新查找设备
	 * @param mode
	 * @return
	 */
	private int setPeel(int mode){
		// Mirrors Paper_Check but skips connectPrinter, so device must already be non-null;
		// initializePrinter and Paper_PaperStudy rely on it to avoid a nested scan.
		int resultCode;
		if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
			resultCode = sendData(EscPosCommands.setPaperCheck(mode));
		}else if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){
			byte[] b1={};
			byte[] b2={};
			if (mode>0){
				resultCode = sendData(b2);
			} else {
				resultCode = sendData(b1);
			}
		}
		else if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)){

			if (mode>0){
				resultCode = sendData(("SET PEEL ON\r\n").getBytes());
			} else {
				resultCode = sendData(("SET PEEL OFF\r\n").getBytes());
			}

		}
		else {
			resultCode = resultNotSupported;
		}
		return resultCode;
	}

	/**
	 * 设置是否连续纸张
	 * @param mode
	 * @return
	 */
	public int Paper_OpenAuto(int mode)
	{
		// Only pair B has a continuous-paper setting, chosen between two fixed byte arrays by mode
		// > 0; other pairs report resultNotSupported.
		int resultCode ;
		byte[] b1={};
		byte[] b2={};
		resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){
				if(mode>0)
					resultCode = sendData(b1);
				else
					resultCode = sendData(b2);
			}
			else {
				resultCode = resultNotSupported;
			}
		}
		return resultCode;
	}

	/**
	 * 标签纸自学习
	 * @return
	 */
	public int Paper_PaperStudy()
	{

		// Pair C wraps the study command in peel on/off when paperStudyMode is set and returns
		// only the study command's result; pair D is sent a FORMFEED instead.
		int resultCode;
		byte[] b1={};
		resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				if (paperStudyMode) {
					setPeel(1);
				}
				resultCode = sendData(EscPosCommands.paperStudy());
				if (paperStudyMode) {
					setPeel(0);
				}
			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = sendData(PrinterCommands.paperStudy());
			}
			else if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){

				resultCode = sendData(b1);

			}
			else if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)){
				resultCode = sendData(("FORMFEED\r\n").getBytes());
			}
			else {
				resultCode = resultNotSupported;
			}
		}

		return resultCode;
	}


	/**
	 * 该模式下，打印机实时出纸，需要手动撕标
	 * @param mode
	 * @return
	 */
	public int Paper_PaperStudy_Open(int mode)
	{

		int resultCode;
		byte[] hs = {};
		resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){

				hs[44] = (byte) (mode & 0xff);
				resultCode = sendData(hs);

			}
			else if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				// For pair C a positive mode enables paper-study-open mode and zero or a negative
				// value disables it.
				if (mode>0)
				{
					resultCode = sendData(EscPosCommands.setPaperStudyOpen());
				}
				else
				{
					resultCode = sendData(EscPosCommands.setPaperStudyClose());
				}
			}
			else {
				resultCode = resultNotSupported;
			}
		}
		return resultCode;
	}

	/**
	 * 打印标签
	 * @param num
	 * @param times
	 * @return
	 */
	public int PrintLable(int num,int times)
	{
		// Pair C sends its print command; pair F sends nothing and returns success; text pairs
		// send PRINT num,times and then return sendEmpty's result, so a failed PRINT send is
		// visible only if the follow-up fails too.
		int resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.print());
			}else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			} else {
				resultCode = resultNotSent;
				try {
					sendData(("PRINT "+num+","+times+"\r\n").getBytes(charsetName));
					resultCode = sendEmpty();
				} catch (UnsupportedEncodingException e) {

				}
			}
		}

		return resultCode;
	}
	/**
	 * 打印自检页
	 * @return
	 */
	public int SelfTest() {

		// Sends the self-test command for the matched pair; pairs without a dedicated branch get
		// SELFTEST as text.
		int resultCode  = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.printSelfTest());
			}else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = sendData(PrinterCommands.printSelfTest());
			} else {
				resultCode = sendData(("SELFTEST\r\n").getBytes());
			}
		}
		return resultCode;
	}

	/**
	 * 打印文字
	 * @param font_Size
	 * @param rot
	 * @param x_mul
	 * @param y_mul
	 * @param text
	 * @return
	 */
	public int PrintText(int x,int y,Font_Type font_Size,int rot,int x_mul,int y_mul,int bold,String text){
		// size only feeds the TEXT command for text pairs; pair C always uses font 3 and ignores
		// font_Size.
		String size = "";
		switch (font_Size) {
			case Font_16:  size=""; break ;
			case Font_24:  size=""; break ;

		}
		int resultCode = connectPrinter() ;
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				// Pair C moves text down by 8 dots, plus 16 more when it is stretched vertically:
				// y = 20 becomes 28 with y_mul 1 and 44 with y_mul 2.
				int offset = 8;
				resultCode = sendData(EscPosCommands.printText(x, (y_mul>1)?y+offset+16:y+offset, 3, rot, x_mul, y_mul,bold, text));
			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = resultNotSupported;
			} else {
				if (((device.getVendorId() == vendorIdA )&&(device.getProductId() == productIdA)) || ((device.getVendorId() == vendorIdE )&&(device.getProductId() == productIdE)))
				{
					if (size.equals("1"))
					{
						size = "";
					} else {
						size = "";
					}
				}
				// For text pairs bold is switched on before TEXT and back off after it, and each
				// setBold call does its own connectPrinter scan.
				if (bold == 1)
				{
					setBold(bold);
				}
				resultCode = resultNotSent;
				try {
					resultCode = sendData(("TEXT "+x+","+y+",\""+size+"\","+rot+","+x_mul+","+y_mul+",\""+text+"\"\r\n").getBytes(charsetName));
					if (bold ==1)
					{
						setBold(0);
					}
				} catch (UnsupportedEncodingException e) {

				}
			}
		}
		return resultCode;
	}

	/**
	 * 打印反白文字
	 * @param x
	 * @param y
	 * @param font_Size
	 * @param rot
	 * @param x_mul
	 * @param y_mul
	 * @param text
	 * @return
	 */
	public int PrintText_Reverse(int x,int y,Font_Type font_Size,int rot,int x_mul,int y_mul,int bold,String text){
		// Always prints with rotation 0, whatever rot is, then draws a reverse box over the text;
		// the returned code is PrintText's, and Reverse's result is ignored.
		int ret = PrintText(x, y, font_Size, 0, x_mul, y_mul,bold, text);
		if (ret == resultSuccess) {
			int len  = measureText(text);
			int h = 12;
			if (font_Size == Font_Type.Font_16) {
				h = 8;
			}
			y = y-5;
			if (y<=0) y = 0 ;
			// The box size comes from the measured length: with length 4, Font_24 (h 12), x_mul 1,
			// y_mul 1 and y = 30, the box starts at y 25 and is 48 wide and 34 high.
			Reverse(x, y, h*len*x_mul, 2*h*y_mul+10);
		}
		return ret;

	}

	/**
	 * Counts 2 for each one-character substring that matches the pattern and 1 for every other
	 * character; PrintText_Reverse multiplies this count by the font's half-width.
	 */
	private  int measureText(String str) {
		int len=0;

		for (int iIndex = 0; iIndex < str.length(); iIndex++)
		{
			String s = str.substring(iIndex,iIndex+1);

			if(s.matches("")){
				len+=2;
			}
			else
			{
				len++;
			}

		}
		return len;
	}

	/**
	 * 反白功能的执行
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	public int Reverse(int x, int y,int width,int height)
	{
		// Pairs C and F send nothing and return the connect result, so reverse areas are skipped
		// on them without an error.
		int ret = connectPrinter() ;
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				// do nothing

			}else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				// do nothing
			} else {
				ret = sendData(("REVERSE "+x+","+y+","+width+","+height+"\r\n").getBytes());
			}
		}
		return ret;
	}

	/**
	 * 设置粗体
	 * @param bold
	 * @return
	 */
	private int setBold(int bold) {
		// Pairs C and F have no BOLD command and return resultNotSupported; PrintText calls this
		// only for the other pairs.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if (((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC))
					|| ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF))) {
				resultCode = resultNotSupported;
			} else {
				resultCode = sendData(("BOLD " + bold + "\r\n").getBytes());
			}
		}
		return resultCode;
	}

	/**
	 * 打印一维码
	 * @param x
	 * @param y
	 * @param type
	 * @param height
	 * @param text_readable
	 * @param rot
	 * @param text
	 * @return
	 */
	public int PrintBarcode(int x,int y,BarcodeType type, int height, int text_readable,int rot,String text){
		// Shortcut that uses narrow and wide bar widths of 2.
		return PrintBarcode(x, y, type, height, text_readable, rot, 2, 2, text);
	}

	/**
	 * 打印一维码
	 * @param x
	 * @param y
	 * @param type
	 * @param height
	 * @param text_readable
	 * @param rot
	 * @param narrow
	 * @param wide
	 * @param text
	 * @return
	 */
	public int PrintBarcode(int x,int y,BarcodeType type, int height, int text_readable,int rot,int narrow,int wide,String text){
		// The zxing format is only used for the pair C image path; CODE_128M, EAN_128, MSI and
		// unknown types are all drawn as CODE_128 there.
		BarcodeFormat barcodeFormat= BarcodeFormat.CODE_128;
		String barcodeType = "";
		switch (type) {
			case CODE_128:
				barcodeFormat= BarcodeFormat.CODE_128;
				break;
			case CODE_128M:
				barcodeFormat= BarcodeFormat.CODE_128;
				barcodeType = "";
				break;
			case EAN_128:
				barcodeFormat= BarcodeFormat.CODE_128;
				barcodeType = "";
				break;
			case CODE_39:
				barcodeFormat = BarcodeFormat.CODE_39;
				barcodeType = "";
				break;
			case CODE_93:
				barcodeFormat= BarcodeFormat.CODE_93;
				barcodeType = "";
				break;
			case UPCA:
				barcodeFormat= BarcodeFormat.UPC_A;
				barcodeType = "";
				break;
			case MSI:
				barcodeFormat= BarcodeFormat.CODE_128;
				barcodeType = "";
				break;
			case ITF_14:
				barcodeFormat=BarcodeFormat.ITF;
				barcodeType = "";
				break;
			case EAN_13:
				barcodeFormat=BarcodeFormat.EAN_13;
				barcodeType = "";
				break;
			default:
				barcodeFormat= BarcodeFormat.CODE_128;
				break;
		}

		int ret = connectPrinter();
		if (ret == resultSuccess) {
			// Pair C has no barcode command, so the code is drawn into a bitmap and printed
			// through PrintImage; ret keeps the connect result, so a null bitmap or a failed image
			// send is not reported.
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)) {
				// 生成条码图片后按图片打印

				String value = text;
				// EAN-13 data shorter than 13 characters gets its check digit appended by
				// Get_Bar_Code before it is rendered.
				if (barcodeFormat == BarcodeFormat.EAN_13&&(text.length()<13)) {
					value = Get_Bar_Code(text);
				}

				Bitmap bitmap = BarcodeBitmapUtil.encodeBarcodeBitmap(value, barcodeFormat, wide, height, rot);
				if (bitmap != null) {
					// Rotated codes are moved up by their rendered height: y = 100 with a 60-dot
					// bitmap becomes 40, while y = 30 would go negative and is set to 10.
					if ((rot > 0)) {
						y = y - bitmap.getHeight();
						if (y < 0) y = 10;
					}
					PrintImage(x, y, bitmap);
					// Recycling is possible here because PrintImage has already sent the pixel
					// data synchronously.
					bitmap.recycle();
				}


			}
			else  if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				ret = resultNotSupported;
			} else {
				ret = resultNotSent;
				try {
					ret = sendData(("BARCODE " + x + "," + y + ",\"" + barcodeType + "\"," + height + "," + text_readable + "," + rot + "," + narrow + "," + wide + ",\"" + text + "\"\r\n").getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}

		return ret;
	}

	// 计算 EAN-13 校验位并追加到末尾
	public static String Get_Bar_Code(String code) {
		// Sums digits at even indexes with weight 1 and odd indexes with weight 3, counted from
		// the left, which matches the EAN-13 rule for 12-digit input; for 400638133393 the sums
		// are 20 and 23, so 20 + 69 = 89, 89 % 10 = 9 and the check digit is 1, giving
		// 4006381333931.
		int jsk = 0;
		int osk = 0;
		int ysk = 0;
		int i = 0;
		for (i = 0; i < code.length(); i = i + 2) {
			jsk += code.charAt(i) - '0';

			if (i+1 < code.length()) {
				osk += code.charAt(i+1) -'0';
			}
		}
		ysk = (jsk + osk * 3) % 10;
		if (ysk != 0)
			code = code + (10 - ysk);
		else
			code =  code + "0";

		return code;
	}

	/**
	 * 打印二维码  Ecc模式、宽度、所管理的数据的类型
	 * @param x
	 * @param y
	 * @param ecc
	 * @param width
	 * @param Mode
	 * @param rot
	 * @param text
	 * @return
	 */
	public int PrintQRcode(int x,int y,String ecc, int width,String Mode,int rot,String text){
		// Pair C sends only position, text and width, so ecc, Mode and rot have no effect there;
		// pair F reports resultNotSupported; text pairs get a QRCODE command with every argument.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.printQR(x, y, text, width));


			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode = resultNotSupported;
			} else {
				resultCode = resultNotSent ;
				try {
					resultCode  = sendData(("QRCODE "+x+","+y+","+ecc+","+width+","+Mode+","+rot+",\""+text+"\"\r\n").getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}

			}

		}
		return resultCode;
	}

	/**
	 * Shortcut with width 4, rotation 0 and fixed ecc and mode strings.
	 */
	public int PrintQRcode(int x,int y,String text){

		return PrintQRcode(x, y, "", 4, "", 0, text);
	}
	/**
	 * 设置 反复标签 模式
	 */
	public int PrintOrderTest()
	{
		// Only pair C sends a command; other pairs return the connect result unchanged.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.testTmp());
			}
		}


		return resultCode;
	}
	/**
	 * 归位（HOME 指令）
	 * @return
	 */
	public int Home()
	{
		// Sends HOME to text pairs only; pairs C and F report resultNotSupported.
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = resultNotSupported;
			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

				resultCode = resultNotSupported;
			}
			else
			{
				resultCode = sendData(("HOME\r\n").getBytes());
			}
		}
		return resultCode;
	}

	/**
	 * 图片文件的打印
	 * @param x
	 * @param y
	 * @param bitImg
	 * @return
	 */
	public int PrintImage(int x, int y, Bitmap bitImg) {
		int resultCode  =0;

		// Bytes per raster row, rounded up so partial bytes hold the leftover pixels: 100 pixels
		// need 13 bytes.
		int oneAngleWidth = (bitImg.getWidth() % 8 == 0) ? (bitImg.getWidth() / 8) : (bitImg.getWidth() / 8 + 1);
		int oneAngleHeight = bitImg.getHeight();

		resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				// Pair C shifts the image down 8 dots, the same shift PrintText applies, so images
				// and text line up.
				resultCode = sendData(EscPosCommands.setPosition(x, y+8));
				if (resultCode == resultSuccess) {
					resultCode = sendData(EscPosCommands.rasterImagePrint(x, bitImg, 80));
				}

			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

				BitmapDitherer ditherer = new BitmapDitherer();
				byte[] comm = ditherer.ditherToBytes(bitImg);

				// Pair F shifts x right by eight dots for each unit labelLength is below 59, so
				// set labelLength first with PrintNewLable: labelLength 40 adds 152, and a result
				// below zero is set to 0.
				x+=(59-labelLength)*8;
				if(x<0) x=0;

				byte[] value={};
				value[2]=(byte) (x & 0xff);
				value[3]=(byte) ((x/256) & 0xff);

				resultCode = sendData(value);
				if (resultCode == resultSuccess) {
					byte[] rev={};
					rev[4]=(byte) (oneAngleWidth & 0xff);
					rev[5]=(byte) ((oneAngleWidth >>8) & 0xff);
					rev[6]=(byte) (oneAngleHeight & 0xff);
					rev[7]=(byte) ((oneAngleHeight >>8) & 0xff);


					sendData(rev);
					// Pair F sends the dithered image bytes inverted; only the final send's result
					// is returned.
					sendInvertedData(comm);
					resultCode = sendData(new byte[]{});

				}

			}
			else {
				// Text pairs get a BITMAP header with the byte width and height, then the dithered
				// bytes, then CRLF; once the header is sent, the CRLF send alone gives the result.
				BitmapDitherer ditherer = new BitmapDitherer();

				byte[] comm = ditherer.ditherToBytes(bitImg);

				resultCode = resultNotSent;
				try {
					resultCode = sendData(("BITMAP "+x+","+y+","+oneAngleWidth+","+oneAngleHeight+",1,").getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}

				if (resultCode == resultSuccess) {
					sendData(comm);
					resultCode = sendData(("\r\n").getBytes());
				}
			}
		}

		return resultCode;
	}

	/**
	 * 打印图片
	 * @return 成功时为true
	 */
	public boolean printLableBitmap(int x, int y, Bitmap bitImg) {
		// Boolean wrapper that is true only when PrintImage returns resultSuccess.
		return PrintImage(x, y, bitImg) == resultSuccess;
	}

	/**
	 * 不切纸时打印图片的方式
	 * @param x
	 * @param y
	 * @param value
	 * @return
	 */
	public int PrintImage_StandMode(int x, int y, Bitmap value) {
		// Only pair C is handled: it selects print mode 0 and, if that succeeds, re-initializes
		// label mode, sets the position and sends the raster image, returning the raster send's
		// result.
		int oneAngleWidth;
		oneAngleWidth = (value.getWidth() % 8 == 0) ? (value.getWidth() / 8) : (value.getWidth() / 8);
		int oneAngleHeight;
		oneAngleHeight = value.getHeight();


		int resultCode  =0;
		resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				resultCode = sendData(EscPosCommands.selectPrintMode(0));
				if (resultCode == resultSuccess) {
					sendData(EscPosCommands.labelInit());
					sendData(EscPosCommands.setPosition(x, y));
					resultCode = sendData(EscPosCommands.rasterImagePrint(x, value, 80));
				}

			}
			else {
				resultCode = resultNotSupported;
			}
		}
		return resultCode;
	}

	/**
	 * Packs the bitmap row by row into one bit per pixel, most significant bit first, and then
	 * inverts each byte so dark pixels end up as 0: eight pixels dark, dark, then six light, give
	 * 0xC0 and then 0x3F.
	 */
	private byte[] packBitmap(Bitmap pic){
		int oneAngleWidth =pic.getWidth();
		int oneAngleHeight =pic.getHeight();
		byte[] hexBytes = new byte[(oneAngleWidth % 8 == 0?oneAngleWidth / 8:oneAngleWidth / 8 + 1) * oneAngleHeight];
		int n = 0;
		for (int i = 0; i < oneAngleHeight; i++) {
			for (int j = 0; j < oneAngleWidth; j = j + 8) {
				hexBytes[n] = 0 ;
				for (int k = 0; k < 8; k++) {
					if ((j + k) < oneAngleWidth) {
						byte b = this.getPixelBit(j + k, i, pic);
						hexBytes[n] += hexBytes[n] + b;
					}
				}
				hexBytes[n] = (byte)(hexBytes[n]^0xff);
				n++;
			}
		}
		return hexBytes;
	}

	/**
	 * 像素灰度小于128时为1
	 * @param x
	 * @param y
	 * @param pic
	 * @return
	 */
	private byte getPixelBit(int x, int y, Bitmap pic) {
		// Alpha is ignored, so a fully transparent black pixel still counts as dark and yields 1.
		byte b = 0;
		int color = pic.getPixel(x, y);
		// 有透明效果时alpha是小于0xff的，此处忽略透明度
		int red = (color & 0x00ff0000) >> 16;
		int green = (color & 0x0000ff00) >> 8;
		int blue = color & 0x000000ff;
		int gray = this.toGray(red, green, blue);

		if (gray < 128) {
			b = 1;
		}
		return b;
	}

	/**
	 * Uses the 0.299, 0.587 and 0.114 luma weights; pure red (255,0,0) gives 76, below 128, so
	 * getPixelBit marks it dark.
	 */
	private int toGray(int r, int g, int b) {
		return (int) ((0.299 * r) + (0.587 * g) + (0.114 * b));
	}


	/**
	 * 设置标签尺寸
	 * @param top
	 * @param bottom
	 * @return
	 */
	private int setSize(String top, String bottom) {
		int resultCode = connectPrinter();
		if (resultCode == resultSuccess) {
			// Pair C parses top and bottom with Integer.parseInt; a non-numeric value throws
			// NumberFormatException, which is not caught here.
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){
				sendData(EscPosCommands.selectPaperType(1));
				resultCode = sendData(EscPosCommands.setPrintArea(0, 0, Integer.parseInt(top), Integer.parseInt(bottom)));
			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				// do nothing
			}
			else
			{
				resultCode = resultNotSent;
				try {
					resultCode = sendData(("SIZE " + top + ""+""+bottom+"").getBytes(charsetName));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}
		return resultCode;
	}

	/**
	 * 设置撕纸模式
	 * @param gap
	 * @return
	 */
	private int setTear(String gap) {
		// Sends SET TEAR with the given value to text pairs; pairs C and F send nothing.
		int ret = connectPrinter() ;
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){

			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			}
			else {
				ret = sendData(("SET TEAR " + gap + "\r\n").getBytes());
			}
		}
		return ret;
	}

	/**
	 * 设置打印浓度
	 * @param height
	 * @return
	 */
	private int setDensity(int height) {
		// Sends DENSITY with the given value to text pairs; pairs C and F send nothing.
		int ret = connectPrinter();
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){

			}
			else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

			}
			else {
				ret = sendData(("DENSITY " + height + "\r\n").getBytes());
			}
		}
		return ret;
	}

	/**
	 * 设置标签尺寸
	 * @return
	 */
	public int PrintNewLable(int width ,int height,int scan_direction,int skip_gap,int height_offset)
	{
		// Width is capped at 62; sendEmpty performs the connect, and its failure ends the method
		// with that code.
		if (width > 62) width = 62;

		int ret = sendEmpty();
		if (ret == resultSuccess) {
			// Pair D is the only one given the caller's own width in SIZE, with no reference
			// shift.
			if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)) {
				setSize(width + "", height + "");

				setDirection(scan_direction);

				ret = setReference(0, 0);
			} else if ((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)) {
				setSize(62 + "", height + "");

				// Pair E uses the gap mode from skip_gap, falling back to 2 outside 0..10: -1 and
				// 12 both give 2, while 5 stays 5; the setup results are ignored and sendEmpty's
				// result is returned.
				int mode = skip_gap < 0 ? 2 : skip_gap;
				mode = mode > 10 ? 2 : mode;

				Gap(mode);
				setDirectionWithOffset(0, 0);
				setReference(0, 0);
				setDensity(0);
				setTear("");
				sendEmpty();
			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)) {
				// Pair F sends nothing; it only stores the width for PrintImage's x shift.
				labelLength = width;
				ret = resultSuccess;

			} else {
				setSize(62 + "", height + "");

				setDirection(scan_direction);

				if (scan_direction == 0) {
					// Other pairs always use a 62-wide label and, when scan_direction is 0, move
					// the reference right to align the content: width 40 gives (62 − 40 − 3) × 8 =
					// 152 dots, while width 60 would be negative and is set to 0.
					int Temp = 62 - width - 3;
					if (Temp < 0)
						Temp = 0;

					ret = setReference(Temp * 8, 0);

				} else {
					ret = setReference(0, 0);
				}
			}
		}

		return ret;
	}

	/**
	 * 设置标签尺寸
	 * @return
	 */
	public int PrintNewLable(int width ,int height,int scan_direction,int paper_mode)
	{
		// Same setup as the five-argument form except that pair E always uses gap mode 2 and pair
		// F does not store labelLength.
		if (width > 62) width = 62;

		// This check uses device as it stands before sendEmpty's scan, so right after construction
		// it applies only if the constructor found the device.
		if (paper_mode == 1 && device != null && (device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)) {
			return resultNotSupported;
		}

		int ret = sendEmpty();
		if (ret == resultSuccess) {
			if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)) {
				setSize(width + "", height + "");

				setDirection(scan_direction);

				ret = setReference(0, 0);
			} else if ((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)) {
				setSize(62 + "", height + "");

				Gap(2);
				setDirectionWithOffset(0, 0);
				setReference(0, 0);
				setDensity(0);
				setTear("");
				sendEmpty();
			} else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)) {
				ret = resultSuccess;

			} else {
				setSize(62 + "", height + "");

				setDirection(scan_direction);

				if (scan_direction == 0) {
					int Temp = 62 - width - 3;
					if (Temp < 0)
						Temp = 0;

					ret = setReference(Temp * 8, 0);

				} else {
					ret = setReference(0, 0);
				}
			}
		}

		return ret;
	}

	/**
	 * 设置标签尺寸
	 * @param width
	 * @param height
	 * @return
	 */
	public int PrintNewLable(int width ,int height,int scan_direction)
	{

		// Uses a skip_gap of 2 and a height_offset of 0.
		return PrintNewLable(width, height, scan_direction,2,0);
	}

	/**
	 * 获取打印机的版本信息
	 * @return
	 */
	public String getLabelPrinterVer() {



		String strRet = "";
		int resultCode1 = resultNoData;
		int value[] = new int[1];

		// A short single read, used both to discard stale input and to test the connection; only a
		// no-connection or exception code forces a new scan.
		byte[] ret = readResponse(20, value, 1);
		int resultCode = -1;
		if (connected && (value[0] != resultNoConnection) && (value[0] != resultException)) {
			resultCode = resultSuccess;
		} else {
			resultCode = connectPrinter();
			if (resultCode == resultSuccess) {
				value = new int[1];
				ret = readResponse(20, value, 1);
			}
		}

		if (resultCode == resultSuccess) {
			// Only pair F asks for a version; every other pair, or a failed send or empty reply,
			// yields an empty string.
			if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){
				resultCode1 = sendData(PrinterCommands.getVersion());
				if (resultCode1 == resultSuccess) {
					value = new int[1];
					// readOnce 0 with 150 ms means up to five reads of 30 ms, stopping at the
					// first one that returns data.
					ret = readResponse(150, value, 0);
					if (ret != null && ret.length != 0) {
						// byte[] 转 String
						strRet = bytesToString(ret);
					}
				}
			}
			else if ((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)){

			}
			else if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){

			}
			else if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){

			}
			else if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)){

			}
		}

		return strRet;
	}

	/**
	 * byte[] 转 String，遇到0截止
	 *
	 * @param data
	 * @return
	 */
	private String bytesToString(final byte[] data) {
		// Decodes UTF-8 up to the first zero byte: {0x41, 0x42, 0x00, 0x43} gives "AB"; any
		// exception yields an empty string.
		try {
			String strRet = "";

			int length = data.length;
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0) {
					length = i;
					break;
				}
			}

			strRet = new String(data, 0, length, "UTF-8");
			return strRet;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 读取USB数据
	 *
	 * @param timeout
	 *            : 超时
	 * @param codeOut
	 *            : 状态码
	 * @return data: 接收到的数据，失败时为null
	 */
	private byte[] readResponseEx(int timeout, int[] codeOut) {


		// Reads up to 1024 bytes from the printer interface's bulk IN endpoint, returns a copy of
		// what arrived or null, and stores the byte count or an error code in codeOut[0].
		Context thisCtx=null;
		thisCtx=context;


		UsbDeviceConnection connection = null;

		UsbDevice mDevice=device;
		byte[] data = new byte[1024];

		int resultCode = resultNoData;

		try {
			UsbManager usbManager = (UsbManager) thisCtx.getSystemService(Context.USB_SERVICE);
			connection = usbManager.openDevice(mDevice);
			if (connection != null)
			{
				int index = 0;
				int interfaceCount = mDevice.getInterfaceCount();

				// 找到打印机的类设备
				for (; index < interfaceCount; ++index) {
					if (mDevice.getInterface(index).getInterfaceClass() == 7) {
						break;
					}
				}

				// 找到打印机设备
				if (index != interfaceCount) {
					UsbInterface usbInterface = mDevice.getInterface(index);
					UsbEndpoint usbEndpoint = null;
					// 通过遍历的方式得到输入端点
					int endpointCount = usbInterface.getEndpointCount();
					for (int i = 0; i < endpointCount; ++i) {
						// Direction 128 is UsbConstants.USB_DIR_IN, the device-to-host endpoint.
						if (usbInterface.getEndpoint(i).getDirection()==128) {
							usbEndpoint = usbInterface.getEndpoint(i);
							break;
						}
					}

					if (usbEndpoint != null)
					{
						if (timeout <= 10)
						{
							// 一次读取
							resultCode = connection.bulkTransfer(usbEndpoint, data, 1024,timeout);
							if(resultCode<0){
								Log.e("ReadData_Ex","usb Get fail!");
								resultCode=resultReadFailed;
							}
						}
						else
						{
							// Up to ten reads of timeout/5 ms each, at least 30 ms: timeout 100
							// gives 20, raised to 30; the loop stops at the first read that
							// returns bytes, and failed reads are retried.
							int checkTime = 10;
							for (int i = 0; i < checkTime; i++) {

								// 一次读取
								resultCode = connection.bulkTransfer(
										usbEndpoint, data, 1024, ((timeout) / 5 < 30) ? 30 : ((timeout) /5));
								if(resultCode<0){
									Log.e("ReadData_Ex","usb Get fail!");
									resultCode=resultReadFailed;
								}
								else if (resultCode != 0) {
									break;
								}
							}
						}
					}
					else
					{
						// 未找到输入端点
						resultCode = resultNoConnection;
					}

				}
				else
				{
					//未找到打印机设备
					resultCode = resultNoConnection;
				}

				//释放连接
				connection.close();

			}
			else
			{
				//没连接
				resultCode = resultNoConnection;
			}
		} catch (Exception e) {
			//读失败
			resultCode = resultException;
			e.printStackTrace();
			Log.e("ReadData_Ex","usb read Exception!");
		}

		byte[] data_Temp = null;
		// Only a positive count produces an array; zero bytes and every error code give null, so
		// callers must check codeOut to tell a timeout from a disconnect.
		if (resultCode > 0) {
			data_Temp = new byte[resultCode];
			System.arraycopy(data, 0, data_Temp, 0, resultCode);
		} else {
			data_Temp = null;
		}

		codeOut[0] = resultCode;
		if ((resultCode == resultNoConnection) || (resultCode == resultException)) {
			connected = false;
		}
		return data_Temp;
	}

	/**
	 * 读取USB数据
	 *
	 * @param timeout
	 *            : 超时
	 * @param codeOut
	 *            : 状态码
	 * @param readOnce
	 *            : 1 时只读取一次，否则超时大于10时分多次读取
	 * @return data: 接收到的数据，失败时为null
	 */
	private byte[] readResponse(int timeout, int[] codeOut, int readOnce) {


		// Same read path as readResponseEx, with a retry policy chosen by readOnce; status
		// queries, version reads and Test use it.
		Context thisCtx=null;
		thisCtx=context;


		UsbDeviceConnection connection = null;

		UsbDevice mDevice=device;
		byte[] data = new byte[1024];

		int resultCode = resultNoData;

		try {
			UsbManager usbManager = (UsbManager) thisCtx.getSystemService(Context.USB_SERVICE);
			connection = usbManager.openDevice(mDevice);
			if (connection != null)
			{
				int index = 0;
				int interfaceCount = mDevice.getInterfaceCount();

				// 找到打印机的类设备
				for (; index < interfaceCount; ++index) {
					if (mDevice.getInterface(index).getInterfaceClass() == 7) {
						break;
					}
				}

				// 找到打印机设备
				if (index != interfaceCount) {
					UsbInterface usbInterface = mDevice.getInterface(index);
					UsbEndpoint usbEndpoint = null;
					// 通过遍历的方式得到输入端点
					int endpointCount = usbInterface.getEndpointCount();
					for (int i = 0; i < endpointCount; ++i) {
						if (usbInterface.getEndpoint(i).getDirection()==128) {
							usbEndpoint = usbInterface.getEndpoint(i);
							break;
						}
					}

					if (usbEndpoint != null)
					{
						// readOnce 1 makes a single read with the full timeout, which is how
						// callers drain stale input before sending a request.
						if (readOnce == 1) {
							// 一次读取
							resultCode = connection.bulkTransfer(usbEndpoint, data, 1024,timeout);
							if(resultCode<0){
								Log.e("ReadData","usb Get fail!");
								resultCode=resultReadFailed;
							}
						} else if (timeout > 10) {

							// Up to five reads of timeout/5 ms each, at least 20 ms: 150 gives 30
							// ms per read, 800 gives 160 ms, and 20 gives 4, raised to 20.
							int checkTime = 5;
							for (int i = 0; i < checkTime; i++)
							{
								resultCode = connection.bulkTransfer(usbEndpoint, data, 1024,
										((timeout ) / 5 < 20) ? 20 : (timeout  / 5));
								if(resultCode<0){
									Log.e("ReadData","usb Get fail!");
									resultCode=resultReadFailed;
								}
								else if (resultCode != 0)
								{
									break;
								}
							}
						} else {
							// 一次读取
							resultCode = connection.bulkTransfer(usbEndpoint, data, 1024,timeout);
							if(resultCode<0){
								Log.e("ReadData","usb Get fail!");
								resultCode=resultReadFailed;
							}
						}
					}
					else
					{
						// 未找到输入端点
						resultCode = resultNoConnection;
					}

				}
				else
				{
					//未找到打印机设备
					resultCode = resultNoConnection;
				}

				//释放连接
				connection.close();

			}
			else
			{
				//没连接
				resultCode = resultNoConnection;
			}
		} catch (Exception e) {
			//读失败
			resultCode = resultException;
			e.printStackTrace();
			Log.e("ReadData","usb read Exception!");
		}

		byte[] data_Temp = null;
		if (resultCode > 0) {
			data_Temp = new byte[resultCode];
			System.arraycopy(data, 0, data_Temp, 0, resultCode);
		} else {
			data_Temp = null;
		}

		codeOut[0] = resultCode;
		if ((resultCode == resultNoConnection) || (resultCode == resultException)) {
			connected = false;
		}
		return data_Temp;
	}

	/**
	 * An interrupt cuts the pause short and is swallowed; since Thread.sleep clears the interrupt
	 * status when it throws, the caller does not see it.
	 */
	private  void sleepMillis(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when permission is already held; otherwise it starts the system permission request
	 * and returns false at once, and the answer arrives later as a broadcast that this class does
	 * not listen for.
	 */
	private boolean requestUsbPermission(final Context mcontext, final UsbDevice mdevice) {
		// usb连接
		UsbManager mUsbManager = (UsbManager) mcontext.getSystemService(Context.USB_SERVICE);

		if (!mUsbManager.hasPermission(mdevice)) {
			// 获取权限
			PendingIntent pi = PendingIntent.getBroadcast(mcontext, 0, new Intent(TAG_UsbPermission), 0);
			mUsbManager.requestPermission(mdevice, pi);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Logs at error level only while debugEnabled is set.
	 */
	private void debugLog(String TAG, String msg) {
		if (debugEnabled) {
			Log.e(TAG, msg);
		}
	}

	private void logBytes(String TAG,byte[] bytes) {
		//调试
		if (debugEnabled)
		{
			// Bytes for pair C (type 3) are logged as hex, other pairs as text decoded with
			// charsetName; an unsupported charset skips the log line.
			if (GetLablePrinterType()==3)
				Log.e(TAG,EscPosCommands.bytesToHex(bytes));
			else
			{
				try {
					Log.e(TAG,new String(bytes,charsetName));
				} catch (UnsupportedEncodingException e) {

				}
			}
		}

	}

	/**
	 * 获取打印机状态
	 * @return
	 */
	public int getLabelPrinterStatus() {
		// Maps internal codes to public ones: 0→0, 5→2, 1→3, 2→1, 3→4, 4→6, −2 (timeout)→8, −1
		// (disconnect)→9, 6→10, 9→11, 10→5, and anything else, including STATUS_V_ERR and
		// STATUS_OTHER, →7.
		int ret = queryPrinterStatus();
		// 内部状态码转换为对外状态码
		switch (ret) {
			case 0:
				ret = 0;
				break;
			case 5:
				ret = 2;
				break;
			case 1:
				ret = 3;
				break;
			case 2:
				ret = 1;
				break;
			case 3:
				ret = 4;
				break;
			case 4:
				ret = 6;
				break;
			case -2:
				ret = 8;
				break;
			case -1:
				ret = 9;
				break;
			case 6:
				ret = 10;
				break;
			case 9:
				ret = 11;
				break;
			case 10:
				ret = 5;
				break;
			default:
				ret = 7;
		}
		return ret;
	}



	/**
	 * 旧打印机
	 * @return
	 */

	public int getLabelPrinterStatus_Old() {
		// Same table as getLabelPrinterStatus for the older query, except that codes 6, 9 and 10
		// fall into the default 7.
		int ret = queryStatusOld();
		switch (ret) {
			case 0:
				ret = 0;
				break;
			case 5:
				ret = 2;
				break;
			case 1:
				ret = 3;
				break;
			case 2:
				ret = 1;
				break;
			case 3:
				ret = 4;
				break;
			case 4:
				ret = 6;
				break;
			case -2:
				ret = 8;
				break;
			case -1:
				ret = 9;
				break;
			default:
				ret = 7;
		}
		return ret;

	}

	/**
	 * 旧打印机状态问题
	 * @return
	 */
	public int getLabelPrinterStatus_Old_Old() {
		// Same table again, but disconnect (−1) is also reported as 7 instead of 9.
		int ret = queryStatusOldest();
		switch (ret) {
			case 0:
				ret = 0;
				break;
			case 5:
				ret = 2;
				break;
			case 1:
				ret = 3;
				break;
			case 2:
				ret = 1;
				break;
			case 3:
				ret = 4;
				break;
			case 4:
				ret = 6;
				break;
			case -2:
				ret = 8;
				break;
			default:
				ret = 7;
		}
		return ret;

	}

	/**
	 * 最新一代的打印机状态
	 * @return
	 */
	private int queryPrinterStatus() {
		int ret;

		int[] localInt = new int[1];

		// The opening single read drains stale replies so that the next read returns the answer to
		// this query, and its code shows whether a new scan is needed.
		byte[] data = readResponse(20, localInt, 1);
		if (connected && (localInt[0] != resultNoConnection) && (localInt[0] != resultException)) {
			ret = resultSuccess;
		} else {
			ret = connectPrinter();
			if (ret == resultSuccess) {
				data = readResponse(20, localInt, 1);
			}
		}

		if (ret == resultSuccess) {

			// Pair F asks twice: the first reply's first byte is checked for bit 0 (cover opened),
			// bit 4 (paper board) and bit 3 (printing), in that order, and only if none is set is
			// the paper state queried.
			if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)) {
				// 发送指令
				if (sendData(new byte[]{}) != resultSuccess) {
					return STATUS_DISCONNECT;
				}

				//盖子状态
				data = readResponse(800, localInt, 0);
				if (data == null) {
					return STATUS_TIMEOUT;
				}
				if (data.length != 0) {
					byte localByte = data[0];

					String dts = EscPosCommands.bytesToHex(data);
					Log.e("GetPrinterStatus" + "", dts);

					if ((localByte & 0x01) == 1) {
						// 打开
						return STATUS_COVER_OPENED;
					}
					if ((localByte & 0x10) == 16) {
						return STATUS_PAPER_BOARD;
					}
					if ((localByte & 0x08) == 8) {
						return STATUS_PRINTING;
					}
				}

				// 纸张状态
				if (sendData(new byte[]{}) != resultSuccess) {
					return STATUS_DISCONNECT;
				}
				byte[] paperData = readResponse(800, localInt, 0);
				if (paperData == null) {
					return STATUS_TIMEOUT;
				}
				if (paperData.length != 0) {
					byte localByte = paperData[0];

					String dts = EscPosCommands.bytesToHex(paperData);
					Log.e("GetPrinterStatus" + "", dts);

					// The second reply's first byte is compared whole: 0x12 or 0x32 means no
					// paper, 0x36 means paper not taken, and any other value means OK.
					if ((localByte == (byte) 0x12) || (localByte == (byte) 0x32)) {
						return STATUS_NOPAPER;
					}
					if (localByte == (byte) 0x36) {
						return STATUS_PAPER_NO_TAKE;
					}
					return STATUS_OK;
				}

			}
			else if ((device.getVendorId() == vendorIdE) && (device.getProductId() == productIdE)) {

				// 发送指令
				if (sendData(new byte[]{}) != resultSuccess) {
					return STATUS_DISCONNECT;
				}

				// 读取返回
				data = readResponse(150, localInt, 0);
				if (data == null) {
					return STATUS_TIMEOUT;
				}

				if (data.length != 0) {
					byte localByte = data[0];

					String dts = EscPosCommands.bytesToHex(data);
					Log.e("GetPrinterStatus" + "", dts);

					// Pair E checks bit 0x20 (printing) before the all-zero OK case, then bits
					// 0x01, 0x04 and 0x80; remaining set bits give STATUS_OTHER.
					if ((localByte & 0x20) > 0) {
						return STATUS_PRINTING;
					} else if (localByte == 0x00) {
						return STATUS_OK;
					} else if ((localByte & 1) > 0) {
						return STATUS_COVER_OPENED;
					} else if ((localByte & 4) > 0) {
						return STATUS_NOPAPER;
					} else if ((localByte & 0x80) > 0) {
						return STATUS_OVER_HEATING;
					} else if ((localByte & 2) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 3) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 5) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 8) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 9) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 10) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 11) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 12) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 13) > 0) {
						return STATUS_OTHER;
					}
					else if ((localByte & 16) > 0) {
						return STATUS_OTHER;
					}
					return STATUS_OK;
				}
			}
			else if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)) {
				// Pair C sends no request of its own: it reads whatever status the printer has
				// queued, and re-enables status output first only when the probe read got nothing
				// and the sensor setting is on.
				if ((data == null)&&paperSensorEnabled) {
					sendData(EscPosCommands.setStatusOpen());
				}
				data = readResponse(150, localInt, 0);

				if (data != null) {
					// Only a 5-byte reply is decoded: data[1] bit 5 means cover opened, data[1]
					// bit 4 means study failure, then data[2] bits 6 and 1, data[1] bit 3 or
					// data[2] bit 5 (no paper), data[2] bit 4 (printing) and bit 3 (paper not
					// taken); data[1] = 0x20 therefore gives STATUS_COVER_OPENED.
					if (data.length == 5) {
						String dts = EscPosCommands.bytesToHex(data);
						Log.e("GetPrinterStatus" + "", dts);

						byte localByte = data[1];
						byte localByte2 = data[2];

						if ((localByte >> 0x5 & 0x1) == 1) {
							return STATUS_COVER_OPENED;
						} else if ((localByte >> 0x4 & 0x1) == 1) {
							return STATUS_STUDY_FAIL;
						} else if ((localByte2 >> 0x6 & 0x1) == 1) {
							return STATUS_OVER_HEATING;
						}
						else if ((localByte2 >> 0x1 & 0x1) == 1) {
							return STATUS_V_ERR;
						}
						else if ((localByte >> 0x3 & 0x1) == 1) {
							return STATUS_NOPAPER;
						}
						else if ((localByte2 >> 0x5 & 0x1) == 1) {
							return STATUS_NOPAPER;
						}
						else if ((localByte2>> 0x4 & 0x1) == 1) {
							return STATUS_PRINTING;
						}
						else if ((localByte2 >> 0x3 & 0x1) == 1) {
							return STATUS_PAPER_NO_TAKE;
						}
						return STATUS_OK;

					}
					return STATUS_OTHER;
				}
				return STATUS_TIMEOUT;

			}
			else if ((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){
				// 发送指令
				if (sendData(new byte[]{}) != resultSuccess) {
					return STATUS_DISCONNECT;
				}

				// 读取返回
				data = readResponse(150, localInt, 0);
				if (data == null) {
					return STATUS_TIMEOUT;
				}
				if (data.length != 0) {
					byte localByte = data[0];

					String dts = EscPosCommands.bytesToHex(data);
					Log.e("GetPrinterStatus" + "", dts);

					// Pair B checks bits in the order 2, 6, 5, 7, 0, 1, so a byte with both bit 2
					// and bit 5 set is reported as no paper rather than printing.
					if ((localByte >> 0x2 & 0x1) == 1) {
						return STATUS_NOPAPER;
					} else if ((localByte >> 0x6 & 0x1) == 1) {
						return STATUS_PAPER_NO_TAKE;
					} else if ((localByte >> 0x5 & 0x1) == 1) {
						return STATUS_PRINTING;
					} else if ((localByte >> 0x7 & 0x1) == 1) {
						return STATUS_OVER_HEATING;
					}
					else if ((localByte >> 0x0 & 0x1) == 1) {
						return STATUS_PRINTING;
					}
					else if ((localByte >> 0x1 & 0x1) == 1) {
						return STATUS_NOPAPER;
					}
					return STATUS_OK;
				}

			}

			else if ((device.getVendorId() == vendorIdD) && (device.getProductId() == productIdD)){
				// 发送指令
				if (sendData(new byte[]{}) != resultSuccess) {
					return STATUS_DISCONNECT;
				}

				// 读取返回
				data = readResponse(100, localInt, 0);
				if (data == null) {
					return STATUS_TIMEOUT;
				}
				if (data.length != 0) {
					// Pair D compares the whole unsigned byte with single-bit values; a byte with
					// two bits set, such as 0x14, matches no case and is reported as OK.
					int localByte2= data[0] & 0xFF;

					String dts = EscPosCommands.bytesToHex(data);
					Log.e("GetPrinterStatus" + "", dts);

					if (localByte2 == 0) {
						return STATUS_OK;
					} else if (localByte2 == 1) {
						return STATUS_PRINTING;
					} else if (localByte2 == 4) {
						return STATUS_COVER_OPENED;
					} else if (localByte2 == 8) {
						return STATUS_OVER_HEATING;
					}
					else if (localByte2 == 0x10) {
						return STATUS_NOPAPER;
					}
					else if (localByte2 == 0x20) {
						return STATUS_FULL;
					}
					else if (localByte2 == 0x40) {
						return STATUS_PRINTING;
					}
					else if (localByte2 == 0x80) {
						return STATUS_PAPER_NO_TAKE;
					}
					return STATUS_OK;
				}

			}


			else {
				// 发送指令
				if (sendData(new byte[]{}) != resultSuccess) {
					return STATUS_DISCONNECT;
				}

				// 读取返回
				data = readResponse(150, localInt, 0);
				if (data == null) {
					return STATUS_TIMEOUT;
				}
				int odt = data.length;
				if (odt != 0) {
					// Six-byte replies carry the status in byte 4 and shorter ones in byte 0; bit
					// 0 or bit 0x40 means cover opened, then 0x04, 0x80 and 0x20 in that order.
					byte localByte = data[(odt == 6)?4:0];

					if (((localByte & 0x1) == 1) || ((localByte & 0x40) == 64)) {
						// 打开
						return STATUS_COVER_OPENED;
					} else if ((localByte & 4) == 4) {
						return STATUS_NOPAPER;
					} else if ((localByte & 0x80) == 128) {
						return STATUS_OVER_HEATING;
					} else if ((localByte & 0x20) == 32) {
						return STATUS_PRINTING;
					}
					return STATUS_OK;
				}
			}
		}

		return STATUS_DISCONNECT;

	}

	/**
	 * 最旧打印机状态
	 * @return
	 */
	private int queryStatusOldest() {
		// Uses the current device without scanning again; if there is none, the send fails and
		// STATUS_DISCONNECT is returned, while a missing reply gives STATUS_TIMEOUT.
		int[] localInt = new int[1];

		readResponse(10, localInt, 1);

		// 发送指令
		if (sendData(new byte[]{}) != resultSuccess) {
			return STATUS_DISCONNECT;
		}

		// 读取返回
		byte[] data = readResponse(150, localInt, 0);

		if (data != null) {
			int odt = data.length;
			if (odt != 0) {
				byte localByte = data[(odt == 6)?4:0];

				if (((localByte & 0x1) == 1) || ((localByte & 0x40) == 64)) {
					// 打开
					return STATUS_COVER_OPENED;
				} else if ((localByte & 4) == 4) {
					return STATUS_NOPAPER;
				} else if ((localByte & 0x80) == 128) {
					return STATUS_OVER_HEATING;
				} else if ((localByte & 0x20) == 32) {
					return STATUS_PRINTING;
				}
				return STATUS_OK;
			}
			return STATUS_DISCONNECT;
		}

		return STATUS_TIMEOUT;

	}
	/**
	 * 旧打印机状态
	 * @return
	 */
	private int queryStatusOld() {
		// Older query without a scan; pair B uses a different bit order here than in
		// queryPrinterStatus (bit 0 printing, bit 1 no paper, 0x40 paper not taken, 0x20
		// overheating), and other pairs use the byte-4-or-byte-0 decoding.
		int[] localInt = new int[1];

		readResponse(10, localInt, 1);

		if (device != null && (device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){
			// 发送指令
			if (sendData(new byte[]{}) != resultSuccess) {
				return STATUS_DISCONNECT;
			}

			// 读取返回
			byte[] data = readResponse(150, localInt, 0);
			if (data == null) {
				return STATUS_TIMEOUT;
			}
			if (data.length != 0) {
				byte localByte = data[0];

				if ((localByte & 0x1) == 1) {
					return STATUS_PRINTING;
				} else if ((localByte & 0x2) == 2) {
					return STATUS_NOPAPER;
				} else if ((localByte & 0x40) == 64) {
					return STATUS_PAPER_NO_TAKE;
				} else if ((localByte & 0x20) == 32) {
					return STATUS_OVER_HEATING;
				}
				return STATUS_OK;
			}
		} else {


			// 发送指令
			if (sendData(new byte[]{}) != resultSuccess) {
				return STATUS_DISCONNECT;
			}

			// 读取返回
			byte[] data = readResponse(150, localInt, 0);
			if (data == null) {
				return STATUS_TIMEOUT;
			}
			int odt = data.length;
			if (odt != 0) {
				byte localByte = data[(odt == 6) ? 4 : 0];

				if (((localByte & 0x1) == 1) || ((localByte & 0x40) == 64)) {
					// 打开
					return STATUS_COVER_OPENED;
				} else if ((localByte & 4) == 4) {
					return STATUS_NOPAPER;
				} else if ((localByte & 0x80) == 128) {
					return STATUS_OVER_HEATING;
				} else if ((localByte & 0x20) == 32) {
					return STATUS_PRINTING;
				}
				return STATUS_OK;
			}

		}

		return STATUS_DISCONNECT;

	}


	/**
	 * Only pair C sends the total-paper-length request, waits up to 150 ms for the reply, pauses a
	 * second and logs the reply decoded with charsetName; the method returns resultNoData when
	 * nothing arrives and −1 on every other path.
	 */
	public int BY_Test()
	{
		int[] localInt = new int[1];
		byte[] data = readResponse(10, localInt, 1);


		if ((device.getVendorId() == vendorIdC) && (device.getProductId() == productIdC)){

			if (sendData(EscPosCommands.getTotalPaperLength()) != resultSuccess) {
				return -1;
			}

			data = readResponse(150, localInt, 0);
			sleepMillis(1000);
			if (data == null) {
				return resultNoData;
			}
			try {
				Log.e("TEST:", new String(data, charsetName));
			} catch (UnsupportedEncodingException e) {

			}

		}
		else if((device.getVendorId() == vendorIdB) && (device.getProductId() == productIdB)){

		}
		else if ((device.getVendorId() == vendorIdF) && (device.getProductId() == productIdF)){

		}
		return -1;

	}


	/**
	 * 发送原始指令，readCut大于0时先清空再读取返回数据
	 * @param data
	 * @return 读取到的数据，发送失败或不读取时为null
	 */

	public byte[] Test(byte[] data,int readCut)
	{
		// Raw pass-through on the current device with no scan: when readCut is positive, stale
		// input is drained first and the reply is read for up to 150 ms afterwards; null is
		// returned when sending fails, when readCut is not positive, or when no reply arrives.
		int[] localInt = new int[1];
		if (readCut > 0) {
			readResponse(10, localInt, 1);
		}

		byte[] receiveback = null;
		int ret = resultSuccess;
		// 发送指令
		ret = sendData(data);
		if (ret != resultSuccess) {
			return null;
		}
		if (readCut > 0) {

			// 读取返回
			receiveback = readResponse(150, localInt, 0);

		}
		return receiveback;
	}

}
