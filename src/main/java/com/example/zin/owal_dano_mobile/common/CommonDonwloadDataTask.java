/*
 * Downloads three master-data tables from a TCP server in the background while a modal progress
 * dialog blocks the screen, then shows a toast reporting success or failure. onPreExecute fixes
 * the server address and request mode on the UI thread, doInBackground runs connect(), and any
 * exception thrown there becomes result 0 for onPostExecute. connect opens the socket and sends a
 * timestamped greeting. It reads a reply whose header bytes 10 and 11 are copied into every later
 * request, then deletes old files. For each table in turn it sends a JSON query and streams the
 * length-prefixed reply into a text file on external storage. Separate helpers save a reply framed
 * by a two-byte length to a scratch file and re-encode that file from MS949 to UTF-8.
 */
package com.example.zin.owal_dano_mobile.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The execute parameters are never read; doInBackground returns 1 or 0, and onPostExecute picks
 * its toast from that value.
 */
public class CommonDonwloadDataTask extends AsyncTask<Integer, String, Integer> {

    /**
     * The dialog is created in onPreExecute and dismissed in onPostExecute, so both must run on
     * the same instance.
     */
    private Context mContext;
    private ProgressDialog mDlg;

    private Socket mSocket; /* 연결소켓 */
    private BufferedInputStream bis;
    private boolean mConnected = false; /* 접속 여부 */
    private String ipAddr;
    /**
     * request_value picks which family of query bodies serverRequstSecondData builds;
     * request_table_value is the table index used only by the first request after the greeting.
     */
    private int portAddr, request_value, request_table_value;

    /**
     * Parallel arrays indexed by table number 0 to 2; getStreamFile names its output file from the
     * first, and removeDir deletes files named from both.
     */
    String[] ttable_name = { "tItem", "tSupplier", "tLocation" };
    String[] ttable_name_convert = { "tItem_db", "tSupplier_db", "tLocation_db" };


    public CommonDonwloadDataTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        mDlg = new ProgressDialog(mContext);
        mDlg.setTitle(mContext.getString(R.string.notice));
        mDlg.setMessage(mContext.getString(R.string.download_master_data_msg));
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);
        mDlg.show();

        // These settings are assigned before doInBackground starts, which is the only place
        // connect reads them.
        ipAddr = "203.0.113.10";
        portAddr = 7061;
        request_value = 2;
        request_table_value = 0;

        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // Starts as success, so only an exception escaping connect marks the download as failed.
        int result = 1;  // 실패 : 0 , 성공 : 1

        try {
            /*
            * 소켓 데이터 받아오기
            * */
            connect();
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }


    @Override
    protected void onPostExecute(Integer result) {
        mDlg.dismiss();
        if (result == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.failed_to_download_data_msg), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.success_download_data_msg), Toast.LENGTH_SHORT).show();
        }
    }


    /*
    * 데이터 요청
    * */
    private void connect() {
        /* 이미 연결되어 있는지 확인 */
        if (mSocket == null) {
            /* 연결 여부 확인 */
            if (!isConnect(ipAddr, portAddr)) {
                System.out.println("Server DmConnected!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                // Throwing here ends connect; doInBackground catches it and reports failure.
                throw new IllegalStateException("server not connected");
            }

            System.out.println("Server success!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! => " + mSocket.isConnected());
        }

        if (mSocket != null) {
            /* 스트림 생성 */
            try {
                bis = new BufferedInputStream(mSocket.getInputStream());

                // 데이터 요청 (firstData)
                serverRequstFirstData();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // From here on, both close attempts below run even when a request or read fails
            // partway.
            mConnected = true;
            boolean downloaded = false;
            Log.d("SimpleSocket", "socket_thread loop started");
            try {
                /* 데이터 수신 */
                byte[] arr = new byte[100];
                // The mark covers any length, so reset can rewind over every byte the debug dump
                // consumes. The dump drains only bytes already available without blocking, and
                // reset replays them for the header read below.
                bis.mark(Integer.MAX_VALUE);
                while (bis.available() > 0) {
                    char c = (char) bis.read();
                    System.out.println("Char: " + c);
                }
                bis.reset();

                int got = 0, r;
                // Stops once at least 24 bytes have arrived or the stream ends; it may read up to
                // 100. If fewer than 24 arrive, the missing header bytes stay zero from the
                // array's initial state.
                while (got < 24 && (r = bis.read(arr, got, arr.length - got)) > 0) {
                    got += r;
                }
                System.out.println("Header Data : " + new String(arr, 0, 24));

                for (int i = 0; i < 24; i++) {
                    System.out.println("Header Data[" + i + "] : " + arr[i]);
                }


                /* 데이터 수신 - 데이터 */
                String test = new String(arr, 24, arr.length - 24);
                // The tail of arr that no read filled is zero bytes, and trim strips them along
                // with spaces.
                System.out.println("첫번째 Return Body Data : " + test.trim());

                // 데이터 요청 (remveDir() 작업 전)
                serverRequstSecondData(arr[10], arr[11], request_value, request_table_value);
                // Must run before any getStreamFile call, because that method appends to existing
                // files.
                removeDir();

                // Each table is requested only after the previous one has been saved, so
                // downloaded becomes true only when all three files succeed.
                if (getStreamFile(mSocket, 0)) {
                    serverRequstSecondData(arr[10], arr[11], request_value, 1);
                    if (getStreamFile(mSocket, 1)) {
                        serverRequstSecondData(arr[10], arr[11], request_value, 2);
                        downloaded = getStreamFile(mSocket, 2);

                        if (bis != null) {
                            bis.close();
                        }
                        if (mSocket != null) {
                            mSocket.close();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d("SimpleSocket", "socket_thread loop terminated");

            // Closes again for the paths that skipped the inner close; closing an already closed
            // socket or stream has no effect.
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
            // Propagates to doInBackground, which turns it into result 0.
            if (!downloaded) {
                throw new IllegalStateException("download failed");
            }
        }
    }


    /*
    * 소켓 생성 여부 STEP 1
    * */
    public boolean isConnect(String addr, int port) {
        try {
            if (mSocket == null) {
                /* 접속 소켓 생성 */
                InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(addr), port);

                /* 소켓 접속 */
                mSocket = new Socket();
                // Waits at most 5000 ms for the connection; a timeout, unknown host or refusal is
                // caught below and reported as false.
                mSocket.connect(socketAddress, 5000);
            }
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /*
    * 소켓 통해서 요청 데이터 보내기. STEP 2
    * - firstData
    * */
    public void serverRequstFirstData() {
        byte[] fix_header = {
                (byte) 0x00, (byte) 0x50, /* 길이 */
                0x00, 0x01, (byte) 0x4A, (byte) 0x38, 0x00, 0x00, (byte) 0x00, 0x00, /* 헤더 */
                (byte) 0x00, 0x00, 0x20, 0x37, 0x01, 0x0D, (byte) 0x00, 0x00, /* 헤더 */
                (byte) 0x00, 0x00, (byte) 0x00, 0x00, (byte) 0x00, 0x00 /* 헤더 */
        };

        long time = 0;
        String strDT = "";
        time = System.currentTimeMillis();
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        strDT = dayTime.format(new Date(time));
        System.out.println("[trace] 요청 날짜1 : " + strDT);

        // With the 23-character timestamp this text is 50 bytes long, so the packet built below is
        // 24 + 50 + 30 = 104 bytes.
        String body_text = "OWNV 055.001TV 0006.5501 [" + strDT + "]";  //앞에 공백을 주의 할 것

        byte[] body_byte = body_text.getBytes();
        // Thirty zero bytes are appended after the text as padding.
        byte[] body_null_byte = new byte[30];
        byte[] data = new byte[body_byte.length + 24 + 30];
        System.arraycopy(fix_header, 0, data, 0, 24);
        System.arraycopy(body_byte, 0, data, 24, body_byte.length);
        System.arraycopy(body_null_byte, 0, data, body_byte.length + 24, 30);

        BufferedOutputStream out = null;

        try {
            // Each call wraps the socket's output stream anew and flushes at once. The wrapper is
            // not closed, because closing a socket's output stream closes the socket.
            out = new BufferedOutputStream(mSocket.getOutputStream());
            out.write(data, 0, data.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
    * 소켓 통해서 요청 데이터 보내기. STEP 3
    * - secondData
    * */
    public void serverRequstSecondData(byte value1, byte value2, int request_value, int value) {
        byte[] fix_header = {
                (byte) 0x00, (byte) 0xD8, /* 길이 (임시 : 216)*/
                (byte) 0x00, (byte) 0x5E, (byte) 0x4A, (byte) 0x36, 0x00, 0x00, (byte) 0x00, 0x00, /* 헤더 */
                value1, value2, 0x56, 0x52, (byte) 0xD6, (byte) 0x7F, 0x00, 0x00, /* 헤더 */
                (byte) 0x00, 0x00, (byte) 0x00, 0x00, (byte) 0x00, 0x00 /* 헤더 */
        };

        System.out.println("[trace]request_value => " + request_value);
        System.out.println("[trace]value => " + value);

        String body_text = "";
        // The request_value 1 branch chooses its table from the request_table_value field, while
        // the request_value 2 branch uses the value parameter. Any other combination leaves
        // body_text empty.
        if (request_value == 1) {
            if (request_table_value == 0) {
                body_text = "{\"host\":\"pos-host.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"Item\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}"; //Item
            } else if (request_table_value == 1) {
                body_text = "{\"host\":\"pos-host.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"member\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"card\":\"01000000000\", \"kwd\":\"\"}}}"; //member
            } else if (request_table_value == 2) {
                body_text = "{\"host\":\"pos-host.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"purchase\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"purCode\": \"2015030506030008\"}}}"; //purchase
            }
        } else if (request_value == 2) {

            if (value == 0) {
                body_text = "{\"host\":\"pos-host.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"tItem\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}"; //tItem
            } else if (value == 1) {
                body_text = "{\"host\":\"pos-host.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"tSupplier\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}"; //tSupplier
            } else if (value == 2) {
                body_text = "{\"host\":\"pos-host.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"tLocation\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}"; //tLocation
            }
        }
        // Byte count of the JSON in the platform default charset; for these ASCII bodies it equals
        // the character count.
        String body_text_length = String.valueOf(body_text.getBytes().length);

        System.out.println("[trace]본문 길이는 => " + body_text_length);

        // The bound is recomputed as the string grows. A three-digit length such as 287 gains one
        // zero and becomes "0287".
        for (int i = 0; i < 4 - body_text_length.length(); i++) {
            body_text_length = "0" + body_text_length;
        }

        body_text = body_text_length + body_text;

        byte[] body_text_byte = body_text.getBytes();

        /* 전체 패킷의 길이 구하기 */
        int body_len_change = body_text.length();

        // intToByte2 puts the low byte first, so the swap below stores the length high byte first.
        // For example, 287 + 4 = 291 = 0x0123 gives t_len {0x23, 0x01} and header bytes {0x01,
        // 0x23}.
        byte[] t_len = intToByte2(body_len_change);

        fix_header[0] = t_len[1];
        fix_header[1] = t_len[0];

        // The packet is the 24-byte header followed by the digit-prefixed JSON.
        byte[] data = new byte[body_text_byte.length + 24];

        System.arraycopy(fix_header, 0, data, 0, 24);
        System.arraycopy(body_text_byte, 0, data, 24, body_text_byte.length);

        for (int i = 0; i < data.length; i++) {
            System.out.println("data[" + i + "] : " + data[i]);
        }


        BufferedOutputStream out = null;

        try {
            out = new BufferedOutputStream(mSocket.getOutputStream());
            out.write(data, 0, data.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /*
    * 소켓 통해서 데이터 받기.
    * parm. Socket 소켓생성, value
    * */
    public boolean getStreamFile(Socket sock, int value) {
        // Indexing happens outside the try, so a value outside 0 to 2 throws out of this method
        // instead of returning false.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[value] + ".txt";

        boolean success = false;
        try {
            InputStream in = sock.getInputStream();

            File file = new File(filePath);

            if (!file.exists()) {
                file.createNewFile();
            }

            byte[] buffer_size = new byte[2048];
            int rsize = 0;
            int readsize = 0;

            // readFully blocks until exactly 8 bytes arrive, or throws EOFException if the stream
            // ends first.
            new DataInputStream(in).readFully(buffer_size, 0, 8); //msgsize(8) Read
            String header = new String(buffer_size, 0, 8); //msgsize(8)
            // The 8 bytes are read as decimal text, so "00005000" gives 5000; non-numeric text
            // throws NumberFormatException, which the catch below turns into false.
            int bodysize = Integer.parseInt(header);
            if (bodysize < 0) {
                throw new IOException("invalid body size : " + bodysize);
            }

            byte[] buffer = new byte[buffer_size.length];

            // Append mode relies on removeDir having deleted the file earlier in the run.
            FileOutputStream fos = new FileOutputStream(file, true);


            while (readsize < bodysize) {
                // Never asks for more than the remaining body, so bytes of the next reply stay in
                // the stream. For a body of 5000 bytes the reads are 2048, 2048 and 904.
                rsize = in.read(buffer, 0, Math.min(buffer.length, bodysize - readsize));
                if (rsize < 0) {
                    fos.close();
                    throw new IOException("unexpected end of stream");
                }

                fos.write(buffer, 0, rsize);
                readsize += rsize;
            }

            fos.flush();
            fos.close();

            success = true;
        } catch (Exception e) {
            // getStackTrace only returns the trace without printing it, so a failure shows up only
            // as the false return.
            e.getStackTrace();
        }
        return success;
    }


    /*
    * 소켓 통해서 데이터 받기. 24바이트 헤더의 앞 2바이트를 본문 길이로 읽어 imsi.txt 로 저장
    * parm. Socket 소켓생성, value
    * */
    public boolean getStreamFile_Data(Socket sock, int value) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "imsi" + ".txt";
        boolean success = false;
        try {
            InputStream in = sock.getInputStream();
            File file = new File(filePath);

            if (!file.exists()) {
                file.createNewFile();
            }

            byte[] buffer_size = new byte[24];
            int rsize = 0;
            int readsize = 0;

            // Consumes the whole 24-byte header; only its first two bytes are used.
            new DataInputStream(in).readFully(buffer_size, 0, 24);
            // Two zero high bytes make byteToint read header bytes 0 and 1 as an unsigned
            // big-endian length, so 0x01 0x23 gives 291.
            byte[] data = {0, 0, buffer_size[0], buffer_size[1]};
            int bodysize = byteToint(data);

            // With a body size of 0 the loop is skipped and an empty file is written.
            byte[] buffer = new byte[bodysize];

            // Unlike getStreamFile, this overwrites the scratch file instead of appending.
            FileOutputStream fos = new FileOutputStream(file);

            while (readsize < bodysize) {
                rsize = in.read(buffer);

                // At end of stream rsize is -1, and the write throws; the catch below turns that
                // into false.
                fos.write(buffer, 0, rsize);
                readsize += rsize;
            }

            fos.flush();
            fos.close();

            success = true;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return success;
    }


    public String stringConvert() {
        String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String lastLine = "";
        String outFilename = loadPath + "imsi_1" + ".txt";

        // The UTF-8 output is deleted first so each conversion starts from an empty file.
        File file = new File(outFilename);
        if (file.exists()) {
            if (file.delete()) {
                Log.i("[trace]", "file remove = " + file.getName() + ", 삭제 성공");
            } else {
                Log.i("[trace]", "file remove = " + file.getName() + ", 삭제 실패");
            }
        }

        try {
            //charSet MS949 => UTF-8 파일 변환
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(loadPath + "imsi" + ".txt"), "MS949"));
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFilename), "UTF-8"));

            // When this loop ends, lastLine is null; it only gets a value again from the read-back
            // below.
            while ((lastLine = in.readLine()) != null) {
                out.write(lastLine);
                out.newLine();
            }

            in.close();
            out.close();

            //에러제거용으로 return값 확인차 read
            BufferedReader inConverted = new BufferedReader(new InputStreamReader(new FileInputStream(outFilename), "UTF-8"));
            String line;
            while ((line = inConverted.readLine()) != null) {
                lastLine = line;
                System.err.println("[trace] return value : " + line.trim());
            }
        } catch (IOException e) {
            System.err.println(e);
            // A missing scratch file or an unsupported charset reaches here and yields null.
            return null;
        }
        // If the converted file had no lines, lastLine is still null and null is returned.
        if (lastLine != null && lastLine.length() > 0) {
            lastLine = lastLine.trim();
        }

        return lastLine;
    }


    // 루트 하위 경로에 ttable_name 문자열 배열 객체 요소이름과 같은 이름을 가진 파일들 삭제 (만약 파일 다 만들어졌는데 또 만들려고 할 시 에러발생하기 때문)
    public void removeDir() {
        // The bound 3 matches the length of both name arrays.
        for (int i = 0; i < 3; i++) {
            String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[i] + ".txt";
            String mRootOriPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name_convert[i] + ".txt";
            File file = new File(mRootPath);
            if (file.exists()) {
                if (file.delete()) {
                    Log.i("[trace]", "file remove = " + file.getName() + ", 삭제 성공");
                } else {
                    Log.i("[trace]", "file remove = " + file.getName() + ", 삭제 실패");
                }
            }

            File oriFile = new File(mRootOriPath);
            if (oriFile.exists()) {
                if (oriFile.delete()) {
                    Log.i("[trace]", "file remove = " + oriFile.getName() + ", 삭제 성공");
                } else {
                    Log.i("[trace]", "file remove = " + oriFile.getName() + ", 삭제 실패");
                }
            }
        }
    }


    /**
     * Convert Integer to Byte Array
     *
     * @param intVar
     * @return Integer >>> Byte Array
     */
    public final byte[] intToByte2(int intVar) {
        // Keeps only the low 16 bits, low byte first. For example, 70000 = 0x11170 gives {0x70,
        // 0x11}, and the 0x1 above bit 15 is lost.
        byte[] littleInt = new byte[2];
        littleInt[0] = (byte) ((intVar >> 0) & 0xFF);
        littleInt[1] = (byte) ((intVar >> 8) & 0xFF);
        return littleInt;
    }


    /**
     * Combines four bytes big-endian, masking each with 0xff so negative bytes do not sign-extend.
     * For example, {0, 0, 0x01, (byte) 0xFF} gives 511, not a negative value.
     */
    public int byteToint(byte[] arr) {
        return (arr[0] & 0xff) << 24 | (arr[1] & 0xff) << 16 | (arr[2] & 0xff) << 8 | arr[3] & 0xff;
    }
}
