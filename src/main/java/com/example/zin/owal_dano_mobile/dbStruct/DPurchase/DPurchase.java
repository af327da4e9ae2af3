/*
 * Reads and writes purchase lines in an SQLite Purchase table and adds display values joined from
 * the Site, Supplier and Item tables to the base purchase record. Each query is built as text
 * starting from " WHERE". Optional " AND ..." clauses are appended, and then the WHERE is either
 * dropped or has its leading AND removed. Only the search code is passed as a bound parameter.
 * Every select list here yields the same 34 column positions, 0 to 33, so one GetFieldValues reads
 * rows from any of them. Insert first numbers the line, with slip taken per inType, date and site
 * and seq taken per slip, and then hands over to the base insert. SQLite and other failures are
 * rethrown as ServiceException carrying a create, delete or select error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DPurchase;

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

public class DPurchase extends T_Purchase {
    /**
     * Site name, supplier name and supplier type are filled from columns 20 to 22 in
     * GetFieldValues.
     */
    private String strSiteName;
    private String strSupName;
    private int nSupType;

    /**
     * Item master values are read from columns 23 to 33. Calc multiplies dItemBuyCost and
     * dItemBuyVat by qty, and nItemInvtCalc with nItemEventPrice decides whether the sale price is
     * replaced.
     */
    private String strItemName;
    private String strItemVolume;
    private double dItemBuyCost;
    private double dItemBuyVat;
    private int nItemSalePrice;
    private int nItemEventPrice;
    private int nItemTax;
    private int nItemType;
    private int nItemInvtCalc;
    private int nItemSupType;
    private String strEndOrder;
    /**
     * Read from column 19. SelectItem fills it from sc.nInsertType, while GetSelectQuery and
     * SelectSlipSumList always select the constant 1.
     */
    private int nInsertType;
    /**
     * This value and nInsertSlip, nSupName, nInsertSeq and nInsertInvoicetNo are set and read only
     * through their accessors, and Clear does not reset any of them.
     */
    private String nInsertDate;

    public String getnInsertDate() {
        return nInsertDate;
    }

    public void setnInsertDate(String nInsertDate) {
        this.nInsertDate = nInsertDate;
    }

    public String getnInsertSlip() {
        return nInsertSlip;
    }

    public void setnInsertSlip(String nInsertSlip) {
        this.nInsertSlip = nInsertSlip;
    }

    public String getnSupName() {
        return nSupName;
    }

    public void setnSupName(String nSupName) {
        this.nSupName = nSupName;
    }

    private String nInsertSlip;
    private String nSupName;
    public int getnInsertSeq() {
        return nInsertSeq;
    }

    public void setnInsertSeq(int nInsertSeq) {
        this.nInsertSeq = nInsertSeq;
    }

    private int nInsertSeq;

    public int getnInsertInvoicetNo() {
        return nInsertInvoicetNo;
    }

    public void setnInsertInvoicetNo(int nInserInvoicetNo) {
        this.nInsertInvoicetNo = nInserInvoicetNo;
    }

    private int nInsertInvoicetNo;

    public DPurchase(){
        // After this call the joined fields hold empty strings and zeros rather than nulls,
        // together with whatever the base Clear sets.
        DPurchase.this.Clear();
    }

    @Override
    public void Clear(){
        // The base fields are reset first, then the joined ones, so a reused object carries no
        // values from an earlier row.
        super.Clear();
        strSiteName=""; strSupName=""; nSupType=0; strItemName=""; strItemVolume=""; dItemBuyCost=0; dItemBuyVat=0;
        nItemSalePrice=0; nItemEventPrice=0; nItemTax=0; nItemType=0; nItemInvtCalc=0; nItemSupType=0; nInsertType=0; strEndOrder="";
    }

    public void Calc() {
        // Line totals are recomputed from qty and the per-unit item values. For example, qty 3
        // with buy cost 1000 and buy VAT 100 gives amount 3000 and vat 300. This has to be called
        // again whenever qty or those unit values change.
        amount = qty * dItemBuyCost;
        vat = qty * dItemBuyVat;

        // This uses the line's salePrice, which GetFieldValues may already have replaced with the
        // event price.
        saleAmount = qty * salePrice;
    }

    @Override
    public boolean CreateCode(SQLiteDatabase conn) throws ServiceException {
        // A date above 19000101 and a positive site are needed because both are part of the
        // numbering scope.
        if( date<= 19000101 || site<=0 )
            throw new ServiceException("DPurchase :검색 오류 파라미터(조건)이 없습니다", ServiceException.GetCreateErrCode() );

        Cursor rs = null;

        try{
            // The next slip number for this inType, date and site is one more than the current
            // highest. IFNULL turns the NULL of an empty set into 0, so the first slip in a scope
            // is 1.
            String strQuery = String.format("SELECT IFNULL(MAX(pur_slip), 0) + 1 FROM Purchase WHERE pur_inType=%d AND pur_date=%d AND pur_site=%d", inType, date, site);
            rs = conn.rawQuery(strQuery,null);
            // An aggregate query without GROUP BY returns one row, so the else branch is reached
            // only when no cursor comes back.
            if( rs!=null && rs.moveToFirst()){
                slip = rs.getInt(0);
            }
            else
                throw new ServiceException("DPurchase CreateCode:코드 생성 오류 SELECT ISNULL(MAX(pur_slip),0)+1 실패", ServiceException.GetCreateErrCode());

        } catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DPurchase CreateCode:"+e.getMessage()+":"+e.toString(), ServiceException.GetCreateErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase CreateCode:"+e.getMessage()+":"+e.toString(), ServiceException.GetCreateErrCode());
        } finally{
            // The cursor is closed on success and on every failure path.
            if( rs!=null)
                rs.close();
        }

        return true;
    }

    public boolean CreateSeq(SQLiteDatabase conn) throws ServiceException {
        // Slip must already be set, which is why Insert runs CreateCode before this method when
        // slip is 0.
        if( site<=0 || date<= 19000101 || slip<=0 )
            throw new ServiceException("DPurchase CreateSeq:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetCreateErrCode() );

        Cursor rs = null;

        try{
            String strQuery = String.format("SELECT IFNULL(MAX(pur_seq), 0) + 1 FROM Purchase WHERE pur_inType=%d AND pur_date=%d AND pur_site=%d AND pur_slip=%d ",inType, date, site, slip);
            rs = conn.rawQuery(strQuery,null);
            if( rs!=null && rs.moveToFirst()){
                seq = rs.getInt(0);
            }
            else
                throw new ServiceException("DPurchase CreateSeq:코드 생성 오류 SELECT ISNULL(MAX(pur_seq),0)+1 실패", ServiceException.GetCreateErrCode());

        } catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DPurchase CreateSeq:"+e.getMessage()+":"+e.toString(), ServiceException.GetCreateErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase CreateSeq:"+e.getMessage()+":"+e.toString(), ServiceException.GetCreateErrCode());
        } finally{
            if( rs!=null)
                rs.close();
        }

        return true;
    }

    /**
     * Removes every row in Purchase with no condition. It returns true or throws with the delete
     * error code, and the empty finally block does nothing.
     */
    public boolean DeleteAll(SQLiteDatabase conn) throws ServiceException {
        try{
            try{
                String strQuery="DELETE FROM Purchase ";
                conn.execSQL(strQuery);

            } catch(SQLiteException e){
                e.printStackTrace();
                throw new ServiceException("DPurchase DeleteAll:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("DPurchase DeleteAll:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }
        }finally{
        }

        return true;
    }

    @Override
    public boolean Delete(SQLiteDatabase conn, int iKey) throws ServiceException{
        // A key of 0 or less falls back to this record's key. If that is also not positive, the
        // method throws before touching the database. For example, Delete(conn, 0) on a record
        // with key 42 deletes pur_key=42.
        if( iKey<=0 )
            iKey=key;

        if( iKey<=0 )
            throw new ServiceException("DPurchase Delete:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetDeleteErrCode() );

        try{
            try{
                String strQuery= String.format("DELETE FROM Purchase WHERE pur_key=%d ", iKey);

                conn.execSQL(strQuery);

            } catch(SQLiteException e){
                e.printStackTrace();
                throw new ServiceException("DPurchase Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("DPurchase Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }
        }finally{
        }

        return true;
    }

    public boolean DeletePurchases(SQLiteDatabase conn, int [] iKey) throws ServiceException{

        // An empty array throws here. A null array fails on length before the try block, so it is
        // not wrapped in ServiceException.
        if( iKey.length <= 0 ){
            throw new ServiceException("DPurchase Delete:삭제 할 데이터의 키 값이 존재하지 않습니다.", ServiceException.GetDeleteErrCode() );
        }

        try{
            try{

                StringBuffer sb = new StringBuffer();

                // The keys are joined into a comma list, so {4, 7, 9} becomes "4,7,9" and the
                // statement ends with IN (4,7,9). Because the keys are ints, the list holds only
                // digits, minus signs and commas.
                for(int i=0; i<iKey.length; i++){
                    // The last key gets no trailing comma, which keeps the IN list valid.
                    if(i == iKey.length - 1){
                        sb.append(iKey[i]);
                    }else{
                        sb.append(iKey[i]);
                        sb.append(",");
                    }
                }

                String strQuery= "DELETE FROM Purchase WHERE pur_key IN ("+ sb.toString() +")";
                conn.execSQL(strQuery);

            } catch(SQLiteException e){
                e.printStackTrace();
                throw new ServiceException("DPurchase Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("DPurchase Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }
        }finally{
        }

        return true;
    }

    public boolean Delete(SQLiteDatabase conn, int inType,  int iDate, int iSite, int iSlip, int iSeq) throws ServiceException {
        // Date, site and slip fall back to this record's values when the argument is 0 or less.
        // The inType parameter shadows the field and is always used exactly as passed.
        if( iDate<=0 )
            iDate=date;
        if( iSite<=0 )
            iSite=site;
        if( iSlip<=0 )
            iSlip=slip;

        // The date, site and slip checks run after the fallbacks, so they test the values actually
        // used in the statement.
        if( iSite<=0 || iDate<= 19000101 || iSlip<=0 )
            throw new ServiceException("DPurchase Delete:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetDeleteErrCode() );

        try{
            try{
                String strQuery = String.format("DELETE FROM Purchase WHERE pur_inType=%d AND pur_date=%d AND pur_site=%d AND pur_slip=%d ", inType, iDate, iSite, iSlip);

                // With seq 0 or less, every line of the slip is deleted; a positive seq deletes
                // just that line.
                if( iSeq>0 )
                    strQuery = strQuery + String.format(" AND pur_seq=%d ", iSeq);

                conn.execSQL(strQuery);

            } catch(SQLiteException e){
                e.printStackTrace();
                throw new ServiceException("DPurchase Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }catch (Exception e) {
                e.printStackTrace();
                throw new ServiceException("DPurchase Delete:"+e.getMessage()+":"+e.toString(), ServiceException.GetDeleteErrCode());
            }
        }finally{
        }

        return true;
    }

    public boolean Select(SQLiteDatabase conn) throws ServiceException {
        // Passing key 0 makes the keyed overload use this record's own key.
        return( Select(conn, 0) );
    }

    @Override
    public boolean Select(SQLiteDatabase conn, int iKey) throws ServiceException {
        if( iKey<=0 )
            iKey = key;

        if( iKey<=0 )
            throw new ServiceException("DPurchase Select:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode() );

        // Only MD is set on the condition, and GetSelectQuery turns it into pur_key=....
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;

        return( Select(conn, sc) );
    }

    public boolean Select(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
        // The base Select receives sc.code and runs before this object's own query is executed.
        super.Select(conn, sc.code);
        // no matching row also counts as success
        boolean bRet = true;

        VarCondition vc = new VarCondition();
        GetSelectQuery(vc, sc);

        String strQuery= vc.strVar;

        Cursor rs = null;

        try{
            rs = conn.rawQuery(strQuery,null);

            // Only the first row is loaded into this object and any further rows are ignored. An
            // empty result leaves the fields as they were and still returns true.
            if( rs!=null && rs.moveToFirst()) {
                if( !GetFieldValues(rs) )
                    bRet = false;
            }
        } catch(ServiceException e){
            // A ServiceException raised in GetFieldValues is rethrown with its own message and
            // code, so it does not become a generic select error.
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DPurchase Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        } finally{
            if( rs!=null)
                rs.close();
        }
        return( bRet );
    }

    public boolean SelectItem(SQLiteDatabase conn,SearchCondition sc) throws ServiceException{
        // no matching row also counts as success
        boolean bRet = true;
        // Builds a new, unsaved purchase line from the Item master. qty, amounts and seq are 0,
        // and slip, date, type and inType come from the search condition; the key (column 0, which
        // Insert does not write) is the item code. The String.format arguments must follow the %d
        // order in this text.
        String strQuery = " SELECT item_code as pur_key,%d as pur_inType,%d as pur_date,site_code as pur_site,%d as pur_slip,0 as pur_seq," +
                "%d as pur_type,sup_code as pur_supplier,sup_ucode as pur_supSCode," +
                "item_code as pur_item,item_bcode as pur_bcode,0 as pur_qty,0 as pur_Amount,0 as pur_vat,0 as pur_saleAmount," +
                "item_salePrice as pur_salePrice,'' as pur_locBCode,0 as pur_invoiceNo,0 as pur_server_yn," +
                "%d as InsertType," +
                "site_name,sup_name,sup_type," +
                "item_name,item_volume,item_buyCost,item_buyVat,item_salePrice,item_eventPrice,item_tax," +
                "item_type,item_invtCalc,item_supType,item_endOrder " +
                " FROM Item " +
                " INNER JOIN Site ON site_code=%d " +
                " INNER JOIN Supplier ON sup_code=%d " +
                " ";

        String strWhere=" WHERE";

        // Argument mapping: sc.type2 fills pur_inType, sc.day1 fills pur_date, sc.code fills
        // pur_slip, sc.type fills pur_type, sc.nInsertType fills InsertType, sc.site1 fills the
        // Site join, and sc.supplier fills the Supplier join.
        strQuery = String.format( strQuery, sc.type2, sc.day1,sc.code,sc.type,sc.nInsertType,sc.site1,sc.supplier);

        // Single quotes in the barcode are doubled, so a quote stays inside the SQL string
        // literal. Without a barcode no WHERE is added, every item row matches, and the first one
        // is taken.
        if( sc.strCode.length()>0 )
            strWhere += String.format(" AND item_bcode='%s'",sc.strCode.replace("'", "''"));

        // The " WHERE" prefix is dropped when nothing was appended; otherwise the leading AND is
        // removed. For example, " WHERE AND item_bcode='123'" becomes " WHERE item_bcode='123'".
        if( strWhere.equals(" WHERE") )
            strWhere = "";
        else
            strWhere = strWhere.replace( "WHERE AND", "WHERE");

        strQuery += strWhere;

        Cursor rs = null;

        try{
            rs = conn.rawQuery(strQuery,null);

            // GetFieldValues runs with qty 0 here, so event pricing can change salePrice but
            // saleAmount stays 0.
            if( rs!=null && rs.moveToFirst()){
                if( !GetFieldValues(rs) )
                    bRet = false;
            }
        } catch(ServiceException e){
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        } catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DPurchase Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase Select:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        } finally{
            if( rs!=null)
                rs.close();
        }
        return( bRet );
    }

    public List<DPurchase> SelectSlipSumList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
        // The grouped subquery replaces the _IN_TABEL_ marker and is aliased Purchase, so the
        // outer joins and column names work just as they do on the real table. The item columns
        // are constants, which leaves nItemInvtCalc at 0 and applies no event pricing.
        String strQuery = " SELECT pur_key,pur_inType,pur_date,pur_site,pur_slip,pur_seq,pur_type,pur_supplier,pur_supSCode," +
                "pur_item,pur_bcode,pur_qty,pur_amount,pur_vat,pur_saleAmount,pur_salePrice,pur_locBCode,pur_invoiceNo,pur_server_yn," +
                "1 as InsertType," +
                "site_name,sup_name,sup_type," +
                "'' as item_name,'' as item_volume,0 as item_buyCost,0 as item_buyVat,0 as item_salePrice,0 as item_eventPrice,0 as item_tax," +
                "0 as item_type,0 as item_invtCalc,0 as item_supType,'' as item_endOrder " +
                " FROM (" +
                "  _IN_TABEL_  " +
                " ) Purchase  " +
                " INNER JOIN Site ON site_code=pur_site " +
                " INNER JOIN Supplier ON sup_code=pur_supplier " +
                " ";

        // One summary row per slip: quantities and amounts are summed, and pur_item holds the
        // number of lines (count(*)) rather than an item code, and pur_key the slip's last line.
        // For example, 3 lines of qty 2, 5 and 1 give pur_item 3 and pur_qty 8.
        String strSubQuery=" SELECT MAX(pur_key) as pur_key,pur_inType,pur_date,pur_site,pur_slip,0 as pur_seq,pur_type,pur_supplier,MAX(pur_supSCode) as pur_supSCode,count(*) as pur_item,'' as pur_bcode,"
                +"SUM(pur_qty) as pur_qty,SUM(pur_Amount) as pur_Amount,"
                +"SUM(pur_vat) as pur_vat,SUM(pur_saleAmount) as pur_saleAmount,0 pur_salePrice,"
                +"'' as pur_locBCode,0 pur_invoiceNo,0 as pur_server_yn"
                +" FROM Purchase ";

        String strWhere=" WHERE";

        // These filters apply before grouping, so with sc.MD set a slip's summary covers only that
        // one line and pur_item is 1.
        if(sc.MD>0)
            strWhere += String.format(" AND pur_key=%d",sc.MD);
        if (sc.type2 >0)
            strWhere += String.format(" AND pur_inType=%d",sc.type2);
        if(sc.day1>0)
            strWhere += String.format(" AND pur_date=%d",sc.day1);
        if(sc.site1>0)
            strWhere += String.format(" AND pur_site=%d",sc.site1);
        if(sc.code>0)
            strWhere += String.format(" AND pur_slip=%d",sc.code);
        if(sc.code2>0)
            strWhere += String.format(" AND pur_seq=%d",sc.code2);
        if (sc.type != 0)
            strWhere += String.format(" AND pur_type=%d", sc.type);
        // As in GetSelectQuery, a search code matches the column named in strFildName, bound below.
        if(sc.strCode.length()>0)
            strWhere += " AND "+sc.strFildName+"=?";

        if( strWhere.equals(" WHERE") )
            strWhere = "";
        else
            strWhere = strWhere.replace( "WHERE AND", "WHERE");

        strSubQuery += strWhere;

        // Grouping includes pur_type and pur_supplier, so a slip whose lines differ in type or
        // supplier gives one summary row for each combination.
        strSubQuery +=" GROUP BY pur_inType,pur_date,pur_site,pur_slip,pur_type,pur_supplier ";

        strQuery = strQuery.replace("_IN_TABEL_", strSubQuery);

        // orderBy 1 sorts slips ascending and 2 sorts them descending; any other value adds no
        // ORDER BY.
        if( sc.orderBy==1 )
            strQuery += " ORDER BY pur_slip ";
        else if ( sc.orderBy==2 )
            strQuery += " ORDER BY pur_slip DESC ";

        Cursor rs = null;

        try{
            // A bind argument is passed only when strCode is non-empty, which matches the single ?
            // placeholder the WHERE gains in that case.
            rs = conn.rawQuery(strQuery, sc.strCode.length()>0 ? new String[]{sc.strCode} : null);
            if( rs.moveToFirst() ){
                List<DPurchase> list = new ArrayList<DPurchase>();

                do {
                    DPurchase data = new DPurchase();
                    // Rows that GetFieldValues rejects are skipped, so the list can be shorter
                    // than the result set.
                    if( data.GetFieldValues(rs) ){
                        list.add(data);
                    }
                }while(rs.moveToNext());

                return list;
            }
        } catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DPurchase SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        } finally{
            if( rs!=null)
                rs.close();
        }

        // When there are no rows, the shared immutable empty list is returned, so callers must not
        // add to it.
        return Collections.emptyList();
    }

    /**
     * Runs the same query as Select but turns every row into a new DPurchase, binding strCode for
     * the field placeholder when it is set.
     */
    public List<DPurchase> SelectList(SQLiteDatabase conn, SearchCondition sc) throws ServiceException {
        VarCondition vc = new VarCondition();
        GetSelectQuery(vc, sc);

        String strQuery= vc.strVar;

        Cursor rs = null;

        try{
            rs = conn.rawQuery(strQuery, sc.strCode.length()>0 ? new String[]{sc.strCode} : null);
            if( rs.moveToFirst() ){
                List<DPurchase> list = new ArrayList<DPurchase>();

                do {
                    DPurchase data = new DPurchase();
                    if( data.GetFieldValues(rs) ){
                        list.add(data);
                    }
                }while(rs.moveToNext());

                return list;
            }
        } catch(SQLiteException e){
            e.printStackTrace();
            throw new ServiceException("DPurchase SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase SelectList:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        } finally{
            if( rs!=null)
                rs.close();
        }

        return Collections.emptyList();
    }

    @Override
    public boolean Insert(SQLiteDatabase conn) throws ServiceException {
        // Order matters: slip is created before seq because CreateSeq needs a positive slip. A
        // nonzero slip or seq, including a negative one, is kept as it is.
        if( slip==0 )
            if(CreateCode(conn)==false)
                return(false);

        if( seq==0 )
            if (CreateSeq(conn)==false)
                return(false);

        return( super.Insert(conn) );
    }

    @Override
    public boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {
        // Delegates unchanged to the base update with the earlier copy of the record.
        return( super.Update(conn, beforeData) );
    }

    @Override
    public boolean GetFieldValues(Cursor rs) throws ServiceException{
        try{
            boolean bRet = false;

            do {
                // The base reads its columns first. If it returns false, the break leaves the
                // single-pass loop and false is returned without reading columns 19 to 33.
                if( super.GetFieldValues(rs)==false)
                    break;

                // Columns 19 to 33 are read by position, right after the base-class columns 0 to 18.
                // Every select list that feeds this method must keep InsertType, site, supplier and
                // item fields in exactly this order.
                nInsertType = rs.getInt(19);
                strSiteName = rs.getString(20);
                strSupName 	= rs.getString(21);
                nSupType 	= rs.getInt(22);
                strItemName	= rs.getString(23);
                strItemVolume = rs.getString(24);
                dItemBuyCost 	= rs.getDouble(25);
                dItemBuyVat = rs.getDouble(26);
                nItemSalePrice 	= rs.getInt(27);
                nItemEventPrice=rs.getInt(28);
                nItemTax =rs.getInt(29);
                nItemType = rs.getInt(30);
                nItemInvtCalc = rs.getInt(31);
                nItemSupType = rs.getInt(32);
                strEndOrder = rs.getString(33);

                // Only the value 1 changes anything here; 0, 2 and any other value keep the
                // salePrice and saleAmount read from the row.
                if( nItemInvtCalc==0){
                }
                else if( nItemInvtCalc==1){ // event pricing: the event price replaces the sale price
                    // An event price of 0 or less keeps the regular price. For example, qty 4 with
                    // event price 900 sets salePrice 900 and saleAmount 3600.
                    if( nItemEventPrice > 0){
                        salePrice = nItemEventPrice;
                        saleAmount = qty*salePrice;
                    }
                }
                else if( nItemInvtCalc==2){
                }

                bRet = true;

            } while(false);

            return( bRet );

        } catch(ServiceException e){
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e.GetErrCode());
        }catch (Exception e) {
            e.printStackTrace();
            throw new ServiceException("DPurchase GetFieldValues:"+e.getMessage()+":"+e.toString(), ServiceException.GetSelectErrCode());
        }
    }

    public boolean GetSelectQuery(VarCondition vc, int iKey) throws ServiceException{
        // Builds a query filtered by key alone, using the same rule as the keyed Select.
        SearchCondition sc = new SearchCondition();
        sc.MD = iKey;

        return( GetSelectQuery(vc, sc) );
    }

    @Override
    public boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
        // Inner joins mean that purchase lines with no matching Site, Supplier or Item barcode are
        // left out of the result. Numeric filters apply only when positive, and type only when
        // nonzero.
        String strQuery = " SELECT  pur_key,pur_inType, pur_date, pur_site, pur_slip, pur_seq,"
                +"pur_type, pur_supplier, pur_supSCode,"
                +"pur_item, pur_bcode, pur_qty,"
                +"pur_amount, pur_vat, pur_saleAmount, pur_salePrice,"
                +"pur_locBCode, pur_invoiceNo, pur_server_yn,"
                +"1 as InsertType,"
                +"site_name,sup_name,sup_type,"
                +"item_name,item_volume,item_buyCost,item_buyVat,item_salePrice,item_eventPrice,item_tax,item_type,item_invtCalc,item_supType,item_endOrder "
                +" FROM Purchase "
                +" INNER JOIN Site ON site_code=pur_site "
                +" INNER JOIN Supplier ON sup_code=pur_supplier "
                +" INNER JOIN Item ON item_bcode=pur_bcode "
                +" ";

        String strWhere=" WHERE";

        if(sc.MD>0)
            strWhere += String.format(" AND pur_key=%d",sc.MD);

        if (sc.type2 >0)
            strWhere += String.format(" AND pur_inType=%d",sc.type2);
        if(sc.day1>0)
            strWhere += String.format(" AND pur_date=%d",sc.day1);
        if(sc.site1>0)
            strWhere += String.format(" AND pur_site=%d",sc.site1);
        if(sc.code>0)
            strWhere += String.format(" AND pur_slip=%d",sc.code);
        if(sc.code2>0)
            strWhere += String.format(" AND pur_seq=%d",sc.code2);
        if(sc.type!=0)
            strWhere += String.format(" AND pur_type=%d",sc.type);
        // A search code matches the column the caller names in strFildName; SelectList binds it.
        if(sc.strCode.length()>0)
            strWhere += " AND "+sc.strFildName+"=?";

        if( strWhere.equals(" WHERE") )
            strWhere = "";
        else
            strWhere = strWhere.replace( "WHERE AND", "WHERE");

        strQuery += strWhere;

        // With orderBy 2, DESC applies to pur_seq only, so slips stay ascending while the lines
        // within each slip run in reverse.
        if( sc.orderBy==1 )
            strQuery += " ORDER BY pur_slip,pur_seq ";
        else if ( sc.orderBy==2 )
            strQuery += " ORDER BY pur_slip,pur_seq desc ";

        // The text is stored in both holders, so either one can be used by the caller.
        vc.strVar = strQuery; sc.strQuery = strQuery;

        return true;
    }

    /**
     * The accessors below set and read the joined values without checks; the next GetFieldValues
     * call overwrites them with the row's values.
     */
    public void setStrSiteName(String strValue) {
        strSiteName = strValue;
    }
    public String getStrSiteName() {
        return this.strSiteName;
    }

    public void setStrSupName(String strValue) {
        strSupName = strValue;
    }
    public String getStrSupName() {
        return this.strSupName;
    }

    public void setSupType(int iValue) {
        nSupType = iValue;
    }
    public int getSupType() {
        return this.nSupType;
    }

    public void setStrItemName(String strValue) {
        strItemName = strValue;
    }
    public String getStrItemName() {
        return this.strItemName;
    }

    public void setStrItemVolume(String strValue) {
        strItemVolume = strValue;
    }
    public String getStrItemVolume() {
        return this.strItemVolume;
    }

    /**
     * Calc reads this value, so a change here shows up in amount only after Calc is called again.
     */
    public void setItemBuyCost(double dValue) {
        dItemBuyCost = dValue;
    }
    public double getItemBuyCost() {
        return this.dItemBuyCost;
    }

    public void setItemBuyVat(double dValue) {
        dItemBuyVat = dValue;
    }
    public double getItemBuyVat() {
        return this.dItemBuyVat;
    }

    public void setItemSalePrice(int iValue) {
        nItemSalePrice = iValue;
    }
    public int getItemSalePrice() {
        return this.nItemSalePrice;
    }

    public void setItemEventPrice(int iValue) {
        nItemEventPrice= iValue;
    }
    public int getItemEventPrice() {
        return this.nItemEventPrice;
    }

    public void setItemTax(int iValue) {
        nItemTax = iValue;
    }
    public int getItemTax() {
        return this.nItemTax;
    }

    public void setItemType(int iValue) {
        nItemType = iValue;
    }
    public int getItemType() {
        return this.nItemType;
    }

    /**
     * Pricing by this value happens only inside GetFieldValues, so setting it afterward does not
     * change salePrice.
     */
    public void setItemInvtCalc(int iValue) {
        nItemInvtCalc = iValue;
    }
    public int getItemInvtCalc() {
        return this.nItemInvtCalc;
    }

    public void setItemSupType(int iValue) {
        nItemSupType = iValue;
    }
    public int getItemSupType() {
        return this.nItemSupType;
    }

    /**
     * Set to 1 by the Purchase-table queries and to sc.nInsertType by SelectItem.
     */
    public void setInsertType(int iValue) {
        nInsertType= iValue;
    }
    public int getInsertType() {
        return this.nInsertType;
    }

    public void setStrEndOrder(String strValue) {
        strEndOrder= strValue;
    }
    public String getStrEndOrder() {
        return this.strEndOrder;
    }
}
