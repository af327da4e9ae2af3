/*
 * Reads rows of ORDER_DETAIL into order-detail records. Each lookup overload turns its key, or its
 * date, site, number and sequence, into a SearchCondition. Select loads one row into this object
 * and SelectList creates one new instance per row. Both take their SQL from GetSelectQuery, and
 * GetFieldValues leaves all column mapping to the parent. Insert and Update delegate to the parent
 * without change.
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

public class DOrderDetail extends T_ORDERDETAIL {

    public DOrderDetail() {
        // Clear only resets the parent's fields, because this class adds no fields of its own.
        Clear();
    }

    @Override
    public void Clear(){

        super.Clear();
    }

    // ********************* 조회관련  *********************
    public boolean SelectOne(SQLiteDatabase conn) throws ServiceException {
        // An empty SearchCondition with no positive ids leaves GetSelectQuery without a WHERE
        // clause, so the first ORDER_DETAIL row returned is loaded.
        SearchCondition sc = new SearchCondition();
        return Select(conn, sc);
    }
    public boolean Select(SQLiteDatabase conn) throws ServiceException
    {
        return Select(conn, 0);
    }
    @Override
    public boolean Select(SQLiteDatabase conn, int iKey) throws ServiceException {
        // A non-positive key falls back to the object's key field; if that is also non-positive
        // the lookup throws instead of querying.
        if (iKey<=0) iKey = key;
        if (iKey<=0) throw new ServiceException("DOrderDetail Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;
        return Select(conn, sc);
    }

    public boolean Select(SQLiteDatabase conn, int iDate, int iSite, int iNo, int iSeq) throws ServiceException {
        // Date and site fall back to this object's values and are both required; a zero number or
        // sequence simply leaves that column unfiltered. With date 4 and site 1, Select(conn, 0,
        // 0, 0, 2) filters ord_date=4, ord_site=1 and ord_seq=2.
        if (iDate<=0) iDate = date;
        if (iSite<=0) iSite = site;
        if (iDate<=0 || iSite<=0) throw new ServiceException("DOrderDetail Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

        SearchCondition sc = new SearchCondition();
        sc.day1 = iDate;
        sc.site1 = iSite;
        sc.code = iNo;
        sc.code2 = iSeq;

        return Select(conn, sc);
    }

    public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {

        // The parent's Select is called with sc.code first, and its return value is not used here.
        super.Select(conn, sc.code);

        VarCondition vc = new VarCondition();
        GetSelectQuery(vc, sc);

        String strQuery = vc.strVar;

        Cursor rs = null;
        try {
            rs = conn.rawQuery(strQuery, null); // Cursor 초기화
            // Only the first row is copied into this object. When nothing matches, the fields are
            // left as they were and the method returns true.
            if(rs != null && rs.moveToFirst()) { // 첫 번째 레코드로 이동
                return GetFieldValues(rs);
            }
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("DOrderDetail Select:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DOrderDetail Select:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }finally{
                // 사용 후 커서 닫기
                if(rs != null){
                    rs.close();
                }
        }
        return true;
    }


    public List<DOrderDetail> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {

        VarCondition vc = new VarCondition();
        GetSelectQuery(vc, sc);

        String strQuery = vc.strVar;

        Cursor rs = null;
        try {
            rs = conn.rawQuery(strQuery, null); // Cursor 초기화
            // Each row gets a fresh DOrderDetail. A row is left out when GetFieldValues returns
            // false, and a query with no rows returns the immutable Collections.emptyList().
            if(rs.moveToFirst()) { // 첫 번째 레코드로 이동
                List<DOrderDetail> list = new ArrayList<DOrderDetail>();
                do{

                    DOrderDetail data = new DOrderDetail();


                    //조회값 필드 입력
                    if(data.GetFieldValues(rs))
                        list.add(data);

                }while(rs.moveToNext());

                return list;
            }

        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("DOrderDetail SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DOrderDetail SelectList:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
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

            // Mapping the columns is left entirely to the parent, so the column list in
            // GetSelectQuery has to keep the order the parent expects.
            if (!super.GetFieldValues(rs)) return false;

            return true;
        }   catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DOrderDetail GetFieldValues:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
    }

    @Override
    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
        // The sixteen columns come from ORDER_DETAIL alone, with no joins, so names and volumes
        // are the values stored on the detail row.
        String strQuery = " SELECT  ord_key, ord_date,ord_site,ord_no,ord_seq,ord_status,ord_item,ord_item_type,ord_bcode,ord_name,ord_volume," +
                "ord_sale_price,ord_qty,ord_picking,ord_add,ord_server_yn " +
                "FROM ORDER_DETAIL  " +
                "";
        // Only the numeric filters are supported here; strCode and strKeyword are ignored. Key 0,
        // date 4 and site 1 give " WHERE ord_date=4 AND ord_site=1" after the leading "WHERE AND"
        // is rewritten.
        String strWhere = " WHERE";

        if (sc.MD>0)
            strWhere += String.format(" AND ord_key=%d", sc.MD);
        if (sc.day1>0)
            strWhere += String.format(" AND ord_date=%d", sc.day1);
        if (sc.site1>0)
            strWhere += String.format(" AND ord_site=%d", sc.site1);
        if (sc.code>0)
            strWhere += String.format(" AND ord_no=%d", sc.code);
        if (sc.code2>0)
            strWhere += String.format(" AND ord_seq=%d", sc.code2);


        if (strWhere.equals(" WHERE")) strWhere = "";
        else strWhere = strWhere.replace("WHERE AND", "WHERE");

        strQuery += strWhere;

        vc.strVar = strQuery;
        // The built SQL is copied back onto the caller's SearchCondition as well as returned
        // through vc.
        sc.strQuery = strQuery;
        return true;
    }
}
