/*
 * Maps one row of the SQLite ORDER_SHEET table onto this object's fields and builds the SQL that
 * creates, selects, inserts, updates and deletes such rows. Reading takes two steps:
 * GetSelectQuery stores the SELECT text in the VarCondition and SearchCondition, then
 * GetFieldValues copies one cursor row into the fields by column position. Insert and Update
 * format the current field values into a statement and run it with execSQL, so the fields must be
 * filled first, by the setters or by a prior read. Most of these methods call the matching
 * DAbstract method before doing their own work.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.Util.ServiceException;
import com.example.zin.owal_dano_mobile.dbStruct.DAbstract;
import com.example.zin.owal_dano_mobile.dbStruct.SearchCondition;
import com.example.zin.owal_dano_mobile.dbStruct.VarCondition;

/**
 * One instance holds one order-summary row, identified by the composite key (date, site, no) that
 * CreateTable declares as the primary key.
 */
public class T_ORDERSHEET extends DAbstract
{	 //주문서(요약)
	//주문정보 필드명
	public static final String TABLE_ORDER_SHEET		 = "ORDER_SHEET";
	/**
	 * Each column-name constant is reused by CreateTable, GetSelectQuery, Insert, Update and
	 * Delete, so renaming one changes every statement at once.
	 */
	public final static String KEY_ORS_DATE				 = "ors_date";				// 주문일시 PK
	public final static String KEY_ORS_SITE				 = "ors_site";			    // 사업장코드 PK
	public final static String KEY_ORS_NO				 = "ors_no";				// 주문번호 PK
	public final static String KEY_ORS_STATUS			 = "ors_status";	        // 주문상태
	public final static String KEY_ORS_DEVICE			 = "ors_device";	        // 단말
	public final static String KEY_ORS_REG_EMP			 = "ors_regEmp";	        // 주문접수사원번호
	public final static String KEY_ORS_MEMBER			 = "ors_member";		    // 회원번호 FK
	public final static String KEY_ORS_MEMNAME			 = "ors_memName";		    // 회원명
	public final static String KEY_ORS_CALL_BACK_NO		 = "ors_callbackNo";        // 연락처
	public final static String KEY_ORS_REMARK			 = "ors_remark";		    // 리마크
	public final static String KEY_ORS_REPLACEMENT		 = "ors_replacement";	    // 대체상품허용여부
	public final static String KEY_ORS_ITEM_ROW			 = "ors_itemRow";		    // 품목수
	public final static String KEY_ORS_PAY_TYPE			 = "ors_payType";		    // 결재수단
	public final static String KEY_ORS_AMOUNT_DUE		 = "ors_amountDue";	        // 총금액
	public final static String KEY_ORS_IDATE			 = "ors_iDate";	            // 주문일시
	public final static String KEY_ORS_UDATE			 = "ors_uDate";		        // 수정일시
	public final static String KEY_ORS_REQ_DATE			 = "ors_reqDate";	        // 배송요청일자
	public final static String KEY_ORS_PICK_EMP			 = "ors_pickEmp";		    // 피킹사원번호
	public final static String KEY_ORS_PICK_DATE		 = "ors_pickDate";	        // 피킹일시
	public final static String KEY_ORS_BIZ_DATE			 = "ors_bizDate";		    // 판매거래일자
	public final static String KEY_ORS_POS_NO			 = "ors_posNo";		        // POS단말번호
	public final static String KEY_ORS_RECEIPT_NO		 = "ors_receiptNo";		    // POS영수증번호
	public final static String KEY_ORS_SHIP_EMP			 = "ors_shipEmp";		    // 배송자사원번호
	public final static String KEY_ORS_SHIP_START		 = "ors_shipStart";	        // 배송시작시간
	public final static String KEY_ORS_SHIP_DATE		 = "ors_shipDate";	        // 배송일시
	public final static String KEY_ORS_PAY_DATE			 = "ors_payDate";	  		// 결재일시

	
	/**
	 * The Java types follow the SQL column types: short fields match the SMALLINT and TINYINT
	 * columns and hold -32768 to 32767. The date and time fields kept as String are written as
	 * quoted text.
	 */
	protected int date;				    // 주문일시 PK
	protected short site;			    // 사업장코드 PK
	protected short no;				    // 주문번호 PK
	protected short status;	            // 주문상태
	protected int device;	            // 단말
	protected int regEmp;	            // 주문접수사원번호
	protected int member;		        // 회원번호 FK
	/**
	 * This field has no KEY_ constant. The literal column name "ors_memPriceApply" is repeated in
	 * CreateTable, Insert, Update and GetSelectQuery, and all four must change together.
	 */
	protected int memPriceApply;	    // 회원가격적용여부
	protected String memName;		    // 회원명
	protected String callbackNo;        // 연락처
	protected String remark;		    // 리마크
	protected short replacement;	    // 대체상품허용여부
	protected short itemRow;		    // 품목수
	protected short payType;		    // 결재수단
	/**
	 * Written to SQL with %.4f, so a value of 1234.5 is sent as 1234.5000.
	 */
	protected double amountDue;	        // 총금액
	protected String iDate;	            // 주문일시
	protected String uDate;		        // 수정일시
	protected String reqDate;	        // 배송요청일자
	protected int pickEmp;    		    // 피킹사원번호
	protected String pickDate;	        // 피킹일시
	protected int bizDate;		        // 판매거래일자
	protected short posNo;		        // POS단말번호
	protected short receiptNo;		    // POS영수증번호
	protected int shipEmp;		        // 배송자사원번호
	protected String shipStart;	        // 배송시작시간
	protected String shipDate;	        // 배송일시
	protected String payDate;	  		// 결재일시

	/**
	 * Only forwards the id to DAbstract; this class adds nothing to it.
	 */
	public void Sub(int iID)
	{
		super.Sub(iID);
	}
	//생성자
	public T_ORDERSHEET()
	{ 
		// The base is set up first, then Clear resets this class's fields, so a new object holds
		// zeros and empty strings rather than nulls.
		super();
		Clear();
	}
	//멤버변수 초기화
	protected void Clear()
	{
		// Resets the base class state before this class's own fields, so one call clears the whole
		// object.
		super.Clear(); 
		date = 0;				    // 주문일시 PK
		site = 0;			        // 사업장코드 PK
		no = 0;	    		        // 주문번호 PK
		status  = 0;		        // 주문상태
		device = 0;		            // 단말
		regEmp = 0;	                // 주문접수사원번호
		member = 0;					// 회원번호 FK
		memPriceApply = 0;			// 회원가격적용여부
		// String fields start as "" and not null. Null would reach String.format as null, and %s
		// would write the four letters null inside the quotes instead of an empty string.
		memName = "";				// 회원명
		callbackNo = "";		    // 연락처
		remark  = "";				// 리마크
		replacement = 0;			// 대체상품허용여부
		itemRow = 0;				// 품목수
		payType = 0;				// 결재수단
		amountDue = 0.0;	        // 총금액
		iDate   = "";	            // 주문일시
		uDate   = "";		        // 수정일시
		reqDate = "";		        // 배송요청일자
		pickEmp = 0;    		    // 피킹사원번호
		pickDate = "";		        // 피킹일시
		bizDate = 0;				// 판매거래일자
		posNo   = 0;				// POS단말번호
		receiptNo    = 0;		    // POS영수증번호
		shipEmp      = 0;			// 배송자사원번호
		shipStart    = "";		    // 배송시작시간
		shipDate     = "";		    // 배송일시
		payDate      = "";		    // 결재일시
	}

	// SQL 문자열 리터럴용 작은따옴표 이스케이프
	private static String sqlText(String strValue)
	{
		// Doubles each single quote so that a value such as O'Neil becomes O''Neil, which SQLite
		// reads back as one quote inside a '...' literal. A null input is returned as null.
		return strValue == null ? null : strValue.replace("'", "''");
	}

	/**
	 * Returns the DDL text only and runs nothing. SQLite accepts type names such as MONEY,
	 * DATETIME and VARCHAR(20) through its type-affinity rules and does not enforce the VARCHAR
	 * lengths.
	 */
	protected String CreateTable()	
	{
		String strSQL =
				"CREATE TABLE " + TABLE_ORDER_SHEET + " ( " + 
				KEY_ORS_DATE + " INT NOT NULL," +
				KEY_ORS_SITE + " SMALLINT NOT NULL," +
				KEY_ORS_NO + " SMALLINT NOT NULL," +
				KEY_ORS_STATUS + " TINYINT," + 
				KEY_ORS_DEVICE + " INT," +
				KEY_ORS_REG_EMP + " INT," +
				KEY_ORS_MEMBER + " INT," +
				"ors_memPriceApply INT," +
				KEY_ORS_MEMNAME + " VARCHAR(20)," +
				KEY_ORS_CALL_BACK_NO + " VARCHAR(20)," +
				KEY_ORS_REMARK + " VARCHAR(100)," +
				KEY_ORS_REPLACEMENT +" TINYINT ," +
				KEY_ORS_ITEM_ROW + " SMALLINT ," +
				KEY_ORS_PAY_TYPE + " TINYINT ," +
				KEY_ORS_AMOUNT_DUE + " MONEY ," +
				KEY_ORS_IDATE + " DATETIME ," +
				KEY_ORS_UDATE + " DATETIME ," +
				KEY_ORS_REQ_DATE + " DATETIME ," +
				KEY_ORS_PICK_EMP + " INT," +
				KEY_ORS_PICK_DATE + " DATETIME," +
				KEY_ORS_BIZ_DATE + " INT," +
				KEY_ORS_POS_NO + " SMALLINT," +
				KEY_ORS_RECEIPT_NO + " SMALLINT," +
				KEY_ORS_SHIP_EMP + " INT," +
				KEY_ORS_SHIP_START + " DATETIME ," +
				KEY_ORS_SHIP_DATE + " DATETIME ," +
				KEY_ORS_PAY_DATE + " DATETIME ," +
				" PRIMARY KEY(" +
				KEY_ORS_DATE + "," +
				KEY_ORS_SITE + "," +
				KEY_ORS_NO + "))";
		// getCreateTable exposes this text to callers outside the class hierarchy.
		return strSQL;
	}
	@Override
	protected boolean GetFieldValues(Cursor rs) throws ServiceException
	{
		// The base class reads its part of the row first. This method then fills the ORDER_SHEET
		// fields.
		super.GetFieldValues(rs); 
		// A row whose first column (ors_date) is below 1 is rejected with the select error code
		// before any field is assigned, so the object keeps its previous values.
		try 
		{
			// ODate 값 체크
			if (rs.getInt(0) < 1)
				throw new ServiceException("ORDER_SHEET GetFieldValues:검색 오류 " + KEY_ORS_DATE + " 1 보다 작음",ServiceException.GetSelectErrCode());
			// Indexes 0 to 26 follow the column order of the SELECT built in GetSelectQuery, not
			// the table layout. Adding or moving a column means changing both places at the same
			// position.
			date            = rs.getInt(0);	    // 주문일시 PK
			site            = rs.getShort(1);	// 사업장코드 PK
			no              = rs.getShort(2);	// 주문번호 PK
			status          = rs.getShort(3); 	// 주문상태
			device          = rs.getInt(4);		// 단말
			regEmp          = rs.getInt(5);		// 주문접수사원번호
			member          = rs.getInt(6);		// 회원번호 FK
			memPriceApply   = rs.getInt(7);		// 회원가격적용여부
			memName         = rs.getString(8);	// 회원명
			callbackNo      = rs.getString(9);	// 연락처
			remark          = rs.getString(10);	// 리마크
			replacement     = rs.getShort(11);	// 대체상품허용여부
			itemRow         = rs.getShort(12);	// 품목수
			payType         = rs.getShort(13);	// 결재수단
			amountDue       = rs.getDouble(14);	// 총금액
			iDate           = rs.getString(15);	// 주문일시
			uDate           = rs.getString(16);	// 수정일시
			reqDate         = rs.getString(17);	// 배송요청일자
			pickEmp         = rs.getInt(18);	// 피킹사원번호
			pickDate        = rs.getString(19); // 피킹일시
			bizDate         = rs.getInt(20);	// 판매거래일자
			posNo           = rs.getShort(21);	// POS단말번호
			receiptNo       = rs.getShort(22);	// POS영수증번호
			shipEmp         = rs.getInt(23);	// 배송자사원번호
			shipStart       = rs.getString(24);	// 배송시작시간
			shipDate        = rs.getString(25);	// 배송일시
			payDate         = rs.getString(26);	// 결재일시
		}
		catch (ServiceException e) 
		{
			// A ServiceException, such as the ors_date check above, is rethrown with its own error
			// code. This stops it from being re-labelled with the select code by the general
			// handler below.
			e.printStackTrace();
			throw new ServiceException(e.getMessage(),e.GetErrCode());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// Any other failure, for example a bad column index or a cursor not placed on a row,
			// is wrapped with the select error code. The message prefix is "TItem:" as written.
			throw new ServiceException("TItem:"+e.getMessage() + ":" + e.toString(),ServiceException.GetSelectErrCode());
		}
		// Always true when it returns. Every failure surfaces as a ServiceException instead.
		return true;
	}
	//레코드 삭제
	public boolean Delete(SQLiteDatabase conn, int iDate, short iSite, short iNo) throws ServiceException
	{
		// The base Delete runs before the parameters are checked.
		super.Delete(conn);
		// Date and site must both be positive, or nothing is deleted and an exception is thrown.
		// The order number is optional.
		if (iDate <= 0 || iSite <= 0 )
			throw new ServiceException("ORDER_SHEET Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());
		try 
		{
			// With iDate 7, iSite 3 and iNo 0 this deletes every order for that date and site.
			// With iNo 12 it appends " AND ors_no=12 " and removes at most one row.
			String	strQuery = String.format("DELETE FROM " + TABLE_ORDER_SHEET + " WHERE " + KEY_ORS_DATE + " = %d AND "
									+ KEY_ORS_SITE + "=%d " ,iDate,iSite);
			if (iNo > 0)
				strQuery += String.format(" AND " + KEY_ORS_NO + "=%d ",iNo);

			// Deleting keys that match no row is not reported as an error.
			conn.execSQL(strQuery);
		} 
		catch (SQLiteException e) 
		{
			// SQLite errors and all other errors are both rethrown with the delete error code.
			e.printStackTrace();
			throw new ServiceException("ORDER_SHEET Delete:"+e.getMessage() + ":" + e.toString(),ServiceException.GetDeleteErrCode());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new ServiceException("ORDER_SHEET Delete:" + e.getMessage() + ":" + e.toString(),ServiceException.GetDeleteErrCode());
		}
		return true;
	}
	//-----------------------------------------------
	// 테이블 추가
	//-----------------------------------------------	
	protected boolean Insert(SQLiteDatabase conn) throws ServiceException 
	{
		// The base Insert runs before the statement is built.
		super.Insert(conn);
		// The 27 column names, the 27 placeholders and the 27 arguments must stay in the same
		// order. Numbers are written unquoted, while text is escaped with sqlText and wrapped in
		// quotes. Empty date strings are stored as '' and not as NULL.
		try 
		{
			// Table Insert
			String strQuery = String.format(
			"INSERT INTO\t" + TABLE_ORDER_SHEET + " ( " +
				KEY_ORS_DATE + "," +     //주문일시 PK
				KEY_ORS_SITE +  "," +     //사업장코드 PK
				KEY_ORS_NO +  "," +     //주문번호 PK
				KEY_ORS_STATUS + "," +     //주문상태
				KEY_ORS_DEVICE + "," +     //단말
				KEY_ORS_REG_EMP + "," +     //주문접수사원번호
				KEY_ORS_MEMBER  + "," +     //회원번호 FK
				"ors_memPriceApply," +     //회원가격적용여부
				KEY_ORS_MEMNAME  + "," +     //회원명
				KEY_ORS_CALL_BACK_NO  + "," +     //연락처
				KEY_ORS_REMARK + "," +     //리마크
				KEY_ORS_REPLACEMENT  + "," +     //대체상품허용여부
				KEY_ORS_ITEM_ROW + "," +     //품목수
				KEY_ORS_PAY_TYPE + "," +     //결재수단
				KEY_ORS_AMOUNT_DUE + "," +     //총금액
				KEY_ORS_IDATE + "," +     //주문일시
				KEY_ORS_UDATE + "," +     //수정일시
				KEY_ORS_REQ_DATE + "," +     //배송요청일자
				KEY_ORS_PICK_EMP + "," +     //피킹사원번호    
				KEY_ORS_PICK_DATE + "," +     //피킹일시
				KEY_ORS_BIZ_DATE + "," +     //판매거래일자
				KEY_ORS_POS_NO + "," +     //POS단말번호
				KEY_ORS_RECEIPT_NO + "," +     //POS영수증번호
				KEY_ORS_SHIP_EMP + "," +     //배송자사원번호
				KEY_ORS_SHIP_START  + "," +     //배송시작시간
				KEY_ORS_SHIP_DATE + "," +     //배송일시
				KEY_ORS_PAY_DATE +  //결재일시
				") VALUES ( " +
						"%d," +		//주문일시 PK
						"%d,"  +	//사업장코드 PK
						"%d,"  +	//주문번호 PK
						"%d,"  +	//주문상태
						"%d,"  +	//단말
						"%d,"  +	//주문접수사원번호
						"%d,"  +	//회원번호 FK
						"%d,"  +	//회원가격적용여부	
						"'%s',"  +	//회원명	
						"'%s',"  +	//연락처
						"'%s',"  +	//리마크		
						"%d,"  +	//대체상품허용여부			
						"%d,"  +	//품목수				
						"%d,"  +	//결재수단				
						"%.4f," + 	//총금액				
						"'%s'," +   //주문일시					
						"'%s'," +   //수정일시				
						"'%s'," +   //배송요청일자				
						"%d,"  +	//피킹사원번호			
						"'%s',"  +	//피킹일시				
						"%d,"  +	//판매거래일자					
						"%d," +	//POS단말번호							
						"%d,"  +	//POS영수증번호				
						"%d,"   + 	//배송자사원번호							
						"'%s'," +   //배송시작시간					
						"'%s'," +   //배송일시					
						"'%s'" +   	//결재일시					
						")",
				         date,          //주문일시 PK
						 site,          //사업장코드 PK
						 no,            //주문번호 PK
						 status,        //주문상태
						 device,        //단말
						 regEmp,        //주문접수사원번호
						 member,        //회원번호 FK
						 memPriceApply, //회원가격적용여부
						 sqlText(memName),       //회원명
					  	 sqlText(callbackNo),    //연락처
		         		 sqlText(remark),        //리마크
					 	 replacement,   //대체상품허용여부
				 		 itemRow,       //품목수
				 		 payType,       //결재수단
				 		 amountDue,     //총금액
				 		 sqlText(iDate),         //주문일시
				 		 sqlText(uDate),			//수정일시
				 		 sqlText(reqDate),		//배송요청일자
				 		 pickEmp,		//피킹사원번호			
				 		 sqlText(pickDate),		//피킹일시					
				 		 bizDate,		//판매거래일자						
				 		 posNo,			//POS단말번호								
				 		 receiptNo,		//POS영수증번호						
				 		 shipEmp,		//배송자사원번호								
				 		 sqlText(shipStart),		//배송시작시간						
				 		 sqlText(shipDate),		//배송일시						
				 		 sqlText(payDate)		//결재일시						
			);
			// A second insert with the same (date, site, no) breaks the primary key. SQLite then
			// throws a constraint exception, which is a SQLiteException, so the insert error code
			// is used.
			conn.execSQL(strQuery);
		}
		catch (SQLiteException e) 
		{
			e.printStackTrace();
			throw new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetInsertErrCode());
		}
		catch (Exception e) {
			e.printStackTrace();
			// Other errors, such as a mismatch between a placeholder and its argument, are
			// reported with error code 1 and not the insert code.
			throw new ServiceException(e.getMessage() + ":" + e.toString(),1);
		}
		return true;
	}
	//-----------------------------------------------
	// 테이블 수정
	//-----------------------------------------------	
	protected boolean Update(SQLiteDatabase conn,DAbstract beforeData) throws ServiceException 
	{
		// The base Update is called with the connection and null, not with beforeData.
		super.Update(conn, null);
		try 
		{
	    	// Every non-key column is overwritten from the current fields. The three key fields
	    	// appear only in the WHERE clause, so Update can never change a row's key. If no row
	    	// matches the key, nothing changes and no error is raised.
	    	String strQuery = String.format(
		  		"UPDATE " + TABLE_ORDER_SHEET +
			    " SET "+ KEY_ORS_STATUS + "=%d," +     //주문상태
          KEY_ORS_DEVICE   	  + "=%d," +    //단말
          KEY_ORS_REG_EMP     + "=%d," +    //주문접수사원번호
          KEY_ORS_MEMBER      + "=%d," +    //회원번호 FK
          "ors_memPriceApply=%d," +    //회원가격적용여부
          KEY_ORS_MEMNAME     + "='%s'," +   //회원명
	      KEY_ORS_CALL_BACK_NO + "='%s'," +    //연락처
	      KEY_ORS_REMARK      + "='%s'," +  //리마크
		  KEY_ORS_REPLACEMENT + "=%d," + //대체상품허용여부
		  KEY_ORS_ITEM_ROW  + "=%d," +    //품목수
		  KEY_ORS_PAY_TYPE  + "=%d," +    //결재수단
		  KEY_ORS_AMOUNT_DUE   + "=%.4f," +    //총금액
		  KEY_ORS_IDATE        + "='%s'," +   //주문일시
		  KEY_ORS_UDATE        + "='%s'," +   //수정일시
		  KEY_ORS_REQ_DATE     + "='%s'," +   //배송요청일자
	   	  KEY_ORS_PICK_EMP     + "=%d," +   //피킹사원번호
		  KEY_ORS_PICK_DATE    + "='%s'," +   //피킹일시
		  KEY_ORS_BIZ_DATE     + "=%d," +   //판매거래일자        
		  KEY_ORS_POS_NO      + "=%d," +  	 //POS단말번호                         
		  KEY_ORS_RECEIPT_NO  + "=%d," +   	//POS영수증번호      
		  KEY_ORS_SHIP_EMP    + "=%d," +   	//배송자사원번호        
		  KEY_ORS_SHIP_START   + "='%s'," +   //배송시작시간	
		  KEY_ORS_SHIP_DATE   + "='%s'," +  	//배송일시      
		  KEY_ORS_PAY_DATE    + "='%s'" +   	//결재일시				
		  " WHERE "+ KEY_ORS_DATE + "=%d AND " + KEY_ORS_SITE + "=%d AND " + KEY_ORS_NO + "=%d "
			,status,        //주문상태
			 device,        //단말
			 regEmp,        //주문접수사원번호
			 member,        //회원번호 FK
			 memPriceApply, //회원가격적용여부
			 sqlText(memName),       //회원명
			 sqlText(callbackNo),    //연락처
			 sqlText(remark),        //리마크
			 replacement,   //대체상품허용여부
			 itemRow,       //품목수
			 payType,       //결재수단
			 amountDue,     //총금액
			 sqlText(iDate),         //주문일시
			 sqlText(uDate), 		//수정일시
			 sqlText(reqDate), 		//배송요청일자
			 pickEmp, 		//피킹사원번호			
			 sqlText(pickDate), 		//피킹일시					
			 bizDate, 		//판매거래일자						
			 posNo, 		//POS단말번호								
			 receiptNo, 	//POS영수증번호						
			 shipEmp, 		//배송자사원번호								
			 sqlText(shipStart), 	//배송시작시간						
			 sqlText(shipDate), 		//배송일시						
			 sqlText(payDate),		//결재일시	
	
			 date,          //주문일시 PK
			 site,          //사업장코드 PK
			 no);           //주문번호 PK
			
			// Runs the statement as one execSQL call, which returns no count of changed rows.
			conn.execSQL(strQuery);
		}
		catch (SQLiteException e) 
		{
			e.printStackTrace();
			// SQLite errors and all other errors are both rethrown with the update error code.
			throw new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetUpdateErrCode());
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage() + ":" + e.toString(),ServiceException.GetUpdateErrCode());
		}
		return true;
	}
	//-----------------------------------------------
	// 테이블 검색
	//-----------------------------------------------	
	protected boolean GetSelectQuery(VarCondition vc,SearchCondition sc) throws ServiceException 
	{
		// The column order here fixes the cursor indexes that GetFieldValues reads, 0 for ors_date
		// through 26 for ors_payDate.
		String strQuery = " SELECT  " +
							KEY_ORS_DATE + "," + //주문일시 PK
							KEY_ORS_SITE + "," + //사업장코드 PK
							KEY_ORS_NO + "," + //주문번호 PK
							KEY_ORS_STATUS + "," + //주문상태
							KEY_ORS_DEVICE + "," + //단말
							KEY_ORS_REG_EMP + "," + //주문접수사원번호
							KEY_ORS_MEMBER  + "," + //회원번호 FK
							"ors_memPriceApply," + //회원가격적용여부
							KEY_ORS_MEMNAME  + "," + //회원명
							KEY_ORS_CALL_BACK_NO  + "," + //연락처
							KEY_ORS_REMARK + "," + //리마크
							KEY_ORS_REPLACEMENT  + "," + //대체상품허용여부
							KEY_ORS_ITEM_ROW + "," + //품목수
							KEY_ORS_PAY_TYPE + "," + //결재수단
							KEY_ORS_AMOUNT_DUE + "," + //총금액
							KEY_ORS_IDATE + "," + //주문일시
							KEY_ORS_UDATE + "," + //수정일시
							KEY_ORS_REQ_DATE + "," + //배송요청일자
							KEY_ORS_PICK_EMP + "," + //피킹사원번호    
							KEY_ORS_PICK_DATE + "," + //피킹일시
							KEY_ORS_BIZ_DATE + "," + //판매거래일자
							KEY_ORS_POS_NO + "," + //POS단말번호
							KEY_ORS_RECEIPT_NO + "," + //POS영수증번호
							KEY_ORS_SHIP_EMP + "," + //배송자사원번호
							KEY_ORS_SHIP_START  + "," + //배송시작시간
							KEY_ORS_SHIP_DATE + "," + //배송일시
							KEY_ORS_PAY_DATE + //결재일시
					" FROM " + TABLE_ORDER_SHEET + "  ";
		// Each positive filter appends " AND col=value", and the first " AND" is removed
		// afterwards. A filter that is zero or negative is ignored.
		String	strWhere = " WHERE";
		if (sc.day1 > 0)
		{      
			strWhere += String.format(" AND " + KEY_ORS_DATE + "=%d",sc.day1);		// 주문일시 PK
		}
		if (sc.site1 > 0)
		{      
			strWhere += String.format(" AND " + KEY_ORS_SITE + "=%d",sc.site1);		// 사업장코드 PK
		}
		if (sc.code > 0)
		{      
			strWhere += String.format(" AND " + KEY_ORS_NO + "=%d",sc.code);			// 주문번호 PK
		}
		if (sc.member > 0)
		{
			strWhere += String.format(" AND " + KEY_ORS_MEMBER + "=%d",sc.member);		// 회원번호 FK
		}
		// Example: day1=7, site1=0, code=12, member=0 gives " WHERE AND ors_date=7 AND ors_no=12",
		// which the replace turns into " WHERE ors_date=7 AND ors_no=12". With no positive filter
		// the WHERE is dropped and every row is selected.
		if (strWhere .equals(" WHERE"))
			strWhere  = "";
		else
			strWhere = strWhere.replace("WHERE AND","WHERE");

		strQuery += strWhere;
									
		// Nothing is run here. The same SQL text is left in both vc.strVar and sc.strQuery for the
		// caller to execute.
		vc.strVar = strQuery;
		sc.strQuery = strQuery;
		return true;		
	}

	// ====================
	// 각 필드값의 Setter, Getter
	// ====================
	public void setDate(int iValue)			    {date = iValue;}		    // 주문일시 PK
	/**
	 * The setters store values without checks. Insert and Update write whatever was set last,
	 * including non-positive keys, which only Delete and GetFieldValues test.
	 */
	public int getDate()			            {return date;}
	public void setSite(short iValue)		    {site = iValue;}		    // 사업장코드 PK
	public short getSite()			            {return site;}
	public void setNo(short iValue)		        {no = iValue;}		        // 주문번호 PK
	public short getNo()			            {return no;}
	public void setStatus(short iValue)	        {status = iValue;}	        // 주문상태
	public short getStatus()			        {return status;} 
	public void setDevice(int iValue)		    {device = iValue;}	        // 단말
	public int getDevice()			            {return device;}
	public void setRegEmp(int iValue)		    {regEmp = iValue;}	        // 주문접수사원번호
	public int getRegEmp()			            {return regEmp;}
	public void setMember(int iValue)		    {member = iValue;}	        // 회원번호 FK
	public int getMember()			            {return member;}
	public void setMemPriceApply(int iValue)    {memPriceApply = iValue;}   // 회원가격적용여부
	public int getMemPriceApply()			    {return memPriceApply;}
	/**
	 * A null passed to any String setter reaches the SQL as the text 'null', because sqlText
	 * passes null through and %s prints it that way.
	 */
	public void setMemName(String strValue)	    {memName = strValue;}	    // 회원명
	public String getMemName()			        {return memName;}
	public void setCallbackNo(String strValue)	{callbackNo= strValue;}	// 연락처
	public String getCallbackNo()			    {return callbackNo;}
	public void setRemark(String strValue)	    {remark = strValue;}	    // 리마크
	public String getRemark()			        {return remark;}
	public void setReplacement(short iValue)	{replacement = iValue;}	    // 대체상품허용여부
	public short getReplacement()			    {return replacement;}
	public void setItemRow(short iValue)	    {itemRow = iValue;}	        // 품목수
	public short getItemRow()			        {return itemRow;}
	public void setPayType(short iValue)	    {payType = iValue;}	        // 결재수단
	public short getPayType()			        {return payType;}
	public void setAmountDue(double dValue)	    {amountDue = dValue;}	    // 총금액
	public double getAmountDue()			    {return amountDue;}
	public void setIDate(String strValue)	    {iDate = strValue;}	        // 주문일시
	public String getIDate()			        {return iDate;}
	public void setUDate(String strValue)	    {uDate = strValue;}	        // 수정일시
	public String getUDate()			        {return uDate;}	

	public void setReqDate(String strValue)	    {reqDate = strValue;} // 배송요청일자
	public String getReqDate()			        {return reqDate;}
	public void setPickEmp(int iValue)		    {pickEmp = iValue;}	  // 피킹사원번호
	public int getPickEmp()			            {return pickEmp;}
	public void setPickDate(String strValue)	{pickDate = strValue;}  // 피킹일시
	public String getPickDate()			        {return pickDate;}	
	public void setBizDate(int iValue)	        {bizDate = iValue;}	    // 판매거래일자
	public int getBizDate()			            {return bizDate;}	
	public void setPosNo(short iValue)	        {posNo = iValue;}	    // POS단말번호
	public short getPosNo()			            {return posNo;}	
	public void setReceiptNo(short iValue)	    {receiptNo = iValue;}	// POS영수증번호
	public short getReceiptNo()			        {return receiptNo;}	
	public void setShipEmp(int iValue)	        {shipEmp = iValue;}	    // 배송자사원번호
	public int getShipEmp()			            {return shipEmp;}	
	public void setShipStart(String strValue)	{shipStart = strValue;}	// 배송시작시간
	public String getShipStart()			    {return shipStart;}	
	public void setShipDate(String strValue)	{shipDate = strValue;}	// 배송일시
	public String getShipDate()			        {return shipDate;}	
	public void setPayDate(String strValue)	    {payDate = strValue;}	// 결재일시
	public String getPayDate()			        {return payDate;}	

	/**
	 * Public wrapper around the protected CreateTable. It returns the DDL text only and does not
	 * run it.
	 */
	public String getCreateTable()
	{
		return CreateTable();
	}
}
