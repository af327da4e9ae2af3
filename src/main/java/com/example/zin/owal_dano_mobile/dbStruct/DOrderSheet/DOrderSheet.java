/*
 * Loads, lists, updates and deletes order sheets held in ORDER_SHEET together with their
 * ORDER_DETAIL rows, joining Site to carry the site name. GetSelectQuery builds the single SELECT
 * used by every read path, turning each positive SearchCondition field into an equality filter.
 * Select fills this object from the first matching row and then loads its details, while
 * SelectList builds a fresh object for each row without details. Delete and Select fall back to
 * this object's own date, site and number when given zero or less, and Update and Delete run
 * inside one transaction so a failure rolls back both tables.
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

/**
 * Extends the ORDER_SHEET row mapping with the detail lines and display strings; only strSite is
 * filled from the query, through column 27.
 */
public class DOrderSheet extends T_ORDERSHEET{

    /**
     * Null until Select loads details; InsertDetails returns false while it is null.
     */
    private List<DOrderDetail>  ListDetails;
    private String strSite;
    private String strEmp;
    private String strPickEmp;
    private String strRegEmp;

    public DOrderSheet(){
        // Starts every new object from the cleared state, so key fields read as zero until set or
        // selected.
        Clear();
    }
    @Override
    public void Clear(){
        super.Clear();
        // Dropping the detail list means an object reused after Clear no longer writes or exposes
        // the details of a previous order.
        this.ListDetails = null;
        strSite ="";
        strEmp ="";
        strRegEmp ="";
        strPickEmp ="";
    }
    /**
     * Removes every ORDER_SHEET row without a transaction; ORDER_DETAIL rows are not touched here.
     */
    public boolean  DeleteAll(SQLiteDatabase conn) throws ServiceException{
        try {
            String strQuery=  "DELETE FROM ORDER_SHEET ";
            conn.execSQL(strQuery);
        }catch (SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet DeleteAll:" + e.getMessage() + ":" + e.toString(),ServiceException.GetDeleteErrCode());
        }catch (Exception e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet DeleteAll:" + e.getMessage() + ":" + e.toString(),ServiceException.GetDeleteErrCode());
        }
        return  true;
    }
    public boolean  Delete(SQLiteDatabase conn, int iDate,int nSite,int nNo) throws ServiceException {

        // Each argument of zero or less is replaced by this object's field, e.g. Delete(conn, 0,
        // 0, 5) on a loaded sheet with site 2 deletes order 5 of that sheet's date at site 2.
        if (iDate<=0) iDate=super.date;
        if (nSite<=0) nSite=super.site;
        if (nNo<=0) nNo=super.no;
        // All three parts of the key must be positive after the fallback, otherwise nothing is
        // deleted and a ServiceException is raised.
        if (iDate>0 && nNo>0 && nSite>0) {
            conn.beginTransaction();

            try {
                String strQuery;
                strQuery=String.format(   "DELETE FROM ORDER_DETAIL WHERE ord_date=%d AND ord_site=%d AND ord_no=%d "
                        ,iDate, nSite, nNo);
                // Details go first, then the header, both inside the transaction so neither table
                // is left with half an order.
                conn.execSQL(strQuery);

                strQuery=String.format(   "DELETE FROM ORDER_SHEET WHERE ors_date=%d AND ors_site=%d AND ors_no=%d "
                        ,iDate, nSite, nNo);

                conn.execSQL(strQuery);
                conn.setTransactionSuccessful();
            } catch (SQLiteException e) {
                e.printStackTrace();
                throw new ServiceException("DOrderSheet Delete:" + e.getMessage() + ":" + e.toString(),
                        ServiceException.GetDeleteErrCode());
            } catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("DOrderSheet Delete:" + e.getMessage() + ":" + e.toString(),
                        ServiceException.GetDeleteErrCode());
            } finally {
                // Without the preceding setTransactionSuccessful, endTransaction rolls back both
                // deletes, so an exception here leaves both tables unchanged.
                conn.endTransaction();
            }
        } else {
            throw new ServiceException("DOrderSheet Delete:삭제 코드 부족",
                    ServiceException.GetDeleteErrCode());
        }

        return true;
    }
    @Override
    public boolean  Insert(SQLiteDatabase conn) throws ServiceException {
        return true;
    }
    @Override
    public  boolean Update(SQLiteDatabase conn, DAbstract beforeData)  throws ServiceException{
        // Header and detail writes share one transaction, so a failure in either one undoes both.
        conn.beginTransaction();
        try {
        // A false result is turned into a ServiceException, which the catch(Exception) below wraps
        // again with the update error code before the transaction is rolled back in finally.
        if (super.Update(conn,null) == false)
            throw new ServiceException("Head(DOrderSheet) Update Error",
                    ServiceException.GetUpdateErrCode());
        if (InsertDetails(conn,false)==false)
            throw new ServiceException("Detail(DOrderSheet) Update Error",
                    ServiceException.GetUpdateErrCode());
        conn.setTransactionSuccessful();

    } catch(SQLiteException e){
        e.printStackTrace();
        throw new ServiceException("DOrderSheet Delete:" + e.getMessage() + ":" + e.toString(),
                ServiceException.GetUpdateErrCode());
    } catch(Exception e){
        e.printStackTrace();
        throw new ServiceException("DOrderSheet Delete:" + e.getMessage() + ":" + e.toString(),
                ServiceException.GetUpdateErrCode());
    } finally

    {
        conn.endTransaction();
    }
        return true;
    }
    @Override
    public boolean InsertDetails(SQLiteDatabase conn)  throws ServiceException{
        // Numbers the details 1, 2, 3 in list order and stamps each with this sheet's date, site
        // and number before inserting it.
        if (this.ListDetails!=null){
            int i=1;
            for(DOrderDetail dataDetail:ListDetails){
                // Stops at the first detail whose item is zero or less, or whose insert fails;
                // details inserted before that point remain unless the caller's transaction rolls
                // back.
                if (dataDetail.getItem()<=0)
                    return false;
                dataDetail.setDate(super.date);
                dataDetail.setSite(super.site);
                dataDetail.setNo(super.no);
                dataDetail.setSeq(i);
                if (dataDetail.Insert(conn)==false) {
                    return false;
                }
                i=i+1;
            }
            return true;
        }
        return false;
    }
    public boolean Select(SQLiteDatabase conn, int iDate,int nSite,int nNo) throws ServiceException {
        // Zero or negative arguments fall back to this object's fields, as in Delete.
        if (iDate<=0) iDate=super.date;
        if (nSite<=0) nSite=super.site;
        if (nNo<=0) nNo=super.no;
        // Only throws when all three values are still non-positive; if any one is positive the
        // search runs with just the positive filters.
        if (iDate<=0 && nSite<=0 && nNo<=0){
            throw new ServiceException("DOrderSheet Select:검색 조건이 없습니다",
                    ServiceException.GetSelectErrCode());
        }

        SearchCondition sc = new SearchCondition();
        sc.day1=iDate;
        sc.site1=nSite;
        sc.code=nNo;
        VarCondition vc= new VarCondition();
        this.GetSelectQuery(vc,sc);
        String strVar=vc.strVar;
        return          Select( conn,  sc);

    }
    /**
     * Fills this object from the first row that matches sc and then replaces ListDetails with the
     * details selected by the same condition.
     */
    public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException{

        VarCondition vc= new VarCondition();
        this.GetSelectQuery(vc,sc);
        String     strQuery = vc.strVar;
        Cursor rs = null;
        try {
            rs =conn.rawQuery(strQuery,null);
            // No matching row is not an error: true is returned and this object keeps whatever
            // values it already held.
            if (rs==null || rs.moveToFirst()==false) {
                return  true;
            }
            if (this.GetFieldValues(rs)==false){
                return false;
            }
            DOrderDetail dataDetail= new DOrderDetail();
            this.ListDetails=dataDetail.SelectList(conn,sc);
            if (ListDetails==null)
                return false;
        } catch (  ServiceException e){
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        } catch (  SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet Select:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        } catch (Exception e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet Select:"+e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        } finally {
            // The cursor is closed on every exit, including the early returns inside the try.
            if (rs != null)
                rs.close();
        }
        return true;
    }
    /**
     * Returns one new DOrderSheet per row, with ListDetails left null, or Collections.emptyList(),
     * which is immutable, when nothing matches.
     */
    public List<DOrderSheet> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException{
        VarCondition vc= new VarCondition();
        this.GetSelectQuery(vc,sc);
        String     strQuery = vc.strVar;
        Cursor rs = null;
        try {
            rs =conn.rawQuery(strQuery,null);
            if (rs.moveToFirst()==true){
                List<DOrderSheet> list = new ArrayList<>();
                do {
                    DOrderSheet data= new DOrderSheet();
                    // A row whose fields fail to load is skipped rather than ending the listing.
                    if (data.GetFieldValues(rs)){
                        list.add(data);
                    }
                } while (rs.moveToNext());
                return list;
            }
        } catch (SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet SelectList:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        } catch (Exception e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet SelectList:"+e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        } finally {
            if (rs != null)
                rs.close();

        }
        return Collections.emptyList();

    }
    @Override
    public boolean GetFieldValues(Cursor rs)   throws ServiceException{
        try {
            if (super.GetFieldValues(rs)==false){
                return false;
            }
            // Index 27 is site_name, the 28th column of the SELECT in GetSelectQuery after the 27
            // ors_ columns, so inserting a column before it shifts this index.
            this.setStrSite(rs.getString(27));
        }catch (  ServiceException e){
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        } catch (Exception e){
            e.printStackTrace();
            throw new ServiceException("DOrderSheet GetFieldValues:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        }
        return true;
    }
    /**
     * Shortcut that maps date, site and number onto day1, site1 and code of a fresh
     * SearchCondition.
     */
    public boolean GetSelectQuery(VarCondition vc,int iDate,int nSite,int nNo) throws ServiceException {
        SearchCondition sc = new SearchCondition();
        sc.day1=iDate;
        sc.site1=nSite;
        sc.code=nNo;
        return  GetSelectQuery( vc,  sc) ;
    }

    @Override
    public  boolean GetSelectQuery(VarCondition vc, SearchCondition sc)  throws ServiceException{

        String strQuery=" SELECT  ors_date,ors_site,ors_no,ors_status,ors_device,ors_regEmp,ors_member,ors_memPriceApply,ors_memName,ors_callbackNo,ors_remark,ors_replacement,ors_itemRow,ors_payType,ors_amountDue,ors_iDate,ors_uDate,ors_reqDate,ors_pickEmp,ors_pickDate,ors_bizDate,ors_posNo,ors_receiptNo,ors_shipEmp,ors_shipStart,ors_shipDate,ors_payDate,site_name FROM ORDER_SHEET "
                +" INNER JOIN Site ON site_code=ors_site  ";
        // Every filter is appended as " AND ...", and the leading "WHERE AND" is collapsed
        // afterwards; e.g. site1=3 and code=7 give " WHERE AND ors_site=3 AND ors_no=7", which
        // becomes " WHERE ors_site=3 AND ors_no=7".
        String strWhere=" WHERE";
        if (sc.day1>0){
            strWhere+=String.format(" AND ors_date=%d",sc.day1);
        }
        if (sc.site1>0){
            strWhere+=String.format(" AND ors_site=%d",sc.site1);
        }
        if (sc.code>0){
            strWhere+=String.format(" AND ors_no=%d",sc.code);
        }
        if (sc.member>0){
            strWhere+=String.format(" AND ors_member=%d",sc.member);
        }
        // With no positive filter the WHERE clause is dropped and every joined order sheet is
        // returned.
        if ((strWhere.equals(" WHERE"))){
            strWhere="";
        } else {
            strWhere=strWhere.replace("WHERE AND","WHERE");
        }
        strQuery += strWhere;
        // The finished query is handed back through both vc.strVar and sc.strQuery.
        vc.strVar=strQuery;
        sc.strQuery=strQuery;
        return true;
    }
    public void setStrSite(String strValue){
        strSite=strValue;
    }
    public String getStrSite() {
        return strSite;
    }
}
