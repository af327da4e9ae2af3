package com.example.zin.owal_dano_mobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.zin.owal_dano_mobile.dbStruct.DItem.T_Item;
import com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet.T_HTORDERSHEET;
import com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet.T_ORDERDETAIL;
import com.example.zin.owal_dano_mobile.dbStruct.DOrderSheet.T_ORDERSHEET;
import com.example.zin.owal_dano_mobile.dbStruct.DPurchase.T_Purchase;
import com.example.zin.owal_dano_mobile.dbStruct.DSite.T_SITE;

/**
 * Opens the local SQLite file owal_dano.db and builds the whole schema on first use. It also
 * creates the order sheet, detail and picking tables, and wipes and rebuilds every table when the version
 * number rises.
 */
public class DBHelper extends SQLiteOpenHelper{

    /**
     * File name inside the app's database directory. Changing it makes the app start with a new,
     * empty database and leave the old file in place.
     */
    private static final String DATABASE_NAME = "owal_dano.db";//db파일이름
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. That drops
     * every table below, so all stored local data is lost.
     */
    private static final int DATABASE_VERSION = 1;
    private SQLiteDatabase mDB;

    private T_Purchase t_purchase = new T_Purchase();
    private T_Item t_item = new T_Item();
    private T_SITE t_site = new T_SITE();
    private T_ORDERSHEET t_ordersheet = new T_ORDERSHEET();
    private T_ORDERDETAIL t_orderdetail = new T_ORDERDETAIL();
    private T_HTORDERSHEET t_htordersheet = new T_HTORDERSHEET();

    public DBHelper(Context context) {
        // No CursorFactory is passed, so cursors are the default SQLiteCursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * DB 테이블 생성
     * Sqlite 파일 형태로 데이터베이스 정보 파일 존재
     * DB 파일이 처음 만들어질 때 호출
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // 거래처 테이블 생성
        String CREATE_TABLE_SUPPLIER =
                "CREATE TABLE Supplier(" +
                "sup_code INT NOT NULL, " +
                "sup_ucode CHAR(6) NOT NULL, " +
                "sup_name VARCHAR(30), " +
                "sup_type BYTE, " + // 매입거래처
                "sup_tel VARCHAR(20), " +
                "sup_cel VARCHAR(20), " +
                "sup_type2 BYTE, " + // 매출거래처
                "sup_ordSun TINYINT, " +
                "sup_ordMon TINYINT, " +
                "sup_ordWed TINYINT, " +
                "sup_memo VARCHAR(100), " +
                "PRIMARY KEY(sup_code))";

        // 상품마스터 테이블 생성
        String CREATE_TABLE_ITEM =
                "CREATE TABLE Item(" +
                "item_code INT NOT NULL, " +
                "item_bcode VARCHAR(20), " +        // 상품바코드
                "item_name VARCHAR(40), " +         // 상품명
                "item_volume VARCHAR(20), " +       // 상품규격
                "item_supplier INT, " +             // 공급업체코드
                "item_buyCost MONEY, " +            // 매입원가
                "item_buyVat MONEY, " +             // 매입부가세
                "item_salePrice INT, " +            // 판매가
                "item_eventPrice INT, " +           // 행사가
                "item_memPrice INT, " +             // 회원가
                "item_memPrice2 INT, " +            // 회원가2
                "item_memPrice3 INT, " +            // 회원가3
                "item_stock MONEY, " +              // 재고수량
                "item_tax BYTE, " +                 // 과세구분
                "item_type BYTE, " +                // 상품구분
                "item_invtCalc BYTE, " +            // 재고계산 구분
                "item_supType BYTE, " +             // 공급업체구분
                "item_storage BYTE, " +             // 보관온도
                "item_kind BYTE, " +                // 상품종류(상온, D1, D2)
                "item_eventType INT, " +            // 행사조건
                "item_eventQty INT, " +             // 행사수량
                "item_eventPoint INT, " +           // 행사포인트
                "item_evedntLimit INT, " +          // 행사제한
                "item_eDate DATETIME, " +           // 유통기한
                "item_endOrder DATETIME, " +        // 단종기한
                "PRIMARY KEY(item_code))";

        // 장소마스터(재고이동 창고) 테이블 생성
        String CREATE_TABLE_LOCATION =
                "CREATE TABLE LOCATION(" +
                "loc_code INT NOT NULL, " +             // 장소 코드
                "loc_bcode VARCHAR(8), " +              // 장소 바코드
                "loc_name VARCHAR(50), " +              // 장소 이름
                "loc_type BYTE, " +                     // 장소 구분
                "loc_level BYTE, " +                    // 장소 레벨
                "loc_calc BYTE, " +                     // 재고 계산
                "loc_kind BYTE, " +                     // 장소 종류(상온/1도/2도)
                "loc_storage BYTE, " +                  // 보관 구분
                "PRIMARY KEY(loc_code))";

        // 서버로 보낼 데이터 항목 테이블 생성
        String CREATE_TABLE_TOTAL_DATA =
                "CREATE TABLE TOTAL_DATA(" +
                "pur_idx INTEGER PRIMARY KEY AUTOINCREMENT, " +                 // pur_idx
                "pur_bcode VARCHAR(20), " +                                     // 바코드
                "pur_type BYTE, " +                                             // 구분코드
                "pur_sup_code INT, " +                                          // 거래처 코드
                "pur_sup_name VARCHAR(30), " +                                  // 거래처명
                "pur_slip VARCHAR(6), " +                                       // 전표번호
                "pur_date DATETIME, " +                                         // 거래일자
                "pur_item_code VARCHAR(20), " +                                 // 상품코드
                "pur_item_name VARCHAR(40), " +                                 // 상품이름
                "pur_item_tax BYTE, " +                                         // 면세유무
                "pur_item_buyCost MONEY, " +                                    // 매입원가
                "pur_sup_type BYTE, " +                                         // 공급업체 구분(직접/배송/보충 등)
                "pur_item_salePrice MONEY, " +                                  // 일반판매가
                "pur_item_eventPrice MONEY, " +                                 // 행사가
                "pur_amount INT, " +                                            // 매입수량
                "pur_cost MONEY, " +                                            // 매입가
                "pur_cost_amount INT, " +                                       // 매입금액
                "pur_item_loc VARCHAR(20), " +                                  // 장소
                "pur_item_discount MONEY, " +                                   // 할인금액
                "pur_item_discount_per VARCHAR(30), " +                         // 할인율
                "pur_send_yn CHAR(1))";                                         //서버로 전송 유무

        // The four inline tables come first, then the tables whose DDL comes from the table
        // structure classes. None declares a foreign key, so the order is not needed for
        // references. Any failing statement throws and stops the rest, and SQLiteOpenHelper then
        // leaves the database uncreated.
        db.execSQL(CREATE_TABLE_SUPPLIER);      // sup_code(거래처코드)
        db.execSQL(CREATE_TABLE_ITEM);          // item_code(상품코드)
        db.execSQL(CREATE_TABLE_LOCATION);      // loc_code(장소코드)
        db.execSQL(CREATE_TABLE_TOTAL_DATA);    // pur_idx
        // These CREATE statements come from the table structure objects held as fields. If their
        // table names change, the DROP list in onUpgrade must change with them, or the next
        // upgrade fails with "table already exists".
        db.execSQL(t_purchase.getCreateTable());
        db.execSQL(t_site.getCreateTable());
        db.execSQL(t_orderdetail.getCreateTable());
        db.execSQL(t_ordersheet.getCreateTable());
        db.execSQL(t_htordersheet.getCreateTable());
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");
        System.out.print("테이블 생성 완료");

    }

    /**
     * DB 업그레이드
     * 기존 테이블을 삭제하고 onCreate 로 다시 생성
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Every table that onCreate makes has to be listed here. Otherwise onCreate, run again
        // below, hits a table that still exists. IF EXISTS lets names that were never created, or
        // were already dropped, pass without error.
        db.execSQL("DROP TABLE IF EXISTS Supplier");        // Supplier 테이블 삭제
        db.execSQL("DROP TABLE IF EXISTS Item");            // Item 테이블 삭제
        db.execSQL("DROP TABLE IF EXISTS LOCATION");        // LOCATION 테이블 삭제
        db.execSQL("DROP TABLE IF EXISTS Purchase");
        db.execSQL("DROP TABLE IF EXISTS ORDER_SHEET");
        db.execSQL("DROP TABLE IF EXISTS ORDER_DETAIL");
        db.execSQL("DROP TABLE IF EXISTS ORDER_HTD_SHEET");
        db.execSQL("DROP TABLE IF EXISTS TOTAL_DATA");
        db.execSQL("DROP TABLE IF EXISTS Site");

        // The schema is rebuilt from scratch rather than migrated, so the old and new version
        // numbers are not used.
        onCreate(db);

    }

}
