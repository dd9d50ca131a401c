/*
 * Stores and reads goods rows in the SQLite table plu_table, keyed by plu_code, and maps each row
 * to and from a Goods model. Reads and most writes use the database from comm_funs.getSqliteDb();
 * clearData alone opens its own DBOpenHelper connection and closes it. The writes made through
 * that shared database (add, update, the single-column setters and delete) hold the static
 * WriteLock, so they run one at a time across all dal_goods instances. Reads and clearData take no
 * lock. getModel and getList fill models through setCursorToModel, which expects every column it
 * reads to be in the cursor.
 */
package lf.eScale.ui.dal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import lf.eScale.ui.comm.AIHelper;
import lf.eScale.ui.comm.DBOpenHelper;
import lf.eScale.ui.comm.Lb_Keys;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.model.Goods;

public class dal_goods
{
	/**
	 * Static, so one lock is shared by every instance; each locked write releases it in a finally
	 * block, so an exception from execSQL does not leave it held.
	 */
	static ReentrantLock WriteLock = new ReentrantLock();
	/**
	 * Used by Exists, clearData, getModel, getList and checkExists only; the insert, update and
	 * delete statements spell out plu_table themselves, so a rename has to touch both.
	 */
	private String Table_Name = "plu_table";
	
	/**
	 * 检测数据是否存在
	 * @param plu_code
	 */
	public boolean Exists(String plu_code)
	{	
		boolean bRc = false;
		SQLiteDatabase db = comm_funs.getSqliteDb();
		
		// plu_code is passed as a bind argument, and any number of matching rows makes the result
		// true.
		Cursor cursor = db.query(Table_Name, null
				, "plu_code=?"
				, new String[]{plu_code}, null, null,null);	
		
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
		}
		
		return bRc;
	}
	
	public boolean clearData()
	{
		// Opens a separate connection rather than the shared one and closes it in finally. It does
		// not take WriteLock. It returns true whenever execSQL does not throw; an exception
		// propagates to the caller.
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
	
	/**
	 * Hands the goods to AIHelper before the local write, so that call is made even if the insert
	 * or update then throws. isInsert true inserts a new row; false updates the row with the same
	 * plu_code.
	 */
	public boolean addOrUpdate(Goods info,boolean isInsert)
	{	
		AIHelper.uploadProduct(info);
		
		if(isInsert)
		{
			return add(info);
		}
		else
		{
			return update(info);
		}
	}
	
	/**
	 * Same insert-or-update choice as addOrUpdate, but without the AIHelper.uploadProduct call.
	 */
	public boolean AIaddOrUpdate(Goods info,boolean isInsert)
	{		
		if(isInsert)
		{
			return add(info);
		}
		else
		{
			return update(info);
		}
	}
	
	public boolean add(Goods info)
	{
		SQLiteDatabase db = comm_funs.getSqliteDb();
		
		WriteLock.lock();
		try
		{
			// Binds 30 values in the same order as the column list. Numbers go in as their Java
			// string forms; for example a unit_price of 12.5f is bound as "12.5". item_rem is
			// lowercased first, so a null item_rem throws NullPointerException before any SQL
			// runs, and the finally block still unlocks. bUpLoad and click_count are not in the
			// column list.
			db.execSQL("insert into plu_table(plu_code,sub_code,group_no,unit_price,tare_no,extra_text_no,label_no,sell_by_days,best_before_days,fix_weight,by_count,open_price,by_discount,plu_name,plu_name2,second_price,price_rule,second_label_no,pack_on_print,sell_by_print,best_before_print,qty_per_item,nutrition_facts_no,department_no,imageUrl,item_rem,lasttime,status,tare_weight,in_price) values("
					+ "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
					,new String[]{
						info.getplu_code()
						,info.getsub_code()
						,info.getgroup_no()
						,Float.toString(info.getunit_price())
						,info.gettare_no()
						,info.getextra_text_no()
						,info.getlabel_no()
						,Integer.toString(info.getsell_by_days())
						,Integer.toString(info.getbest_before_days())
						,Float.toString(info.getfix_weight())
						,Integer.toString(info.getby_count())
						,Byte.toString(info.getopen_price())
						,Byte.toString(info.getby_discount())
						,info.getplu_name()
						,info.getplu_name2()
						,Float.toString(info.getsecond_price())
						,info.getprice_rule()
						,info.getsecond_label_no()
						,Byte.toString(info.getpack_on_print())
						,Byte.toString(info.getsell_by_print())
						,Byte.toString(info.getbest_before_print())
						,Byte.toString(info.getqty_per_item())
						,info.getnutrition_facts_no()
						,info.getdepartment_no()
						,info.getImageUrl()
						,info.getitem_rem().toLowerCase()						
						,info.getlasttime()
						,Byte.toString(info.getstatus())
						,Float.toString(info.gettare_weight())
						,Float.toString(info.getin_price())});	
		}		
		finally
		{
			WriteLock.unlock();
		}	
		
		return true;
	}
	
	public boolean update(Goods info)
	{
		SQLiteDatabase db = comm_funs.getSqliteDb();
				
		WriteLock.lock();
		try
		{
			// Rewrites every listed column from the model, including bUpLoad, but leaves lasttime
			// and click_count as they are. The last bind value is plu_code, for the WHERE clause.
			// If no row matches, nothing changes and true is still returned.
			db.execSQL("update plu_table set sub_code=?,group_no=?,unit_price=?,tare_no=?,extra_text_no=?,label_no=?,sell_by_days=?,best_before_days=?,fix_weight=?,by_count=?,open_price=?,by_discount=?,plu_name=?,plu_name2=?,second_price=?,price_rule=?,second_label_no=?,pack_on_print=?,sell_by_print=?,best_before_print=?,qty_per_item=?,nutrition_facts_no=?,department_no=?,imageUrl=?,item_rem=?,bUpLoad=?,status=?,tare_weight=?,in_price=?"
					+ " where plu_code=?"
					,new String[]{
						info.getsub_code()
						,info.getgroup_no()
						,Float.toString(info.getunit_price())
						,info.gettare_no()
						,info.getextra_text_no()
						,info.getlabel_no()
						,Integer.toString(info.getsell_by_days())
						,Integer.toString(info.getbest_before_days())
						,Float.toString(info.getfix_weight())
						,Integer.toString(info.getby_count())
						,Byte.toString(info.getopen_price())
						,Byte.toString(info.getby_discount())
						,info.getplu_name()
						,info.getplu_name2()
						,Float.toString(info.getsecond_price())
						,info.getprice_rule()
						,info.getsecond_label_no()
						,Byte.toString(info.getpack_on_print())
						,Byte.toString(info.getsell_by_print())
						,Byte.toString(info.getbest_before_print())
						,Byte.toString(info.getqty_per_item())
						,info.getnutrition_facts_no()
						,info.getdepartment_no()
						,info.getImageUrl()
						,info.getitem_rem().toLowerCase()						
						,Byte.toString(info.getbUpLoad())
						,Byte.toString(info.getstatus())
						,Float.toString(info.gettare_weight())
						,Float.toString(info.getin_price())
						,info.getplu_code()});	
		}	    
		finally
		{
			WriteLock.unlock();
		}
		
		return true;
	}
	
	public Goods getModel(String plu_code)
	{
		// Seeded with the requested plu_code and replaced by null when no row matches, so callers
		// must check for null.
		Goods info = new Goods(plu_code,"","",0);
		
		SQLiteDatabase db = comm_funs.getSqliteDb();
		
		Cursor cursor=db.query(Table_Name, null
				, "plu_code=?"
				, new String[]{plu_code}, null, null,null);	
		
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
					// Overwrites all fields, including plu_code, from the first matching row.
					setCursorToModel(cursor,info);
				}
			}
		}	    
		finally
		{
			cursor.close();
		}
		
		return info;
	}
	
	/**
	 * Condition is raw WHERE text with no bind arguments, and Sort is raw ORDER BY text. Top 0
	 * means no limit; any other value becomes the LIMIT string, so Top 20 gives "20". If nothing
	 * matches, the list is empty rather than null.
	 */
	public ArrayList<Goods> getList(int Top,String Condition,String Sort)
	{
		ArrayList<Goods> infolist = new ArrayList<Goods>();
		
		SQLiteDatabase db = comm_funs.getSqliteDb();
	
		Cursor cursor ;
		
		if(Top == 0)
		{
			cursor=db.query(Table_Name, null
					, Condition	, null, null, null,Sort);	
		}
		else
		{
			cursor=db.query(Table_Name, null
				, Condition	, null, null, null,Sort
				,String.valueOf(Top));
		}		
		
		try
		{
			if(cursor != null && cursor.getCount() >= 1)
			{
				if(cursor.moveToFirst())
				{				
					do
					{
						// A fresh model for each row, so the list entries never share state.
						Goods info = new Goods("","","",0);
						
						setCursorToModel(cursor, info);
						
						infolist.add(info);
						
					} while (cursor.moveToNext());
				}
			}
		}	    
		finally
		{
			cursor.close();
		}
		
		return infolist;
	}
	
	public boolean checkExists(String postfix)
	{	
		boolean bRc = false;
		
		SQLiteDatabase db = comm_funs.getSqliteDb();
		
		// postfix is a raw WHERE clause, and the limit "1" stops the query after the first match,
		// because only whether a row exists matters.
		Cursor cursor=db.query(Table_Name, null
				, postfix
				, null, null, null,null,"1");	
		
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
		}
		
		return bRc;
	}
	
	/**
	 * Reads by column name from the cursor's current row, so the caller must have moved the cursor
	 * onto a row. Flag-like columns are read as int and cast to byte, which wraps values outside
	 * -128..127; for example 300 becomes 44.
	 */
	public void setCursorToModel(Cursor cursor,Goods model)
	{		
		model.setplu_code(cursor.getString(cursor.getColumnIndex("plu_code")));
		model.setsub_code(cursor.getString(cursor.getColumnIndex("sub_code")));
		model.setgroup_no(cursor.getString(cursor.getColumnIndex("group_no")));
		model.setunit_price(cursor.getFloat(cursor.getColumnIndex("unit_price")));
		model.settare_no(cursor.getString(cursor.getColumnIndex("tare_no")));
		model.setextra_text_no(cursor.getString(cursor.getColumnIndex("extra_text_no")));
		model.setlabel_no(cursor.getString(cursor.getColumnIndex("label_no")));
		model.setsell_by_days(cursor.getInt(cursor.getColumnIndex("sell_by_days")));
		model.setbest_before_days(cursor.getInt(cursor.getColumnIndex("best_before_days")));
		model.setfix_weight(cursor.getFloat(cursor.getColumnIndex("fix_weight")));
		model.setby_count((byte)cursor.getInt(cursor.getColumnIndex("by_count")));
		model.setopen_price((byte)cursor.getInt(cursor.getColumnIndex("open_price")));
		model.setby_discount((byte)cursor.getInt(cursor.getColumnIndex("by_discount")));
		model.setplu_name(cursor.getString(cursor.getColumnIndex("plu_name")));
		model.setplu_name2(cursor.getString(cursor.getColumnIndex("plu_name2")));
		model.setsecond_price(cursor.getFloat(cursor.getColumnIndex("second_price")));
		model.setprice_rule(cursor.getString(cursor.getColumnIndex("price_rule")));
		model.setsecond_label_no(cursor.getString(cursor.getColumnIndex("second_label_no")));
		model.setpack_on_print( (byte)cursor.getInt(cursor.getColumnIndex("pack_on_print")));
		model.setsell_by_print((byte)cursor.getInt(cursor.getColumnIndex("sell_by_print")));
		model.setbest_before_print((byte)cursor.getInt(cursor.getColumnIndex("best_before_print")));
		model.setqty_per_item((byte)cursor.getInt(cursor.getColumnIndex("qty_per_item")));
		model.setnutrition_facts_no(cursor.getString(cursor.getColumnIndex("nutrition_facts_no")));
		model.setdepartment_no(cursor.getString(cursor.getColumnIndex("department_no")));
		
		model.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
		
		model.setitem_rem(cursor.getString(cursor.getColumnIndex("item_rem")));
		model.setlasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
		
		// click_count is only ever changed by setClickCount; add and update never write it.
		model.setclick_count(cursor.getInt(cursor.getColumnIndex("click_count")));
		
		model.setbUpLoad( (byte) cursor.getInt(cursor.getColumnIndex("bUpLoad")));
		byte status = (byte) cursor.getInt(cursor.getColumnIndex("status"));
		// Any status other than 0 or 1 is read as 0; for example a stored 2 comes back as 0.
		if(status!=0x00 && status!=0x01){status=0x00;}
		model.setstatus(status);
		model.settare_weight(cursor.getFloat(cursor.getColumnIndex("tare_weight")));
		
		model.setin_price(cursor.getFloat(cursor.getColumnIndex("in_price")));
	 }
	
	public boolean setLasttime(String plu_code,String lastTime)
	{		
		// The inner finally releases WriteLock before this catch runs, so any exception becomes
		// false without leaving the lock held.
		try
		{
			SQLiteDatabase db = comm_funs.getSqliteDb();
			WriteLock.lock();
			try
			{
				db.execSQL("update plu_table set lasttime=? where plu_code=?"
						,new String[]{lastTime,plu_code});
			}
			finally
			{
				WriteLock.unlock();
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public boolean setClickCount(String plu_code)
	{	
		try
		{
			SQLiteDatabase db = comm_funs.getSqliteDb();
			WriteLock.lock();
			try
			{
				// ifnull treats a NULL count as 0, so the first click stores 1. SQLite's
				// datetime('now') gives UTC time.
				db.execSQL("update plu_table set click_count=ifnull(click_count,0)+1,click_time=datetime('now') where plu_code=?"
						,new String[]{plu_code});
			}
			finally
			{
				WriteLock.unlock();
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}	
	}
	
	public boolean setbUpLoad(String plu_code,byte bUpLoad)
	{	
		try
		{
			SQLiteDatabase db = comm_funs.getSqliteDb();
			WriteLock.lock();
			try
			{
				// The byte is written into the SQL as decimal text, so 1 gives "bUpLoad=1";
				// plu_code stays a bind argument.
				db.execSQL("update plu_table set bUpLoad=" + Byte.toString(bUpLoad) + " where plu_code=?"
						,new String[]{plu_code});
			}
			finally
			{
				WriteLock.unlock();
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}	
	}
	
	public boolean setbUpLoad(String plu_code,String old_name)
	{	
		try
		{
			SQLiteDatabase db = comm_funs.getSqliteDb();
			WriteLock.lock();
			try
			{
				// Flags the row only when its stored plu_name differs from old_name. An unchanged
				// name, or a NULL plu_name (where <> yields NULL), leaves the row untouched, and
				// true is still returned.
				db.execSQL("update plu_table set bUpLoad=1 where plu_code=? and plu_name<>?"
						,new String[]{plu_code,old_name});
			}
			finally
			{
				WriteLock.unlock();
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}	
	}
	
	public boolean setStatus(String plu_code,byte Status)
	{	
		try
		{
			SQLiteDatabase db = comm_funs.getSqliteDb();
			WriteLock.lock();
			try
			{
				// Status is written into the SQL as decimal text, like the byte form of
				// setbUpLoad, with no 0/1 check; setCursorToModel maps other values to 0 when
				// reading.
				db.execSQL("update plu_table set status=" + Byte.toString(Status) + " where plu_code=?"
						,new String[]{plu_code});
			}
			finally
			{
				WriteLock.unlock();
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}	
	}
	
	public boolean delete(String plu_code)
	{
		try
		{
			SQLiteDatabase db = comm_funs.getSqliteDb();
			WriteLock.lock();
			try
			{
				// Returns true even when no row has this plu_code.
				db.execSQL("delete from plu_table  where plu_code=?"
						,new String[]{plu_code});
			}
			finally
			{
				WriteLock.unlock();
			}
			
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}

}
