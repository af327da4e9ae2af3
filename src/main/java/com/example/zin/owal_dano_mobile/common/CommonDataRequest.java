/*
 * Downloads master data for three tables from a TCP server, saves each table as a text file on
 * external storage and loads its rows into SQLite through DBAdapter. The constructor reads IP and
 * PORT from a Bundle and starts a background task at once. That task calls delete_table, then runs
 * connect(), which sends a fixed handshake and reads the reply header. For each table, connect()
 * then sends a JSON query and appends the length-prefixed reply to a file for that table. Once the
 * socket is closed, each file is re-encoded from MS949 to UTF-8, and its tab-separated lines are
 * inserted row by row while progress messages drive the ProgressBar. The socket, its buffered
 * stream and the connected flag live in the outer object and are shared by all the task's methods.
 */
package com.example.zin.owal_dano_mobile.common;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.text.SimpleDateFormat;
import java.util.Date;

//Master 데이터를 서버에서 받아와서 파일로 작성하고, SQLite에 데이터 입력하는 작업
public class CommonDataRequest {
	/**
	 * Created by isConnect only while it is null; the handshake, every query and every reply in
	 * connect() go through this one socket.
	 */
	private Socket mSocket;
	private String[] mode = {"MASTER", "UPDATE"};
	private Context mContext;
	private ProgressBar mProgress;
	private int useMode;
	private String ipAddr;
	private int portAddr;
	/**
	 * Wraps the socket input and is used only to read the reply to the first request; the
	 * per-table readers take the socket's raw stream instead.
	 */
	BufferedInputStream bis;
	/**
	 * Set to true by connect() after the first request and back to false when it finishes;
	 * isConnected() reads it under the object lock.
	 */
	private boolean mConnected = false;

	private Bundle address;
	String[] ttable_name = { "tItem", "tSupplier", "tLocation" };
	String[] ttable_name_convert = { "tItem_db", "tSupplier_db", "tLocation_db" };

	String[] request_table_name = { "item", "member", "purchase"};
	/**
	 * connect() branches on this value and passes it on to serverRequstSecondData, which chooses
	 * the JSON body shape by it.
	 */
	private int request_value;
	/**
	 * Used as the table index of the first query that connect() sends, and by
	 * serverRequstSecondData to choose the body in mode 1.
	 */
	private int request_table_value = 0;

	public CommonDataRequest(Context mContext, ProgressBar mProgress, int useMode, Bundle address) {
		this.mContext = mContext;
		this.mProgress = mProgress;
		this.useMode = useMode;
		this.address = address;
		this.ipAddr = address.getString("IP");
		// A missing or non-numeric PORT makes Integer.parseInt throw NumberFormatException here,
		// before any task is started.
		this.portAddr = Integer.parseInt(address.getString("PORT"));

		// AsyncTask.execute must be called on the main thread, so this constructor must be too;
		// the task's callbacks update mProgress and show dialogs with mContext.
		new MasterReceiveAsyncTask(mContext).execute();

		//1: imsi.txt 한 파일로 수신, 2: 테이블별 파일로 수신
		request_value = 2;

		//테이블 번호(0 : Item, 1: member, 2: purchase)
		request_table_value = 0;
	}

	/**
	 * Runs the whole download-and-import job off the main thread and reports progress and the
	 * outcome back through the UI callbacks.
	 */
	private class MasterReceiveAsyncTask extends AsyncTask<Integer, String, Integer> {
		private DBAdapter dbConnect;
		private Context mContext;
		/**
		 * These shadow the outer arrays with the same values; index 0..2 picks the raw download
		 * file and its UTF-8 copy for one table.
		 */
		String[] ttable_name = { "tItem", "tSupplier", "tLocation" };
		String[] ttable_name_convert = { "tItem_db", "tSupplier_db", "tLocation_db" };

		public MasterReceiveAsyncTask(Context context) {
			mContext = context;
		}

		/**
		 * Every exception thrown by connect(), including the IllegalStateException raised when
		 * connecting or a transfer fails, becomes result 1; 0 means connect() returned normally.
		 */
		@Override
		protected Integer doInBackground(Integer... nParam) {
			try {
				connect();
			} catch (Exception e) {
				return 1;
			}
			return 0;
		}

		@Override
		protected void onPreExecute() { //delete_table
			// Runs on the main thread before doInBackground, so delete_table is called before any
			// data is downloaded.
			dbConnect = new DBAdapter(mContext);
			if (dbConnect != null) {
				dbConnect.delete_table();
			}
			super.onPreExecute();
		}

		/**
		 * Messages are string arrays: {"max", n} sets the bar maximum, and {"progress", n, text}
		 * sets the bar value and shows the text as a toast.
		 */
		@Override
		protected void onProgressUpdate(String... str) {
			if(str[0].equals("progress")){
				mProgress.setProgress(Integer.parseInt(str[1]));
				Toast.makeText(mContext, str[2], Toast.LENGTH_SHORT).show();
			} else if (str[0].equals("max")) {
				mProgress.setMax(Integer.parseInt(str[1]));
			}
		}

		/**
		 * Result 0 shows a dialog saying the work is done; any other result shows a failure
		 * dialog. Both cases show the same toast.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				Toast.makeText(mContext, "작업 완료", Toast.LENGTH_SHORT).show();
				AlertDialog.Builder alert_ex = new AlertDialog.Builder(mContext);
				alert_ex.setMessage("작업완료");
				alert_ex.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).show();
			} else {
				Toast.makeText(mContext, "작업 완료", Toast.LENGTH_SHORT).show();
				AlertDialog.Builder alert_ex = new AlertDialog.Builder(mContext);
				alert_ex.setMessage("실패");
				alert_ex.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				}).show();
			}
		}



		/**
		 * value 0, 1 or 2 selects the Item, Supplier or LOCATION table. The method reads the
		 * converted file twice, first to count its lines for the bar maximum, then to insert them.
		 */
		public boolean fileToDbSave(int value) {

			String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[value] + ".txt";

			String loadPath_convert = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name_convert[value] + ".txt";
			// The conversion must finish before the _db file is opened; if it fails it throws
			// IllegalStateException, which ends the task with result 1.
			fileConvert(ttable_name_convert[value] + ".txt", ttable_name[value] + ".txt");
			FileInputStream fileInput = null;
			try {
				fileInput = new FileInputStream(loadPath_convert);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fileInput));

			String readData;
			int count = 0;
			int nowCount = 0;
			int totalCOunt = 0;

			ContentValues values = new ContentValues();

			String[] item_column_name = {"item_code", "item_bcode", "item_name", "item_volume", "item_supplier", "item_buyCost", "item_buyVat", "item_salePrice",
					"item_eventPrice", "item_memPrice", "item_memPrice2", "item_memPrice3", "item_stock", "item_tax", "item_type", "item_invtCalc", "item_supType",
					"item_storage", "item_kind", "item_eventType", "item_eventQty", "item_eventPoint", "item_evedntLimit", "item_eDate", "item_endOrder"};
			String[] sup_column_name = {"sup_code", "sup_ucode", "sup_name", "sup_type", "sup_tel", "sup_cel", "sup_type2", "sup_ordSun","sup_ordMon", "sup_memo"};
			String[] loc_column_name = {"loc_code", "loc_bcode", "loc_name", "loc_type", "loc_level", "loc_calc", "loc_kind", "loc_storage"};
			String[] table_name = {"Item", "Supplier", "LOCATION"};
			// Each count equals the length of the matching column array (25, 10, 8), so map[i] and
			// the column name always share an index.
			int[] cloumn_count = {25, 10, 8};

			mProgress.setProgress(0);

			try {
				// Taken only when onPreExecute did not set dbConnect; openTransjection is called
				// on this path alone.
				if (dbConnect == null) {
					dbConnect = new DBAdapter(mContext);
					dbConnect.openTransjection();
				}

				//전체 라인수 찾기 부분
				while ((readData = bufferReader.readLine()) != null) {
					totalCOunt++;
				}
				publishProgress(new String[]{"max", Integer.toString(totalCOunt)});

				//라인수를 센 뒤 처음부터 다시 읽도록 파일을 새로 연다
				bufferReader.close();
				// The first pass left the reader at end of file, so counting and inserting need
				// two separate streams on the same file.
				bufferReader = new BufferedReader(new InputStreamReader(new FileInputStream(loadPath_convert)));

				//실제 데이터 넣는 부분
				while ((readData = bufferReader.readLine()) != null) {

					// String.split drops trailing empty strings, so a line whose last fields are
					// empty yields fewer parts than the table has columns.
					String[] map = readData.split("\t");

					values.clear();

					// Only lines with exactly the expected field count are inserted. For example,
					// a supplier line with 10 tab-separated fields goes into Supplier, while a
					// line with 9 is skipped but still reported.
					if (map.length == (cloumn_count[value])) {
						for (int i = 0; i < (cloumn_count[value]); i++) {
							if (value == 0) {
								values.put(item_column_name[i], map[i]);
							} else if (value == 1) {
								values.put(sup_column_name[i], map[i]);
							} else if (value == 2) {
								values.put(loc_column_name[i], map[i]);
							}
						}

						dbConnect.insert(table_name[value], values);
						++count;
						++nowCount;
					}

					// Sent once per line read, inserted or not; the value passed is the total line
					// count, and the text shows the field count of this line and how many rows
					// have been inserted so far.
					publishProgress(new String[]{"progress", Integer.toString(totalCOunt), map.length + "중 " + nowCount + "번 완료"});
				}
			}catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}

		//캐릭터 셋 변경
		public void fileConvert(String change_name, String original_name) {
			String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			String outFilename = loadPath + change_name;
			try {
				// The server files are MS949-encoded; they are rewritten as UTF-8 so the readers
				// that follow can use the platform default charset. On an I/O error the conversion
				// fails with an unchecked exception.
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(loadPath + original_name), "MS949"));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFilename), "UTF-8"));
				String s;
				// readLine strips each line terminator and newLine writes the platform separator,
				// so line endings are normalised while the text is re-encoded.
				while ((s = in.readLine()) != null) {
					out.write(s);
					out.newLine();
				}
				in.close();
				out.close();
			} catch (IOException e) {
				System.err.println(e);
				throw new IllegalStateException(e);
			}
		}

		//소켓을 통해 데이터를 읽어 imsi.txt 파일로 저장하는 부분
		public boolean getStreamFile_Data(Socket socket, int value) {
			// Mode 1 receiver: overwrites imsi.txt with one reply body whose length comes from the
			// first two bytes of a 24-byte header. Any exception is swallowed and false is
			// returned.
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/imsi.txt";

			File file = null;
			InputStream input = null;

			try {
				input = socket.getInputStream();
				file = new File(filePath);
				if(!file.exists()){
					file.createNewFile();
				}

				byte[] buffer_size = new byte[24];
				new DataInputStream(input).readFully(buffer_size, 0, 24);
				// The two header bytes are read as a big-endian unsigned 16-bit length. For
				// example, 0x01 0x2C gives {0,0,1,44}, and byteToint turns that into 300.
				byte[] size = {0,0,buffer_size[0],buffer_size[1]};

				int bodysize = byteToint(size);

				byte[] buffer = new byte[bodysize];

				int rsize = 0;
				FileOutputStream fos = new FileOutputStream(file);
				// Keeps reading until exactly bodysize bytes have been written; if the stream ends
				// early, the partial file is kept and false is returned.
				while (rsize < bodysize) {

					int read = input.read(buffer, 0, bodysize - rsize);
					//read 값은 수신된 byte 갯수
					if (read < 0) {
						fos.close();
						return false;
					}
					fos.write(buffer, 0, read);
					rsize += read;

				}
				fos.flush();
				fos.close();
				return true;
			}catch(Exception e){
				e.getStackTrace();
			}
			return false;
		}

		/**
		 * Opens a new socket only when none exists and allows 5000 ms to connect. It returns true
		 * at once if mSocket is already set, and false on any exception.
		 */
		public boolean isConnect(String addr, int port) {
			try {
				if (mSocket == null) {
					InetSocketAddress sockaddr = new InetSocketAddress(InetAddress.getByName(addr), port);
					mSocket = new Socket();
					mSocket.connect(sockaddr, 5000);  //5초 연결 타임아웃
				}
				return true;
			} catch (Exception e) {
				System.out.println(e);
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Synchronized so that a thread other than the task's worker sees the latest value of
		 * mConnected.
		 */
		public synchronized boolean isConnected() {
			return mConnected;
		}

		/**
		 * Runs the whole exchange in order: handshake, reading the reply header, one query and
		 * reply per table, closing the socket, then the SQLite import. It throws
		 * IllegalStateException when connecting fails or when success ends up false.
		 */
		private void connect() {

			if (mSocket == null) {
				if (!isConnect(ipAddr, portAddr)) {
					System.out.println("Server DmConnected!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

					throw new IllegalStateException("Server connection failed");
				} else {
					System.out.println("Server success!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! => " + mSocket.isConnected());
				}
			}

			if (mSocket != null) {
				try {
					// An IOException from creating the stream or sending the handshake is only
					// printed, and the method goes on to read the reply.
					bis = new BufferedInputStream(mSocket.getInputStream());
					serverRequstFirstData();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mConnected = true;
				Log.d("SimpleSocket", "socket_thread loop started");

				boolean success = false;
				try {
					byte[] arr = new byte[100];
					// Prints whatever bytes are already buffered, then resets so they are still
					// read into arr, which expects a 24-byte header followed by up to 76 body
					// bytes.
					bis.mark(Integer.MAX_VALUE);
					while(bis.available() > 0) {
						char c = (char)bis.read();
						System.out.println("Char: " + c);
					}
					bis.reset();

					int got = 0, r;
					// Reads until at least 24 bytes are in arr or the stream ends. One read may
					// return up to 100 bytes, so body bytes can arrive in the same call.
					while (got < 24 && (r = bis.read(arr, got, arr.length - got)) > 0) {
						got += r;
					}
					System.out.println("Header Data : " + new String(arr, 0, 24));

					int j;
					for(j=0; j<24;j++){
						System.out.println("Header Data[" + j + "] : " + ((int) arr[j]));
					}

					// String.trim removes every character at or below U+0020, which includes the
					// zero bytes left unfilled in arr. Header bytes 10 and 11 of this reply are
					// sent back in the queries that follow.
					String test = new String(arr, 24, (arr.length - 24));
					System.out.println("첫번째 Return Body Data : " + test.trim());

					//여기는 두 번쨰로 데이터를 전송하는 부분.
					serverRequstSecondData(arr[10], arr[11], request_value, request_table_value);


					// Mode 1 receives one reply into imsi.txt and only re-encodes it, so success
					// depends on getStreamFile_Data alone and nothing is written to SQLite.
					if (request_value == 1) {
						success = getStreamFile_Data(mSocket, 0);
						//받은 데이터를 UTF-8로 변환
						stringConvert();

					} else if (request_value == 2) {
						//데이터 가저오기 전 파일이 존재하면 삭제하도록(내부의 전체 파일)
						removeDir();
						// Each table is queried only after the previous file was fully received. A
						// failure stops the chain, leaves success false and skips the import.
						if (getStreamFile(mSocket, 0)) {
							serverRequstSecondData(arr[10], arr[11], request_value, 1);
							if (getStreamFile(mSocket, 1)) {
								serverRequstSecondData(arr[10], arr[11], request_value, 2);
								success = getStreamFile(mSocket, 2);
								// The socket is closed before the slow import starts. These fields
								// are checked and closed again after the try block.
								if (bis != null) {
									bis.close();
								}
								if (mSocket != null) {
									mSocket.close();
								}

								//SQLITE 쓰도록 한다.
								for(int value = 0; value<3; value++) {
									// fileToDbSave is evaluated before &&, so all three tables are
									// imported even after an earlier one fails, and success is
									// true only if the download and all three imports succeeded.
									success = fileToDbSave(value) && success;
								}
							}
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d("SimpleSocket", "socket_thread loop terminated");
				try {
					if(bis != null) {
						bis.close();
					}
					if (mSocket != null){
						mSocket.close();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				mConnected = false;
				// This exception reaches doInBackground, which turns it into result 1 and the
				// failure dialog.
				if (!success) {
					throw new IllegalStateException("Data transfer failed");
				}
			}
		}


		//소켓을 통해 받은 데이터를 테이블별 파일에 이어 쓴다.
		public boolean getStreamFile(Socket socket, int value) {
			// Mode 2 receiver: appends one reply body to the file for the given table; removeDir
			// must run first, or data from an earlier run stays in front of it.
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[value] + ".txt";

			File file = null;
			InputStream input = null;

			try {
				input = socket.getInputStream();
				file = new File(filePath);
				if(!file.exists()){
					file.createNewFile();
				}

				byte[] buffer_size = new byte[2048];
				new DataInputStream(input).readFully(buffer_size, 0, 8);
				String test = new String(buffer_size, 0, 8);

				// The first 8 bytes are an ASCII decimal length, so "00001234" means 1234 body
				// bytes. A non-numeric header throws NumberFormatException, which is caught, and
				// the method returns false.
				int bodysize = Integer.parseInt(test);
				if (bodysize < 0) {
					return false;
				}

				byte[] buffer = new byte[8192];
				// read 값은 수신된 byte 갯수
				int rsize = 0;
				FileOutputStream fos = new FileOutputStream(file, true);
				while (rsize < bodysize) {

					// Reads at most 8192 bytes at a time and never asks for more than the bytes
					// still owed, so bytes after this body stay in the stream for the next reply.
					int read = input.read(buffer, 0, Math.min(buffer.length, bodysize - rsize));
					if (read < 0) {
						fos.close();
						return false;
					}
					fos.write(buffer, 0, read);
					rsize += read;

				}
				fos.flush();
				fos.close();
				return true;
			}catch(Exception e){
				e.getStackTrace();
			}
			return false;
		}


		/**
		 * Deletes the raw and the converted file for all three tables and logs whether each
		 * deletion worked; files that do not exist are skipped.
		 */
		public void removeDir() {
			for(int i = 0; i<3; i++) {
				String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name[i] + ".txt";
				String mRootOriPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + ttable_name_convert[i] + ".txt";

				File file = new File(mRootPath);
				if( file.exists() ){
					if(file.delete()){
						Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 성공");
					}else{
						Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 실패");
					}
				}

				file = new File(mRootOriPath);
				if( file.exists() ){
					if(file.delete()){
						Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 성공");
					}else{
						Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 실패");
					}
				}
			}
		}


		public void serverRequstFirstData(){
			byte[] header = { 0x00, 0x50, 0x00, 0x01,
					0x4a, 0x38, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00,
					0x20, 0x37, 0x01, 0x0d,0x00,0x00,0x00,0x00,0x00,0x00, 0x00, 0x00};

			// 년/월/일 시:분:초.밀리세컨
			long now = System.currentTimeMillis();
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String formatDate = sdfNow.format(new Date(now));
			System.out.println("[spirit] 요청 날짜1 : " + formatDate);


			// The body carries the current time down to milliseconds; getBytes uses the platform
			// default charset.
			String body_text = "OWNV 055.001TV 0006.5501 [" + formatDate+ "]";


			byte[] body_byte = body_text.getBytes();
			byte[] body_byte_null = new byte[30];
			// The frame is the 24-byte header, the body text and 30 zero bytes, in that order.
			byte[] data = new byte[24 + body_byte.length + 30];

			System.arraycopy(header, 0, data, 0, header.length);
			System.arraycopy(body_byte, 0, data, header.length, body_byte.length);
			System.arraycopy(body_byte_null, 0, data, header.length + body_byte.length, body_byte_null.length);


			BufferedOutputStream out;
			try {
				// The stream is flushed but not closed, because closing a socket's output stream
				// also closes the socket.
				out = new BufferedOutputStream(mSocket.getOutputStream());
				out.write(data, 0, data.length);
				out.flush();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * value1 and value2 echo bytes 10 and 11 of the server's first reply. value selects the
		 * table in mode 2, while mode 1 uses the request_table_value field instead.
		 */
		public void serverRequstSecondData(byte value1, byte value2, int request_value, int value){
			//value1 => header[10], value2 => header[11]
			byte[] header = { 0x00, (byte)0xd8, 0x00, 0x5e,
					0x4a, 0x36, 0x00, 0x00,
					0x00, 0x00, value1, value2,
					0x56, 0x52, (byte)0xd6, (byte)0x7f,0x00,0x00,0x00,0x00,0x00,0x00, 0x00, 0x00};


			System.out.println("[spirit]request_value => " + request_value);
			System.out.println("[spirit]value => " + value);

			String body_text = "";

			// 테이블 이름을 위한 부분

			//request_table_value값 수정하면서. 바꿀 수 있다.

			if(request_value==1) {
				// If no branch matches, body_text stays empty and is sent as the prefix "0000"
				// alone.
				if (request_table_value == 0) {
					body_text = "{\"host\":\"client.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\""+ "Item"+"\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}";
				} else if (request_table_value == 1) {
					body_text = "{\"host\":\"client.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\""+ "member"+"\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"card\":\"01000000000\", \"kwd\":\"\"}}}";

				}else if (request_table_value == 2) {
					body_text = "{\"host\":\"client.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\""+ "purchase"+"\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"purCode\": \"2015030506030008\"}}}";

				}
			} else if(request_value==2) {
				if (value == 0) {
					body_text = "{\"host\":\"client.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"" + "tItem" + "\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}";
				} else if (value == 1) {
					body_text = "{\"host\":\"client.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"" + "tSupplier" + "\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}";
				} else if (value == 2) {
					body_text = "{\"host\":\"client.example\",\"ip4\":\"10.0.1.17\",\"mac\":\"020000000001\", \"query\":{\"sys\":\"3380\",\"table\":\"" + "tLocation" + "\",\"cid\":\"1001\",\"site\":9,\"uid\":\"1\",\"limit\":99999,\"param\":{\"rst\": \"object\", \"site\":4,\"date\": \"2016-08-02\",\"bcode\":\"88006611\", \"kwd\":\"\"}}}";
				}
			}

			// The prefix is the body length in bytes in the default charset, left-padded to four
			// digits. For example, 312 becomes "0312", while lengths of 10000 or more keep all
			// their digits.
			String temp = String.valueOf(body_text.getBytes().length);

			System.out.println("[spirit]본문 길이는 => " + temp);

			for(int i = 0; i<4-temp.length(); i++){
				temp = "0" + temp;
			}

			body_text = temp + body_text;


			byte[] body_text_byte = body_text.getBytes();

			// Measured in characters after the prefix was added; for ASCII text this equals the
			// byte count of body_text_byte.
			int body_len_change = body_text.length();
			byte[] t_len = intToByte2(body_len_change);

			// intToByte2 returns the low byte first, so swapping the two bytes stores the length
			// big-endian. For example, 316 = 0x013C gives {0x3C, 0x01}, which becomes
			// header[0]=0x01 and header[1]=0x3C.
			header[0] = t_len[1];
			header[1] = t_len[0];
			byte[] data = new byte[24 + body_text_byte.length];

			System.arraycopy(header, 0, data, 0, header.length);
			System.arraycopy(body_text_byte, 0, data, header.length, body_text_byte.length);


			// Prints every byte of the outgoing frame as a signed int, so bytes above 0x7F appear
			// as negative numbers.
			for(int i=0;i<data.length; i++){
				System.out.println("data[" + i + "] : " + (int)data[i]);
			}

			BufferedOutputStream out;
			try {
				out = new BufferedOutputStream(mSocket.getOutputStream());
				out.write(data, 0, data.length);
				out.flush();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}



		/**
		 * Used only in mode 1: deletes any old imsi_1.txt, re-encodes imsi.txt from MS949 to UTF-8
		 * into it, then prints the converted lines.
		 */
		public String  stringConvert(){
			String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
			String readData = "";
			String outFilename = loadPath + "imsi_1.txt";
			File file = new File(outFilename);
			if( file.exists() ){
				if(file.delete()){
					Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 성공");
				}else{
					Log.i("[spirit]", "file remove = " + file.getName() + ", 삭제 실패");
				}
			}
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(loadPath + "imsi.txt"), "MS949"));
				BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outFilename), "UTF-8"));
				String s;
				while ((s = in.readLine()) != null) {
					out.write(s);
					out.newLine();
				}
				in.close();
				out.close();

				// Reads the converted file back line by line only to print each trimmed line to
				// standard error.
				BufferedReader in_1 = new BufferedReader(new InputStreamReader( new FileInputStream(outFilename),  "UTF-8") );
				while ((readData = in_1.readLine()) != null) {
					System.err.println("[spirit] return value : "+readData.trim());
				}
			} catch (IOException e) {
				System.err.println(e);
				throw new IllegalStateException(e);
			}

			if(readData != null){
				if(readData.length() > 0) {
					readData = readData.trim();
				}
			}
			return readData;
		}


		/**
		 * Little-endian, and only the low 16 bits are kept. For example, 316 gives {0x3C, 0x01},
		 * and 65536 gives {0, 0}.
		 */
		public final byte[] intToByte2(int i) {
			byte[] array = new byte[2];
			array[0] = (byte) ((i >> (8 * 0)) & 0xFF);
			array[1] = (byte) ((i >> (8 * 1)) & 0xFF);
			return array;
		}

		/**
		 * Big-endian: bytes[0] becomes the most significant byte. For example, {0, 0, 0x01, 0x2C}
		 * gives 300; each byte is masked with 0xFF so negative bytes do not sign-extend.
		 */
		public int byteToint(byte[] bytes) {
			return ((bytes[0] & 0xFF) << 24) |
					((bytes[1] & 0xFF) << 16) |
					((bytes[2] & 0xFF) << 8) |
					((bytes[3] & 0xFF) << 0);
		}
	}
}
