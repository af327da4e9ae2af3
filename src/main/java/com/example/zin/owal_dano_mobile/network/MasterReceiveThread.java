/*
 * An AsyncTask whose fields hold a socket with its reader and writer, connection settings, three
 * table-name arrays and a DBAdapter. AsyncTask calls onPreExecute on the UI thread first, where
 * the server address, port, request counters and DBAdapter are set. It then calls doInBackground
 * on a worker thread and onPostExecute back on the UI thread.
 */
package com.example.zin.owal_dano_mobile.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.example.zin.owal_dano_mobile.database.DBAdapter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.net.Socket;

public class MasterReceiveThread extends AsyncTask<Void,Void,Void> {


    /**
     * These defaults are replaced in onPreExecute before doInBackground runs, so code in
     * doInBackground sees the values set there.
     */
    private String mAddr = "localhost";
    private int mPort = 8080;
    private BufferedReader buffRecv;
    private BufferedWriter buffSend;
    private Socket mSocket;
    private boolean mConnected  = false;
    private Handler mHandler = null;
    private int data_status = 0;
    String [] ttable_name = {"tItem","tSupplier","tLocation"};
    String [] ttable_name_convert = {"tItem_db","tSupplier_db","tLocation_db"};
    String [] request_table_name = {"item","member","purchase"};
    int request_table_value = 0;
    private int request_value;

    BufferedInputStream bis;

    private Context context;
    private DBAdapter dbConnect;

    private final int MSG_START = 0;
    private final int MSG_UPDATE = 1;
    private final int MSG_END = 2;


    protected void onPreExecute()
    {

        super.onPreExecute();
        mAddr = "203.0.113.1";
        mPort = 7061;
        dbConnect = new DBAdapter(context);
        request_value = 2;
        request_table_value = 0;

    }




    @Override
    protected Void doInBackground(Void... params) {

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    // SIMSOCK MessageType Enum class
    public enum MessageType {
        SIMSOCK_CONNECTED,
        SIMSOCK_DATA,
        SIMSOCK_DISCONNECTED
    }

    // MessageType int constants
    static class MessageTypeClass {
        public static final int SIMSOCK_CONNECTED    = 1;
        public static final int SIMSOCK_DATA = 2;
        public static final int SIMSOCK_DISCONNECTED     = 3;
    }

}
