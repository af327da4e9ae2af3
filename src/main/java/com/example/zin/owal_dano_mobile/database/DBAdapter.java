package com.example.zin.owal_dano_mobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.example.zin.owal_dano_mobile.common.PurchaseItem;
import com.example.zin.owal_dano_mobile.network.DataObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wraps one DBHelper for the app's local SQLite tables. Most query methods fetch the handle from
 * dbHelper and close it before returning, so the shared handle in db is fetched again from dbHelper
 * (which reopens a closed one) each time getDb(), insert(), update() or openTransjection() use it.
 */
public class DBAdapter {
	private SQLiteDatabase db;
	public DBHelper dbHelper;
	private static DBAdapter mInstance;
	private Context context;

	public DBAdapter(Context context) {
		dbHelper = new DBHelper(context);
		open();
	}

	/**
	 * Lazily creates one shared instance. The check and the assignment are not synchronized, so
	 * two threads calling this at the same moment can each build a DBAdapter.
	 */
	public static DBAdapter getInstance(Context context) {
		if( mInstance == null ) {
			mInstance = new DBAdapter(context);
		}
		return mInstance;
	}

	public SQLiteDatabase getDb() {db = dbHelper.getWritableDatabase(); return db;}

	/**
	 * Opens the shared handle only once. If a writable database cannot be obtained, it falls back
	 * to a readable handle, so later insert or update calls through db may fail on that handle.
	 */
	public void open(){
		try{
			if(db == null){
				db = dbHelper.getWritableDatabase();
			}
		} catch (SQLiteException e) {
			db = dbHelper.getReadableDatabase();
		}
	}

	/**
	 * Begins a transaction on the shared handle, opening it writable first if needed. Every call
	 * must be paired with closeTransjection on the same thread.
	 */
	public void openTransjection(){
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
		getDb().beginTransaction();
	}

	/**
	 * Marks the transaction successful and ends it, so everything done since openTransjection is
	 * committed. There is no rollback path here; if db were null, endTransaction would throw a
	 * NullPointerException.
	 */
	public void closeTransjection() {
		if (db != null) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
	}

	// db에 데이터 넣는 메소드
	public void insert(String TABLE_NAME, ContentValues COL_VALUE) {
		getDb().insert(TABLE_NAME, null, COL_VALUE);
	}
	
	// 필드값 삭제
	public void delete_table() {
		SQLiteDatabase db = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.delete("TOTAL_DATA", null, null);
			db.delete("Item", null, null);
			db.delete("LOCATION", null, null);
		} catch (Exception e) {}
	}

	// 테이블 데이터 삭제
	public void deleteTable(String tableName) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(tableName, null, null);
		} catch(Exception e) {

		}
	}
	
	// update 메소드
	public void update(String TABLE_NAME, ContentValues col_data_value, String wherecause, String[] where_value) {
		long l = getDb().update(TABLE_NAME, col_data_value, wherecause, where_value);
	}

	// select 메소드와 검색된 값이 있는지 없는지 확인하는 메소드
	public boolean exist_select(String TABLE_NAME, String col_where_value) {

		String sql = "SELECT * FROM "+TABLE_NAME+" WHERE "+col_where_value+";";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor result = db.rawQuery(sql, null);

		if (result == null || result.getCount() == 0) {
			result.close();
			return false;
		} else {
			result.close();
			return true;
		}
	}

	public boolean select_test() {

		String sql = "SELECT * FROM Supplier;";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor result = db.rawQuery(sql, null);

		if (result.moveToFirst()) {
			do {
				for (int i = 0 ; i < result.getColumnCount() ; i ++){
					System.out.println("[spirit] ==>" + result.getString(i));
				}
			}while(result.moveToNext());
		}

		result.close();
		return true;
	}

	// 바코드 테이블에서 필요한 필드값 가져오는 메소드
	public String[][] getItemInfo(String barcode_number, int type) {

		String[][] item_info = new String[19][1];
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The barcode is bound as an argument, so it is matched literally. Only the first matching
		// row is read.
		Cursor cursor = db.query("Item", null, "item_bcode=?", new String[]{barcode_number}, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				item_info[i][0] = cursor.getString(i);
			}
		}
		cursor.close();
		// Closing here also closes the helper's database. The next getReadableDatabase call
		// reopens it.
		db.close();
		return item_info;
	}
	
	// 데이터베이스 닫는 메소드
	public void Close() {
		db.close();
	}
	
	/**
	 * Builds a list of suppliers ordered by sup_name in descending order. A blank or
	 * whitespace-only searchKind lists every supplier. Otherwise it matches sup_ucode containing
	 * the text, for example "12" matches "A123".
	 */
	public ArrayList<DataObject> selectStoreList(String searchKind) {
		ArrayList<DataObject> results = new ArrayList<DataObject>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selectColumn[] = {"sup_code", "sup_name", "sup_ucode"};
		String where = selectColumn[2] + " like ?";
		String[] whereArgs = {"%" + searchKind + "%"};

		String orderBy = selectColumn[1] + " desc";

		Cursor cursor = null;
		// A null searchKind throws a NullPointerException here. The check is against the trimmed
		// text, but the LIKE pattern is built from the untrimmed text.
		if (searchKind.trim().equalsIgnoreCase("")) {
			cursor = db.query("Supplier", selectColumn, null, null, null, null, orderBy);
		} else {
			cursor = db.query("Supplier", selectColumn, where, whereArgs, null, null, orderBy);
		}
		try {
			if (cursor != null) {
				// Each item gets STORE_NM from column 1, STORE_CD from column 0 and STORE_UCD from
				// column 2. The inner loop just repeats the same three puts once per column.
				while(cursor.moveToNext()){
					DataObject item = new DataObject();
					for(int i=0; i<cursor.getColumnCount(); i++){
						item.setValue("STORE_NM", cursor.getString(1));
						item.setValue("STORE_CD", cursor.getString(0));
						item.setValue("STORE_UCD", cursor.getString(2));
					}
					results.add(item);
				}
			} else {
				where = selectColumn[1] + " like ?";
				if (searchKind.trim().equalsIgnoreCase("")) {
					cursor = db.query("Supplier", selectColumn, null, null, null, null, orderBy);
				} else {
					cursor = db.query("Supplier", selectColumn, where, whereArgs, null, null, orderBy);
				}
				if (cursor != null) {
					while(cursor.moveToNext()){
						DataObject item = new DataObject();
						for(int i=0; i<cursor.getColumnCount(); i++){
							item.setValue("STORE_CD", cursor.getString(0));
							item.setValue("STORE_NM", cursor.getString(1));
						}
						results.add(item);
					}
				}
			}
		} catch (Exception e) {
			// On failure, the rows collected so far are returned and the cursor is left open.
			e.toString();
			return results;
		}
		cursor.close();
		return results;
	}
	
	/**
	 * Reads site_type for a site_code. It returns 0 when no row matches, which callers cannot tell
	 * apart from a stored 0.
	 */
	public int selectSiteCode(int sup_code) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selectColumn[] = {"site_type"};
		String where = "site_code = " + sup_code;

		Cursor cursor = db.query("Site", selectColumn, where, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Reads sup_type for a supplier. As with selectSiteCode, a missing supplier gives 0.
	 */
	public int selectSupType(int sup_code) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String selectColumn[] = {"sup_type"};
		String where = "sup_code = " + sup_code;

		Cursor cursor = db.query("Supplier", selectColumn, where, null, null, null, null);

		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Lists TOTAL_DATA rows of one pur_type, newest pur_date first. An empty purSupCode means every
	 * supplier. Keys in each item: PUR_NUMBER = pur_slip, DATE, COUNT = pur_amount, TYPE, IDX =
	 * pur_idx.
	 */
	public ArrayList<DataObject> selectPurchaseList(String purSupCode, String purType) {
		ArrayList<DataObject> results = new ArrayList<DataObject>(); 
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"pur_slip", "pur_date", "pur_amount", "pur_type", "pur_idx"};
		String where = null;
		String[] whereArgs = null;
		if (purSupCode.equalsIgnoreCase("")) {
			where = "pur_type = ?"; 
			whereArgs = new String[]{purType};
		} else {
			where = "pur_sup_code = ? and pur_type = ?"; 
			whereArgs = new String[]{purSupCode, purType};
		}
		
		String orderBy = "pur_date desc";
		
		Cursor cursor = db.query("TOTAL_DATA", selectColum, where, whereArgs, null, null, orderBy);
		if (cursor != null) {
			while(cursor.moveToNext()){
				DataObject item = new DataObject();
				for(int i=0; i<cursor.getColumnCount(); i++){
					item.setValue("PUR_NUMBER", cursor.getString(0));
					item.setValue("DATE", cursor.getString(1));
					item.setValue("COUNT", cursor.getString(2));
					item.setValue("TYPE", cursor.getString(3));
					item.setValue("IDX", cursor.getString(4));
				}
				results.add(item);
			}	
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();

		return results;
	}

	/**
	 * Copies the htd_ fields from the map into one ORDER_HTD_SHEET row. Keys missing from the map
	 * are stored as NULL. It returns "999" on success and "000" if insert throws.
	 */
	public String saveHtdOrderData(HashMap<String, String> item) {
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues insertData = new ContentValues();
		insertData.put("htd_date", item.get("htd_date"));// 발주일자
		insertData.put("htd_site", item.get("htd_site"));// 점포코드
		insertData.put("htd_no", item.get("htd_no"));// 관리번호
		insertData.put("htd_seq", item.get("htd_seq"));// 관리SEQ
		insertData.put("htd_member", item.get("htd_member"));// 회원번호
		insertData.put("htd_status", item.get("htd_status"));
		insertData.put("htd_add", item.get("htd_add"));// 예약번호
		insertData.put("htd_bcode", item.get("htd_bcode"));
		insertData.put("htd_picking", item.get("htd_picking"));
		insertData.put("htd_salePrice", item.get("htd_salePrice"));
		insertData.put("htd_item", item.get("htd_item"));
		insertData.put("htd_detailSeq", item.get("htd_detailSeq"));
		try {
			// SQLiteDatabase.insert reports constraint failures by returning -1 rather than
			// throwing, so a rejected row still yields "999".
			db.insert("ORDER_HTD_SHEET", null, insertData); // 필드값 삽입
			db.close(); //필드값 넣고 닫기
		} catch (Exception e) {
			result = "000";
		}
		return result;
	}
	
	/**
	 * Same as the single-type overload, but it matches either of two types. purType must hold at
	 * least two entries, and only the first two are used.
	 */
	public ArrayList<DataObject> selectPurchaseList(String purSupCode, String[] purType) {
		ArrayList<DataObject> results = new ArrayList<DataObject>(); 
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"pur_slip", "pur_date", "pur_amount", "pur_type", "pur_idx"};
		String where = null;
		String[] whereArgs = null;
		if (purSupCode.equalsIgnoreCase("")) {
			where = "pur_type IN (?, ?)"; 
			whereArgs = new String[]{purType[0], purType[1]};
		} else {
			where = "pur_sup_code = ? and pur_type IN (?, ?)"; 
			whereArgs = new String[]{purSupCode, purType[0], purType[1]};
		}
		
		String orderBy = "pur_date desc";
		
		Cursor cursor = db.query("TOTAL_DATA", selectColum, where, whereArgs, null, null, orderBy);
		if (cursor != null) {
			while(cursor.moveToNext()){
				DataObject item = new DataObject();
				for(int i=0; i<cursor.getColumnCount(); i++){
					item.setValue("PUR_NUMBER", cursor.getString(0));
					item.setValue("DATE", cursor.getString(1));
					item.setValue("COUNT", cursor.getString(2));
					item.setValue("TYPE", cursor.getString(3));
					item.setValue("IDX", cursor.getString(4));
				}
				results.add(item);
			}	
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();

		return results;
	}

	/**
	 * Counts TOTAL_DATA rows for a supplier, grouped by pur_sup_name. Only the first group's count
	 * is returned. With no matching rows there is no group, so the result stays "0".
	 */
	public String selectPurchaseCountData(String purSupCode) {
		String result = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"ifnull(count(pur_idx), 0)"};
		String where = "pur_sup_code = ?";
		String group = "pur_sup_name";
		Cursor cursor = db.query("TOTAL_DATA", selectColum, where, new String[]{purSupCode}, group, null, null);
		
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();

		return result;
	}

	// 전송 대기: a purchase-kind line kept in Purchase is queued, unsent, in TOTAL_DATA for the send screens
	public void queuePurchaseLine(String type, String barcode, String supCode, String slip, String date, String qty, String loc) {
		PurchaseItem sendItem = settingPuchaseItem(type, barcode);
		sendItem.set_pur_idx(null);
		sendItem.set_pur_type(type);
		sendItem.set_pur_sup_code(supCode);
		sendItem.set_pur_slip(slip);
		sendItem.set_pur_date(date);
		sendItem.set_pur_amount(qty);
		sendItem.set_pur_item_loc(loc);
		sendItem.set_pur_send_yn("N");
		savePurchaseData(sendItem);
	}

	// 바코드로 아이템 찾기
	public PurchaseItem settingPuchaseItem(String menuCode, String barcode) {
		PurchaseItem results = new PurchaseItem();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"*"};
		String where = "item_bcode = ?";
		Cursor cursor = db.query("Item", selectColum, where, new String[]{barcode}, null, null, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					results.set_pur_idx("");
					results.set_pur_bcode(cursor.getString(cursor.getColumnIndex("item_bcode")));
					results.set_pur_type("");
					results.set_pur_sup_code("");
					results.set_pur_sup_name("");
					results.set_pur_slip("");
					results.set_pur_date("");
					results.set_pur_item_code(cursor.getString(cursor.getColumnIndex("item_code")));
					results.set_pur_item_name(cursor.getString(cursor.getColumnIndex("item_name")));
					results.set_pur_item_tax(cursor.getString(cursor.getColumnIndex("item_tax")));
					results.set_pur_item_buyCost(cursor.getString(cursor.getColumnIndex("item_buyCost")));
					results.set_pur_sup_type(cursor.getString(cursor.getColumnIndex("item_supType")));
					results.set_pur_item_salePrice(cursor.getString(cursor.getColumnIndex("item_salePrice")));
					results.set_pur_item_eventPrice(cursor.getString(cursor.getColumnIndex("item_eventPrice")));
					results.set_pur_amount("");
					// pur_cost takes item_buyVat, and pur_cost_amount takes item_stock.
					results.set_pur_cost(cursor.getString(cursor.getColumnIndex("item_buyVat")));						
					results.set_pur_cost_amount(cursor.getString(cursor.getColumnIndex("item_stock")));
					results.set_pur_item_loc("");
					results.set_pur_item_discount("");
					results.set_pur_item_discount_per("");
					results.set_pur_send_yn("");
					results.set_item_kind(cursor.getString(cursor.getColumnIndex("item_kind")));
					results.set_supplier(cursor.getString(cursor.getColumnIndex("item_supplier")));
					
					results.set_resultCode("999");
				}
			} else {
				results.set_resultCode("888");
			}
		} catch(Exception e) {
			results.set_resultCode("888");
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();

		return results;
	}
	
	/**
	 * Maps a supplier's sup_ucode to its sup_code. It returns "" when there is no match or on
	 * error. The "0" check compares references, so a "0" read from the cursor is normally a
	 * separate String object and is returned unchanged.
	 */
	public String selectSupCode(String uCode) {
		String result = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"sup_code"};
		String where = "sup_ucode = ?";
		try {			
			Cursor cursor = db.query("Supplier", selectColum, where, new String[]{uCode}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			
			if (result == "0") {
				result = "";
			}
			//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
			cursor.close();
			//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
			//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
			db.close();
		} catch (Exception e) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Looks up loc_bcode in LOCATION by the storage of the item with this item_code, using the same
	 * empty-string and "0" handling as selectSupCode.
	 */
	public String selectItemLocatoin(String barcode) {

		String result = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"loc_bcode"};
		String where = "loc_storage = (SELECT item_storage FROM Item WHERE item_code = ?)";
		try {			
			Cursor cursor = db.query("LOCATION", selectColum, where, new String[]{barcode}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
			
			if (result == "0") {
				result = "";
			}
			//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
			cursor.close();
			//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
			//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
			db.close();
		} catch (Exception e) {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Same mapping as settingPuchaseItem, but it looks the item up by item_code. The int is
	 * concatenated into the SQL, which is possible only because it is numeric.
	 */
	public PurchaseItem selectItem(int no) { // item_code 로 아이템 찾기
		PurchaseItem results = new PurchaseItem();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"*"};
		String where = "item_code = " + no;
		Cursor cursor = db.query("Item", selectColum, where, null, null, null, null);
		try {			
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					results.set_pur_idx("");
					results.set_pur_bcode(cursor.getString(cursor.getColumnIndex("item_bcode")));
					results.set_pur_type("");
					results.set_pur_sup_code("");
					results.set_pur_sup_name("");
					results.set_pur_slip("");
					results.set_pur_date("");
					results.set_pur_item_code(cursor.getString(cursor.getColumnIndex("item_code")));
					results.set_pur_item_name(cursor.getString(cursor.getColumnIndex("item_name")));
					results.set_pur_item_tax(cursor.getString(cursor.getColumnIndex("item_tax")));
					results.set_pur_item_buyCost(cursor.getString(cursor.getColumnIndex("item_buyCost")));
					results.set_pur_sup_type(cursor.getString(cursor.getColumnIndex("item_supType")));
					results.set_pur_item_salePrice(cursor.getString(cursor.getColumnIndex("item_salePrice")));
					results.set_pur_item_eventPrice(cursor.getString(cursor.getColumnIndex("item_eventPrice")));
					results.set_pur_amount("");
					results.set_pur_cost(cursor.getString(cursor.getColumnIndex("item_buyVat")));						
					results.set_pur_cost_amount(cursor.getString(cursor.getColumnIndex("item_stock")));
					results.set_pur_item_loc("");
					results.set_pur_item_discount("");
					results.set_pur_item_discount_per("");
					results.set_pur_send_yn("");
					results.set_item_kind(cursor.getString(cursor.getColumnIndex("item_kind")));
					results.set_supplier(cursor.getString(cursor.getColumnIndex("item_supplier")));

					results.set_resultCode("999");
				}
			} else {
				results.set_resultCode("888");
			}
		} catch(Exception e) {
			results.set_resultCode("888");
		}

		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();

		return results;
	}
	
	/**
	 * Returns the largest pur_idx in TOTAL_DATA as text. An empty table gives NULL from MAX, which
	 * is turned into "0". The type parameter is not used.
	 */
	public String selectLastIndex(String type) {
		String result = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"MAX(pur_idx)"};
		Cursor cursor = null;
		try {
			cursor = db.query("TOTAL_DATA", selectColum, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getString(0) == null) {
					result = "0";
				} else {
					result = cursor.getString(0);
				}
			}
			//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
			cursor.close();
			//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
			//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
			db.close();
		} catch(Exception e) {
			result = "0";
		}
		return result;
	}

	/**
	 * Inserts one TOTAL_DATA row from every pur_ field of the item. It returns "999" unless insert
	 * throws, in which case it returns "000".
	 */
	public String savePurchaseData(PurchaseItem item) {
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues insertData = new ContentValues();
		insertData.put("pur_idx", item.get_pur_idx());
		insertData.put("pur_bcode", item.get_pur_bcode());
		insertData.put("pur_type", item.get_pur_type());
		insertData.put("pur_sup_code", item.get_pur_sup_code());
		insertData.put("pur_sup_name", item.get_pur_sup_name());
		insertData.put("pur_slip", item.get_pur_slip());
		insertData.put("pur_date", item.get_pur_date());
		insertData.put("pur_item_code", item.get_pur_item_code());
		insertData.put("pur_item_name", item.get_pur_item_name());
		insertData.put("pur_item_tax", item.get_pur_item_tax());
		insertData.put("pur_item_buyCost", item.get_pur_item_buyCost());
		insertData.put("pur_sup_type", item.get_pur_sup_type());
		insertData.put("pur_item_salePrice", item.get_pur_item_salePrice());
		insertData.put("pur_item_eventPrice", item.get_pur_item_eventPrice());
		insertData.put("pur_amount", item.get_pur_amount());
		insertData.put("pur_cost", item.get_pur_cost());
		insertData.put("pur_cost_amount", item.get_pur_cost_amount());
		insertData.put("pur_item_loc", item.get_pur_item_loc());
		insertData.put("pur_item_discount", item.get_pur_item_discount());
		insertData.put("pur_item_discount_per", item.get_pur_item_discount_per());
		insertData.put("pur_send_yn", item.get_pur_send_yn());

		try {
			db.insert("TOTAL_DATA", null, insertData);
			db.close();
		} catch (Exception e) {
			result = "000";
		}
		
		return result;
	}
	
	/**
	 * Deletes the order's detail rows first and then its sheet row. The two deletes are not in one
	 * transaction, so a failure between them leaves the details removed while the sheet stays.
	 * Returns "0" on error.
	 */
	public String deleteOrder(int no) {
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String deleteWhere = "ord_no = " + no;
			db.delete("ORDER_DETAIL", deleteWhere, null);
			String sheetWhere = "ors_no = " + no;
			db.delete("ORDER_SHEET", sheetWhere, null);
		} catch (Exception e) {
			return "0";
		} finally {
			db.close();
		}
		return result;
	}
	
	/**
	 * Maps DataObject keys without the ors_ prefix onto ORDER_SHEET columns, for example "no" goes
	 * to ors_no.
	 */
	public String insertOrderSheet(DataObject obj) {
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues insertData = new ContentValues();
		insertData.put("ors_date", obj.getValue("date"));
		insertData.put("ors_no", obj.getValue("no"));
		insertData.put("ors_member", obj.getValue("member"));
		insertData.put("ors_memName", obj.getValue("memName"));
		insertData.put("ors_status", obj.getValue("status"));
		insertData.put("ors_itemRow", obj.getValue("itemRow"));
		insertData.put("ors_remark", obj.getValue("remark"));
		insertData.put("ors_pickDate", obj.getValue("pickDate"));
		insertData.put("ors_pickEmp", obj.getValue("pickEmp"));
		insertData.put("ors_regEmp", obj.getValue("regEmp"));
		insertData.put("ors_reqDate", obj.getValue("reqDate"));
		insertData.put("ors_callbackNo", obj.getValue("callbackNo"));
		insertData.put("ors_payType", obj.getValue("payType"));
		insertData.put("ors_replacement", obj.getValue("replacement"));
		insertData.put("ors_site", obj.getValue("site"));

		try {
			db.insert("ORDER_SHEET", null, insertData);
			db.close();
		} catch (Exception e) {
			result = "000";
		}
		return result;
	}
	
	/**
	 * Writes one ORDER_DETAIL row whose ord_key is the idx argument, always with ord_server_yn
	 * set to "N". Callers can take the next idx from selectOrderSheetLastIdx.
	 */
	public String insertOrderSheetDetail(DataObject obj, int idx) {
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues insertData = new ContentValues();
		insertData.put("ord_key", idx);
		insertData.put("ord_date", obj.getValue("date"));
		insertData.put("ord_site", obj.getValue("site"));
		insertData.put("ord_no", obj.getValue("no"));
		insertData.put("ord_seq", obj.getValue("seq"));
		insertData.put("ord_status", obj.getValue("status"));
		insertData.put("ord_item", obj.getValue("item"));
		insertData.put("ord_bcode", obj.getValue("bcode"));
		insertData.put("ord_name", obj.getValue("name"));
		insertData.put("ord_sale_price", obj.getValue("salePrice"));
		insertData.put("ord_qty", obj.getValue("qty"));
		insertData.put("ord_picking", obj.getValue("picking"));
		insertData.put("ord_add", obj.getValue("add"));
		insertData.put("ord_item_type", obj.getValue("itemType"));
		insertData.put("ord_volume", obj.getValue("volume"));
		insertData.put("ord_server_yn", "N");
		
		try {
			db.insert("ORDER_DETAIL", null, insertData);
			db.close();
		} catch (Exception e) {
			result = "000";
		}
		return result;
	}
	
	/**
	 * Returns the highest ord_key by reading one row in descending order. With an empty table or
	 * a NULL value it yields "0" or null respectively. Ordering follows the column's stored type,
	 * so text codes sort as text.
	 */
	public String selectOrderSheetLastIdx() {
		String result = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"ord_key"};
		Cursor cursor = db.query("ORDER_DETAIL", selectColum, null, null, null, null, "ord_key DESC", "1");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				} else {
					result = "0";
				}
			} catch (Exception e) {
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();
		return result;
	}
	
	/**
	 * Returns count(*) for any table name as text. An unknown table is caught and gives "0". The
	 * database handle is left open here.
	 */
	public String countOrderTable(String tableName) {
		String result = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColumn = {"count(*)"};
		Cursor cursor = null;
		try {			
			cursor = db.query(tableName, selectColumn, null, null, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getString(0) == null) {
					result = "0";
				} else {
					result = cursor.getString(0);
				}
			}
			//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
			cursor.close();
		} catch (Exception e) {
			result = "0";
		}
		return result;
	}
	
	/**
	 * Counts Purchase rows whose pur_item equals itemCode, giving "0" on error.
	 */
	public String countPurchaseTable(String itemCode) {
		String result = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColumn = {"count(*)"};
		String where = "pur_item = ?";
		Cursor cursor = null;
		try {			
			cursor = db.query("Purchase", selectColumn, where, new String[]{itemCode}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getString(0) == null) {
					result = "0";
				} else {
					result = cursor.getString(0);
				}
			}
			//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
			cursor.close();
		} catch (Exception e) {
			result = "0";
		}
		return result;
	}
	
	// ORDER_HTD_SHEET 테이블 데이터 삭제
	public String deleteOrderRequestData() {
		String result = "999";
		try{
			SQLiteDatabase db = dbHelper.getWritableDatabase(); // 쓰기 권한으로 DB 열기
			db.delete("ORDER_HTD_SHEET", null, null); // htd 발주정보 테이블 안에 값들 삭제
			db.close(); //닫기
		}catch (Exception e){
			this.db.close();
			result = "0";
		}
		return result;
	}

	/**
	 * Deletes TOTAL_DATA rows whose pur_idx is in the list, with one placeholder per id. For
	 * example, three ids give "pur_idx IN (?, ?, ?)". An empty array produces "IN ()", which
	 * SQLite rejects. Errors are not caught.
	 */
	public String deletePurchaseData(String[] idx, String menu) {
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < idx.length; i++) {
			sb.append("?");
			if (i != idx.length - 1) {
				sb.append(", ");
			}
		}
		String deleteWhere = "pur_idx IN (" + sb.toString() + ")";

		db.delete("TOTAL_DATA", deleteWhere, idx);
		db.close();
		return result;
	}

	/**
	 * Lists unsent rows, where pur_send_yn is 'N', of one type from TOTAL_DATA. It returns null
	 * instead of a list if reading fails partway.
	 */
	public ArrayList<HashMap<String, String>> selectPurchaseItems(String menuCode) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"pur_date", "pur_slip", "pur_sup_code", "pur_bcode", "pur_amount", "pur_idx"};
		String where = "pur_type = ? and pur_send_yn = 'N'";
		Cursor cursor = db.query("TOTAL_DATA", selectColum, where, new String[]{menuCode}, null, null, null);
		if (cursor != null) {
			try {
				while(cursor.moveToNext()){
					HashMap<String, String> item = new HashMap<String, String>();
					for(int i=0; i<cursor.getColumnCount(); i++){
						item.put("DATE", cursor.getString(0));
						item.put("SLIP", cursor.getString(1));
						item.put("SCODE", cursor.getString(2));
						item.put("BCODE", cursor.getString(3));
						item.put("COUNT", cursor.getString(4));
						item.put("IDX", cursor.getString(5));
					}
					result.add(item);
				}
			} catch (Exception e) {
				result = null;
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();
		return result;
	}
	
	/**
	 * QTY and COUNT both hold pur_amount, NO the slip. menuCode needs at least two entries.
	 */
	public ArrayList<HashMap<String, String>> selectPurchaseItems(String[] menuCode) {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"pur_date", "pur_slip", "pur_sup_code", "pur_bcode", "pur_amount", "pur_idx", "pur_amount", "pur_item_buyCost", "pur_item_salePrice", "pur_item_loc", "pur_type"};
		String where = "pur_type IN (?, ?) and pur_send_yn = 'N'";
		Cursor cursor = db.query("TOTAL_DATA", selectColum, where, new String[]{menuCode[0], menuCode[1]}, null, null, null);
		if (cursor != null) {
			try {
				while(cursor.moveToNext()){
					HashMap<String, String> item = new HashMap<String, String>();
					for(int i=0; i<cursor.getColumnCount(); i++){
						item.put("DATE", cursor.getString(0));
						item.put("SLIP", cursor.getString(1));
						item.put("SCODE", cursor.getString(2));
						item.put("BCODE", cursor.getString(3));
						item.put("COUNT", cursor.getString(4));
						item.put("IDX", cursor.getString(5));
						item.put("QTY", cursor.getString(6));
						item.put("BUY", cursor.getString(7));
						item.put("SALE", cursor.getString(8));
						item.put("LOC", cursor.getString(9));
						item.put("NO", cursor.getString(1));
						item.put("TYPE", cursor.getString(10));
					}
					result.add(item);
				}
			} catch (Exception e) {
				result = null;
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();
		return result;
	}

	// 테이블의 레코드 수를 조회하는 메소드
	public String thisTableRowCnt(String table ) {
		String result = "0";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"ifnull(count(*), 0)"};
		Cursor cursor = db.query(table, selectColum, null, null, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				} else {
					result = "0";
				}
			} catch (Exception e) {

			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		return result;
	}

	/**
	 * Reads sup_ordMon by sup_code and returns false only for 0. When no supplier matches, getInt
	 * fails on the empty cursor and the catch returns false.
	 */
	public boolean isUseProduct(String code) {
		boolean result = true;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"sup_ordMon"};
		String where = "sup_code = ?";
		Cursor cursor = db.query("Supplier", selectColum, where, new String[]{code}, null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				if(cursor.getInt(0) == 0) {
					result = false;
				}else{
					result = true;
				}
			} catch (Exception e) {
				e.toString();
				result = false;
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		return result;
	}
	
	/**
	 * Reads sup_ordWed by sup_code, as isUseProduct reads sup_ordMon. A value of 1 gives
	 * false, and a missing supplier also gives false through the catch.
	 */
	public boolean isNewRegisterProduct(String code) {
		boolean result = true;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColumn = {"sup_ordWed"};
		String where = "sup_code = ?";
		Cursor cursor = db.query("Supplier", selectColumn, where, new String[]{code}, null, null, null);
		if (cursor != null) {
			try {
				cursor.moveToFirst();
				if(cursor.getInt(0) == 1) {
					result = false;
				}else{
					result = true;
				}
			} catch (Exception e){
				e.toString();
				result = false;
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		return result;
	}

	/**
	 * Returns every ORDER_SHEET row as a map keyed by column name. It returns null if reading
	 * fails partway.
	 */
	public ArrayList<HashMap<String, String>> selectOrderSheetDatas() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"ors_date", "ors_site", "ors_no", "ors_status", "ors_regEmp", "ors_memName", "ors_callbackNo", "ors_reqDate", "ors_itemRow", "ors_remark", "ors_member"};
		Cursor cursor = db.query("ORDER_SHEET", selectColum, null, null, null, null, null);
		if (cursor != null) {
			try {
				while(cursor.moveToNext()){
					HashMap<String, String> item = new HashMap<String, String>();
					for(int i=0; i<cursor.getColumnCount(); i++){
						item.put("ors_date", cursor.getString(0));
						item.put("ors_site", cursor.getString(1));
						item.put("ors_no", cursor.getString(2));
						item.put("ors_status", cursor.getString(3));
						item.put("ors_regEmp", cursor.getString(4));
						item.put("ors_memName", cursor.getString(5));
						item.put("ors_callbackNo", cursor.getString(6));
						item.put("ors_reqDate", cursor.getString(7));
						item.put("ors_itemRow", cursor.getString(8));
						item.put("ors_remark", cursor.getString(9));
						item.put("ors_member", cursor.getString(10));
					}
					result.add(item);
				}
			} catch (Exception e) {
				result = null;
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();
		return result;
	}

	// 발주 데이터 모두 가져오는 메소드
	public ArrayList<HashMap<String, String>> orderDatas() {
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"htd_date", "htd_site", "htd_no", "htd_seq", "htd_member", "htd_status", "htd_add", "htd_bcode", "htd_picking", "htd_salePrice", "htd_item" };
		Cursor cursor = db.query("ORDER_HTD_SHEET", selectColum, null, null, null, null, null);
		if (cursor != null) {
			try {
				while(cursor.moveToNext()){ // 검색된 행을 마지막 행까지 읽음
					HashMap<String, String> item = new HashMap<String, String>(); // 맵 선언
					for(int i=0; i<cursor.getColumnCount(); i++){ //반복문 적용
						item.put("htd_date", cursor.getString(0));		// 해쉬맵에 컬럼명과 cursor 위치의 값 입력
						item.put("htd_site", cursor.getString(1));
						item.put("htd_no", cursor.getString(2));
						item.put("htd_seq", cursor.getString(3));
						item.put("htd_member", cursor.getString(4));
						item.put("htd_status", cursor.getString(5));
                        item.put("htd_add", cursor.getString(6));
                        item.put("htd_bcode", cursor.getString(7));
                        item.put("htd_picking", cursor.getString(8));
                        item.put("htd_salePrice", cursor.getString(9));
                        item.put("htd_item", cursor.getString(10));
					}
					result.add(item); // 리스트 변수에 입력
				}
			} catch (Exception e) {
				result = null;
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();
		return result;
	}


	/**
	 * Returns ors_pickEmp for the order. It gives "0" when there is no row, and null when the
	 * stored value is NULL.
	 */
	public String getUserName(int no) {
		String result = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"ors_pickEmp"};
		String where = "ors_no = " + no; // 관리번호
		Cursor cursor = db.query("ORDER_SHEET", selectColum, where, null, null, null, null, "1");
		if (cursor != null) {
			result = "0";
			try {
				if (cursor.moveToFirst()){ // 검색된 쿼리에서 가장 첫번째 row 가져옴
					result = cursor.getString(0); // 컬럼 인덱스 0
				} else {
					result = "0";
				}
			} catch (Exception e) {
			}
		}
		//SQLite의 Cursor는 close()메서드를 호출해서 닫아주는 것이 중요합니다.
		cursor.close();
		//SQLite의 Database도 마찬가지로 close()메서드를 호출해서 닫아 주는 것이 중요합니다.
		//만일 Cursor나 Database를 계속 open시켜 놓는다면 메모리릭의 원인이 됩니다.
		db.close();
		return result;
	}

	// 관리번호로 발주 아이템 조회하는 메소드
	public ArrayList<HashMap<String, String>> selectOrderDetails(int no) {

		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>(); // map 생성해서 result에 리스트로 사용
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {"ord_date", "ord_site", "ord_no", "ord_seq", "ord_status", "ord_name", "ord_sale_price", "ord_qty", "ord_picking", "ord_add", "ord_item", "ord_bcode"}; //string 배열 선언

		String where = "ord_no = " + no; //쿼리문 where 설정
		Cursor cursor = db.query("ORDER_DETAIL", selectColum, where, null, null, null, null);
		if (cursor != null) {
			try {
				while(cursor.moveToNext()){
					HashMap<String, String> item = new HashMap<String, String>();
					for(int i=0; i<cursor.getColumnCount(); i++){ // cursor 컬럼 개수
						item.put("ord_date", cursor.getString(0));
						item.put("ord_site", cursor.getString(1));
						item.put("ord_no", cursor.getString(2));
						item.put("ord_seq", cursor.getString(3));
						item.put("ord_status", cursor.getString(4));
						item.put("ord_name", cursor.getString(5));
						item.put("ord_sale_price", cursor.getString(6));
						item.put("ord_qty", cursor.getString(7));
						item.put("ord_picking", cursor.getString(8));
						item.put("ord_add", cursor.getString(9));
						item.put("ord_item", cursor.getString(10));
						item.put("ord_bcode", cursor.getString(11));
					}
					result.add(item);
				}
			} catch (Exception e){
				result = null;
			}
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Same as the per-order version but covers all orders and leaves out ord_item and ord_bcode.
	 */
	public ArrayList<HashMap<String, String>> selectOrderDetails() {

		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] selectColum = {
                "ord_date", "ord_site", "ord_no", "ord_seq", "ord_status", "ord_name",
                "ord_sale_price", "ord_qty", "ord_picking", "ord_add"
		};

		Cursor cursor = db.query("ORDER_DETAIL", selectColum, null, null, null, null, null);

		if (cursor != null) {
			try {
				while(cursor.moveToNext()){
					HashMap<String, String> item = new HashMap<String, String>();
					for(int i=0; i<cursor.getColumnCount(); i++){
						item.put("ord_date", cursor.getString(0));
						item.put("ord_site", cursor.getString(1));
						item.put("ord_no", cursor.getString(2));
						item.put("ord_seq", cursor.getString(3));
						item.put("ord_status", cursor.getString(4));
						item.put("ord_name", cursor.getString(5));
						item.put("ord_sale_price", cursor.getString(6));
						item.put("ord_qty", cursor.getString(7));
						item.put("ord_picking", cursor.getString(8));
						item.put("ord_add", cursor.getString(9));
					}
					result.add(item);
				}
			} catch (Exception e){
				result = null;
			}
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * Marks the given TOTAL_DATA rows as sent. An empty array builds "IN ()", which is caught and
	 * reported as "000".
	 */
	public String updateSendData(String[] idx) { // 전송한 항목의 pur_send_yn 을 Y 로 업데이트
		String result = "999";
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		StringBuffer sb = new StringBuffer(); // sb 변수에 값을 누적
		for (int i = 0; i < idx.length; i++) { //idx = 유니크
			sb.append("?");
			if (i != idx.length - 1) {
				sb.append(", ");
			}
		}
		String updateWhere = "pur_idx IN (" + sb.toString() + ")";
		ContentValues updateData = new ContentValues();

		updateData.put("pur_send_yn", "Y");
		try {
			db.update("TOTAL_DATA", updateData, updateWhere, idx);
		} catch(Exception e) {
			result = "000";
		}
		db.close();
		return result;
	}
}
