/*
 * Builds command byte arrays for an ESC/POS-style printer. Fixed commands are kept as static
 * template arrays. Most parameterised builders copy a template into a new array and patch its
 * parameter bytes, and keep the template's default byte when a value is out of range. Composite
 * builders (printText, printQR, barPrint1Dimension) call setPosition and the single-setting
 * builders, then concatenate the results with the payload in a fixed order. Bitmaps are scaled and
 * converted into 24-dot column bands, and grayLevel thresholds decide which pixels become black
 * dots. Getters such as print() return the shared template arrays themselves, so callers must not
 * modify what they receive.
 */
package app.barcode.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class EscPosCommands {
	
	public static final String LOG_TAG = "SNBC_POS";
	
	/**
	 * Consecutive codes from 1000 to 1053; each constant's value equals the number in its name.
	 */
	public static final int		RESULT_CODE_1000			= 1000;
	public static final int		RESULT_CODE_1001			= 1001;
	public static final int		RESULT_CODE_1002			= 1002;
	public static final int		RESULT_CODE_1003			= 1003;
	public static final int		RESULT_CODE_1004			= 1004;
	public static final int		RESULT_CODE_1005			= 1005;
	public static final int		RESULT_CODE_1006			= 1006;
	public static final int		RESULT_CODE_1007			= 1007;
	public static final int		RESULT_CODE_1008			= 1008;
	public static final int		RESULT_CODE_1009			= 1009;
	public static final int		RESULT_CODE_1010			= 1010;
	public static final int		RESULT_CODE_1011			= 1011;
	public static final int		RESULT_CODE_1012			= 1012;
	public static final int		RESULT_CODE_1013			= 1013;
	public static final int		RESULT_CODE_1014			= 1014;
	public static final int		RESULT_CODE_1015			= 1015;
	public static final int		RESULT_CODE_1016			= 1016;
	public static final int		RESULT_CODE_1017			= 1017;
	public static final int		RESULT_CODE_1018			= 1018;
	public static final int		RESULT_CODE_1019			= 1019;
	public static final int		RESULT_CODE_1020			= 1020;
	public static final int		RESULT_CODE_1021			= 1021;
	public static final int		RESULT_CODE_1022			= 1022;
	public static final int		RESULT_CODE_1023			= 1023;
	public static final int		RESULT_CODE_1024			= 1024;
	public static final int		RESULT_CODE_1025			= 1025;
	public static final int		RESULT_CODE_1026			= 1026;
	public static final int		RESULT_CODE_1027			= 1027;
	public static final int		RESULT_CODE_1028			= 1028;
	public static final int		RESULT_CODE_1029			= 1029;
	public static final int		RESULT_CODE_1030			= 1030;
	public static final int		RESULT_CODE_1031			= 1031;
	public static final int		RESULT_CODE_1032			= 1032;
	public static final int		RESULT_CODE_1033			= 1033;
	public static final int		RESULT_CODE_1034			= 1034;
	public static final int		RESULT_CODE_1035			= 1035;
	public static final int		RESULT_CODE_1036			= 1036;
	public static final int		RESULT_CODE_1037			= 1037;
	public static final int		RESULT_CODE_1038			= 1038;
	public static final int		RESULT_CODE_1039			= 1039;
	public static final int		RESULT_CODE_1040			= 1040;
	public static final int		RESULT_CODE_1041			= 1041;
	public static final int		RESULT_CODE_1042			= 1042;
	public static final int		RESULT_CODE_1043			= 1043;
	public static final int		RESULT_CODE_1044			= 1044;
	public static final int		RESULT_CODE_1045			= 1045;
	public static final int		RESULT_CODE_1046			= 1046;
	public static final int		RESULT_CODE_1047			= 1047;
	public static final int		RESULT_CODE_1048			= 1048;
	public static final int		RESULT_CODE_1049			= 1049;
	public static final int		RESULT_CODE_1050			= 1050;
	public static final int		RESULT_CODE_1051			= 1051;
	public static final int		RESULT_CODE_1052			= 1052;
	public static final int		RESULT_CODE_1053			= 1053;
	
	
	public static final int			PRINT_MODE_ONE							= 1;
	public static final int			PRINT_MODE_TWO							= 2;
	
	/**
	 * 90000 ms is 90 seconds.
	 */
	public static final int			TIMEOUT_MS								= 90000;
	public static final String		FLAG_D									= "D";
	public static final String		FLAG_E									= "E";
	public static final boolean		LOG_ENABLED								= false;
	
	public static final byte[] CMD_INIT							= { 0x1b, 0x40 };																					// Initialize 
	public static final byte[] CMD_CLEAR_BUFFER					= { 0x18 };																							// clear buffer
	public static final byte[] CMD_PAGE_MODE						= { 0x1b, 0x4c };																					// Page Mode
	public static final byte[] CMD_STANDARD_MODE					= { 0x1b, 0x53 };																					// standard mode
	/**
	 * selectPaperType copies all four bytes and then overwrites index 3 with the requested type.
	 */
	public static final byte[] CMD_PAPER_TYPE_PREFIX				= { 0x1b, 0x63, 0x30, 0x01 };						// Paper type, the last byte is replaced by the selected type
	public static final byte[] CMD_PRINT_SELF_TEST				= { 0x1d, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02	};											// print self-test 
	public static final byte[] CMD_PAPER_STUDY					= { 0x1d, 0x28, 0x41, 0x02, 0x00, 0x00, 0x04 };												// paper study 

	public static final int			ENABLED_FLAG_ONE						= 1;
	public static final int			ENABLED_FLAG_ZERO						= 0;

	//****************************************************************
	// Name:				selectFontType(int type)
	// Description:			Select font type
	// Parameters:
	// type					00 = Font type A (12 x 24)
	//						01 = Font type B (9 x 24)
	//						02 = Font type C (9 x 17)
	//						03 = Font type D (9 x 24)
	//****************************************************************
	public static final byte[] CMD_FONT_TYPE						= { 0x1b, 0x4d, (byte) 0x03 };																		// Select font type 
	
	
	//****************************************************************
	// Name:				setReverse(int flag)
	// Description:			Set/cancel the white/black inverting printing
	// Parameters:
	// flag					00 = Cancel reverse printing
	//						01 = Set reverse printing 
	//****************************************************************
	public static final byte[] CMD_REVERSE						= { 0x1d, 0x42, 0x00 };																				// Set/cancel the white/black inverting printing 
	
	
	//****************************************************************
	// Name:				setBold(int flag)
	// Description:			Set/cancel the  Bold font
	// Parameters:
	// flag					00 = Cancel bold
	//						01 = Set bold character
	// return
	//****************************************************************
	public static final byte[] CMD_BOLD							= { 0x1b, 0x45, 0x00 };																				// Turn bold on
	
	
	//****************************************************************
	// Name:				setFontMagnify()
	// Description:			Set font times
	// Parameters:
	// widthTimes			width magnification(1-6)
	// heightTimes			height magnification(1-6)
	//****************************************************************
	public static final byte[] CMD_FONT_MAGNIFY					= { 0x1d, 0x21,	0x00 };																				// Set font times 
	
	
	//****************************************************************
	// Name:				setPositionY(int position_y)
	// Description:			select horizontal start position,print Y
	// Parameters:
	// position_y 			position of horizontal start 
	//****************************************************************
	public static final byte[] CMD_POSITION_Y						= { 0x1d, 0x24,	0x00, 0x00 };																		// Select horizontal start position 
	
	
	//****************************************************************
	// Name:				setPositionX(int position_x)
	// Description:			Set Print Position,print X
	// Parameters:
	// position_x			Sets the print start position in units of dots(0.125mm)
	//****************************************************************
	public static final byte[] CMD_POSITION_X						= { 0x1b, 0x24,	0x00, 0x00 };																		// Set Print Position 
	
	
	//****************************************************************
	// Name:				setPrintArea()
	// Description:			Sets the print area in page mode
	// Parameters:
	// horizontal			coordinates of the x-axis
	// vertical				coordinates of the Y-axis
	// width				width of the print area (unit:1mm)
	// height				height of the print area(unit:1mm)
	//****************************************************************
	public static final byte[] CMD_PRINT_AREA					= { 0x1b, 0x57,	0x00, 0x00, 0x00, 0x00, 0x00, 0x00,	0x00, 0x00};													// SetsPrint  area in page mode
	
	
	//****************************************************************
	// Name:				setPrintDirection(int)
	// Description:			set print direction
	// Parameters:			
	// type					00( forward print ) or 01 (180 rotated print)
	//****************************************************************
	public static final byte[] CMD_PRINT_DIRECTION				= { 0x1b, 0x54,	0x00 };						// Set print direction 
	
	
	
	//****************************************************************
	// Name:				print()
	// Description:			print the data in buffer																	
	//****************************************************************
	public static final byte[] CMD_PRINT  = {0x0c};     

	
	//**********************************************************************************************
	// Name:				setBarWidth(int width)
	// Description:			set barcode width
	// Parameters:
	// width				module width( 2-6) , default: 2
	//*********************************************************************************************
	public static final byte[] CMD_BAR_WIDTH = { 0x1d, 0x77, 0x02 };														// Set barcode width
	

	 //***********************************************************************************************
	// Name:				setBarHeight(int height)
	// Description:			Multi-dimensional setting barcode height
	// Parameters:
	// height				height of barcode(1-255) default:162
	//***********************************************************************************************
	public static final byte[] CMD_BAR_HEIGHT = { 0x1d, 0x68, (byte)0xA2 };												// Multi-dimensional seeting barcode height


	//***********************************************************************************************
	// Name:				selectBarTtype(int type)
	// Description:			Choose the bar  font type
	// Parameters:
	// type					the fonttype(0,1)
	//***********************************************************************************************
	public static final byte[] CMD_BAR_FONT_TYPE = { 0x1d, 0x66, 0x00 };													// Choose the bar  font type
	
	 
	//***********************************************************************************************
	// Name:				setBarFontPosition(int position)
	// Description:			Choose the bar  font pointion
	// Parameters:
	// position				the bar  font pointion
	//***********************************************************************************************
	public static final byte[] CMD_BAR_FONT_POSITION = { 0x1d, 0x48, 0x00 };												// Choose the bar  font pointion

	 
	//***********************************************************************************************
	// Name:				setParaQR(int model)
	// Description:			Choose the QR code parameters
	// Parameters:
	// width				element width  
	//***********************************************************************************************
	public static final byte[] CMD_QR_PARAMETERS = { 0x1d, 0x6f, 0x00, 0x05, 0x00, 0x02 };								// Choose the QR code parameters

	
	//***********************************************************************************************
	// Name:				imageRAMPrint(int nPrintMode， int density)
	// Description:			select rand picture mode
	// Parameters:
	// nPrintMode			picture mode(0-7)
	// density				0x00 normal density
	//***********************************************************************************************
	public static final byte[] CMD_IMAGE_RAM = {0x1D, 0x23, 0x00, 0x1D, 0x2F, 0x00};
	
	/**
	 * Shares its first six bytes with CMD_PRINT_SELF_TEST and CMD_PAPER_STUDY; only the final byte
	 * differs.
	 */
	public static final byte[] CMD_TEST_TMP = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x05};
	
	public static final byte[] CMD_PAPER_CHECK = {0x1D, 0x3B, 0x00};
	/**
	 * The close and open variants differ only in their last byte, and each is sent unchanged by
	 * setStatusClose or setStatusOpen.
	 */
	public static final byte[] CMD_STATUS_CLOSE = {0x1D, 0x61, 0x00};
	public static final byte[] CMD_STATUS_OPEN = {0x1D, 0x61, 0x0F};
	//****************************************************************
	// Name:				setAlign(int position)
	// Description:			Set print resource align mode
	// Parameters:
	// position :00H		left aligned
	//           01H		center position
	//           02H		right aligned
	//****************************************************************
	public static final byte[] CMD_ALIGN = { 0x1b,0x61,0x00 }; 
	public static final byte[] CMD_LABEL_LENGTH = {0x1B, 0x6A, 0x3B};
	/**
	 * Sent unchanged by getTotalPaperLength.
	 */
	public static final byte[] CMD_TOTAL_PAPER_LENGTH = {0x1D, (byte)0x99, 0x42, 0x45, (byte)0x92, (byte)0x9A, 0x3E};
	/**
	 * The close and open variants differ only at index 6 (0 versus 1).
	 */
	public static final byte[] CMD_PAPER_STUDY_CLOSE = {0x1B, 0x73, 0x42, 0x45, (byte)0x92, (byte)0x9A, 0x00, 0x00, (byte)0x98};
	public static final byte[] CMD_PAPER_STUDY_OPEN = {0x1B, 0x73, 0x42, 0x45, (byte)0x92, (byte)0x9A, 0x01, 0x00, (byte)0x98};
	/**
	 * Template for setDark, which replaces index 6 with a value chosen by level.
	 */
	public static final byte[] CMD_DARK = {0x1B, 0x73, 0x42, 0x45, (byte)0x92, (byte)0x9A, 0x78, 0x00, 0x02};
	public static final byte[] CMD_FEED_PAPER = {0x1D, 0x0C };
	/**
	 * Template for setSpeed, which may replace index 6.
	 */
	public static final byte[] CMD_SPEED = {0x1B, 0x73, 0x42, 0x45, (byte)0x92, (byte)0x9A, 0x78, 0x00, 0x06};
	
	/**
	 * Like the other no-argument getters, this returns the static array itself rather than a copy,
	 * so any write by the caller changes the command for every later use.
	 */
	public static byte[] getLabelLength(){
		Log("Esc_GetLableLen", bytesToHex(CMD_LABEL_LENGTH));
		return CMD_LABEL_LENGTH;
	}
	
	/***********************************************************************************************
	// Name:				labelInit()
	// Description:	Initialize the print Settings and clear the current print content.
	//Parameters:None
	************************************************************************************************/
	public static byte[] labelInit() {
		Log("Esc_Lable_Init", bytesToHex(CMD_INIT));
		return CMD_INIT;
	}
	
	/***********************************************************************************************
	// Name:				paperStudy()
	// Description:			Sensing label paper position
	//Parameters:None
	************************************************************************************************/
	public static byte[] paperStudy() {
		Log("Esc_PaperStudy", bytesToHex(CMD_PAPER_STUDY));
		return CMD_PAPER_STUDY;
	}
	
	public static byte[] print(){
		Log("Esc_Print", bytesToHex(CMD_PRINT));
		return CMD_PRINT;
	}
	
	public static byte[] printSelfTest(){
		Log("Esc_PrintSelfTest", bytesToHex(CMD_PRINT_SELF_TEST));
		return CMD_PRINT_SELF_TEST;
	}
	
	public static byte[] setPaperStudyClose(){
		Log("Esc_SetPaperStudyClose", bytesToHex(CMD_PAPER_STUDY_CLOSE));
		return CMD_PAPER_STUDY_CLOSE;
	}
	
	public static byte[] setPaperStudyOpen(){
		Log("Esc_SetPaperStudyOpen", bytesToHex(CMD_PAPER_STUDY_OPEN));
		return CMD_PAPER_STUDY_OPEN;
	}
	
	public static byte[] setStatusClose(){
		Log("Esc_SetStatusClose", bytesToHex(CMD_STATUS_CLOSE));
		return CMD_STATUS_CLOSE;
	}
	
	public static byte[] setStatusOpen(){
		Log("Esc_SetStatusOpen", bytesToHex(CMD_STATUS_OPEN));
		return CMD_STATUS_OPEN;
	}
	
	public static byte[] testTmp(){
		Log("Esc_TestTmp", bytesToHex(CMD_TEST_TMP));
		return CMD_TEST_TMP;
	}
	
	/**
	 * A value of 0 selects standard mode, and any other value (including negative ones) selects
	 * page mode.
	 */
	public static  byte[] selectPrintMode(int printMode) {
		byte[] command;
		if ( printMode == 0 ) {
			Log("Esc_SelectPrintMode", bytesToHex(CMD_STANDARD_MODE));
			return CMD_STANDARD_MODE;
		}
		else {
			command = CMD_PAGE_MODE;
		}
		Log("Esc_SelectPrintMode", bytesToHex(CMD_PAGE_MODE));
		return command;
	}
	
	public static byte[] selectPaperType(int paperType) {
		byte[] ret = new byte[4];
		for(int i = 0; i < 4; i++)
		{
			ret[i] = CMD_PAPER_TYPE_PREFIX[i];
		}
		// Only the low 8 bits are kept, so paperType 258 is sent as 0x02.
		ret[3] = (byte) (paperType & 0xFF);
		Log("Esc_SelectPaperType", bytesToHex(ret));
		return ret;
	}
	 /**
	  * Writes the position as little-endian low and high bytes. For example, 300 gives 300 % 256 =
	  * 44 (0x2C) and 300 / 256 = 1, so the result is 1b 24 2c 01. A value of zero or below leaves
	  * both bytes at 0.
	  */
	 public static byte[] setPositionX(int position_x) {
    	byte[] ret = new byte[4];
    	for(int i = 0; i < 4; i++)
    	{
    		ret[i] = CMD_POSITION_X[i];
    	}
    	
		if ( position_x > 0 ) {
			ret[2] = (byte) (position_x % 256);
			ret[3] = (byte) (position_x / 256);
		}
		Log("Esc_SetPosition_X", bytesToHex(ret));
		return ret;
	}
	
    /**
     * Swaps the two documented flags: 0 becomes byte 2 and 1 becomes byte 0. Any other value is
     * passed through as its low byte, so 3 stays 3.
     */
    public static byte[] setPrintDirection( int type )
    {
    	byte[] ret = new byte[3];
    	for(int i = 0; i < 3; i++)
    	{
    		ret[i] = CMD_PRINT_DIRECTION[i];
    	}
    	if(type == ENABLED_FLAG_ZERO || type == ENABLED_FLAG_ONE)
    	{
    		if(type == ENABLED_FLAG_ZERO)
    		{
    			type = 2;
    		}
    		else
    		{
    			type = 0;
    		}
    	}
    	ret[2] = (byte)type;
    	Log("Esc_SetPrintDirection", bytesToHex(ret));
    	return ret;
    }
	
	/**
	 * Instance method, unlike most builders here. Values outside 0..1 keep the template byte 0.
	 */
	public byte[] setBold(int bold) {
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
			ret[i] = CMD_BOLD[i];
		}
		
		if( bold >= 0 && bold <= 1)
		{
			ret[2] = (byte) bold;
		}
		Log("Esc_Bold", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Instance method. Values outside 0..1 keep the template byte 0.
	 */
	public byte[] setReverse( int flag )
	{
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
    	{
    		ret[i] = CMD_REVERSE[i];
    	}

		if (flag >= 0 && flag <= 1) {
			ret[2] = (byte) flag;
		}
		Log("Esc_Reverse", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Adds 16 before encoding, so position_y 0 is sent as 10 00 and 300 as 316 = 3c 01. Inputs of
	 * -16 or lower end up non-positive and leave both bytes at 0.
	 */
	public byte[] setPositionY(int position_y) {
    	byte[] ret = new byte[4];
    	for(int i = 0; i < 4; i++)
    	{
    		ret[i] = CMD_POSITION_Y[i];
    	}
    	
		position_y += 16;
		if (position_y > 0) {
			ret[2] = (byte) (position_y % 256);
			ret[3] = (byte) (position_y / 256);
		}
		Log("Esc_SetPosition_Y", bytesToHex(ret));
		return ret;
	}
	
	 /**
	  * Values outside 0..3 keep the template byte, which is 3, not 0.
	  */
	 public static byte[] selectFontType( int type ) {
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
			ret[i] = CMD_FONT_TYPE[i];
		}
		
		if (type >= 0 && type <= 3) {
			ret[2] = (byte) type;
		}
		Log("Esc_SelectFontType", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Values outside 0..2 keep the template byte 0.
	 */
	public static byte[] setAlign(int align) {
    	byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
			ret[i] = CMD_ALIGN[i];
		}
		
		if( align >= 0 && align <= 2)
		{
			ret[2] = (byte) align;
		}
		Log("Esc_SetAlign", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Values outside 0..3 keep the template byte 0.
	 */
	public static byte[] setBarFontPosition( int position )
	{
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
			ret[i] = CMD_BAR_FONT_POSITION[i];
		}
		
		if (position >= 0 && position <= 3) {
			ret[2] = (byte) position;
		}
		Log("Esc_SetBarFontPosition", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Values outside 0..1 keep the template byte 0.
	 */
	public static byte[] setBarFontType( int type )
	{
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
			ret[i] = CMD_BAR_FONT_TYPE[i];
		}
		
		if (type >= 0 && type <= 1) {
			ret[2] = (byte) type;
		}
		Log("Esc_SetBarFontType", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Levels 0 to 5 map to increasing bytes at index 6. Any other level keeps the template byte
	 * 0x78, the same byte level 3 writes.
	 */
	public static byte[] setDark( int dark )
	{
		byte[] ret = new byte[9];
		for(int i = 0; i < 9; i++)
		{
			ret[i] = CMD_DARK[i];
		}
		
		if(dark == 0) {
			ret[6] = (byte)0x69;
		}
		else if(dark == 1) {
			ret[6] = (byte)0x6e;
		}
		else if(dark == 2) {
			ret[6] = (byte)0x73;
		}
		else if(dark == 3) {
			ret[6] = (byte)0x78;
		}
		else if(dark == 4) {
			ret[6] = (byte)0x82;
		}
		else if(dark == 5) {
			ret[6] = (byte)0x96;
		}
		Log("Esc_SetDark", bytesToHex(ret));
		return ret;
	}
	
	public static byte[] setPaperCheck( int check)
	{
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
    		ret[i] = CMD_PAPER_CHECK[i];
    	}
		
		// The flag is inverted: check 0 writes 0x01, and any other value writes 0x00.
		if (check  == 0){
			ret[2] = 0x01;
		}
		else{
			ret[2] = 0x00;
		}
		Log("Esc_SetPaperCheck", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * The width goes to index 3, not the last byte. Values outside 1..10 keep the template's 5,
	 * the same default printQR falls back to.
	 */
	public static byte[] setQrParameters( int width )
	{
		byte[] ret = new byte[6];
		for(int i = 0; i < 6; i++)
		{
    		ret[i] = CMD_QR_PARAMETERS[i];
    	}
		
		if (width >= 1 && width <= 10) {
			ret[3] = (byte)width;
		}
		Log("Esc_SetParaQR", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Values outside 1..255 keep the template byte 0xA2 (162).
	 */
	public static byte[] setBarHeight( int height )
	{
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
    		ret[i] = CMD_BAR_HEIGHT[i];
    	}
		
		if (height >= 1 && height <= 255) {
			ret[2] = (byte)height;
		}
		Log("Esc_SetBarHeight", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Values outside 2..6 keep the template width 2.
	 */
	public static byte[] setBarWidth( int width )
	{
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
    		ret[i] = CMD_BAR_WIDTH[i];
    	}
		
		if (width >= 2 && width <= 6) {
			ret[2] = (byte)width;
		}
		Log("Esc_SetBarWidth", bytesToHex(ret));
		return ret;
	}
	
	public static byte[] getTotalPaperLength()
	{
		Log("Esc_GetTotalPaperLen", bytesToHex(CMD_TOTAL_PAPER_LENGTH));
		return CMD_TOTAL_PAPER_LENGTH;
	}
	
	/*
 	Name:				barcodePrint2Dimension(int, int )
 	Description:			QR code printing
 	Parameters:
 	type					the QR model
 	length				the length of the Barcode data
 	*/
	public static byte[] barcodePrint2Dimension(int type, int length )
	{
		// Name of the ESC: GS k
		
		byte[] returnCommand = null;
		// Only types 75 to 78 and non-negative lengths are accepted; otherwise the result is null,
		// which callers must check.
		if ( type < 75 || type > 78  || length < 0 )
		{
			Log("Esc_barcodePrint2Dimension", "null");
			return returnCommand;
		}
		
		// Each call builds a new local array, so patching it does not touch any shared template.
		if ( type == 76  ) {
			// QR code
			byte[] cqr = {0x1d, 0x6b, 0x00, 0x00, 0x48, 0x41, 0x2c };
			returnCommand = cqr;
			returnCommand[2] = (byte)type;
			// The count byte is the data length plus 3, covering the three trailing bytes of this
			// header. A length of 10 gives 13 (0x0D), and lengths above 252 wrap in the byte cast.
			returnCommand[3] = (byte) (length + 3);
		}
		else {
			byte[] cqr = {0x1d, 0x6b, 0x00, 0x00};
			returnCommand = cqr;
			returnCommand[2] = (byte)type;
			// The length is cast to a byte, so only its low 8 bits are sent.
			returnCommand[3] = (byte) length;
		}
		Log("Esc_barcodePrint2Dimension", bytesToHex(returnCommand));
		return returnCommand;
	}
	
	
	public static byte[] feedPaper()
	{
		Log("Esc_FeedPaper", bytesToHex(CMD_FEED_PAPER));
		return 	CMD_FEED_PAPER;
	}
	
	
	/**
	 * Result layout is 1d 23 pos 1d 2f type. The template is copied before validation, but
	 * out-of-range values still return null: filePosition must be 0..7 and printType 0..3.
	 */
	public static byte[] imageRamPrint( int filePosition, int printType ) {
		byte[] ret = new byte[6];
		for(int i = 0; i < 6; i++)
		{
    		ret[i] = CMD_IMAGE_RAM[i];
    	}
		if (filePosition < 0 || filePosition > 7 || printType < 0 || printType > 3) {
			Log("Esc_imageRAMPrint", "null");
			return null;
		}
		
		ret[2] = (byte) filePosition;
		ret[5] = (byte) printType;
		Log("Esc_imageRAMPrint", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Type and data length prefix of a 1D barcode (GS k)
	 */
	public static byte[] setBarPrint1DimensionParams( int nType, int nBytesOfBuffer )
	{
		// Built from a literal rather than a template, so each call gets its own array.
		byte[] ret = { 0x1d, 0x6b, 0x00, 0x00 };
		
		if ( nType < 65 || nType > 73 || nBytesOfBuffer < 0 )
		{
			Log("Esc_SetBarPara_Print1Dimension", "null");
			return null;
		}
		ret[2] = (byte) nType;
		// Only the low 8 bits of the length are kept.
		ret[3] = (byte) nBytesOfBuffer;
		
		Log("Esc_SetBarPara_Print1Dimension", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Each factor is reduced by one before packing, width in the high nibble and height in the low
	 * nibble. For example, (2, 3) gives 1 and 2, so the byte is 0x12. Factors of 1 or 0 reduce to
	 * 0, and (1, 1) leaves the template 0x00.
	 */
	public static byte[] setFontMagnify(int nWidthTimes, int nHeightTimes) {
		byte[] ret = new byte[3];
		for(int i = 0; i < 3; i++)
		{
			ret[i] = CMD_FONT_MAGNIFY[i];
		}
		
		int widthTimes = nWidthTimes;
		int heightTimes = nHeightTimes;
		
		if (nWidthTimes > 0) {
			widthTimes = nWidthTimes - 1;
		}
		if (nHeightTimes > 0) {
			heightTimes = nHeightTimes - 1;
		}
		// The byte is written when either reduced factor falls in 1..6; the other factor is packed
		// as it is.
		if (widthTimes >= 1 && widthTimes <= 6 || heightTimes >= 1 && heightTimes <= 6) {
			ret[2] = (byte) (0x00 | (widthTimes << 4) | heightTimes);
		}
		Log("Esc_FontMagnifyTimes", bytesToHex(ret));
		return ret;
	}
	
	/**
	 * Returns 8 bytes: the setPositionX command followed by the setPositionY command, with the
	 * same encoding rules. For example, (0, 0) gives 1b 24 00 00 1d 24 10 00 because 16 is added
	 * to top.
	 */
	public static byte[] setPosition( int left, int top ) {
		byte[] ret = new byte[8];
		for(int i = 0; i < 4; i++)
		{
    		ret[i] = CMD_POSITION_X[i];
    	}
    	
		if ( left > 0 ) {
			ret[2] = (byte) (left % 256);
			ret[3] = (byte) (left / 256);
		}
		
		for(int i = 0; i < 4; i++)
		{
    		ret[4+i] = CMD_POSITION_Y[i];
    	}
    	
		top += 16;
		if (top > 0) {
			ret[6] = (byte) ((top % 256) & 0xff);
			ret[7] = (byte) ((top / 256) & 0xff);
		}
		
		Log("Esc_SetPosition", bytesToHex(ret));
		return ret;
	}
    
    /**
     * Converts the bitmap into bands 24 dots tall. Each band is a 5-byte image header, 3 bytes per
     * column, a 3-byte feed, and a copy of the setPositionX command so each band starts at the
     * same left margin.
     */
    public static byte[] rasterImagePrint2(int left, Bitmap bitmap, int width)
	{
    	int l;
		byte esc_X[];
		
		esc_X = setPositionX(left);
		l = esc_X.length;
		
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        // Rounds up to whole bands. A 50-row bitmap gives (50 + 23) / 24 = 3 bands, and rows
        // 50..71 of the last band are padded as white.
        int nLineBlock = (h + 23) / 24;

        // The width is capped at 480 dots. getPixels then reads only the left 480 columns, using
        // the capped width as its stride.
        if (w > 480) {
        	w = 480;
    	}

        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        // Each band takes 5 header bytes, 3 feed bytes and l position bytes. For a 100-pixel width
        // with l = 4, that is 300 + 8 + 4 = 312 bytes per band, and 936 bytes for 3 bands.
        byte[] printCommand = new byte[(w * 3 + 8 + l) * nLineBlock];
		int offset = 0;
        
		for (int blocks = 0; blocks < nLineBlock; blocks++) {
			printCommand[offset++] = 0x1b;
			printCommand[offset++] = 0x2a;//n = 42
			printCommand[offset++] = 33;//m = 33
			printCommand[offset++] = (byte) (w % 256); // nL
			printCommand[offset++] = (byte) (w / 256); // nH
			// For 24xn bit image data
			for (int x = 0; x < w; ++x) {
				// Each column of a band is sent as 3 bytes, top to bottom, with the topmost pixel
				// in bit 7.
				for (int k = 0; k < 3; ++k) {
					byte slice = 0;
					for (int b = 0; b < 8; ++b) {
						int y = blocks * 24 + k * 8 + b;
						// Rows past the bitmap height leave their bits at 0 instead of reading
						// outside the pixel array.
						if (y < h)
						{
							byte bit = pixelToBitFromArray(x, y, w, pixels);
							slice |= bit << (7 - b);
						}
					}
					printCommand[offset++] = slice;
				}
			}
			// ESC J with 0x18 feeds 24 dots, matching the band height, so the next band prints
			// directly below this one.
			printCommand[offset++] = 0x1b;
			printCommand[offset++] = 0x4a;
			printCommand[offset++] = 0x18;

			for( int i = 0; i < l; i++, offset++ ) {
				printCommand[offset] = esc_X[i];
			}
    	}
        return printCommand;
	}

	/**
	 * Converts millimetres to dots at 8 per mm and writes each value as low and high bytes. For
	 * example, width 48 mm becomes 384 dots, written as 80 01. If any argument fails the check,
	 * all eight parameter bytes stay 0.
	 */
	public static byte[] setPrintArea(int horizontal, int vertical, int width, int height)
	{
		byte[] ret = new byte[10];
		for(int i = 0; i < 10; i++)
		{
			ret[i] = CMD_PRINT_AREA[i];
		}
		
		if (horizontal >= 0 && width > 0 && vertical >= 0 && height > 0) {
			// millimetres to dots (8 dots per mm)
			int x = horizontal * 8;
			int y = vertical * 8;
			int w = width * 8;
			int h = height * 8;
			ret[2] = (byte) (x % 256);
			ret[3] = (byte) (x / 256);
			ret[4] = (byte) (y % 256);
			ret[5] = (byte) (y / 256);
			ret[6] = (byte) (w % 256);
			ret[7] = (byte) (w / 256);
			ret[8] = (byte) (h % 256);
			ret[9] = (byte) (h / 256);
		}
		Log("Esc_SetPrintArea", bytesToHex(ret));
		return ret;
	}

	/**
	 * Delegates to rasterImagePrint2 with the same arguments.
	 */
	public static byte[] rasterImagePrint(int left, Bitmap bitmap, int width)
	{
		return rasterImagePrint2(left, bitmap, width);
	}

	/**
	 * Multiplies before dividing so the aspect ratio survives integer math. A 300x200 bitmap
	 * scaled to width 150 gets height 200 * 150 / 300 = 100. Scaling is done without filtering.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int width) {
		int original_width = bitmap.getWidth();
	    int height = bitmap.getHeight() * width / original_width;
	    return Bitmap.createScaledBitmap(bitmap, width, height, false);
	}
	
	/**
	 * Renders the text into a bitmap 576 pixels wide
	 */
    public Bitmap textToBitmap(String text, int nFontSize, int nFontStyle)
	{
		if (nFontStyle < 1 || nFontStyle > 5 || nFontSize < 1 || nFontSize>200) {
			return null;
		}
		
		Paint paint = new Paint();
		
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);

		Typeface typeface = null;
		// Falls back to the default family with the same style if creating the serif typeface
		// throws.
		try {
			typeface = Typeface.create(Typeface.SERIF, nFontStyle);
		} catch (Exception e) {
			typeface = Typeface.create(Typeface.DEFAULT, nFontStyle);
		}
		paint.setTypeface(typeface);
		// The size is doubled, so nFontSize 12 draws text 24 pixels high.
		paint.setTextSize(2 * nFontSize);
		paint.setLinearText(true);

		TextPaint textPaint = new TextPaint(paint);
		textPaint.setLinearText(true);
		// Wraps the text at 576 pixels, so the bitmap is 576 wide and its height grows with the
		// number of wrapped lines.
		StaticLayout staticLayout = new StaticLayout(text, textPaint,
				576, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		int height = staticLayout.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), height,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// RGB_565 has no alpha channel, so the background is filled white before drawing; the
		// black text then thresholds to dots.
		canvas.drawColor(Color.WHITE);
		canvas.translate(0, 0);
		staticLayout.draw(canvas);

		return bitmap;
    }
	
	/**
	 * Packs the digit pairs after each "{C" of a Code128 text into single bytes.
	 * Sets length[0] to the number of used bytes of the returned buffer.
	 */
	public static byte[] encodeMixedText(String text, int[] length)
	{
		// Throws NullPointerException on null text. The output buffer has two bytes more than the
		// input has chars, and the returned length in length[0] tells the caller how many of its
		// bytes are used.
		text.getBytes();
		// Offsets into getBytes() are taken from char indexes, so positions line up only when each
		// char encodes to one byte, as ASCII does.
		int len = text.length();
		byte[] returnData = new byte[len + 2];
		int offset = 0;
		int StringByteStart;
		// Each pass handles the first "{C" marker: it copies the preceding text, emits "{C", packs
		// the digits after the marker two at a time, then continues with the rest of the text as
		// the new input.
		while((text.indexOf("{C") >= 0) != false )
		{
			byte[] tempBuf;
			byte[] tempBuf1;
			int index = text.indexOf("{C");
			if(index > 0)
			{
				System.arraycopy(text.getBytes(),0,returnData, offset, index);
				offset += index;
			}
			tempBuf = new byte[text.length() - index - 2];
			System.arraycopy(text.getBytes(),  index + 2,  tempBuf,  0,  text.length() - index - 2);
			int nLength;
			int nLengthOfBuf = text.length() - index - 2;
			// Counts the run of ASCII digits (48..57) directly after the marker.
			for(nLength = 0; nLength < nLengthOfBuf; nLength++)
			{
				char cTest = (new String(tempBuf)).charAt(nLength);
				if(cTest < 48 || cTest > 57)
					break;
			}
			// A marker with no digit after it ends the scan, and the text from that marker on is
			// not copied.
			if(nLength == 0)
				break;
			
			byte[] byteNum = new byte[nLength];
			System.arraycopy(tempBuf,  0,  byteNum,  0, nLength);
			
			byte[] byteTemp = new byte[2];
			
			StringByteStart = byteNum.length;
			
			System.arraycopy("{C".getBytes(), 0,returnData, offset, 2);
			offset += 2;
			int i;
			
			for(i = 0; i < StringByteStart - 1; i += 2)
			{
				System.arraycopy(byteNum, i, byteTemp,  0, 2);
				
				// Two digit characters become one byte with their decimal value. For example,
				// "AB{C1234" produces 'A', 'B', '{', 'C', 12, 34, and length[0] is 6.
				returnData[offset] = (byte) Integer.valueOf(new String(byteTemp)).intValue();
				offset++;
			}
			byte[] OneByte = new byte[1];
			// With an odd digit count, the last digit is held back, because it cannot form a pair.
			if( StringByteStart % 2 != 0)
			{
				System.arraycopy(byteNum, StringByteStart - 1, OneByte, 0, 1);
			}
			
			int b = index + byteNum.length + 2;
			// If the digits reach the end of the text, a held-back digit is emitted as "{B" plus
			// that digit. For example, "{C123" gives '{', 'C', 12, '{', 'B', '3' with length 6.
			if( b == text.length() )
			{
				if( offset == 0  )
				{
					if(text.indexOf("{C") >= 0)
					{
						offset += 2;
					}
				}
				if( StringByteStart % 2 != 0 )
				{
					System.arraycopy((new String("{B") + new String(OneByte)).getBytes(), 0, returnData, offset, 3);
					offset += 3;
				}
				length[0] = offset;
				return returnData;
			}
			
			// The remaining text is rebuilt with the held-back digit placed ahead of it, so the
			// leftover digit is processed with what follows.
			byte[] tempBuffer = new byte[text.length() - b + StringByteStart % 2];
			tempBuf1  = new byte[text.length() - b + 1];
			System.arraycopy(text.getBytes(),  b,  tempBuffer,  0,  text.length() - b);
			if( StringByteStart % 2 != 0 )
			{
				System.arraycopy(OneByte, 0, tempBuf1,  0,  1);
				// If the remainder starts with '{' followed by 'A', 'B', 'C', 'a' or 'b', the
				// held-back digit goes after that two-byte marker. For example, "{C123{Bx"
				// continues as "{B3x".
				if(tempBuffer[0] == 123 && (tempBuffer[1] == 65 || tempBuffer[1] == 66
                    || tempBuffer[1] == 67 || tempBuffer[1] == 97 
                    || tempBuffer[1] == 98 || tempBuffer[1] == 98 ))
				{
					System.arraycopy(tempBuffer,  2,  tempBuf1,  1,  tempBuffer.length - 2 - 1);
					System.arraycopy(tempBuf1,  0,  tempBuffer,  2,  tempBuf1.length-2);
				}
				else
				{
					// Otherwise the digit goes in front: "{C123X" continues as "3X", and the final
					// output is '{', 'C', 12, '3', 'X'.
					System.arraycopy(tempBuffer,  0,  tempBuf1,  1,  tempBuffer.length-1);
					System.arraycopy(tempBuf1,  0,  tempBuffer,  0,  tempBuffer.length);
				}
			}
			text = new String(tempBuffer);
		}
		if(text.indexOf("{C") < 0)
		{
			// Text with no remaining marker is copied unchanged after the packed output.
			System.arraycopy( text.getBytes(), 0, returnData, offset, text.length());
		    offset += text.length();
		}
		else{
			if( offset == 0 )
			{
				offset += 2;
			}
		}
		length[0] = offset;
		return returnData;
	}
	
	/**
	 * Each byte becomes two lowercase hex digits with a space before it, so {0x1b, 0x40} gives "
	 * 1b 40".
	 */
	public String bytesToSpacedHex(byte[] bytes) {
		String result = "";

		for (int i = 0; i < bytes.length; i++) {
			String str = Integer.toHexString(bytes[i] & 0xFF);
			if (str.length() == 1) {
				str = "0" + str;
			}
			result += " " + str;
		}
		return result;
	}
	
	/**
	 * Looks the character up among the uppercase hex digits and returns its position. Lowercase or
	 * non-hex characters give -1.
	 */
	public static int hexChToInt(final char ch)
	{
		String initial  = "0123456789ABCDEF";
		return (byte) initial.indexOf(ch); 
	}
	
	/**
	 * Clamps len to the array size. Output is uppercase with no separators, so {0x0A, 0xFF} gives
	 * "0AFF".
	 */
	public static String bytesToHexString(byte[] src, int len){
		if( src.length < len )	len = src.length;
		StringBuffer sb = new StringBuffer(len);
		for(int i = 0; i < len; ++i){
			byte byt = src[i];
			String h = Integer.toHexString(byt & 0xFF);
			if(h.length() < 2)
				sb.append(0);
			sb.append(h.toUpperCase());
		}
		return sb.toString();
	}
	
	/**
	 * Has an empty body, so every Log(name, msg) call in this class does nothing. Only the Log.d
	 * and Log.e calls reach the Android log.
	 */
	public static void Log(String funcname, String msg)
	{
	}
	
	public static byte[] barPrint1Dimension( int x0, int lineHeight, String pszInfo, int nBytesOfBuffer,
				  int nType, int nWidthX, int nHeight, int nHriFontType, int nHriFontPosition )
	{
		// A height of 0 is replaced by 60 before validation.
		if(nHeight == 0 )
			nHeight = 60;
		byte[] data = null;
		if ( nType < 65 || nType > 73 || nWidthX < 2 || nWidthX > 6 
			|| nHeight < 1 || nHeight > 255 || nHriFontType < 0 || nHriFontType > 1
			|| nHriFontPosition < 0 || nHriFontPosition > 3 || nBytesOfBuffer < 1 )
		{
			Log.e(LOG_TAG, "_barcodePrint1Dimension---parameter error, nType:"+nType+
					" nWidthX:"+nWidthX+" nHeight:"+nHeight+" nHriFontType:"+nHriFontType+
					" nBytesOfBuffer:"+ nBytesOfBuffer);
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		
		// Each type from 65 to 73 has its own allowed data length. For example, type 67 needs 12
		// or 13 bytes and type 70 needs an even count.
		if ( nType == 65 && (nBytesOfBuffer < 11 || nBytesOfBuffer > 12) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 66 && (nBytesOfBuffer < 11 || nBytesOfBuffer > 12) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 67 && (nBytesOfBuffer < 12 || nBytesOfBuffer > 13) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 68 && (nBytesOfBuffer < 7 || nBytesOfBuffer > 8) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 69 && (nBytesOfBuffer < 1 || nBytesOfBuffer > 255) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 70 && (nBytesOfBuffer < 1 || nBytesOfBuffer > 255 || nBytesOfBuffer % 2 != 0) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 71 && (nBytesOfBuffer < 1 || nBytesOfBuffer > 255) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 72 && (nBytesOfBuffer < 1 || nBytesOfBuffer > 255) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		else if ( nType == 73 && (nBytesOfBuffer < 2 || nBytesOfBuffer > 255) ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		
		int[] tmpLen = new int[1]; 
		
		// For type 73, the text is first packed by encodeMixedText, and the data length is
		// replaced by the packed length.
		if ( nType == 73 ) {
			//Code128
			byte[] retData = encodeMixedText(pszInfo, tmpLen);
			byte[] tmpData = new byte[tmpLen[0]];
			System.arraycopy(retData, 0, tmpData, 0, tmpLen[0]);
			
			if( retData != null )
			{
				pszInfo = new String(tmpData);
			}
			nBytesOfBuffer = tmpLen[0]; 
		}
	
		byte[] buffer = null;
		try 
		{
			buffer = pszInfo.getBytes("GB18030");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log("Esc_BarPrint1Dimension", "null");
    		return data;
		}
		
		// Encoded text shorter than the declared length is rejected. Longer text is accepted, but
		// only its first nBytesOfBuffer bytes are copied.
		if ( buffer.length < nBytesOfBuffer ) {
			Log("Esc_BarPrint1Dimension", "null");
        	return data;
		}
		
		// Parts are joined in a fixed order: position (8 bytes), bar width, height, HRI font, HRI
		// position (3 bytes each), type and length (4 bytes), then the data. Type 67 with 12 data
		// bytes gives 36 bytes in total.
		byte[] barPosXY = setPosition(x0, lineHeight );
		byte[] bar_Lenght = setBarWidth(nWidthX);
		byte[] bar_Height = setBarHeight(nHeight);
		byte[] bar_FontType = setBarFontType(nHriFontType);
		byte[] bar_FontPos = setBarFontPosition(nHriFontPosition);
		byte[] bar_Type_Len = setBarPrint1DimensionParams(nType, nBytesOfBuffer);
		
		data = new byte[ barPosXY.length + bar_Lenght.length + bar_Height.length + bar_FontType.length
				+ bar_FontPos.length + bar_Type_Len.length + nBytesOfBuffer];
		int i = 0;
		for(int k = 0; k < barPosXY.length; k++)
		{
			data[i] = barPosXY[k];
			i++;
		}
		for(int k = 0; k < bar_Lenght.length; k++)
		{
			data[i]= bar_Lenght[k];
			i++;
		}
		for(int k = 0; k < bar_Height.length; k++)
		{
			data[i] = bar_Height[k];
			i++;
		}
		for(int k = 0; k < bar_FontType.length; k++)
		{
			data[i] = bar_FontType[k];
			i++;
		}
		for(int k = 0; k < bar_FontPos.length; k++)
		{
			data[i] = bar_FontPos[k];
			i++;
		}
		for(int k = 0; k < bar_Type_Len.length; k++)
		{
			data[i] = bar_Type_Len[k];
			i++;
		}
		for(int k = 0; k < nBytesOfBuffer; k++)
		{
			data[i] = buffer[k];
			i++;
		}
		Log("Esc_BarPrint1Dimension", bytesToHex(data));
		return data;
	}
	
	/**
	 * Uppercases the input first, so lowercase hex is accepted. An odd-length string drops its
	 * last character: "ABC" gives {0xAB}. Null or empty input returns null.
	 */
	public static byte[] hexToBytes(String tranString)
	{
		if(tranString == null || tranString.equals(""))
		{
			return null;
		}
		tranString = tranString.toUpperCase();
		byte[] tran = null;
		int length =tranString.length()/2;
		char[] valueCh = tranString.toCharArray();
		
		tran = new byte[length];
		
		for(int j =0; j < length; j++ )
		{
			
			tran[j] = (byte) ((hexChToInt(valueCh[j * 2])<< 4)|(hexChToInt(valueCh[j * 2 + 1])));
			
		}
		
		return tran;
		
		
	}
	
	
	public static byte[] printQR( int x, int y, String pszInfo, int nBasicElementWidth )
	{
		int DecodeLen;
		byte  codePosXY[] , moveBasicValue[] , retComm[];
		byte[] retData = null;
		byte[] infoData = null;
		DecodeLen = 0;

		// Out-of-range widths fall back to 5 instead of failing.
		if( nBasicElementWidth < 1 || nBasicElementWidth > 10 ) {
			nBasicElementWidth = 5;
		}

		Log.d(LOG_TAG, "barcodePrintQR---enter,parameter:pszInfo:"+pszInfo+";x0:"+x+";BasicElementWidth:"+nBasicElementWidth+
				";SymbolType:2;iLanguageMode:0;nBytesOfBuffer:"+0);
		// 该函数通过设置二维码起点位置坐标打印QRCODE
		try {
			// The length is the GB18030 byte count, not the char count, so multibyte characters
			// count more than once.
			DecodeLen = pszInfo.getBytes("GB18030").length;
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Log("Esc_PrintQR", "null");
			return null;
		}
		if (DecodeLen < 1 || pszInfo.length() <= 0) {
			Log.e(LOG_TAG,
					"barcodePrintQR---parameter error,pszInfo = " + pszInfo);
			Log("Esc_PrintQR", "null");
			return null;
		}

		// get QR data buffer
		try {
			infoData = pszInfo.getBytes("GB18030");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log("Esc_PrintQR", "null");
			return null;
		}
		
		if (infoData.length < DecodeLen) {
			Log("Esc_PrintQR", "null");
			return null;
		}

		
		codePosXY = setPosition(x, y);
		moveBasicValue = setQrParameters(nBasicElementWidth);
		// Type 76 builds the 7-byte header whose count byte is DecodeLen + 3.
		retComm = barcodePrint2Dimension(76, DecodeLen);
		// The array is one byte longer than the parts written into it, so its final byte stays 0.
		// For "ABC", the size is 8 + 6 + 7 + 3 + 1 = 25.
		retData = new byte[codePosXY.length + moveBasicValue.length + retComm.length + DecodeLen + 1];
		int i = 0;
		for(int j = 0; j < codePosXY.length; j++)
		{
			retData[i] = codePosXY[j];
			i++;
		}
		for(int j = 0; j < moveBasicValue.length; j++)
		{
			retData[i] = moveBasicValue[j];
			i++;
		}
		for(int j = 0; j < retComm.length; j++)
		{
			retData[i] = retComm[j];
			i++;
		}
		for(int j = 0; j < DecodeLen; j++)
		{
			retData[i] = infoData[j];
			i++;
		}
		Log("Esc_PrintQR", bytesToHex(retData));
		return retData;
	}
	
	public static byte[] clearBuffer() {
		Log("Esc_ClearBuffer", bytesToHex(CMD_CLEAR_BUFFER));
		return CMD_CLEAR_BUFFER;
	}
	
    private char[] decodeUtf8(byte[] utf8meg){
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bBuffer = ByteBuffer.allocate(utf8meg.length);
        bBuffer.put(utf8meg);
        ((Buffer) bBuffer).flip();
        // The flip just before this line switches the buffer from writing to reading; without it,
        // decoding would start at the end and produce no characters.
        CharBuffer cBuffer = cs.decode(bBuffer);
        return cBuffer.array();
    }
    
    /**
     * Concatenates position (8 bytes), font type (3), magnification (3) and the GB18030 text
     * bytes, in that order. The fontType and magnification factors follow the range rules of
     * selectFontType and setFontMagnify.
     */
    public static byte[] printText(int x, int y, int fontType, int reserved1, int widthTimes, int heightTimes,
    		int reserved2, String text)
    {
    	byte[] posXY = setPosition(x, y);
    	byte[] font = selectFontType(fontType);
    	byte[] magnify = setFontMagnify(widthTimes, heightTimes);
    	byte[] textData;
    	try {
    		textData = text.getBytes("GB18030");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    		return null;
    	}
    	
    	byte[] data = new byte[posXY.length + font.length + magnify.length + textData.length];
    	int i = 0;
    	for(int k = 0; k < posXY.length; k++)
    	{
    		data[i] = posXY[k];
    		i++;
    	}
    	for(int k = 0; k < font.length; k++)
    	{
    		data[i] = font[k];
    		i++;
    	}
    	for(int k = 0; k < magnify.length; k++)
    	{
    		data[i] = magnify[k];
    		i++;
    	}
    	for(int k = 0; k < textData.length; k++)
    	{
    		data[i] = textData[k];
    		i++;
    	}
    	Log("Esc_PrintText", bytesToHex(data));
    	return data;
    }
    
    /**
     * Produces lowercase hex pairs, each followed by a space, so {0x1b, 0x40} gives "1b 40 ". Null
     * or empty input returns null.
     */
    public static String bytesToHex(byte[] bytes)
    {
    	StringBuilder builder = new StringBuilder("");
    	if (bytes != null && bytes.length > 0) {
    		for (int i = 0; i < bytes.length; i++) {
    			String hex = Integer.toHexString(bytes[i] & 0xFF);
    			if (hex.length() < 2) {
    				builder.append(0);
    			}
    			builder.append(hex + " ");
    		}
    		return builder.toString();
    	}
    	return null;
    }
    
    /**
     * The weights 76 + 150 + 30 sum to 256, so the shift by 8 gives a weighted average in 0..255.
     * For example, (200, 100, 50) gives 31700 >> 8 = 123, and white gives 255.
     */
    public static int grayLevel(int r, int g, int b){
        int tr = 76 * r;
        int tg = 150 * g;
        int tb = 30 * b;
        return (tr + tg + tb) >> 8;
    }
	     		 
    public static byte pixelToBit(int x, int y, Bitmap bitmap){
		int pixel = bitmap.getPixel(x, y);
		int red = (pixel & 0x00FF0000) >> 16; 
		int green = (pixel & 0x0000FF00) >> 8; 
		int blue = pixel & 0x000000FF; 
		int gray = grayLevel(red, green, blue);
		
		// Pixels darker than 128 become a printed dot (1).
		return (gray < 128) ? (byte)1 : (byte)0;
	}
    
    public static byte pixelToBitFromArray(int x, int y, int w, int[] pixels){
		int pixel = pixels[x + y * w];
		int red = (pixel & 0x00FF0000) >> 16; 
		int green = (pixel & 0x0000FF00) >> 8; 
		int blue = pixel & 0x000000FF; 
		int gray = grayLevel(red, green, blue);

		// Uses a lighter cutoff of 200, so mid-grey pixels such as gray level 150 still print here
		// but not in pixelToBit.
		return (gray < 200) ? (byte)1 : (byte)0;
	}
    
    /**
     * Builds the same 24-dot band format as rasterImagePrint2, but reads pixels one at a time with
     * the 128 cutoff and ends each band with CR LF instead of a feed and reposition.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int printWidth)
	{
    	byte[] printCommand;
		int maxWidth;
		int realWidth;
		
        // Only a printWidth of exactly 80 allows 480 columns; any other value allows 360.
        if (printWidth == 80) {
        	maxWidth = 480;
        }
    	else {
    		maxWidth = 360;
    	}
        
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int nLineBlock = (height + 23)/ 24;
        
        if (width <= maxWidth) {
        	realWidth = width;
        } else {
           	realWidth = maxWidth;
        }
        
        // Each band is 5 header bytes, 3 bytes per column, and 2 line-end bytes, hence the 7.
        printCommand = new byte[(realWidth * 3 + 7) * nLineBlock];
        
        int offset = 0;
		for (int blocks = 0; blocks < nLineBlock; blocks++) {
			printCommand[offset++] = 0x1b;
			printCommand[offset++] = 0x2a;//n = 42
			printCommand[offset++] = 33;//m = 33
			printCommand[offset++] = (byte) (realWidth % 256); // nL
			printCommand[offset++] = (byte) (realWidth / 256); // nH
			// For 24xn bit image data
			for (int x = 0; x < realWidth; ++x) {
				for (int k = 0; k < 3; ++k) {
					byte slice = 0;
					for (int b = 0; b < 8; ++b) {
						int y = blocks * 24 + k * 8 + b;
						if (y < height)
						{
							byte bit = pixelToBit(x, y, bitmap);
							slice |= bit << (7 - b);
						}
					}
					printCommand[offset++] = slice;
				}
			}
			printCommand[offset++] = 0x0d;
			printCommand[offset++] = 0x0a;
    	}
	
        return printCommand;
	}
    
    // Scales the bitmap down to the printable width of the paper (80 mm or narrower)
    public static Bitmap scaleBitmapForPaper(Bitmap bitmap, int printWidth)
    {
    	float scale;
    	int realWidth;
    	int width  = bitmap.getWidth();
    	int height = bitmap.getHeight();
    	
    	// For 80 mm paper, widths below 576 are kept (scale 1) and wider images shrink to 552. For
    	// example, 1104 pixels scales by 0.5. Other paper keeps widths below 384 and shrinks wider
    	// ones to 360.
    	if(printWidth == 80)
    	{
    		if(width < 576)
    		{
    			realWidth = width;
    			scale = realWidth / (float)width;
    		} else {
    			realWidth = 552;
    			scale = realWidth / (float)width;
    		}
    	}else {
    		if(width < 384)
    		{
    			realWidth = width;
    			scale = realWidth / (float)width;
    		}else {
    			realWidth = 360;
    			scale = realWidth / (float)width;
    		}
    	}
  	
    	Matrix matrix = new Matrix();
    	matrix.postScale(scale, scale);
    	
    	// The same scale is applied to both axes, so the height keeps its ratio, and filtering is
    	// enabled.
    	Bitmap rsBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    	
    	return rsBitmap;
    }
    
    public static byte[] setSpeed(String speed)
    {
    	byte[] ret = new byte[9];
    	for(int i = 0; i < 9; i++)
    	{
    		ret[i] = CMD_SPEED[i];
    	}
    	// Any string other than "6" writes 0x64 at index 6, and "6" keeps the template byte. A
    	// null speed throws NullPointerException.
    	if (!speed.equals("6"))
    	{
    		ret[6] =(byte)0x64;
    	}
    	Log("Esc_SetSpeed", bytesToHex(ret));
    	return ret;
    }

}
