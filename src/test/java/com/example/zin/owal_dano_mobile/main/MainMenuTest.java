package com.example.zin.owal_dano_mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    static BaseActivity start(Intent intent) {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return base;
    }

    @Test
    public void tilesOpenTheirSubMenus() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("샘플 상사 > 예시 지점", ((TextView) main.findViewById(R.id.main_store_text_tv)).getText().toString());
        int[] tiles = {R.id.menu_1_btn, R.id.menu_2_btn, R.id.menu_3_btn, R.id.menu_4_btn, R.id.menu_5_btn, R.id.menu_6_btn,
                R.id.menu_7_btn, R.id.menu_8_btn, R.id.menu_9_btn, R.id.menu_10_btn, R.id.menu_11_btn};
        int[] items = {R.array.menu_0_item, R.array.menu_1_item, R.array.menu_2_item, R.array.menu_3_item, R.array.menu_4_item,
                R.array.menu_5_item, R.array.menu_6_item, R.array.menu_7_item, R.array.menu_8_item, R.array.menu_9_item, R.array.menu_10_item};
        String[] names = main.getResources().getStringArray(R.array.menu_list);
        for (int i = 0; i < tiles.length; i++) {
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
}
