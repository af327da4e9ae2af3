package com.example.zin.owal_dano_mobile.dbStruct;

/**
 * 정의
 */

public class DAbstractDef  {


    /**
     * Grouped status codes. Several groups reuse the same numbers, so a value only means something
     * together with the field it came from.
     */
    public class eStatus {
        //! eStatus

        final static public int StatusDisable = 0;
        //!로그인/Shift-Button

        final static public int StatusEnable = 1;
        //!로그인/Shift-Button

        final static public int StatusWarning = 2;
        //!Warning/비밀번호변경
        final static public int StatusKickOut = 3;
        //!KickOut
        final static public int StatusKOrderStatusPackingickOut = 3;
        //!KickOut

        final static public int StatusItemMax = 4;
        //!List 최대칸수

        final static public int StatusAll = -1;
        //!전체

        final static public int StatusMax = 2;
        //!최대

        final static public int NoneSelection = -1;
        //! 미선택

        /** 작업상태
         *
         *  작업 상태
         **/
        final static public int OrderStatusReg = 0;
        //등록
        final static public int OrderStatusComplete = 1;
        //작업완료
        final static public int OrderStatusShipping = 2;
        //작업출고
        final static public int OrderStatusOrder = 4;
        //지시

        final static public int MTStatusReg = 1;
        //등록(작성)
        final static public int MTStatusSending = 1;
        //전송중
        final static public int MTStatusResultWait = 2;
        //Server윈도우에서 확인 대기중
        final static public int MTStatusComplete = 3;
        //실사완료
        final static public int MTStatusError = 0;
        //동기화 에러
    }



    /*
    ** \brief eStoreType
     */
    public class eStoreType {



        final static public int StoreDirect = 0x00;
        //직영
        final static public int StoreFranchise = 0x01;
        // 가맹점
    }


    // 금액 관리구분
    static public class eItemInvtCalc {

        final static public int InvtCalcNone = 0x00;   //!< 금액관리
        final static public int InvtCalcEA = 0x01;   //!< 수량관리
        final static public int InvtCalcWeight = 0x02;   //!< 중량처리

        /** Get ItemInvtCalc String
         * @param iType iType
         * @return String
         */
        static public String _GetItemInvtCalcStr(final int iType) {
            // Values other than 0, 1 and 2 return "오류", never null.
            return (iType == InvtCalcNone) ? "금액관리" : (InvtCalcEA == iType) ? "수량관리" : (InvtCalcWeight == iType) ? "중량처리" : "오류";
        }

    }


    // 제품 관리구분(개별/BOM)
    static public class eItemType {

        /**
         * These labels must match the strings returned by _GetItemTypeStr.
         */
        final static public String IDS_ItemTypeWeight = "중량";   //!< 중량
        final static public String IDS_ItemTypeEA = "개별";   //!< 낱개
        final static public String IDS_ItemTypeSet = "세트";   //!< 묶음

        final static public int ItemTypeWeight = 0x00;   //!< 중량
        final static public int ItemTypeEA = 0x01;   //!< 낱개
        final static public int ItemTypeSet = 0x02;   //!< 묶음
        final static public int ItemTypeMax = 0x03;   //!< MAX 인덱스

        /** Get ItemType String
         * @param iType iType
         * @return String
         */
        static public String _GetItemTypeStr(final int iType) {
            // Values other than 0, 1 and 2, including ItemTypeMax, return "오류".
            return (iType == ItemTypeWeight) ? "중량" : (ItemTypeEA == iType) ? "개별" : (ItemTypeSet == iType) ? "세트" : "오류";

        }

    }


    /**
     * ItemKindBundle and ItemKindCase share the value 2, so a stored 2 cannot tell them apart.
     */
    static public class eItemSetKinds {


        final static public int ItemKindNone = 0;
        //!미정의
        final static public int ItemKindEA = 1;
        //!개별
        final static public int ItemKindBundle = 2;
        final static public int ItemKindCase = 2;
        //!케이스(box)
        final static public int ItemKindBox = 3;
        //!묶음
        final static public int ItemKindBOM = 4;
        //!BOM
        final static public int ItemKindMax = 5;



        final static public String IDS_ItemKindEA = "EA";
        //!낱개

        final static public String IDS_ItemKindBundle = "Bundle";
        //!묶음

        final static public String IDS_ItemKindBOM = "BOM";
        //!BOM

        final static public String IDS_ItemKindBox = "Box";
        //!묶음


        /** Get ItemStorageType String@param iType Details@return String @see
         **/
        static public String _GetItemStorageTypeStr(final int iType) {
            // 1 to 4 map to the IDS_ItemKind strings. 2 yields "Bundle" even when it was stored as
            // ItemKindCase. 0, 5 and anything else give "오류".
            return (1 == iType) ? "EA" : (2 == iType) ? "Bundle" : (3 == iType) ? "Box" : (4 == iType) ? "BOM" : (2 == iType) ? "Bundle" : "오류";
        }


    }

    // 매출처 매출타입
    static public class eSupTypeB {


        /**
         * Unknown (0) and Max (5) are bounds, not real types; the label lookup returns "오류" for
         * both.
         */
        final static public int Unknown = 0x00;
        final static public int Direct = 0x01;
        //! 직영
        final static public int Franchise = 0x02;
        //! 가맹점
        final static public int Purchase = 0x03;
        //!구매처 정보
        final static public int Sale = 0x04;
        final static public int Max = 0x05;

        public static String _GetSupTypeBStr(final int iType) {
            // The labels here differ from the comments above: 3 reads "매입처" and 4 reads "매출처".
            return (1 == iType) ? "직영" : (2 == iType) ? "가맹" : (3 == iType) ? "매입처" : (4 == iType) ? "매출처" : "오류";
        }


    }


    // 거래(Trade)형태
    static public class eTradeType {

        final static public int TradeUnknown = 0;
        //!미지정
        final static public int TradeDirect = 0x01;
        //!직영
        final static public int TradeFee = 0x02;
        //!특정
        final static public int TradeRent = 0x03;
        //!임대
        final static public int TradeMax = 0x04;
        //!Max Index

        final static public String IDS_TradeDirect = "직영";

        //!직영
        final static public String IDS_TradeFee = "특정";
        //!특정
        final static public String IDS_TradeRent = "임대";
        //!임대

        /** Get TradeType String :: 거래형태 :: param iType Details@return String@see
         **/
        static public String _GetTradeTypeStr(final int iType) {
            // Any value outside 1 to 3, including 0 and negatives, reads "미지정", never an error
            // label.
            return (1 == iType) ? "직영" : (2 == iType) ? "특정" : (3 == iType) ? "임대" : "미지정";
        }

    }

    /**
     * Every direction is only +1 or -1, so in, purchase and sales-return all equal 1. The value
     * gives the direction, and the caller must know which kind of movement it is.
     */
    static public class eStockInOutType {


        final static public int StockIn = 1;
        //!입고
        final static public int StockOut = -1;
        //!출고

        final static public int PurchaseIn = 1;
        //!매입
        final static public int PurchaseOut = -1;
        //!반품

        final static public int  SalesOut = -1;
        //! 판매
        final static public int   SalesIn = 1;
        //! 반품

        final static public int   ExpenceOut = -1;
        //! 사용매출

        final static public String   IDS_ExpenceOut="사용매출";
        //! 사용매출
        final static public String   IDS_StockIn="입고";
        //! 입고
        final static public String   IDS_StockOut="출고";
        //! 출고

        final static public String   IDS_PurchaseIn="매입";
        //! 매입
        final static public String   IDS_PurchaseOut="반품";
        //! 반품

        final static public String   IDS_SalesOut="판매";
        //! 판매
        final static public String   IDS_SalesIn="반품";
        //! 반품


        /** Get SalesType String :: 판매형태 :: param iType Details@return String@see
         **/
        static public String _GetSalesType(final int iType) {
            // -1 yields "판매", 1 yields "반품", every other value "오류". ExpenceOut is also -1, so it
            // reads as "판매".
            return (-1 == iType) ? "판매" : (1 == iType) ? "반품" : (-1 == iType) ? "사용매출" : "오류";
        }


        /** Get PurchaseType String :: 매입형태 :: param iType Details@return String@see
         **/
        static public String _GetPurchaseType(final int iType) {
            // Only ±1 are accepted; 0 or any other value gives "오류".
            return (-1 == iType) ? "반품" : (1 == iType) ? "매입" : "오류";
        }


    }


    // 서버 전송 상태
    static public class eServerYnType {

        /**
         * SendUnknown has no label and shows as "Error".
         */
        final static public int SendUnknown = -1;
        final static public int SendInvalid = 0;
        //! 신규
        final static public int SendSuccess = 1;
        //! 전송완료
        final static public int SendError = 2;
        //! 전송실패

        /** Get ServerYnType String
         **/
        static public String _GetServerYnTypeStr(final int iType) {
            return (SendInvalid == iType) ? "신규" : (SendSuccess == iType) ? "전송완료" : (SendError == iType) ? "전송실패" : "Error";
        }

    }


    /*
    ** \brief eSiteMove
    **
    **
     */
    static public class eSiteMove {


        /**
         * 6 and 7 are not assigned.
         */
        final static public int SiteMovePurchase = 0;
        //!매입
        final static public int SiteMoveIn = 1;
        //!입고
        final static public int SiteMoveOut = 2;
        //!출고
        final static public int SiteMoveInsideIn = 3;
        //!입고
        final static public int SiteMoveInsideOut = 4;
        //!출고
        final static public int SiteMoveReceive = 5;
        //!반품
        final static public int SiteMoveDiscard = 8;
        //!폐기
        final static public int SiteMoveAdjust = 9;
        //!조정
        final static public int SiteMoveStockInsideOut = 10;
        //!출고
        final static public int SiteMoveCashInOut = 11;
        //!입출금
    }

    // 매출처 소속
    static public class eSiteType {


        /**
         * Site types are read as ranges. 1 is headquarters, 2 and 4 distribution, 3 and 5..99
         * retail, 100..199 franchise, 200..254 delivery-only. SiteDelegateSup (1001) falls in none
         * of these ranges and reads "미정".
         */
        final static public int SiteFranchises = 100;
        //! 가맹점
        final static public int SiteDelegateSup = 1001;
        //! 대리점

        final static public int SiteDeliveryOnly = 200;
        //! 출고처
        final static public int SiteHeadquarter = 0x01;
        //!본부
        final static public int SiteDistribute = 0x02;
        //!물류
        final static public int SiteDistribute4 = 0x04;
        //!물류
        final static public int SiteRetail = 0x03;
        //!지점
        final static public int SiteTypeMax = 0xff;
        //!번호
        final static public String IDS_SiteHeadquarter = "본부";
        //!본부
        final static public String IDS_SiteDistribute = "물류";
        //!물류
        final static public String IDS_SiteRetail = "지점";
        //!지점
        final static public String IDS_SiteFranchises = "가맹점";
        //!가맹점
        final static public String IDS_SiteDeliveryOnly = "출고처";
        //!출고처

        /** Is SiteType SiteDist ::
         **/
        static public boolean _IsSiteDistributeCenter(final int iSiteType) {
            return (SiteDistribute == iSiteType);
        }


        /** Is SiteType SiteDist ::
         **/
        static public boolean _IsSiteDistribute(final int iSiteType) {
            // 2 and 4 both count as distribution, but only 2 counts as a distribution center.
            return ((SiteDistribute == iSiteType) || (SiteDistribute4 == iSiteType));
        }

        /** Is SiteType SiteRetail ::
         **/
        static public boolean _IsSiteRetail(final int iSiteType) {
            // Both bounds are exclusive. 4 counts as distribution, not retail, and 100 is a
            // franchise. Example: 5 and 99 are retail.
            return (SiteRetail == iSiteType || (SiteDistribute4 < iSiteType && iSiteType < SiteFranchises));
        }

        /** Is SiteType SiteFranchise ::
         **/
        static public boolean _IsSiteFranchises(final int iSiteType) {
            // 100 is included and 200 is excluded, so 200 starts delivery-only.
            return (SiteFranchises <= iSiteType && iSiteType < SiteDeliveryOnly);
        }

        /** Is SiteType SiteCenter ::
         **/
        static public boolean _IsSiteCenter(final int iSiteType) {
            return (SiteHeadquarter == iSiteType || _IsSiteDistribute(iSiteType));
        }

        /** Is SiteType DeliveryOnly ::
         **/
        static public boolean _IsSiteDeliveryOnly(final int iSiteType) {
            // 255 (SiteTypeMax) is excluded, as is everything above it.
            return (SiteDeliveryOnly <= iSiteType && iSiteType < SiteTypeMax);
        }

        /** Get SiteType String :: 매장형태 :: param iType Details@return String@see
         **/
        static public String _GetSiteTypeStr(final int iType) {
            // Headquarters is checked first, then distribution, so 4 reads "물류" before the retail
            // range is tried. Values outside every range read "미정".
            return (SiteHeadquarter == iType) ? "본부" : (_IsSiteDistribute(iType)) ? "물류" : (_IsSiteRetail(iType)) ? "지점" : (_IsSiteFranchises(iType)) ? "가맹점" : (_IsSiteDeliveryOnly(iType)) ? "출고처" : "미정";
        }


    }


    // 부가세형태
    static public class eTaxType {


        final static public int TaxFree = 0x00;
        //! 면세
        final static public int TaxVAT = 0x01;
        //! 과세
        final static public int TaxMax = 0x02;
        //! Max

        /** Get TaxType String@brief :: 부가세 구분 :: param  Det@return String @see
         **/
        static public String _GetTaxStr(final int iType) {
            // Only 0 and 1 are explicit. Every other value, including TaxMax, reads "영세".
            return (1 == iType) ? "과세" : (TaxFree == iType) ? "면세" : "영세";
        }


    }


    /**
     * These are shorts, so assigning them to an int field widens them, and comparing against an
     * int literal needs no cast.
     */
    public class eSYNC_FLAG {
        //! DataSync Flag values

        final static public short SYNC_FLAG_UNUSED = -1;
        //! -1
        final static public short SYNC_FLAG_NONE = 0;
        //! 0
        final static public short SYNC_FLAG_NEW = 1;
        //! 1
        final static public short SYNC_FLAG_UPDATE = 2;
        //! 2
        final static public short SYNC_FLAG_MAX = 3;
        //! 3

    }



    /**
     * class / 길이 정의
     */
    public class eGlobalCodeLength {
        /**
         * Limits are character counts for code fields and are not checked here.
         */
        final static public int LEN_CUSTID = 5;         //!! 최대 사업자 NO 길이
        final static public int LEN_HT_ID = 7;          //!! 최대 MemNo 길이
        final static public int LEN_SUP_CODE = 7;       //!! 최대 매출처코드길이(MiD&Site)
        final static public int LEN_DEPT_CODE = 7;      //!! 최대 매출처부서코드길이(Manager ID)
        final static public int LEN_CAT_CODE = 7;       //!! 최대 매출처 InQuery Code

        final static public int LEN_IPV4 = 21;          //!! 최대 IP길이 (IPV4 & IPV6)
        final static public int LEN_IPV6 = 40;          //!! 최대 IP길이16진수            255.255.255.255           ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff
        final static public int LEN_HOSTNAME = 51;      //!! 최대 HostName
        final static public int LEN_PHONE = 21;         //!! 최대 전화번호
        final static public int LEN_PERSONNAME = 21;    //!! 대표자이름
        final static public int LEN_ZIPCODE = 8;        //!! 우편번호길이

        final static public int LEN_BARCODE = 21;         //!! 즉석바코드가 저장되므로
        final static public int LEN_LOCATIONCODE = 9;     //!! 창고 LocationCode
    }

    /**
     * Selects what to write when a date is absent: an empty string, the database date function, or
     * NULL.
     */
    public class eAlternateDateString {
        //! eAlternateDateString

        final static public int ADS_EmptyString = 0;
        //!빈문자
        final static public int ADS_DBFunction = 1;
        //!sysdate
        final static public int ADS_DBNull = 2;
        //!Null
        final static public int ADS_MAX = 3;
        //!FinalMax

    }

}
