/*
 * Maps one LOCATION row to fields: an integer primary key code, the bcode and name strings, and
 * five short columns stored as TINYINT. Provides the table DDL, insert, update, single-row lookups
 * and the SELECT builder, whose column order fixes the cursor indexes GetFieldValues reads, so the
 * two must change together. Each database method first calls its DAbstract counterpart, then runs
 * its own SQL and turns SQLite or other failures into ServiceException with the insert, update or
 * select error code. Rows are matched by code, and values below 1 count as no key.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DLocation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

public class T_Location extends DAbstract{
    public static final String TABLE_LOCATION = "LOCATION";

    public static final String KEY_LOC_CODE = "loc_code";
    public static final String KEY_LOC_BCODE = "loc_bcode";
    public static final String KEY_LOC_NAME = "loc_name";
    public static final String KEY_LOC_TYPE = "loc_type";
    public static final String KEY_LOC_LEVEL = "loc_level";
    public static final String KEY_LOC_CALC = "loc_calc";
    public static final String KEY_LOC_KIND = "loc_kind";
    public static final String KEY_LOC_STORAGE = "loc_storage";

    /**
     * Primary key, 0 after Clear; lookups treat zero or less as no key, and GetFieldValues refuses
     * a row whose code is below 1.
     */
    protected int code;
    protected String bcode;
    protected String name;
    /**
     * Held as short and read with getShort; TINYINT gets SQLite INTEGER affinity, so the declared
     * type does not narrow the stored range.
     */
    protected short type;
    protected short level;
    protected short calc;
    protected short kind;
    protected short storage;

    public T_Location()
    {
        super();
        // Clear is overridable, so a subclass override runs here before the subclass constructor
        // body; DLocation's override only calls back into this one.
        Clear();
    }

    @Override
    public void Sub(int iID)
    {
        super.Sub(iID);
    }

    @Override
    protected void Clear()
    {
        // DAbstract state is reset first, then each column field goes to 0 or an empty string.
        super.Clear();
        code = 0;
        bcode = "";
        name = "";
        type = 0;
        level = 0;
        calc = 0;
        kind = 0;
        storage = 0;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    protected static String EscapeSql(String value)
    {
        // A null value stays null; the search filters that use this never pass one.
        return value == null ? null : value.replace("'", "''");
    }

    protected String CreateTable()
    {
        // Only the DDL text is built here; loc_code is the primary key and loc_bcode is NOT NULL,
        // so a duplicate code or a null bcode fails on insert, while SQLite does not enforce the
        // CHAR(6) or VARCHAR(30) lengths.
        return  ("CREATE TABLE " + TABLE_LOCATION + " ( "
                +KEY_LOC_CODE + " INT NOT NULL," +KEY_LOC_BCODE + " CHAR(6) NOT NULL "
                +"," +KEY_LOC_NAME + " VARCHAR(30) "
                +"," +KEY_LOC_TYPE + " TINYINT "
                +"," +KEY_LOC_LEVEL + " TINYINT "
                +"," +KEY_LOC_CALC + " TINYINT "
                +"," +KEY_LOC_KIND + " TINYINT "
                +"," +KEY_LOC_STORAGE + " TINYINT "
                + ", PRIMARY KEY(" + KEY_LOC_CODE + "))");
    }

    @Override
    protected boolean GetFieldValues(Cursor rs) throws ServiceException
    {
        // The DAbstract result is ignored; only the code check and the reads below decide the
        // outcome.
        super.GetFieldValues(rs);
        try
        {
            // The code is checked before any field is assigned, so a row with code 0 throws and
            // leaves this object unchanged; the catch below rethrows it with the same message and
            // select error code.
            if (rs.getInt(0) < 1)
                throw new ServiceException(TABLE_LOCATION + " GetFieldValues:\uac80\uc0c9 \uc624\ub958 " + KEY_LOC_CODE + " 1 \ubcf4\ub2e4 \uc791\uc74c", ServiceException.GetSelectErrCode());
            code = rs.getInt(0);
            // getString may return null for a NULL name, so name can be null after a load even
            // though Clear sets it to ""; Insert and Update bind it, so it is written back as NULL.
            bcode = rs.getString(1);
            name = rs.getString(2);
            type = rs.getShort(3);
            level = rs.getShort(4);
            calc = rs.getShort(5);
            kind = rs.getShort(6);
            storage = rs.getShort(7);

            return true;
        }
        catch (ServiceException se)
        {
            se.printStackTrace();
            throw new ServiceException(se.getMessage(), se.GetErrCode());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ServiceException(TABLE_LOCATION + ":" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
    }

    @Override
    protected boolean Insert(SQLiteDatabase conn) throws ServiceException
    {
        // The DAbstract result is ignored; the outcome depends only on execSQL.
        super.Insert(conn);
        String strQuery;

        try
        {
            // The SQL is built as two joined format strings. The first has no arguments, so a
            // table or column name containing % would break it. The arguments fill the VALUES
            // placeholders in column order: code, type, level, calc, kind, storage; bcode and
            // name are bound, so a null one is stored as NULL.
            strQuery = String.format("INSERT INTO\t" + TABLE_LOCATION + " ("
                            + KEY_LOC_CODE + "," +  KEY_LOC_BCODE + "," + KEY_LOC_NAME + ",")
                    + String.format(KEY_LOC_TYPE + "," + KEY_LOC_LEVEL + ","
                            + KEY_LOC_CALC + "," + KEY_LOC_KIND + "," + KEY_LOC_STORAGE
                            + ") VALUES ( %d,?,?,%d,%d,%d,%d,%d)"
                    , code, type, level, calc, kind, storage);
            // A code already in the table breaks the primary key and a null bcode breaks NOT NULL;
            // either way the SQLiteException is rethrown with the insert error code.
            conn.execSQL(strQuery, new Object[] { bcode, name });
            return true;
        }
        catch( SQLiteException se )
        {
            se.printStackTrace();
            throw new ServiceException(se.getMessage() + ":" + se.toString(), ServiceException.GetInsertErrCode());
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());
        }
        finally
        {
        }
    }

    @Override
    protected boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException
    {
        // beforeData is neither passed on nor read; DAbstract.Update receives null and the row is
        // chosen only by code.
        super.Update(conn, null);
        String strQuery;

        try
        {
            // The placeholders alternate column name and value in this order: bcode, name, type,
            // level, calc, kind, storage; bcode and name are bound. The final %d in the WHERE
            // clause takes code.
            String strSet = "SET %s=?,%s=?,%s=%d,%s=%d,%s=%d,%s=%d,%s=%d";
            strQuery = String.format("UPDATE " + TABLE_LOCATION + " " + strSet + " WHERE " + " "
                            + KEY_LOC_CODE + "=%d "
                    , KEY_LOC_BCODE, KEY_LOC_NAME, KEY_LOC_TYPE, type, KEY_LOC_LEVEL, level
                    , KEY_LOC_CALC, calc, KEY_LOC_KIND, kind, KEY_LOC_STORAGE, storage, code);
            // Because the WHERE uses the current code, Update cannot change a row's code; if no
            // row has that code nothing changes and true is still returned.
            conn.execSQL(strQuery, new Object[] { bcode, name });
            return true;
        }
        catch( SQLiteException se )
        {
            se.printStackTrace();
            throw new ServiceException(se.getMessage() + ":" + se.toString(), ServiceException.GetUpdateErrCode());
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());
        }
        finally
        {
        }
    }


    /**
     * @throws ServiceException
     * @Method Name : SelectOne
     */
    protected boolean SelectOne(SQLiteDatabase conn) throws ServiceException
    {
        // DLocation overrides this one-argument form with its own Select path, so for DLocation
        // objects this body is not reached through SelectOne(conn).
        return SelectOne(conn, 0);
    }


    /**
     * @throws ServiceException
     * @Method Name : SelectOne
     */
    protected boolean SelectOne(SQLiteDatabase conn, int iKey) throws ServiceException
    {
        // Zero or less falls back to the loaded code, so SelectOne(conn, 0) after setCode(12)
        // reads row 12.
        if (iKey <= 0)
            iKey = code;
        if (iKey <= 0)
            throw new ServiceException(TABLE_LOCATION + " SelectOne:\uac80\uc0c9 \uc624\ub958 \ud30c\ub77c\ubbf8\ud130(\uc870\uac74)\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", ServiceException.GetSelectErrCode());
        Cursor rs = null;
        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        sc.code = iKey;
        // this.GetSelectQuery dispatches to a subclass override when one exists; DLocation's
        // builds the same SQL.
        this.GetSelectQuery(vc, sc);
        String strQuery = vc.strVar;
        try
        {
            rs = conn.rawQuery(strQuery, null);
            // Only the first row is read; with no match the fields keep their earlier values and
            // true is still returned.
            if (rs != null && rs.moveToFirst())
            {
                if (!GetFieldValues(rs))
                    return false;
            }
        }
        catch (ServiceException se)
        {
            se.printStackTrace();
            throw new ServiceException(se.getMessage(), se.GetErrCode());
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException(TABLE_LOCATION + " SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new ServiceException(TABLE_LOCATION + " SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
        finally
        {
            if (rs != null)
                rs.close();
        }
        return true;
    }

    /**
     * @throws ServiceException
     * @Method Name : SelectOne
     */
    protected boolean SelectOne(SQLiteDatabase conn, String lpszID) throws ServiceException
    {
        // lpszID must be non-null, since length() on null throws NullPointerException outside the
        // try rather than a ServiceException; an empty ID is rejected before any query.
        if (lpszID.length() <= 0)
        {
            throw new ServiceException(TABLE_LOCATION + " SelectOne:\uac80\uc0c9 \uc624\ub958 \ud30c\ub77c\ubbf8\ud130(\uc870\uac74)\uc774 \uc5c6\uc2b5\ub2c8\ub2e4", ServiceException.GetSelectErrCode());
        }
        Cursor rs = null;
        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        // Looks up by loc_bcode; CreateTable does not make bcode unique, so several rows may match
        // and only the first one the cursor returns is loaded.
        sc.strCode = lpszID;
        this.GetSelectQuery(vc, sc);
        String strQuery = vc.strVar;
        try
        {
            rs = conn.rawQuery(strQuery, null);
            if (rs != null && rs.moveToFirst())
            {
                if (!GetFieldValues(rs))
                    return false;
            }
        }
        catch (ServiceException se)
        {
            se.printStackTrace();
            throw new ServiceException(se.getMessage(), se.GetErrCode());
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            throw new ServiceException(TABLE_LOCATION + " SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new ServiceException(TABLE_LOCATION + " SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
        finally
        {
            if (rs != null)
                rs.close();
        }
        return true;
    }

    /*
     * @Method Name : GetSelectQuery
     */
    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException
    {
        String strQuery = "";
        String strWhere = "";
        vc.strVar = "";

        // This column order must match indexes 0 to 7 in GetFieldValues.
        strQuery = " SELECT "
                + KEY_LOC_CODE + "," + KEY_LOC_BCODE + "," + KEY_LOC_NAME + "," + KEY_LOC_TYPE + "," + KEY_LOC_LEVEL + "," + KEY_LOC_CALC + "," + KEY_LOC_KIND + "," + KEY_LOC_STORAGE
                + " FROM " + TABLE_LOCATION + "  ";
        // Filters are appended as " AND ..." and the leading "WHERE AND" is collapsed below, so
        // code 3 alone gives " WHERE loc_code=3".
        strWhere = " WHERE";

        if (sc.code > 0)
        {
            strWhere += String.format(" AND %s=%d", KEY_LOC_CODE, sc.code);
        }
        if (sc.strCode.length() > 0)
        {
            strWhere += String.format(" AND %s='%s'", KEY_LOC_BCODE, EscapeSql(sc.strCode));
        }

        if (sc.strKeyword.length() > 0)
        {
            // EscapeSql doubles quotes, so keyword a'b becomes LIKE '%a''b%'; %% prints a literal
            // %, making this a substring match on name or bcode.
            strWhere += String.format(" AND (" + KEY_LOC_NAME + " LIKE '%%%s%%'  OR " + KEY_LOC_BCODE + " LIKE '%%%s%%' )", EscapeSql(sc.strKeyword), EscapeSql(sc.strKeyword));
        }

        // With no filter there is no WHERE, so every row is returned.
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
        // The SQL is written to both vc.strVar and the caller's sc.strQuery.
        sc.strQuery = strQuery;
        return true;
    }

    /**
     * No validation is done, so setCode(0) makes key-based lookups throw unless a positive key is
     * passed explicitly.
     */
    public void setCode(int iValue)
    {
        code = iValue;
    }

    public int getCode()
    {
        return code;
    }

    /**
     * A null is kept here but makes Insert fail the NOT NULL constraint; length is not checked
     * against CHAR(6).
     */
    public void setBCode(String strValue)
    {
        bcode = strValue;
    }

    public String getBCode()
    {
        return bcode;
    }

    public void setName(String strValue)
    {
        name = strValue;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Any short is accepted and written unchanged into the TINYINT column by Insert or Update.
     */
    public void setType(short iValue)
    {
        type = iValue;
    }

    public short getType()
    {
        return type;
    }

    public void setLevel(short iValue)
    {
        level = iValue;
    }

    public short getLevel()
    {
        return level;
    }

    public void setCalc(short iValue)
    {
        calc = iValue;
    }

    public short getCalc()
    {
        return calc;
    }

    public void setKind(short iValue)
    {
        kind = iValue;
    }

    public short getKind()
    {
        return kind;
    }
    public void setStorage(short iValue)
    {
        storage = iValue;
    }

    public short getStorage()
    {
        return storage;
    }

    /**
     * Returns the CREATE TABLE text from CreateTable; nothing is executed.
     */
    public String getCreateTable()
    {
        return CreateTable();
    }
}
