package com.example.zin.owal_dano_mobile.main;

import com.example.zin.owal_dano_mobile.common.CommonActivity;

import net.simonvt.menudrawer.Position;

// 메뉴 화면: CommonActivity 가 선택한 메뉴("selectMenu")의 하위 메뉴 목록과 화면을 띄움
public class BaseActivity extends CommonActivity {

    @Override
    protected int getDragMode() {
        // The value is passed as is to the drawer.
        return 1;
    }

    @Override
    protected Position getDrawerPosition() {
        // The drawer slides in from the right edge.
        return Position.RIGHT;
    }

    @Override
    protected void onMenuOpen() {
        mMenuDrawer.openMenu();
    }
}
