/*
 * Reads and deletes rows of the Item table in an Android SQLite database, carrying the supplier
 * name from a join on Supplier alongside the inherited item fields. Every read goes through
 * GetSelectQuery, which turns a SearchCondition into SELECT text and returns it through a
 * VarCondition. Select loads the first matching row into this object, while SelectList builds a
 * fresh DItem for each row. GetFieldValues lets the parent fill its fields and then reads sup_name
 * at cursor index 24, so the column order in the query must stay in step with it. SQLite and other
 * errors are rethrown as ServiceException carrying select or delete error codes.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DItem;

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

public class DItem extends T_Item{
    //공급처
    private String strSupplier;        // sup_name;

    public DItem() {
        // Clear gives strSupplier an empty string, so a new object never holds null in this field.
        Clear();
    }

    @Override
    public void Clear() {
        // The parent is reset first so its fields are cleared too, then the field this class adds.
        super.Clear();
        strSupplier = "";
    }

    /**
     * Removes every Item row with no condition; it either returns true or throws with the delete
     * error code, never false.
     */
    public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException {
        try{
            String strQuery = "DELETE FROM Item ";

            conn.execSQL(strQuery);

            return true;
        }catch(SQLiteException e){
            e.printStackTrace();

            throw new ServiceException("DItem DeleteAll:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
        }catch(Exception e){
            e.printStackTrace();

            throw new ServiceException("DItem DeleteAll:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
        }finally{
        }
    }

    public boolean Delete(SQLiteDatabase conn, int iKey, String strBCode) throws ServiceException {
        // A key of zero or less and an empty barcode fall back to this object's code and bcode,
        // e.g. Delete(conn, 0, "") on an object with code 7 and bcode "880" runs WHERE item_code =
        // 7 AND item_bcode='880'.
        if(iKey <= 0) iKey = this.code;
        if(strBCode.length() <= 0) strBCode = this.bcode;

        // Both parts must be set, so a row is only ever deleted by the code and barcode pair, and
        // the check runs before any SQL.
        if(iKey <= 0 || strBCode.length() <= 0){
            throw new ServiceException("DItem Delete:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetDeleteErrCode());
        }

        try{
            // quotes are doubled so the value stays inside the SQL literal
            String strQuery = String.format("DELETE FROM Item WHERE item_code = %d AND item_bcode='%s' ", iKey, strBCode.replace("'", "''"));

            conn.execSQL(strQuery);

            return true;
        }catch(SQLiteException e){
            e.printStackTrace();

            throw new ServiceException("DItem Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
        }catch(Exception e){
            e.printStackTrace();

            throw new ServiceException("DItem Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
        }finally{
        }
    }

    @Override
    public boolean SelectOne(SQLiteDatabase conn) throws ServiceException {
        // A fresh SearchCondition is used, not this object's code and bcode, so the row loaded
        // depends only on that condition's defaults.
        SearchCondition sc = new SearchCondition();

        return Select(conn, sc);
    }

    public boolean Select(SQLiteDatabase conn) throws ServiceException {
        // Passing 0 and "" makes the overload below fall back to this object's own code and bcode.
        return Select(conn, 0, "");
    }

    public boolean Select(SQLiteDatabase conn, int iKey, String strBcode) throws ServiceException {
        if(iKey <= 0) iKey = this.code;
        if(strBcode.length() <= 0) strBcode = this.bcode;

        // Throws with the select error code before building any query when either key is still
        // missing.
        if(iKey <= 0 || strBcode.length() <= 0){
            throw new ServiceException("DItem Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());
        }

        SearchCondition sc = new SearchCondition();

        sc.code = iKey;
        sc.strCode = strBcode;

        return Select(conn, sc);
    }

    public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
        boolean bRet = true;
        VarCondition vc = new VarCondition();

        GetSelectQuery(vc, sc);
        String strQuery = vc.strVar;

        Cursor rs = null;

        try {
            rs = conn.rawQuery(strQuery, null);

            // When no row matches, bRet stays true and the object keeps its earlier values, so
            // true does not prove a row was found.
            if(rs != null){
                if(rs.moveToFirst()){
                    // Only the first row is read even if the query yields several.
                    bRet = GetFieldValues(rs);
                    if(! bRet){
                        return false;
                    }
                }
            }

            return bRet;
        }catch(ServiceException e){
            e.printStackTrace();

            // A ServiceException from GetFieldValues keeps its message and code instead of being
            // rewrapped as a generic select error.
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        }catch(SQLiteException e){
            e.printStackTrace();

            throw new ServiceException("DItem Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }catch(Exception e){
            e.printStackTrace();

            throw new ServiceException("DItem Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }finally{
            // The finally block closes the cursor on every path, including the early return false
            // and each thrown exception.
            if(rs != null) rs.close();
            rs = null;
        }
    }

    public List<DItem> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException{
        VarCondition vc = new VarCondition();

        GetSelectQuery(vc, sc);
        String strQuery = vc.strVar;

        Cursor rs = null;

        try {
            rs = conn.rawQuery(strQuery, null);

            if(rs.moveToFirst()){
                List<DItem> list = new ArrayList<DItem>();

                DItem data = null;
                do {
                    data = new DItem();
                    // Rows for which GetFieldValues returns false are skipped rather than ending
                    // the list.
                    if(data.GetFieldValues(rs))
                        list.add(data);
                } while (rs.moveToNext());

                return list;
            }
            // With no rows an immutable empty list is returned, so callers must not add to it.
            return Collections.<DItem>emptyList();
        }catch(SQLiteException e){
            e.printStackTrace();

            throw new ServiceException("DItem SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }catch(Exception e){
            e.printStackTrace();

            throw new ServiceException("DItem SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }finally{
            if(rs != null) rs.close();
            rs = null;
        }
    }


    @Override
    public boolean Insert(SQLiteDatabase conn) throws ServiceException {
        boolean bRet = true;

        // Storage is left to the parent; strSupplier is private to this class and cannot be
        // written by it.
        bRet = super.Insert(conn);

        return bRet;
    }

    @Override
    public boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {
        boolean bRet = true;

        bRet = super.Update(conn, beforeData);

        return bRet;
    }

    @Override
    public boolean GetFieldValues(Cursor rs) throws ServiceException {
        boolean bRet = true;

        try
        {
            bRet = super.GetFieldValues(rs);
            if(! bRet) return false;

            // Index 24 is sup_name, the 25th column selected in GetSelectQuery; reordering that
            // list would read the wrong column.
            this.strSupplier = rs.getString(24);

            return true;
        }catch(ServiceException e){
            e.printStackTrace();

            throw new ServiceException(e.getMessage(), e.GetErrCode());
        }catch(Exception e){
            e.printStackTrace();

            throw new ServiceException("DItem GetFieldValues:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }finally{
        }
    }

    public boolean GetSelectQuery(VarCondition vc, int iCode, String strBCode) throws ServiceException {
        // Status 1 is used when the caller gives none.
        return GetSelectQuery(vc, iCode, strBCode, 1);
    }

    public boolean GetSelectQuery(VarCondition vc, int iCode, String strBCode, int Status) throws ServiceException {
        SearchCondition sc = new SearchCondition();

        sc.code = iCode;
        sc.strCode = strBCode;
        sc.status = Status;

        return GetSelectQuery(vc, sc);
    }

    public boolean GetSelectQuery(VarCondition vc, String lpszKeyword) throws ServiceException {
        // Status 1 is used when the caller gives none.
        return GetSelectQuery(vc, lpszKeyword, 1);
    }

    public boolean GetSelectQuery(VarCondition vc, String lpszKeyword, int Status) throws ServiceException {
        SearchCondition sc = new SearchCondition();

        sc.strKeyword = lpszKeyword;
        sc.status = Status;

        return GetSelectQuery(vc, sc);
    }

    @Override
    public boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
        // The INNER JOIN drops any item whose item_supplier has no matching sup_code in Supplier.
        String strQuery = " SELECT "
                +" item_code,item_bcode,item_name,item_volume,item_supplier,item_buyCost,item_buyVat"
                +",item_salePrice,item_eventPrice,item_memPrice,item_memPrice2,item_memPrice3,item_stock,item_tax"
                +",item_type,item_invtCalc,item_supType,item_storage,item_kind,item_eventType,item_eventQty,item_eventPoint,item_eDate,item_endOrder"
                +",sup_name"
                +" FROM Item "
                +" INNER JOIN Supplier ON sup_code=item_supplier "
                +"  ";

        // Each filter appends " AND ..." to " WHERE", and the leading AND is removed afterwards,
        // e.g. code 5 gives " WHERE AND item_code=5", which becomes " WHERE item_code=5".
        String strWhere = " WHERE";

        // quotes are doubled so the values stay inside the SQL literals
        if(sc.code > 0) strWhere = strWhere+String.format(" AND item_code=%d", sc.code);
        if(sc.strCode.length() > 0) strWhere = strWhere+String.format(" AND item_bcode='%s'", sc.strCode.replace("'", "''"));
        if(sc.supplier > 0) strWhere = strWhere+String.format(" AND item_supplier=%d", sc.supplier);

        if(sc.strKeyword.length() > 0) {
            String strKeyword = sc.strKeyword.replace("'", "''");
            // Each doubled percent sign becomes one literal % in the output, so the keyword
            // matches anywhere in the name, volume or barcode.
            strWhere = strWhere+String.format(" AND (item_name LIKE '%%%s%%' " +
                " OR item_volume LIKE '%%%s%%' OR item_bcode LIKE '%%%s%%' )"
                , strKeyword, strKeyword, strKeyword);
        }

        // If no filter was added, the bare " WHERE" is dropped so the query selects every joined
        // row.
        if(strWhere.equals(" WHERE")) strWhere = "";
        else strWhere = strWhere.replace("WHERE AND", "WHERE");

        strQuery += strWhere;

        vc.strVar = strQuery;
        // The finished text is written to both vc and sc, so callers can read it from either.
        sc.strQuery = strQuery;

        return true;
    }

    public void setStrSupplier(String strValue){ this.strSupplier = strValue; }
    public String getStrSupplier(){ return strSupplier; }


}
