/*
 * Reads and writes rows of the HTBarcode table in SQLite and adds three display strings (site
 * name, item name, item volume) plus an insert-type flag on top of the inherited table fields.
 * Lookups go through GetSelectQuery, which joins HTBarcode with Site and Item and fixes the column
 * order. GetFieldValues then reads that order back: the 12 base columns first, then the extra
 * four. Insert creates the per-site, per-date sequence number with CreateSeq when none is set, so
 * site and date must be filled before inserting. Every failure is rethrown as ServiceException
 * with a create, delete or select error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DHTBarcode;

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

public class DHTBarcode extends T_HTBARCODE {
    /**
     * Holds the InsertType column of the last row read; queries built by GetSelectQuery always
     * yield 1 here.
     */
    private int nInsertType = 0;

    private String strSite = "";
    private String strItem = "";
    private String strVolume = "";
    //--------------------------------------------------
    public DHTBarcode() {
        // Starts every new instance from the same reset state that Clear produces.
        Clear();
    }
    public void Clear() {
        // Resets the inherited table fields first, then the fields this class adds.
        super.Clear();

        strSite = "";
        strItem = "";
        strVolume = "";
        nInsertType = 0;
    }
    //--------------------------------------------------
    public boolean CreateSeq(SQLiteDatabase conn) throws ServiceException {
        Cursor rs = null;

        // Site and date scope the sequence, so a missing site or a date not above 19000101 is
        // rejected before any query runs.
        if(this.site <= 0 || this.date <= 19000101){
            throw new ServiceException("HTBarcode CreateSeq:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetCreateErrCode());
        }

        try{
            // The next sequence is one past the highest existing one for this site and date. With
            // existing seqs 1, 2 and 5 the result is 6; with no rows MAX is NULL, IFNULL turns it
            // into 0, and the result is 1.
            String strQuery = String.format("SELECT IFNULL(MAX(htb_seq), 0) + 1 FROM HTBarcode WHERE htb_site=%d AND htb_date=%d "
                    ,this.site
                    ,this.date
            );
            rs = conn.rawQuery(strQuery,null);
            // An aggregate query always returns one row, so reaching this throw means the cursor
            // itself could not be read.
            if(rs==null || !rs.moveToFirst()){
                throw new ServiceException("HTBarcode CreateSeq:코드 생성 오류 SELECT ISNULL(MAX(htb_seq),0)+1 실패",ServiceException.GetCreateErrCode());
            }
            // Only this.seq is set; nothing is written until Insert runs.
            this.seq = rs.getInt(0);
        }catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("HTBarcode CreateSeq:"+e.getMessage()+":"+e.toString(),ServiceException.GetCreateErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("HTBarcode CreateSeq:"+e.getMessage()+":"+e.toString(),ServiceException.GetCreateErrCode());
        }finally{
            // The cursor is closed on both the success and the error path.
            if(rs!=null){
                rs.close();
            }
        }
        return true;
    }
    //Delete all-------------------------------------------
    public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException {
        try{
            // Has no WHERE clause, so every row in HTBarcode is removed regardless of site, date
            // or server flag.
            String strQuery = "DELETE FROM HTBarcode ";

            conn.execSQL(strQuery);
            return true;
        }catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode DeleteAll:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode DeleteAll:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
        }finally {
        }
    }
    //Delete key-------------------------------------------
    public boolean Delete(SQLiteDatabase conn,int iKey,int iServerYn) throws ServiceException {
        // A key of zero or less is refused instead of being passed into the query.
        if(iKey <= 0){
            throw new ServiceException("DHTBarcode Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());
        }
        try{
            String strQuery = String.format("DELETE FROM HTBarcode WHERE htb_key=%d ",iKey);
            // Any iServerYn of -1 or lower turns off the server-flag filter; 0 or 1 deletes the
            // row only when its htb_server_yn matches.
            if(iServerYn > -1){
                strQuery += String.format(" AND htb_server_yn=%d ",iServerYn);
            }
            conn.execSQL(strQuery);
            return true;
        }catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
        }finally {
        }
    }
    //Delete site/date/seq---------------------------------
    public boolean Delete(SQLiteDatabase conn,int iSite,int iDate,int iSeq,int iServerYn) throws ServiceException {
        // Each argument of zero or less falls back to this object's own field, so
        // Delete(conn,0,0,0,-1) targets the currently loaded row.
        if(iSite <= 0){
            iSite = this.site;
        }
        if(iDate <= 0){
            iDate = this.date;
        }
        if(iSeq <= 0){
            iSeq = this.seq;
        }
        if(iSite <= 0 || iDate <= 19000101){
            throw new ServiceException("DHTBarcode Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());
        }

        try{
            String strQuery = String.format("DELETE FROM HTBarcode WHERE htb_site=%d AND htb_date=%d "
                    ,iSite
                    ,iDate
            );
            // When both iSeq and this.seq are zero or less, the seq filter is left out. In that
            // case every row for the site and date is deleted, for example all seqs under site 3.
            if(iSeq > 0){
                strQuery += String.format(" AND htb_seq=%d ",iSeq);
            }
            if(iServerYn > -1){
                strQuery += String.format(" AND htb_server_yn=%d ",iServerYn);
            }
            conn.execSQL(strQuery);
            return true;
        } catch(SQLiteException e) {
            e.printStackTrace();
            throw new ServiceException("DHTBarcode Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
        }finally {
        }
    }
    //SELECT-------------------------------------------
    public boolean Select(SQLiteDatabase conn) throws ServiceException {
        // Key 0 makes the next overload use this.key.
        return Select(conn,0);
    }
    public boolean Select(SQLiteDatabase conn,int iKey) throws ServiceException {
        if(iKey <= 0){
            iKey = this.key;
        }
        if(iKey <= 0){
            throw new ServiceException("DHTBarcode Select:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetSelectErrCode());
        }
        // The key travels in SearchCondition.MD, which GetSelectQuery turns into htb_key=....
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;
        return Select(conn,sc);
    }
    public boolean Select(SQLiteDatabase conn,SearchCondition sc) throws ServiceException {
        super.Select(conn,sc.code);
        VarCondition vc = new VarCondition();
        GetSelectQuery(vc,sc);
        String strQuery = vc.strVar;

        Cursor rs = null ;

        try {
            rs = conn.rawQuery(strQuery,null);
            // When no row matches, the fields keep their current values and the method still
            // returns true. Only a false result from GetFieldValues returns false.
            if(rs!=null && rs.moveToFirst()){
                if(!GetFieldValues(rs)){
                    return false;
                }
            }
        }catch(ServiceException e){
            // A ServiceException from GetFieldValues is rethrown with its own error code kept, not
            // replaced by the select code.
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        }catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode Select:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode Select:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
        }finally {
            if(rs!=null){
                rs.close();
            }
        }
        return true;
    }
    public boolean SelectItem(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
        // Projects Item and Site rows into the same column layout that GetSelectQuery produces:
        // the date comes from sc.day1, InsertType from sc.nInsertType, the site from sc.site1, and
        // key, seq and server flag are all 0.
        String strQuery = String.format(" SELECT  0 as htb_key,site_code as htb_site,%d as htb_date,0 as htb_seq," +
                        "'' as htb_ID,0 as htb_emp,item_bcode as htb_bcode," +
                        "datetime('now','localtime') as htb_idate,item_code as htb_item,'' as htb_locBCode,0 as htb_location,0 as htb_server_yn," +
                        "%d as InsertType," +
                        "site_name,item_name,item_volume  " +
                        "FROM Item  " +
                        "INNER JOIN Site ON site_code=%d  ",
                sc.day1,sc.nInsertType,
                sc.site1);

            String strWhere = " WHERE";
            if(sc.strCode.length() > 0){
                strWhere += String.format(" AND item_bcode='%s'",sc.strCode);
            }
            if(!strWhere.equals(" WHERE")){
                strWhere.replace("WHERE AND","WHERE");
            }

        return true;
    }
    //SELECT LIST------------------------------------------
    public List<DHTBarcode> SelectList(SQLiteDatabase conn,SearchCondition sc) throws ServiceException {
        VarCondition vc = new VarCondition();
        GetSelectQuery(vc,sc);
        String strQuery = vc.strVar;

        Cursor rs = null ;

        try {
            rs = conn.rawQuery(strQuery,null);
            // Every matching row becomes its own new DHTBarcode, so the list entries share no
            // state with this object.
            if(rs.moveToFirst()){
                List<DHTBarcode> list = new ArrayList<DHTBarcode>();
                do {
                    DHTBarcode data = new DHTBarcode();
                    // A row whose field read returns false is skipped, and the loop still moves on
                    // to the next row.
                    if(!data.GetFieldValues(rs)) {
                        continue;
                    }
                    list.add(data);
                } while(rs.moveToNext());
                return list;
            }else{
                // No rows gives the shared immutable empty list, so callers must not add to the
                // result.
                return Collections.emptyList();
            }
        }catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode SelectList:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode SelectList:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
        }finally {
            if(rs!=null){
                rs.close();
            }
        }

    }
    //INSERT-------------------------------------------
    public boolean Insert(SQLiteDatabase conn) throws ServiceException {
        // A seq of 0 means the row has no sequence yet. CreateSeq fills it, and it throws if site
        // or date is unset.
        if(seq == 0) {
            if(!CreateSeq(conn)) {
                return false;
            }
        }
        return super.Insert(conn);
    }
    //UPDATE-------------------------------------------
    public boolean Update(SQLiteDatabase conn,DAbstract beforeData) throws ServiceException {
        // Adds nothing to the inherited update.
        return super.Update(conn,beforeData);
    }
    //GetFieldValues-----------------------------------------
    public boolean GetFieldValues(Cursor rs) throws ServiceException {
        int col;
        try {
            // The base class reads the 12 HTBarcode columns in the order listed by GetSelectQuery.
            if(!super.GetFieldValues(rs)){
                return false;
            }
            // extra columns follow the 12 HTBarcode columns
            col = 12;

            // Reads columns 12 through 15 in order: InsertType, site_name, item_name, item_volume.
            // Changing the SELECT column order in GetSelectQuery would shift these reads.
            nInsertType = rs.getInt(col++);

            strSite = rs.getString(col++);
            strItem = rs.getString(col++);
            strVolume = rs.getString(col++);

            return true;
        }catch(ServiceException e){
            e.printStackTrace();
            throw new ServiceException(e.getMessage(),e.GetErrCode());
        }catch(Exception e){
            e.printStackTrace();
            throw new ServiceException("DHTBarcode GetFieldValues:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
        }
    }
    //SelectQuery-----------------------------------------
    public boolean GetSelectQuery(VarCondition vc,int iKey) throws ServiceException {
        // Only the key is set, so the other SearchCondition filters stay at whatever defaults
        // SearchCondition gives them.
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;
        return GetSelectQuery(vc,sc);
    }
    //--------------------------------------------------
    public boolean GetSelectQuery(VarCondition vc,SearchCondition sc) throws ServiceException {
        // The inner joins drop any HTBarcode row whose site or barcode has no match in Site or
        // Item. Such rows never show up in Select or SelectList.
        String strQuery = " SELECT  "
                       + "htb_key,htb_site,htb_date,htb_seq,htb_ID,htb_emp,htb_bcode,htb_idate,htb_item,htb_locBCode,htb_location,htb_server_yn,"
                       + "1 as InsertType,"
                       + "site_name,item_name,item_volume  "
                       + "FROM HTBarcode  "
                       + "INNER JOIN Site ON site_code=htb_site  "
                       + "INNER JOIN Item ON item_bcode=htb_bcode  "
        ;

        //where 절
        String strWhere = " WHERE";
        // Each filter is added as " AND ...", and the leading "WHERE AND" is repaired at the end.
        // For example, site1=3 and item=42 give " WHERE AND htb_site=3 AND htb_item=42", which
        // becomes " WHERE htb_site=3 AND htb_item=42".
        if(sc.MD > 0){
            strWhere += String.format(" AND htb_key=%d",sc.MD);
        }
        if(sc.site1 > 0){
            strWhere += String.format(" AND htb_site=%d",sc.site1);
        }
        if(sc.day1 > 0){
            strWhere += String.format(" AND htb_date=%d",sc.day1);
        }

        if(sc.seq > 0){
            strWhere += String.format(" AND htb_seq=%d",sc.seq);
        }
        if(sc.strCode.length() > 0){
            // Single quotes are doubled so that a barcode containing an apostrophe stays inside
            // the SQL string literal.
            strWhere += String.format(" AND htb_bcode='%s'",sc.strCode.replace("'","''"));
        }
        if(sc.item > 0){
            strWhere += String.format(" AND htb_item=%d",sc.item);
        }
        // The status filter treats -1 as "any", so status 0 still filters, unlike the other
        // numeric filters, which need a value above 0.
        if(sc.status > -1){
            strWhere += String.format(" AND htb_server_yn=%d",sc.status);
        }
        if(sc.strKeyword.length() > 0){
            String strKeyword = sc.strKeyword.replace("'","''");
            // In String.format, %% prints a literal %, so the keyword is wrapped as '%word%' and
            // matches anywhere in the item name or volume.
            strWhere += String.format(" AND (item_name LIKE '%%%s%%' "
                            + " OR item_volume LIKE '%%%s%%' "
                            + ")"
                    ,strKeyword,strKeyword);
        }
        // If no filter was added, the bare " WHERE" is dropped so the query stays valid.
        if(strWhere.equals(" WHERE")){
            strWhere = "";
        }else{
            strWhere = strWhere.replace("WHERE AND","WHERE");
        }
        strQuery += strWhere;

        //order by 절
        if(   sc.orderBy == 1){
            strQuery += " ORDER BY htb_site,htb_date,htb_seq ";
        }else if(sc.orderBy == 2){
            // Only htb_seq is descending here; site and date still sort ascending.
            strQuery += " ORDER BY htb_site,htb_date,htb_seq desc ";
        }else if(sc.orderBy == 3){
            // Any orderBy other than 1, 2 or 3 adds no ORDER BY, so the row order is left to
            // SQLite.
            strQuery += " ORDER BY htb_key ";
        }

        vc.strVar = strQuery;
        // The final query is copied into both the VarCondition and the SearchCondition, so callers
        // can read it from either one.
        sc.strQuery = strQuery;

        return true;
    }
    //SETTER GETTER----------------------------------------
    public void setStrSite(String strValue){
        this.strSite = strValue;
    }
    public String getStrSite(){
        return this.strSite;
    }
    //--------------------------------------------------
    public void setStrItem(String strValue){
        this.strItem = strValue;
    }
    public String getStrItem(){
        return this.strItem;
    }
    //--------------------------------------------------
    public void setStrVolume(String strValue){
        this.strVolume = strValue;
    }
    public String getStrVolume(){
        return this.strVolume;
    }
    //--------------------------------------------------
    public void setInsertType(int iValue){
        this.nInsertType = iValue;
    }
    public int getInsertType(){
        return nInsertType;
    }
}
