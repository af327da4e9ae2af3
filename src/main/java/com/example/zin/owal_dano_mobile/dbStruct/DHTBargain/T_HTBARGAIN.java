/*
 * Maps one row of the SQLite table HTBargain to fields and moves it between the table and those
 * fields. CreateTable supplies the table definition. Insert and Update write the fields, with
 * numbers formatted into the SQL text and the four text values (ID, bcode, scanBCode, iDate) bound
 * as arguments. The SelectOne overloads build a SELECT through GetSelectQuery and copy the first
 * result row into the fields through GetFieldValues, so GetSelectQuery's column list and
 * GetFieldValues' indexes 0 to 15 must stay in the same order. Insert, Update, GetFieldValues and
 * both SelectOne overloads report failures as ServiceException with a select, insert or update
 * error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DHTBargain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

/**
 * Holds one HTBargain row; the fields below are what Insert and Update write and what
 * GetFieldValues fills, and key (htbg_key) is 0 until a row is read or setKey is called.
 */
public class T_HTBARGAIN extends DAbstract {

    /* 변수 선언 부분 입니다. */

    protected int key;                  //htbg_key:키

    /**
     * site, date and seq together form the lookup used by the three-argument SelectOne; Update
     * never changes these three columns.
     */
    protected short site;               //htbg_site:점포
    protected int date;                 //htbg_date:일자
    protected int seq;                  //htbg_seq:순번

    /**
     * setID cuts this to at most 6 characters to fit the CHAR(6) column.
     */
    protected String ID;                //htbg_ID:사번코드
    protected int emp;                  //htbg_emp:담당자키
    protected int item;                 //htbg_item:상품키
    protected String bcode;             //htbg_bcode:바코드
    protected String scanBCode;         //htbg_scanBCode:입력바코드
    protected int dcType;               //htbg_dcType:할인구분
    protected double salePrice;         //htbg_salePrice:매가
    protected double dcRate;            //htbg_dcRate:할인율
    protected double markPrice;         //htbg_markPrice:적용가
    protected int qty;                  //htbg_qty:수량
    /**
     * Kept as text and bound unchanged into the DATETIME column htbg_idate; setIDate applies no
     * length limit.
     */
    protected String iDate;             //htbg_idate:저장일자
    /**
     * GetSelectQuery filters on this column whenever sc.status is 0 or more.
     */
    protected int server_yn;            //htbg_server_yn:전송 처리 구분

    //-----------------------------------------------------------------------
    //		1. 클라스 실행 메소드
    //-----------------------------------------------------------------------
    public T_HTBARGAIN() {
        // Every new object starts with empty strings and zero numbers, not nulls.
        Clear();                          //필드 값들 초기화 초기화
    }

    public void Sub(int iID) {
        super.Sub(iID);
    }

    /**
     * Runs the inherited reset first, then sets every column field to 0, 0.0 or an empty string.
     */
    protected void Clear() {       //필드 초기화
        super.Clear();               //app 필드들 초기화
        {                       //필드 초기화
            key = 0;
            site = 0;
            date = 0;
            seq = 0;
            ID = "";
            emp = 0;
            bcode = "";
            scanBCode = "";
            dcType = 0;
            salePrice = 0.0;
            dcRate = 0.0;
            markPrice = 0.0;
            qty = 0;
            iDate = "";
            item = 0;
            server_yn = 0;

        }
    }

    //-----------------------------------------------------------------------
    //		생성할 테이블
    //-----------------------------------------------------------------------
    //Create Table 쿼리
    protected String CreateTable() {
        String strQuery = "";
        // money is not an SQLite keyword, but SQLite accepts unknown type names, so this still
        // runs on Android; htbg_key is declared INTEGER so it becomes the rowid and is assigned on
        // insert, and the money columns get numeric affinity.
        strQuery = "CREATE TABLE HTBargain ( "
                + "htbg_key INTEGER NOT NULL,"
                + "htbg_site smallint NOT NULL,"
                + "htbg_date INT NOT NULL,"
                + "htbg_seq INT NOT NULL,"
                + "htbg_ID CHAR(6),"
                + "htbg_emp INT ,"
                + "htbg_item INT,"
                + "htbg_bcode VARCHAR(20),"
                + "htbg_scanBCode VARCHAR(20),"
                + "htbg_dcType TINYINT,"
                + "htbg_salePrice money," + "htbg_dcRate money,"
                + "htbg_markPrice money," + "htbg_qty INT," + "htbg_idate DATETIME,"
                + "htbg_server_yn INT"
                + " , PRIMARY KEY(htbg_key)" + ")";
        // The statement has no IF NOT EXISTS, so executing it on a database that already has
        // HTBargain raises an SQLite error.
        return strQuery;
    }

    //+--------------------------------------------------------------+
    //		FilledQuery PROCESS                                     |
    //+--------------------------------------------------------------+
    protected boolean GetFieldValues(Cursor rs) throws ServiceException {
        super.GetFieldValues(rs);
        try {
            // A first column below 1 is rejected, so only a positive htbg_key ever reaches the key
            // field; the throw is caught by the ServiceException handler below and rethrown with
            // the same message and code.
            if ( rs.getInt(0) < 1 ) {
                throw new ServiceException(
                        "HTBargain GetFieldValues:검색 오류 htm_key 1 보다 작음",
                        ServiceException.GetSelectErrCode());
            } else {
                // Columns are read by position, so index 0 must be htbg_key and 15 htbg_server_yn,
                // exactly as GetSelectQuery lists them.
                key = rs.getInt(0);
                site = rs.getShort(1);
                date = rs.getInt(2);
                seq = rs.getInt(3);
                // Cursor.getString returns null for a NULL column, so ID, bcode, scanBCode and
                // iDate can become null here, unlike after Clear.
                ID = rs.getString(4);
                emp = rs.getInt(5);
                item = rs.getInt(6);
                bcode = rs.getString(7);
                scanBCode = rs.getString(8);
                dcType = rs.getInt(9);
                // The money columns have numeric affinity, so they come back as doubles.
                salePrice = rs.getDouble(10);
                dcRate = rs.getDouble(11);

                markPrice = rs.getDouble(12);
                qty = rs.getInt(13);
                iDate = rs.getString(14);
                server_yn = rs.getInt(15);


            }
        } catch (ServiceException e) {
            // Catching ServiceException first keeps it out of the generic handler, so it keeps its
            // own message and error code instead of being wrapped again.
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other failure, such as a column index beyond the cursor's columns, is wrapped
            // with the select error code.
            throw new ServiceException("HTBargain:" + ex.getMessage() + ":"
                    + ex.toString(), ServiceException.GetSelectErrCode());
        }
        return true;
    }

    protected boolean Insert(SQLiteDatabase conn) throws ServiceException {
        super.Insert(conn);

        try{
            String strQuery = "";   //실행할 쿼리문

            // htbg_key is left out so SQLite assigns it, and the generated value is not read back,
            // so key keeps whatever it held before Insert. The trailing arguments fill the %d and
            // %.4f slots in column order and skip the four ? slots; %.4f writes four decimals, so
            // a salePrice of 1250.5 becomes 1250.5000.
            strQuery = String
                    .format("INSERT INTO" + "\tHTBargain ("
                                    + " htbg_site,"
                                    + "htbg_date,"
                                    + "htbg_seq,"
                                    + "htbg_ID,"
                                    + "htbg_emp,"
                                    + "htbg_item,"
                                    + "htbg_bcode,"
                                    + "htbg_scanBCode,"
                                    + "htbg_dcType,"
                                    + "htbg_salePrice,"
                                    + "htbg_dcRate,"
                                    + "htbg_markPrice,"
                                    + "htbg_qty,"
                                    + "htbg_idate," + "htbg_server_yn" + ")" + " VALUES ("
                                    + " %d,"    //htbg_site:점포
                                    + "%d,"        //htbg_date:일자
                                    + "%d,"        //htbg_seq:순번

                                    + "?,"        //htbg_ID:사번코드
                                    + "%d,"        //htbg_emp:담당자키
                                    + "%d,"        //htbg_item:상품키
                                    + "?,"            //htbg_bcode:바코드
                                    + "?,"            //htbg_scanBCode:입력바코드
                                    + "%d,"            //htbg_dcType:할인구분
                                    + "%.4f,"        //htbg_salePrice:매가
                                    + "%.4f,"        //htbg_dcRate:할인율
                                    + "%.4f,"        //htbg_markPrice:적용가
                                    + "%d,"        //htbg_qty:수량

                                    + "?,"            //htbg_idate:저장일자
                                    + "%d"            //htbg_server_yn:전송 처리 구분

                                    + ")"
                            ,site,date,seq,emp,item,
                            dcType,salePrice,
                            dcRate,markPrice,qty,
                            server_yn
                            );
            // The text values are bound, so a null one is stored as NULL.
            conn.execSQL(strQuery, new Object[] { ID, bcode, scanBCode, iDate });
            return true;
        } catch (SQLiteException se) {
            // Both SQLite failures and any other exception leave with the insert error code, and
            // the message joins getMessage and toString.
            se.printStackTrace();
            throw new ServiceException(se.getMessage() + ":" + se.toString(),
                    ServiceException.GetInsertErrCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServiceException(ex.getMessage() + ":" + ex.toString(),
                    ServiceException.GetInsertErrCode());
        } finally {
        }
    }

    protected boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {
        super.Update(conn, null);
        try {
            String strQuery = "";

            // Rewrites every column except htbg_key, htbg_site, htbg_date and htbg_seq, and picks
            // the row only by key. key must therefore hold a stored htbg_key, for example one set
            // by SelectOne or setKey; if no row matches, nothing changes and the method still
            // returns true.
            strQuery = String
                    .format("UPDATE HTBargain SET "
                                    + " htbg_ID=?"
                                    + ",htbg_emp=%d"
                                    + ",htbg_item=%d"
                                    + ",htbg_bcode=?"
                                    + ",htbg_scanBCode=?"
                                    + ",htbg_dcType=%d"
                                    + ",htbg_salePrice=%.4f"
                                    + ",htbg_dcRate=%.4f"
                                    + ",htbg_markPrice=%.4f"
                                    + ",htbg_qty=%d"
                                    + ",htbg_idate=?"
                                    + ",htbg_server_yn=%d"
                                    + " WHERE htbg_key=%d "
                            ,emp,item,dcType,
                            salePrice,dcRate,
                            markPrice,qty,
                            server_yn ,key
                    );

            // The bound array follows the order of the ? marks in the SET list: htbg_ID,
            // htbg_bcode, htbg_scanBCode, htbg_idate.
            conn.execSQL(strQuery, new Object[] { ID, bcode, scanBCode, iDate });
            return true;
        } catch (SQLiteException se) {
            se.printStackTrace();
            throw new ServiceException(se.getMessage() + ":" + se.toString(),
                    ServiceException.GetUpdateErrCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServiceException(ex.getMessage() + ":" + ex.toString(),
                    ServiceException.GetUpdateErrCode());
        } finally {
        }
    }

    //+--------------------------------------------------------------+
    //		SELECT PROCESS                                          |
    //+--------------------------------------------------------------+
    protected boolean SelectOne(SQLiteDatabase conn, int iKey) throws ServiceException {
        super.Select(conn, iKey);
        // A key argument of 0 or less falls back to the key field; for example, SelectOne(conn, 0)
        // after setKey(12) looks up htbg_key=12.
        if (iKey <= 0)
            iKey = key;        //매개변수 키 => 상속받은 해당 key(htbg_key)
        if (iKey <= 0)        //둘다 비어있으면 검색조건 없는...
        {
            throw new ServiceException("HTBargain SelectOne:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetSelectErrCode());
        }
        // Only MD is set here; the other conditions keep the values SearchCondition starts with,
        // and GetSelectQuery reads those too.
        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;      //매개변수 key 값저장
        GetSelectQuery(vc, sc);
        String strQuery = vc.strVar;          //쿼리 생성하여 저장
        Cursor rs = null;           //rs커서 초기화
        try {
            rs = conn.rawQuery(strQuery, null);  //쿼리문의 실행결과를 rs에 저장
            // An empty result makes moveToFirst false, so the method returns true and leaves the
            // fields as they were.
            if ((rs != null) && (rs.moveToFirst()))      //데이터가 있을 경우(NULL이 아닌처음부터) 필드값 저장
            {
                if (!GetFieldValues(rs))
                    return false;
            }
            return true;
        } catch (ServiceException se) {
            se.printStackTrace();
            throw new ServiceException(se.getMessage(), se.GetErrCode());
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("HTBargain SelectOne:" + e.getMessage()
                    + ":" + e.toString(),
                    ServiceException.GetSelectErrCode());
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new ServiceException("HTBargain SelectOne:"
                    + ex.getMessage() + ":" + ex.toString(),
                    ServiceException.GetSelectErrCode());
        } finally {
            // Runs on success, on a miss and on an exception, so the cursor is closed on every
            // path.
            if (rs != null)               //커서 닫기
                rs.close();
        }
    }

    protected boolean SelectOne(SQLiteDatabase conn, int iSite, int iDate, int iSeq)
            throws ServiceException {
        // All three parts must be given: a date of 19000 or less, or a site or seq of 0 or less,
        // is rejected before any query runs. For example, date 19001 with site 1 and seq 1 passes.
        if ((iDate <= 19000) || (iSite <= 0) || (iSeq <= 0)) {
            throw new ServiceException("HTBargain SelectOne:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetSelectErrCode());
        } else {
            VarCondition vc = new VarCondition();
            SearchCondition sc = new SearchCondition();
            // Unlike the key overload, this one does not call super.Select and does not fall back
            // to the object's own site, date and seq.
            sc.site1 = iSite;
            sc.day1 = iDate;
            sc.seq = iSeq;
            GetSelectQuery(vc, sc);
            String strQuery = vc.strVar;
            Cursor rs = null;
            try {
                rs = conn.rawQuery(strQuery, null);
                // If several rows share site, date and seq, only the one the cursor returns first
                // is copied.
                if ((rs != null) && (rs.moveToFirst())) {
                    if (!GetFieldValues(rs))
                        return false;
                }
                return true;
            } catch (ServiceException se) {
                se.printStackTrace();
                throw new ServiceException(se.getMessage(), se.GetErrCode());
            } catch (SQLiteException e) {
                e.printStackTrace();
                throw new ServiceException("HTBargain SelectOne:"
                        + e.getMessage() + ":" + e.toString(),
                        ServiceException.GetSelectErrCode());
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ServiceException("HTBargain SelectOne:"
                        + ex.getMessage() + ":" + ex.toString(),
                        ServiceException.GetSelectErrCode());
            } finally {
                if (rs != null)
                    rs.close();
            }
        }
    }

    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
        String strQuery ="";
        // This column order is the index order GetFieldValues reads from.
        strQuery = " SELECT "
				+" htbg_key,"
				+"htbg_site," +
                "htbg_date,"
                +"htbg_seq,"
				+"htbg_ID,"
				+"htbg_emp,"
				+"htbg_item,"
				+"htbg_bcode,"
				+"htbg_scanBCode,"
				+"htbg_dcType,"
				+"htbg_salePrice,"
				+"htbg_dcRate,"
				+"htbg_markPrice,"
				+"htbg_qty,"
                +"htbg_idate,"
                +"htbg_server_yn"
                + " FROM HTBargain  ";

        // Each condition is appended with a leading AND, and the first AND is removed afterwards.
        // With only MD=5 set, the text goes from " WHERE AND htbg_key=5" to " WHERE htbg_key=5".
        String strWhere = " WHERE";

        if (sc.MD > 0)   //검색조건이 있을경우 문자열 추가
            strWhere += String.format(" AND htbg_key=%d", sc.MD);
        if ((sc.site1 > 0))
            strWhere += String.format(" AND htbg_site=%d", sc.site1);
        if (sc.day1 > 0)
            strWhere += String.format(" AND htbg_date=%d", sc.day1);
        if (sc.seq > 0)
            strWhere += String.format(" AND htbg_seq=%d", sc.seq);
        // strCode is placed inside single quotes after escapeSql, and calling length() here
        // requires strCode to be non-null.
        if (sc.strCode.length() > 0)
            strWhere += String.format(" AND htbg_bcode='%s'", escapeSql(sc.strCode));
        if (sc.item > 0)
            strWhere += String.format(" AND htbg_item=%d", sc.item);
        // status uses -1 as its off value, so a status of 0 still filters and matches rows whose
        // htbg_server_yn is 0.
        if (sc.status > -1)
            strWhere += String.format(" AND htbg_server_yn=%d", sc.status);

        // With no condition set, the WHERE clause is dropped and every row is selected.
        if (strWhere.equals(" WHERE"))   //검색조건이 하나도 없을경우
            strWhere = "";
        else
            strWhere = strWhere.replace("WHERE AND", "WHERE");       //문자열 내 WHERE AND 찾아서 WHERE변경

        strQuery = strQuery + strWhere;
        // For orderBy 2, DESC follows only htbg_seq, so site and date stay ascending; values other
        // than 1 to 3 add no ORDER BY.
        if (sc.orderBy == 1)
            strQuery = strQuery
                    + " ORDER BY htbg_site,htbg_date,htbg_seq ";
        else if (sc.orderBy == 2)
            strQuery = strQuery
                    + " ORDER BY htbg_site,htbg_date,htbg_seq DESC ";
        else if (sc.orderBy == 3)
            strQuery = strQuery
                    + " ORDER BY htbg_key ";
        // The same text is stored in both the VarCondition and the SearchCondition for the caller
        // to use.
        vc.strVar = strQuery;
        sc.strQuery = strQuery;

        return true;
    }

    //SQL 문자열 리터럴 안의 작은따옴표 이스케이프 (null은 그대로)
    private static String escapeSql(String strValue) {
        // Doubles each single quote so the value stays inside its quoted literal; for example,
        // AB'1 becomes AB''1.
        return strValue == null ? null : strValue.replace("'", "''");
    }

    /* getter, setter 부분 */

    public void setKey(int iValue) {
        // Sets the row that Update targets and the fallback used by SelectOne(conn, 0).
        key = iValue;
    }

    public int getKey() {
        return key;
    }

    //htbg_site:점포
    public void setSite(short iValue) {
        site = iValue;
    }

    public short getSite() {
        return site;
    }

    //htbg_date:일자

    public void setDate(int iValue) {
        date = iValue;
    }

    public int getDate() {
        return date;
    }

    public void setSeq(int iValue) {
        seq = iValue;
    }

    public int getSeq() {
        return seq;
    }

    public void setID(String strValue) {
        try {
            // The limit of 6 matches CHAR(6) in CreateTable; if GetLeftStr throws, the exception
            // is dropped and ID keeps its earlier value.
            ID = GetLeftStr(strValue,6);
        } catch (ServiceException e) {}
    }

    public String getID() {
        return ID;
    }

    //htbg_emp:담당자키

    public void setEmp(int iValue) {
        emp = iValue;
    }

    public int getEmp() {
        return emp;
    }

    public void setItem(int iValue) {
        item = iValue;
    }

    public int getItem() {
        return item;
    }

    //htbg_bcode:바코드

    public void setBCode(String strValue) {
        try {
            // The limit of 20 matches VARCHAR(20); a GetLeftStr failure is ignored and bcode stays
            // unchanged.
            bcode = GetLeftStr(strValue, 20);
        } catch (ServiceException e) {
        }
    }

    public String getBCode() {
        return bcode;
    }

    //htbg_scanBCode:입력바코드
    public void setScanBCode(String strValue) {
        try {
            // Same 20-character limit as bcode; on failure scanBCode keeps its earlier value.
            scanBCode = GetLeftStr(strValue, 20);
        } catch (ServiceException e) {
        }
    }

    public String getScanBCode() {
        return scanBCode;
    }

    //htbg_dcType:할인구분
    public void setDcType(int iValue) {
        dcType = iValue;
    }

    public int getDcType() {
        return dcType;
    }

    //htbg_salePrice:매가
    public void setSalePrice(double dValue) {
        salePrice = dValue;
    }

    public double getSalePrice() {
        return salePrice;
    }

    //htbg_dcRate:할인율
    public void setDcRate(double dValue) {
        dcRate = dValue;
    }

    public double getDcRate() {
        return dcRate;
    }

    //htbg_markPrice:적용가
    public void setMarkPrice(double dValue) {
        markPrice = dValue;
    }

    public double getMarkPrice() {
        return markPrice;
    }

    //htbg_qty:수량
    public void setQty(int iValue) {
        qty = iValue;
    }

    public int getQty() {
        return qty;
    }

    //htbg_idate:저장일자
    public void setIDate(String strValue) {
        iDate = strValue;
    }

    public String getIDate() {
        return iDate;
    }

    //htbg_server_yn:전송 처리 구분
    public void setServer_yn(int iValue) {
        server_yn = iValue;
    }

    public int getServer_yn() {
        return server_yn;
    }

    public String getCreateTable() {
        // Makes the protected table definition available to code outside the class hierarchy, so
        // that code can create the table.
        return CreateTable();
    }

}//htbg
