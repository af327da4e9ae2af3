/*
 * Starts the app. It shows the version text, settles a device identifier, stores it as the user id
 * and posts it to a version-check endpoint. The reply arrives in responseComplete. That method
 * either opens LoginActivity or, when the server reports a different version, offers an update.
 * Accepting the update runs AppDownloadTask, which streams the package to the download folder
 * behind a horizontal progress dialog, compares its package name and signatures with the installed
 * app, and then hands it to the package installer. The progress dialog passes from the click
 * handler to the task through the updateProgress field and the task's constructor.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.DataParser;
import com.example.zin.owal_dano_mobile.Util.Util;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.JsonParser;
import com.example.zin.owal_dano_mobile.network.NetWorkController;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

// splash 완료 후 로그인 페이지
public class SplashActivity extends Activity implements NetWorkController.NetworkControllerListener{
    /**
     * File name under the external download folder. The write in doInBackground and the installer
     * Intent both build their path from it, so they always point at the same file.
     */
    private static final String APP_NAME = "OWAL.apk";
    /**
     * Created only when the user accepts the update. It is then handed to AppDownloadTask, which
     * shows, updates and dismisses it.
     */
    private ProgressDialog updateProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owal_splash_layout);

        TextView version = (TextView) findViewById(R.id.version_tv);

        // Any failure during start-up, including a NullPointerException from the preference
        // lookups or the version text, shows the start-failure toast and closes the screen, so no
        // version check is sent.
        try {
            version.setText(Util.getServerVersion(this));

            String uuid = PreferenceManager.getInstance().getDeviceUUID();
            // A stored identifier is reused as it is. Only a null or blank one triggers
            // createUuid, so once an id is saved the same one is sent on every launch.
            if(uuid == null || uuid.trim().toString().length() == 0){
                uuid = createUuid();
            }

            // The id is stored before the network check, so it is kept whether or not the check
            // succeeds.
            PreferenceManager.getInstance().setUserId(uuid); // device uuid as user id

            checkApp(uuid);

        } catch (NullPointerException e) {
            Toast.makeText(this, getString(R.string.fail_to_start_msg), Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.fail_to_start_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }



    /**
     * Returns the stored identifier when one exists. Otherwise it derives a name-based UUID from
     * the UTF-8 bytes of ANDROID_ID, so the same ANDROID_ID always yields the same UUID. When
     * ANDROID_ID equals the single fixed value compared below, it uses the telephony device id
     * instead, or a random UUID if that is null. The new value is saved so later launches reuse
     * it.
     */
    private String createUuid(){

        String uuid = "";

        if(PreferenceManager.getInstance().getDeviceUUID() == null){
            uuid = "";
        }else{
            uuid = PreferenceManager.getInstance().getDeviceUUID();

        }

        if(uuid.trim().length() == 0){

            final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                if (!"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                } else {
                    final String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString() : UUID.randomUUID().toString();
                }
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            PreferenceManager.getInstance().setDeviceUUID(uuid);

        }

        return uuid;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the device id under the key ip4 to the version-check URL and registers this activity
     * as the listener, so the reply comes back through responseComplete. A MalformedURLException
     * only prints its trace, and the splash stays open with nothing further happening.
     */
    private void checkApp(String uuid) {

        try {

            // This exact URL string is matched again in responseComplete to route the reply, so
            // the two strings must stay identical.
            NetWorkController mNetworkController = new NetWorkController("http://m.app.example:7060/Begin/MTD/TVerCheck.do?", this);
            HashMap<String, String> postParams = new HashMap<String, String>();

            postParams.put("ip4", uuid);
            mNetworkController.setHttpConnectionListner(this);
            mNetworkController.sendParams(postParams);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the archive parses, declares this app's package name, carries at least
     * one signature, and has a signature array equal to the installed app's, compared element by
     * element in the same order. If the installed package cannot be found, it returns false.
     */
    private boolean isTrustedPackage(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo downloaded = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return downloaded != null && getPackageName().equals(downloaded.packageName)
                    && downloaded.signatures != null && downloaded.signatures.length > 0
                    && Arrays.equals(downloaded.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the login screen and finishes the splash, so Back does not return to it.
     */
    private void startApp() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Parses the reply into DataObject items and acts only on the version-check URL. The htVer
     * item carries the Result code, the version and the download address.
     */
    @Override
    public void responseComplete(String url, String result) {

        final ArrayList<DataObject> mlist = JsonParser.getData(result);

        if (url.equals("http://m.app.example:7060/Begin/MTD/TVerCheck.do?")) { // 버전 확인

            final DataObject versionItem = DataParser.getFromParamtoItem(mlist, "htVer");
            DataParser.getFromParamtoItem(mlist, "http");

            if (versionItem != null) {
                final String resultCode = versionItem.getValue("Result");

                // If the Result value is missing, nothing happens and the splash stays on screen.
                if (resultCode != null) {
                    // An unregistered device still goes on to login after the toast.
                    if (resultCode.equalsIgnoreCase("0")) { // 등록되지 않은 기기

                        Toast.makeText(this, getString(R.string.not_register_device_msg), Toast.LENGTH_SHORT).show();
                        startApp();
                    } else {
                        String version = versionItem.getValue("htVer");

                        // Versions are compared as text, ignoring case. For example, a server
                        // value of 1.0.3 against a local 1.0.3 opens login directly, while any
                        // other string offers the update.
                        if (version.equalsIgnoreCase(Util.getServerVersion(this))) {
                            startApp();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.notice));
                            builder.setMessage(getString(R.string.new_update_file_install_msg));
                            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    updateProgress = new ProgressDialog(SplashActivity.this);
                                    updateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    updateProgress.setMessage(getResources().getString(R.string.update_file_download));
                                    updateProgress.setCancelable(false);

                                    // The download address is the http value of the same htVer
                                    // item. The progress dialog is built here and shown by the
                                    // task's onPreExecute.
                                    String url = versionItem.getValue("http");
                                    new AppDownloadTask(updateProgress).execute(url);

                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the update closes the splash without opening
                                    // login.
                                    finish();
                                }
                            });
                            builder.show();
                        }
                    }
                }
            } else { // server error
                // With no htVer item, only a toast is shown; the splash stays open and nothing is
                // retried.
                Toast.makeText(this, getString(R.string.fail_to_server_connect_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }




    /**
     * Downloads the update off the main thread, checks it, launches the installer, and then exits
     * the process in onPostExecute on both success and failure. It keeps its own reference to the
     * progress dialog, separate from the activity field.
     */
    private class AppDownloadTask extends AsyncTask<String, Integer, Void> {

        private ProgressDialog updateProgress;

        public AppDownloadTask(ProgressDialog updateProgress) {
            this.updateProgress = updateProgress;
        }

        @Override
        protected void onPreExecute() {
            if(updateProgress != null){
                updateProgress.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... fileName) {

            try {
                // With no URL argument nothing is downloaded, but onPostExecute still exits the
                // app.
                if (fileName.length != 0) {

                    // 업데이트할 파일 다운로드
                    URL url = new URL(fileName[0]);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");

                    // 진행률 계산용 전체 길이(KB)
                    int fullLen = conn.getContentLength() / 1024;

                    // getContentLength returns -1 when the size is unknown. Integer division turns
                    // that into 0, as it does any size under 1024 bytes, so 5000 is used to keep
                    // the division below from dividing by zero.
                    if(fullLen == 0)    fullLen = 5000;

                    String sdcardPath = Environment.getExternalStorageDirectory() + "/download/";
                    File file = new File(sdcardPath);
                    // If the folder already exists, mkdirs just returns false and writing
                    // continues.
                    file.mkdirs();

                    File outputFile = new File(file, APP_NAME);
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    InputStream is = conn.getInputStream();
                    byte[] buffer = new byte[1024];

                    int downLen = 0;
                    while(true){
                        int len = is.read(buffer);

                        if(len == -1){
                            break;
                        }

                        fos.write(buffer, 0, len);
                        // downLen counts read calls of at most 1024 bytes each, so progress is
                        // roughly kilobytes read over fullLen. Example: a 2,048,000-byte file
                        // gives fullLen 2000, and after 500 reads progress is 500*100/2000 = 25.
                        ++downLen;

                        publishProgress((downLen * 100) / fullLen);
                    }

                    fos.close();
                    is.close();

                    // The check runs after both streams are closed, so the archive on disk is
                    // complete. A failed check deletes the file and throws IOException, which
                    // shows the update-failure toast.
                    if (!isTrustedPackage(outputFile)) {
                        outputFile.delete();
                        throw new IOException("package verification failed");
                    }

                    // 다운로드가 완료되면 패키지 인스톨러 호출
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The path is rebuilt from the same folder and APP_NAME, so it names
                    // outputFile.
                    intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/"+ APP_NAME)), "application/vnd.android.package-archive");
                    startActivity(intent);
                }

            } catch (IOException e) {
                e.printStackTrace();
                // The toast is posted to the UI thread because doInBackground runs on a worker
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_update_msg), Toast.LENGTH_LONG).show();
                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                if(updateProgress != null && updateProgress.isShowing()){
                    updateProgress.dismiss();
                    updateProgress = null;
                }

                // Runs after both success and failure, so a failed download also closes the app.
                System.exit(0);
            }catch (Exception e){}
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if(updateProgress != null){
                // Values above 100 switch the message instead of moving the bar. They appear when
                // fullLen is smaller than the data read, for example the 5000 default with a
                // larger file.
                if(progress[0] > 100){
                    updateProgress.setMessage(getResources().getString(R.string.update_download_msg));
                } else{
                    updateProgress.setProgress(progress[0]);
                }
            } else{
                // Without a dialog, each progress step shows a toast instead.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.exists_update_file), Toast.LENGTH_LONG).show();
            }

        }
    }
}
