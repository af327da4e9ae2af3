/*
 * Maps one Site row onto four fields and supplies the CREATE TABLE text for the table. It reads a
 * cursor row by column position, and writes the fields back with INSERT and UPDATE statements
 * built by String.format, with quotes doubled in the text values. Each overridden method calls its
 * DAbstract counterpart before doing its own work. Failures are rethrown as ServiceException with
 * an insert, update or select code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DSite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;

public class T_SITE extends DAbstract {

    /**
     * These fields map to site_type, site_code (the primary key), site_scode and site_name, in
     * that order.
     */
    protected int	type;
    protected int	code;
    protected String sCode;
    protected String name;


    public T_SITE()
    {
        // Clear is virtual, so during construction of a subclass its override runs from here.
        this.Clear();
    }

    @Override
    public void Sub(int iID)
    {
        super.Sub(iID);
    }

    @Override
    protected void Clear()
    {
        super.Clear();

        type = 0;
        code = 0;
        sCode = "";
        name = "";

    }

    // doubles single quotes so a value can sit inside a SQL string literal
    protected static String escapeSql(String strValue)
    {
        // For example, O'Neil becomes O''Neil. A null passes through as null, and %s in
        // String.format then prints the text null inside the quotes.
        return strValue == null ? null : strValue.replace("'", "''");
    }

    protected String
    CreateTable()
    {

        String strCreateQuery = "CREATE TABLE Site ( " +
                "site_code INT NOT NULL," +
                "site_type TINYINT ," +
                "site_scode TEXT ," +
                "site_name TEXT , " +
                "PRIMARY KEY(site_code)" + ")";

        return strCreateQuery;
    }

    @Override
    protected boolean GetFieldValues(Cursor rs) throws ServiceException {

        super.GetFieldValues(rs);

        try {


            // Reading by position relies on the SELECT listing site_code, site_type, site_scode
            // and site_name in that order; ++iID steps the index through 1, 2 and 3.
            int iID = 0;

            // A site_code below 1 throws with error code 0 rather than returning false, and the
            // catch below rethrows it unchanged.
            if (rs.getInt(iID) < 1) {
                throw new ServiceException("TSite GetFieldValues:검색 오류 site_code 1 보다 작음", 0);
            }
            code = rs.getInt(iID);
            type = rs.getInt(++iID);
            sCode = rs.getString(++iID);
            name = rs.getString(++iID);


            return true;
        }
        catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("TSite:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
    }


    @Override
    protected boolean Insert(SQLiteDatabase conn) throws ServiceException
    {
        super.Insert(conn);

        try
        {
            // The code comes from the caller, not from the database. Because site_code is the
            // primary key, a duplicate makes execSQL throw, and that surfaces here with the insert
            // error code.
            String strQuery = String.format(
                    "INSERT INTO\tSite" +
                            " (site_code,site_type,site_scode,site_name)" +
                            " VALUES (%d,%d,'%s','%s'" + ")" ,
                    code,type,escapeSql(sCode),escapeSql(name));

            conn.execSQL(strQuery);

            return true;
        }
        catch(SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode()) ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw  new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetInsertErrCode()) ;
        }

    }


    @Override
    protected boolean Update(SQLiteDatabase conn,DAbstract beforeData) throws ServiceException
    {
        // The UPDATE is matched only on the current code and does not read beforeData. If no row
        // has that code, nothing changes and the method still returns true.
        super.Update(conn,null);
        try
        {
            String strQuery = String.format(
                    "UPDATE Site SET " +
                            "site_type=%d," +
                            "site_scode=\'%s\'," +
                            "site_name=\'%s\'" +
                            " WHERE  site_code = %d ",
                    type,escapeSql(sCode),escapeSql(name),code);

            conn.execSQL(strQuery);

            return true;
        }

        catch(SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode()) ;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw  new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetUpdateErrCode()) ;
        }

    }


//Set && Get

    public void setCode(int iValue)
    {
        this.code =iValue;
    }

    public int getCode()
    {
        return this.code;
    }

    public void setType(int iValue)
    {
        this.type =iValue;
    }

    public int getType()
    {
        return this.type;
    }


    public void setScode(String strValue)
    {
        this.sCode =strValue;
    }

    public String getScode()
    {
        return this.sCode;
    }

    public void setName(String strValue)
    {
        this.name =strValue;
    }

    public String getName()
    {
        return this.name;
    }

    public String
    getCreateTable() {

        // Public access to the protected CreateTable, so callers can create the Site table before
        // using the other methods.
        return CreateTable();
    }
}
