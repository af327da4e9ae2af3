/*
 * Holds one set of database search parameters in public fields that callers set directly. The
 * constructor runs Clear, and calling Clear again resets every field so the object can be reused:
 * strings become empty, dates become null, and numbers become 0 or -1.
 */
package com.example.zin.owal_dano_mobile.dbStruct;

import java.util.Date;

/**
 * DB검색 조건
 */

public class SearchCondition {
    public int code, code2;
    public String strCode, strKeyword;          //검색
    public String strQuery, strTable, strTable2, strFildName;           //검색용
    /**
     * After Clear, type starts at -1 while type2 starts at 0.
     */
    public int type, type2;                 //검색 Type
    public Date dt1Begin, dt1End;          //검색 조건
    public Date dt2Begin, dt2End;
    public Date dt3Begin, dt3End;          //검색 조건
    public int emp;
    public long closed, codeTolong, codelong;                      //참조용
    public Date last;
    public int siteType, site1, site2;   //검색 조건
    public int item, brand, orderBy;
    public String deptCode, catCode;      //부서
    public int Reserved0, member, supplier, maker, seq;      //참조용
    public int day1, day2, posNo;
    public int recall;
    /**
     * After Clear, tax, invtCalc, siteMove and status start at -1, the value DAbstractDef.eStatus
     * names StatusAll; supType starts at 0.
     */
    public int tax, invtCalc, siteMove, supType, status;                 //세금
    public int MD;

    public int nLocation;           //0: 이동내역   1:입고 2:출고   3반품 4재고    5.폐기

    public short dwRecodCount;

    public int nInsertType; // 0: 일반    1:신규삽입


    // Sync용
    public Date dtDate;                      //검색 조건

    public SearchCondition() {
        Clear();
    }


    public void Clear() {
        strCode = "";
        strKeyword = "";
        strTable = "";
        strTable2 = "";
        strFildName = "";
        closed = 0;
        codeTolong = 0;
        codelong = 0;
        Reserved0 = 0;

        member = 0;
        supplier = 0;
        seq = 0;
        item = 0;
        emp = 0;
        posNo = 0;
        day2 = 0;
        day1 = 0;
        emp = 0;
        code2 = 0;
        code = 0;
        type = -1;
        type2 = 0;

        siteType = -1;

        tax = -1;
        invtCalc = -1;
        siteMove = -1;

        // supplier is set to 0 earlier in this method; this later assignment wins, so supplier
        // holds -1 after Clear.
        supplier = -1;
        status = -1;
        nLocation = 0;
        recall = 0;
        MD = 0;
        supType = 0;
        dwRecodCount = 0;
        nInsertType = 0;


        // Dates reset to null, unlike VarCondition, which resets its date to the current time.
        dtDate = null;
        dt1Begin = null;
        dt1End = null;
        dt2Begin = null;
        dt2End = null;
        dt3Begin = null;
        dt3End = null;
        last = null;

        brand = 0;
        maker = 0;
        deptCode = "";
        catCode = "";

        site2 = 0;
        site1 = 0;
        orderBy = 0;
        strQuery = "";

    }
}
