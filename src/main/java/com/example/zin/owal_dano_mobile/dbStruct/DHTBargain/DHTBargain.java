/*
 * Represents one HTBargain row joined with its site and item, adding the site name, item name,
 * volume and an insert-type marker to the inherited fields. GetSelectQuery builds the SELECT that
 * both Select and SelectList run. GetFieldValues reads the inherited columns through the parent
 * and then the four extra columns by position, so the query's column order and those indexes must
 * change together. Insert fills seq through CreateSeq when it is 0. Every SQLite or other failure
 * is rethrown as a ServiceException carrying a create, delete or select error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DHTBargain;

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

public class DHTBargain  extends T_HTBARGAIN
{
    /**
     * Read from the InsertType column; rows built by GetSelectQuery always carry 1, and Clear
     * resets it to 0.
     */
    private int nInsertType;
    /**
     * These three hold site_name, item_name and item_volume from the joined Site and Item tables,
     * not HTBargain columns.
     */
    private String strSite;
    private String strItem;
    private String strVolume;

    /**
     * Calling Clear here makes the strings start as "" rather than null.
     */
    public DHTBargain() { Clear(); }
    @Override
    public void Clear()
    {
        // Parent fields are reset first, then the joined-only fields.
        super.Clear();
        strSite = "";
        strItem = "";
        strVolume = "";
        nInsertType = 0;
    }

    /**
     * Sets seq to the largest seq already stored for this site and date plus one; for example,
     * existing seqs 1, 2 and 5 give 6, and no rows gives IFNULL(NULL,0)+1 = 1. Requires site > 0
     * and date > 19000101.
     */
    public boolean CreateSeq(SQLiteDatabase conn) throws ServiceException
    {

        if(site <=0 || date<=19000101) throw new ServiceException("DHTBargain CreateSeq:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetCreateErrCode());

        Cursor rs = null;
        try
        {
            String strQuery = String.format("SELECT IFNULL(MAX(htbg_seq), 0) + 1 FROM HTBargain WHERE htbg_site=%d AND htbg_date=%d ", site, date);
            rs = conn.rawQuery(strQuery, null);
            // An aggregate without GROUP BY returns one row even on an empty table, so the else
            // branch is reached only when no cursor or row comes back.
            if(rs!=null&&rs.moveToFirst()) seq = rs.getInt(0);
            else throw new ServiceException("DHTBargain CreateSeq:코드 생성 오류 SELECT IFNULL(MAX(htbg_seq),0)+1 실패",ServiceException.GetCreateErrCode());
        }
        catch(SQLiteException ex)
        {
            ex.printStackTrace();
            // Both catch blocks wrap the cause's message and text with the create error code.
            throw new ServiceException("DHTBargain CreateSeq:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetCreateErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain CreateSeq:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetCreateErrCode());
        }
        finally
        {
            // Closing in finally releases the cursor on success and on every thrown path.
            if(rs!=null) rs.close();
        }
        return true;
    }

    /**
     * Removes every HTBargain row, whatever its server flag.
     */
    public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException
    {
        try
        {
            String strQuery;
            strQuery = "DELETE FROM HTBargain ";
            conn.execSQL(strQuery);
        }
        catch(SQLiteException ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain DeleteAll:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetDeleteErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain DeleteAll:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetDeleteErrCode());
        }
        finally
        {
        }

        return true;
    }

    /**
     * Deletes by key; an iServerYn of -1 or less drops the flag filter, so Delete(conn,7,0)
     * removes key 7 only while its htbg_server_yn is 0.
     */
    public boolean Delete(SQLiteDatabase conn,int iKey,int iServerYn) throws ServiceException
    {
        if(iKey <=0) throw new ServiceException("DHTBargain Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());

        try
        {
            String strQuery;
            strQuery = String.format("DELETE FROM HTBargain WHERE htbg_key=%d ", iKey);
            if(iServerYn>-1)
                strQuery += String.format(" AND htbg_server_yn=%d ", iServerYn);
            conn.execSQL(strQuery);
        }
        catch(SQLiteException ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain Delete:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetDeleteErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain Delete:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetDeleteErrCode());
        }
        finally
        {
        }

        return true;
    }

    public boolean Delete(SQLiteDatabase conn,int iSite,int iDate,int iSeq,int iServerYn) throws ServiceException
    {
        // Non-positive arguments fall back to this object's own site, date and seq.
        if(iSite <=0) iSite = site;
        if(iDate <=0) iDate = date;
        if(iSeq <=0) iSeq = seq;

        // Validation runs after the fallback, so a caller may pass 0 and rely on the fields.
        if(iSite <=0 || iDate <=19000101) throw new ServiceException("DHTBargain Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());

        try
        {
            String strQuery;
            strQuery = String.format("DELETE FROM HTBargain WHERE htbg_site=%d AND htbg_date=%d ", iSite, iDate);
            // When seq is still 0 or less, every row for that site and date matches; with site 2,
            // seq 0 and iServerYn -1, all of site 2's rows for that date are removed.
            if(iSeq>0)
                strQuery += String.format(" AND htbg_seq=%d ", iSeq);
            if(iServerYn>-1)
                strQuery += String.format(" AND htbg_server_yn=%d ", iServerYn);
            conn.execSQL(strQuery);
        }
        catch(SQLiteException ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain Delete:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetDeleteErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain Delete:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetDeleteErrCode());
        }
        finally
        {
        }

        return true;
    }

    /**
     * Passing 0 makes the keyed overload use this object's own key.
     */
    public boolean Select(SQLiteDatabase conn) throws ServiceException { return Select(conn,0); }
    @Override
    public boolean Select(SQLiteDatabase conn,int iKey) throws ServiceException
    {
        if(iKey <=0) iKey = key;

        if(iKey <=0) throw new ServiceException("DHTBargain Select:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetSelectErrCode());

        // The key travels in sc.MD, which GetSelectQuery turns into an htbg_key filter.
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;
        return Select(conn,sc);
    }

    public boolean Select(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
    {
        // The parent's Select runs with sc.code before this class's own query.
        super.Select(conn,sc.code);

        VarCondition vc = new VarCondition();
        GetSelectQuery(vc,sc);
        String strQuery = vc.strVar;

        Cursor rs = null;
        try
        {
            rs = conn.rawQuery(strQuery, null);
            // Only the first row is loaded into this object; an empty result still returns true
            // with the fields left as they were, so the return value does not signal "not found".
            if (rs != null && rs.moveToFirst()) {
                if (!GetFieldValues(rs)) return false;
            }
        }
        catch(ServiceException ex)
        {
            ex.printStackTrace();
            throw new ServiceException(ex.getMessage(),ex.GetErrCode());
        }
        catch(SQLiteException ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain Select:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetSelectErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain Select:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetSelectErrCode());
        }
        finally
        {
            if(rs!=null) rs.close();
        }

        return true;
    }

    public boolean SelectItem(SQLiteDatabase conn,SearchCondition sc) throws ServiceException {
        String strQuery ;

        strQuery = String.format(" SELECT  0 as htbg_key,site_code as htbg_site,%d as htbg_date,0 as htbg_seq,'' as htbg_ID," +
                "0 as htbg_emp,item_code as htbg_item,item_bcode as htbg_bcode,'' as htbg_scanBCode,0.0000 as htbg_dcType,item_salePrice as htbg_salePrice," +
                "0.0000 as htbg_dcRate,0.0000 as htbg_markPrice,0 as htbg_qty,datetime('now','localtime') as htbg_idate,0 as htbg_server_yn," +
                "%d as InsertType,site_name,item_name,item_volume" +
                "  FROM Item" +
                "  INNER JOIN Site ON site_code=%d  ", sc.day1, sc.nInsertType, sc.site1);

        String strWhere=" WHERE";

        if(sc.strCode.length() > 0)
            strWhere += String.format(" AND item_bcode='%s'", sc.strCode);

        if(!strWhere.equals(" WHERE"))
            strWhere.replace("WHERE AND", "WHERE");

        return true;
    }
    /**
     * Returns one new DHTBargain per row, skipping rows whose GetFieldValues returns false; an
     * empty result gives Collections.emptyList(), which is immutable, so callers must copy it
     * before adding.
     */
    public List<DHTBargain> SelectList(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
    {
        VarCondition vc = new VarCondition();
        GetSelectQuery(vc,sc);
        String strQuery = vc.strVar;

        Cursor rs = null;

        try
        {
            rs  = conn.rawQuery(strQuery, null);
            if (rs.moveToFirst())
            {
                List<DHTBargain> list = new ArrayList<DHTBargain>();

                do
                {
                    DHTBargain data = new DHTBargain();
                    if(data.GetFieldValues(rs))
                        list.add(data);
                }while(rs.moveToNext());
                return list;
            }else return Collections.emptyList();

        }
        catch(SQLiteException ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain SelectList:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetSelectErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain SelectList:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetSelectErrCode());
        }
        finally
        {
            if(rs!=null) rs.close();
        }
    }


    @Override
    public boolean Insert(SQLiteDatabase conn) throws ServiceException
    {
        // A seq of 0 means unassigned and is numbered by CreateSeq; any other value is inserted as
        // given.
        if(seq==0)
        {
            if (!CreateSeq(conn)) return false;
        }

        return super.Insert(conn);
    }

    @Override
    public boolean Update(SQLiteDatabase conn,DAbstract beforeData) throws ServiceException { return super.Update(conn,beforeData); }

    @Override
    public boolean GetFieldValues(Cursor rs) throws ServiceException
    {
        try
        {
            // The parent consumes indexes 0 to 15, which fixes where the extra columns start.
            if(!super.GetFieldValues(rs)) return false;
            // columns after the 16 htbg_ fields of the select query
            nInsertType = rs.getInt(16);
            // Cursor.getString returns null for SQL NULL, so these can become null even though
            // Clear sets "".
            strSite = rs.getString(17);
            strItem = rs.getString(18);
            strVolume = rs.getString(19);
        }
        catch(ServiceException ex)
        {
            ex.printStackTrace();
            throw new ServiceException(ex.getMessage(),ex.GetErrCode());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new ServiceException("DHTBargain GetFieldValues:"+ex.getMessage()+":"+ex.toString(),ServiceException.GetSelectErrCode());
        }

        return true;
    }

    /**
     * Convenience overload that filters on a single htbg_key.
     */
    public boolean GetSelectQuery(VarCondition vc,int iKey) throws ServiceException
    {
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;
        return GetSelectQuery(vc,sc);
    }

    @Override
    public boolean GetSelectQuery(VarCondition vc,SearchCondition sc) throws ServiceException
    {
        String strQuery;

        // The order is the contract with GetFieldValues: sixteen htbg_ columns, then InsertType,
        // site_name, item_name and item_volume at indexes 16 to 19. The inner joins leave out
        // HTBargain rows whose site code or barcode has no match in Site or Item.
        strQuery = " SELECT  htbg_key,htbg_site,htbg_date,htbg_seq,htbg_ID,htbg_emp,htbg_item,htbg_bcode,htbg_scanBCode,htbg_dcType,htbg_salePrice,htbg_dcRate,htbg_markPrice,htbg_qty,htbg_idate,htbg_server_yn" +
                ",1 as InsertType,site_name,item_name,item_volume" +
                "  FROM HTBargain" +
                "  INNER JOIN Site ON site_code=htbg_site" +
                "  INNER JOIN Item ON item_bcode=htbg_bcode  ";

        // Each filter appends " AND ..."; the first is then repaired by replacing "WHERE AND", so
        // site1=3 and seq=4 give " WHERE htbg_site=3 AND htbg_seq=4", and no filters give no WHERE
        // at all.
        String strWhere=" WHERE";
        if(sc.MD>0)
            strWhere += String.format(" AND htbg_key=%d", sc.MD);
        if(sc.site1>0) strWhere += String.format(" AND htbg_site=%d", sc.site1);
        if(sc.day1>0) strWhere += String.format(" AND htbg_date=%d", sc.day1);
        if(sc.seq>0) strWhere += String.format(" AND htbg_seq=%d", sc.seq);
        // Doubling single quotes keeps the value inside the SQL string literal; strCode and
        // strKeyword must be non-null because length() is called on them.
        if(sc.strCode.length()>0) strWhere += String.format(" AND htbg_bcode='%s'", sc.strCode.replace("'", "''"));
        if(sc.item>0) strWhere += String.format(" AND htbg_item=%d", sc.item);
        // A status of -1 or less means any server flag; 0 is a real filter value.
        if(sc.status>-1) strWhere += String.format(" AND htbg_server_yn=%d", sc.status);
        // In String.format "%%" emits a literal %, giving LIKE '%word%' so the keyword matches
        // anywhere in the name or volume.
        if(sc.strKeyword.length()>0) strWhere += String.format(" AND (item_name LIKE '%%%s%%'" +
                " OR item_volume LIKE '%%%s%%' )", sc.strKeyword.replace("'", "''"), sc.strKeyword.replace("'", "''"));


        if(strWhere.equals(" WHERE"))
            strWhere = "";
        else
            strWhere = strWhere.replace("WHERE AND", "WHERE");
        strQuery += strWhere;
        // orderBy 1 sorts by site, date and seq ascending, 2 sorts seq descending within site and
        // date, 3 sorts by key; any other value adds no ORDER BY, so row order is not defined.
        if(sc.orderBy==1) strQuery +=" ORDER BY htbg_site,htbg_date,htbg_seq ";
        else if(sc.orderBy==2) strQuery +=" ORDER BY htbg_site,htbg_date,htbg_seq desc ";
        else if(sc.orderBy==3) strQuery +=" ORDER BY htbg_key ";

        vc.strVar = strQuery;

        // The text is returned through vc and also written back into the caller's sc.
        sc.strQuery = strQuery;

        return true;
    }


    /**
     * Setters and getters for the join-only values and the insert type, which are filled by
     * GetFieldValues or set directly.
     */
    public void setStrSite(String strValue)
    {
        strSite = strValue;
    }

    public String getStrSite()
    {
        return strSite;
    }

    public void setStrItem(String strValue)
    {
        strItem = strValue;
    }

    public String getStrItem()
    {
        return strItem;
    }

    public void setStrVolume(String strValue)
    {
        strVolume = strValue;
    }

    public String getStrVolume()
    {
        return strVolume;
    }
    public void setInsertType(int iValue)
    {
        nInsertType = iValue;
    }

    public int getInsertType()
    {
        return nInsertType;
    }

}
