/*
 * Gathers the numeric codes of the KDC device protocol as static fields: frame header bytes,
 * command codes, event codes, option and flag values, and return codes. The class has no methods
 * and no instance state, so it works only as a lookup table of values. Command codes, header bytes
 * and a few internal values are package-private, while event codes, options and return codes are
 * public for code outside the package. Most groups share a high byte, so a code's family shows in
 * its upper eight bits; for example, 0x0201 and 0x0202 both sit in the 0x02xx card-read events.
 */
package pelvatia.kdc.sdk;

/**
 * Only the implicit default constructor exists, so an instance would carry nothing; fields are
 * reached through the class name.
 */
public class KPOSConstants {
    // Header Codes
    static final byte HEADER_STX                                        = 0x02;
    /**
     * Request, response and event headers differ only in this second byte; the first byte comes
     * from HEADER_STX in each case.
     */
    static final byte HEADER_REQ                                        = 0x51; // 'Q'
    static final byte HEADER_RES                                        = 0x53; // 'S'
    static final byte HEADER_EVT                                        = 0x45; // 'E'

    // HEADER
    static final byte[] HEADER_REQ_BYTES    = {HEADER_STX, HEADER_REQ};
    /**
     * Each prefix pairs STX with a kind byte, so HEADER_RES_BYTES is {0x02, 0x53} and
     * HEADER_EVT_BYTES is {0x02, 0x45}; the second byte alone tells the three kinds apart.
     */
    static final byte[] HEADER_RES_BYTES    = {HEADER_STX, HEADER_RES};
    static final byte[] HEADER_EVT_BYTES    = {HEADER_STX, HEADER_EVT};
    /**
     * The final modifier fixes only the array reference, not its elements, and the same holds for
     * the three header arrays above.
     */
    static final byte[] RESERVED_4BYTES     = {0x00, 0x00, 0x00, 0x00};

    // COMMANDS
    static final short CMD_CLEAR_DISPLAY                                = (short)0x4102;
    /**
     * Display and keypad commands share high byte 0x41, and every command value here is below
     * 0x8000, so the (short) cast keeps it positive (0x4102 stays 16642). Lines are not in value
     * order, since DISPLAY_TITLE 0x4101 sits below CLEAR_DISPLAY 0x4102, so match codes by value
     * rather than by position.
     */
    static final short CMD_DISPLAY_TITLE                                = (short)0x4101;
    static final short CMD_SELECT_ITEM                                  = (short)0x4103;
    static final short CMD_ENTER_VALUE                                  = (short)0x4104;
    static final short CMD_READ_DATA                                    = (short)0x4105;
    static final short CMD_CANCEL_READ_DATA                             = (short)0x4106;
    static final short CMD_CONFIRM_AMOUNT                               = (short)0x4107;
    static final short CMD_ENTER_TIP_AMOUNT                             = (short)0x4108;
    static final short CMD_CONFIRM_TOTAL_AMOUNT                         = (short)0x4109;
    static final short CMD_FIND_MY_KDC                                  = (short)0x410A;
    static final short CMD_SCAN_BARCODE                                 = (short)0x410B;
    static final short CMD_SET_DISPLAY                                  = (short)0x410C;
    /**
     * Disable is 0x410F, above both enable variants 0x410D and 0x410E, so this enable and disable
     * pair is not adjacent in value.
     */
    static final short CMD_DISABLE_KEYPAD                               = (short)0x410F;
    static final short CMD_ENABLE_KEYPAD                                = (short)0x410D;
    static final short CMD_ENABLE_KEYPAD_EVENT_ONLY                     = (short)0x410E;

    /**
     * Reader and alarm switches use high byte 0x46, where each enable is odd and its disable is
     * the next even value: MSR 0x4601 and 0x4602, NFC 0x4603 and 0x4604, card reader 0x4605 and
     * 0x4606, battery alarm 0x4607 and 0x4608.
     */
    static final short CMD_ENABLE_MSR                                   = (short)0x4601;
    static final short CMD_DISABLE_MSR                                  = (short)0x4602;
    static final short CMD_ENABLE_NFC                                   = (short)0x4603;
    static final short CMD_DISABLE_NFC                                  = (short)0x4604;
    static final short CMD_ENABLE_CARD_READER                           = (short)0x4605;
    static final short CMD_DISABLE_CARD_READER                          = (short)0x4606;

    static final short CMD_ENABLE_BATTERY_ALARM                         = (short)0x4607;
    static final short CMD_DISABLE_BATTERY_ALARM                        = (short)0x4608;
    /**
     * Set and get option commands are paired apart from the switches. MSCARD set 0x4625 is next to
     * get 0x4626, EMV card set 0x4629 is next to get 0x462A, and keypad menu entry 0x4628 sits
     * between the pairs.
     */
    static final short CMD_SET_MSCARD_OPTIONS                           = (short)0x4625;
    static final short CMD_SET_EMV_CARD_OPTIONS                         = (short)0x4629;
    static final short CMD_SET_MENU_ENTRY_USING_KEYPAD                  = (short)0x4628;

    static final short CMD_GET_MSCARD_OPTIONS                           = (short)0x4626;
    static final short CMD_GET_EMV_CARD_OPTIONS                         = (short)0x462A;
    /**
     * The hardware model query 0x462B continues straight after the EMV get 0x462A, and the run
     * carries on through 0x4630 below.
     */
    static final short CMD_GET_HW_MODEL_NUMBER                          = (short)0x462B;

    /**
     * Card read and cancel move to high byte 0x50, shared with PIN entry 0x5005 and 0x5006 and
     * with the EMV commands further down.
     */
    static final short CMD_READ_CARD                                    = (short)0x5003;
    static final short CMD_CANCEL_READ_CARD                             = (short)0x5004;

    /**
     * Device status 0x4620 starts the 0x462x block; beep set 0x4621 and get 0x4622 are adjacent.
     */
    static final short CMD_GET_DEVICE_STATUS                            = (short)0x4620;
    static final short CMD_SET_BEEP_SOUND                               = (short)0x4621;
    static final short CMD_GET_BEEP_SOUND                               = (short)0x4622;

    /**
     * Seed and date-time commands run 0x462C to 0x4630 without gaps, so the low byte rolls from
     * 0x2F to 0x30 at the KICC KCV query.
     */
    static final short CMD_SET_ENCRYPT_SEED_DATA                        = (short)0x462C;
    static final short CMD_SET_DATE_TIME                                = (short)0x462D;

    static final short CMD_GET_DATE_TIME	                            = (short)0x462E;
    static final short CMD_GET_KCVS	                                    = (short)0x462F;
    static final short CMD_GET_KCVS_KICC	                            = (short)0x4630;



    /**
     * Two more command groups use high bytes 0x45 and 0x42; within 0x45 the verify command 0x4504
     * is listed before the integrity check 0x4503.
     */
    static final short CMD_KTC_VERIFY_POS_TERMINAL                      = (short)0x4504;
    static final short CMD_CHECK_KDC_INTEGRITY                          = (short)0x4503;
    /**
     * The five KICC key commands are consecutive from 0x4201 to 0x4205.
     */
    static final short CMD_KICC_LOAD_PINBLOCK_ENCRYPTION_KEY            = (short)0x4201;
    static final short CMD_KICC_GET_SESSION_KEY_FOR_PUBLIC_KEY          = (short)0x4202;
    static final short CMD_KICC_LOAD_IPEK_PUBLICKEY                     = (short)0x4203;
    static final short CMD_KICC_GET_SESSION_KEY_FOR_IPEK                = (short)0x4204;
    static final short CMD_KICC_LOAD_IPEK                               = (short)0x4205;

    // PIN Entry
    static final short CMD_ENTER_PIN                                    = (short)0x5005;
    static final short CMD_CANCEL_ENTER_PIN                             = (short)0x5006;

    // EMV Commands
    static final short CMD_INITIATE_EMV_TRANSACTION                     = (short)0x500F;
    static final short CMD_SELECT_EMV_APPLICATION                       = (short)0x500E;
    static final short CMD_STOP_EMV_CL_TRANSACTION                      = (short)0x500D;
    static final short CMD_READ_EMV_CL_CARD                             = (short)0x500B;
    static final short CMD_REPLY_EMV_TRANSACTION                        = (short)0x500A;	// to return EMV processing result
    static final short CMD_SELECT_APP_INITIATE_EMV_TRANSACTION          = (short)0x5009;

    // EMV Q/A Commands
    static final short CMD_READ_IC_CASH	                                = (short)0x5011;
    static final short CMD_SELECT_IC_CASH_ACCOUNT                       = (short)0x5012;

    // Key Management Commands
    static final short CMD_BEGIN_RKL_MODE                               = (short)0x4701;
    static final short CMD_END_RKL_MODE                                 = (short)0x4702;
    static final short CMD_GET_KDC_SN_SIGN                              = (short)0x4703;
    static final short CMD_GET_KDC_PK_SIGN                              = (short)0x4704;
    static final short CMD_LOAD_HSM_PK_SIGN                             = (short)0x4705;
    static final short CMD_GET_KDC_RANDOM_NUMBER                        = (short)0x4706;
    static final short CMD_LOAD_DUKPT_KEY_RSA                           = (short)0x4707;
    static final short CMD_LOAD_FIXED_KEY_RSA                           = (short)0x4708;

    // Events
    public static final short EVT_TIMEOUT                               = (short)0x0101;
    public static final short EVT_CANCELLED                             = (short)0x0102;
    public static final short EVT_CARD_SWIPED                           = (short)0x0103;
    public static final short EVT_EMV_CARD_INSERTED                     = (short)0x0104;
    public static final short EVT_EMV_CARD_TAPPED                       = (short)0x0105;
    public static final short EVT_CARD_READ_FAILED                      = (short)0x0106;
    public static final short EVT_PINBLOCK_GENERATED                    = (short)0x0107;
    public static final short EVT_PINBLOCK_GENERATION_FAILED            = (short)0x0108;
    public static final short EVT_SIGNATURE_CAPTURED                    = (short)0x0109;
    public static final short EVT_SIGNATURE_CAPTURE_FAILED              = (short)0x010A;


    /**
     * Codes 0x0111 and 0x0112 have no constant, so the 0x01xx range has gaps rather than a
     * continuous run.
     */
    public static final short EVT_BARCODE_SCANNED                       = (short)0x010B;
    public static final short EVT_NFC_CARD_TAPPED                       = (short)0x010C;
    public static final short EVT_ITEM_SELECTED                         = (short)0x010D;
    public static final short EVT_VALUE_ENTERED                         = (short)0x010E;
    public static final short EVT_CONFIRMED                             = (short)0x010F;
    public static final short EVT_TIP_ENTERED                           = (short)0x0110;

    public static final short EVT_BARCODE_SCAN_FAILED                   = (short)0x0113;
    public static final short EVT_EMV_TRANSACTION_REQUESTED             = (short)0x0114;
    public static final short EVT_EMV_TRANSACTION_FAILED                = (short)0x0115;

    public static final short EVT_CARD_SWIPED_ENCRYPTED                 = (short)0x0116;
    /**
     * Confirmed 0x011A is listed above reversed 0x0119, and 0x0117 and 0x0118 are unassigned, so
     * file order does not follow value here either.
     */
    public static final short EVT_EMV_TRANSACTION_CONFIRMED             = (short)0x011A;
    public static final short EVT_EMV_TRANSACTION_REVERSED              = (short)0x0119;

    public static final short EVT_EMV_PAYPASS_MSG_SIGNAL                = (short)0x011B;
    public static final short EVT_EMV_PAYPASS_OUT_SIGNAL                = (short)0x011C;
    public static final short EVT_EMV_PAYWAVE_CLEARING_RECORDS          = (short)0x011D;
    public static final short EVT_EMV_CT_DATA_READ                      = (short)0x011E;
    public static final short EVT_EMV_CARD_REMOVED                      = (short)0x011F;


    /**
     * Nothing is declared for 0x0120 or 0x0121; the fallback event 0x0123 follows card removed
     * 0x011F.
     */
    public static final short EVT_EMV_FALLBACK_TRIGGERED                = (short)0x0123;
    public static final short EVT_CARD_SWIPED_PINBLOCK_GENERATED_SSG    = (short)0x0124;


    /**
     * Key pressed 0x0125 and battery low 0x0126 continue the 0x01xx group, which IC cash events at
     * 0x0127 and 0x0128 extend below.
     */
    public static final short EVT_KEY_PRESSED                           = (short)0x0125;

    public static final short EVT_BATTERY_LOW                           = (short)0x0126;


    /**
     * 0x0122 is declared apart from its neighbours 0x0123 and 0x0125 but belongs to the same
     * 0x01xx group.
     */
    public static final short EVT_IC_CARD_SWIPED                        = (short)0x0122;

    /**
     * Card-read events use group 0x02xx and PIN-entry events use 0x03xx, mirroring the general
     * pair: low byte 0x01 is timeout and 0x02 is cancel, as in 0x0201 and 0x0202.
     */
    public static final short EVT_CANCELLED_CARD_READ                   = (short)0x0202;
    public static final short EVT_TIMEOUT_CARD_READ                     = (short)0x0201;

    public static final short EVT_CANCELLED_PIN_ENTRY                   = (short)0x0302;
    public static final short EVT_TIMEOUT_PIN_ENTRY                     = (short)0x0301;




    public static final short EVT_IC_CASH_READ_COMPLETED			    = (short)0x0127;
    public static final short EVT_IC_CASH_MULTI_ACCOUNT_READ		    = (short)0x0128;

    /**
     * Only levels 0x01 and 0x03 are defined and 0x02 has no constant, unlike the key-tone scale
     * below, which covers every step from 0x00 to 0x03.
     */
    public static final short BEEP_VOLUME_LOW                           = 0x01;
    public static final short BEEP_VOLUME_HIGH                          = 0x03;

    // Key tone
    public static final short KEYTONE_NONE                              = 0x00;
    public static final short KEYTONE_LOW                               = 0x01;
    public static final short KEYTONE_MEDUIM                            = 0x02;
    public static final short KEYTONE_HIGH                              = 0x03;

    /**
     * Read targets are single distinct bits from 0x0001 to 0x0010, so several can be ORed together
     * and tested with AND; for example, MSR | NFC gives 0x0005.
     */
    public static final short READ_DATA_TARGET_MSR                      = 0x0001;
    public static final short READ_DATA_TARGET_BARCODE                  = 0x0002;
    public static final short READ_DATA_TARGET_NFC                      = 0x0004;
    public static final short READ_DATA_TARGET_NUMERIC_KEYPAD           = 0x0008;
    public static final short READ_DATA_TARGET_ALPHANUMERIC_KEYPAD      = 0x0010;
    /**
     * Key codes are whole values, not bits, and they reuse numbers from the target flags: CLEAR
     * 0x0008 equals NUMERIC_KEYPAD, and CANCEL 0x0018 equals NUMERIC_KEYPAD | ALPHANUMERIC_KEYPAD.
     * A value alone doesn't show which set it came from.
     */
    public static final short KEYPAD_CANCEL_KEY                         = 0x0018;
    public static final short KEYPAD_CLEAR_KEY                          = 0x0008;
    public static final short KEYPAD_ENTER_KEY                          = 0x000D;

    // EMV Transaction Types
    public static final short EMV_TRANS_PURCHASE                        = 0x0000;	// Purchase (Default)
    /**
     * Transaction types are whole values rather than flags; 0x0009 has bits 0x0001 and 0x0008 set,
     * so it has to be compared as a whole.
     */
    public static final short EMV_TRANS_PURCHASE_WITH_CASHBACK          = 0x0009;	// Purchase with cashback
    public static final short EMV_TRANS_REFUND                          = 0x0014;	// Refund

    // EMV Online PIN
    public static final short EMV_CL_ONLINE_PIN_DISABLED                = 0;
    public static final short EMV_CL_ONLINE_PIN_ENABLED                 = 1;
    public static final short EMV_CL_ONLINE_PIN_NOTUSED                 = 2;

    // EMV Tracking Activities
    public static final short EMV_CL_TRACK_DATA_ACTIVITY_TRACK1         = 1;
    public static final short EMV_CL_TRACK_DATA_ACTIVITY_TRACK2         = 2;

    // EMV Fallback reason
    public static final short EMV_FALLBACK_IC_MALFUNCTION               = 1;	//	IC インタフェースの異常
    /**
     * Fallback reasons are plain values from 1 to 5, and none of them is zero.
     */
    public static final short EMV_FALLBACK_POWER_ON_FAIL                = 2;	//	原因不明の IC 処理エラー
    public static final short EMV_FALLBACK_BUILD_CANDIDATE_FAIL         = 3;	//	対応アプリなし
    public static final short EMV_FALLBACK_CHIP_DATA_READ_FAIL          = 4;	//	ChipData 読み取り失敗
    public static final short EMV_FALLBACK_TRACK2_DATA_MISSING          = 5;	//	TAG5A（PAN）が読めない、または0埋め

    // Digest methods
    public static final short DIGEST_SHA256                             = 0x0001;

    // EMV Additional Operation
    public static final short EMV_ADDITIONAL_OP_NONE                    = 0x0;        // NO OPT
    /**
     * Additional operations are bit flags over NONE 0x0, so BYPASSPIN | FORCED_ONLINE is 0x3, and
     * adding FORCED_SUCCESSPIN gives 0x7, with each bit testable on its own.
     */
    public static final short EMV_ADDITIONAL_OP_BYPASSPIN               = 0x1;        // PIN Bypass
    public static final short EMV_ADDITIONAL_OP_FORCED_ONLINE           = 0x2;        // Force OnLine
    public static final short EMV_ADDITIONAL_OP_FORCED_SUCCESSPIN       = 0x4;        // Force Success after PIN entry

    /**
     * Title codes count down from 0x37 to 0x30 across these lines, while TITLE_NONE 0x00 lies
     * outside that range.
     */
    public static final short TITLE_ENTER_7DIGIT_ID                     = 0x37;
    public static final short TITLE_ENTER_PHONE                         = 0x36;
    public static final short TITLE_ENTER_CARD_PHONE                    = 0x35;
    public static final short TITLE_ENTER_PIN                           = 0x34;
    public static final short TITLE_DISCOUNT_CARD                       = 0x33;

    public static final short TITLE_MEMBERSHIP_CARD                     = 0x32;
    public static final short TITLE_CASH_RECEIPT_CARD                   = 0x31;
    public static final short TITLE_EMPLYOEE_CARD                       = 0x30;
    public static final short TITLE_NONE                                = 0x00;

    /**
     * PIN block formats are sequential values 0 to 3, and the KICC format continues the count at
     * 4.
     */
    public static final short PINBLOCK_FORMAT0                          = 0;
    public static final short PINBLOCK_FORMAT1                          = 1;
    public static final short PINBLOCK_FORMAT2                          = 2;
    public static final short PINBLOCK_FORMAT3                          = 3;

    public static final short PINBLOCK_FORMAT_KICC                      = 4;


    public static final short RKL_TARGET_CARD_ENCRYPTION                = 0x0001;
    public static final short RKL_TARGET_PIN_ENCRYPTION                 = 0x0002;

    // Encryption Spec.
    public static final short ENCRYPTION_SPEC_NONE                      = 0x0000;
    public static final short ENCRYPTION_SPEC_1                         = 0x0001;
    public static final short ENCRYPTION_SPEC_2                         = 0x0002;

    // Return Code
    public static final int RCODE_SUCCESS                               = 0x0000;
    /**
     * Return codes are int, unlike the short fields above. SUCCESS is 0 and every other return
     * code is nonzero, so a zero test picks out success. The high byte groups the rest: 0x00xx
     * holds 0x0001 to 0x0004, then 0x01xx, 0x02xx, 0x03xx EMV, 0x04xx contactless and 0x05xx KICC.
     */
    public static final int RCODE_ERROR                                 = 0x0100;
    public static final int RCODE_NO_RESPONSE                           = 0x0001;
    public static final int RCODE_NO_CONNECTED_DEVICE                   = 0x0002;
    public static final int RCODE_DEVICE_BUSY                           = 0x0003;
    public static final int RCODE_INVALID_RESPONSE                      = 0x0004;

    /**
     * The 0x02xx codes run consecutively from 0x0201 to 0x0212 across the following lines, though
     * some 0x01xx codes are interleaved with them.
     */
    public static final int RCODE_INVALID_STATE                         = 0x0201;
    public static final int RCODE_INVALID_PARAMETER                     = 0x0202;
    /**
     * INTERNAL_ERROR 0x0102 is declared among 0x02xx codes but belongs to the 0x01xx group, like
     * NOT_SUPPORT, INSUFFICIENT_MEMORY and CRC_ERROR.
     */
    public static final int RCODE_INTERNAL_ERROR                        = 0x0102;

    public static final int RCODE_NOT_SUPPORT                           = 0x0103;
    public static final int RCODE_INSUFFICIENT_MEMORY                   = 0x0104;
    public static final int RCODE_CRC_ERROR                             = 0x0101;
    public static final int RCODE_DEVICE_ERROR                          = 0x0203;

    public static final int RCODE_KEY_NOT_FOUND                         = 0x0204;
    public static final int RCODE_PINPAD_SKIMMER_DETECTED               = 0x0205;
    public static final int RCODE_ENCRYPTION_FAILED                     = 0x0206;

    public static final int RCODE_COMPROMISED                           = 0x0207;
    public static final int RCODE_NOT_VERIFIED                          = 0x0208;
    public static final int RCODE_NO_ENCRYPT_SEED                       = 0x0209;

    public static final int RCODE_RSA_INITIALIZE_FAILED                 = 0x020A;

    public static final int RCODE_RSA_LOAD_FAILED                       = 0x020B;

    public static final int RCODE_RSA_ENCRYPTION_FAILED                 = 0x020C;
    public static final int RCODE_AES_INITIALIZE_FAILED                 = 0x020D;

    public static final int RCODE_DUKPT_LOAD_FAILED                     = 0x020E;

    public static final int RCODE_DIGEST_INITIALIZE_FAILED              = 0x020F;

    public static final int RCODE_DIGEST_PROCESS_FAILED                 = 0x0210;

    public static final int RCODE_DIGEST_VALUE_MISMATCHED               = 0x0211;

    public static final int RCODE_KEY_ALLOCATION_FAILED                 = 0x0212;

    /**
     * KICC result codes are consecutive from 0x0501 to 0x0506.
     */
    public static final int RCODE_KICC_VAN_CODE_MISMATCHED              = 0x0501;
    public static final int RCODE_KICC_SEQ_NUM_FAILED                   = 0x0502;
    public static final int RCODE_KICC_DATA_LENGTH_FAILED               = 0x0503;
    public static final int RCODE_KICC_INVALID_PARAMETER                = 0x0504;
    public static final int RCODE_KICC_KEY_SLOT_FULL                    = 0x0505;
    public static final int RCODE_KICC_RSA_KEY_NOT_FOUND                = 0x0506;

    // EMV
    public static final int RCODE_EMV_READ_CARD_FAILED                  = 0x0301;
    /**
     * The EMV group starts at 0x0300 for declined and runs through 0x0310 with no gaps, although
     * READ_CARD_FAILED 0x0301 is listed first.
     */
    public static final int RCODE_EMV_DECLINED                          = 0x0300;
    public static final int RCODE_EMV_BUILD_CANDIDATE_FAILED            = 0x0302;
    public static final int RCODE_EMV_TRY_NEXT_APPLICATION              = 0x0303;
    public static final int RCODE_EMV_CARD_ERROR                        = 0x0304;
    public static final int RCODE_EMV_CARD_BLOCKED                      = 0x0305;
    public static final int RCODE_EMV_TRANSACTION_NOT_ACCEPTED          = 0x0306;
    public static final int RCODE_EMV_PAN_MISMATCHED                    = 0x0307;
    public static final int RCODE_EMV_EXPIRY_DATE_MISMATCHED            = 0x0308;
    public static final int RCODE_EMV_TRANSACTION_NOT_VALID             = 0x0309;
    public static final int RCODE_EMV_CHECKSUM_ERROR                    = 0x030A;
    public static final int RCODE_EMV_TRANSACTION_REVERSAL              = 0x030B;
    public static final int RCODE_EMV_PROTOCOL_ERROR                    = 0x030C;
    public static final int RCODE_EMV_SELECT_APP_FAILED                 = 0x030D;
    public static final int RCODE_EMV_POWER_ON_FAILED                   = 0x030E;
    public static final int RCODE_EMV_ABORT_TRANSACTION                 = 0x030F;
    public static final int RCODE_EMV_PROCESSING_ERROR                  = 0x0310;

    // EMV Contactless
    public static final int RCODE_EMV_CL_TRY_AGAIN                      = 0x0401;
    /**
     * Contactless retry codes take 0x0401 to 0x0403.
     */
    public static final int RCODE_EMV_CL_TRY_ANOTHER_INTERFACE          = 0x0402;
    public static final int RCODE_EMV_CL_TRY_ANOTHER_CARD               = 0x0403;


    /**
     * These values are stored as short so they stay positive, 128 and 144; a signed byte would
     * read 0x80 and 0x90 as -128 and -112.
     */
    public static final short POS_ENTRY_MODE_FALLABACK_MS               = 0x80;
    public static final short POS_ENTRY_MODE_MS                         = 0x90;


    // Others
    public static final short CARD_TYPE_MAGNETIC                        = 0x01;
    /**
     * Card types are distinct bits, so a mix such as contact | contactless gives 0x06.
     */
    public static final short CARD_TYPE_EMV_CONTACT                     = 0x02;
    public static final short CARD_TYPE_EMV_CONTACTLESS                 = 0x04;

    /**
     * Encryption modes are sequential values 0x0000 to 0x0004 rather than single bits.
     */
    public static final short CARD_DATA_ENCRYPTION_NONE                 = 0x0000;
    public static final short CARD_DATA_ENCRYPTION_TDES                 = 0x0001;
    public static final short CARD_DATA_ENCRYPTION_AES128               = 0x0002;
    public static final short CARD_DATA_ENCRYPTION_AES196               = 0x0003;
    public static final short CARD_DATA_ENCRYPTION_AES256               = 0x0004;

    /**
     * These package-private flags number NFC as 0x0002, while CARD_TYPE_EMV_CONTACTLESS above is
     * 0x04, so the two sets can't be swapped for each other.
     */
    static final short CARD_ENABLED_MSR                                 = 0x0001;
    static final short CARD_ENABLED_NFC                                 = 0x0002;

    static byte[] SEQUENCE_HEADER = {
            (byte)0x30, (byte)0x82, (byte)0x01, (byte)0x22,//Sequence
            (byte)0x30, (byte)0x0d,//Sequence
            (byte)0x06, (byte)0x09,//OID Object ID
            (byte)0x2a, (byte)0x86, (byte)0x48, (byte)0x86,
            (byte)0xf7, (byte)0x0d, (byte)0x01, (byte)0x01,
            (byte)0x01, (byte)0x05, (byte)0x00, (byte)0x03,//BIT string
            (byte)0x82, (byte)0x01, (byte)0x0f,//Number of bytes to follow : 271 (includes padding)
            (byte)0x00
    };

    /**
     * This is the only int limit among the constants; 1000 is a count, not a protocol code.
     */
    static final int MAX_NUMBER_OF_PAUSES_BETWEEN_BYTE_IO_WAITING_FOR_A_COMMAND_POS = 1000;
}
