/*
 * Runs a camera barcode scanner on top of a shared decoder library object. onCreate seeds missing
 * preferences, gets the shared decoder, stores it on the application object, registers this
 * activity as its callback and puts the camera preview into the layout. onResume re-reads picklist
 * mode and calls startScanning, which posts preview and decoding start to the main looper; onPause
 * stops and closes the camera. Decoded data arrives in receivedDecodedData on the camera thread
 * and is handled on the UI thread. It is either shown on LargeDataActivity, or displayed, sent to
 * the static handler, saved to preferences and returned as the activity result before finishing.
 * setmHandler must be called before a result or a back key release arrives, since both send
 * messages to that handler.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasavex.CortexDecoderLibrary;
import com.quasavex.internal.Debug;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.menu1_buy.BuyRegisterActivity;

import java.util.Map;

public class CortexScan extends Activity implements
        CortexDecoderLibrary.CortexDecoderLibraryCallback
{
    /**
     * Shared decoder object fetched in onCreate; the same instance is also stored on the
     * application object.
     */
    private CortexDecoderLibrary mCortexDecoderLibrary;
    private Handler mMainHandler;
    private TextView mBarcodeResult;
    private TextView mSymbologyResult;
    private TextView mBarcodeLength;
    private TextView mTap;
    private CrosshairsView mCrosshairs;
    private PicklistView mPicklistView;
    private ImageView mInfoButton;
    private ImageView mSettingsButton;
    private RelativeLayout mCameraFrame;
    private View mCameraPreview;
    /**
     * Selects the picklist overlay instead of the crosshairs; read in onCreate and read again in
     * each onResume.
     */
    private boolean mPicklistMode;
    /**
     * Static, so every instance shares one handler, replaced through setmHandler;
     * receivedDecodedData and dispatchKeyEvent both send messages to it.
     */
    private static Handler mHandler;


    public static final String TAG = CortexScan.class.getSimpleName();
    private SharedPreferences prefs;
    private DefaultUserDAO mApplication;


    //   *****************************************************************************
    //    onCreate()
    //   *****************************************************************************
    @Override
    public void onCreate(Bundle icicle)
    {
        // With readAgain false, XML defaults are written only for keys that have never been set,
        // before the explicit defaults below.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stores this instance in the static firstActivity field declared near the end of the
        // class.
        firstActivity=this;

        // Write some default values if certain preferences do not exist:
        if (!prefs.contains("focus.Back-Facing")) {
            setPreference(prefs, "focus.Back-Facing", "Normal");
        }
        if (!prefs.contains("illumination.Back-Facing")) {
            setPreference(prefs, "illumination.Back-Facing", Boolean.valueOf(false));
        }

        if (!prefs.contains("focus.Front-Facing")) {
            setPreference(prefs, "focus.Front-Facing", "Far Fixed");
        }
        if (!prefs.contains("illumination.Front-Facing")) {
            setPreference(prefs, "illumination.Front-Facing", Boolean.valueOf(false));
        }

        // Read before the symbology defaults below are written; onResume reads it again before
        // scanning starts.
        mPicklistMode = prefs.getBoolean("picklist_mode", false);

        if (!prefs.contains("data_matrix")) {
            setPreference(prefs, "data_matrix", Boolean.valueOf(true));
        }
        if (!prefs.contains("gs1_databar")) {
            setPreference(prefs, "gs1_databar", Boolean.valueOf(true));
        }

        // Project-wide global application state: In particular, to provide a place
        // to stash the currentCortexDecoderLibrary object:
        mApplication = (DefaultUserDAO)getApplication();

        Debug.debug(TAG, "onCreate()");
        Debug.verbose(TAG, "MANUFACTURER: " + Build.MANUFACTURER);
        Debug.verbose(TAG, "MODEL: " + Build.MODEL);
        Debug.verbose(TAG, "BRAND: " + Build.BRAND);
        Debug.verbose(TAG, "DEVICE: " + Build.DEVICE);
        Debug.verbose(TAG, "HARDWARE: " + Build.HARDWARE);
        Debug.verbose(TAG, "FINGERPRINT: " + Build.FINGERPRINT);
        Debug.verbose(TAG, "PRODUCT: " + Build.PRODUCT);
        Debug.verbose(TAG, "ID: " + Build.ID);
        Debug.verbose(TAG, "HOST: " + Build.HOST);

        // The layout is set after super.onCreate so the findViewById calls below can resolve the
        // result views.
        super.onCreate(icicle);
        setContentView(R.layout.main_view);

        mBarcodeResult = (TextView) findViewById(R.id.barcode_result);
        mBarcodeLength = (TextView) findViewById(R.id.length_result);
        mSymbologyResult = (TextView) findViewById(R.id.symbology_result);

        // Setup the CortexDecoderLibrary:
        mCortexDecoderLibrary = CortexDecoderLibrary.sharedObject(mApplication);
        mApplication.mCortexDecoderLibrary = mCortexDecoderLibrary;

        // Registering this activity makes receivedDecodedData the entry point for every decoded
        // result.
        mCortexDecoderLibrary.setCallback(this);
        mCameraPreview = mCortexDecoderLibrary.getCameraPreview();
        mCameraFrame = (RelativeLayout) findViewById(R.id.cortex_scanner_view);
        try {
            // Index 0 places the preview beneath the frame's other children, so crosshairs,
            // picklist and tap hint draw over it; any exception while adding is ignored.
            mCameraFrame.addView(mCameraPreview, 0);
        } catch (Exception ex) {
        }

        mTap = (TextView) findViewById(R.id.tap_to_scan_again);
        mCrosshairs = (CrosshairsView) findViewById(R.id.crosshairs_view);
        mPicklistView = (PicklistView) findViewById(R.id.picklist_view);
        mInfoButton = (ImageView) findViewById(R.id.infoButton);

        mSettingsButton = (ImageView) findViewById(R.id.settingsButton);

        // startScanning posts the camera start through this main-looper handler, so it runs after
        // the current UI work finishes.
        mMainHandler = new Handler(Looper.getMainLooper());


        final Configuration config = getResources().getConfiguration();
        // A smallest width under 600 dp counts as a small screen: for example a 360 dp device is
        // locked to portrait, while a 600 dp device can still rotate.
        if (config.smallestScreenWidthDp < 600) {
            // Small screen, lock to portrait orientation:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    //   *****************************************************************************
    //    setPreference()
    //   *****************************************************************************
    private void setPreference(SharedPreferences sharedPreferences,
                                 final String key,
                                 final Object value)
    {
        // Only String and Boolean values are stored; any other type reaches the RuntimeException
        // below, so callers pass only those two types.
        Debug.debug(TAG, "setPreference(" + key + ", " +  value + ")");

        // Encode the value into the proper format depending on its type:
        final SharedPreferences.Editor e = sharedPreferences.edit();
        if (value instanceof String) {
            e.putString(key, (String)value);
        }
        else if (value instanceof Boolean) {
            e.putBoolean(key, ((Boolean)value).booleanValue());
        }
        else {
            throw new RuntimeException("Programming error!  Unknown value type.");
        }
        e.apply();  // apply() causes updates to disk to be asynchronous
    }

    //   *****************************************************************************
    //    setDebugLevel()
    //   *****************************************************************************
    private void setDebugLevel(final int debugLevel)
    {
        Log.d(TAG, "setDebugLevel(" + debugLevel + ")");

        // Takes effect at once through the static Debug level and is also saved as a string, e.g.
        // 3 is stored as "3" under "debug_level".
        Debug.debugLevel = debugLevel;

        final SharedPreferences.Editor e = prefs.edit();
        e.putString("debug_level", Integer.toString(debugLevel));
        e.apply();  // apply() causes updates to disk to be asynchronous
    }

    // pushPreferences()
    // Push all of the app's saved preferences into the decoder, so they
    // immediately become effective:
    private void pushPreferences()
    {
        // Every saved key is handed to the application object in turn; a key that throws is logged
        // and the loop continues with the rest.
        final Map<String,?> keys = prefs.getAll();
        for (Map.Entry<String,?> e : keys.entrySet()) {
            try {
                mApplication.pushPreference(prefs, e.getKey());
            }
            catch (Exception ex) {
                // This routine can throw an exception if the preference
                // key was not recognized; log it and go on:
                Log.e(TAG, "Error pushing preference " + e.getKey() + ":", ex);
            }
        }
    }

    //   *****************************************************************************
    //    Startup/Shutdown Routines
    //   *****************************************************************************

    //   *****************************************************************************
    //    resetButtons()
    //   *****************************************************************************
    void resetButtons()
    {
        // Removes the tint that onSettingsClicked and onInfoClicked put on the buttons; onResume
        // calls this so the buttons look normal on return.
        mInfoButton.getDrawable().clearColorFilter();
        mInfoButton.invalidate();

        mSettingsButton.getDrawable().clearColorFilter();
        mSettingsButton.invalidate();
    }

    //   *****************************************************************************
    //    startScanning()
    //   *****************************************************************************
    void startScanning()
    {
        Debug.debug(TAG, "startScanning()");

        // Exactly one of the two overlays is visible while scanning, chosen by mPicklistMode.
        if(mPicklistMode == true)
        {
            mPicklistView.setVisibility(View.VISIBLE);
            mCrosshairs.setVisibility(View.INVISIBLE);
        }
        else
        {
            mCrosshairs.setVisibility(View.VISIBLE);
            mPicklistView.setVisibility(View.INVISIBLE);
        }


        mTap.setVisibility(View.INVISIBLE);
        // Without a click listener, a tap on the preview cannot call startScanning again while
        // decoding runs; stopScanning puts tapListener back.
        mCameraFrame.setOnClickListener(null);

        mMainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    // The preview is started before decoding; an exception from either is ignored,
                    // leaving the screen without a live scan instead of crashing.
                    mCortexDecoderLibrary.startCameraPreview();
                    mCortexDecoderLibrary.startDecoding();
                }
                catch (Exception ex) {
                }
            }
        });
    }

    //   *****************************************************************************
    //    stopScanning()
    //   *****************************************************************************
    void stopScanning(boolean isLaunchingAnotherActivity)
    {
        Debug.debug(TAG, "stopScanning()");

        // In picklist mode only the picklist overlay is hidden and the tap hint is left hidden.
        if(mPicklistMode == true)
        {
            mPicklistView.setVisibility(View.INVISIBLE);
        }
        else
        {
            mCrosshairs.setVisibility(View.INVISIBLE);
            // The tap hint appears only when staying on this screen; it stays hidden when settings
            // or info is about to open.
            if (!isLaunchingAnotherActivity) {
                mTap.setVisibility(View.VISIBLE);
            }
        }

        // Decoding stops before the preview, and the frame gets tapListener so a tap clears the
        // results and restarts scanning.
        mCortexDecoderLibrary.stopDecoding();
        mCameraFrame.setOnClickListener(tapListener);
        mCortexDecoderLibrary.stopCameraPreview();
        // A stop ends this activity unless settings or info is about to open over it; in that case
        // the scanner stays and scanning restarts in onResume on return.
        if (!isLaunchingAnotherActivity) {
            finish();//만약 동영상 프리뷰만 끄고 싶을경우 이부분 코드 제거시 프리뷰 끌시에만 처리 가능
        }
    }


    //   *****************************************************************************
    //    stopCamera()
    //   *****************************************************************************
    public void stopCamera()
    {
        Debug.debug(TAG, "stopCamera()");

        // Stops decoding and preview but leaves the camera open; closeCamera below does the same
        // and then also closes the camera.
        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();
    }

    //   *****************************************************************************
    //    closeCamera()
    //   *****************************************************************************
    public void closeCamera()
    {
        Debug.debug(TAG, "closeCamera()");

        mCortexDecoderLibrary.stopDecoding();
        mCortexDecoderLibrary.stopCameraPreview();
        // onPause calls stopCamera and then this method, so the two stop calls run twice before
        // the camera is closed.
        mCortexDecoderLibrary.closeCamera();
    }


    //    UI Event Callbacks
    //   *****************************************************************************
    //   onSettingsClicked()
    //   *****************************************************************************
    public void onSettingsClicked(View view)
    {
        // Passing true keeps this activity alive and the tap hint hidden; onResume restarts
        // scanning when the settings screen closes.
        stopScanning(true);
        // The tint stays until resetButtons runs in onResume.
        mSettingsButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        mSettingsButton.invalidate();

        final Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    //   *****************************************************************************
    //   onInfoClicked()
    //   *****************************************************************************
    public void onInfoClicked(View view)
    {
        // Same order as onSettingsClicked: stop without finishing, tint the button, then open the
        // information screen.
        stopScanning(true);

        mInfoButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
        mInfoButton.invalidate();

        final Intent intent = new Intent();
        intent.setClass(this, InformationActivity.class);
        startActivity(intent);
    }

    //   *****************************************************************************
    //   onScanClicked()
    //   *****************************************************************************
    public void onScanClicked(View view)
    {
        // Unlike tapListener, this restarts scanning without clearing the previous result text.
        startScanning();
    }
    // Tap anywhere in camera view to restart scanning:
    View.OnClickListener tapListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Debug.debug(TAG, "onClick()");
            // The previous barcode, length and symbology are cleared before scanning restarts.
            mBarcodeResult.setText("");
            mBarcodeLength.setText("");
            mSymbologyResult.setText("");
            startScanning();
        }
    };

    //    Activity Lifecycle Callbacks
    //   *****************************************************************************
    //   onStart()
    //   *****************************************************************************
    @Override
    protected void onStart()
    {
        Debug.debug(TAG, "onStart()");
        super.onStart();
    }

    //   *****************************************************************************
    //   onResume()
    //   *****************************************************************************
    @Override
    public void onResume()
    {
        Debug.debug(TAG, "onResume()");
        super.onResume();

        resetButtons();

        // Read again here so a picklist_mode change saved while another screen was open takes
        // effect on return.
        mPicklistMode = prefs.getBoolean("picklist_mode", false);

        ImageView iv = (ImageView) findViewById(R.id.scanButton);
        // The scan button is shown only in picklist mode; GONE also removes it from the layout.
        iv.setVisibility(mPicklistMode ? View.VISIBLE : View.GONE);

        // Scanning starts here both on first launch and on return from settings, info or
        // LargeDataActivity.
        startScanning();
    }

    //   *****************************************************************************
    //   onActivityResult()
    //   *****************************************************************************
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Debug.debug(TAG, "onActivityResult()");

        super.onActivityResult(requestCode, resultCode, data);
    }

    //   *****************************************************************************
    //   onPause()
    //   *****************************************************************************
    @Override
    public void onPause()
    {
        Debug.debug(TAG, "onPause()");
        super.onPause();
        // Errors from stopping or closing the camera are ignored so onPause always completes.
        try {
            stopCamera();
            closeCamera();
        }
        catch (Exception ex) {
        }
    }
    // onStop()
    @Override
    public void onStop()
    {
        Debug.debug(TAG, "onStop()");
        super.onStop();
    }


    //   *****************************************************************************
    //   onDestroy()
    //   *****************************************************************************
    @Override
    protected void onDestroy()
    {
        Debug.debug(TAG, "onDestroy()");

        try {
            // Releases the shared decoder; receivedDecodedData may already have called
            // closeSharedObject, and any exception here is ignored.
            mCortexDecoderLibrary.closeSharedObject();
        }
        catch (Exception ex) {
        }

        super.onDestroy();
    }


    //    CortexDecoderLibraryCallback Methods
    //   *****************************************************************************
    //   receivedDecodedData()
    //   *****************************************************************************
    @Override
    public void receivedDecodedData(final String data,
                                    final CortexDecoderLibrary.SymbologyType symType)
    {
        // Note: We are still on the "camera thread" here, have not yet switched to the
        // Android "main" thread:

        Debug.debug(TAG, "receivedDecodedData()");

        // The symbology name is computed on the camera thread; only it and data are captured by
        // the runnable below.
        final String symString = CortexDecoderLibrary.stringFromSymbologyType(symType);


        // Views, toasts and activity calls must run on the main thread, so all handling moves
        // there.
        this.runOnUiThread(
            new Runnable() {
                public void run() {
                    // With large_data_display set, the result is shown on LargeDataActivity and
                    // nothing is returned; scanning resumes when that screen closes.
                    if(prefs.getBoolean("large_data_display", false)){
                        System.out.println("[spirit] barcode2 ============================================> "+data);
                        // Scanning is not stopped here; onPause stops and closes the camera when
                        // LargeDataActivity covers this screen, and onResume restarts it on
                        // return.
                        startActivity(new Intent(CortexScan.this, LargeDataActivity.class).putExtra("symbology", symString).putExtra("barcode", data));
                    }
                    else
                    {
                        System.out.println("[spirit] barcode1 ============================================> "+data);

                        mBarcodeResult.setText(data);
                        // Length is the character count of the decoded string, e.g. "012345" shows
                        // 6.
                        mBarcodeLength.setText(String.valueOf(data.length()));
                        mSymbologyResult.setText(symString);

                        CharSequence text = data;
                        int duration = Toast.LENGTH_LONG;
                        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                        toast.show();
                        // With false, stopScanning stops decoder and preview and already calls
                        // finish(); the steps below still run because finish only schedules the
                        // close.
                        stopScanning(false);
                        // Sends what 2 with the decoded string as obj to the handler set through
                        // setmHandler.
                        Message message = Message.obtain();
                        message.what = 2; // barcode scanned
                        //     를 바코드 정보를담는다
                        message.obj = data;
                        mHandler.sendMessage(message);



                        SharedPreferences sharedPreferences;
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("data",String.valueOf(data));//key,value
                        // commit() writes synchronously, unlike the apply() calls elsewhere, so
                        // the code is saved under "data" before the activity closes.
                        editor.commit();
                        final Intent resultIntent = new Intent();



                        // The result intent targets BuyRegisterActivity and carries the code under
                        // "bcode"; setResult delivers it with code 1111 to the activity that
                        // started this one for a result.
                        resultIntent.setClass(CortexScan.this, BuyRegisterActivity.class);
                        resultIntent.putExtra("bcode",String.valueOf(data));
                        //send scanned code back to the calling activity
                        setResult(1111, resultIntent);

                        // The shared decoder is released before finishing; onDestroy will call
                        // closeSharedObject again and ignore any exception.
                        mCortexDecoderLibrary.closeSharedObject();
                        finish();

                    }
                }
            }
        );
    }



    /**
     * Replaces the handler for all instances; the last call wins.
     */
    public static void setmHandler(Handler setHandler){
        mHandler=setHandler;

    }
    /**
     * Set in onCreate to the most recently created instance.
     */
    public static Activity firstActivity;
    /**
     * Returns true for every key event, so no key, including back press-down, reaches the default
     * handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_UP sends one message per back press instead of one for down and
        // one for up; what 3 goes to the static handler and the activity finishes.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            System.out.println("[spirit] Back key press ============================================> ");
            Message message = Message.obtain();
            message.what = 3;
            mHandler.sendMessage(message);

            finish();
        }

        return true;
    }
}
