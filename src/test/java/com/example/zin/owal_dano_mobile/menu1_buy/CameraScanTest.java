/*
 * Tests the camera scan screen that the purchase register screen opens. A generated EAN-13 preview
 * frame is decoded, beeps, returns result 1111 and fills the register. Back cancels without a
 * result, and the register does not reopen the camera. The large-data setting sends a scan to its
 * own screen, and the information screen shows versions. Reflection reaches the decoder held by
 * the application object, its camera and its sound pool. Each test moves controllers through their
 * lifecycle by hand and takes the camera screen down before checking the register screen.
 */
package com.example.zin.owal_dano_mobile.menu1_buy;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.AppFlow;
import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.CortexScan;
import com.example.zin.owal_dano_mobile.main.InformationActivity;
import com.example.zin.owal_dano_mobile.main.LargeDataActivity;
import com.example.zin.owal_dano_mobile.main.SettingsActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.quasavex.CortexDecoderLibrary;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.idle;
import static com.example.zin.owal_dano_mobile.menu1_buy.PurchaseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The purchase register screen's camera (CortexScan): a preview frame decoded, back, settings and information. */
@RunWith(RobolectricTestRunner.class)
public class CameraScanTest {

    static final String WATER = "8801234567893"; // 생수, a valid EAN-13; 가나상사 (2001) delivers it in these tests

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    @Before
    public void backCameraAndWaterFromGanaSangsa() {
        headOffice.server().change("tItem", 3, "item_supplier", "2001");
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * getDeclaredField searches only the runtime class itself, so the field must be declared there
     * and not in a superclass.
     */
    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * The app's Application object is a DefaultUserDAO, which holds the decoder the camera screen
     * uses.
     */
    static CortexDecoderLibrary decoder(Activity scan) {
        return ((DefaultUserDAO) scan.getApplication()).mCortexDecoderLibrary;
    }

    static Camera camera(Activity scan) throws Exception {
        // Two reflective steps: the decoder's cameraImpl, then that object's camera.
        return (Camera) field(field(decoder(scan), "cameraImpl"), "camera");
    }

    /**
     * The camera screen the register screen started (openRegister checks it does), shown: its camera opened with the
     * preview callback set. Robolectric makes no preview surface, and none is faked: with a started preview,
     * CortexDecoderLibrary's second release waits in ConditionVariable.block(1), which never times out on Robolectric's
     * paused clock.
     */
    static ActivityController<CortexScan> openCamera(BaseActivity base) {
        ActivityController<CortexScan> scan = Robolectric.buildActivity(CortexScan.class, new Intent(base, CortexScan.class)).setup();
        idle();
        return scan;
    }

    /** The menu screen holding the register screen shown again once the screens over it have gone. */
    static void backOnTheRegisterScreen(BaseActivity base) {
        // Moves the register screen through pause, stop, restart, start and resume, as when coming
        // back from another activity. A register that reopened the camera on resume would then
        // leave a started intent.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(base);
        host.callActivityOnStop(base);
        host.callActivityOnRestart(base);
        host.callActivityOnStart(base);
        host.callActivityOnResume(base);
        idle();
    }

    /** An NV21 preview frame of the camera's preview size showing the barcode as EAN-13 bars. */
    static byte[] frame(Camera camera, String barcode) throws Exception {
        // NV21 is width*height luma bytes followed by half as many interleaved chroma bytes. For
        // 640x480 that is 307200 + 153600 = 460800 bytes. Chroma 128 is neutral, so the frame is
        // grey-scale.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix bars = new EAN13Writer().encode(barcode, BarcodeFormat.EAN_13, size.width, size.height);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark bars get luma 16 and gaps 235, the video-range black and white. Only the
                // luma plane is written.
                nv21[y * size.width + x] = (byte) (bars.get(x, y) ? 16 : 235);
            }
        }
        return nv21;
    }

    @Test
    public void previewFrameOfAnItemsBarcodeBeepsAndShowsTheItemOnTheRegisterScreen() throws Exception {
        BaseActivity base = PurchaseTest.openRegister(AppFlow.startToMainMenu(0), 0);
        ActivityController<CortexScan> scan = openCamera(base);
        ShadowSoundPool beep = shadowOf((SoundPool) field(field(decoder(scan.get()), "beepPlayer"), "soundPool"));
        // Marks the beep as loaded, as the sound pool's load callback would on a device, so the
        // play after a decode is recorded.
        beep.notifyResourceLoaded(com.quasavex.cortexdecoderlibrary.R.raw.beep, true);

        Camera camera = camera(scan.get());
        // The preview callback runs synchronously with the frame. The decoder is expected to beep,
        // set result 1111 and finish before this call returns.
        shadowOf(camera).invokePreviewCallback(frame(camera, WATER));
        assertTrue(beep.wasResourcePlayed(com.quasavex.cortexdecoderlibrary.R.raw.beep));
        assertEquals(1111, shadowOf(scan.get()).getResultCode());
        assertTrue(scan.get().isFinishing());
        // The register screen is checked only after the camera screen is torn down and the looper
        // is idled.
        scan.pause().stop().destroy();
        idle();
        assertEquals(WATER, text(base, R.id.scan_code));
        assertEquals("생수", text(base, R.id.item1_2));
    }

    @Test
    public void backLeavesTheCameraWithoutAResultAndTheRegisterScreenDoesNotReopenIt() throws Exception {
        BaseActivity base = PurchaseTest.openRegister(AppFlow.startToMainMenu(0), 0);
        int lines = ((LinearLayout) base.findViewById(R.id.content)).getChildCount();
        ActivityController<CortexScan> scan = openCamera(base);
        // Both halves of a back press are sent, down then up.
        scan.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        scan.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.get()).getResultCode());
        scan.pause().stop().destroy();
        idle();
        // The scan code stays empty and no line is added to the content layout.
        assertEquals("", text(base, R.id.scan_code));
        assertEquals(lines, ((LinearLayout) base.findViewById(R.id.content)).getChildCount());

        backOnTheRegisterScreen(base);
        assertNull(shadowOf(base).peekNextStartedActivity());
    }

    @Test
    public void largeDataDisplayCheckedInTheSettingsIsReadBackAndTheScanIsShownOnItsOwnScreen() throws Exception {
        BaseActivity base = PurchaseTest.openRegister(AppFlow.startToMainMenu(0), 0);
        ActivityController<CortexScan> scan = openCamera(base);
        // The settings button starts SettingsActivity without finishing the camera screen, which
        // is paused and stopped as a covered activity would be.
        scan.get().findViewById(R.id.settingsButton).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                AppFlow.started(scan.get(), SettingsActivity.class)).setup();
        assertFalse(scan.get().isFinishing());
        scan.pause().stop();
        ListView rows = settings.get().getListView();
        // Finds the large_data_display row by comparing each adapter item with the preference,
        // then clicks it to toggle the setting.
        for (int row = 0; row < rows.getAdapter().getCount(); row++) {
            if (rows.getAdapter().getItem(row) == settings.get().findPreference("large_data_display")) {
                shadowOf(rows).performItemClick(row);
            }
        }
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop().destroy();

        // Restart and resume stand for returning from settings. The next frame should now start
        // LargeDataActivity rather than return a result.
        scan.restart().resume();
        idle();
        Camera camera = camera(scan.get());
        shadowOf(camera).invokePreviewCallback(frame(camera, WATER));
        ActivityController<LargeDataActivity> large = Robolectric.buildActivity(LargeDataActivity.class,
                AppFlow.started(scan.get(), LargeDataActivity.class));
        // The scan screen is paused before the large-data screen is set up, in the order the
        // system would use.
        scan.pause();
        large.setup();
        assertEquals(WATER, ((TextView) large.get().findViewById(R.id.barcode_result)).getText().toString());
        assertEquals("EAN13", ((TextView) large.get().findViewById(R.id.symbology_result)).getText().toString());
        idle();
        // With the setting on, the register gets no scan and the camera screen stays open under
        // the large-data screen.
        assertEquals("", text(base, R.id.scan_code));
        assertFalse(scan.get().isFinishing());

        large.get().findViewById(R.id.done_button).performClick();
        assertTrue(large.get().isFinishing());
        large.pause().stop().destroy();
        // The camera screen is resumed again as the large-data screen closes, then taken down.
        scan.resume().pause().stop().destroy();
    }

    @Test
    public void informationScreenOpensFromTheCameraAndShowsTheDecoderAndLibraryVersions() throws Exception {
        BaseActivity base = PurchaseTest.openRegister(AppFlow.startToMainMenu(0), 0);
        ActivityController<CortexScan> scan = openCamera(base);
        scan.get().findViewById(R.id.infoButton).performClick();
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class,
                AppFlow.started(scan.get(), InformationActivity.class)).setup().get();
        assertFalse(scan.get().isFinishing());
        scan.pause().stop().destroy();
        // Three lines are expected: the app name, the decoder version "cd(Unknown)" and the
        // library version "1.1.8", each version after its label and " : ".
        assertEquals(info.getString(R.string.app_name) + "\n" + info.getString(R.string.decoder_version) + " : cd(Unknown)\n"
                + info.getString(R.string.library_version) + " : 1.1.8", ((TextView) shadowOf(info).getContentView()).getText().toString());
    }
}
