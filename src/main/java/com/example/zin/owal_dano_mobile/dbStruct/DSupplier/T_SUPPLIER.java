/*
 * Describes the Supplier table and holds one supplier record in protected fields that mirror its
 * ten columns. CreateTable gives the schema and GetSelectQuery builds the SELECT text.
 * GetFieldValues copies a cursor row into the fields, and Insert and Update write the fields back
 * through bound parameters. GetFieldValues reads columns by position, so every query feeding it
 * must list the columns in the order GetSelectQuery uses. Each data method first calls its
 * DAbstract counterpart, and failures surface as ServiceException with an insert, update or select
 * error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DSupplier;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

public class T_SUPPLIER extends DAbstract {
	
	/**
	 * These are the column names, but the SQL strings in this class spell them out literally, so
	 * renaming a constant does not rename a column.
	 */
	public static final String KEY_SUPPLIER_SUP_CODE  = "sup_code";
	public static final String KEY_SUPPLIER_SUP_UCODE = "sup_ucode";
	public static final String KEY_SUPPLIER_SUP_NAME  = "sup_name";
	
	public static final String KEY_SUPPLIER_SUP_TYPE  = "sup_type";
	public static final String KEY_SUPPLIER_SUP_TEL   = "sup_tel";
	public static final String KEY_SUPPLIER_SUP_CEL   = "sup_cel";
	
	public static final String KEY_SUPPLIER_SUP_TYPE2 = "sup_type2";
	public static final String KEY_SUPPLIER_SUP_ORDSUN= "sup_ordSun";
	public static final String KEY_SUPPLIER_SUP_ORDMON= "sup_ordMon";
	
	public static final String KEY_SUPPLIER_SUP_MEMO  = "sup_memo";

	public static final String TABLE_SUPPLIER = "Supplier";
	/**
	 * code mirrors sup_code, the primary key, and is the fallback key for lookups; it is 0 after
	 * Clear.
	 */
	protected int code; 
	protected String ucode; 
	protected String name; 
	protected short type; 
	protected String tel; 
	protected String cel; 
	protected short type2; 
	protected short ordSun; 
	protected short ordMon; 
	protected String memo;

	public T_SUPPLIER() {
		Clear();
	}
	public void Sub(int iID) {
		super.Sub(iID);
	}

	/**
	 * Resets every field to 0 or an empty string, so a fresh object holds no null strings until a
	 * cursor value or setter supplies one. Cursor.getString yields null for an SQL NULL.
	 */
	protected void Clear() {
		super.Clear();
		code = 0; 
		ucode = ""; 
		name = ""; 
		type = 0; 
		tel = ""; 
		cel = ""; 
		type2 = 0; 
		ordSun = 0; 
		ordMon = 0; 
		memo = "";	
	}

	/**
	 * sup_code is the primary key, so inserting a second row with the same code fails, and Insert
	 * reports it with the insert error code.
	 */
	protected String CreateTable() {
		String  strQuery = "CREATE TABLE Supplier ( " +
				"sup_code INT NOT NULL," +			
				"sup_ucode CHAR(6) NOT NULL ," +			
				"sup_name VARCHAR(30) ," +			
				"sup_type TINYINT ," +			
				"sup_tel VARCHAR(20) ," +			
				"sup_cel VARCHAR(20) ," +			
				"sup_type2 TINYINT ," +			
				"sup_ordSun TINYINT ," +			
				"sup_ordMon TINYINT ," +			
				"sup_memo VARCHAR(100) , PRIMARY KEY(sup_code))";					
		return strQuery;
	}

	protected boolean GetFieldValues(Cursor rs) throws ServiceException {
		super.GetFieldValues(rs);
		try {
			// A sup_code below 1 marks the row as invalid. It is rejected with a select error
			// before any field is assigned, so the object keeps its previous values.
			if (rs.getInt(0) < 1)
				throw new ServiceException( "Supplier GetFieldValues:검색 오류 " + KEY_SUPPLIER_SUP_CODE +" 1 보다 작음", ServiceException.GetSelectErrCode());

			code = rs.getInt(0);
			ucode = rs.getString(1);
			name = rs.getString(2);
			// The TINYINT columns are read with getShort to fit the short fields.
			type = rs.getShort(3);
			tel = rs.getString(4);
			cel = rs.getString(5);
			type2 = rs.getShort(6);
			ordSun = rs.getShort(7);
			ordMon = rs.getShort(8);
			memo = rs.getString(9);
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException( "Supplier:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
		}
		
		return true;
	}


	protected boolean Insert(SQLiteDatabase conn) throws ServiceException  {
		super.Insert(conn);

        // The ten placeholders are bound in the same order as the column list, so adding a column
        // means extending both the list and the value array.
        String	strQuery = "INSERT INTO	Supplier ("+
                "sup_code,sup_ucode,sup_name,sup_type,sup_tel,sup_cel,sup_type2,sup_ordSun,sup_ordMon,sup_memo) VALUES ( " +			
                "?,?,?,?,?,?,?, ?, ?,?)";
        try {
            conn.execSQL(strQuery, new Object[]{code, ucode, name, type, tel, cel, type2, ordSun, ordMon, memo});
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());
        } finally {

        }

		return true;
	}


	protected boolean Update(SQLiteDatabase conn, DAbstract beforeData ) throws ServiceException {
		// beforeData is not forwarded; the parent update receives null.
		super.Update(conn, null);

        // The row is found by the current code, which is also written back into sup_code, so an
        // object with code 7 rewrites row 7 and its key stays 7. If no row has that code, nothing
        // changes and the method still returns true.
        String strQuery = "UPDATE Supplier SET " +
                "sup_code=?,sup_ucode=?,sup_name=?,sup_type=?,sup_tel=?,sup_cel=?,sup_type2=?,sup_ordSun=?,sup_ordMon=?,sup_memo=? " +
                "WHERE  sup_code = ? ";
        try {
            conn.execSQL(strQuery, new Object[]{code, ucode, name, type, tel, cel, type2, ordSun, ordMon, memo, code});
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());
        } finally {

        }

		return true;
	}

	protected boolean SelectOne(SQLiteDatabase conn) throws ServiceException  {

		return SelectOne(conn, 0);
	}
	protected boolean SelectOne(SQLiteDatabase conn, int iKey) throws ServiceException {

		// The parent select runs with the raw key, before the fallback to code below.
		super.Select(conn, iKey);
		if (iKey <= 0) iKey = code;

		if (iKey <= 0)
			throw new ServiceException("TSupplier SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

		VarCondition vc = new VarCondition();
		SearchCondition sc = new SearchCondition();
		sc.code = iKey;

		GetSelectQuery(vc, sc);
		String	strQuery = vc.strVar;	
		Cursor 	rs = null;

		try{
			rs = conn.rawQuery(strQuery, null);

			// Only the first matching row is copied. If nothing matches, the fields are unchanged
			// and true is still returned.
			if(rs!=null && rs.moveToFirst()){
				if(!GetFieldValues(rs))
					return false ;
			}
		} catch (ServiceException e){
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException("TSupplier SelectOne:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("TSupplier SelectOne:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} finally {
			if( rs != null ) rs.close();
		}

		return true;
	}

	/**
	 * Looks up the exact sup_ucode text. An empty ID is rejected, and a null one fails on length()
	 * before any query is built.
	 */
	protected boolean SelectOne(SQLiteDatabase conn, String lpszID) throws ServiceException {

		if (lpszID.length() <= 0)
			throw new ServiceException("TSupplier SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

		VarCondition vc = new VarCondition();
		SearchCondition sc = new SearchCondition();
		sc.strCode = lpszID;

		GetSelectQuery(vc, sc);
		String	strQuery = vc.strVar;	
		Cursor 	rs = null;

		try{

			rs = conn.rawQuery(strQuery, null);

			if(rs!=null && rs.moveToFirst()){
				if(!GetFieldValues(rs))
					return false ;
			}

		} catch (ServiceException e){
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException("TSupplier SelectOne:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException("TSupplier SelectOne:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
		} finally {
			if( rs != null ) rs.close();
		}

		return true;
	}


	/**
	 * DSupplier overrides this builder with the same logic, so calls made from this class on a
	 * DSupplier object run that version. Each positive code or non-empty text adds one AND filter.
	 */
	protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {


		// The column order must match the indexes GetFieldValues reads, from 0 for sup_code
		// through 9 for sup_memo.
		String	strQuery = " SELECT sup_code,sup_ucode,sup_name,sup_type,sup_tel,sup_cel,sup_type2,sup_ordSun,sup_ordMon,sup_memo FROM Supplier  ";
		String	strWhere = " WHERE";
		if (sc.code   > 0        ) strWhere += String.format(" AND sup_code=%d", sc.code); 
		// quotes are doubled so the values stay inside their SQL literals
		if (sc.strCode.length()  > 0      ) strWhere += String.format(" AND sup_ucode='%s'", sc.strCode.replace("'", "''")); 
		if (sc.strKeyword.length() > 0    ) strWhere += String.format(" AND (sup_name LIKE '%%%s%%'  OR sup_ucode LIKE '%%%s%%' )", sc.strKeyword.replace("'", "''"), sc.strKeyword.replace("'", "''"));

		if(strWhere.equals(" WHERE")){
			strWhere="";
		}else{
			// A leading "WHERE AND" is rewritten to "WHERE", and a WHERE with no filters was
			// cleared just above.
			strWhere = strWhere.replace("WHERE AND", "WHERE");
		}
		strQuery += strWhere;
		vc.strVar = strQuery;
		sc.strQuery = strQuery;

		return true;
	}



	/**
	 * The accessors copy values in and out with no checks, so a code below 1 set here reaches
	 * Insert unchanged. setTypeB and getTypeB work on type2, the sup_type2 column.
	 */
	public void setCode(int iValue) {
		code = iValue;
	}
	public int getCode() {
		return code;
	}
	public void setUCode(String strValue) {
		ucode = strValue;
	}
	public String getUCode() {
		return ucode;
	}
	public void setName(String strValue) {
		name = strValue;
	}
	public String getName() {
		return name;
	}
	public void setType(short iValue) {
		type = iValue;
	}
	public short getType() {
		return type;
	}
	public void setTel(String strValue) {
		tel = strValue;
	}
	public String getTel() {
		return tel;
	}
	public void setCel(String strValue) {
		cel = strValue;
	}
	public String getCel() {
		return cel;
	}
	public void setTypeB(short iValue) {
		type2 = iValue;
	}
	public short getTypeB() {
		return type2;
	}
	public void setOrdSun(short iValue) {
		ordSun = iValue;
	}
	public short getOrdSun() {
		return ordSun;
	}
	public void setOrdMon(short iValue) {
		ordMon = iValue;
	}
	public short getOrdMon() {
		return ordMon;
	}
	public void setMemo(String strValue) {
		memo = strValue;
	}
	public String getMemo() {
		return memo;
	}

	/**
	 * Exposes the protected CREATE TABLE text to callers outside the class hierarchy so they can
	 * create the table.
	 */
	public String getCreateTable()
	{
		return CreateTable();
	}

}
