/*
 * Maps one product row of the SQLite table Item onto the fields of a DAbstract subclass and back.
 * The constructor and Clear set every number to zero and every text field to an empty string, and
 * CreateTable gives the DDL with a two-column key of code and bcode. Insert and Update write all
 * fields: numbers go into the SQL text and text values are bound as parameters. Update finds the
 * row by the current code and bcode. The SelectOne overloads build a SELECT through GetSelectQuery
 * and copy the first row into the fields through GetFieldValues. GetFieldValues reads columns by
 * position, so the SELECT column order and the read order must stay aligned.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DItem;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

/**
 * One instance holds a single item row. Callers fill it with the setters before Insert or Update,
 * and the SelectOne overloads overwrite its fields from the database.
 */
public class T_Item extends DAbstract {

	/**
	 * Must be at least 1 for a row to load in GetFieldValues, and SelectOne(conn) refuses a value
	 * of 0 or less. Together with bcode it forms the primary key.
	 */
	protected int code;		// 바코드
	@Override
	public void Sub(int supplier) {
		super.Sub(supplier);
	}
	protected String bcode;        //품번
	protected String name;        // 상품명
	protected String volume;        // 규격
	protected int supplier;        // 거래처코드
	protected double buyCost;        // 매입가
	protected double buyVat;        // 세액
	protected int salePrice;        // 판매가
	/**
	 * eventPrice through memPrice3 are whole-number prices in INT columns. buyCost, buyVat and
	 * stock are doubles that are rounded to four decimals on write.
	 */
	protected int eventPrice;
	protected int memPrice;
	protected int memPrice2;
	protected int memPrice3;
	protected double stock;        // 재고
	protected short tax;            // 과세
	protected short type;            // 품목구분(일반, 특판..)
	protected short invtCalc;        // 재고계산 대상
	protected short supType;            // 유통
	protected short storage; // 저온
	protected short kind;        // 상품종류
	protected int eventType;        // 할인구분(프로모션구분)
	protected int eventQty;        // 할인 특판 입수
	protected int eventPoint;
	protected int eventLimit;
	/**
	 * Both are kept as text, bound as parameters when written and read back with getString, so
	 * this class does no date parsing.
	 */
	protected String eDate;
	protected String endOrder;

	/**
	 * These names are shared by CreateTable, Insert, Update and GetSelectQuery, so changing a
	 * constant renames that column in every statement. GetSelectQuery's FROM clause writes the
	 * table name out itself and has to stay equal to TABLE_ITEM.
	 */
	public static final String TABLE_ITEM = "Item";
	public static final String KEY_ITEM_ITEM_CODE = "item_code";
	public static final String KEY_ITEM_ITEM_BCODE = "item_bcode";
	public static final String KEY_ITEM_ITEM_NAME = "item_name";            // VAR_CHAR(40)
	public static final String KEY_ITEM_ITEM_VOLUME = "item_volume"            //20
	;
	public static final String KEY_ITEM_ITEM_SUPPLIER = "item_supplier";

	/**
	 * The position of a column in the SELECT list decides which cursor index GetFieldValues reads,
	 * not the constant itself. The event limit column is used exactly as spelled here in every
	 * statement.
	 */
	public static final String KEY_ITEM_ITEM_BUYCOST = "item_buyCost",

	KEY_ITEM_ITEM_BUYVAT = "item_buyVat",

	KEY_ITEM_ITEM_SALEPRICE = "item_salePrice",

	KEY_ITEM_ITEM_EVENTPRICE = "item_eventPrice",

	KEY_ITEM_ITEM_MEMPRICE = "item_memPrice",

	KEY_ITEM_ITEM_MEMPRICE2 = "item_memPrice2",

	KEY_ITEM_ITEM_MEMPRICE3 = "item_memPrice3",

	KEY_ITEM_ITEM_STOCK = "item_stock",

	KEY_ITEM_ITEM_TAX = "item_tax", KEY_ITEM_ITEM_TYPE = "item_type",

	KEY_ITEM_ITEM_INVTCALC = "item_invtCalc",

	KEY_ITEM_ITEM_SUPTYPE = "item_supType",

	KEY_ITEM_ITEM_STORAGE = "item_storage",

	KEY_ITEM_ITEM_KIND = "item_kind",

	KEY_ITEM_ITEM_EVENTTYPE = "item_eventType",

	KEY_ITEM_ITEM_EVENTQTY = "item_eventQty",

	KEY_ITEM_ITEM_EVENTPOINT = "item_eventPoint",

	KEY_ITEM_ITEM_EVENTLIMIT = "item_evedntLimit",

	KEY_ITEM_ITEM_EDATE = "item_eDate",

	KEY_ITEM_ITEM_ENDORDER = "item_endOrder";

	/**
	 * Clear runs at construction, so a new object has zero numbers and empty, non-null text
	 * fields.
	 */
	public T_Item() {
		Clear();
	}

	@Override
	protected void Clear() {
		// The base class state is reset before the item fields.
		super.Clear();
		code = 0;
		bcode = "";
		name = "";
		volume = "";
		supplier = 0;
		buyCost = 0;
		buyVat = 0;
		salePrice = 0;
		eventPrice = 0;
		memPrice = 0;
		memPrice2 = 0;
		memPrice3 = 0;
		stock = 0;
		tax = 0;
		type = 0;
		invtCalc = 0;
		supType = 0;
		storage = 0;
		kind = 0;
		eventType = 0;
		eventQty = 0;
		eventPoint = 0;
		eventLimit = 0;
		eDate = "";
		endOrder = "";
	}

	// SQL 문자열 리터럴용 작은따옴표 이스케이프 (null 은 그대로)
	private static String escapeSql(String strValue) {
		// Example: O'Neil becomes O''Neil, which SQLite reads back as O'Neil inside a quoted
		// literal. It is applied only where a value is placed inside quotes in the SQL text; bound
		// parameters do not go through it.
		return strValue == null ? null : strValue.replace("'", "''");
	}

	protected String CreateTable() {
		// The primary key covers code and bcode together, so two rows may share a code if their
		// bcode differs. A SelectOne by code alone then loads only the first such row. SQLite
		// accepts the MONEY, TINYINT and DATETIME type names and maps them to its own type
		// affinities.
		String strCreate = "CREATE TABLE " + TABLE_ITEM + " ( "
				+ KEY_ITEM_ITEM_CODE + " INT NOT NULL,"
				+ KEY_ITEM_ITEM_BCODE + " VARCHAR(20) NOT NULL ,"
				+ KEY_ITEM_ITEM_NAME + " VARCHAR(40) ,"
				+ KEY_ITEM_ITEM_VOLUME + " VARCHAR(20) ,"
				+ KEY_ITEM_ITEM_SUPPLIER + " INT ,"
				+ KEY_ITEM_ITEM_BUYCOST + " MONEY ,"
				+ KEY_ITEM_ITEM_BUYVAT + " MONEY ,"
				+ KEY_ITEM_ITEM_SALEPRICE + " INT ,"
				+ KEY_ITEM_ITEM_EVENTPRICE + " INT ,"
				+ KEY_ITEM_ITEM_MEMPRICE + " INT ,"
				+ KEY_ITEM_ITEM_MEMPRICE2 + " INT ,"
				+ KEY_ITEM_ITEM_MEMPRICE3 + " INT ,"
				+ KEY_ITEM_ITEM_STOCK + " MONEY ,"
				+ KEY_ITEM_ITEM_TAX + " TINYINT ,"
				+ KEY_ITEM_ITEM_TYPE + " TINYINT ,"
				+ KEY_ITEM_ITEM_INVTCALC + " TINYINT ,"
				+ KEY_ITEM_ITEM_SUPTYPE + " TINYINT ,"
				+ KEY_ITEM_ITEM_STORAGE + " TINYINT ,"
				+ KEY_ITEM_ITEM_KIND + " TINYINT ,"
				+ KEY_ITEM_ITEM_EVENTTYPE + " INT ,"
				+ KEY_ITEM_ITEM_EVENTQTY + " INT ,"
				+ KEY_ITEM_ITEM_EVENTPOINT + " INT ,"
				+ KEY_ITEM_ITEM_EVENTLIMIT + " INT ,"
				+ KEY_ITEM_ITEM_EDATE + " DATETIME ,"
				+ KEY_ITEM_ITEM_ENDORDER + " DATETIME , "
				+ "PRIMARY KEY(" + KEY_ITEM_ITEM_CODE + ","
				+ KEY_ITEM_ITEM_BCODE + "))";
		return strCreate;
	}

	/*
		return true : 결과 있음.
               false : 결과 없음.
               Exception : 오류
             */
	@Override
	protected boolean GetFieldValues(Cursor rs) throws ServiceException {

		// The base class reads its part from the same cursor row before the item columns are
		// copied.
		super.GetFieldValues(rs);    // 상위 필드 추출.
		try {
			// A code below 1 aborts before any item field is assigned. For example, a row with
			// code 0 throws with the select error code and leaves the old values in place.
			if (rs.getInt(0) < 1)
				throw new ServiceException("TItem GetFieldValues:검색 오류 "
						+ KEY_ITEM_ITEM_CODE + " 1 보다 작음",
						ServiceException.GetSelectErrCode());
			// Indexes 0 to 24 follow the SELECT list in GetSelectQuery one for one. Adding a
			// column there without shifting these reads puts values into the wrong fields.
			code = rs.getInt(0);
			bcode = rs.getString(1);
			name = rs.getString(2);
			volume = rs.getString(3);
			supplier = rs.getInt(4);
			buyCost = rs.getDouble(5);
			buyVat = rs.getDouble(6);
			salePrice = rs.getInt(7);
			eventPrice = rs.getInt(8);
			memPrice = rs.getInt(9);
			memPrice2 = rs.getInt(10);
			memPrice3 = rs.getInt(11);
			stock = rs.getDouble(12);
			tax = rs.getShort(13);
			type = rs.getShort(14);
			invtCalc = rs.getShort(15);
			supType = rs.getShort(16);
			storage = rs.getShort(17);
			kind = rs.getShort(18);
			eventType = rs.getInt(19);
			eventQty = rs.getInt(20);
			eventPoint = rs.getInt(21);
			eventLimit = rs.getInt(22);
			eDate = rs.getString(23);
			endOrder = rs.getString(24);
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(
					"TItem:" + e.getMessage() + ":" + e.toString(),
					ServiceException.GetSelectErrCode());
		}

		// Every path that does not throw returns true, so false from here never signals a missing
		// row.
		return true;
	}

	// 모든 디비가 오버라이딩.
	@Override
	protected boolean Insert(SQLiteDatabase conn) throws ServiceException {
		// The base class insert runs first, and its ServiceException propagates before this
		// statement is built.
		super.Insert(conn);
		// The five ? marks are bound in the order bcode, name, volume, eDate, endOrder, matching
		// their places in the column list.
		try {
			// Numbers are placed into the SQL text with String.format and the strings are bound as
			// parameters. Doubles are written with 4 decimals, so 1.23456 is stored as 1.2346. The
			// short fields are formatted with %d like the ints.
			String strQuery = String.format("INSERT INTO\t" + TABLE_ITEM
							+ " ( " + KEY_ITEM_ITEM_CODE + ","
							+ KEY_ITEM_ITEM_BCODE + "," + KEY_ITEM_ITEM_NAME
							+ "," + KEY_ITEM_ITEM_VOLUME + ","
							+ KEY_ITEM_ITEM_SUPPLIER + ","
							+ KEY_ITEM_ITEM_BUYCOST + ","
							+ KEY_ITEM_ITEM_BUYVAT + ","
							+ KEY_ITEM_ITEM_SALEPRICE + ","
							+ KEY_ITEM_ITEM_EVENTPRICE + ","
							+ KEY_ITEM_ITEM_MEMPRICE + ","
							+ KEY_ITEM_ITEM_MEMPRICE2 + ","
							+ KEY_ITEM_ITEM_MEMPRICE3 + ","
							+ KEY_ITEM_ITEM_STOCK + "," + KEY_ITEM_ITEM_TAX
							+ "," + KEY_ITEM_ITEM_TYPE + ","
							+ KEY_ITEM_ITEM_INVTCALC + ","
							+ KEY_ITEM_ITEM_SUPTYPE + ","
							+ KEY_ITEM_ITEM_STORAGE + ","
							+ KEY_ITEM_ITEM_KIND + ","
							+ KEY_ITEM_ITEM_EVENTTYPE + ","
							+ KEY_ITEM_ITEM_EVENTQTY + ","
							+ KEY_ITEM_ITEM_EVENTPOINT + ","
							+ KEY_ITEM_ITEM_EVENTLIMIT + ","
							+ KEY_ITEM_ITEM_EDATE + ","
							+ KEY_ITEM_ITEM_ENDORDER + ")"
							+ " VALUES (%d,?,?,?,%d,%.4f,%.4f,%d,%d,%d,%d,%d,%.4f,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,?,?)",
					code, supplier, buyCost, buyVat,
					salePrice, eventPrice, memPrice, memPrice2, memPrice3,
					stock, tax, type, invtCalc, supType, storage, kind,
					eventType, eventQty, eventPoint, eventLimit);
			// Any SQLiteException, such as a duplicate (code, bcode) primary key, is rethrown as a
			// ServiceException with the insert error code. The text columns are bound, so a null
			// one is stored as NULL.
			conn.execSQL(strQuery, new Object[] { bcode, name, volume, eDate, endOrder });
		} catch (SQLiteException e) {
			// Both catch branches use the insert error code, so callers see one code whether
			// SQLite or the formatting failed.
			e.printStackTrace();
			throw new ServiceException(
					e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(
					e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());

		}
		return true;
	}

	// 모든 디비가 오버라이딩.
	@Override
	protected boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {
		// The row is found by the current code and bcode, and neither column is in the SET list,
		// so this method cannot change a key. Setting a new code or bcode first makes it target
		// that other row. When no row matches, SQLite changes nothing without error and true is
		// still returned.
		try {
			String strQuery = String.format("UPDATE " + TABLE_ITEM + " SET "
							+ KEY_ITEM_ITEM_NAME + "=?,"
							+ KEY_ITEM_ITEM_VOLUME + "=?,"
							+ KEY_ITEM_ITEM_SUPPLIER + "=%d,"
							+ KEY_ITEM_ITEM_BUYCOST + "=%.4f,"
							+ KEY_ITEM_ITEM_BUYVAT + "=%.4f,"
							+ KEY_ITEM_ITEM_SALEPRICE + "=%d,"
							+ KEY_ITEM_ITEM_EVENTPRICE + "=%d,"
							+ KEY_ITEM_ITEM_MEMPRICE + "=%d,"
							+ KEY_ITEM_ITEM_MEMPRICE2 + "=%d,"
							+ KEY_ITEM_ITEM_MEMPRICE3 + "=%d,"
							+ KEY_ITEM_ITEM_STOCK + "=%.4f,"
							+ KEY_ITEM_ITEM_TAX + "=%d,"
							+ KEY_ITEM_ITEM_TYPE + "=%d,"
							+ KEY_ITEM_ITEM_INVTCALC + "=%d,"
							+ KEY_ITEM_ITEM_SUPTYPE + "=%d,"
							+ KEY_ITEM_ITEM_STORAGE + "=%d,"
							+ KEY_ITEM_ITEM_KIND + "=%d,"
							+ KEY_ITEM_ITEM_EVENTTYPE + "=%d,"
							+ KEY_ITEM_ITEM_EVENTQTY + "=%d,"
							+ KEY_ITEM_ITEM_EVENTPOINT + "=%d,"
							+ KEY_ITEM_ITEM_EVENTLIMIT + "=%d ,"
							+ KEY_ITEM_ITEM_EDATE + "=?," + KEY_ITEM_ITEM_ENDORDER + "=?"
							+ " WHERE " + KEY_ITEM_ITEM_CODE + " = %d AND "
							+ KEY_ITEM_ITEM_BCODE + "='%s' ",
					supplier, buyCost, buyVat, salePrice, eventPrice,
					memPrice, memPrice2, memPrice3, stock, tax, type,
					invtCalc, supType, storage, kind, eventType, eventQty,
					eventPoint, eventLimit, code, escapeSql(bcode));

			// The text values set are bound, so a null one is written as NULL.
			conn.execSQL(strQuery, new Object[] { name, volume, eDate, endOrder });
		} catch (SQLiteException e) {
			// Both catch branches report the update error code.
			e.printStackTrace();
			throw new ServiceException(
					e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(
					e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());

		}
		return true;
	}

	/**
	 * Passing 0 makes the two-argument overload fall back to the code field.
	 */
	protected boolean SelectOne(SQLiteDatabase conn) throws ServiceException {
		return SelectOne(conn, 0);
	}

	// 모든 디비가 오버라이딩.
	protected boolean SelectOne(SQLiteDatabase conn, int iKey) throws ServiceException {
		// For example, a key of 0 with code 17 searches item_code=17. If code is also 0, it throws
		// before any query runs.
		if (iKey <= 0) iKey = code;
		if (iKey <= 0)
			throw new ServiceException(
					"T_Item SelectOne:검색 오류 파라미터(조건)이 없습니다",
					ServiceException.GetSelectErrCode());
		String strQuery;
		VarCondition vc = new VarCondition();
		SearchCondition sc = new SearchCondition();

		// Only the code filter is set here, and GetSelectQuery turns it into the WHERE clause.
		sc.code = iKey;
		GetSelectQuery(vc, sc);
		strQuery = vc.strVar;
		Cursor rs = null;
		try {
			rs = conn.rawQuery(strQuery, null);

			// When no row matches, moveToFirst is false, the fields keep their earlier values and
			// the method still returns true. When several rows match, only the first is copied.
			if (rs != null && rs.moveToFirst()) {
				if (GetFieldValues(rs) == false) {
					return false;
				}
			}
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException(
					"T_Item SelectOne:" + e.getMessage() + ":" + e.toString(),
					ServiceException.GetSelectErrCode());

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(
					"T_Item SelectOne:" + e.getMessage() + ":" + e.toString(),
					ServiceException.GetSelectErrCode());

		} finally {
			// The cursor is closed on every exit, including the early return and the rethrow
			// paths.
			if (rs != null) rs.close();
		}
		return true;
	}

	// 모든 디비가 오버라이딩.
	protected boolean SelectOne(SQLiteDatabase conn, String lpszID) throws ServiceException {
		// A null lpszID fails here with a NullPointerException outside the try, so it is not
		// wrapped in ServiceException. An empty string throws the select error.
		if (lpszID.length() <= 0)
			throw new ServiceException(
					"T_Item SelectOne:검색 오류 파라미터(조건)이 없습니다",
					ServiceException.GetSelectErrCode());
		Cursor rs = null;
		String strQuery;
		VarCondition vc = new VarCondition();
		SearchCondition sc = new SearchCondition();
		// Searches by bcode only. GetSelectQuery escapes and quotes the value, so it must match
		// exactly rather than as a LIKE pattern.
		sc.strCode = lpszID;
		GetSelectQuery(vc, sc);
		strQuery = vc.strVar;

		try {
			rs = conn.rawQuery(strQuery, null);
			// As in the code overload, an empty result leaves the fields unchanged and the method
			// returns true.
			if (rs != null && rs.moveToFirst()) {
				if (GetFieldValues(rs) == false) {
					return false;
				}
			}
		} catch (ServiceException e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e.GetErrCode());
		} catch (SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException(
					"T_Item SelectOne:" + e.getMessage() + ":" + e.toString(),
					ServiceException.GetSelectErrCode());

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(
					"T_Item SelectOne:" + e.getMessage() + ":" + e.toString(),
					ServiceException.GetSelectErrCode());

		}

		finally {
			if (rs != null) rs.close();
		}
		return true;
	}


    /**
     * Builds the SELECT text without running it, writes it into both vc.strVar and sc.strQuery,
     * and returns true whenever it does not throw.
     */
    protected boolean GetSelectQuery(VarCondition vc, SearchCondition sc) throws ServiceException {
        // The column order here fixes the cursor indexes that GetFieldValues reads.
        String strQuery = " SELECT  " + KEY_ITEM_ITEM_CODE + ","
                + KEY_ITEM_ITEM_BCODE + ","
                + KEY_ITEM_ITEM_NAME + ","
                + KEY_ITEM_ITEM_VOLUME + ","
                + KEY_ITEM_ITEM_SUPPLIER + ","
                + KEY_ITEM_ITEM_BUYCOST + ","
                + KEY_ITEM_ITEM_BUYVAT + ","
                + KEY_ITEM_ITEM_SALEPRICE + ","
                + KEY_ITEM_ITEM_EVENTPRICE + ","
                + KEY_ITEM_ITEM_MEMPRICE + ","
                + KEY_ITEM_ITEM_MEMPRICE2 + ","
                + KEY_ITEM_ITEM_MEMPRICE3 + ","
                + KEY_ITEM_ITEM_STOCK + ","
                + KEY_ITEM_ITEM_TAX + ","
                + KEY_ITEM_ITEM_TYPE + ","
                + KEY_ITEM_ITEM_INVTCALC + ","
                + KEY_ITEM_ITEM_SUPTYPE + ","
                + KEY_ITEM_ITEM_STORAGE + ","
                + KEY_ITEM_ITEM_KIND + ","
                + KEY_ITEM_ITEM_EVENTTYPE + ","
                + KEY_ITEM_ITEM_EVENTQTY + ","
                + KEY_ITEM_ITEM_EVENTPOINT + ","
                + KEY_ITEM_ITEM_EVENTLIMIT + ","
                + KEY_ITEM_ITEM_EDATE + ","
                + KEY_ITEM_ITEM_ENDORDER + " "
                + "FROM Item "
                + " ";

        // Each filter appends " AND ..." after " WHERE", and the resulting "WHERE AND" is repaired
        // below.
        String strWhere = " WHERE";

        if (sc.code > 0)
            strWhere = strWhere + String.format(" AND " + KEY_ITEM_ITEM_CODE + "=%d", sc.code);
        if (sc.supplier > 0)
            strWhere = strWhere + String.format(" AND " + KEY_ITEM_ITEM_SUPPLIER + "=%d", sc.supplier);
        // The bcode filter is an exact, quoted comparison after single quotes are doubled.
        if (sc.strCode.length() > 0)
            strWhere = strWhere + String.format(" AND " + KEY_ITEM_ITEM_BCODE + "='%s'", escapeSql(sc.strCode));

        // In the format, %% gives a literal %, so the keyword ab produces LIKE '%ab%' on name,
        // volume and bcode. Only quotes are escaped, so a % or _ typed in the keyword still acts
        // as a LIKE wildcard.
        if(sc.strKeyword.length() > 0)
            strWhere = strWhere + String.format(" AND ("+ KEY_ITEM_ITEM_NAME+" LIKE '%%%s%%' "
            + " OR "+KEY_ITEM_ITEM_VOLUME+" LIKE '%%%s%%' " + "OR "+KEY_ITEM_ITEM_BCODE+" LIKE '%%%s%%' )",
            escapeSql(sc.strKeyword),escapeSql(sc.strKeyword),escapeSql(sc.strKeyword));


        // Example: code 5 and supplier 3 give " WHERE AND item_code=5 AND item_supplier=3", which
        // becomes " WHERE item_code=5 AND item_supplier=3". With no filter, the bare " WHERE" is
        // dropped and every row is selected.
        if (strWhere.equals(" WHERE"))
            strWhere = "";
        else
            strWhere = strWhere.replace("WHERE AND", "WHERE");

        strQuery = strQuery + strWhere;

        vc.strVar = strQuery;
        sc.strQuery = strQuery;
        return true;
    }



    /**
     * The code set here is the key that Update's WHERE clause uses and that SelectOne(conn) falls
     * back to.
     */
    public void setCode(int iValue) {
		code = iValue;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The bcode set here is the second key column in Update's WHERE clause.
	 */
	public void setBCode(String strValue) {
		bcode = strValue;
	}

	public String getBCode() {
		return bcode;
	}

	public void setName(String strValue) {
		name = strValue;
	}

	public String getName() {
		return name;
	}

	public void setVolume(String strValue) {
		volume = strValue;
	}

	public String getVolume() {
		return volume;
	}

	public void setSupplier(int iValue) {
		supplier = iValue;
	}

	public int getSupplier() {
		return supplier;
	}

	public void setBuyCost(double dValue) {
		buyCost = dValue;
	}

	public double getBuyCost() {
		return buyCost;
	}

	public void setBuyVat(double dValue) {
		buyVat = dValue;
	}

	public double getBuyVat() {
		return buyVat;
	}

	public void setSalePrice(int iValue) {
		salePrice = iValue;
	}

	public int getSalePrice() {
		return salePrice;
	}

	public void setEventPrice(int iValue) {
		eventPrice = iValue;
	}

	public int getEventPrice() {
		return eventPrice;
	}

	public void setMemPrice(int iValue) {
		memPrice = iValue;
	}

	public int getMemPrice() {
		return memPrice;
	}

	public void setMemPrice2(int iValue) {
		memPrice2 = iValue;
	}

	public int getMemPrice2() {
		return memPrice2;
	}

	public void setMemPrice3(int iValue) {
		memPrice3 = iValue;
	}

	public int getMemPrice3() {
		return memPrice3;
	}

	public void setStock(double dValue) {
		stock = dValue;
	}

	public double getStock() {
		return stock;
	}

	public void setTax(short iValue) {
		tax = iValue;
	}

	public short getTax() {
		return tax;
	}

	public void setType(short iValue) {
		type = iValue;
	}

	public short getType() {
		return type;
	}

	public void setInvtCalc(short iValue) {
		invtCalc = iValue;
	}

	public short getInvtCalc() {
		return invtCalc;
	}

	public void setSupType(short iValue) {
		supType = iValue;
	}

	public short getSupType() {
		return supType;
	}

	public void setStorage(short iValue) {
		storage = iValue;
	}

	public short getStorage() {
		return storage;
	}

	public void setKind(short iValue) {
		kind = iValue;
	}

	public short getKind() {
		return kind;
	}

	public void setEventType(int iValue) {
		eventType = iValue;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventQty(int iValue) {
		eventQty = iValue;
	}

	public int getEventQty() {
		return eventQty;
	}

	public void setEventPoint(int iValue) {
		eventPoint = iValue;
	}

	public int getEventPoint() {
		return eventPoint;
	}

	public void setEventLimit(int iValue) {
		eventLimit = iValue;
	}

	public int getEventLimit() {
		return eventLimit;
	}

	public void setEDate(String strValue) {
		eDate = strValue;
	}

	public String getEDate() {
		return eDate;
	}

	public void setEndOrder(String strValue) {
		endOrder = strValue;
	}

	public String getEndOrder() {
		return endOrder;
	}
	/**
	 * Gives public access to the protected CreateTable DDL string. It only builds the text and
	 * does not execute it.
	 */
	public String getCreateTable() {
		return CreateTable();}



}
