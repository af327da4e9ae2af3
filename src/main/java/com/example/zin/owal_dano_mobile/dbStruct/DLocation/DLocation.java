/*
 * Adds delete, keyed lookup and list operations for the LOCATION table on top of the row fields
 * and SQL helpers inherited from T_Location. Each read builds its SQL through GetSelectQuery, runs
 * it with rawQuery and copies rows into DLocation fields through GetFieldValues. Delete and the
 * keyed Select fall back to the loaded code when given a key of zero or less, and throw
 * ServiceException when neither is positive. SQLite and other failures are printed and rethrown as
 * ServiceException with the delete or select error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DLocation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DLocation extends T_Location
{
	public DLocation()
	{
		super();
		Clear();
	}
	
	@Override
	public void Clear()
	{
		super.Clear();
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : DeleteAll
	 */
	public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException
	{		
		String strQuery;
		try
		{
			// With no WHERE clause every row is removed; true is returned whenever execSQL does
			// not throw, even on an empty table.
			strQuery = "DELETE FROM " + TABLE_LOCATION + " ";
	    	conn.execSQL(strQuery);
	    	return true;
	    }
	    catch( SQLiteException se ) 
	    {
	    	se.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " DeleteAll:" + se.getMessage() + ":" + se.toString(), ServiceException.GetDeleteErrCode());
	    } 
	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " DeleteAll:" + e.getMessage() + ":" + e.toString(), ServiceException.GetDeleteErrCode());
	    }
	    finally
	    {
	    }
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : Delete
	 */
	@Override
	public boolean Delete(SQLiteDatabase conn, int iKey) throws ServiceException
	{		
		String strQuery;
		// A key of zero or less means the row loaded into this object, so after loading code 5,
		// Delete(conn, 0) deletes code 5; if code is not positive either, the exception is thrown
		// and nothing runs.
		if (iKey <= 0) iKey = code;
		if (iKey <= 0)
		{
    		throw new ServiceException(TABLE_LOCATION + " Delete:\uac80\uc0c9 \uc624\ub958 \ud30c\ub77c\ubbf8\ud130(\uc870\uac74)\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", ServiceException.GetDeleteErrCode());
		}
		
		try
		{
			// The key enters the SQL through %d as an integer literal; a key with no matching row
			// still returns true, since execSQL reports no row count.
			strQuery = String.format("DELETE FROM " + TABLE_LOCATION + " WHERE " + KEY_LOC_CODE + " = %d ", iKey);
	    	conn.execSQL(strQuery);
	    	return true;
	    }
	    catch( SQLiteException se ) 
	    {
	    	 se.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " Delete:" + se.getMessage() + ":" + se.toString(), ServiceException.GetDeleteErrCode());
	    } 
	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " Delete:" + e.getMessage() + ":" + e.toString(), ServiceException.GetDeleteErrCode());
	    }
	    finally
	    {
	    }
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : SelectOne
	 */
	@Override
	public boolean SelectOne(SQLiteDatabase conn) throws ServiceException
	{
		// The filter comes entirely from SearchCondition's defaults; when none of code, strCode or
		// strKeyword is set, GetSelectQuery emits no WHERE and the first row the cursor returns is
		// loaded.
		SearchCondition sc = new SearchCondition();
		return Select(conn, sc);
	}
	public boolean Select(SQLiteDatabase conn) throws ServiceException
	{
		return Select(conn, 0);
	}
	
	@Override
	public boolean Select(SQLiteDatabase conn, int iKey) throws ServiceException
	{
		if (iKey <= 0) iKey = code;
		if (iKey <= 0)
		{
    		throw new ServiceException(TABLE_LOCATION + " Select:\uac80\uc0c9 \uc624\ub958 \ud30c\ub77c\ubbf8\ud130(\uc870\uac74)\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", ServiceException.GetSelectErrCode());
		}
		SearchCondition sc = new SearchCondition();
		sc.code = iKey;
		return Select(conn, sc);
	}
	
	/**
	 * @throws ServiceException 
	 * @Method Name : Select
	 */
	public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException
	{
		Cursor rs = null;
		VarCondition vc = new VarCondition();
		this.GetSelectQuery(vc, sc);
		String strQuery = vc.strVar;
	    try
	    {
	    	rs = conn.rawQuery(strQuery,null);
	    	// Only the first row is copied; when nothing matches, the fields keep their earlier
	    	// values and true is still returned, so the return value alone does not show whether a
	    	// row was found.
	    	if (rs != null && rs.moveToFirst())
	    	{
	    		if (!GetFieldValues(rs)) return false;
	    	}
	    }
	    catch (ServiceException se) 
	    {
	    	se.printStackTrace();
	    	throw new ServiceException(se.getMessage(), se.GetErrCode());
	    }
	    catch( SQLiteException e ) 
	    {
	    	e.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " Select:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
	    }
	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " Select:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
	    }
	    finally
	    {
	    	if (rs != null) rs.close();
	    }
		return true;
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : SelectList
	 */
	public List<DLocation> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException
	{
		Cursor rs = null;
		VarCondition vc = new VarCondition();
		this.GetSelectQuery(vc, sc);
		String strQuery = vc.strVar;
	    try
	    {
	    	rs = conn.rawQuery(strQuery,null);
			// Each row gets a new DLocation, so entries share no fields; a row whose
			// GetFieldValues returns false is skipped, while one that throws, such as a code below
			// 1, aborts the whole list.
			if(rs.moveToFirst()) 
			{
				List<DLocation> list = new ArrayList<DLocation>();
				do 
				{
					DLocation data = new DLocation();
		    		if (data.GetFieldValues(rs)) list.add(data);
				} 
				while (rs.moveToNext());
				return list;
			}
			// No rows gives the immutable Collections.emptyList(), while a non-empty result is a
			// mutable ArrayList, so adding to the empty case throws UnsupportedOperationException.
			return Collections.emptyList();
	    }
	    catch( SQLiteException e )
	    {
	    	e.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
	    } 
	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    	throw new ServiceException(TABLE_LOCATION + " SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
	    }
	    finally
	    {
	    	if (rs != null) rs.close();
	    }
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : Insert
	 */
	@Override
	public boolean Insert(SQLiteDatabase conn) throws ServiceException
	{
		return super.Insert(conn);
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : Update
	 */
	@Override
	public boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException
	{
		// beforeData does not select the row: T_Location.Update matches on this object's current
		// code and passes null to DAbstract.
		return super.Update(conn, beforeData);
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : GetFieldValues
	 */
	@Override
	public boolean GetFieldValues(Cursor rs) throws ServiceException
	{
		try
		{
			return super.GetFieldValues(rs);
		}
		catch (ServiceException se) 
	    {
	    	se.printStackTrace();
	    	throw new ServiceException(se.getMessage(), se.GetErrCode());
	    }
	    catch( Exception e )
	    {
	    	e.printStackTrace();
	    	throw new ServiceException("DSupplier GetFieldValues:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
	    }
	}

	//-- GetSelectQuery ------------------------------------------------------------
	public boolean GetSelectQuery(VarCondition vc, int iCode) throws ServiceException
	{
		return GetSelectQuery(vc, iCode, 1);
	}
	//-- GetSelectQuery ------------------------------------------------------------
	public boolean GetSelectQuery(VarCondition vc, int iCode, int Status) throws ServiceException
	{
		SearchCondition sc = new SearchCondition();
		sc.code = iCode;
		// status is recorded on the condition, but the builder below never reads sc.status, so
		// Status does not change the generated SQL.
		sc.status = Status;
		return GetSelectQuery(vc, sc);
	}
	//-- GetSelectQuery ------------------------------------------------------------
	public boolean GetSelectQuery(VarCondition vc, String lpszKeyword) throws ServiceException
	{
		return GetSelectQuery(vc, lpszKeyword, 1);
	}
	//-- GetSelectQuery ------------------------------------------------------------
	public boolean GetSelectQuery(VarCondition vc, String lpszKeyword, int Status) throws ServiceException
	{
		SearchCondition sc = new SearchCondition();
		sc.strKeyword = lpszKeyword;
		sc.status = Status;
		return GetSelectQuery(vc, sc);
	}

	/**
	 * @throws ServiceException 
	 * @Method Name : GetSelectQuery
	 */
	@Override
	public boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException
	{
		String strQuery = "";
		String strWhere = "";
		vc.strVar = "";

		// This column order fixes the cursor indexes GetFieldValues reads: loc_code at 0,
		// loc_bcode at 1, loc_name at 2, then type, level, calc, kind and storage at 3 to 7.
		strQuery = " SELECT " 
				 + KEY_LOC_CODE + "," + KEY_LOC_BCODE + "," + KEY_LOC_NAME + "," + KEY_LOC_TYPE + "," + KEY_LOC_LEVEL + "," + KEY_LOC_CALC + "," + KEY_LOC_KIND + "," + KEY_LOC_STORAGE
				 + " FROM " + TABLE_LOCATION + "  ";
		// Each filter appends " AND ..." and the first "WHERE AND" is collapsed later: code 7 with
		// strCode A1 gives " WHERE AND loc_code=7 AND loc_bcode='A1'", which becomes " WHERE
		// loc_code=7 AND loc_bcode='A1'".
		strWhere = " WHERE";
		
		if (sc.code > 0)
		{
			strWhere += String.format(" AND %s=%d", KEY_LOC_CODE, sc.code);
		}
		// strCode and strKeyword must be non-null; Select calls this outside its try block, so a
		// null escapes as NullPointerException rather than ServiceException.
		if (sc.strCode.length() > 0)
		{
			strWhere += String.format(" AND %s='%s'", KEY_LOC_BCODE, EscapeSql(sc.strCode));
		}

		if (sc.strKeyword.length() > 0)
		{
			// %% prints a literal %, so keyword ab yields loc_name LIKE '%ab%' OR loc_bcode LIKE
			// '%ab%'; EscapeSql turns a'b into a''b so the quote stays inside the literal.
			strWhere += String.format(" AND (" + KEY_LOC_NAME + " LIKE '%%%s%%'  OR " + KEY_LOC_BCODE + " LIKE '%%%s%%' )", EscapeSql(sc.strKeyword), EscapeSql(sc.strKeyword));
		}

		if (strWhere.equals(" WHERE"))
		{
			strWhere = "";
		}
		else
		{
			strWhere = strWhere.replace("WHERE AND", "WHERE");
		}

		strQuery += strWhere;
		vc.strVar = strQuery;
		sc.strQuery = strQuery;
		return true;
	}
}
