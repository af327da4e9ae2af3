/*
 * Holds the integer codes for purchase record kinds and stock movement direction, each with a
 * helper that maps a code back to its Korean label, plus fixed field lengths.
 */
package com.example.zin.owal_dano_mobile.dbStruct.DPurchase;

public class DPurchaseDef {
    public static class ePurType {
        public static final int orderType         = 1;        // 발주
        public static final int purchaseType      = 2;        // 매입
        public static final int shipmentType      = 3;        // 점간입출고
        public static final int stockType         = 4;        // 재고

        public static String getPurTypeStr( int iType ) {
            // Any code outside 1 to 4 yields "Error" instead of throwing, so callers such as
            // T_Purchase.getTitle always get a printable string.
            return (orderType == iType) ? "발주" : (purchaseType == iType) ? "매입"
                    : (shipmentType == iType) ? "점간입출고" : (stockType == iType) ? "재고" : "Error";
        }
    }
    public static class eStockInOutType {
        public static final int stockIn           = 1;       // 입고
        public static final int stockOut          = -1;      // 출고

        public static String getStockInOutTypeStr( int iType ) {
            // Only 1 and -1 are recognised; 0 or any other value gives "Error".
            return (-1 == iType) ? "출고" : (1 == iType) ? "입고" : "Error";
        }
    }

    public static class ePurchaseLen {
        public static final int LEN_PUR_BCODE = 21;
        public static final int LEN_PUR_SUPUCODE = 7;
        public static final int LEN_PUR_LOC_BCODE = 9;
    }
}
