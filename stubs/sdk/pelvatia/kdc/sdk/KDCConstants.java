// Stands in for the KDC scanner SDK's constants class (not served by any registry): the nested
// enums that the SDK's own files name, with the constants and methods they use.
package pelvatia.kdc.sdk;

import java.util.ArrayList;
import java.util.Arrays;

public class KDCConstants {

    public enum DataType {
    }

    public enum NFCTag {
        NDEF_TYPE1, NDEF_TYPE2, RFID, CALYPSO, MIFARE_4K, TYPE_A, TYPE_B, FELICA, JEWEL, MIFARE_1K,
        MIFARE_UL_C, MIFARE_UL, MIFARE_DESFIRE, ISO15693, UNDEFINED
    }

    /**
     * A symbology's bit number is its code in KDCData's maps: the laser map for 1D models (GetBitL)
     * and the camera map for 2D models (GetBitC). A symbology missing from a map has bit -1, which
     * masks nothing. The OCR modes are no bits but a value in the last byte (see KDCSymbology).
     * GetType groups them: 0 linear, 1 two-dimensional, 2 postal, 3 OCR.
     */
    public enum Symbology {
        AUSTRALIAN_POST(2), AZTEC_CODE(1), BOOKLANDEAN(0), BRITISH_POST(2), CANADIAN_POST(2),
        CHINA_POST(0), CODABAR(0), CODABLOCK_F(1), CODE11(0), CODE128(0), CODE16K(1), CODE32(0),
        CODE35(0), CODE39(0), CODE49(1), CODE93(0), DATA_MATRIX(1), DRIVER_LICENSE(1), EAN13(0),
        EAN8(0), GS1128(0), GS1_EXPANDED(0), GS1_LIMITED(0), GS1_OMNI(0), HANXIN(1), I2OF5(0),
        ITF14(0), JAPANESE_POST(2), KIX_POST(2), KOREA_POST(2), MATRIX2OF5(0), MAXICODE(1),
        MICROPDF417(1), MSI(0), OCR(3), OCR_A(3), OCR_B(3), OCR_MICR_E13B(3), OCR_OFF(3),
        OCR_SEMI_FONT(3), OCR_US_CURRENCY(3), PDF417(1), PLANET_CODE(2), PLESSEY_CODE(0),
        POSICODE(1), POSTNET(2), QR_CODE(1), S2OF5IATA(0), TCL39(1), TELEPEN(0), TRIOPTIC(0),
        UNDEFINED(-1), UPCA(0), UPCE(0), VERICODE(1);

        private static final Symbology[] OCR_MODES = { OCR_OFF, OCR_A, OCR_B, OCR_US_CURRENCY, OCR_MICR_E13B, OCR_SEMI_FONT };

        private final int _type;

        Symbology(int type) {
            _type = type;
        }

        public int GetType() {
            return _type;
        }

        public int GetBitL() {
            return this == UNDEFINED ? -1 : Arrays.asList(KDCData._laserSymbologyMap).indexOf(this);
        }

        public int GetBitC() {
            return this == UNDEFINED ? -1 : Arrays.asList(KDCData._cameraSymbologyMap).indexOf(this);
        }

        public static ArrayList<Symbology> GetAllSymbologiesBitL() {
            return withBits(KDCData._laserSymbologyMap);
        }

        public static ArrayList<Symbology> GetAllSymbologiesBitC() {
            ArrayList<Symbology> all = withBits(KDCData._cameraSymbologyMap);
            all.addAll(Arrays.asList(OCR_MODES));
            return all;
        }

        public static Symbology GetSymbologyBitL(byte bit) {
            return fromBit(KDCData._laserSymbologyMap, bit);
        }

        public static Symbology GetSymbologyBitC(byte bit) {
            return fromBit(KDCData._cameraSymbologyMap, bit);
        }

        private static ArrayList<Symbology> withBits(Symbology[] map) {
            ArrayList<Symbology> list = new ArrayList<Symbology>();
            for (Symbology symbology : map) {
                if (symbology != UNDEFINED) {
                    list.add(symbology);
                }
            }
            return list;
        }

        private static Symbology fromBit(Symbology[] map, byte bit) {
            int index = bit & 0xFF;
            return index < map.length ? map[index] : UNDEFINED;
        }
    }

    /** The ordinal is the track's bit in the last track byte, so the order is fixed. */
    public enum MSRTrack {
        TRACK1, TRACK2, TRACK3
    }

    public enum MSRTrackSeparator {
        NONE
    }

    /**
     * The model number is the serial number's third character; a model's place in KDCDeviceInfo's
     * table is that character's place in 0-9A-Z. UNKNOWN has none, so no serial matches it. The
     * features follow the model name: C marks a camera (2D) model, and the UHF, CDMA and WiFi
     * suffixes their radios. No model name tells of MSR, NFC, GPS or POS, so those stay off.
     */
    public enum ModelConfig {
        KDC100("0"), KDC200("1"), UNKNOWN(""), KDC300("3"), KDC250("5"), KDC410("6"), KDC420("7"),
        KDC415("8"), KDC425("9"), KDC430("A"), KDC350L("C"), KDC350C("D"), KDC450("E"),
        KDC350L2("H"), KDC350C2("I"), KDC415R2("J"), KDC425R2("K"), KDC411("L"), KDC421("M"),
        KDC350C2KT("N"), KDC20("O"), KDC20i("P"), KDC30("Q"), KDC30i("R"), KBMXP67("S"),
        KDC450UHF("T"), KDC350C2CDMA("U"), KDC350C2WiFi("V"), KDC500("W"), KDC500L("X"), KDC500C("Y");

        private final String _modelNumber;

        ModelConfig(String modelNumber) {
            _modelNumber = modelNumber;
        }

        public String GetModelNumber() {
            return _modelNumber;
        }

        public String GetModelName() {
            return name();
        }

        public boolean Is2DModel() {
            return name().matches("KDC\\d+C.*");
        }

        public boolean IsMSR() {
            return false;
        }

        public boolean IsNFC() {
            return false;
        }

        public boolean IsGPS() {
            return false;
        }

        public boolean IsUHF() {
            return name().endsWith("UHF");
        }

        public boolean IsCDMA() {
            return name().endsWith("CDMA");
        }

        public boolean IsWiFi() {
            return name().endsWith("WiFi");
        }

        public boolean IsPOS() {
            return false;
        }
    }

    public enum PartialDataAction {
    }

    public enum DataFormat {
        PACKET_DATA
    }

    /** No option is named in the SDK's files, so both bit layouts list none. */
    public enum BarcodeOption {
        ;

        public int GetBitL() {
            return ordinal();
        }

        public int GetBitC() {
            return ordinal();
        }

        public static ArrayList<BarcodeOption> GetAllBarcodeOptionsBitL() {
            return new ArrayList<BarcodeOption>();
        }

        public static ArrayList<BarcodeOption> GetAllBarcodeOptionsBitC() {
            return new ArrayList<BarcodeOption>();
        }
    }
}
