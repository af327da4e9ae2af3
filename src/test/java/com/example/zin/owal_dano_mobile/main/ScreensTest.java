package com.example.zin.owal_dano_mobile.main;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.example.zin.owal_dano_mobile.HeadOfficeServerRule;
import com.example.zin.owal_dano_mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.example.zin.owal_dano_mobile.AppFlow.openMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.openSubMenu;
import static com.example.zin.owal_dano_mobile.AppFlow.startToMainMenu;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Rule
    public HeadOfficeServerRule headOffice = new HeadOfficeServerRule();

    /** Every sub-menu row of every tile opens its screen with its views (the data-send menu's rows 0 and 1 map to none). */
    @Test
    public void everySubMenuRowOpensItsScreen() throws Exception {
        MainActivity main = startToMainMenu(0);
        for (int tile = 1; tile <= 11; tile++) {
            BaseActivity base = openMenu(main, tile);
            int rows = ((ListView) base.findViewById(R.id.buy_main_list)).getAdapter().getCount();
            for (int row = tile == 11 ? 2 : 0; row < rows; row++) {
                Fragment screen = openSubMenu(base, row);
                assertNotNull("tile " + tile + " row " + row, screen.getView());
                base.onBackPressed();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
