/*
 * Reads and writes group rows in group_table, keyed by group_code, through the public fields of
 * Group. Most methods open a new DBOpenHelper writable connection and close it in finally. update
 * instead uses the shared comm_funs.getSqliteDb() database and leaves it open. No lock is taken.
 * add acts as an upsert: it calls Exists, then either inserts or calls update.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Group;

public class dal_group
{
	private String Table_Name = "group_table";
	
	/**
	 * 检测数据是否存在
	 * @param g_code
	 */
	public  boolean Exists(String g_code)
	{
		boolean bRc = false;
		// Opens its own connection and closes the cursor before the database in finally.
		DBOpenHelper dbHelper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name, null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(Table_Name, null
				, "group_code=?"
				, new String[]{g_code}, null, null,null);	
		
		try
		{
			if(cursor != null && cursor.getCount() >= 1)
			{
				bRc = true; 
			}	
		}	    
		finally
		{
			cursor.close();
			database.close();
		}
		
		return bRc;
	}
	
	public boolean add(Group info)
	{
		// Exists and the insert run on separate connections, one after the other.
		if(Exists(info.group_code))
		{
			return update(info);
		}
		else
		{
			DBOpenHelper dbHelper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name, null,Lb_Keys.DATABASE_VERSION);
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			try
			{
				// group_tax is bound as its string form; for example 0.13f is bound as "0.13".
				database.execSQL(" insert into group_table(group_code,parent_code,group_name,imageUrl,group_tax) values(?,?,?,?,?)"
						,new String[]{info.group_code,info.parent_code,info.group_name,info.imageUrl,Float.toString(info.group_tax)});		
			}
			finally
			{
				database.close();
			}
		}
		
		return true;
	}
	
	public boolean update(Group info)
	{
		// The shared database is not closed here. True is returned even when no row matches
		// group_code.
		SQLiteDatabase db = comm_funs.getSqliteDb();

		db.execSQL("update group_table set parent_code=?,group_name=?,imageUrl=?,group_tax=? where group_code=?"
				,new String[]{info.parent_code,info.group_name,info.imageUrl,Float.toString(info.group_tax),info.group_code});
		
		return true;
	}
	
	public Group getModel(String g_code)
	{
		// Returns null when no row matches; otherwise every field is replaced from the first row.
		Group info = new Group(g_code,"","","",0);
		
		DBOpenHelper dbHelper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name, null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		Cursor cursor = database.query(Table_Name, null
				, "group_code=?"
				, new String[]{g_code}, null, null,null);	
		
		try
		{
			if(cursor == null || cursor.getCount() < 1)
			{
				info = null;
			}	
			else
			{			
				if(cursor.moveToFirst())
				{				
					setCursorToModel(cursor,info);
				}
			}
		}	    
		finally
		{
			cursor.close();
			database.close();
		}
		return info;
	}
	
	public boolean clearData()
	{
		DBOpenHelper dbHelper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name, null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		try
		{
		    database.execSQL("delete from " + Table_Name);
		}	    
		finally
		{
			database.close();
		}
		
		return true;
	}
	
	
	public ArrayList<Group> getList(int Top,String Condition,String Sort)
	{
		ArrayList<Group> infolist = new ArrayList<Group>();
		
		DBOpenHelper dbHelper = new DBOpenHelper(comm_funs.getContext(), Lb_Keys.eScale_DB_Name, null,Lb_Keys.DATABASE_VERSION);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
	
		// Condition and Sort are raw WHERE and ORDER BY text with no bind arguments; the result is
		// an empty list when nothing matches.
		Cursor cursor=database.query(Table_Name, null
				, Condition	, null, null, null,Sort);	
		
		try
		{
			if(cursor != null && cursor.getCount() >= 1)
			{
				if(cursor.moveToFirst())
				{				
					do
					{
						Group info = new Group("","","","",0);
						
						setCursorToModel(cursor, info);
						
						infolist.add(info);
						
					} while (cursor.moveToNext());
				}
			}
		}	    
		finally
		{
			cursor.close();
			database.close();
		}
		return infolist;
	}
	
	/**
	 * Reads five columns by name from the current row, so the cursor must already be positioned on
	 * one.
	 */
	public void setCursorToModel(Cursor cursor,Group model)
	{
		model.group_code = cursor.getString(cursor.getColumnIndex("group_code"));
	    model.group_name = cursor.getString(cursor.getColumnIndex("group_name"));
	    model.parent_code = cursor.getString(cursor.getColumnIndex("parent_code"));
	    model.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));	    
	    model.group_tax = cursor.getFloat(cursor.getColumnIndex("group_tax"));
	}

}
