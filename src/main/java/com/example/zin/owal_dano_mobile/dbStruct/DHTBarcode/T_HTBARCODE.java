/*
 * Maps one row of the SQLite HTBarcode table onto fields and moves it between the database and the
 * object. CreateTable supplies the DDL. GetSelectQuery builds a filtered, ordered SELECT that both
 * SelectOne overloads run, and GetFieldValues copies the first result row into the fields by
 * column position. Insert and Update write the fields back, putting numbers into the SQL text and
 * binding the four text columns as parameters. GetFieldValues, Insert, Update and the key-based
 * SelectOne first call the matching DAbstract method, and database failures are rethrown as
 * ServiceException with a select, insert or update error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DHTBarcode;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

public class T_HTBARCODE extends DAbstract {

	/**
	 * A value of 0 means no row is loaded, and SelectOne(conn, iKey) falls back to this key when
	 * it is given 0 or less.
	 */
	protected int      key;		     //자동으로증가 ,AUTO_INCREMENT NOT NULL PRIMARY KEY
	protected short    site;			 //실사부서
	protected int      date;          //해당 전송날짜
	protected int      seq;           //SCANCODE 넘버
	protected String   ID;		        //등록ID
	protected int      emp;		        //등록 사원 코드
	protected String   bcode;		    //BARCODE			
	protected String   locBCode;		//LOCATION BARCODE			
	protected String   iDate;			//실사일자
	protected int      item;		    //물건종류
	protected int      location;		//실사 세부위치      
	protected int      server_yn;       //서버업데이트의 유무 (0 : 미등록 , 1: 서버등록) 

	public T_HTBARCODE()
	{
		// Starting from Clear means new objects hold zeros and empty strings rather than null
		// strings.
		Clear();
	}

	public void Sub(int iID) {
		super.Sub(iID);
	}


	protected void Clear() {
		super.Clear();

		this.key	 = 0;
		this.site    = 0;			
		this.date    = 0;           
		this.seq     = 0;           
		this.ID      = "";           
		this.emp     = 0;		       
		this.bcode   = "";			
		this.locBCode= "";			
		this.iDate   = "";		
		this.item    = 0;		       
		this.location= 0;		     
		this.server_yn=0;       

	}

	protected String CreateTable() {


		String	query;

		// htb_key alone is the primary key and is typed INTEGER, so SQLite uses it as the rowid
		// and generates it when Insert leaves it out.
		query= "CREATE TABLE HTBarcode ("
				+ " htb_key INTEGER NOT NULL,"
				+ "htb_site smallint NOT NULL,"
				+ "htb_date INT NOT NULL,"
				+ "htb_seq INT NOT NULL,"
				+ "htb_ID CHAR(6),"
				+ "htb_emp INT ,"
				+ "htb_bcode VARCHAR(20),"
				+ "htb_idate DATETIME,"
				+ "htb_item INT,"
				+ "htb_locBCode VARCHAR(8),"
				+ "htb_location INT,"
				+ "htb_server_yn INT , PRIMARY KEY(htb_key))";


		return query;
	}



	protected boolean GetFieldValues(Cursor rs) throws ServiceException {


		super.GetFieldValues(rs);

		try {

			// A key below 1 means the row is not a stored record, so it is refused before any
			// field is overwritten.
			if(rs.getInt(0) < 1)	throw new ServiceException("HTBarcode GetFieldValues:검색 오류 htb_key 1 보다 작음", ServiceException.GetSelectErrCode());

			// Indexes follow the SELECT list in GetSelectQuery, not the field order: index 7 is
			// htb_idate and index 9 is htb_locBCode, so changing either list means changing both.
			this.key      = rs.getInt(0);	
			this.site     = rs.getShort(1);		
			this.date     = rs.getInt(2);          
			this.seq      = rs.getInt(3);          
			this.ID      =  rs.getString(4);          
			this.emp     = rs.getInt(5);		       
			this.bcode   = rs.getString(6);			
			this.iDate   = rs.getString(7);	
			this.item    = rs.getInt(8);		       
			this.locBCode= rs.getString(9);			
			this.location= rs.getInt(10);		
			this.server_yn=rs.getInt(11);

		} catch(ServiceException e) {
			e.printStackTrace();

			// Rebuilding from the caught exception keeps its own error code instead of the generic
			// select code used below.
			throw new ServiceException(e.getMessage(), e.GetErrCode());

		} catch(Exception e) {
			e.printStackTrace();

			throw new ServiceException("HTBarcode:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());
		}

		return true;
	}


	protected boolean Insert(SQLiteDatabase conn) throws ServiceException {

		String		strQuery;

		super.Insert(conn);

		try {

			// the text columns are bound as parameters
			strQuery = String.format(
					"INSERT INTO\tHTBarcode ("
					+ " htb_site,htb_date,htb_seq,htb_ID,htb_emp,htb_bcode,htb_idate,"
					+ "htb_item,htb_locBCode,htb_location,htb_server_yn) VALUES ("
					+ " %d,%d,%d,?,%d,?,?,"
					+ "%d,?,%d,%d)",
					/*1*/		this.site,this.date,this.seq,this.emp,
					/*8*/		this.item,this.location,this.server_yn);

			// The bind array must follow the ? order in the statement: ID, bcode, iDate, locBCode.
			// Numeric fields are already formatted into the text.
			conn.execSQL(strQuery, new Object[] { this.ID, this.bcode, this.iDate, this.locBCode });

		} catch(SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());

		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetInsertErrCode());

		}

		return true;
	}


	protected boolean Update(SQLiteDatabase conn, DAbstract beforeData) throws ServiceException {

		String		strQuery;

		super.Update(conn, null);

		try {

			// Site, date and seq are not in the SET list, so they keep their stored values, and
			// the row is found by this.key alone.
			strQuery = String.format(
					"UPDATE HTBarcode SET "
					+ " htb_ID=?,htb_emp=%d,htb_bcode=?,htb_idate=?,htb_item=%d,"
					+ "htb_locBCode=?,htb_location=%d,htb_server_yn=%d WHERE htb_key=%d ",
					/*1*/	this.emp,this.item,
					/*3*/	this.location,this.server_yn,
					/*5*/	this.key);

			conn.execSQL(strQuery, new Object[] { this.ID, this.bcode, this.iDate, this.locBCode });

		} catch(SQLiteException e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());

		} catch(Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage() + ":" + e.toString(), ServiceException.GetUpdateErrCode());

		}

		return true;
	}


	protected boolean SelectOne(SQLiteDatabase conn, int  iKey) throws ServiceException {

		Cursor		rs = null;
		String		strQuery;
		VarCondition vCon; 
		SearchCondition	 sCon;

		super.Select(conn, iKey);

		// For example, SelectOne(conn, 0) after setKey(15) searches htb_key=15, while with key
		// still 0 the next check throws.
		if(iKey <= 0)	iKey = this.key;

		if(iKey <=0)	throw new ServiceException("HTBarcode SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

		vCon  =new VarCondition();
		sCon  =new SearchCondition();

		// MD is what GetSelectQuery turns into the htb_key filter.
		sCon.MD = iKey;

		GetSelectQuery(vCon,sCon);

		strQuery = vCon.strVar;

		try {
			rs = conn.rawQuery(strQuery,null);
			// no matching row still returns true
			if(rs != null) {
				if(rs.moveToFirst()) {
					if(GetFieldValues(rs) == false)	return false;
				}
			}

		} catch(ServiceException e) {
			e.printStackTrace();

			throw new ServiceException(e.getMessage(), e.GetErrCode());

		} catch(SQLiteException e) {
			e.printStackTrace();

			throw new ServiceException("HTBarcode SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());

		} catch(Exception e) {
			e.printStackTrace();

			throw new ServiceException("HTBarcode SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());

		} finally {
			// Closing in finally releases the cursor on success, on the early false return and
			// when an exception is thrown.
			if(rs != null)
				rs.close();
		}

		return true;
	}

	protected boolean SelectOne(SQLiteDatabase conn, int  iSite,int iDate,int iSeq) throws ServiceException {

		Cursor		rs = null;
		String		strQuery;
		VarCondition vCon; 
		SearchCondition	 sCon;

		// All three parts of the site, date and seq triple must be given, with the date above
		// 19000, before any query runs.
		if(iDate <= 19000 || iSite <=0 || iSeq <=0)	throw new ServiceException("HTBarcode SelectOne:검색 오류 파라미터(조건)이 없습니다", ServiceException.GetSelectErrCode());

		vCon  =new VarCondition();
		sCon  =new SearchCondition();

		sCon.site1 = iSite;
		sCon.day1  = iDate;
		sCon.seq   = iSeq;

		GetSelectQuery(vCon,sCon);

		strQuery = vCon.strVar;

		try {
			rs = conn.rawQuery(strQuery,null);
			// no matching row still returns true
			if(rs != null) {
				if(rs.moveToFirst()) {
					if(GetFieldValues(rs) == false)	return false;
				}
			}

		} catch(ServiceException e) {
			e.printStackTrace();

			throw new ServiceException(e.getMessage(), e.GetErrCode());

		} catch(SQLiteException e) {
			e.printStackTrace();

			throw new ServiceException("HTBarcode SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());

		} catch(Exception e) {
			e.printStackTrace();

			throw new ServiceException("HTBarcode SelectOne:" + e.getMessage() + ":" + e.toString(), ServiceException.GetSelectErrCode());

		} finally {
			if(rs != null)
				rs.close();
		}

		return true;
	}


	protected boolean GetSelectQuery(VarCondition var,SearchCondition sCon) throws ServiceException {

		String	strQuery;
		String	strWhere;

		strQuery  = " SELECT  htb_key,htb_site,htb_date,htb_seq,htb_ID,htb_emp," +
				"htb_bcode,htb_idate,htb_item,htb_locBCode,htb_location,htb_server_yn FROM HTBarcode  ";

		// Each filter appends " AND ...", so the first one leaves "WHERE AND". For example,
		// site1=3 and seq=7 give " WHERE AND htb_site=3 AND htb_seq=7", which the replace below
		// turns into " WHERE htb_site=3 AND htb_seq=7".
		strWhere  = " WHERE";

		if(sCon.MD > 0)      strWhere += String.format(" AND htb_key=%d", 	sCon.MD);
		if(sCon.site1 > 0)   strWhere += String.format(" AND htb_site=%d", 	sCon.site1);
		if(sCon.day1 > 0)    strWhere += String.format(" AND htb_date=%d", 	sCon.day1);
		if(sCon.seq > 0)     strWhere += String.format(" AND htb_seq=%d", 	sCon.seq);
		// The barcode is the only text filter, so its single quotes are doubled to keep it a
		// single SQL string literal.
		if(sCon.strCode.length() > 0)  		strWhere += String.format(" AND htb_bcode='%s'", 	sCon.strCode.replace("'", "''"));
		if(sCon.item > 0)    strWhere += String.format(" AND htb_item=%d", 	sCon.item);
		// Status uses -1 as its no-filter value, because 0 is a real server_yn value.
		if(sCon.status > -1) strWhere += String.format(" AND htb_server_yn=%d", sCon.status);

		// With no filters the bare WHERE is dropped, giving a select over the whole table.
		if(strWhere.equals(" WHERE"))  {
			strWhere = "";
		} else {
			strWhere = strWhere.replace("WHERE AND", "WHERE");
		}

		strQuery += strWhere;

		if(sCon.orderBy == 1) {
			strQuery += " ORDER BY htb_site,htb_date,htb_seq ";
		} else if(sCon.orderBy == 2) {
			// In SQL this DESC applies to htb_seq only, so site and date still sort ascending.
			strQuery += " ORDER BY htb_site,htb_date,htb_seq DESC ";
		} else if(sCon.orderBy == 3) {
			strQuery += " ORDER BY htb_key ";
		}


		// SelectOne runs the query from var.strVar, and the same text is also left in
		// sCon.strQuery.
		var.strVar = strQuery;
		sCon.strQuery = strQuery;

		return true;
	}


	//Set
	public void setKey(int iValue) {
		this.key = iValue;
	}

	//Get
	public int getKey() {
		return this.key;
	}

	//Set
	public void setSite(short iValue) {
		this.site= iValue;
	}

	//Get
	public short getSite() {
		return this.site;
	}

	//Set
	public void setDate(int iValue) {
		this.date = iValue;
	}

	//Get
	public int getDate() {
		return this.date;
	}

	//Set
	public void setSeq(int iValue) {
		this.seq = iValue;
	}

	//Get
	public int getSeq() {
		return this.seq;
	}

	//Set
	public void setID(String strValue) {
		try {
			// GetLeftStr gets the CHAR(6) width of htb_ID. If it throws ServiceException, the
			// exception is dropped and ID keeps its previous value.
			this.ID = GetLeftStr(strValue, 6);
		} catch(ServiceException e) {		}
	}

	//Get
	public String getID() {
		return this.ID;
	}

	//Set
	public void setEmp(int iValue) {
		this.emp = iValue;
	}

	//Get
	public int getEmp() {
		return this.emp;
	}

	//Set
	public void setBCode(String strValue) {
		try {
			// GetLeftStr gets the VARCHAR(20) width of htb_bcode. If it fails, bcode keeps its
			// previous value.
			this.bcode = GetLeftStr(strValue, 20);
		} catch(ServiceException e) {		}
	}

	//Get
	public String getBCode() {
		return this.bcode;
	}

	//Set
	public void setLocBCode(String strValue) {
		try {
			// GetLeftStr gets the VARCHAR(8) width of htb_locBCode. If it fails, locBCode keeps
			// its previous value.
			this.locBCode = GetLeftStr(strValue, 8);
		} catch(ServiceException e) {		}
	}

	//Get
	public String getLocBCode() {
		return this.locBCode;
	}

	//Set
	public void setIDate(String strValue) {
		// Unlike the other text setters, iDate gets no length limit and is bound to the DATETIME
		// column exactly as given.
		this.iDate = strValue;
	}

	//Get
	public String getIDate() {
		return this.iDate;
	}

	//Set
	public void setItem(int iValue) {
		this.item = iValue;
	}

	//Get
	public int getItem() {
		return this.item;
	}

	//Set
	public void setLocation(int iValue) {
		this.location = iValue;
	}

	//Get
	public int getLocation() {
		return this.location;
	}

	//Set
	public void setServer_yn(int iValue) {
		this.server_yn = iValue;
	}

	//Get
	public int getServer_yn() {
		return this.server_yn;
	}

	//get htb create table
	public String getCreateTable() {return CreateTable();}
}
