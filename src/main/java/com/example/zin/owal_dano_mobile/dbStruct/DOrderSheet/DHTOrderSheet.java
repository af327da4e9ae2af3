/*
 * Loads and lists order-sheet rows from ORDER_HTD_SHEET, inner-joined with SIte and Item so each
 * record also carries a site name, item name and item volume. Every lookup overload reduces its
 * arguments to a SearchCondition and ends in Select(conn, SearchCondition) or SelectList. Both
 * call GetSelectQuery to build the SQL text, then GetFieldValues to copy each cursor row into an
 * instance. GetFieldValues reads the joined columns by position, so it depends on the column order
 * of the SELECT list in GetSelectQuery. Insert and Update hand off to the parent unchanged.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet;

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

public class DHTOrderSheet extends T_HTORDERSHEET {

    //확장필드
    private String strSite;
    /**
     * These joined fields are filled from cursor columns 12 to 14 (site_name, item_name,
     * item_volume); they may become null when a joined column is NULL, because getString returns
     * null for it.
     */
    private String strItem;
    private String strVolume;

    public DHTOrderSheet() {
        // Clear is overridden, so constructing an instance resets the parent's fields and then
        // sets the three joined strings to empty.
        Clear();
    }

    @Override
    public void Clear(){

        super.Clear();

        //확장필드
        strSite = "";
        strItem = "";
        strVolume = "";
    }

    // ********************* 조회관련  *********************
    public boolean SelectOne(SQLiteDatabase conn) throws ServiceException {
        // Uses a brand-new SearchCondition; if its ids are all zero and its strings empty,
        // GetSelectQuery adds no WHERE clause and the first row the join returns is loaded.
        SearchCondition sc = new SearchCondition();
        return Select(conn, sc);
    }
    public boolean Select(SQLiteDatabase conn) throws ServiceException
    {
        return Select(conn, 0);
    }
    @Override
    public boolean Select(SQLiteDatabase conn, int iKey) throws ServiceException {
        // A key of zero or less falls back to this object's own key field, so Select(conn) reloads
        // the current record; if both are non-positive it throws before touching the database.
        if (iKey<=0) iKey = key;
        if (iKey<=0) throw new ServiceException("DHTOrderSheet Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;
        return Select(conn, sc);
    }

    public boolean Select(SQLiteDatabase conn, int iDate, int iSite, int iNo, int iSeq) throws ServiceException {
        // Date and site fall back to this object's fields, while a zero iNo or iSeq just drops
        // that filter: with date 3 and site 2, Select(conn, 0, 0, 5, 0) queries htd_date=3 AND
        // htd_site=2 AND htd_no=5.
        if (iDate<=0) iDate = date;
        if (iSite<=0) iSite = site;
        if (iDate<=0 || iSite<=0) throw new ServiceException("DHTOrderSheet Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

        SearchCondition sc = new SearchCondition();
        sc.day1 = iDate;
        sc.site1 = iSite;
        sc.code = iNo;
        sc.code2 = iSeq;

        return Select(conn, sc);
    }

    public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {

        // The parent's Select runs first with sc.code; its return value is discarded, and this
        // method's result comes only from the query that follows.
        super.Select(conn, sc.code);

        VarCondition vc = new VarCondition();
        GetSelectQuery(vc, sc);

        String strQuery = vc.strVar;

        Cursor rs = null;
        try {
            rs = conn.rawQuery(strQuery, null); // Cursor 초기화
            // Only the first matching row is read. If no row matches, the fields keep their
            // previous values and the method still reaches the final return true.
            if(rs != null && rs.moveToFirst()) { // 첫 번째 레코드로 이동
                return GetFieldValues(rs);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("DHTOrderSheet Select:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DHTOrderSheet Select:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }finally{
            // 사용 후 커서 닫기
            if(rs != null){
                rs.close();
            }
        }
        return true;
    }


    public List<DHTOrderSheet> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {

        VarCondition vc = new VarCondition();
        GetSelectQuery(vc, sc);

        String strQuery = vc.strVar;

        Cursor rs = null;
        try {
            rs = conn.rawQuery(strQuery, null); // Cursor 초기화
            // An empty result skips the loop and returns Collections.emptyList(), which cannot be
            // added to. A row is skipped when GetFieldValues returns false for it.
            if(rs.moveToFirst()) { // 첫 번째 레코드로 이동
                List<DHTOrderSheet> list = new ArrayList<DHTOrderSheet>();
                do {

                    DHTOrderSheet data = new DHTOrderSheet();

                    //조회값 필드 입력
                    if(data.GetFieldValues(rs))
                        list.add(data);

                } while (rs.moveToNext());

                return list;
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("DHTOrderSheet SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DHTOrderSheet SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }finally {
            // 사용 후 커서 닫기
            if (rs != null)
                rs.close();
        }
        return Collections.emptyList();
    }


    // ********************* 입력관련  *********************************
    @Override
    public boolean Insert(SQLiteDatabase conn) throws ServiceException {
        return super.Insert(conn);
    }

    // ********************* 업데이트관련  *********************************
    @Override
    public boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {
        return super.Update(conn, beforeData);
    }

    // ********************* 기타관련  *********************************
    @Override
    public boolean GetFieldValues(Cursor rs) throws ServiceException {
        try {
            // The parent reads the base columns first; a false from it is passed straight up
            // without reading the joined columns.
            if (!super.GetFieldValues(rs)) return false;

            //확장필드
            strSite = rs.getString(12);
            strItem = rs.getString(13);
            strVolume = rs.getString(14);

            return true;
        }   catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DHTOrderSheet GetFieldValues:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
    }

    @Override
    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
        // Positions 12 to 14 of this column list are what GetFieldValues reads. Because the joins
        // are INNER, order rows without a matching site_code or item_bcode never appear.
        String strQuery = " SELECT  htd_key, htd_date,htd_site,htd_no,htd_seq,htd_member,htd_status,htd_add,htd_bcode,htd_picking,htd_salePrice,htd_item" +
                ",site_name,item_name,item_volume " +
                " FROM ORDER_HTD_SHEET " +
                " INNER JOIN SIte ON site_code=htd_site " +
                " INNER JOIN Item ON item_bcode=htd_bcode " +
                " ";
        // Every filter is appended as " AND ..." and then "WHERE AND" is rewritten to "WHERE". For
        // example MD=9 gives " WHERE AND htd_key=9", which becomes " WHERE htd_key=9"; with no
        // filters the bare " WHERE" is dropped.
        String strWhere = " WHERE";

        if (sc.MD>0)
            strWhere += String.format(" AND htd_key=%d", sc.MD);
        if (sc.day1>0)
            strWhere += String.format(" AND htd_date=%d", sc.day1);
        if (sc.site1>0)
            strWhere += String.format(" AND htd_site=%d", sc.site1);
        if (sc.code>0)
            strWhere += String.format(" AND htd_no=%d", sc.code);
        if (sc.code2>0)
            strWhere += String.format(" AND htd_seq=%d", sc.code2);
        // strCode and strKeyword must not be null, because length() is called on them. Single
        // quotes are doubled so the value stays inside the SQL string literal.
        if( sc.strCode.length()>0)
            strWhere += String.format(" AND htd_bcode='%s'",  sc.strCode.replace("'", "''"));
        if( sc.strKeyword.length()>0) {
            // 작은따옴표 이스케이프
            String strKeyword = sc.strKeyword.replace("'", "''");
            // In String.format, %% produces a literal %, so keyword ab becomes LIKE '%ab%' on item
            // name, volume and barcode.
            strWhere += String.format(" AND (item_name LIKE '%%%s%%'  OR item_volume LIKE '%%%s%%' OR item_bcode LIKE '%%%s%%' )",
                    strKeyword,strKeyword,strKeyword);
        }

        if (strWhere.equals(" WHERE")) strWhere = "";
        else strWhere = strWhere.replace("WHERE AND", "WHERE");

        strQuery += strWhere;

        vc.strVar = strQuery;
        // The final SQL is also stored on the caller's SearchCondition, so it stays readable after
        // the query runs.
        sc.strQuery = strQuery;
        return true;
    }

    public void setStrSite(String strValue) {
        this.strSite = strValue;
    }

    public String getStrSite() {
        return this.strSite;
    }

    public void setStrItem(String strValue) {
        this.strItem = strValue;
    }

    public String getStrItem() {
        return this.strItem;
    }

    public void setStrVolume(String strValue) {
        this.strVolume = strValue;
    }

    public String getStrVolume() {
        return this.strVolume;
    }

}
