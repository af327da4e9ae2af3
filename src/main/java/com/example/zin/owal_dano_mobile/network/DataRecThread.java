/*
 * A background thread that runs one request and reply exchange with a server over a TCP socket and
 * reports results to a Handler. run connects, sends a fixed greeting packet and reads the 24-byte
 * reply header. It then copies bytes 10 and 11 of that header into a second packet, whose body is
 * a JSON query with a length prefix. With request_value 1 the single reply is saved to imsi.txt,
 * converted from MS949 to UTF-8 and sent back as one string. With 2, three table dumps are
 * appended to per-table files on external storage, each requested only after the previous one
 * arrived, and fileToDbSave can load such a file into the database in one transaction. All results
 * and progress leave the thread as Messages whose what is a MessageType ordinal.
 */
package com.example.zin.owal_dano_mobile.network;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.zin.owal_dano_mobile.database.DBAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataRecThread extends Thread {

    byte[] recv;
    private String mAddr = "localhost";
    private int mPort = 8080;

    private Socket mSocket;

    /**
     * Set true once run has wrapped the input stream and tried the greeting, even if that step
     * threw, and set false after the final close; isConnected reads it.
     */
    private boolean mConnected = false;   /* 현재 접속상태 */

    private Handler mHandler = null;
    private ProgressDialog mDlg;

    private int data_status = 0;

    private Context context;

    private DBAdapter dbConnect;

    /**
     * Wraps the socket input only for the greeting reply; getStreamFile and getStreamFile_Data
     * read from sock.getInputStream() directly.
     */
    BufferedInputStream bis;
    private BufferedWriter buffSend;
    private BufferedReader buffRecv;

    /**
     * Parallel arrays indexed 0 to 2: ttable_name gives the raw download file name on external
     * storage and ttable_name_convert its UTF-8 copy. The same index is table_index in
     * serverRequstSecondData, index in getStreamFile and value in fileToDbSave.
     */
    String [] ttable_name = {"tItem", "tSupplier","tLocation"};
    String [] ttable_name_convert = {"tItem_db", "tSupplier_db","tLocation_db"};

    String [] request_table_name = {"item" , "member" , "purchase"};
    /**
     * Chooses the query when request_value is 1: 0 is Item, 1 is member and 2 is purchase.
     */
    int request_table_value = 0;
    private String supcode;
    /**
     * Sent as purCode in the purchase query; with the shorter constructor it stays null, and
     * string concatenation then writes the text null into the query.
     */
    private String searchBarcode;

    /**
     * 1 runs one query whose answer comes back as a string, and 2 downloads the three tables into
     * files. Any other value sends the second packet with an empty body and then ends the
     * exchange.
     */
    private int request_value;


    /*
     *  메시지
     *  0x0000 : simsock 접속
     *  0x0001 : simsock data
     *  0x0002 : simsock disconnect
     *  0x0003 : INSERT START
     *  0x0004 : INSERT UPDATE
     *  0x0005 : INSERT END
     *
     */

    public enum MessageType {
        /**
         * makeMessage sends ordinal(), so these constants must keep this order to produce the
         * codes 0 to 5 listed above and in MessageTypeClass.
         */
        SIMSOCK_CONNECTED,
        SIMSOCK_DATA,
        SIMSOCK_DISCONNECTED,    // SIMSOCK_DISCONNECTED : received data (String)
        INSERT_START,
        INSERT_UPDATE,
        INSERT_END
    }

    /**
     * Holds the same codes as int constants, which can serve as case labels in a switch on
     * Message.what.
     */
    static class MessageTypeClass {
        public static final int SIMSOCK_CONNECTED = 0x0000;
        public static final int SIMSOCK_DATA = 0x0001;
        public static final int SIMSOCK_DISCONNECTED = 0x0002;
        public static final int INSERT_START = 0x0003;
        public static final int INSERT_UPDATE = 0x0004;
        public static final int INSERT_END = 0x0005;
    }

    private final int MSG_START = 0;
    private final int MSG_UPDATE = 1;
    private final int MSG_END = 2;


    /**
     * Only stores the target and the request choice; the socket is opened in run, so constructing
     * has no network effect.
     */
    public DataRecThread(String addr, int port, Handler handler, Context mContext, int value, int request_table) {
        mAddr = addr;
        mPort = port;
        mHandler = handler;
        context = mContext;
        dbConnect = DBAdapter.getInstance(context);
        this.request_value = value;
        this.request_table_value = request_table;
    }

    /**
     * Same as the shorter constructor, plus sup_code, which is only stored, and the barcode used
     * by the purchase query.
     */
    public DataRecThread(String addr, int port, Handler handler, Context mContext, int value, int request_table, String sup_code, String barcode) {
        mAddr = addr;
        mPort = port;
        mHandler = handler;
        context = mContext;
        supcode = sup_code;
        searchBarcode = barcode;
        dbConnect = DBAdapter.getInstance(context);
        this.request_value = value;
        this.request_table_value = request_table;
    }

    /**
     * Takes a pooled Message, sets what to the constant's ordinal and obj to the payload, and
     * posts it; mHandler must not be null.
     */
    private void makeMessage(MessageType what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what.ordinal();
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * Opens mSocket only when none exists, waiting at most 5000 ms. If a Socket object already
     * exists, it returns true without checking whether that socket is connected.
     */
    public boolean connect(String addr, int port) {
        try {
            if (mSocket == null) {
                InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(addr), port); // InetAddress.getByName(addr) : 도메인과 포트를 통해서 연결하므로 최종경로로 지정함. => 연결됨.
                mSocket = new Socket();
                mSocket.connect(socketAddress, 5000);
            }
        } catch (Exception e) {
            // Any failure, including a failed name lookup or the timeout, is printed and reported
            // as false.
            System.out.println(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void run() {

        // If connect fails, run returns before any Message is sent, so the Handler hears nothing
        // for this request.
        if (mSocket == null) {
            if (!connect(mAddr, mPort)) {
                System.out.println("Server Disconnected!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                return;
            }
            System.out.println("Server success!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! => " + mSocket.isConnected());
        }

        if (mSocket != null) {
            try {
                // The greeting goes out right after the stream is wrapped; an IOException here is
                // only printed, and the exchange goes on.
                bis = new BufferedInputStream(mSocket.getInputStream());

                serverRequstFirstData();

            } catch (IOException e) {
                e.printStackTrace();
            }

            mConnected = true;

            Log.d("SimpleSocket", "socket_thread loop started");

            try {
                // 100 bytes hold the 24-byte reply header plus up to 76 body bytes.
                byte [] arr = new byte[100];

                // Bytes already buffered are printed one at a time before the header read, then
                // the stream is reset so they are still read into arr.
                bis.mark(Integer.MAX_VALUE);
                while(bis.available() > 0){

                    char t = (char)bis.read();
                    System.out.println("Char: " + t);

                }
                bis.reset();
                int got = 0, r;
                // Loops until at least 24 header bytes are in arr, though each read may fill up to
                // the full 100 bytes. If the stream ends first, the loop stops and the rest of arr
                // keeps its zeros.
                while (got < 24 && (r = bis.read(arr, got, arr.length - got)) > 0) {
                    got += r;
                }
                //데이터 구분을 위한 헤더부분.
                System.out.println("Header Data : " + new String(arr, 0, 24));

                for (int i=0; i<24; i++){
                    System.out.println("Header Data[" + i + "] : " + arr[i] );
                }

                // Bytes 24 to 99 hold whatever body bytes arrived along with the header, decoded
                // with the default charset and used only for printing.
                String test = new String(arr, 24, arr.length-24);
                System.out.println("첫번째 Return Body Data : " + test.trim());

                //Body를 읽기 위한 data
                serverRequstSecondData(arr[10], arr[11], request_value, request_table_value);

                // The second packet sent just above carries header bytes 10 and 11 of the greeting
                // reply; request_value then decides how its answer is read.
                if (request_value == 1 ) {
                    makeMessage(MessageType.SIMSOCK_CONNECTED, 0);
                    //데이터 정리...
                    // A reply not read whole gives no data, rather than the file of an earlier one.
                    String returnData = getStreamFile_Data(mSocket,0) ? stringConvert() : "";
                    // The converted text, or an empty string when the read failed, travels as
                    // msg.obj.
                    makeMessage(MessageType.SIMSOCK_DISCONNECTED, returnData);
                }
                else if (request_value == 2 ) {

                    makeMessage(MessageType.SIMSOCK_CONNECTED, 0);
                    // getStreamFile appends to its files, so the old copies are deleted first to
                    // keep a rerun from doubling the rows.
                    removeDir();

                    if (dbConnect == null) {
                        dbConnect = DBAdapter.getInstance(context);
                    }

                    // Each table is requested only after the previous file was fully written. The
                    // same index goes to serverRequstSecondData and getStreamFile, so the supplier
                    // reply lands in tSupplier.txt. The result of the third download is not
                    // checked.
                    if (getStreamFile(mSocket, 0) == true) {
                        serverRequstSecondData(arr[10], arr[11], request_value, 1);
                        if (getStreamFile(mSocket, 1) == true) {
                            serverRequstSecondData(arr[10], arr[11], request_value, 2);
                            getStreamFile(mSocket, 2);

                            if (bis != null) {
                                bis.close();
                            }
                            if (mSocket != null) {
                                mSocket.close();
                            }

                            // Sent only when the first two downloads succeeded.
                            makeMessage(MessageType.SIMSOCK_DISCONNECTED, "");

                        }
                    }
                    // Sent whether or not the downloads succeeded; an IOException above skips it
                    // along with every later message.
                    makeMessage(MessageType.INSERT_END, 2);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("SimpleSocket", "socket_thread loop terminated");

            // Reached after either branch and after an IOException in the block above, so the
            // stream and socket are closed on every path that got past connect.
            try {
                if (bis != null) {
                    bis.close();
                }
                if (mSocket != null) {
                    mSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            mConnected = false;
        }
    }   /* end of run() */

    /**
     * Returns mConnected, which is true only between the greeting step and the final close in run.
     */
    public synchronized boolean isConnected() {
        return mConnected;
    }

    /**
     * Sends the greeting: a fixed 24-byte header, an ASCII text line stamped with the current time
     * to the millisecond, then 30 zero bytes. The header carries no computed length, so the packet
     * is 24 plus the text length plus 30 bytes.
     */
    public void serverRequstFirstData() {

        byte [] fix_header = {
                0x00, 0x50, 0x00, 0x01,
                0x4a, 0x38, 0x00, 0x00,     //4~5 id(J8)
                0x00, 0x00, 0x00, 0x00,
                0x20, 0x37, 0x01, 0x0d,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00
        };

        long time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String strDT = dayTime.format(new Date(time));
        System.out.println("[spirit] 요청 날짜1 : " + strDT);

        // For this ASCII text, getBytes yields one byte per character.
        String body_text = "OWNV 055.001TV 0006.5501 [" + strDT + "]";
        byte [] body_byte = body_text.getBytes();
        byte[] body_null_byte = new byte[30];


        byte [] data = new byte[24 + body_byte.length + 30] ;

        // Layout: the header at offsets 0 to 23, the text from 24, then the zero padding, which is
        // zero by Java's array default.
        System.arraycopy(fix_header, 0, data, 0, 24);
        System.arraycopy(body_byte, 0, data, 24, body_byte.length);
        System.arraycopy(body_null_byte, 0, data, 24 + body_byte.length, 30);

        try {
            // A new BufferedOutputStream is made for each call and flushed but not closed, because
            // closing the socket's output stream closes the socket itself.
            BufferedOutputStream out = new BufferedOutputStream(mSocket.getOutputStream());
            out.write(data, 0, data.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and sends the query packet: the 24-byte header with bytes 10 and 11 from the greeting
     * reply, then a four-digit decimal length and the JSON body. With request_value 1 the body is
     * chosen by the field request_table_value rather than table_index. table_index chooses only
     * when request_value is 2, and its values 0 to 2 line up with ttable_name.
     */
    public void serverRequstSecondData(byte first_byte, byte second_byte, int request_value, int table_index) {

        byte [] fix_header = {
                0x00, (byte)0xd8, 0x00, 0x5e,     //0~1 body length, overwritten below
                0x4a, 0x36, 0x00, 0x00,     //4~5 id(J6)
                0x00, 0x00, first_byte, second_byte,     //10~11 taken from the first response header
                0x56, 0x52, (byte)0xd6, 0x7f,
                0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00
        };

        System.out.println("[spirit]request_value => " + request_value);
        System.out.println("[spirit]value => " + table_index);

        // Stays empty when no branch matches. The packet then carries only the prefix 0000, and
        // the header length is 4.
        String body_text = "";

        if (request_value == 1) {
            //0 : Item table
            //1 : member table
            //2 : purchase table
            if (request_table_value == 0) {
                body_text = "{" + "\"host\":\"workstation.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"00005E005301\", \"query\":{" +
                        "\"sys\":\"3380\",\"table\":\"Item\",\"cid\":\"1001\"," + "\"site\":9,\"uid\":\"1\",\"limit\":99999," +
                        "\"param\":{\"rst\": \"object\"";
                body_text = body_text + ", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"" +
                        "}}}";
            } else if (request_table_value == 1) {
                body_text = "{" + "\"host\":\"workstation.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"00005E005301\", \"query\":{" +
                        "\"sys\":\"3380\",\"table\":\"member\",\"cid\":\"1001\"," + "\"site\":9,\"uid\":\"1\",\"limit\":99999," +
                        "\"param\":{\"rst\": \"object\"";
                body_text = body_text + ", \"site\":4,\"card\":\"01000000000\", \"kwd\":\"\"" +
                        "}}}";
            } else if (request_table_value == 2) {
                body_text = "{" + "\"host\":\"workstation.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"00005E005301\", \"query\":{" +
                        "\"sys\":\"3380\",\"table\":\"purchase\",\"cid\":\"1001\"," + "\"site\":9,\"uid\":\"1\",\"limit\":99999," +
                        "\"param\":{\"rst\": \"object\"";
                body_text = body_text + ", \"purCode\": \"" + searchBarcode + "\"" +
                        "}}}";
            }
        } else if (request_value == 2) {
            if (table_index == 0) {
                //Item
                body_text = "{" + "\"host\":\"workstation.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"00005E005301\", \"query\":{" +
                        "\"sys\":\"3380\",\"table\":\"tItem\",\"cid\":\"1001\"," + "\"site\":9,\"uid\":\"1\",\"limit\":99999," +
                        "\"param\":{\"rst\": \"object\"";
                body_text = body_text + ", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"" +
                        "}}}";
            } else if (table_index == 1) {
                //Supplier
                body_text = "{" + "\"host\":\"workstation.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"00005E005301\", \"query\":{" +
                        "\"sys\":\"3380\",\"table\":\"tSupplier\",\"cid\":\"1001\"," + "\"site\":9,\"uid\":\"1\",\"limit\":99999," +
                        "\"param\":{\"rst\": \"object\"";
                body_text = body_text + ", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"" +
                        "}}}";
            } else if (table_index == 2) {
                //Location
                body_text = "{" + "\"host\":\"workstation.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"00005E005301\", \"query\":{" +
                        "\"sys\":\"3380\",\"table\":\"tLocation\",\"cid\":\"1001\"," + "\"site\":9,\"uid\":\"1\",\"limit\":99999," +
                        "\"param\":{\"rst\": \"object\"";
                body_text = body_text + ", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"" +
                    "}}}";
            }
        }

        // Counted in bytes of the default charset.
        String body_text_length = String.valueOf(body_text.getBytes().length);
        System.out.println("[spirit]본문 길이는 => " + body_text_length);
        // zero-pad the body length to 4 digits
        while (body_text_length.length() < 4) {
            // This step only pads: a body of 10000 bytes or more keeps all of its digits, so the
            // prefix grows past four characters.
            body_text_length = "0" + body_text_length;
        }
        body_text = body_text_length + body_text;

        byte [] body_text_byte = body_text.getBytes();
        // The header length comes from the char count of the prefixed text, while the packet holds
        // its bytes, and the two agree only for single-byte text. Example: a 300-byte body becomes
        // 0300 plus the body, which is 304 chars.
        int body_len_change = body_text.length();

        byte [] t_len = intToByte2(body_len_change);


        // intToByte2 returns the low byte first, so this swap puts the high byte first. 304 is
        // 0x0130, which gives header bytes 0x01 and 0x30, the big-endian order that
        // getStreamFile_Data reads back.
        fix_header[0] = t_len[1];
        fix_header[1] = t_len[0];

        byte [] data = new byte[24 + body_text_byte.length] ;

        System.arraycopy(fix_header, 0, data, 0, 24);
        System.arraycopy(body_text_byte, 0, data, 24, body_text_byte.length);

        for (int i=0; i < data.length; i++){
            System.out.println("data["+ i + "] : " + data[i] );
        }

        try {
            BufferedOutputStream out = new BufferedOutputStream(mSocket.getOutputStream());
            out.write(data, 0, data.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the low 16 bits of intVar, low byte first, and drops any higher bits: 70000 is
     * 0x11170 and comes out as 0x70, 0x11.
     */
    public static final byte[] intToByte2(int intVar) {
        byte[] littleInt = {         // little-endian: low byte first
                (byte) (intVar >> (8 * 0) & 0xff),
                (byte) (intVar >> 8 * 1 & 0xff)
        };

        return littleInt;
    }

    /**
     * Reads four bytes as a big-endian int; masking with 0xFF keeps negative bytes from
     * sign-extending. Example: {0, 0, 0x01, 0x30} gives 304. arr must hold at least four bytes.
     */
    public int byteToint(byte [] arr) {
        int ret= ( (arr[0] & 0xFF)<<24 ) | ( (arr[1] & 0xFF)<<16 ) | ( (arr[2] & 0xFF)<<8  )
                | ( arr[3]&0xFF );

        return ret;

    }

    /**
     * Reads one table dump with a length prefix from the raw socket stream and appends it to
     * ttable_name[index].txt. Returns true only when the whole body was written. index must be 0
     * to 2, or the lookup just below throws outside the try.
     */
    public boolean getStreamFile(Socket sock, int index) {
        boolean ret = false;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[index] + ".txt";

        try {
            InputStream in = sock.getInputStream();

            File file = new File(filePath);

            if(!file.exists()) {
                file.createNewFile();
            }

            byte[] buffer_size = new byte[2048];

            // The body length here comes as 8 ASCII decimal digits, unlike the binary length in
            // getStreamFile_Data. "00001234" means 1234 bytes. All 8 are read before parsing; if
            // the field is not digits, parseInt throws, the exception is caught, and the method
            // returns false.
            new DataInputStream(in).readFully(buffer_size, 0, 8);

            // Decoded with the default charset; a field such as 00001234 gives 1234.
            String header = new String(buffer_size, 0, 8);
            int bodysize = Integer.parseInt(header);
            // parseInt accepts a leading minus, so a field such as -0000012 parses; it is rejected
            // here rather than skipping the loop and reporting success.
            if (bodysize < 0) {
                throw new IOException("invalid body size: " + bodysize);
            }
            int rsize;

            byte[] buffer = new byte[8192];

            // Opened in append mode, which is why run deletes the old files before a download.
            FileOutputStream fos = new FileOutputStream(file, true);

            for(int readsize = 0; readsize < bodysize;) {
                // Never asks for more than the bytes still owed, so the next reply stays on the
                // stream for the following getStreamFile call.
                rsize = in.read(buffer, 0, Math.min(buffer.length, bodysize - readsize));
                // An early end of stream fails the call and leaves the partial file in place.
                if (rsize < 0) {
                    fos.close();
                    throw new IOException("unexpected end of stream");
                }
                readsize = readsize + rsize;
                fos.write(buffer, 0, rsize);
            }

            fos.flush();
            fos.close();

            ret = true;
        } catch(Exception ex) {
            // The exception is swallowed; only the false return shows the failure.
            ex.getStackTrace();
        }

        return ret;
    }

    /**
     * Loads one downloaded table into the database. It converts ttable_name[value].txt from MS949
     * to UTF-8 as ttable_name_convert[value].txt and counts its lines. It then inserts every line
     * whose tab-separated field count equals column_count[value], all inside one transaction.
     * value 0 maps to Item, 1 to Supplier and 2 to LOCATION; true means both passes finished, and
     * an IOException gives false.
     */
    public boolean fileToDbSave(int value) {
        boolean ret = false;
        String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[value] + ".txt";
        String loadPath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name_convert[value] + ".txt";

        fileConvert(ttable_name_convert[value] + ".txt", ttable_name[value] + ".txt");
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(loadPath1);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));

        String str = "";
        String[] map;
        int count = 0;
        ContentValues values = new ContentValues();
        String [] item_column_name ={
                "item_code", "item_bcode", "item_name","item_volume","item_supplier","item_buyCost",
                "item_buyVat", "item_salePrice", "item_eventPrice", "item_memPrice","item_memPrice2","item_memPrice3",
                "item_stock","item_tax","item_type","item_invtCalc","item_supType","item_storage",
                "item_kind","item_eventType","item_eventQty","item_eventPoint","item_evedntLimit","item_eDate",
                "item_endOrder"
        };

        String [] sup_column_name  = {"sup_code", "sup_ucode", "sup_name", "sup_type", "sup_tel", "sup_cel", "sup_type2", "sup_ordSun", "sup_ordMon", "sup_ordWed", "sup_memo"};

        String [] loc_column_name = {"loc_code", "loc_bcode", "loc_name", "loc_type", "loc_level", "loc_calc", "loc_kind", "loc_storage"};

        String [] table_name = {"Item", "Supplier", "LOCATION"};

        // These counts equal the lengths of the three column-name arrays above: 25, 11 and 8.
        int [] column_count = {25, 11, 8};

        try{
            if (dbConnect == null) {
                dbConnect = DBAdapter.getInstance(context);
            }

            int totalCnt = 0;
            // The first pass only counts lines so that INSERT_START can carry the total; the split
            // result is discarded.
            while((str = bufferReader.readLine()) != null)
            {
                str.split("\t");
                totalCnt++;
            }

            // the count pass consumed the reader, open the file again for the insert pass
            bufferReader.close();
            // A fresh reader is needed because the first one already reached the end of the file.
            bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(loadPath1)));

            // Example: a file of 3 lines sends INSERT_START 3, then one INSERT_UPDATE after each
            // line.
            makeMessage(MessageType.INSERT_START, totalCnt);

            //Transjection 시작
            dbConnect.openTransjection();

            while((str = bufferReader.readLine()) != null)
            {
                // String.split drops trailing empty strings, so a row whose last columns are empty
                // yields fewer fields and fails the count check below.
                map = str.split("\t");

                values.clear();

                // Rows with any other field count are skipped, yet INSERT_UPDATE still fires for
                // them with the unchanged count. The final count can therefore be lower than the
                // INSERT_START total.
                if (map.length == column_count[value]) {
                    for (int i=0; i < column_count[value] ; i++) {
                        if (value == 0) {
                            values.put(item_column_name[i], map[i]);
                        } else if (value == 1) {
                            values.put(sup_column_name[i], map[i]);
                        } else {
                            values.put(loc_column_name[i], map[i]);
                        }
                    }

                    // Column names come from the array chosen by value, and field i goes to column
                    // i, so the file's column order must match these arrays.
                    dbConnect.insert(table_name[value], values);
                    count++;
                }
                makeMessage(MessageType.INSERT_UPDATE, count);
            }

            //Transjection 종료
            dbConnect.closeTransjection();

            ret = true;

        } catch(IOException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    //파일 지우는 함수
    public void removeDir() {
        // For each of the three tables, deletes both the raw and the converted file; a missing
        // file is skipped, and a failed delete is only logged.
        for (int i=0; i < 3; i++) {
            String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[i] + ".txt";
            String mRootOriPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name_convert[i] + ".txt";

            File file = new File(mRootPath);

            if (file.exists()) {
                if (file.delete()) {
                    //파일이 삭제되었으면 파일이름을 로그에 출력한다.
                    Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 성공");
                }
                else {
                    //파일이 삭제되지 않았으면
                    Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 실패");
                }
            }

            File file1 = new File(mRootOriPath);

            if (file1.exists()) {
                if (file1.delete()) {
                    //파일이 삭제되었으면 파일이름을 로그에 출력한다.
                    Log.i("[spirit]", "file remove = " + file1.getName() + ", 삭제 성공");
                }
                else {
                    //파일이 삭제되지 않았으면
                    Log.i("[spirit]", "file remove = " + file1.getName() + ", 삭제 실패");
                }
            }
        }
    }



    //DB 파일을 복사하기 위해 사용하는 함수
    public void moveTable() {
        // Copies the app database file item.db to backupname.db in the external storage root, only
        // when storage is writable and the source exists. An existing backup is overwritten, and
        // any exception is dropped without a trace.
        try{
            File sd = Environment.getExternalStorageDirectory();
            Environment.getDataDirectory();

            if (sd.canWrite()) {

                String currentDBPath = "/data/data/com.example.zin.owal_dano_mobile/databases/item.db";
                String backupDBPath = "backupname.db";
                File currentDB = new File(currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // transferFrom writes up to src.size() bytes starting at position 0 of the
                    // backup.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                }
            }
        } catch(Exception e) {}
    }

    /**
     * A supplier-only form of fileToDbSave that expects 10 fields per row instead of 11, with no
     * sup_ordWed column. It prints rows that do not match and finally calls select_test.
     */
    public void dbValueTest() {
        String s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[1] + ".txt";
        String loadPath1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name_convert[1] + ".txt";
        FileInputStream fis = null;
        fileConvert(ttable_name_convert[1] + ".txt", ttable_name[1] + ".txt");
        try {

            fis = new FileInputStream(loadPath1);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));
        String str = "";
        String[] map;
        int count = 0;
        ContentValues values = new ContentValues();

        String [] sup_column_name  = {"sup_code", "sup_ucode", "sup_name", "sup_type", "sup_tel", "sup_cel", "sup_type2", "sup_ordSun", "sup_ordMon",  "sup_memo"};


        //Transjection 시작
        if (dbConnect == null) {
            // openTransjection runs only on this branch, when no adapter was held yet; no
            // closeTransjection call follows in this method.
            dbConnect = DBAdapter.getInstance(context);
            dbConnect.openTransjection();
        }
        String [] table_name = {"Item", "Supplier", "LOCATION"};

        int [] cloumn_count = {25, 10, 8};


        try{
            while((str = bufferReader.readLine()) != null)
            {
                System.out.println("[spirit] str : " + str);

                map = str.split("\t");

                values.clear();

                // Rows whose field count differs are printed with their count instead of being
                // inserted.
                if (map.length == cloumn_count[1]) {
                    for (int i=0 ; i < cloumn_count[1] ; i++) {
                        values.put(sup_column_name[i], map[i]);
                    }
                    dbConnect.insert(table_name[1], values);
                    count++;
                } else {
                    System.out.println("[spirit] str : " + str);
                    System.out.println("[spirit] map.length : " + map.length);
                }
            }

            System.out.println("[spirit] end count : " + count);

        } catch(IOException ex) {
            ex.printStackTrace();
        }


        dbConnect.select_test();

    }

    /**
     * Rewrites original_name as change_name in the external storage root, decoding MS949 and
     * encoding UTF-8 line by line. newLine writes the platform separator, so original line endings
     * are replaced and a missing final newline is added.
     */
    public void fileConvert(String change_name, String original_name) {

        String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String outFilename = loadPath + change_name;

        try
        {
            BufferedReader in = new BufferedReader(

                    new InputStreamReader(

                            new FileInputStream(loadPath + original_name),

                            "MS949"));



            BufferedWriter out = new BufferedWriter(

                    new OutputStreamWriter(

                            new FileOutputStream(outFilename),

                            "UTF-8"));
            String s = "";

            while ((s = in.readLine()) != null)

            {

                out.write(s);

                out.newLine();

            }



            in.close();

            out.close();

        }

        catch (IOException e)

        {

            System.err.println(e);

            // An I/O error here is logged and the conversion stops.
            e.printStackTrace();

        }
    }


    /**
     * Turns the last single-query reply into one string. It deletes any old imsi_1.txt, converts
     * imsi.txt from MS949 to UTF-8 into that file, reads it back and joins the lines with no
     * separator. On an IOException the lines gathered so far, possibly none, are returned.
     */
    public String stringConvert() {
        String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String outFilename = loadPath + "imsi_1.txt";
        String s = "";

        StringBuffer sb = new StringBuffer();
        File file = new File(outFilename);

            // The old output is removed first, although FileOutputStream below would truncate it
            // anyway.
            if (file.exists()) {
                if (file.delete()) {
                    //파일이 삭제되었으면 파일이름을 로그에 출력한다.
                    Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 성공");
                }
                else {
                    //파일이 삭제되지 않았으면
                    Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 실패");
                }
            }

        try
        {
            BufferedReader in = new BufferedReader(

                new InputStreamReader(

                        new FileInputStream(loadPath + "imsi.txt"),

                        "MS949"));

            BufferedWriter out = new BufferedWriter(

                    new OutputStreamWriter(

                            new FileOutputStream(outFilename),

                            "UTF-8"));


            while ((s = in.readLine()) != null)

            {

                out.write(s);

                out.newLine();

            }



            in.close();

            out.close();


            // The UTF-8 copy is read back only after out.close(), so all buffered text is on disk.
            BufferedReader in_1 = new BufferedReader(

                    new InputStreamReader(

                            new FileInputStream(outFilename),

                            "UTF-8"));



            while ((s = in_1.readLine()) != null)

            {

                System.err.println("[spirit] return value : " + s.trim());
                // Lines are trimmed only for printing, and the appended text keeps its spaces.
                // Example: the lines "a " and "b" join to "a b".
                sb.append(s.toString());
            }
            in_1.close();


        }

        catch (IOException e)

        {

            System.err.println(e);

            e.printStackTrace();

        }


        if ((s != null) && (s.length() > 0)) {
            s.trim();
        }

        return sb.toString();

    }

    /**
     * Reads the query reply: a 24-byte header, then a body whose length comes from header bytes 0
     * and 1, written over imsi.txt. Returns true only when the whole body was stored, and errors
     * are caught as false. Because only two bytes feed the length, it is at most 65535.
     */
    public boolean getStreamFile_Data(Socket sock, int value) {
        boolean ret = false;
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "imsi.txt";

        try {
            InputStream in = sock.getInputStream();

            File file = new File(filePath);

            if(!file.exists()) {
                file.createNewFile();
            }

            byte[] buffer_size = new byte[24];

            // The whole 24-byte header is read before the length is taken from it.
            new DataInputStream(in).readFully(buffer_size, 0, 24);

            byte [] data = new byte [4];

            // Zero high bytes make byteToint read header bytes 0 and 1 as an unsigned big-endian
            // 16-bit value: 0x01, 0x30 gives 304.
            data[0] = 0;
            data[1] = 0;
            data[2] = buffer_size[0];
            data[3] = buffer_size[1];

            int bodysize = byteToint(data);
            int rsize;

            byte[] buffer = new byte[8192];

            // Opened without append, so each reply replaces the previous one.
            FileOutputStream fos = new FileOutputStream(file);

            // A body length of 0 skips the loop and leaves an empty imsi.txt, which still counts
            // as success.
            for(int readsize = 0; readsize < bodysize;) {
                rsize = in.read(buffer, 0, Math.min(buffer.length, bodysize - readsize));
                if (rsize < 0) {
                    fos.close();
                    throw new IOException("unexpected end of stream");
                }
                readsize = readsize + rsize;
                fos.write(buffer, 0, rsize);
            }

            fos.flush();
            fos.close();

            ret = true;
        } catch(Exception ex) {
            ex.getStackTrace();
        }

        return ret;
    }

}   /* end of class */
