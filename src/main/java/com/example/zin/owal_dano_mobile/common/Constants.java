/*
 * Holds app-wide constants: a preference name, server base addresses, and the request endpoints
 * for version check, login, orders, shipments, purchases and stock.
 */
package com.example.zin.owal_dano_mobile.common;

public class Constants {
    // 공통
    public static String PREFERENCE_STRING = "OWAL_DANO";
    /**
     * Every endpoint below is built from BASE_URL, so changing this one value moves all requests.
     */
    public static final String BASE_URL = "http://m.mobile-orders.example:7060";
    public static final String REAL_SERVER = "http://m.mobile-orders.example:7060";
    public static final String TEST_LOCAL_SERVER = "http://10.0.1.8:8005";
    /**
     * Each endpoint ends with "?", so callers can append query parameters straight after it.
     */
    public static final String UPDATE_CHECK_URL = BASE_URL + "/Begin/MTD/TVerCheck.do?";
    // 로그인
    public static final String LOGIN_REQUEST = BASE_URL + "/Begin/MTD/TLogin.do?";

    // 주문 관련
    public static final String ORDER_UPLOAD_URL = BASE_URL + "/Begin/MTD/MtdOrderUpLoad.do?";
    /**
     * Order sheet upload and download both sit under the OrderSheet path.
     */
    public static final String ORDER_REQUEST_UPLOAD_URL = BASE_URL + "/Begin/MTD/OrderSheet/OrderUp.do?";
    public static final String ORDER_LIST_REQUEST = BASE_URL + "/Begin/MTD/OrderSheet/OrderDown.do?";

    // 출고 업로드
    public static final String SHIPMENT_REQUEST_UPLOAD = BASE_URL + "/Begin/MTD/MtdShipmentUpLoad.do?";

    // 매입전표 업로드
    public static final String PURCHASE_UPLOAD_URL = BASE_URL + "/Begin/MTD/MtdPurchaseUpLoad.do?";

    // 재고전송
    public static final String STOCK_UPLOAD_URL = BASE_URL + "/Begin/MTD/MtdStockUpLoad.do?";
}
