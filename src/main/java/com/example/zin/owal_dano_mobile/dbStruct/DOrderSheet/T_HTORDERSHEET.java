/*
 * Maps one row of ORDER_HTD_SHEET, identified by an SQLite-assigned htd_key and carrying date,
 * site, order number and sequence with member, status, add, bcode, picking, sale price and item
 * values. CreateTable supplies the DDL, Insert and Update write the fields, and the two Delete
 * overloads remove rows either by key or by date and site with optional number and sequence.
 * GetSelectQuery builds a SELECT whose column order GetFieldValues reads by position, so the two
 * must change together. Fields start from Clear's zero and empty values.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

import java.util.Locale;

public class T_HTORDERSHEET extends DAbstract {

    /**
     * Column names shared by CreateTable, Insert, Update, Delete and GetSelectQuery, so the SQL in
     * all of them stays consistent.
     */
    public static final String KEY_HTD_DATE = "htd_date";
    public static final String KEY_HTD_SITE = "htd_site";
    public static final String KEY_HTD_NO = "htd_no";
    public static final String KEY_HTD_SEQ = "htd_seq";
    public static final String KEY_HTD_MEMBER="htd_member";
    public static final String KEY_HTD_STATUS = "htd_status";
    public static final String KEY_HTD_ADD = "htd_add";
    public static final String KEY_HTD_BCODE = "htd_bcode";
    public static final String KEY_HTD_PICKING = "htd_picking";
    public static final String KEY_HTD_SALE_PRICE = "htd_salePrice";
    public static final String KEY_HTD_ITEM = "htd_item";
    public static final String KEY_HTD_DETAIL_SEQ= "htd_detailSeq";
    public static final String TABLE_ORDER_HTD_SHEET = "ORDER_HTD_SHEET";

    /**
     * Holds htd_key as read by GetFieldValues; Update uses it as its only row filter.
     */
    protected  int key;
    protected  int date;
    protected  int site;
    protected  int no;
    protected  int seq;
    protected  int member;
    protected  int status;
    protected  int add;
    protected String bcode;
    protected  int picking;
    protected  double salePrice;
    protected  int item;


    public   T_HTORDERSHEET(){
        super();
        Clear();
    }
    @Override
    public  void Sub(int iID){
        super.Sub(iID);
    }

    @Override
    protected void Clear(){
        super.Clear();
        this.date=0;
        this.site=0;
        this.no=0;
        this.seq=0;
        this.member=0;
        this.status=0;
        this.add=0;
        this.bcode="";
        this.picking=0;
        this.salePrice=0;
        this.item=0;
        this.key=0;
    }
    protected String  CreateTable(){
        // htd_key, an INTEGER primary key, is SQLite's rowid and is left out of Insert, so the
        // database assigns it. Read it back through GetSelectQuery before calling Update or
        // Delete(conn, key).
        String strSQL="CREATE TABLE "+TABLE_ORDER_HTD_SHEET+" ( "
                +"htd_key INTEGER NOT NULL,"
                +KEY_HTD_DATE+" INT NOT NULL,"
                +KEY_HTD_SITE+" SMALLINT NOT NULL,"
                +KEY_HTD_NO+" SMALLINT NOT NULL,"
                +KEY_HTD_SEQ+" SMALLINT NOT NULL,"
                +KEY_HTD_MEMBER+" INT,"
                +KEY_HTD_STATUS+" TINYINT,"
                +KEY_HTD_ADD+" TINYINT,"
                +KEY_HTD_BCODE+" VARCHAR(20),"
                +KEY_HTD_PICKING+" INT,"
                +KEY_HTD_SALE_PRICE+" MONEY,"
                +KEY_HTD_ITEM+" INT,"
                +KEY_HTD_DETAIL_SEQ+" INT,"
                +" PRIMARY KEY(htd_key)"
                +")";
        return strSQL;
    }
    @Override
    protected boolean GetFieldValues(Cursor rs)  throws ServiceException{
        super.GetFieldValues(rs);
        try {
            // A key below 1 is rejected before any field is copied, so a failed read leaves the
            // previous values in place.
            if (rs.getInt(0)<1)
                throw new ServiceException("T_HTORDERSHEET GetFieldValues:검색 오류 ord_key 1 보다 작음",
                        ServiceException.GetSelectErrCode());
            // Positions 0 to 11 follow the column order of GetSelectQuery: htd_key, date, site,
            // no, seq, member, status, add, bcode, picking, salePrice, item.
            this.key=rs.getInt(0);
            this.date=rs.getInt(1);
            this.site=rs.getInt(2);
            this.no=rs.getInt(3);
            this.seq=rs.getInt(4);
            this.member=rs.getInt(5);
            this.status=rs.getInt(6);
            this.add=rs.getInt(7);
            this.bcode=rs.getString(8);
            this.picking=rs.getInt(9);
            this.salePrice=rs.getDouble(10);
            this.item=rs.getInt(11);
        } catch (  ServiceException e){
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        } catch (Exception e){
            e.printStackTrace();
            throw new ServiceException("T_HTORDERSHEET:"+e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        }
        return true;
    }


    @Override
    public  boolean    Delete(SQLiteDatabase conn,int ikey) throws ServiceException {
        super.Delete(conn);
        // A key of zero or less throws before any SQL runs, so Delete never issues an unfiltered
        // DELETE.
        if (ikey<=0)
            throw new ServiceException("T_HTORDERSHEET Delete:검색 오류 파라미터(조건)이 없습니다",
                    ServiceException.GetDeleteErrCode());
        try {
            String strQuery = String.format("DELETE FROM " + TABLE_ORDER_HTD_SHEET + " WHERE "
                + "htd_key = %d ", ikey);
            conn.execSQL(strQuery);
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("T_HTORDERSHEET Delete:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetDeleteErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("T_HTORDERSHEET Delete:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetDeleteErrCode());
        } finally {
        }
        return true;
    }

    /**
     * Date and site are required; number and sequence narrow the delete only when positive, e.g.
     * iNo=5 with iSeq=0 removes every sequence of order 5 for that date and site.
     */
    public  boolean    Delete(SQLiteDatabase conn,int iDate,short iSite,short iNo,short iSeq) throws ServiceException {
        super.Delete(conn);
        if (iDate>0 && iSite>0) {            }
        else
            throw new ServiceException(TABLE_ORDER_HTD_SHEET+" Delete:검색 오류 파라미터(조건)이 없습니다",
                    ServiceException.GetDeleteErrCode());
        try {
            String strQuery = String.format("DELETE FROM " + TABLE_ORDER_HTD_SHEET + " WHERE "
                    + KEY_HTD_DATE + " = %d AND "+KEY_HTD_SITE+"=%d ", iDate,iSite);
            if (iNo>0){
                strQuery=strQuery+String.format(" AND "+KEY_HTD_NO+"=%d ", iNo);
            }
            if (iSeq>0){
                strQuery=strQuery+String.format(" AND "+KEY_HTD_SEQ+"=%d ", iSeq);
            }
            conn.execSQL(strQuery);
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("T_HTORDERSHEET Delete:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetDeleteErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("T_HTORDERSHEET Delete:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetDeleteErrCode());
        } finally {
        }
        return true;
    }


    @Override
    protected boolean  Insert(SQLiteDatabase conn) throws ServiceException {
        super.Insert(conn);
        // Returns false without writing when date, site or number is not positive; seq and the
        // other values may be zero.
        if (this.date<=0 || this.site<=0 || this.no<=0 )
            return false;
        try {
            // bcode is passed as a bind argument
            String strQuery= String.format(Locale.US, "INSERT INTO\t" +TABLE_ORDER_HTD_SHEET+ " ( "
                    +KEY_HTD_DATE +","
                    +KEY_HTD_SITE +","
                    +KEY_HTD_NO +","
                    +KEY_HTD_SEQ +","
                    +KEY_HTD_MEMBER +","
                    +KEY_HTD_STATUS +","
                    +KEY_HTD_ADD +","
                    +KEY_HTD_BCODE +","
                    +KEY_HTD_PICKING +","
                    +KEY_HTD_SALE_PRICE +","
                    +KEY_HTD_ITEM
                    + ") VALUES ( "
                    + "%d,%d,%d,%d,%d,%d,%d,?,%d,%.4f,%d)"
                    ,date
                    ,site
                    ,no
                    ,seq
                    ,member
                    ,status
                    ,add
                    ,picking
                    ,salePrice
                    ,item
            );
            conn.execSQL(strQuery, new Object[]{bcode});

        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetInsertErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetInsertErrCode());
        } finally {
        }
        return true;
    }
    @Override
    protected boolean  Update(SQLiteDatabase conn,DAbstract beforeData) throws ServiceException {
        super.Update(conn,null);
        try {
            // bcode is passed as a bind argument
            String strQuery= String.format(Locale.US, "UPDATE "+
                    TABLE_ORDER_HTD_SHEET+
                    " SET "+
                    KEY_HTD_MEMBER+"=%d"+
                    ","+KEY_HTD_STATUS+"=%d"+
                    ","+KEY_HTD_ADD+"=%d"+
                    ","+KEY_HTD_BCODE+"=?"+
                    ","+KEY_HTD_PICKING+"=%d"+
                    ","+KEY_HTD_SALE_PRICE+"=%.4f"+
                    ","+KEY_HTD_ITEM+"=%d"+
                    "  WHERE htd_key=%d "
                    , member
                    , status
                    , add
                    , picking
                    , salePrice
                    , item
                    , key
            );
            // The single bind value fills the one ? placeholder, which belongs to htd_bcode.
            conn.execSQL(strQuery, new Object[]{bcode});
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetUpdateErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage()+ ":" + e.toString(),
                    ServiceException.GetUpdateErrCode());
        } finally {
        }
        return true;
    }

    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc)  throws ServiceException{

        // The column order here is what GetFieldValues reads by position.
        String strQuery=" SELECT  htd_key"
                +", "+ KEY_HTD_DATE
                +","+ KEY_HTD_SITE
                +","+ KEY_HTD_NO
                +","+ KEY_HTD_SEQ
                +","+ KEY_HTD_MEMBER
                +","+ KEY_HTD_STATUS
                +","+ KEY_HTD_ADD
                +","+ KEY_HTD_BCODE
                +","+ KEY_HTD_PICKING
                +","+ KEY_HTD_SALE_PRICE
                +","+ KEY_HTD_ITEM
                +" FROM "+TABLE_ORDER_HTD_SHEET+"  ";
        String strWhere=" WHERE";
        // sc.MD filters on htd_key, code on the order number and code2 on the sequence, each only
        // when positive.
        if (sc.MD>0){
            strWhere+=String.format(" AND htd_key=%d",sc.MD);
        }
        if (sc.day1>0){
            strWhere+=String.format(" AND "+KEY_HTD_DATE+"=%d",sc.day1);
        }
        if (sc.site1>0){
            strWhere+=String.format(" AND "+KEY_HTD_SITE+"=%d",sc.site1);
        }
        if (sc.code>0){
            strWhere+=String.format(" AND "+KEY_HTD_NO+"=%d",sc.code);
        }
        if (sc.code2>0){
            strWhere+=String.format(" AND "+KEY_HTD_SEQ+"=%d",sc.code2);
        }
        // An empty filter set returns every row; otherwise the leading "WHERE AND" is collapsed,
        // e.g. MD=0, day1=0, site1=2 and code2=3 give " WHERE htd_site=2 AND htd_seq=3".
        if ((strWhere.equals(" WHERE"))){
            strWhere="";
        } else {
            strWhere=strWhere.replace("WHERE AND","WHERE");
        }
        strQuery += strWhere;
        vc.strVar=strQuery;
        sc.strQuery=strQuery;
        return true;
    }
    public void setKey(int iValue){
        key=iValue;
    }
    public int  getKey() {
        return key;
    }
    public void setDate(int iValue){
        date=iValue;
    }
    public int  getDate() {
        return date;
    }
    public void setSite(int iValue){
        site=iValue;
    }
    public int  getSite() {
        return site;
    }
    public void setNo(int iValue){
        no=iValue;
    }
    public int  getNo() {
        return no;
    }
    public void setSeq(int iValue){
        seq=iValue;
    }
    public int  getSeq() {
        return seq;
    }

    public void setMember(int iValue){
        member=iValue;
    }
    public int  getMember() {
        return member;
    }

    public void setStatus(int iValue){
        status=iValue;
    }
    public int  getStatus() {
        return status;
    }

    public void setAdd(int iValue){
        add=iValue;
    }
    public int  getAdd() {
        return add;
    }
    public void setBCode(String strValue){
        bcode=strValue;
    }
    public String  getBCode() {
        return bcode;
    }
    public void setPicking(int iValue){
        picking=iValue;
    }
    public int  getPicking() {
        return picking;
    }

    public void setSalePrice(double dValue){
        salePrice=dValue;
    }
    public double  getSalePrice() {
        return salePrice;
    }
    public void setItem(int iValue){
        item=iValue;
    }
    public int  getItem() {
        return item;
    }
    /**
     * Public access to the protected CreateTable DDL, so table setup code outside this class can
     * run it.
     */
    public String  getCreateTable(){
        return CreateTable();
    }
}
