/*
 * A key-value settings store in parameter_table, where each keyId maps to a string keyValue.
 * saveKeyValue and add write through an upsert that calls Exists first, then either updates
 * keyValue or inserts the pair. getKeyValue and getKeyValueDef read through getModel. Each call
 * opens and closes its own database through DBOpenHelper.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Parameter;

public class dal_parameter {
	
	private String Table_Name = "parameter_table";
	
	/**
	 * True only for a non-null cursor holding at least one row with this keyId.
	 */
	public boolean Exists(String keyId){
		boolean result = true;		
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.query(Table_Name, null, "keyId=?", new String[]{keyId}, null, null, null);
		if (null != cursor){				
			try{
				int cc = cursor.getCount();
				if (cc < 1){
					result = false;
				}
			}finally{
				cursor.close();	  
				db.close();
			}
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Upsert: update when keyId exists, otherwise insert. Returns update's result, or true after
	 * an insert.
	 */
	public boolean add(Parameter pa){
		boolean result = true;
		if (Exists(pa.keyId)){
			result = update(pa);
		}else{
		    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		    SQLiteDatabase db = openHelper.getWritableDatabase();
			try{
			    db.execSQL(" insert into parameter_table(keyId,keyValue) values(?,?)",
			    		  new String[]{pa.keyId,pa.keyValue});
			}finally{
	    		db.close();
			}
		}
		return result;
	}
	
	/**
	 * Replaces keyValue for keyId, and returns true even when no row matched.
	 */
	public boolean update(Parameter model){
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
	    SQLiteDatabase db = openHelper.getWritableDatabase();
		try{
		    db.execSQL(" update parameter_table set keyValue=? where keyId=?",
			    	  new String[]{model.keyValue,model.keyId});		
		}finally{
    		db.close();
		}
		return true;
	}
	
	/**
	 * Returns null when keyId is absent. The Parameter(keyId, "") built first is returned only
	 * when a row exists, after setCursorToModel overwrites its fields from that row.
	 */
	public Parameter getModel(String keyId){
		Parameter model = new Parameter(keyId,"");	    
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, "keyId=?", new String[]{keyId}, null, null, null);       
        if (null != cursor){
    	    try {
	    	    if (cursor.getCount() >= 1) {
	    	    	if (cursor.moveToFirst()) {
	    	    		setCursorToModel(cursor,model);
	    	    	}
	    	    }else{
	    	    	model = null;
	    	    }
    	    }finally{
    		    cursor.close();
    		    db.close();
    		}
        }else{
        	model = null;
        }
        return model;
	}
	
    /**
     * A missing key gives an empty string, so it looks the same as a stored empty value; a row
     * whose keyValue is NULL returns null.
     */
    public String getKeyValue(String keyId){
    	String result = "";
    	Parameter model = getModel(keyId);
    	if (model != null){
    		result = model.keyValue;
    	}
    	return result;
    }
    
    /**
     * Like getKeyValue, but a missing key returns def; for example, getKeyValueDef("k", "9100")
     * gives "9100" until a value for "k" is saved.
     */
    public String getKeyValueDef(String keyId,String def){
    	String result = def;
    	Parameter model = getModel(keyId);
    	if (model != null){
    		result = model.keyValue;
    	}
    	return result;
    }
	
	/**
	 * Creates or overwrites the value for keyId through add's upsert.
	 */
	public boolean saveKeyValue(String keyId,String keyValue){		
		return add(new Parameter(keyId,keyValue));
	}
	
	/**
	 * wherestr is an unbound selection and keyfld the ORDER BY. iType is not read. No match gives
	 * an empty list.
	 */
	public ArrayList<Parameter> getList(int iType,String wherestr,String keyfld) {
    	ArrayList<Parameter> olist = new ArrayList<Parameter>();	  
	    DBOpenHelper openHelper = new  DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase db = openHelper.getWritableDatabase();
        Cursor cursor = db.query(Table_Name, null, wherestr, null, null, null,keyfld);
	    if (null != cursor){
	    	try{
		        if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
		            do{
		            	Parameter model = new Parameter("","");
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
	 * Reads keyId and keyValue from the current cursor row.
	 */
	public void setCursorToModel(Cursor cursor, Parameter model) {
		model.keyId = cursor.getString(cursor.getColumnIndex("keyId"));
		model.keyValue = cursor.getString(cursor.getColumnIndex("keyValue"));
	}

}
