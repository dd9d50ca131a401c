/*
 * Maps each label_no to a code_no in labcode_table. Every method opens its own DBOpenHelper with
 * the Lb_Keys database name and version, and closes the database in a finally block. add is an
 * upsert: it checks Exists, then either replaces code_no or inserts a new pair. getModel and
 * getList build label_code objects through setCursorToModel, and checkExists tests an arbitrary
 * condition.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.label_code;

public class dal_labelcode {
	
	private String Table_Name = "labcode_table";
	
	/**
	 * True when any row has this label_no; a null cursor gives false.
	 */
	public boolean Exists(String label_no) {
		boolean result = false;
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(Table_Name, null, "label_no=?",new String[] {label_no}, null, null, null);
		if (null != cursor){
			try {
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
	 * Removes every label-to-code row and returns true.
	 */
	public boolean clearData() {
	    boolean result = true;
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
			db.execSQL("delete from "+Table_Name);
		}finally{
			db.close();
		}
		return result;
	}
	
	/**
	 * Upsert by label_no: an existing label has its code_no replaced, and a new one is inserted.
	 * The Exists check and the insert each open and close the database separately.
	 */
	public boolean add(label_code label) {
		boolean result = true;
		
		if (Exists(label.label_no)){
			result = update(label);
		}else{
		    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		    SQLiteDatabase db = openHelper.getWritableDatabase();
			try{
			    db.execSQL("insert into labcode_table(label_no,code_no) values(?,?)",
			    		  new String[]{label.label_no,label.code_no});
			}finally{
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Sets code_no on every row with this label_no, and returns true even when no row matched.
	 */
	public boolean update(label_code label){
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
		    db.execSQL("update "+ Table_Name +" set code_no=? where label_no=?",
		    		   new String[]{label.code_no,label.label_no});		
		}finally{
			db.close();
		}
		return true;
	}
	
	/**
	 * First row for label_no, or null when there is none or the cursor is null.
	 */
	public label_code getModel(String label_no) {
		label_code model = new label_code();
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, "label_no=?", new String[]{label_no}, null, null, null);
        if (null != cursor){
        	try{
	    	    if (cursor.getCount() >= 1) {
	    	    	if (cursor.moveToFirst()) {
	    	    		setCursorToModel(cursor,model);
	    	    	}
	    	    }else{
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
	 * wherestr is the raw selection with no bound arguments, and keyfld is the ORDER BY clause;
	 * null for either means no filter or no ordering. iType is not read. No match gives an empty
	 * list.
	 */
	public ArrayList<label_code> getList(int iType,String wherestr,String keyfld) {
    	ArrayList<label_code> list = new ArrayList<label_code>();
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, wherestr, null, null, null,keyfld);
        if (null != cursor){
        	try{
	    	    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
	    	    	do{
	    		    	label_code model = new label_code();
		    	    	setCursorToModel(cursor,model);
		    	    	list.add(model);
	    	    	}while(cursor.moveToNext());
	    	    }
        	}finally {
        		cursor.close();	        		
        		db.close();
        	}
        }
        return list;
	}
	
	/**
	 * Takes the same raw wherestr as getList, but with a limit of "1", so at most one row is
	 * fetched. Returns true when the condition matches anything.
	 */
	public boolean checkExists(String wherestr){
		boolean result = false;
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, wherestr, null, null,null,null,"1");
        if (null != cursor) {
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
	 * Reads label_no and code_no from the current cursor row.
	 */
	public void setCursorToModel(Cursor cursor, label_code model) {
		model.label_no = cursor.getString(cursor.getColumnIndex("label_no"));
		model.code_no = cursor.getString(cursor.getColumnIndex("code_no"));
	}
	
}
