/*
 * Stores and reads hotkey rows in hotkey_table, each identified by the pair class_no and iIndex.
 * Most methods build a DBOpenHelper from comm_funs.getContext() and the Lb_Keys database name and
 * version, use the writable database, and close it in a finally block. add works as an upsert: it
 * calls Exists, then either update or an insert. Reads copy cursor rows into hotkey objects
 * through setCursorToModel, or through setCursorToClassModel for the class list.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.hotkey;

public class dal_hotkey {
	
	/**
	 * Concatenated into every SQL string below; the where values themselves are passed as bound
	 * arguments.
	 */
	private String Table_Name = "hotkey_table";
	
    /**
     * True when at least one row matches both class_no and iIndex, with iIndex bound as its
     * decimal text; a null cursor gives false.
     */
    public boolean Exists(String class_no,int iIndex) {
		
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(Table_Name, null, "class_no=? and iIndex=?",new String[] {class_no,String.valueOf(iIndex)}, null, null, null);
		boolean result = false;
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
	 * Upsert on (class_no, iIndex): an existing row is rewritten through update, otherwise all
	 * four fields are inserted. Returns update's result, or true after an insert; a failing insert
	 * throws from execSQL instead of returning false.
	 */
	public  boolean add(final hotkey model) {
		boolean result = true;
		
		if (Exists(model.class_no,model.iIndex) == true){
			result = update(model);
		}else{
		    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		    SQLiteDatabase db = openHelper.getWritableDatabase();
			try{
			    db.execSQL(" insert into "+ Table_Name +"(class_no,class_name,item_no,iIndex) values(?,?,?,?)",
			    		  new String[]{model.class_no,model.class_name,model.item_no,String.valueOf(model.iIndex)});
			}finally{
	    		db.close();
			}
		}
		return result;
	}
	
	/**
	 * Rewrites class_name and item_no of the row matching class_no and iIndex, and returns true
	 * even when no row matched. Unlike the other methods, it takes its database from
	 * comm_funs.getSqliteDb() and does not close it.
	 */
	public  boolean update(final hotkey model){
	    SQLiteDatabase db =comm_funs.getSqliteDb();	    
		db.execSQL("update "+ Table_Name +" set class_name=?,item_no=? where class_no=? and iIndex=?",
				  new String[]{model.class_name,model.item_no,model.class_no,String.valueOf(model.iIndex)});
		return true;
	}
	
	/**
	 * First row for class_no and iIndex, or null when nothing matches or the cursor is null, so
	 * callers must check for null.
	 */
	public  hotkey getModel(String class_no,int iIndex){
		hotkey model = new hotkey();
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, "class_no=? and iIndex=?", new String[]{class_no,String.valueOf(iIndex)}, null, null, null);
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
	 * Deletes every hotkey row.
	 */
	public boolean clearData(){
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
			db.execSQL("delete from "+ Table_Name);
		}finally{
			db.close();
		}
		return true;
	}
	
	/**
	 * wherestr is the whole selection with no bound arguments, so it must be a complete SQL
	 * condition, and null selects all rows. keyfld is the ORDER BY clause. iType is not read. No
	 * match gives an empty list, not null.
	 */
	public ArrayList<hotkey> getList(int iType,String wherestr,String keyfld){
		ArrayList<hotkey> olist = new ArrayList<hotkey>();
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, wherestr, null, null, null,keyfld);
        if (null != cursor){
        	try{
	    	    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
	    	    	do{
	    		    	hotkey model = new hotkey();
		    	    	setCursorToModel(cursor,model);
		    	    	olist.add(model);
	    	    	}while(cursor.moveToNext());
	    	    }
        	}finally {
        		cursor.close();
        		db.close();
        	}
        }
        return olist;
	}

	/**
	 * A DISTINCT query over class_no and class_name, ordered by class_no, so ten hotkeys in one
	 * class give one entry, while a class_no stored under two names gives two. item_no and iIndex
	 * keep the hotkey defaults.
	 */
	public ArrayList<hotkey> getClassModelList(){
		ArrayList<hotkey> olist = new ArrayList<hotkey>();
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(true,Table_Name, new String[] {"class_no","class_name"}, null, null, null, null,"class_no","");
        if (null != cursor){
        	try{
	    	    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
	    	    	do{
	    		    	hotkey model =new hotkey();
		    	    	setCursorToClassModel(cursor,model);
		    	    	olist.add(model);
	    	    	}while(cursor.moveToNext());
	    	    }
        	}finally {
        		cursor.close();
        		db.close();
        	}
        }
        return olist;
	}

	/**
	 * Copies all four columns of the cursor's current row, so the cursor must already be
	 * positioned and must contain every one of these columns.
	 */
	public void setCursorToModel(Cursor cursor, hotkey model) {
		model.class_no = cursor.getString(cursor.getColumnIndex("class_no"));
		model.class_name = cursor.getString(cursor.getColumnIndex("class_name"));
		model.item_no = cursor.getString(cursor.getColumnIndex("item_no"));
		model.iIndex = cursor.getInt(cursor.getColumnIndex("iIndex"));
	}
	
	/**
	 * Reads only the two columns that getClassModelList selects.
	 */
	public void setCursorToClassModel(Cursor cursor, hotkey model) {
		model.class_no = cursor.getString(cursor.getColumnIndex("class_no"));
		model.class_name = cursor.getString(cursor.getColumnIndex("class_name"));
	}
}
