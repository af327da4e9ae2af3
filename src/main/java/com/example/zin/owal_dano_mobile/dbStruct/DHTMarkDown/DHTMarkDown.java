/*
 * Loads, stores and deletes rows of the HTMarkDown SQLite table, extending T_HTMARKDOWN with three
 * display strings and an insert-type flag taken from the joined Site and Item tables.
 * GetSelectQuery turns a SearchCondition into SQL text. Select and SelectList run that text and
 * copy each cursor row through GetFieldValues, which reads the base columns via super and then
 * columns 16 to 19. Insert first takes a per-site, per-date sequence from CreateSeq when seq is 0.
 * The methods shown catch SQLite and other exceptions and rethrow them as ServiceException with a
 * create, delete or select error code.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DHTMarkDown;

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

public class DHTMarkDown extends  T_HTMARKDOWN
{
	/**
	 * Display-only values that GetFieldValues fills from the joined columns 17 to 19; they are not
	 * part of the HTMarkDown table itself.
	 */
	private String strSite;
	private String strItem;
	private String strVolume;
	/**
	 * Read from column 16, which GetSelectQuery always sets to 1 and SelectItem's query sets to
	 * sc.nInsertType.
	 */
	private int nInsertType;
	public DHTMarkDown()
	{
		Clear();
	}
	public void Clear()
	{
		 // Base fields are reset first, and the constructor calls Clear so the strings start empty
		 // rather than null.
		 super.Clear();
		 strSite="";
		 strItem="";
		 strVolume="";
		 nInsertType=0;
	}
	//마크다운 코드생성
	public boolean CreateSeq(SQLiteDatabase conn )throws ServiceException
	{
		// CreateSeq needs a positive site and a date above 19000101 already set on the record,
		// because the sequence is scoped to that pair.
		if (site<=0||date<=19000101)
		{
			throw new ServiceException("DHTMarkDown CreateSeq:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetCreateErrCode());
		}
		Cursor rs=null;
		try
		{
			// The next sequence is the largest existing htm_seq for this site and date plus one,
			// or 1 when none exist; for example, existing seqs 1, 2 and 5 give 6.
			String strQuery=String.format("SELECT IFNULL(MAX(htm_seq), 0) + 1 FROM HTMarkDown WHERE htm_site=%d AND htm_date=%d ",
					site,date);
			rs = conn.rawQuery(strQuery, null);
			if (rs==null||!rs.moveToFirst())
			{
				throw new ServiceException("HTMarkDown CreateSeq:코드 생성 오류 SELECT ISNULL(MAX(htm_seq),0)+1 실패",ServiceException.GetCreateErrCode());
			}
			// The result goes into the inherited seq field. On success the method returns true,
			// and every failure throws instead of returning false.
			seq=(int)rs.getInt(0);
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown CreateSeq:"+e.getMessage()+":"+e.toString(),ServiceException.GetCreateErrCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown CreateSeq:"+e.getMessage()+":"+e.toString(),ServiceException.GetCreateErrCode());
		}
		finally
		{
			if (rs!=null) 	rs.close();
		}
		return true;
	}
	/*
    * *******************************************************************************************************
    * *** 마크다운 전체 삭제
	* *******************************************************************************************************
    * */
	public boolean DeleteAll(SQLiteDatabase conn)throws ServiceException
	{
		 try
		{
			// There is no WHERE clause, so every row of the table is removed.
			String strQuery ="DELETE FROM HTMarkDown ";
			conn.execSQL(strQuery);
			return true;
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown DeleteAll:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown DeleteAll:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
		}
	}
	public boolean Delete(SQLiteDatabase conn ,int iKey,int iServerYn )throws ServiceException
	{
		if (iKey <=0)
		{
			throw new ServiceException("DHTMarkDown Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());
		}
		try
		{
			String strQuery=String.format("DELETE FROM HTMarkDown WHERE htm_key=%d ",iKey);
			// An iServerYn of -1 or lower ignores the server flag; for example, Delete(conn, 7, 0)
			// removes key 7 only while its htm_server_yn is 0.
			if (iServerYn>-1)
				strQuery+=String.format( " AND htm_server_yn=%d ",iServerYn);
			conn.execSQL(strQuery);
			return true;
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
		}
	}
	public boolean Delete(SQLiteDatabase conn,int iSite ,int iDate,int iSeq,int iServerYn )throws ServiceException
	{
		// Arguments of zero or less fall back to this record's own site, date and seq, so
		// Delete(conn, 0, 0, 0, -1) removes this record's row.
		if (iSite<=0)
			iSite=site;
		if (iDate<=0)
			iDate=date;
		if (iSeq<=0)
			iSeq=seq;
		if (iSite<=0||iDate<=19000101)
		{
			throw new ServiceException("DHTMarkDown Delete:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetDeleteErrCode());
		}
		try
		{
			String strQuery=String.format("DELETE FROM HTMarkDown WHERE htm_site=%d AND htm_date=%d ",iSite,iDate);
			// If seq is still 0 after the fallback, every row for that site and date is deleted.
			if (iSeq>0)
				strQuery+=String.format(" AND htm_seq=%d ",iSeq);

			if (iServerYn>-1)
				strQuery+=String.format( " AND htm_server_yn=%d ",iServerYn);
			conn.execSQL(strQuery);
			return true;
		}
		catch (SQLiteException e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown Delete:"+e.getMessage()+":"+e.toString(),ServiceException.GetDeleteErrCode());
		}
	}

	public boolean Select(SQLiteDatabase conn)throws ServiceException
	{
		// Passing key 0 makes the keyed overload use this record's own key field.
		return Select( conn,0);
	}
 	public boolean Select(SQLiteDatabase conn,int iKey )throws ServiceException
	{
 		if (iKey<=0)
			iKey=key;
		if (iKey<=0)
		{
			throw new ServiceException("DHTMarkDown Select:검색 오류 파라미터(조건)이 없습니다",ServiceException.GetSelectErrCode());
		}
		SearchCondition sc=new SearchCondition();
		sc.MD=iKey;
 		return Select( conn,sc);
	}
	 public boolean Select(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
	 {
		 // The base Select runs first with sc.code, and then the joined query below is executed.
		 super.Select(conn,sc.code);
		 VarCondition vc=new VarCondition();
		 GetSelectQuery(vc,sc);
		 String strQuery=vc.strVar;
		 Cursor rs=null;
		 try
		 {
			 rs= conn.rawQuery(strQuery, null);
			// When a row exists, the result of GetFieldValues is returned. When nothing matches,
			// control falls through to return true and the fields are left unchanged.
			if (rs!=null&&rs.moveToFirst())
				return GetFieldValues(rs);
		 }
		 catch (ServiceException e)
		 {
				e.printStackTrace();
				throw  new ServiceException(e.getMessage(),e.GetErrCode());
		 }
		 catch (SQLiteException e)
		 {
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown Select:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
		 }
		 catch (Exception e)
		 {
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown Select:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
		 }
		 finally
		 {
			 if (rs!=null) 	rs.close();
		 }
		 return true;
	}
	 public boolean SelectItem(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
	 {
		 
		 // Columns are listed in the same order as GetSelectQuery, so Item rows for site sc.site1
		 // take the HTMarkDown shape, with the date from sc.day1 and zeroed markdown values.
		 String strQuery=String.format(" SELECT  0 as htm_key,site_code as htm_site,%d as htm_date,0 as htm_seq,'' as htm_ID,0 as htm_emp,item_code as htm_item,item_bcode as htm_bcode,'' as htm_scanBCode,0.0000 as htm_dcType,item_salePrice as htm_salePrice,0.0000 as htm_dcRate,0.0000 as htm_markPrice,0 as htm_qty,datetime('now','localtime') as htm_idate,0 as htm_server_yn,%d as InsertType,site_name,item_name,item_volume  FROM Item  INNER JOIN Site ON site_code=%d  ",sc.day1,sc.nInsertType,sc.site1);
		 String strWhere=" WHERE";
		 if (sc.strCode.length()>0)
			 strWhere +=String.format(" AND item_bcode='%s'",sc.strCode);
		 if (!strWhere.equals(" WHERE"))
		 {
			 strWhere.replace("WHERE AND","WHERE");
		 }
		 return true;
	}
	 public List< DHTMarkDown> SelectList(SQLiteDatabase conn,SearchCondition sc) throws ServiceException
	 {
		 VarCondition vc=new VarCondition(); 
		 GetSelectQuery(vc,sc);
		 String strQuery=vc.strVar;
		 Cursor rs=null;
		 try
		 {
			 rs= conn.rawQuery(strQuery, null);
			 // When no row comes back, the method skips to the shared empty list returned at the
			 // end.
			 if (rs.moveToFirst())
			 {
				 List<DHTMarkDown> list = new ArrayList<>();
				 do
				{
					DHTMarkDown  data=new DHTMarkDown();
					// Rows whose GetFieldValues returns false are left out of the list instead of
					// stopping the loop.
					if(data.GetFieldValues(rs))
						list.add(data);
				}while(rs.moveToNext());
				return list;
			 }
		 }
		 catch (SQLiteException e)
		 {
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown SelectList:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
		 }
		 catch (Exception e)
		 {
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown SelectList:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
		 }
		 finally
		 {
			 if (rs!=null) 	rs.close();
		 }
		 return Collections.emptyList();
	}
	public  boolean Insert(SQLiteDatabase conn)throws ServiceException
	{
		// A seq of 0 means no sequence has been given yet, so one is taken from the database
		// before the base insert; CreateSeq either returns true or throws.
		if (seq==0)
		{
			if (!CreateSeq( conn)) 
			{
				return false;
			}
		}
		 
		
		return super.Insert(conn) ;
	}
	public boolean Update(SQLiteDatabase conn,DAbstract beforeData)throws ServiceException
	{
		 return super.Update(conn,beforeData) ;
	}
		
	 	
	public boolean GetFieldValues(Cursor rs) throws ServiceException
 	{
 		try
		{
			if (!super.GetFieldValues(rs))
				return false;
 			 // These indexes depend on the select-list order: columns 0 to 15 belong to the table
 			 // and are read by super, then 16 is InsertType, 17 site_name, 18 item_name and 19
 			 // item_volume.
 			 nInsertType=rs.getInt(16);

 			 strSite=rs.getString(17);
			 strItem=rs.getString(18);
			 strVolume=rs.getString(19);
			 
 		}
		catch (ServiceException e)
		{
			e.printStackTrace();
			throw  new ServiceException(e.getMessage(),e.GetErrCode());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new ServiceException("DHTMarkDown GetFieldValues:"+e.getMessage()+":"+e.toString(),ServiceException.GetSelectErrCode());
		}
		return true;
	 }
	 public  boolean GetSelectQuery(VarCondition vc,int iKey) throws ServiceException
	 {
		SearchCondition sc=new SearchCondition();
		sc.MD=iKey;
		return GetSelectQuery(vc,sc);
	}
  	public  boolean GetSelectQuery(VarCondition vc,SearchCondition sc) throws ServiceException
	{
 		// The inner joins drop any markdown row whose site or barcode has no match in Site or
 		// Item.
 		String strQuery=" SELECT  htm_key,htm_site,htm_date,htm_seq,htm_ID,htm_emp,htm_item,htm_bcode,htm_scanBCode,htm_dcType,htm_salePrice,htm_dcRate,htm_markPrice,htm_qty,htm_idate,htm_server_yn,1 as InsertType,site_name,item_name,item_volume  FROM HTMarkDown  " +
				"INNER JOIN Site ON site_code=htm_site  " +
				"INNER JOIN Item ON item_bcode=htm_bcode  ";
				 
 		// Each filter is added with a leading " AND", and the first one is repaired afterwards;
 		// for example, site1=3 and seq=2 give " WHERE htm_site=3 AND htm_seq=2".
 		String strWhere=" WHERE";
		// Numeric filters of zero or less are skipped, while status uses -1 to mean any server
		// flag.
		if (sc.MD>0)
			strWhere +=String.format(" AND htm_key=%d",sc.MD);
		
		if (sc.site1>0)
    		strWhere+=String.format(" AND htm_site=%d",sc.site1);
    	if (sc.day1>0)
    		strWhere+=String.format(" AND htm_date=%d",sc.day1);
    	if (sc.seq>0)
    		strWhere+=String.format(" AND htm_seq=%d",sc.seq);
		if (sc.strCode.length()>0)
			strWhere +=String.format(" AND htm_bcode='%s'",sc.strCode.replace("'","''"));
		if (sc.item>0)
			strWhere +=String.format(" AND htm_item=%d",sc.item);
		if (sc.status>-1)
			strWhere +=String.format(" AND htm_server_yn=%d",sc.status);		
		
		if (sc.strKeyword.length()>0)
		{
			String strKeyword=sc.strKeyword.replace("'","''");
			// The doubled %% in the format produce literal % wildcards, so the keyword matches
			// anywhere in the item name or volume.
			strWhere +=String.format(" AND (item_name LIKE '%%%s%%'  OR item_volume LIKE '%%%s%%' )",strKeyword,strKeyword);
		}
		
		// If no filter was added, the bare " WHERE" is dropped so the query still parses.
		if (strWhere.equals(" WHERE"))
			strWhere="";
		else
			strWhere=strWhere.replace("WHERE AND","WHERE");
		strQuery+=strWhere;
		// An orderBy value other than 1, 2 or 3 adds no ORDER BY, so row order is whatever SQLite
		// returns.
		if (sc.orderBy==1)
			strQuery+=" ORDER BY htm_site,htm_date,htm_seq ";
		else if (sc.orderBy==2)
			strQuery+=" ORDER BY htm_site,htm_date,htm_seq desc ";
		else if (sc.orderBy==3)
			strQuery+=" ORDER BY htm_key ";
		vc.strVar=strQuery;
		// The final text is written both to vc for the caller to execute and back into
		// sc.strQuery.
		sc.strQuery=strQuery;
		return true;
	 
	 }
  	public void setStrSite(String strValue)
 	{
 		strSite=strValue;
 	}
 	public String getStrSite()
 	{
 		return strSite;
 	}
  	public void setStrItem(String strValue)
 	{
 		strItem=strValue;
 	}
 	public String getStrItem()
 	{
 		return strItem;
 	}
   	public void setStrVolume(String strValue)
 	{
 		strVolume=strValue;
 	}
 	public String getStrVolume()
 	{
 		return strVolume;
 	}
   	public void setInsertType(int iValue)
 	{
 		nInsertType=iValue;
 	}
 	public int getInsertType()
 	{
 		return nInsertType;
 	}
 	
}
