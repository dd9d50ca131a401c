/*
 * Keeps attachment records in attach_table, keyed by the integer keyId, and maps each row to an
 * Attach with four string fields. add is an upsert built on Exists and update, and both getModel
 * and getList fill objects through setCursorToModel. Each method opens its own writable connection
 * through DBOpenHelper and closes it, with any cursor, in a finally block. Integer keys are turned
 * into strings with Integer.toString before binding, because these query and execSQL overloads
 * take string arguments.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Attach;

public class dal_attach
{
	private String Table_Name = "attach_table";	
	
	//是否存在
	public boolean Exists(Integer strKey)
	{
		// Becomes false only for a missing cursor or an empty result, so one or more rows with the
		// key give true.
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// Integer.toString unboxes strKey, so a null key throws NullPointerException before any
		// query runs.
		Cursor cur=sqlDB.query(Table_Name, null, "keyId=?",new String[] {Integer.toString(strKey)}, null, null, null);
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
	
	//清除整個表數據
	public boolean clearData()
	{
		boolean result=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
			// Deletes every row; the true result carries no information, since execSQL signals
			// failure by throwing.
			sqlDB.execSQL("delete from "+Table_Name);
		}
		finally
		{
			sqlDB.close();
		}			
		return result;
	}	
		
	//新增數據
	public boolean add(Attach schedule)
	{
		boolean result=true;
		// Exists opens and closes its own connection first, so the check and the later write are
		// not one transaction.
		if (Exists(schedule.keyId)) result= update(schedule);
		else
		{
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
		// keyId is bound as text, so 42 becomes "42"; the five values line up in order with the
		// five named columns.
		sqlDB.execSQL("insert into attach_table(keyId,attach_field1,attach_field2,attach_field3,attach_field4) " +
				"values(?,?,?,?,?)", new String[]{Integer.toString(schedule.keyId),schedule.attach_field1,schedule.attach_field2,schedule.attach_field3,schedule.attach_field4}); 
		}
		finally
		{
			sqlDB.close();
		}
		}
		return result;
	}
	
	//修改數據
	public boolean update(Attach schedule)
	{
		boolean result=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
		  // Binding order is the four fields in column order, followed by keyId for the where
		  // clause.
		  sqlDB.execSQL("update attach_table set attach_field1=?,attach_field2=?,attach_field3=?,attach_field4=? where keyId=?", new String[]{schedule.attach_field1,schedule.attach_field2,schedule.attach_field3,schedule.attach_field4,Integer.toString(schedule.keyId)});		  
		}		
		finally
		{
		  sqlDB.close();
		}			
		return result;
	}		
	
	
	//獲取對象數據
	public Attach getModel(Integer strKey)
	{
		Attach rlt=new Attach();
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "keyId=?",new String[] {Integer.toString(strKey)}, null, null, null);
		try
		{
			// Null for an unknown keyId; when several rows match, only the first is copied.
			if (cur==null) rlt=null;
			else
			if (cur.getCount()<1) rlt=null;
			else
			if (cur.moveToFirst())
				setCursorToModel(cur,rlt);
		}
		finally
		{
			cur.close();
			sqlDB.close();
		}	
		return rlt;
	}
	
	//獲取對象數據列表
	public ArrayList<Attach> getList(int onlySign,String where,String orderby)
	{
		ArrayList<Attach> rlt=new ArrayList<Attach>();		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// where is used as raw SQL with no bound arguments, and a null where and orderby return
		// all rows.
		Cursor cur=sqlDB.query(Table_Name,null,where,null,null,null,orderby);
		try
			{
			if (cur!=null && cur.getCount()>=1 && cur.moveToFirst())
			{
				do
				{
					Attach obj=new Attach();
					setCursorToModel(cur,obj);
					rlt.add(obj);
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
	
	//是否存在待驗證字段字段
	public boolean checkExists(String condition)
	{
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// The limit of "1" returns at most one row, which is enough to prove presence.
		Cursor cur=sqlDB.query(Table_Name, null, condition,null, null, null, null,"1");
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
	
	
	/**以下内部函数*/
	
	//转换
	public void setCursorToModel(Cursor cursor,Attach model)
	{
		// keyId is read with getInt, while the four attach fields are read as strings.
		model.keyId=cursor.getInt(cursor.getColumnIndex("keyId"));
		model.attach_field1=cursor.getString(cursor.getColumnIndex("attach_field1"));
		model.attach_field2=cursor.getString(cursor.getColumnIndex("attach_field2"));
		model.attach_field3=cursor.getString(cursor.getColumnIndex("attach_field3"));
		model.attach_field4=cursor.getString(cursor.getColumnIndex("attach_field4"));
				
	}
	
}
