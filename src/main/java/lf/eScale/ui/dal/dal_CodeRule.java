/*
 * Stores code rules in the SQLite table coderule_table, keyed by the code column, and maps its
 * rows to codeRuleModel objects. Every method opens its own writable database through DBOpenHelper
 * and closes it, along with any cursor, in a finally block, so no connection or cursor is shared
 * between calls. add works as an upsert: it calls Exists first and then either inserts or hands
 * off to update. getModel and getList both fill their models through setCursorToModel, which reads
 * columns by name.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.codeRuleModel;

public class dal_CodeRule
{
	private String Table_Name = "coderule_table";	
	
	//是否存在
	public boolean Exists(String strKey)
	{
		// Starts true and is cleared only when the query gives no cursor or zero rows, so one
		// matching row or several both give true.
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "code=?",new String[] {strKey}, null, null, null);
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
			// Removes every row, and an empty table is left as it is. The method returns true
			// regardless, because execSQL reports failure by throwing, not by a return value.
			sqlDB.execSQL("delete from "+Table_Name);
		}
		finally
		{
			sqlDB.close();
		}			
		return result;
	}	
		
	//新增數據
	public boolean add(codeRuleModel schedule)
	{
		boolean result=true;
		// Exists runs on its own connection and closes it before update or the insert opens
		// another, so the check and the write are separate steps, not one transaction.
		if (Exists(schedule.code)) result= update(schedule);
		else
		{
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
		sqlDB.execSQL("insert into coderule_table(code,codeType,codeRule) " +
				"values(?,?,?)", new String[]{schedule.code,schedule.codeType,schedule.codeRule}); 
		}
		finally
		{
			sqlDB.close();
		}
		}
		return result;
	}
	
	//修改數據
	public boolean update(codeRuleModel schedule)
	{
		boolean result=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
		  // The bind order must match the placeholders: codeType, codeRule, then code for the
		  // where clause.
		  sqlDB.execSQL("update coderule_table set codeType=?,codeRule=? where code=?", new String[]{schedule.codeType,schedule.codeRule,schedule.code});		  
		}		
		finally
		{
		  sqlDB.close();
		}			
		return result;
	}		
	
	
	//獲取對象數據
	public codeRuleModel getModel(String strKey)
	{
		codeRuleModel rlt=new codeRuleModel();
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "code=?",new String[] {strKey}, null, null, null);
		try
		{
			// Becomes null when no row has the code; when several rows match, only the first is
			// copied into the model.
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
	public ArrayList<codeRuleModel> getList(int onlySign,String where,String orderby)
	{
		ArrayList<codeRuleModel> rlt=new ArrayList<codeRuleModel>();		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// where is placed into the query as raw SQL with no bound arguments, and a null where or
		// orderby selects every row in the table's default order.
		Cursor cur=sqlDB.query(Table_Name,null,where,null,null,null,orderby);
		try
			{
			if (cur!=null && cur.getCount()>=1 && cur.moveToFirst())
			{
				do
				{
					codeRuleModel obj=new codeRuleModel();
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
	
	//是否存在待验证字段字段
	public boolean checkExists(String condition)
	{
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// The limit of "1" stops after the first hit, since only presence matters here.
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
	public void setCursorToModel(Cursor cursor,codeRuleModel model)
	{
		// getColumnIndex finds columns by name, so the table must keep these three column names.
		model.code=cursor.getString(cursor.getColumnIndex("code"));
		model.codeType=cursor.getString(cursor.getColumnIndex("codeType"));
		model.codeRule=cursor.getString(cursor.getColumnIndex("codeRule"));				
	}
}
