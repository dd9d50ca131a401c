/*
 * Stores scales in escale_table, keyed by escale_code, each with a name and a booth_code. add only
 * inserts codes that are not yet present, and getModel and getList map rows into Escale objects
 * through setCursorToModel. Each method opens a fresh writable connection through DBOpenHelper and
 * closes it in a finally block.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Escale;

public class dal_escale
{
	private String Table_Name = "escale_table";	
	
	//是否存在
	public boolean Exists(String strKey)
	{
		// Cleared only when there is no cursor or no row, so any number of matching rows gives
		// true.
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "escale_code=?",new String[] {strKey}, null, null, null);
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
	public boolean add(Escale schedule)
	{
		boolean result=true;
		// An existing code returns true at once, and its stored name and booth_code stay
		// unchanged.
		if (Exists(schedule.escale_code)) return result;		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
			
		// The three placeholders are bound in order: code, name, then booth code.
		sqlDB.execSQL(" insert into escale_table(escale_code,escale_name,booth_code) values(?,?,?)",new String[]{schedule.escale_code,schedule.escale_name,schedule.booth_code}); 
		}
		finally
		{
			sqlDB.close();
		}			
		return result;
	}
	
	
	
	
	//獲取對象數據
	public Escale getModel(String strKey)
	{
		Escale rlt=new Escale();
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "escale_code=?",new String[] {strKey}, null, null, null);
		try
		{
			// Null when the code is absent; only the first matching row is read.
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
	public ArrayList<Escale> getList(int onlySign,String where,String orderby)
	{
		ArrayList<Escale> rlt=new ArrayList<Escale>();		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// where is raw SQL with no bound arguments, and a null where and orderby return every
		// scale.
		Cursor cur=sqlDB.query(Table_Name,null,where,null,null,null,orderby);
		try
			{
			if (cur!=null && cur.getCount()>=1 && cur.moveToFirst())
			{
				do
				{
					Escale obj=new Escale();					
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
	
	
	/**以下内部函数*/
	
	//转换
	public void setCursorToModel(Cursor cursor,Escale model)
	{
		// Columns are found by name, so the table must keep these three column names.
		model.escale_code=cursor.getString(cursor.getColumnIndex("escale_code"));
		model.escale_name=cursor.getString(cursor.getColumnIndex("escale_name"));		
		model.booth_code=cursor.getString(cursor.getColumnIndex("booth_code"));	
	}	
	
}
