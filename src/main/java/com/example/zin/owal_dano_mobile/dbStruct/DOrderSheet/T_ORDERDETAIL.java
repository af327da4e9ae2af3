/*
 * Maps one row of the SQLite table ORDER_DETAIL onto an object whose fields mirror its columns. It
 * also builds the SQL that creates, reads, inserts, updates and deletes those rows. A row is found
 * either by its ord_key or by the combination of date, site, order number and line sequence within
 * that order. A caller fills the fields through the setters and then calls Insert or Update, or
 * has GetSelectQuery produce a SELECT; GetFieldValues relies on that SELECT's column order when it
 * copies a cursor row back into the fields. When the line sequence is still zero, Insert fills it
 * in through CreateSeq, so both must see the same date, site and number.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Locale;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

public class T_ORDERDETAIL extends DAbstract {
    public static final String TABLE_ORDER_DETAIL  =	"ORDER_DETAIL";
    public static final String KEY_ORD_IDX		   =	"ord_code";

    public static final String KEY_ORD_DATE        =	"ord_date";
    public static final String KEY_ORD_SITE        =	"ord_site";

    public static final String KEY_ORD_NO          =	"ord_no";
    public static final String KEY_ORD_SEQ         =	"ord_seq";
    public static final String KEY_ORD_STATUS      =    "ord_status";

    public static final String KEY_ORD_ITEM        =    "ord_item";
    public static final String KEY_ORD_ITEM_TYPE   =    "ord_item_type";
    public static final String KEY_ORD_BCODE       =    "ord_bcode";
    public static final String KEY_ORD_NAME        =    "ord_name";
    public static final String KEY_ORD_VOLUME      =    "ord_volume";

    public static final String KEY_ORD_SALE_PRICE   =   "ord_sale_price";
    public static final String KEY_ORD_QTY          =   "ord_qty";
    public static final String KEY_ORD_PICKING      =   "ord_picking";
    public static final String KEY_ORD_ADD          =   "ord_add";

    //서버여부
    public static final String KEY_ORD_SERVER_YN          =   "ord_server_yn";


    /**
     * Row id stored in ord_key; it stays 0 until a row is read or setKey is called, because Insert
     * does not fill it in.
     */
    protected int		key;

    protected int		date;
    protected int			site;

    /**
     * Order number and line sequence; together with date and site they pick one line, and a seq of
     * 0 means the line is not numbered yet (see CreateSeq).
     */
    protected int     no;
    protected int     seq;
    protected int     status;

    protected int       item;
    protected int       itemType;
    protected String    bcode;
    protected String    name;
    protected String    volume;

    /**
     * Insert and Update write the money and quantity values with four decimals, so finer fractions
     * are rounded; for example, 1.23456 is stored as 1.2346.
     */
    protected double    salePrice;
    protected double    qty;
    protected double    picking;
    protected int       add;
    protected int       server_yn;

    public T_ORDERDETAIL() {

        // Resetting here makes the three text fields start as empty strings rather than null, so
        // Insert binds '' for them unless a setter changes them.
        Clear();
    }

    @Override
    public void Sub(int iID) {
        super.Sub(iID);
    }

    @Override
    protected void Clear() {
        // Every field goes back to zero or an empty string, which Insert and CreateSeq treat as
        // not set.
        super.Clear();

        key=0;

        date=0;
        site=0;

        no=0;
        seq=0;
        status=0;

        item=0;
        itemType=0;
        bcode   ="";
        name   ="";
        volume   ="";

        salePrice=0;
        qty=0;
        picking=0;
        add=0;
        server_yn=0;

    }

    protected String CreateTable() {
        // ord_key is the single INTEGER primary key, which SQLite treats as the rowid, so Insert
        // can leave it out and SQLite assigns the next key. Under SQLite's type affinity rules,
        // the MONEY columns get NUMERIC affinity.
        String  strQuery = "CREATE TABLE " + TABLE_ORDER_DETAIL + " ( ord_key INTEGER NOT NULL,"
                + "ord_date INT NOT NULL,"
                + "ord_site INT NOT NULL,"
                + "ord_no INT NOT NULL,"
                + "ord_seq INT NOT NULL,"
                + "ord_status INT,"
                + "ord_item INT,"
                + "ord_item_type INT,"
                + "ord_bcode VARCHAR(20),"
                + "ord_name VARCHAR(50),"
                + "ord_volume VARCHAR(50),"
                + "ord_sale_price MONEY ,"
                + "ord_qty MONEY ,"
                + "ord_picking MONEY ,"
                + "ord_add INT,"
                + "ord_server_yn INT,"
                + " PRIMARY KEY(ord_key))";

        return strQuery;

    }

    /**
     * Assigns the next sequence number within the order when none is set.
     * @return true if a sequence number was created
     */
    protected boolean CreateSeq(SQLiteDatabase conn) throws ServiceException {

        boolean		bRtn = false;

        // The date must be above 19000101, a stricter test than Insert's date > 0. An Insert with
        // seq 0 and date 5 passes Insert's check but fails here with the create error code.
        if (site <= 0 || date <= 19000101 || no <= 0) {
            throw new ServiceException("ORDERDETAIL CreateSeq:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetCreateErrCode());
        }
        else {
            try {

                // A sequence that is already set is kept, and the method returns false without
                // querying.
                if ( seq == 0 ) {

                    Cursor	rs = null;
                    // Numbers the line as one past the highest seq of the same order: with seqs 1,
                    // 2 and 4 stored, the new line gets 5. IFNULL makes the first line of an order
                    // get 1. The values are formatted with the default locale.
                    String	strQuery = String.format("SELECT IFNULL(MAX(ord_seq), 0) + 1 FROM ORDER_DETAIL WHERE ord_date=%d AND ord_site=%d AND ord_no=%d ",
                            date, site, no);

                    rs = conn.rawQuery(strQuery, null);
                    if(rs!=null && rs.moveToFirst()) {
                        seq = rs.getInt(0);
                        bRtn = true;
                    } else {
                        // The catch (Exception) below catches this ServiceException and rethrows
                        // it with the method prefix and the create error code.
                        throw new ServiceException("ORDERDETAIL CreateSeq:코드 생성 오류 SELECT ISNULL(MAX(pur_code),0)+1 실패", ServiceException.GetCreateErrCode());

                    }
                }

            }
            catch (SQLiteException e) {
                e.printStackTrace();
                // SQLite failures are wrapped, so callers only have to handle ServiceException.
                throw new ServiceException("ORDERDETAIL CreateSeq:" + e.getMessage()+":"+e.toString(), ServiceException.GetCreateErrCode());

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("ORDERDETAIL CreateSeq:" + e.getMessage()+":"+e.toString(), ServiceException.GetCreateErrCode());
            }
        }

        return bRtn;
    }


    @Override
    protected boolean GetFieldValues(Cursor	rs) throws ServiceException {

        super.GetFieldValues(rs);

        boolean		bRtn =false;

        try {

            int index = 0;

            // Column 0 must be ord_key. A row with a key below 1 is rejected with the select error
            // code before any field changes, so the object keeps its previous values.
            if (rs.getInt(index) < 1) {
                throw new ServiceException("ORDER_DETAIL GetFieldValues:검색 오류 ord_key 1 보다 작음", ServiceException.GetSelectErrCode());

            }
            else {

                // Columns are read strictly by position, in the order GetSelectQuery lists them.
                // Adding or reordering a column in that SELECT needs the same change here.
                key = rs.getInt(index++);
                date = rs.getInt(index++);
                site = rs.getInt(index++);
                no = rs.getInt(index++);
                seq = rs.getInt(index++);
                status = rs.getInt(index++);
                item = rs.getInt(index++);
                itemType = rs.getInt(index++);
                bcode = rs.getString(index++);
                name = rs.getString(index++);
                volume = rs.getString(index++);

                salePrice = rs.getDouble(index++);
                qty = rs.getDouble(index++);
                picking = rs.getDouble(index++);

                add = rs.getInt(index++);
                server_yn = rs.getInt(index++);

                bRtn = true;
            }

        } catch (ServiceException e) {
            e.printStackTrace();
            // Rethrown with the same message and code, so the key check above reaches the caller
            // unchanged.
            throw new ServiceException(e.getMessage(), e.GetErrCode());

        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("ORDER_DETAIL:" + e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }

        return bRtn;
    }

    @Override
    public boolean Delete(SQLiteDatabase conn, int ikey) throws ServiceException {

        super.Delete(conn);

        // Only positive keys are accepted; zero or a negative key throws the delete error code.
        if (ikey <= 0 ) {
            throw new ServiceException("ORDER_DETAIL Delete:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetDeleteErrCode());
        }
        else {

            try {

                String strQuery = String.format("DELETE FROM ORDER_DETAIL WHERE ord_key = %d ", ikey);

                // execSQL returns nothing, so the method reports true whether or not a row had
                // this key.
                conn.execSQL(strQuery);

            }
            catch (SQLiteException e) {
                e.printStackTrace();
                throw new ServiceException("ORDER_DETAIL Delete:"  + e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("ORDER_DETAIL Delete:"  + e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }
        }

        return true;
    }

    public boolean Delete(SQLiteDatabase conn, int iDate, short iSite, short iNo, short iSeq) throws ServiceException {

        super.Delete(conn);

        // Date and site are required; the order number and sequence narrow the delete only when
        // they are positive.
        if (iDate <= 0 || iSite <= 0 ) {
            throw new ServiceException("ORDER_DETAIL Delete:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetDeleteErrCode());
        }
        else {

            try {

                String strQuery = String.format("DELETE FROM ORDER_DETAIL WHERE ord_date = %d AND ord_site=%d ", iDate, iSite);

                // With iNo 3 and iSeq 0, every line of order 3 for that date and site is removed.
                // With both zero, every line for that date and site goes. With iNo 0 but iSeq 2,
                // the second line of each of those orders goes.
                if (iNo>0) {
                    strQuery += String.format(" AND ord_no=%d ", iNo);
                }

                if (iSeq>0) {
                    strQuery += String.format(" AND ord_seq=%d ", iSeq);
                }

                conn.execSQL(strQuery);

            }
            catch (SQLiteException e) {
                e.printStackTrace();
                throw new ServiceException("ORDER_DETAIL Delete:"  + e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("ORDER_DETAIL Delete:" + e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }
        }

        return true;
    }

    @Override
    protected boolean Insert(SQLiteDatabase conn) throws ServiceException {

        super.Insert(conn);

        boolean bFlag = false;

        // Without a positive date, site and number, nothing is written and false is returned
        // instead of an exception.
        if (date > 0 && site > 0 && no > 0) {

            if (seq == 0) {
                // The return value is ignored; CreateSeq sets seq on this object as a side effect,
                // and any failure propagates as its ServiceException before the insert runs.
                CreateSeq(conn);
            }

            try {

                // ord_key is left out so SQLite assigns it, and the key field is not updated
                // afterwards. Locale.US keeps the decimal point a '.' in the formatted numbers.
                // The three text values go through ? placeholders, so quotes in a name do not
                // break the statement.
                String strQuery = String.format(Locale.US,
                        "INSERT INTO\t"+TABLE_ORDER_DETAIL+" ( ord_date,ord_site,ord_no,ord_seq,ord_status,ord_item,ord_item_type,ord_bcode,ord_name,ord_volume,ord_sale_price,ord_qty,ord_picking,ord_add,ord_server_yn) VALUES ( %d,%d,%d,%d,%d,%d,%d,?,?,?,%.4f,%.4f,%.4f,%d,%d)",
                        date,
                        site,
                        no,
                        seq,
                        status,
                        item,
                        itemType,
                        salePrice,
                        qty,
                        picking,
                        add,
                        server_yn);

                conn.execSQL(strQuery, new Object[]{bcode, name, volume});

                bFlag = true;

            }
            catch (SQLiteException e) {
                e.printStackTrace();
                throw new ServiceException(e.getMessage()+":"+e.toString(), ServiceException.GetInsertErrCode());

            }
            catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException(e.getMessage()+":"+e.toString(), ServiceException.GetInsertErrCode());
            }
        }
        return bFlag;
    }

    @Override
    protected boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {

        // beforeData is not used; the row to change is picked only by the key field.
        super.Update(conn, null);

        try {

            // Date, site, number and sequence are not in the SET list, so an Update cannot move a
            // line to another order. A key that matches no row changes nothing, and the method
            // still returns true.
            String strQuery = String.format(Locale.US,
                    "UPDATE "+TABLE_ORDER_DETAIL+" SET ord_status=%d,ord_item=%d,ord_item_type=%d,ord_bcode=?,ord_name=?,ord_volume=?,ord_sale_price=%.4f,ord_qty=%.4f,ord_picking=%.4f,ord_add=%d,ord_server_yn=%d WHERE ord_key=%d ",
                    status,
                    item,
                    itemType,
                    salePrice,
                    qty,
                    picking,
                    add,
                    server_yn,
                    key
            );

            conn.execSQL(strQuery, new Object[]{bcode, name, volume});

            return true;

        }
        catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage()+":"+e.toString(), ServiceException.GetUpdateErrCode());

        }
        catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage()+":"+e.toString(), ServiceException.GetUpdateErrCode());
        }
    }


    /**
     * Builds the query text but does not run it; the result is stored in both vc.strVar and
     * sc.strQuery for the caller.
     */
    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {

        String	strQuery = " SELECT  ord_key, ord_date,ord_site,ord_no,ord_seq,ord_status,ord_item,ord_item_type,ord_bcode,ord_name,ord_volume,ord_sale_price,ord_qty,ord_picking,ord_add,ord_server_yn FROM ORDER_DETAIL  ";
        // Each filter appends ' AND ...' after ' WHERE', and the leading 'WHERE AND' is repaired
        // below. For example, code 5 and code2 2 give ' WHERE ord_no=5 AND ord_seq=2'.
        String	strWhere = " WHERE";

        // Filters apply only when positive: MD maps to ord_key, day1 to ord_date, site1 to
        // ord_site, code to ord_no and code2 to ord_seq.
        if (sc.MD > 0) {
            strWhere += String.format(" AND ord_key=%d", sc.MD);
        }
        if (sc.day1 > 0) {
            strWhere += String.format(" AND ord_date=%d", sc.day1);
        }
        if (sc.site1 > 0) {
            strWhere += String.format(" AND ord_site=%d", sc.site1);
        }
        if (sc.code > 0) {
            strWhere += String.format(" AND ord_no=%d", sc.code);
        }
        if (sc.code2 > 0) {
            strWhere += String.format(" AND ord_seq=%d", sc.code2);
        }

        // With no filter the WHERE is dropped and every row is selected. No ORDER BY is added, so
        // the row order is left to SQLite.
        if (strWhere.equals( " WHERE" )) {
            strWhere = "";
        }
        else {
            strWhere = strWhere.replace("WHERE AND", "WHERE");
        }

        strQuery += strWhere;

        vc.strVar = strQuery;
        sc.strQuery = strQuery;

        return true;
    }

    /**
     * Update uses this value as its only row selector, so it must be the ord_key of an existing
     * row.
     */
    public void setKey(int iValue) {
        key = iValue;
    }
    public int getKey(){
        return key;
    }

    public void setDate(int iValue) {
        date = iValue;
    }
    public int getDate(){
        return date;
    }

    public void setSite(int iValue) {
        site = iValue;
    }
    public int getSite(){
        return site;
    }

    public void setNo(int iValue) {
        no = iValue;
    }
    public int getNo(){
        return no;
    }

    /**
     * Setting a nonzero seq before Insert skips CreateSeq. The table has no unique constraint on
     * the sequence, so the caller must then keep the number unique within the order.
     */
    public void setSeq(int iValue) {
        seq = iValue;
    }
    public int getSeq(){
        return seq;
    }

    public void setStatus(int iValue) {
        status = iValue;
    }
    public int getStatus(){
        return status;
    }

    public void setItem(int iValue) {
        item = iValue;
    }
    public int getItem(){
        return item;
    }

    public void setItemType(int iValue) {
        itemType = iValue;
    }
    public int getItemType(){
        return itemType;
    }

    public void setBCode(String strValue) {
        bcode = strValue;
    }
    public String getBCode(){
        return bcode;
    }

    public void setName(String strValue) {
        name = strValue;
    }
    public String getName(){
        return name;
    }

    public void setVolume(String strValue) {
        volume = strValue;
    }
    public String getVolume(){
        return volume;
    }

    public void setSalePrice(double dValue) {
        salePrice = dValue;
    }
    public double getSalePrice(){
        return salePrice;
    }

    public void setQty(double dValue) {
        qty = dValue;
    }
    public double getQty(){
        return qty;
    }

    public void setPicking(double dValue) {
        picking = dValue;
    }
    public double getPicking(){
        return picking;
    }

    public void setAdd(int iValue) {
        add = iValue;
    }
    public int getAdd(){
        return add;
    }

    public void setServer_yn(int iValue) {
        server_yn = iValue;
    }
    public int getServer_yn(){
        return server_yn;
    }

    /**
     * Exposes the protected CreateTable statement to code outside the class hierarchy; it only
     * returns the text and does not run it.
     */
    public String getCreateTable(){
        return CreateTable();
    }

}
