/*
 * Holds one row of the local SQLite table HTMarkDown, a per-item discount record with site, date,
 * sequence, barcodes, prices, quantity and a server flag, and moves it between these fields and
 * the database. GetSelectQuery builds the SELECT text from a SearchCondition, both SelectOne
 * variants run it, and GetFieldValues copies the first cursor row into the fields by column
 * position, so the select list and the read indexes must stay in the same order. Insert and Update
 * write the current fields back, formatting numbers into the SQL text and binding the four string
 * fields as arguments. Each database method first calls the matching DAbstract method and wraps
 * failures in ServiceException with a select, insert or update error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DHTMarkDown;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Locale;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

// 모바일 판매 Hand Terminal
public class T_HTMARKDOWN extends DAbstract {
    /**
     * Filled from htm_key by GetFieldValues, which rejects values below 1; Update uses it in its
     * WHERE clause and SelectOne falls back to it when given no key.
     */
    protected int key;					//순번 - PK
    protected short site;					//지점
    protected int date;					//날짜
    protected int seq;					//순번
    protected String ID;					//ID
    protected int emp;					//사원번호
    protected int item;					//상품키
    protected String bcode;						//상품바코드
    protected String scanBCode;					//스캔바코드
    protected int dcType;					//할인종류
    protected double salePrice;					//판매가격
    protected double dcRate;					//할인률
    protected double markPrice;						//할인금액
    protected int qty;					//수량
    protected String iDate;						//입력일시
    /**
     * Written by Insert and Update and filtered through sc.status in GetSelectQuery.
     */
    protected int server_yn;				    //서버적용여부

    public T_HTMARKDOWN()
    {
        // Every new instance starts from the zero and empty state that Clear sets.
        Clear();
    }

    public void Sub (int iID)
    {
        super.Sub (iID);
    }

    protected void Clear ()
    {
        // Runs the DAbstract reset first, then resets every column field to 0 or an empty string,
        // so a reused object keeps no values from an earlier row.
        super.Clear ();

        key=0;                     //순번 - PK
        site=0;					//지점
        date=0;					//날짜
        seq=0;					//순번
        ID = "";					//ID
        emp=0;					//사원번호
        bcode="";						//상품바코드
        scanBCode  ="";					//스캔바코드
        dcType=0;					//할인종류
        salePrice=0;					//판매가격
        dcRate=0;					//할인률
        markPrice=0;						//할인금액
        qty=0;					//수량
        iDate="";						//입력일시
        item=0;
        server_yn=0;
    }

    protected String CreateTable()
    {
        // SQLite maps these declared types by affinity: smallint, INT and TINYINT get integer
        // affinity, money and DATETIME get numeric affinity, and the CHAR and VARCHAR widths are
        // not enforced, so string lengths are kept only by the setters. Because htm_key is a
        // single INTEGER column declared as the primary key, it aliases the rowid, which lets
        // Insert leave it out and have SQLite assign it.
        return "CREATE TABLE HTMarkDown ( "
                + "htm_key INTEGER NOT NULL,"    // 순번
                + "htm_site smallint NOT NULL,"				//지점
                + "htm_date INT NOT NULL,"						//일자
                + "htm_seq INT NOT NULL,"						//순번
                + "htm_ID CHAR(6),"					//ID
                + "htm_emp INT ,"					    //사원번호
                + "htm_item INT,"						//상품키
                + "htm_bcode VARCHAR(20),"						//상품바코드
                + "htm_scanBCode VARCHAR(20),"					//스캔바코드
                + "htm_dcType TINYINT,"				//할인종류
                + "htm_salePrice money,"				//판매가격
                + "htm_dcRate money,"				    //할인률
                + "htm_markPrice money,"						//할인금액
                + "htm_qty INT,"				//수량
                + "htm_idate DATETIME,"			//입력일시
                + "htm_server_yn INT ," //서버 전송 여부
                + " PRIMARY KEY(htm_key))";   //키설정
    }

    protected boolean GetFieldValues(Cursor rs) throws ServiceException
    {
        // Reads the current cursor row by positions 0 to 15, matching the select list in
        // GetSelectQuery, and rejects a key below 1 before any field is changed. A
        // ServiceException is rethrown with its own message and code, while any other exception,
        // such as a wrong column type, is wrapped with the select error code.
        super.GetFieldValues(rs);
        try {
            if (rs.getInt(0) < 1)
                throw new ServiceException ("HTMarkDown GetFieldValues:" + "검색 오류 htm_key 1 보다 작음", ServiceException.GetSelectErrCode ());
            key = rs.getInt(0);
            site = rs.getShort(1);
            date = rs.getInt(2);
            seq = rs.getInt(3);
            ID = rs.getString(4);
            emp = rs.getInt(5);
            item = rs.getInt(6);
            bcode = rs.getString(7);
            scanBCode = rs.getString(8);
            dcType = rs.getInt(9);
            salePrice = rs.getDouble(10);
            dcRate = rs.getDouble(11);
            markPrice = rs.getDouble(12);
            qty = rs.getInt(13);
            iDate = rs.getString(14);
            server_yn= rs.getInt(15);

            return true;
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode ());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("HTMarkDown:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
        }
    }

    protected boolean Insert(SQLiteDatabase conn) throws ServiceException
    {
        // htm_key is not in the column list, so SQLite assigns it; the key field is not updated
        // from the new row. Numbers are formatted with Locale.US so %.4f always uses a dot, for
        // example salePrice 1500 becomes 1500.0000, and a comma-decimal locale cannot split one
        // value into two SQL terms.
        super.Insert(conn);
        try
        {
            // 문자열 값은 바인딩 인자로 전달
            String strQuery = String.format(Locale.US,
                    "INSERT INTO\tHTMarkDown "
                            + "( htm_site,htm_date,htm_seq,htm_ID,htm_emp,htm_item,htm_bcode,htm_scanBCode,htm_dcType,"
                            + "htm_salePrice,htm_dcRate,htm_markPrice,htm_qty,htm_idate,htm_server_yn)"
                            + " VALUES ( %d,%d,%d,?,%d,"
                            + "%d,?,?,%d,%.4f,%.4f,%.4f,"
                            + "%d,?,%d)"
                    ,site					//지점
                    ,date					//날짜
                    ,seq					//순번
                    ,emp					//사원번호
                    ,item                  //상품키
                    ,dcType					    //할인종류
                    ,salePrice					//판매가격
                    ,dcRate					    //할인률
                    ,markPrice						//할인금액
                    ,qty					//수량
                    ,server_yn
            );
            // The bind array must follow the order of the ? marks: htm_ID, htm_bcode,
            // htm_scanBCode, htm_idate.
            conn.execSQL (strQuery, new Object[] { ID, bcode, scanBCode, iDate });
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());
        }
    }

    protected boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException
    {
        // Rewrites every column except htm_key, htm_site, htm_date and htm_seq for the row whose
        // htm_key equals the key field; beforeData is never read and the parent receives null. If
        // no row has that key, nothing changes and the method still returns true.
        super.Update(conn, null);
        try
        {
            // 문자열 값은 바인딩 인자로 전달
            String strQuery = String.format(Locale.US,
                    "UPDATE HTMarkDown SET "
                            + " htm_ID=?,htm_emp=%d,htm_item=%d,htm_bcode=?,htm_scanBCode=?,htm_dcType=%d,htm_salePrice=%.4f,"
                            + "htm_dcRate=%.4f,htm_markPrice=%.4f,htm_qty=%d,htm_idate=?,htm_server_yn=%d"
                            + " WHERE htm_key=%d "
                    ,emp					//사원번호
                    ,item                  //상품키
                    ,dcType					    //할인종류
                    ,salePrice					//판매가격
                    ,dcRate					    //할인률
                    ,markPrice						//할인금액
                    ,qty					//수량
                    ,server_yn                  //전송 여부
                    ,key                        //순번
            );

            // Bound in the same order as the ? marks: ID, bcode, scanBCode, iDate.
            conn.execSQL (strQuery, new Object[] { ID, bcode, scanBCode, iDate });
            return true;
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());
        }
    }

    protected boolean SelectOne(SQLiteDatabase conn, int iKey) throws ServiceException
    {
        Cursor rs = null;
        // A key of 0 or less falls back to the current key field, and if that is also not positive
        // the call throws. When no row matches, it returns true and leaves the fields unchanged,
        // so the return value alone does not tell a miss from a hit.
        super.Select(conn, iKey);

        if (iKey <= 0)
            iKey = key;
        if (iKey <= 0)//파라미터 확인
            throw new ServiceException("HTMarkDown SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());
        String strQuery;
        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        // GetSelectQuery turns MD into the htm_key filter.
        sc.MD = iKey;
        GetSelectQuery(vc, sc);
        strQuery = vc.strVar;

        try
        {
            rs = conn.rawQuery(strQuery, null);
            if ((rs == null) || (!rs.moveToFirst ()))
                return true;
            if (!GetFieldValues (rs))
                return false;

            return true;
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch(SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("HTMarkDown SelectOne:" + e.getMessage ()+":"+e.toString(), ServiceException.GetSelectErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("HTMarkDown SelectOne:" + e.getMessage ()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }
        finally {
            // Closes the cursor on every path, including the rethrows above.
            if (rs != null) rs.close ();
        }
    }

    //키 아닌 컬럼으로 조회
    protected boolean SelectOne(SQLiteDatabase conn, int iSite, int iDate, int iSeq) throws ServiceException
    {
        // Looks up by site, date and seq instead of the key; each must be positive and the date
        // above 19000, or the call throws before querying. Only the first matching row is copied,
        // and this method does not set orderBy, so if several rows share the three values the one
        // read follows SQLite's row order.
        Cursor rs = null;
        if (iDate <= 19000 || iSite <= 0 || iSeq <= 0)//파라미터 확인
            throw new ServiceException ("HTMarkDown SelectOne:" + "검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

        String strQuery ="";
        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        sc.site1 = iSite;
        sc.day1=iDate;
        sc.seq=iSeq;

        GetSelectQuery(vc, sc);
        strQuery = vc.strVar;
        try
        {
            rs = conn.rawQuery(strQuery, null);
            if ((rs == null) || (!rs.moveToFirst()))
                return true;
            if (!GetFieldValues (rs))
                return false;

            return true;
        } catch (ServiceException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch (SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("HTMarkDown SelectOne:" + e.getMessage ()+":"+e.toString(), ServiceException.GetSelectErrCode());
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("HTMarkDown SelectOne:" + e.getMessage ()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }
        finally {
            if (rs != null) rs.close ();
        }
    }

    //전체조회시에 This 변수 효용성 없음 리스트에 담겨있을 때 사용해야함
    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException
    {
        // The column order here fixes the indexes GetFieldValues reads.
        String strQuery = " SELECT  htm_key,htm_site,htm_date,htm_seq,htm_ID,htm_emp,htm_item,htm_bcode,htm_scanBCode,"
                + "htm_dcType,htm_salePrice,htm_dcRate,htm_markPrice,htm_qty,htm_idate,htm_server_yn FROM HTMarkDown  ";

        // Each filter appends " AND ..." after this seed; if none apply the seed is dropped,
        // otherwise the leading AND is removed. Example: site1=3 and seq=7 give " WHERE AND
        // htm_site=3 AND htm_seq=7", which becomes " WHERE htm_site=3 AND htm_seq=7".
        String strWhere=" WHERE";

        //조건 설정
        if(sc.MD >0)
            strWhere+=String.format(" AND htm_key=%d",sc.MD);
        if(sc.site1 >0)
            strWhere+=String.format(" AND htm_site=%d",sc.site1);
        if(sc.day1 >0)
            strWhere+=String.format(" AND htm_date=%d",sc.day1);
        if(sc.seq >0)
            strWhere+=String.format(" AND htm_seq=%d",sc.seq);
        // The barcode goes in as a quoted literal, so each ' is doubled: A'B becomes 'A''B'.
        if(sc.strCode.length ()>0)
            strWhere+=String.format(" AND htm_bcode='%s'",sc.strCode.replace("'", "''"));
        if(sc.item >0)
            strWhere+=String.format(" AND htm_item=%d",sc.item);
        // status uses -1 rather than 0 as its off value, since 0 is the server_yn value Clear sets
        // and can be searched for.
        if(sc.status > -1)
            strWhere+=String.format(" AND htm_server_yn=%d",sc.status);

        if(strWhere.equals (" WHERE"))
            strWhere="";
        else{
            strWhere= strWhere.replace("WHERE AND","WHERE");
        }

        // Ordering follows the WHERE text; with orderBy 2 the DESC applies only to htm_seq, so
        // site and date still sort ascending, and any orderBy other than 1 to 3 adds no ORDER BY.
        strQuery+=strWhere;

        //정렬
        if (sc.orderBy == 1)	            //지점, 달력일자, 순번  순 오름차순
            strQuery = strQuery + " ORDER BY htm_site,htm_date,htm_seq ";
        else if (sc.orderBy == 2)
            strQuery = strQuery + " ORDER BY htm_site,htm_date,htm_seq DESC ";
        else if (sc.orderBy == 3) //pk
            strQuery = strQuery + " ORDER BY htm_key ";

        // The finished text goes to vc.strVar, which the SelectOne methods run, and is also stored
        // in sc.strQuery.
        vc.strVar = strQuery;
        sc.strQuery = strQuery;

        return true;
    }


    /**
     * setKey decides which row Update and the key-only SelectOne act on.
     */
    public void	setKey(int iValue){key=iValue;}
    public int	getKey(){return key;}
    public void	setSite(short iValue){site=iValue;}
    public short	getSite(){return site;}
    public void	setDate(int iValue){date=iValue;}
    public int	getDate(){return date;}
    public void	setSeq (int iValue){seq=iValue;}
    public int	getSeq (){return seq;}
    /**
     * Strings go through GetLeftStr with the column width, 6 here and 20 for both barcodes; if it
     * throws, the field keeps its old value and no error reaches the caller.
     */
    public void	setID  (String strValue){try { ID  = GetLeftStr (strValue, 6); } catch (ServiceException e) { }}
    public String	getID  (){return ID ;}
    public void	setEmp  (int iValue){emp=iValue;}
    public int	getEmp  (){return emp ;}
    public void	setItem  (int iValue){item=iValue;}
    public int	getItem  (){return item ;}
    public void	setBCode (String strValue){try { bcode = GetLeftStr (strValue, 20); } catch (ServiceException e) { }}
    public String	getBCode(){return bcode ;}
    public void	setScanBCode  (String strValue){try { scanBCode  = GetLeftStr (strValue, 20); } catch (ServiceException e) { }}
    public String	getScanBCode  (){return scanBCode  ;}
    public void	setDcType   (int iValue){dcType=iValue;}
    public int	getDcType   (){return dcType ;}
    public void	setSalePrice  (double dValue){salePrice=dValue;}
    public double	getSalePrice  (){return salePrice ;}
    public void	setDcRate  (double dValue){dcRate=dValue;}
    public double	getDcRate  (){return dcRate ;}
    public void	setMarkPrice  (double dValue){markPrice=dValue;}
    public double	getMarkPrice  (){return markPrice ;}
    public void	setQty    (int iValue){qty=iValue;}
    public int	getQty    (){return qty ;}
    /**
     * iDate is stored as given, with no length or format check, and bound as text into htm_idate.
     */
    public void	setIDate  (String strValue){iDate=strValue;}
    public String	getIDate  (){return iDate;}
    public void	setServer_yn  (int iValue){server_yn=iValue;}
    public int	getServer_yn  (){return server_yn;}
    /**
     * Gives outside callers the protected CREATE TABLE text.
     */
    public String   getCreateTable(){ return CreateTable();}
}
