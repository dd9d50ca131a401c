/*
 * Persists label layout elements in labstyle_table: one row per element, holding its type, text,
 * position, size, rotation, font size, alignment and labNo, and identified by mID. Unlike the
 * other tables here, add always inserts and update rewrites by mID, so the caller picks which one
 * to use. clearData removes either every row or only the rows matching a condition. Reads go
 * through setCursorToModel, which narrows numeric columns to byte or short and raises some
 * negative results to zero.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.labStyle;

public class dal_labstyle {
	
	private String Table_Name = "labstyle_table";
	
	/**
	 * True only when the cursor is non-null and holds a row with this mID. Integer.toString
	 * unboxes mID, so a null argument throws a NullPointerException.
	 */
	public boolean Exists(Integer mID) {
		boolean result = true;
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(Table_Name, null, "mID=?", new String[]{Integer.toString(mID)}, null, null, null);
		if (null != cursor){
			try {
				if (cursor.getCount() < 1) {
					result = false;
				} 
			} finally {
				cursor.close();	        		
				db.close();
			}
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Deletes every style row.
	 */
	public boolean clearData(){
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
		    db.execSQL("delete from "+Table_Name);
		}finally{
			db.close();
		}
		return true;
	}
	
	/**
	 * fldstr is appended after WHERE, so it must be a complete SQL condition; for example
	 * "labNo=3" removes only label 3's elements.
	 */
	public boolean clearData(String fldstr){
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
			db.execSQL("delete from "+Table_Name+" where "+fldstr);
		}finally{
			db.close();
		}
		return true;
	}
		
	/**
	 * Inserts a new row every time, with no existence check. mID is not in the column list, so the
	 * caller cannot set it here. Each number is bound as its decimal string.
	 */
	public boolean add(final labStyle model) {
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{		
			db.execSQL("insert into labstyle_table(labType,txtValue,xPoint,yPoint,iWidth,iHeight,rotate,fontsize,iAlign,labNo) values(?,?,?,?,?,?,?,?,?,?)",
					   new String[]{Integer.toString(model.labType),model.txtValue,Integer.toString(model.xPoint),Integer.toString(model.yPoint),Integer.toString(model.iWidth),Integer.toString(model.iHeight),Integer.toString(model.rotate),Integer.toString(model.fontsize),Integer.toString(model.iAlign),Integer.toString(model.labNo)});		
		}finally{
			db.close();
		}
		return true;
	}
	
	/**
	 * Rewrites all ten columns of the row whose mID equals model.mID; when no row matches, nothing
	 * changes and it still returns true.
	 */
	public  boolean update(final labStyle model) {
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
			db.execSQL("update labstyle_table set labType=?,txtValue=?,xPoint=?,yPoint=?,iWidth=?,iHeight=?,rotate=?,fontsize=?,iAlign=?,labNo=? where mID=?",
					   new String[]{Integer.toString(model.labType),model.txtValue,Integer.toString(model.xPoint),Integer.toString(model.yPoint),Integer.toString(model.iWidth),Integer.toString(model.iHeight),Integer.toString(model.rotate),Integer.toString(model.fontsize),Integer.toString(model.iAlign),Integer.toString(model.labNo),Integer.toString(model.mID)});
		}finally{
			db.close();
		}
		return true;
	}
	
	/**
	 * Row for mID, or null when it is absent; a null mID throws on unboxing.
	 */
	public labStyle getModel(Integer mID) {
		labStyle model = new labStyle();

	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, "mID=?", new String[]{Integer.toString(mID)}, null, null, null);
        if (null != cursor){
        	try {
	    	    if (cursor.getCount() >= 1) {
	    	    	if (cursor.moveToFirst()) {
	    	    		setCursorToModel(cursor,model);
	    	    	}
	    	    } else { 
	    			model = null;
	    		}
        	}finally {
        		cursor.close();	        		
        		db.close();
        	}
        }else{
        	model = null;
        }    
        return model;
	}
	
	/**
	 * wherestr is an unbound selection and keyfld the ORDER BY, so getList(0, "labNo=1", "mID")
	 * returns label 1's elements in mID order. iType is not read.
	 */
	public ArrayList<labStyle> getList(int iType,String wherestr,String keyfld) {
    	ArrayList<labStyle> olist = new ArrayList<labStyle>();
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, wherestr, null, null, null,keyfld);
	    if (null != cursor){
	    	try{
		        if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
		            do{
		    	    	labStyle model = new labStyle();
		    	    	setCursorToModel(cursor,model);
		    	    	olist.add(model);
		            }while(cursor.moveToNext());    
		    	 }
	    	}finally{
        		cursor.close();	        		
        		db.close();
        	}
        }
        return olist;
	}
	
	/**
	 * Fetches at most one row; true when wherestr matches any element.
	 */
	public boolean checkExists(String wherestr){
		boolean result = false;
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, wherestr, null, null,null,null,"1");
        if (null != cursor){
        	try{ 
	        	if (cursor.getCount() >= 1) {
	        		result = true;
	    		}
        	}finally {
        		cursor.close();	        		
        		db.close();
        	}
        }
        return result;
	}
	
	/**
	 * Every integer column is cast to byte, except labNo, which is cast to short, so stored values
	 * outside -128..127 wrap; for example, 200 becomes -56. Afterwards only rotate, fontsize and
	 * iAlign are raised to 0 when negative. A stored font size of 200 therefore reads back as 0,
	 * while xPoint, yPoint, iWidth and iHeight keep the wrapped value.
	 */
	public void setCursorToModel(Cursor cursor, labStyle model) {
		model.mID = cursor.getInt(cursor.getColumnIndex("mID"));
		model.labType = (byte)cursor.getInt(cursor.getColumnIndex("labType"));
		model.txtValue = cursor.getString(cursor.getColumnIndex("txtValue"));
		model.xPoint = (byte)cursor.getInt(cursor.getColumnIndex("xPoint"));
		model.yPoint = (byte)cursor.getInt(cursor.getColumnIndex("yPoint"));
		model.iWidth = (byte)cursor.getInt(cursor.getColumnIndex("iWidth"));
		model.iHeight = (byte)cursor.getInt(cursor.getColumnIndex("iHeight"));
		model.rotate = (byte)cursor.getInt(cursor.getColumnIndex("rotate"));
		model.labNo = (short)cursor.getInt(cursor.getColumnIndex("labNo"));
		if(model.rotate < 0){
			model.rotate = 0;
		}
		model.fontsize =(byte)cursor.getInt(cursor.getColumnIndex("fontsize"));
		if(model.fontsize < 0){
			model.fontsize = 0;
		}
		model.iAlign =(byte)cursor.getInt(cursor.getColumnIndex("iAlign"));
		if(model.iAlign < 0){
			model.iAlign = 0;
		}
	}
	
}
