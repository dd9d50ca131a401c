/*
 * Saves label layer styles as JSON text in the StyleData column of LayerStyle_table and parses
 * that text into LayerStyle objects. add and getList only move raw strings in and out of the
 * table, while getModel does the parsing without touching the database. Each database method opens
 * its own writable connection and closes it in a finally block. The string fields hold the JSON
 * key names that getModel reads.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.LayerStyle;

import org.json.JSONException;
import org.json.JSONObject;

public class dal_LayerStyle
{
	/**
	 * Only this field names a table; the string fields below are JSON keys, not column names.
	 */
	private String Table_Name = "LayerStyle_table";
	private String LayerType = "layerType";
	private String FieldName = "fieldName";
	private String LayerTitle = "layerTitle";
	private String iFontSize = "iFontSize";
	private String xPoint = "xPoint";
	private String yPoint = "yPoint";
	private String iWidth = "iWidth";
	private String iHeight = "iHeight";
	private String iFrame = "iFrame";
	private String iShape = "iShape";
	private String Align = "align";
	private String BarcodeType = "barcodeType";
	private String TextValue = "textValue";
	private String FilePath = "filePath";
	private String CodeType = "codeType";
	
	//存在
	public boolean Exists(String strKey)
	{
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// Matches on the whole JSON string, so two styles count as the same only when their text
		// is identical character for character.
		Cursor cur=sqlDB.query(Table_Name, null, "StyleData=?",new String[] {strKey}, null, null, null);
		try
		{
			if (cur==null) blExists= false;
			else
			if (cur.getCount()<1) blExists=false;	
		}
		finally
		{
			cur.close();
			sqlDB.close();
		}	
		return blExists;
	}	
	
	//新增數據
	public boolean add(String StyleData)
	{
		boolean result=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{			
		// No existence check happens here, so the same StyleData text can be stored more than
		// once.
		sqlDB.execSQL(" insert into LayerStyle_table(StyleData) values(?)",new String[]{StyleData}); 
		}
		finally
		{
			sqlDB.close();
		}			
		return result;
	}
		
	//獲取對象數據
	public LayerStyle getModel(String strJson)
	{
		LayerStyle rlt=new LayerStyle();
		try
		{
			// A key that is absent or holds JSON null is skipped, which leaves the LayerStyle
			// default for that field.
			JSONObject obj1=new JSONObject(strJson);
			if (!obj1.isNull(LayerType)) rlt.LayerType= obj1.getString(LayerType);
			if (!obj1.isNull(FieldName)) rlt.FieldName= obj1.getString(FieldName);
			if (!obj1.isNull(LayerTitle)) rlt.LayerTitle= obj1.getString(LayerTitle);
			// getInt also accepts a numeric string such as "12", but a value it cannot turn into
			// an int throws JSONException.
			if (!obj1.isNull(iFontSize)) rlt.iFontSize= obj1.getInt(iFontSize);
			if (!obj1.isNull(xPoint)) rlt.xPoint= obj1.getInt(xPoint);
			if (!obj1.isNull(yPoint)) rlt.yPoint= obj1.getInt(yPoint);
			if (!obj1.isNull(iWidth)) rlt.iWidth= obj1.getInt(iWidth);
			if (!obj1.isNull(iHeight)) rlt.iHeight= obj1.getInt(iHeight);
			if (!obj1.isNull(iFrame)) rlt.iFrame= obj1.getInt(iFrame);
			if (!obj1.isNull(iShape)) rlt.iShape= obj1.getInt(iShape);
			if (!obj1.isNull(Align)) rlt.Align= obj1.getString(Align);
			if (!obj1.isNull(BarcodeType)) rlt.BarcodeType= obj1.getString(BarcodeType);
			if (!obj1.isNull(TextValue)) rlt.TextValue= obj1.getString(TextValue);
			if (!obj1.isNull(FilePath)) rlt.FilePath= obj1.getString(FilePath);
			if (!obj1.isNull(CodeType)) rlt.CodeType= obj1.getInt(CodeType);
			return rlt;
		}
		catch(JSONException e)
		{
			// Malformed JSON, or a value of the wrong type under any key, gives null instead of a
			// partly filled object.
			rlt=null;	
			return rlt;
		}
	}
	
	//獲取對象數據列表
	public ArrayList<String> getList(int onlySign,String where,String orderby)
	{
		ArrayList<String> rlt=new ArrayList<String>();		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name,null,where,null,null,null,orderby);
		try
			{
			if (cur!=null && cur.getCount()>=1 && cur.moveToFirst())
			{
				do
				{
					// Each row adds its StyleData text unparsed; getModel is what turns one of
					// these strings into a LayerStyle.
					rlt.add(cur.getString(cur.getColumnIndex("StyleData")));
				}
				while (cur.moveToNext());
			}
		}
		finally
		{
			cur.close();
			sqlDB.close();
		}
		return rlt;
	}	
	
}
