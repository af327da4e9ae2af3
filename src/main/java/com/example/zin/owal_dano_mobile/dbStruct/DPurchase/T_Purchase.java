/*
 * Maps one row of the SQLite Purchase table to fields and back: CreateTable gives the schema,
 * Insert and Update write the fields, and both SelectOne overloads build a query through
 * GetSelectQuery and load the first matching row through GetFieldValues. The column list in
 * GetSelectQuery and the cursor indices in GetFieldValues must keep the same order, since values
 * are read by position. Insert, Update, GetFieldValues and the key-based SelectOne call the
 * matching DAbstract method first, and the write and select methods turn SQLite and other errors
 * into ServiceException with an insert, update or select error code. Helper methods derive the
 * record kind and a display title from inType and type.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DPurchase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

public class T_Purchase extends DAbstract {
    protected int key;
    /**
     * Record kind, compared against the DPurchaseDef.ePurType codes 1 to 4 by isOrder, isPurchase,
     * isShipment, isStock and getTitle.
     */
    protected int inType;
    protected int date;
    protected int site;
    protected int slip;
    protected int seq;
    /**
     * Kept only in memory: Insert and Update do not write it and GetFieldValues does not read it,
     * so a load leaves its current value unchanged.
     */
    protected String sup_name;
    /**
     * Compared with eStockInOutType.stockOut (-1) in getTitle to mark outgoing or returned lines.
     */
    protected int type;
    protected int sup;
    protected String supSCode;
    protected int item;
    protected String bCode;
    protected int qty;
    protected double amount;
    protected double vat;
    protected int saleAmount;
    protected int salePrice;
    protected String locBCode;
    /**
     * Boxed Long that defaults to 0 in Clear and is written with %d by Insert and Update.
     */
    protected Long InvoiceNo;
    protected int server_yn;

    /**
     * Clear runs after the base constructor, so every field starts from its default: empty
     * strings, zeros and type 1.
     */
    public T_Purchase() {
        super();
        Clear();
    }

    public void Sub( int iID ) {
        super.Sub( iID );

        return;
    }
    // 토글된 변수 값 초기화
    protected void Clear() {
        super.Clear();

        key = 0;
        inType = 0;
        date = 0;
        site = 0;
        slip = 0;
        seq = 0;
        sup_name = "";
        // The default 1 equals eStockInOutType.stockIn, so getTitle treats a cleared shipment
        // record as incoming.
        type = DPurchaseDef.ePurType.orderType;                 // 1:발주
        sup = 0;
        supSCode = "";
        item = 0;
        bCode = "";
        qty = 0;
        amount = 0;
        vat = 0;
        saleAmount = 0;
        salePrice = 0;
        locBCode = "";
        InvoiceNo = 0l;

        server_yn = 0;
    } ;


    protected String CreateTable() {

        // pur_key is the AUTOINCREMENT primary key and is left out of the Insert column list, so
        // SQLite assigns it. pur_sup_name is declared here, but no method in this class selects or
        // writes it.
        String strCreateQuery = "CREATE TABLE Purchase ( " +
                "pur_key INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pur_inType INT NOT NULL," +
                "pur_date INT NOT NULL," +
                "pur_site INT NOT NULL," +
                "pur_slip INT NOT NULL," +
                "pur_seq INT NOT NULL," +
                "pur_sup_name VARCHAR(30)," +
                "pur_type INT," +            //pur_type
                "pur_supplier INT ," +       //pur_supplier
                "pur_supSCode VARCHAR(6)," +     // pur_supSCode
                "pur_item INT ," +           //pur_item
                "pur_bcode VARCHAR(20)," +   // pur_bcode
                "pur_qty INT," +
                "pur_amount MONEY ," +
                "pur_vat MONEY ," +
                "pur_saleAmount INT ," +
                "pur_salePrice INT ," +
                "pur_locBCode VARCHAR(20)," +
                "pur_invoiceNo LONG," +
                "pur_server_yn INT" +
                ")";
        return strCreateQuery;
    }


    /**
     * Copies the current cursor row into the fields by column position, assuming the 19-column
     * order produced by GetSelectQuery. A pur_key below 1 is rejected before anything is assigned,
     * and the method returns true whenever it does not throw.
     */
    protected boolean GetFieldValues( Cursor rs ) throws ServiceException {
        boolean blRet = false;

        super.GetFieldValues( rs );

        ServiceException e1 = null;
        try {
            // Keeps the fields untouched when the row has no valid key; for example, pur_key 0
            // throws a select-error ServiceException.
            if( rs.getInt( 0 ) < 1 ) {
                e1 = new ServiceException( "TPurchase GetFieldValues:검색 오류 pur_key 1 보다 작음",
                        ServiceException.GetSelectErrCode() );
                throw e1;
            }
            // 변수 매칭 하기.
            key = rs.getInt( 0 );
            inType = rs.getInt( 1 );
            date = rs.getInt( 2 );
            site = rs.getInt( 3 );
            slip = rs.getInt( 4 );
            seq = rs.getInt( 5 );

            // Index 6 is pur_type, not pur_sup_name, because the select list skips pur_sup_name.
            type = rs.getInt( 6 );
            sup = rs.getInt( 7 );
            supSCode = rs.getString( 8 );
            item = rs.getInt( 9 );
            bCode = rs.getString( 10 );
            qty = rs.getInt( 11 );
            amount = rs.getDouble( 12 );
            vat = rs.getDouble( 13 );
            saleAmount = rs.getInt( 14 );
            salePrice = rs.getInt( 15 );
            locBCode = rs.getString(16);
            InvoiceNo = rs.getLong(17);
            server_yn = rs.getInt(18);

            blRet = true;
        } catch( ServiceException e ) {
            // Catching ServiceException first keeps the key check's message and code intact;
            // otherwise the generic handler below would rewrap it with a "TPurchase:" prefix.
            e.printStackTrace();
            throw new ServiceException( e.getMessage(), e.GetErrCode() );
        } catch( Exception e ) {
            e.printStackTrace();
            throw new ServiceException("TPurchase:"+ e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode() );
        }

        return blRet;
    }

    /**
     * Adds the fields as a new row. Numbers are formatted into the SQL text, and the three string
     * fields are passed as bound arguments.
     */
    protected boolean Insert( SQLiteDatabase conn ) throws ServiceException {
        boolean blRet = false;
        super.Insert( conn );

        String strQuery = "";
        try {
            // The three ? placeholders are bound in the order supSCode, bCode, locBCode, so
            // reordering these columns means reordering the array too. amount and vat are written
            // with four decimals; for example, 1234.5 becomes 1234.5000. The new pur_key is not
            // read back into key here.
            strQuery = String.format( "INSERT INTO\tPurchase ( " +
                            "pur_inType,pur_date,pur_site,pur_slip,pur_seq," +
                            "pur_type,pur_supplier,pur_supSCode,pur_item,pur_bcode," +
                            "pur_qty,pur_amount,pur_vat,pur_saleAmount,pur_salePrice," +
                            "pur_locBCode,pur_invoiceNo,pur_server_yn) VALUES (" +
                            "  %d,%d,%d,%d,%d," +
                            " %d,%d,?," +
                            " %d,?,%d," +
                            " %.4f,%.4f,%d,%d," +
                            " ?,%d,%d)",
                    inType, date, site, slip, seq,
                    type, sup, item,
                    qty, amount, vat, saleAmount, salePrice,
                    InvoiceNo,server_yn );

            // 문자열 값은 바인딩 인자로 전달
            conn.execSQL( strQuery, new Object[]{ supSCode, bCode, locBCode } );


            blRet = true;
        } catch( SQLiteException e1 ) {
            e1.printStackTrace();
            throw new ServiceException( e1.getMessage() + ":" + e1.toString(),
                    ServiceException.GetInsertErrCode() );
        } catch( Exception e ) {
            e.printStackTrace();
            throw new ServiceException( e.getMessage() + ":" + e.toString(),
                    ServiceException.GetInsertErrCode() );
        }

        return blRet;
    }

    /**
     * Rewrites the row whose pur_key equals key. pur_date, pur_site, pur_slip and pur_seq are not
     * in the SET list, so they keep their inserted values. beforeData is not used, and the base
     * call receives null.
     */
    protected boolean Update( SQLiteDatabase conn, DAbstract beforeData ) throws ServiceException {
        boolean blRet = false;
        super.Update( conn, null );

        String strQuery = "";
        try {
            strQuery = String.format( "UPDATE Purchase SET " +
                            " pur_inType=%d," +
                            "pur_type=%d,pur_supplier=%d,pur_supSCode=?,pur_item=%d,pur_bcode=?," +
                            "pur_qty=%d,pur_amount=%.4f,pur_vat=%.4f,pur_saleAmount=%d,pur_salePrice=%d,pur_locBCode=?," +
                            "pur_invoiceNo=%d,pur_server_yn=%d " +
                            "WHERE pur_key=%d ",
                    inType,
                    type, sup, item,
                    qty, amount, vat, saleAmount, salePrice,
                    InvoiceNo,server_yn,
                    key );

            // 문자열 값은 바인딩 인자로 전달
            conn.execSQL( strQuery, new Object[]{ supSCode, bCode, locBCode } );


            blRet = true;
        } catch( SQLiteException e1 ) {
            e1.printStackTrace();
            throw new ServiceException( e1.getMessage() + ":" + e1.toString(),
                    ServiceException.GetUpdateErrCode() );
        } catch( Exception e ) {
            e.printStackTrace();
            throw new ServiceException( e.getMessage() + ":" + e.toString(),
                    ServiceException.GetUpdateErrCode() );
        }

        return blRet;
    }

    /**
     * Loads the row with the given pur_key, falling back to the current key when keyID is 0 or
     * negative. For example, keyID 0 with key 7 selects pur_key=7, while both being 0 throws a
     * select error.
     */
    protected boolean SelectOne( SQLiteDatabase db, int keyID ) throws ServiceException {
        boolean blRet = false;
        super.Select( db, keyID );

        if( 0 >= keyID ) keyID = key;
        if( 0 >= keyID ) {
            throw new ServiceException( "TPurchase SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode() );
        }

        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        sc.MD = keyID;

        GetSelectQuery( vc, sc );
        String strQuery = vc.strVar;


        Cursor rs = null;
        try {
            rs = db.rawQuery( strQuery, null );

            // When no row matches, the method still returns true and the fields keep their
            // previous values.
            if( ( null != rs ) && rs.moveToFirst() ) {
                if( GetFieldValues( rs ) ) blRet = true;
                else blRet = false;
            } else {
                // 검색 결과가 없어도 true 반환
                blRet = true;
            }
        } catch( ServiceException e ) {
            // A ServiceException from GetFieldValues is rethrown with its own message and code
            // instead of being relabelled by the handlers below.
            e.printStackTrace();
            throw new ServiceException( e.getMessage(), e.GetErrCode() );
        } catch( SQLiteException e1 ) {
            e1.printStackTrace();

            throw new ServiceException( "TPurchase SelectOne:" + e1.getMessage() + ":" + e1.toString(),
                    ServiceException.GetSelectErrCode() );
        } catch( Exception e ) {
            e.printStackTrace();
            throw new ServiceException( "TPurchase SelectOne:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetSelectErrCode() );
        } finally {
            // The cursor is closed on both the success and the error paths.
            if( null != rs ) rs.close();
        }

        return blRet;
    }


    /**
     * Looks a row up by its natural key. The date must exceed 19000 and site and slip must be
     * positive, while an inType or seq of 0 passes and drops that filter. With iSeq 0, for
     * example, the first row the cursor returns for that slip is loaded, whatever its seq. Unlike
     * the key overload, this one does not call super.Select.
     */
    protected boolean SelectOne(SQLiteDatabase db , int iInType,int iDate,int iSite,int iSlip, int iSeq) throws ServiceException {
        boolean blRet = false;

        if( ( 19000 >= iDate ) || ( 0 >= iSite ) || ( 0 >= iSlip ) ) {
            throw new ServiceException( "TPurchase SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode() );
        }
        VarCondition vc = new VarCondition();
        SearchCondition sc = new SearchCondition();
        sc.type2 = iInType; //inType
        sc.day1 = iDate;   //일자
        sc.site1 = iSite;   //site
        sc.code = iSlip;       //slip
        sc.code2 = iSeq;       //seq

        GetSelectQuery( vc, sc );
        String strQuery = vc.strVar;

        Cursor rs = null;
        try {
            rs = db.rawQuery( strQuery, null );

            if( ( null != rs ) && rs.moveToFirst() ) {
                if( GetFieldValues( rs ) ) blRet = true;
                else blRet = false;
            } else {
                // 검색 결과가 없어도 true 반환
                blRet = true;
            }
        } catch( ServiceException e ) {
            e.printStackTrace();
            throw new ServiceException( e.getMessage(), e.GetErrCode() );
        } catch( SQLiteException e1 ) {
            e1.printStackTrace();

            throw new ServiceException( "TPurchase SelectOne:" + e1.getMessage() + ":" + e1.toString(),
                    ServiceException.GetSelectErrCode() );
        } catch( Exception e ) {
            e.printStackTrace();
            throw new ServiceException( "TPurchase SelectOne:" + e.getMessage() + ":" + e.toString(),
                    ServiceException.GetSelectErrCode() );
        } finally {
            if( null != rs ) rs.close();
        }
        return blRet;
    }

    /**
     * Builds the full SELECT from every SearchCondition value above 0, stores it in both vc.strVar
     * and sc.strQuery, and always returns true.
     */
    protected boolean GetSelectQuery( VarCondition vc, SearchCondition sc ) throws ServiceException {
        String strQuery = ""; String strWhere = "";
        strQuery = " SELECT  pur_key,pur_inType,pur_date,pur_site,pur_slip,pur_seq," +
                "pur_type,pur_supplier,pur_supSCode,pur_item,pur_bcode," +
                "pur_qty,pur_amount,pur_vat,pur_saleAmount,pur_salePrice," +
                "pur_locBCode,pur_invoiceNo,pur_server_yn FROM Purchase  ";

        // Each filter is appended with a leading AND, and the stray one right after WHERE is
        // removed below. For example, MD 5 alone gives " WHERE AND pur_key=5", which is rewritten
        // to " WHERE pur_key=5". If nothing was added, the WHERE is dropped and the whole table is
        // selected.
        strWhere = " WHERE";
        if( sc.MD > 0 )		strWhere += String.format( " AND pur_key=%d", sc.MD);
        if( sc.type2 > 0 )		strWhere += String.format( " AND pur_inType=%d", sc.type2);
        if( sc.day1 > 0 )	     strWhere += String.format( " AND pur_date=%d", sc.day1);   // -- 날자
        if( sc.site1 > 0 )	     strWhere += String.format( " AND pur_site=%d", sc.site1);       // -- 장소
        if( sc.code > 0 )	     strWhere += String.format( " AND pur_slip=%d", sc.code);
        if( sc.code2 > 0 )	     strWhere += String.format( " AND pur_seq=%d", sc.code2);

        if( strWhere.equals( " WHERE" ) ) strWhere = "";
        else  strWhere = strWhere.replace("WHERE AND", "WHERE");

        strQuery = strQuery + strWhere;

        vc.strVar = strQuery;
        sc.strQuery = strQuery;
        return true;
    }


    /**
     * These four checks use inType, not type; type only changes the suffix in getTitle.
     */
    public boolean isOrder() {
        return (DPurchaseDef.ePurType.orderType == inType);
    }

    public boolean isPurchase() {
        return ( DPurchaseDef.ePurType.purchaseType == inType ) ;
    }

    public boolean isShipment()  {
        return ( DPurchaseDef.ePurType.shipmentType == inType ) ;
    }

    public boolean isStock() {
        return ( DPurchaseDef.ePurType.stockType == inType ) ;
    }


    /**
     * Starts from the label for inType and adds a direction suffix from type. Shipment (3) gets
     * the outgoing suffix when type is -1 and the incoming one otherwise. Order (1) and purchase
     * (2) get the return suffix only when type is -1. Stock (4), and unknown codes that give
     * "Error", get no suffix.
     */
    public String getTitle() {
        String strTitle = DPurchaseDef.ePurType.getPurTypeStr( inType );

        if( DPurchaseDef.ePurType.shipmentType == inType ) {
            if( DPurchaseDef.eStockInOutType.stockOut == type ) {
                strTitle += "(출고)";
            } else {
                strTitle += "(입고)";
            }
        } else if( DPurchaseDef.ePurType.orderType == inType ) {
            if( DPurchaseDef.eStockInOutType.stockOut == type ) {
                strTitle += "(반품)";
            }
        }else if(  DPurchaseDef.ePurType.purchaseType == inType ) {
            if( DPurchaseDef.eStockInOutType.stockOut == type ) {
                strTitle += "(반품)";
            }
        }
        return strTitle;
    }


    /**
     * Exposes the protected CreateTable schema string to callers outside the class hierarchy.
     */
    public String getCreateTable() { return CreateTable(); }

    public void setKey( int iValue ) {
        key = iValue;
    }

    public int getKey() {
        return key;
    }

    public void setInType( int iValue ) {
        inType = iValue;
    }

    public int getInType() {
        return inType;
    }

    public void setDate( int iValue ) {
        date = iValue;
    }

    public int getDate() {
        return date;
    }

    public void setSite( int iValue ) {
        site = iValue;
    }

    public int getSite() {
        return site;
    }

    public void setSlip( int iValue ) {
        slip = iValue;
    }

    public int getSlip() {
        return slip;
    }

    public void setSeq( int iValue ) {
        seq = iValue;
    }

    public int getSeq() {
        return seq;
    }

    public String getSup_name() {
        return sup_name;
    }

    public void setSup_name( String sup_name ) {
        this.sup_name = sup_name;
    }

    /**
     * Not validated. getTitle only distinguishes -1 from any other value.
     */
    public void setType( int iValue ) {
        type = iValue;
    }

    public int getType() {
        return type;
    }

    public void setSup( int iValue ) {
        sup = iValue;
    }

    public int getSup() {
        return sup;
    }

    public void setSupSCode( String strValue ) {
        supSCode = strValue;
    }

    public String getSupSCode() {
        return supSCode;
    }

    public void setItem( int iValue ) {
        item = iValue;
    }

    public int getItem() {
        return item;
    }

    public void setBCode( String strValue ) {
        bCode = strValue;
    }

    public String getBCode() {
        return bCode;
    }

    public void setQty( int iValue ) {
        qty = iValue;
    }

    public int getQty() {
        return qty;
    }

    public void setAmount( double dValue ) {
        amount = dValue;
    }

    public double getAmount() {
        return amount;
    }

    public void setVat( double dValue ) {
        vat = dValue;
    }

    public double getVat() {
        return vat;
    }

    public void setSaleAmount( int iValue ) {
        saleAmount = iValue;
    }

    public int getSaleAmount() {
        return saleAmount;
    }

    public void setSalePrice( int iValue ) {
        salePrice = iValue;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public void setLocBCode( String strValue ) {
        locBCode = strValue;
    }

    public String getLocBCode() {
        return locBCode;
    }

    /**
     * Stored as given, and Insert and Update format it with %d.
     */
    public void setInvoiceNo( Long iValue ) {
        InvoiceNo = iValue;
    }

    public Long getInvoiceNo() {
        return InvoiceNo;
    }

    /**
     * Stored as given and written by Insert and Update. No method here interprets its value.
     */
    public void setServer_yn( int iValue ) {
        server_yn = iValue;
    }

    public int getServer_yn() {
        return server_yn;
    }
}
