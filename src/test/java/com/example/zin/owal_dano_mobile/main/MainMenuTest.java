/*
 * Drives the main menu and the sub-menu screen on Robolectric, with no server rule. Tiles and
 * drawer rows start a BaseActivity whose list has one row per entry of that menu's item array. A
 * list row puts a screen fragment in changeFrag, and back returns to the list. The quit tile, the
 * quit drawer row and back on the main screen each ask before quitting. Helpers idle the main
 * looper after every tap, so posted fragment commits and dialogs are in place before asserting.
 * confirmExit puts a refusing security manager in place only for one tap, so System.exit throws
 * instead of ending the test JVM.
 */
package com.example.zin.owal_dano_mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventoryComActivity;
import com.example.zin.owal_dano_mobile.print.BlueToothPrintActivity;
import com.example.zin.owal_dano_mobile.scanner.ScanSettingActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The intent comes from the screen that asked for it. Idling after setup lets fragment
     * transactions posted during creation run before the caller looks up the list or the title.
     */
    static BaseActivity start(Intent intent) {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return base;
    }

    @Test
    public void tilesOpenTheirSubMenus() {
        // Set before MainActivity is built, because the header assertion below expects these two
        // values joined with " > " once setup is done.
        DefaultUserDAO.setComp_nm("다노상사"); // as the login and the store picked leave them
        DefaultUserDAO.setStore_nm("역전점");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("다노상사 > 역전점", ((TextView) main.findViewById(R.id.main_store_text_tv)).getText().toString());
        // Tile i pairs with items[i] and names[i], so tiles are offset by one from the arrays:
        // menu_1_btn opens list 0, with rows from menu_0_item. There are 11 tiles and 11 arrays;
        // menu_12_btn is the quit tile and is tested on its own.
        int[] tiles = {R.id.menu_1_btn, R.id.menu_2_btn, R.id.menu_3_btn, R.id.menu_4_btn, R.id.menu_5_btn, R.id.menu_6_btn,
                R.id.menu_7_btn, R.id.menu_8_btn, R.id.menu_9_btn, R.id.menu_10_btn, R.id.menu_11_btn};
        int[] items = {R.array.menu_0_item, R.array.menu_1_item, R.array.menu_2_item, R.array.menu_3_item, R.array.menu_4_item,
                R.array.menu_5_item, R.array.menu_6_item, R.array.menu_7_item, R.array.menu_8_item, R.array.menu_9_item, R.array.menu_10_item};
        String[] names = main.getResources().getStringArray(R.array.menu_list);
        for (int i = 0; i < tiles.length; i++) {
            // Each click queues one started intent, and getNextStartedActivity removes it, so
            // every pass reads only its own tile's intent.
            main.findViewById(tiles[i]).performClick();
            BaseActivity base = start(shadowOf(main).getNextStartedActivity());
            assertEquals(names[i], ((TextView) base.findViewById(R.id.center_title)).getText().toString());
            ListView list = (ListView) base.findViewById(R.id.buy_main_list);
            assertEquals(main.getResources().getStringArray(items[i]).length, list.getAdapter().getCount());
        }
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.center_title)).getText().toString();
    }

    static int rows(Activity a) {
        return ((ListView) a.findViewById(R.id.buy_main_list)).getAdapter().getCount();
    }

    /**
     * The view argument is null; position and id are both the row. Drawer rows are not offset: row
     * 3 opens menu_3_item, while tile 3 opens menu_2_item.
     */
    static void tapDrawerRow(Activity a, int row) {
        ListView drawer = (ListView) a.findViewById(R.id.menu_list);
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerRowsOpenTheirSubMenus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDrawerRow(main, 3);
        BaseActivity base = start(shadowOf(main).getNextStartedActivity());
        assertEquals("주문서", title(base));
        assertEquals(base.getResources().getStringArray(R.array.menu_3_item).length, rows(base));

        // from the list, the menu screen's own drawer starts a fresh one
        tapDrawerRow(base, 2);
        // From a list, a drawer row finishes this BaseActivity and starts a new one, which is the
        // next started intent.
        assertTrue(base.isFinishing());
        base = start(shadowOf(base).getNextStartedActivity());
        assertEquals("발주", title(base));
        assertEquals(base.getResources().getStringArray(R.array.menu_2_item).length, rows(base));

        // from a screen below the list, it puts the chosen list in place
        ((ListView) base.findViewById(R.id.buy_main_list)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        tapDrawerRow(base, 4);
        assertEquals("입고", title(base));
        assertEquals(base.getResources().getStringArray(R.array.menu_4_item).length, rows(base));
    }

    @Test
    public void subMenuRowOpensItsScreenAndBackReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_2_btn).performClick();
        BaseActivity base = start(shadowOf(main).getNextStartedActivity());
        ((ListView) base.findViewById(R.id.buy_main_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tile 2 opens menu list 1, so the title is that array's first entry and the fragment is
        // InventoryComActivity.
        assertEquals(base.getResources().getStringArray(R.array.menu_1_item)[0], title(base));
        assertTrue(screen(base) instanceof InventoryComActivity);

        // The first back pops the screen fragment and leaves the list with the activity alive.
        // Only a back pressed on the list finishes it, as checked at the end.
        base.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(base) instanceof SubMainActivity);
        assertFalse(base.isFinishing());
        // a screen opened again after one was left returns to the list too
        ((ListView) base.findViewById(R.id.buy_main_list)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        base.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(base) instanceof SubMainActivity);
        assertFalse(base.isFinishing());
        base.onBackPressed();
        assertTrue(base.isFinishing());
    }

    /**
     * Returns whatever fragment now fills changeFrag: the list (SubMainActivity) or the screen
     * opened from it.
     */
    static Fragment screen(BaseActivity base) {
        return base.getSupportFragmentManager().findFragmentById(R.id.changeFrag);
    }

    /**
     * Idles first so a dialog shown from a posted message exists. If no new dialog was shown, the
     * latest one recorded earlier is returned.
     */
    static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stands for the process' end: System.exit is refused and its status kept. */
    static class NoExit extends SecurityManager {
        /**
         * Stays null until System.exit is attempted; Integer.valueOf(0) afterwards means exit(0)
         * was called.
         */
        Integer status;

        /**
         * Left empty so that every other permission check passes and the test can keep running
         * while this manager is installed.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Records the status and then throws, so exit never ends the JVM; the exception
            // unwinds out of the click into confirmExit.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    /** Taps the quit dialog's confirm button. */
    static NoExit confirmExit() {
        NoExit exit = new NoExit();
        System.setSecurityManager(exit);
        // The SecurityException from checkExit is expected and swallowed. The finally block
        // removes the manager even if the tap fails some other way.
        try {
            tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        return exit;
    }

    @Test
    public void lastTileAndDrawerRowQuitAfterConfirm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // menu_12_btn is the quit tile: negative leaves main running, and positive must call
        // exit(0) and finish main.
        main.findViewById(R.id.menu_12_btn).performClick();
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.findViewById(R.id.menu_12_btn).performClick();
        assertEquals(Integer.valueOf(0), confirmExit().status);
        assertTrue(main.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer row 11 on the main screen is tapped here without NoExit. So this path is expected
        // only to finish the activity, start nothing and not call System.exit.
        tapDrawerRow(main, 11);
        assertEquals(main.getString(R.string.quit_app_msg), shadowOf(dialog()).getMessage().toString());
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the menu screen's drawer ends the process
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_1_btn).performClick();
        BaseActivity base = start(shadowOf(main).getNextStartedActivity());
        tapDrawerRow(base, 11);
        assertEquals(Integer.valueOf(0), confirmExit().status);
        // ShadowProcess records killProcess on the process's own pid, so the menu screen's quit is
        // expected both to kill the process and to call exit(0).
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backOnMainAsksBeforeQuitting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back does not finish at once; only the dialog's positive button does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void gearOpensScannerOrPrinterSetting() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The gear dialog's positive button opens the scanner setting, and on the menu screen its
        // negative button opens the printer setting.
        main.findViewById(R.id.setting).performClick();
        tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(ScanSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.menu_1_btn).performClick();
        BaseActivity base = start(shadowOf(main).getNextStartedActivity());
        base.findViewById(R.id.setting).performClick();
        tap(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(BlueToothPrintActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
    }
}
