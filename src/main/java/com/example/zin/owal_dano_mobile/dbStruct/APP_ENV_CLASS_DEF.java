package com.example.zin.owal_dano_mobile.dbStruct;

/**
 * Bit flags for employee permissions. PERMIT1 values are tested against one int and PERMIT2 values
 * against a second one. A flag is granted when its bit is set, so combine flags with | and test
 * them with &.
 */
public class APP_ENV_CLASS_DEF {
	//################################################################
	//직원권한 모듈번호
	//################################################################
	//작업구분
	public static final int PERMIT1_WORK_MASK = 0xFFFF0000;		//권한 작업 입력값 AND 연산용 MASK
	//관리자(관리자, 부속관리자, 가맹점 사업자, 가맹점 직원)
	public static final int PERMIT1_ACCESS_MASK = 0x0000FFFF;	//접근권한(난수) AND 연산용 MASK
	/**
	 * The low four bits hold the admin roles, and each role has its own bit, so one employee can
	 * hold several. For example, 0x06 means agent and admin, but not system.
	 */
	public static final int PERMIT1_ADMIN_MASK  = 0x0000000F;	//관리권한 AND 연산용 MASK
	public static final int PERMIT1_ADMIN_SYSTEM = 0x00000001;	//시스템 관리자
	public static final int PERMIT1_ADMIN_AGENT = 0x00000002;	//가맹점 대표자
	public static final int PERMIT1_ADMIN_ADMIN = 0x00000004;	//가맹점 관리자
	public static final int PERMIT1_ADMIN_CO_ADMIN = 0x00000008;//가맹점 코사장
	//출력환경
	public static final int PERMIT1_OUTPUT_PRINT = 0x00000010; 	//출력환경(R/P)
	public static final int PERMIT1_OUTPUT_EXCEL = 0x00000020; 	//출력환경(EXCEL)
	public static final int PERMIT1_OUTPUT_SMS   = 0x00000040; 	//출력환경(SMS SEND)
	//미사용 : 0x00000080
	//파트별 (등록)
	public static final int PERMIT1_ITEM_INSERT     = 0x00000100;		//상품등록,삭제권한
	public static final int PERMIT1_ITEM_UPDATE     = 0x00000200;		//상품 수정권한
	public static final int PERMIT1_ITEM_BATCH      = 0x00000400;		//상품 대량입력권한
	public static final int PERMIT1_ITEM_RESERVED	= 0x00000800;		//상품예약
	public static final int PERMIT1_EMPLOYEE_INSERT = 0x00001000;		//직원등록,삭제권한
	public static final int PERMIT1_EMPLOYEE_PERMIT = 0x00002000;		//직원권한부여 권한
	public static final int PERMIT1_CATEGORY_INSERT	= 0x00004000;		//분류등록권한
	public static final int PERMIT1_SUPPLIER_INSERT = 0x00008000;		//거래처 등록 권한
	public static final int PERMIT1_SALEGOAL_INSERT = 0x00010000;		//매출목표 등록 권한
	public static final int PERMIT1_GIFTGIVE_CONFIRM= 0x00020000;		//증정(사은품)지급 승인 권한
	public static final int PERMIT1_MEMBER_MINING   = 0x00040000;		//회원 추출권한
	/**
	 * Written without leading zeros, but these continue the one-bit-per-flag run: 0x80000 is bit
	 * 19, and the values go on up to 0x20000000, which is bit 29.
	 */
	public static final int PERMIT1_MEMBER_POINTSAVE= 0x80000;		//회원 포인트 적립권한
	public static final int PERMIT1_PAYMENT_INSERT  = 0x100000;		//결제 등록권한
	public static final int PERMIT1_PAYMENT_CONFIRM = 0x200000;		//결제 승인권한
	public static final int PERMIT1_PAYMENT_DELETE  = 0x400000;		//결제 삭제권한
	public static final int PERMIT1_PAYMENT_CLOSED  = 0x800000;		//결제 마감처리
	/**
	 * This flag is bit 25 and the stock inventory flag below is bit 24. Their listing order does
	 * not follow the bit order, but no two flags share a bit.
	 */
	public static final int PERMIT1_MONTH_INVENORY_ITEM = 0x2000000;		//월감모의 권한
	public static final int PERMIT1_STOCK_INVENTORY_ITEM= 0x1000000;		//재고실사 반영권한
	public static final int PERMIT1_VOUCHER_INSERT      = 0x4000000;		//전표 등록권한
	public static final int PERMIT1_VOUCHER_DELETE      = 0x8000000;		//전표 삭제권한
	public static final int PERMIT1_SUBSCRIPTION_INSERT = 0x10000000;		//구독 등록권한
	public static final int PERMIT1_SUBSCRIPTION_EXPIRE = 0x20000000;		//구독 만료권한
	
	/**
	 * Tests only bit 0x01, so it is true for any value with that bit set, whatever other bits it
	 * has.
	 */
	public static final boolean _IsSystem(int nEmpPermit) {
		return (nEmpPermit&0x01)>0?true:false;
	}
	
	public static final boolean _IsAgent(int nEmpPermit) {
		return (nEmpPermit&0x02)>0?true:false;
	}
	
	public static final boolean _IsAdmin(int nEmpPermit) {
		// True if any of the four role bits is set. So agent, admin, co-admin and system all
		// count. For example, 0x08 gives true and 0x10 gives false.
		return (nEmpPermit&0x0F)>0?true:false;
	}
	
	
	//################################################################
	//매입 오더, 반출입, 실사, 판매 등 원장권한 모두 공간
	//################################################################
	//오더
	public static final int PERMIT2_ORDER_INSERT		= 0x00000001;
	/**
	 * Each ledger area uses one four-bit group in the order insert, confirm, delete, then purchase
	 * or reserved. The group for order is 0x1 to 0x8, and the group for stock is 0x01000000 to
	 * 0x08000000.
	 */
	public static final int PERMIT2_ORDER_CONFIRM		= 0x00000002;
	public static final int PERMIT2_ORDER_DELETE		= 0x00000004;
	public static final int PERMIT2_ORDER_PURCHASE		= 0x00000008;
	//오더제외
	public static final int PERMIT2_PURCHASE_INSERT		= 0x00000010;
	public static final int PERMIT2_PURCHASE_CONFIRM	= 0x00000020;
	public static final int PERMIT2_PURCHASE_DELETE		= 0x00000040;
	public static final int PERMIT2_PURCHASE_RESERVED   = 0x00000080;
	//송수신
	public static final int PERMIT2_SENDRECV_INSERT		= 0x00000100;
	public static final int PERMIT2_SENDRECV_CONFIRM	= 0x00000200;
	public static final int PERMIT2_SENDRECV_DELETE		= 0x00000400;
	public static final int PERMIT2_SENDRECV_RESERVED	= 0x00000800;
	//창고이동
	public static final int PERMIT2_MOVE_INSERT			= 0x00001000;
	public static final int PERMIT2_MOVE_CONFIRM		= 0x00002000;
	public static final int PERMIT2_MOVE_DELETE			= 0x00004000;
	public static final int PERMIT2_MOVE_RESERVED		= 0x00008000;
	//재고조정
	public static final int PERMIT2_ADJUST_INSERT		= 0x00010000;
	public static final int PERMIT2_ADJUST_CONFIRM		= 0x00020000;
	public static final int PERMIT2_ADJUST_DELETE		= 0x00040000;
	public static final int PERMIT2_ADJUST_RESERVED		= 0x00080000;
	//재고폐기
	public static final int PERMIT2_DISUSE_INSERT		= 0x00100000;
	public static final int PERMIT2_DISUSE_CONFIRM		= 0x00200000;
	public static final int PERMIT2_DISUSE_DELETE		= 0x00400000;
	public static final int PERMIT2_DISUSE_RESERVED		= 0x00800000;
	//재고반영
	public static final int PERMIT2_STOCK_INSERT		= 0x01000000;
	public static final int PERMIT2_STOCK_CONFIRM		= 0x02000000;
	public static final int PERMIT2_STOCK_DELETE		= 0x04000000;
	public static final int PERMIT2_STOCK_RESERVED		= 0x08000000;
	
}
