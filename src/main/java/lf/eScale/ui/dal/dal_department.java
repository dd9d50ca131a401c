/*
 * Reads and writes departments in department_table, keyed by dept_code, and maps rows to
 * Department objects. Unlike an upsert, add leaves a row with an existing code untouched. Each
 * method opens its own writable connection through DBOpenHelper and closes it in a finally block.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Department;

public class dal_department
{
	private String Table_Name = "department_table";	
	
	//是否存在
	public boolean Exists(String strKey)
	{
		// True when at least one row has the code, and false when there is no cursor or no row.
		boolean blExists=true;
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "dept_code=?",new String[] {strKey}, null, null, null);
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
	public boolean add(Department schedule)
	{
		boolean result=true;
		// A code that is already present returns true without writing, so a changed dept_name for
		// that code is not saved.
		if (Exists(schedule.dept_code)) return result;		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		try
		{
			
		sqlDB.execSQL(" insert into department_table(dept_code,dept_name) values(?,?)",new String[]{schedule.dept_code,schedule.dept_name}); 
		}
		finally
		{
			sqlDB.close();
		}			
		return result;
	}
	
	
	
	
	//獲取對象數據
	public Department getModel(String strKey)
	{
		// Starts filled with the key and an empty name. It becomes null when no row matches;
		// otherwise it is overwritten from the first row.
		Department rlt=new Department(strKey,"");
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		Cursor cur=sqlDB.query(Table_Name, null, "dept_code=?",new String[] {strKey}, null, null, null);
		try
		{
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
	public ArrayList<Department> getList(int onlySign,String where,String orderby)
	{
		ArrayList<Department> rlt=new ArrayList<Department>();		
		SQLiteDatabase sqlDB=new DBOpenHelper(comm_funs.getContext(),Lb_Keys.eScale_DB_Name,null,Lb_Keys.DATABASE_VERSION).getWritableDatabase();
		// where goes in as raw SQL with no arguments, and a null where and orderby list every
		// department.
		Cursor cur=sqlDB.query(Table_Name,null,where,null,null,null,orderby);
		try
			{
			if (cur!=null && cur.getCount()>=1 && cur.moveToFirst())
			{
				do
				{
					// The empty placeholder values are replaced column by column in
					// setCursorToModel.
					Department obj=new Department("","");					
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
	public void setCursorToModel(Cursor cursor,Department model)
	{
		model.dept_code=cursor.getString(cursor.getColumnIndex("dept_code"));
		model.dept_name=cursor.getString(cursor.getColumnIndex("dept_name"));		

	}	
	
}
