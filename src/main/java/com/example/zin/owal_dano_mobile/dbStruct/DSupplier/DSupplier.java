/*
 * Reads, lists and deletes rows of the Supplier table, building on the column mapping, insert and
 * update logic inherited from T_SUPPLIER. The Select overloads all end in Select(conn,
 * SearchCondition). That method asks GetSelectQuery for SQL, runs it and copies the first returned
 * row into this object through GetFieldValues. Delete and Select by key fall back to this object's
 * own code when the key passed is zero or negative, and reject the call if both are. SQLite and
 * other failures are rethrown as ServiceException carrying a delete or select error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DSupplier;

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

public class DSupplier extends T_SUPPLIER {

	public DSupplier() {
		Clear();
	}
	
	public void Clear() {
		super.Clear();

	}


	/**
	 * Removes every supplier row with no condition; the object's own fields are left as they are.
	 */
	public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException {
		try {
			String	strQuery = "DELETE FROM Supplier ";
			conn.execSQL(strQuery);		
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier DeleteAll:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier DeleteAll:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
		} finally {
			
		}
		return true;
	}


	public boolean Delete(SQLiteDatabase conn, int iKey) throws ServiceException {

		// A non-positive key means the loaded record is used, so Delete(conn, 0) on an object with
		// code 12 deletes sup_code 12.
		if (iKey <= 0) iKey = code;

		if (iKey <= 0)
			throw new ServiceException("DSupplier Delete:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetDeleteErrCode());

		try {
			// The key is an int formatted with %d, so this statement needs no quoting.
			String	strQuery = String.format("DELETE FROM Supplier WHERE sup_code = %d ", iKey );
			conn.execSQL(strQuery);		
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
		} finally {
			
		}

		return true;
	}



	/**
	 * No filter is set on the condition here, so the WHERE clause depends only on the values
	 * SearchCondition starts with. With no filters the query has no WHERE, and the first row the
	 * table returns is loaded.
	 */
	public boolean SelectOne(SQLiteDatabase conn) throws ServiceException {

		SearchCondition sc = new SearchCondition();
		return Select(conn, sc );
	}

	public boolean Select(SQLiteDatabase conn) throws ServiceException {
		return Select(conn, 0);
	}

	public boolean Select(SQLiteDatabase conn, int iKey) throws ServiceException {
		// This uses the same key fallback as Delete. The resolved key becomes sc.code, so the
		// query filters on sup_code alone.
		if (iKey <= 0) iKey = code;

		if (iKey <= 0)
			throw new ServiceException("DSupplier Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());


		SearchCondition sc = new SearchCondition();
		sc.code = iKey;

		return Select(conn, sc );
	}

	public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
		VarCondition vc = new VarCondition(); 
		GetSelectQuery(vc, sc);
		String	strQuery = vc.strVar;	
		Cursor 	rs = null;

		try{
			rs = conn.rawQuery(strQuery, null);


			// When no row matches, the fields keep their previous values and the method still
			// returns true, so a true result does not prove a match.
			if(rs!=null && rs.moveToFirst()){
				if(!GetFieldValues(rs))
					return false ;
			}

		} catch (ServiceException e){
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} finally {
			if( rs != null ) {
				rs.close();
			}
		}

		return true;
	}



	/**
	 * Builds one new DSupplier per cursor row. With no rows it returns Collections.emptyList(),
	 * which is immutable, so callers cannot add to the result.
	 */
	public List<DSupplier> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
		VarCondition vc = new VarCondition(); 
		GetSelectQuery(vc, sc);
		String	strQuery = vc.strVar;	
		Cursor 	rs = null;

		try{
			rs = conn.rawQuery(strQuery, null);

			if(rs.moveToFirst()){
				List<DSupplier> list = new ArrayList<DSupplier>();
				do{
					DSupplier data = new DSupplier();
					// GetFieldValues throws for a row whose sup_code is below 1, which ends the
					// whole listing instead of skipping that row.
					if(data.GetFieldValues(rs)){
						list.add(data);
					}
				}while(rs.moveToNext());

				return list;
			}else{
				return Collections.emptyList();
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} finally {
			if( rs != null ) rs.close();
		}

	}



	/**
	 * Insert and Update are widened to public here; the parameter binding lives in T_SUPPLIER.
	 */
	public boolean Insert(SQLiteDatabase conn) throws ServiceException {
		return super.Insert(conn);
	}

	public boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {
		return super.Update(conn, beforeData);
	}

	public boolean GetFieldValues(Cursor rs) throws ServiceException {
		try {
			// A ServiceException is rethrown with its original message and error code, while any
			// other exception gets the select error code.
			return super.GetFieldValues(rs);	
		} catch (ServiceException e){
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("DSupplier GetFieldValues:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		}
	}



	/**
	 * These overloads fill a fresh SearchCondition with a code or keyword, defaulting status to 1,
	 * and hand it to the SearchCondition overload.
	 */
	public boolean GetSelectQuery(VarCondition vc, int iCode) throws ServiceException {
		return GetSelectQuery(vc, iCode, 1);
	}

	public boolean GetSelectQuery(VarCondition vc, int iCode, int Status ) throws ServiceException {

		SearchCondition sc = new SearchCondition();
		sc.code = iCode;
		sc.status = Status;

		return GetSelectQuery(vc, sc);
	}

	public boolean GetSelectQuery(VarCondition vc, String lpszKeyword) throws ServiceException  {
		return GetSelectQuery(vc,  lpszKeyword, 1);
	}

	public boolean GetSelectQuery(VarCondition vc, String lpszKeyword, int Status) throws ServiceException  {

		SearchCondition sc = new SearchCondition();
		sc.strKeyword = lpszKeyword ;
		sc.status = Status;
		return GetSelectQuery(vc, sc);
	}

	/**
	 * Builds the SELECT for the given condition and writes the finished SQL to both vc.strVar and
	 * sc.strQuery; it always returns true.
	 */
	public boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
		String	strQuery = " SELECT sup_code,sup_ucode,sup_name,sup_type,sup_tel,sup_cel,sup_type2,sup_ordSun,sup_ordMon,sup_memo FROM Supplier   ";
		String	strWhere = " WHERE";

		if (sc.code   > 0        ) strWhere += String.format(" AND sup_code=%d", sc.code); 
		// quotes are doubled so the values stay inside their SQL literals
		if (sc.strCode.length()  > 0      ) strWhere += String.format(" AND sup_ucode='%s'", sc.strCode.replace("'", "''")); 
		// The doubled %% in the format become single % wildcards, so the keyword matches anywhere
		// inside the name or the ucode.
		if (sc.strKeyword.length() > 0    ) strWhere += String.format(" AND (sup_name LIKE '%%%s%%'  OR sup_ucode LIKE '%%%s%%' )", sc.strKeyword.replace("'", "''"), sc.strKeyword.replace("'", "''"));

		// For code 5 and keyword "ab" the text is " WHERE AND sup_code=5 AND (...)". Replacing
		// "WHERE AND" with "WHERE" drops the leading AND. With no filters the bare " WHERE" is
		// removed entirely.
		if(strWhere.equals(" WHERE")){
			strWhere="";
		}else{
			strWhere = strWhere.replace("WHERE AND", "WHERE");
		}	
		strQuery += strWhere;
		vc.strVar = strQuery;
		sc.strQuery = strQuery;

		return true;
	}


}
