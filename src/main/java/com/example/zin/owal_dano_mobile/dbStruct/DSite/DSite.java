/*
 * Reads and writes the Site table of an Android SQLite database, keeping one row in a DSite
 * object. Every Select overload ends in the SearchCondition version. That version builds the query
 * text with GetSelectQuery and copies the first matching row into this object through the
 * column-order mapping in T_SITE. SelectList does the same but builds a new DSite for each row.
 * Delete and DeleteAll run DELETE statements directly, while Insert and Update hand off to T_SITE.
 * SQLite and other errors are printed and rethrown as ServiceException with an error code for the
 * operation.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DSite;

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

public class DSite extends T_SITE {

    /**
     * Held only in memory: no query in this class reads or writes it, and Clear resets it to an
     * empty string.
     */
    private String strType;

    public DSite()
    {
        // The T_SITE constructor already dispatches to this override, so the second call just
        // leaves every field, strType included, at its empty default.
        Clear();
    }

    @Override
    public void Clear()
    {
        super.Clear();

        strType = "";
    }

    /**
     * No WHERE clause, so every Site row is removed; it returns true on success and otherwise
     * throws with the delete error code.
     */
    public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException
    {
        try
        {

            String strQuery = "DELETE FROM Site ";


            conn.execSQL(strQuery);

            return true;
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetDeleteErrCode()) ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw  new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetDeleteErrCode()) ;
        }
    }

    @Override
    public boolean Delete(SQLiteDatabase conn,int iKey) throws ServiceException
    {
        // A non-positive key falls back to the loaded code; for example, Delete(conn, 0) after
        // loading site 7 deletes site_code 7. If both are non-positive, it throws before touching
        // the database.
        if(iKey <= 0) iKey = this.code;

        if(iKey <= 0)
        {
            throw new ServiceException("Site Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode()) ;
        }

        try
        {

            String strQuery = String.format("DELETE FROM Site WHERE site_code = %d ",iKey);

            conn.execSQL(strQuery);

            return true;
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetDeleteErrCode()) ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw  new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetDeleteErrCode()) ;
        }

    }


    @Override
    public boolean Select(SQLiteDatabase conn,int iKey) throws ServiceException
    {
        // The key falls back to this.code in the same way as Delete, so Select(conn) reloads the
        // current site.
        if(iKey <= 0) iKey = this.code;

        if(iKey <= 0)
        {
            throw new ServiceException("Site Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetSelectErrCode()) ;
        }

        SearchCondition sc = new SearchCondition();
        sc.code = iKey;
        // A status of -1 turns off the site_status filter, so a lookup by code finds the row
        // whatever its status.
        sc.status = -1;
        return Select(conn,sc);

    }

    public boolean Select(SQLiteDatabase conn) throws ServiceException
    {
        return Select(conn,0);
    }

    /**
     * Only the first row is copied in, and the query has no ORDER BY, so which row wins when
     * several match is left to SQLite. When nothing matches, it still returns true and the fields
     * keep their previous values, so callers must check the code themselves.
     */
    public boolean Select(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
    {
        VarCondition vc = new VarCondition();
        // GetSelectQuery puts the SQL text in vc.strVar and also stores it in sc.strQuery.
        this.GetSelectQuery(vc,sc);
        String strQuery = vc.strVar;
        Cursor rs = null;

        try
        {

            rs = conn.rawQuery(strQuery,null);


            if (rs != null && rs.moveToFirst()) {

                boolean boReturn = GetFieldValues(rs);
                if (boReturn != true) {
                    return false;
                }

                return true;

            } else {
                // no matching row is not treated as a failure
                return true;
            }

        }
        catch(ServiceException e )
        {
            e.printStackTrace();
            // A ServiceException from GetFieldValues is rethrown with its own message and code, so
            // codes such as the 0 for an invalid site_code reach the caller unchanged.
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException("Site Select :" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode()) ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw  new ServiceException("Site Select :" + e.getMessage() + ":" + e.toString(),ServiceException.GetSelectErrCode()) ;
        }
        finally
        {
            // The cursor is closed on every path, including after an exception or an early return.
            if(rs != null) rs.close();
        }
    }

    /**
     * Each row goes into a new DSite, so this object's fields are not changed. Rows whose mapping
     * returns false are skipped, but a row with site_code below 1 throws and aborts the whole
     * list. No matches gives the immutable Collections.emptyList(), which callers cannot add to.
     */
    public List<DSite> SelectList(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
    {
        VarCondition vc = new VarCondition();
        this.GetSelectQuery(vc,sc);
        String strQuery = vc.strVar;
        Cursor rs = null;

        try
        {

            rs = conn.rawQuery(strQuery,null);


            if (rs.moveToFirst()) {

                DSite data ;
                List<DSite> list = new ArrayList<>();
                do{
                    data = new DSite();
                    boolean boReturn = data.GetFieldValues(rs);
                    if (boReturn == true) {
                        list.add(data);
                    }
                }while (rs.moveToNext());

                return list;

            } else {
                return Collections.emptyList();
            }

        }
        catch(ServiceException e )
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException("DSite SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode()) ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw  new ServiceException("DSite SelectList:" + e.getMessage() + ":" + e.toString(),ServiceException.GetSelectErrCode()) ;
        }
        finally
        {
            if(rs != null) rs.close();
        }
    }


    @Override
    public boolean Insert(SQLiteDatabase conn) throws ServiceException
    {
        // T_SITE builds and runs the INSERT from the current field values.
        return super.Insert(conn) ;
    }

    @Override
    public boolean Update(SQLiteDatabase conn,DAbstract beforeData ) throws ServiceException
    {
        // T_SITE writes every non-key column, matched on the current code.
        return super.Update(conn, beforeData);
    }

    @Override
    public boolean GetFieldValues(Cursor rs) throws ServiceException {

        try {

            // DSite adds no stored columns, so the T_SITE positional mapping is all there is to
            // read.
            boolean boReturn = super.GetFieldValues(rs);
            if(boReturn != true) return false;

            return true;
        }
        catch (ServiceException e) {

            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DSite GetFieldValues:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
    }


    public boolean GetSelectQuery(VarCondition vc,int iCode) throws ServiceException {
        // The code and keyword shortcuts default the status to 1, so they match only rows with
        // site_status=1, unlike Select(conn, key), which passes -1.
        return GetSelectQuery(vc,iCode,1);
    }

    public boolean GetSelectQuery(VarCondition vc,int iCode,int Status) throws ServiceException {
        SearchCondition sc = new SearchCondition();
        sc.code = iCode;
        sc.status = Status;

        return GetSelectQuery(vc,sc);
    }

    public boolean GetSelectQuery(VarCondition vc,String lpszKeyword) throws ServiceException {
        return GetSelectQuery(vc,lpszKeyword,1);
    }

    public boolean GetSelectQuery(VarCondition vc,String lpszKeyword,int Status) throws ServiceException {

        SearchCondition sc = new SearchCondition();
        sc.strKeyword = lpszKeyword;

        sc.status = Status;

        return GetSelectQuery(vc,sc);
    }

    /**
     * Each active condition is appended as " AND …" after " WHERE", and the first AND is removed
     * at the end. For example, code 5 with status 1 gives " WHERE AND site_code=5 AND
     * site_status=1", which becomes " WHERE site_code=5 AND site_status=1".
     */
    public boolean GetSelectQuery(VarCondition vc,SearchCondition sc) throws ServiceException {

        String strQuery = "";
        String strWhere="";

        strQuery = " SELECT site_code,site_type,site_scode,site_name" +
                "  FROM Site" +
                "   ";

        strWhere = " WHERE";


        if (sc.code > 0) {
            strWhere += String.format(" AND site_code=%d",sc.code);
        }

        if (sc.siteType > 0) {
            strWhere += String.format(" AND site_type=%d",sc.siteType);
        }

        if (sc.status != -1) {
            strWhere += String.format(" AND site_status=%d",sc.status);
        }


        // A type of 0 picks site_type values up to 3, and any other value except -1 picks those
        // above 3.
        if (sc.type != -1) {

            if(sc.type==0)
                strWhere += String.format(" AND site_type <= %d" ,3 );
            else
                strWhere += String.format(" AND site_type > %d",3 );

        }

        // The strKeyword must be non-null because length() is called on it. In the format string,
        // %% writes a literal %, and escapeSql doubles any quotes. For example, O'k becomes LIKE
        // '%O''k%'.
        if (sc.strKeyword.length() > 0) {
            strWhere += String.format(" AND (site_name LIKE '%%%s%%')",escapeSql(sc.strKeyword));
        }

        // every condition starts with " AND"; drop the first one after WHERE
        if (strWhere.equals(" WHERE")) {
            // When no condition is active, the WHERE clause is dropped entirely and the query
            // returns every Site row.
            strWhere = "";
        } else {
            // " WHERE" is followed directly only by the first condition, so this replace changes
            // just that one occurrence.
            strWhere = strWhere.replace("WHERE AND","WHERE");
        }

        strQuery += strWhere;

        vc.strVar = strQuery;
        sc.strQuery = strQuery;

        // Always returns true; query-building failures surface as exceptions instead, such as a
        // null keyword.
        return true;
    }




    public void setStrType(String strValue)
    {
        this.strType =strValue;
    }

    /**
     * Returns the value last given to setStrType, or an empty string after Clear; the parameter is
     * not read.
     */
    public String getStrType(String strValue)
    {
        return this.strType;
    }
}
