/*
 * Loads three master-data text files from external storage into the Item, Supplier and LOCATION
 * tables, then rebuilds the Site table from a list of store records, on a background thread behind
 * a progress dialog. Each file step makes a UTF-8 copy of the EUC-KR source, counts its lines and
 * inserts every tab-separated row whose field count fits the table. Steps report through
 * publishProgress: a "max" message sets totalCount, and each later "progress" message is scaled
 * against it in onProgressUpdate. When all steps are done, the dialog's button becomes clickable
 * and opens MainActivity.
 */
package com.example.zin.owal_dano_mobile.common;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.main.MainActivity;
import com.example.zin.owal_dano_mobile.network.DataObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Takes no meaningful Integer parameters, publishes String arrays as progress and returns the step
 * count.
 */
public class CommonInsertDataTask extends AsyncTask<Integer, String, Integer>
{

    private Context mContext;
    private ProgressDialog mDlg;
    private TextView title_tv, sub_title_tv, start_cnt_tv, message_tv, end_cnt_tv;
    private Button start_btn;
    private ProgressBar progressBar;
    /**
     * Row total of the current step, written by each "max" update on the UI thread and used as the
     * denominator for "progress" updates.
     */
    private Long totalCount = 0L;
    private int nowCount = 0;
    /**
     * Indexed by step value 0 to 2: ttable_name holds the source file base names and
     * ttable_name_convert the names of the UTF-8 copies written next to them.
     */
    String[] ttable_name = new String[]{"tItem", "tSupplier", "tLocation"};
    String[] ttable_name_convert = new String[]{"tItem_db", "tSupplier_db", "tLocation_db"};

    /**
     * Fetched lazily in fileToDbSave through DBAdapter.getInstance; saveToSite calls getInstance
     * directly instead.
     */
    private DBAdapter dbConnect;
    private ArrayList<DataObject> storeList;

    /**
     * storeList supplies the rows for the Site table and is read only in saveToSite, which runs on
     * the background thread.
     */
    public CommonInsertDataTask(Context context, ArrayList<DataObject> storeList){
        this.mContext = context;
        this.storeList = storeList;

    }
    @Override
    protected void onPreExecute(){
        mDlg = new ProgressDialog(mContext);
        // The window feature must be requested before the dialog adds any content, hence before
        // show().
        mDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDlg.show();
        // The custom layout is set after show() so that it replaces the content the dialog
        // installs when first shown; the findViewById calls below depend on this layout.
        mDlg.setContentView(R.layout.custom_horizontal_progressbar);
        title_tv = (TextView) mDlg.findViewById(R.id.title_tv);
        sub_title_tv = (TextView) mDlg.findViewById(R.id.sub_title_tv);
        start_cnt_tv = (TextView) mDlg.findViewById(R.id.start_cnt_tv);
        message_tv = (TextView) mDlg.findViewById(R.id.message_tv);
        end_cnt_tv = (TextView) mDlg.findViewById(R.id.end_cnt_tv);
        progressBar = (ProgressBar) mDlg.findViewById(R.id.progressBar);
        start_btn = (Button) mDlg.findViewById(R.id.start_btn);
        title_tv.setText(mContext.getString(R.string.total_download));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // Neither Back nor an outside touch closes the dialog; it is dismissed only from the
        // button listener added in onPostExecute.
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);
        start_btn.setClickable(false);
        super.onPreExecute();
    }
    @Override
    protected Integer doInBackground(Integer... params) {

        // steps 0-2 load the master files, step 3 stores the site list
        for( int i = 0 ; i < 4; i++ ) {
            // The Site step runs last, and saveToSite reports it as step "4" in the sub-title.
            if(i != 3){
                fileToDbSave(i);
            }else{
                saveToSite();
            }
        }

        return 4;
    }
    @Override
    protected void onProgressUpdate(String... progress) {
        // The message format is ["max", total, step], which resets the scale and shows "(step /
        // 4)", or ["progress", done, text], which moves the bar and shows text.
        if(progress[0].equals("progress")){
            Long nowPosition = 0l;
            // With more than 100 rows, the count is divided by rows per percent: totalCount 2500
            // gives a divisor of 25, so 500 rows done shows 20.
            if(totalCount > 100){
                nowPosition = Long.parseLong(progress[1])/(totalCount/100l);
            }else{
                // With 100 rows or fewer, each row is worth 100/totalCount whole percent, rounded
                // down; totalCount 33 gives 3 per row, so 33 rows reach 99, which the check below
                // lifts to 100.
                nowPosition = Long.parseLong(progress[1])*(100l/totalCount);
                if(nowPosition > 94l){
                    nowPosition = 100l;
                }
            }
            int position = nowPosition.intValue();
            progressBar.setProgress(Math.round(position));
            end_cnt_tv.setText(position+"/ 100");
            message_tv.setText(progress[2]);
        }else if(progress[0].equals("max")){
            this.totalCount = Long.parseLong(progress[1]);
            end_cnt_tv.setText("0 / 100");
            String subTitle = "("+progress[2]+" / 4)";
            sub_title_tv.setText(subTitle);

        }
    }
    @Override
    protected void onPostExecute(Integer result){
        // The bar is set to full here because the last "progress" update of the Site step reports
        // one less than the list size.
        progressBar.setProgress(100);
        end_cnt_tv.setText("100 / 100");
        Toast.makeText(mContext, mContext.getString(R.string.setting_master_data_complete_msg), Toast.LENGTH_SHORT).show();
        start_btn.setClickable(true);
        // setOnClickListener also makes the button clickable; a tap starts MainActivity and then
        // dismisses the dialog.
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MainActivity.class);
                mContext.startActivity(intent);
                mDlg.dismiss();
            }
        });

    }
    /**
     * value must be 0, 1 or 2, matching the table arrays. Lines whose field count differs from
     * cloumn_count[value] are skipped without being counted. Returns false when the converted
     * file is missing or when reading throws IOException.
     */
    public boolean fileToDbSave(int value){
        // For value 0 these paths point to tItem.txt and tItem_db.txt at the root of external
        // storage.
        String txtFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ ttable_name[value]+".txt";
        String convertFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"+ ttable_name_convert[value]+".txt";
        // The copy is rewritten here on every call before it is opened below.
        fileConvert(ttable_name_convert[value]+".txt", ttable_name[value]+".txt");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(convertFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(fis == null){
            return false;
        }
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));
        int count = 0;
        ContentValues values = new ContentValues();
        String nextLine;

        // The column arrays are positional: field idx of a line goes into column idx, so their
        // order must match the field order in the files, and their lengths match cloumn_count.
        String[] item_column_name = {"item_code", "item_bcode", "item_name", "item_volume", "item_supplier", "item_buyCost", "item_buyVat", "item_salePrice", "item_eventPrice", "item_memPrice", "item_memPrice2", "item_memPrice3", "item_stock", "item_tax", "item_type", "item_invtCalc", "item_supType", "item_storage", "item_kind", "item_eventType", "item_eventQty", "item_eventPoint", "item_evedntLimit", "item_eDate", "item_endOrder"};
        String[] sup_column_name = {"sup_code", "sup_ucode", "sup_name","sup_type","sup_tel", "sup_cel", "sup_type2", "sup_ordSun", "sup_ordMon", "sup_ordWed","sup_memo"};
        String[] loc_column_name = {"loc_code", "loc_bcode", "loc_name","loc_type","loc_level","loc_calc", "loc_kind", "loc_storage"};
        String[] table_name = {"Item", "Supplier", "LOCATION"};
        int[] cloumn_count = {25, 11, 8};
        try {
            if(dbConnect == null){
                dbConnect = DBAdapter.getInstance(mContext);
            }
            // openTransjection is called before the inserts and closeTransjection after the loop,
            // so together they enclose all rows of one file.
            dbConnect.openTransjection();
            Long lineCount = 0l;
            try {
                // A separate pass over the copy counts its lines for the "max" message. If that
                // pass throws, lineCount stays 0 and no "max" is sent, so the bar keeps the
                // previous step's scale.
                LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(convertFile));
                while (lineNumberReader.readLine() != null) {
                    lineCount = (long) lineNumberReader.getLineNumber();
                }
                lineNumberReader.close();
                publishProgress("max", Long.toString(lineCount), String.valueOf(value+1));

            } catch(Exception e) {

            }
            // split drops trailing empty strings, so a line whose last fields are empty yields
            // fewer parts than cloumn_count and fails the length check.
            while((nextLine = bufferReader.readLine())!=null) {
                String [] strArr = nextLine.split("\t");
                values.clear();
                if(strArr.length == cloumn_count[value]) {
                    for (int idx = 0; idx < cloumn_count[value]; idx++) {
                        if (value == 0) {
                            values.put(item_column_name[idx], strArr[idx]);
                        } else if (value == 1) {
                            values.put(sup_column_name[idx], strArr[idx]);
                        } else {
                            values.put(loc_column_name[idx], strArr[idx]);
                        }
                    }
                    // count rises only for inserted rows, so the text "count / lineCount" can stop
                    // below lineCount when lines were skipped.
                    dbConnect.insert(table_name[value], values);
                    count++;
                    publishProgress("progress", String.valueOf(count), count + " / " + Long.toString(lineCount));
                }
            }
            dbConnect.closeTransjection();
            bufferReader.close();

            return true;

        } catch (IOException e) {

            e.printStackTrace();
        }
        return false;
    }
    private void saveToSite(){
        // The table is emptied first so that its rows come only from the supplied list.
        DBAdapter.getInstance(mContext).deleteTable("Site");
        publishProgress("max", Long.toString(storeList.size()), String.valueOf(4));
        for(int i = 0 ; i < storeList.size(); i++){

            ContentValues contentValues = new ContentValues();
            // Each DataObject is read by the keys "code", "type", "Scode" and "name", which fill
            // the matching site_ columns.
            contentValues.put("site_code", storeList.get(i).getValue("code"));
            contentValues.put("site_type", storeList.get(i).getValue("type"));
            contentValues.put("site_scode", storeList.get(i).getValue("Scode"));
            contentValues.put("site_name", storeList.get(i).getValue("name"));

            DBAdapter.getInstance(mContext).insert("Site", contentValues);
            // i is zero-based, so the last update of this step reports size minus one rows.
            publishProgress("progress", String.valueOf(i), i + " / " + Long.toString(storeList.size()));
        }
    }
    /**
     * Rewrites original_name as change_name with the encoding converted from EUC-KR to UTF-8, both
     * in external storage. Any I/O failure is logged and removes the converted copy.
     */
    public void fileConvert(String change_name, String original_name){
        String FILENAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String infilim = FILENAME + original_name;
        String outfilim = FILENAME + change_name;

        try{
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(infilim),"euc-kr"));
            BufferedWriter out = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(outfilim),"utf-8"));
            String line;
            // readLine strips the source line endings and newLine writes the platform separator,
            // so the copy ends with a separator even when the source does not.
            while((line = in.readLine())!= null){
                out.write(line);
                out.newLine();
            }
            in.close();
            out.close();
        }catch (IOException e){
            System.err.println(e);
            new File(outfilim).delete();
        }
        return;
    }
}
