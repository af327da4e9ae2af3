/*
 * Provides an abstract base screen that runs fullscreen with a custom action bar and an overlay
 * side menu, and shows a SubMainActivity fragment chosen by a menu key string. onCreate builds the
 * action bar first, which sets the title view that createFragment and replaceFragment later write,
 * then attaches the drawer using the subclass's position and drag mode, and then reads the key
 * from saved state or the launch intent. Menu taps and back presses consult the first managed
 * fragment, cast to CommonFragment, through popFragments, and check the visible fragment's "base"
 * tag to decide whether to finish, restart through BaseActivity or swap fragments. The key is
 * saved under "selectMenu" so that a recreated screen restores it.
 */
package com.example.zin.owal_dano_mobile.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.main.BaseActivity;
import com.example.zin.owal_dano_mobile.main.SubMainActivity;
import com.example.zin.owal_dano_mobile.print.BlueToothPrintActivity;
import com.example.zin.owal_dano_mobile.scanner.ScanSettingActivity;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public abstract class CommonActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Attached in setMenuList during onCreate; onClick and the menu item handler use it without a
     * null check, while onBackPressed does nothing at all when it is null.
     */
    protected MenuDrawer mMenuDrawer;
    private TextView titleTv;
    private ListView menuListView;
    private ArrayList<String> mMenuList = null;
    private MenuAdapter adapter;
    /**
     * The menu key ("0".."11" or another string) that picks the title and is passed to the
     * fragment as its "selectMenu" argument.
     */
    private String selectMenu;
    /**
     * The inflated custom action bar view; createFragment and replaceFragment look up the title
     * view through it, so it must be set before they run.
     */
    private LinearLayout action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView adds content, otherwise the
        // platform throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        // Must run before createFragment, because it sets action and titleTv; the empty title
        // makes the bar show app_name until a menu key overrides it.
        setCustomActionBar(-1, "");
        // Calls the abstract getDrawerPosition and getDragMode while the base onCreate is still
        // running, so subclasses must be able to answer them before their own onCreate body runs.
        setMenuList();
        // Saved state wins over the intent extra, so a screen recreated after rotation or process
        // death keeps the menu it was showing.
        if(savedInstanceState != null)
        {
            selectMenu = savedInstanceState.getString("selectMenu");
        }
        else
            selectMenu = getIntent().getStringExtra("selectMenu");
        //상단 타이틀 설정을 위해 단계별 자식 뷰가 동작하도록 구현
        if(selectMenu != null && !selectMenu.equals(""))
        {
            // A null or empty key cannot pick a fragment, so the screen shows a toast and closes
            // instead.
            createFragment(selectMenu);
        }
        else
        {
            Toast.makeText(this, getString(R.string.not_menu_data_msg), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    @Override
    public void onBackPressed() {
        if (mMenuDrawer != null) {
            // An open drawer consumes the back press; fragments are only popped once the drawer is
            // closed.
            if (mMenuDrawer.isMenuVisible()) {
                mMenuDrawer.closeMenu();
            } else {
                try{
                    // popFragments asks the first fragment whether to pop. If it returns true, the
                    // visible fragment decides the outcome: the root finishes the screen, and any
                    // other is removed and its back stack entry popped. If it returns false, the
                    // screen finishes. Any exception, such as from an empty fragment list, also
                    // finishes the screen.
                    if (popFragments())
                    {
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        Fragment visibleFrm = null;
                        for (Fragment fragment : fragments) {
                            // a fragment left earlier stays in the list as null
                            if(fragment != null && fragment.isVisible())
                                visibleFrm = fragment;
                        }
                        // The last visible fragment in the list is used; if none is visible,
                        // visibleFrm stays null, the call throws and the catch below finishes the
                        // screen.
                        if(visibleFrm.getTag().equals("base"))
                            finish();
                        else
                        {
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction trans = fm.beginTransaction();
                            // Removing the fragment and then popping the entry that
                            // replaceFragment pushed brings back the fragment that was shown
                            // before it.
                            trans.remove(visibleFrm);
                            trans.commit();

                            fm.popBackStack();
                        }

                    }
                    else
                        finish();
                }
                catch (Exception e)
                {
                    finish();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Both overloads store the key, so it is kept whichever one the platform calls.
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("selectMenu", selectMenu);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectMenu", selectMenu);
    }

    /**
     * Set to have drawer drag if necessary.
     *
     * @return {@link MenuDrawer#MENU_DRAG_WINDOW} if the drawer should drag over window,
     * {@link MenuDrawer#MENU_DRAG_CONTENT} if the drawer should drag over content.
     */
    protected abstract int getDragMode();

    /**
     * Defines the drawing position.
     *
     * @return {@link Position#LEFT} or {@link Position#RIGHT}
     */
    protected abstract Position getDrawerPosition();

    protected abstract void onMenuOpen();

    /**
     * Shared listener for the drawer's title and close views, the action bar menu button and the
     * back button.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.menu_title:
            case R.id.menu_close:
                mMenuDrawer.closeMenu();
                break;
            case R.id.btn_menu:
                mMenuDrawer.openMenu();
                break;
            case R.id.back_btn:
                // Unlike onBackPressed, this pops the back stack directly without checking for the
                // "base" tag, and an exception from popFragments is not caught here.
                if(mMenuDrawer.isMenuVisible())
                    mMenuDrawer.closeMenu();

                if (popFragments()) getSupportFragmentManager().popBackStack();
                else {
                    finish();
                    System.gc();
                }


                break;
        }
    }
    /**
     * Sets the title for keys "0" to "11"; other keys keep the current title. Adds the root
     * fragment, unless one tagged "base" is already present, without a back stack entry, so back
     * from it finishes the activity.
     */
    public void createFragment(String selectMenu)
    {
        try {
            // Looked up again only if setCustomActionBar has not set it yet.
            if(titleTv == null)
                titleTv = (TextView)action.findViewById(R.id.center_title);
            // For example, key "4" sets menu_name_4; a key such as "12" leaves the title unchanged
            // but still becomes the fragment argument.
            switch (selectMenu)
            {
                case "0":
                    titleTv.setText(getResources().getString(R.string.menu_name_0));
                    break;
                case "1":
                    titleTv.setText(getResources().getString(R.string.menu_name_1));
                    break;
                case "2":
                    titleTv.setText(getResources().getString(R.string.menu_name_2));
                    break;
                case "3":
                    titleTv.setText(getResources().getString(R.string.menu_name_3));
                    break;
                case "4":
                    titleTv.setText(getResources().getString(R.string.menu_name_4));
                    break;
                case "5":
                    titleTv.setText(getResources().getString(R.string.menu_name_5));
                    break;
                case "6":
                    titleTv.setText(getResources().getString(R.string.menu_name_6));
                    break;
                case "7":
                    titleTv.setText(getResources().getString(R.string.menu_name_7));
                    break;
                case "8":
                    titleTv.setText(getResources().getString(R.string.menu_name_8));
                    break;
                case "9":
                    titleTv.setText(getResources().getString(R.string.menu_name_9));
                    break;
                case "10":
                    titleTv.setText(getResources().getString(R.string.menu_name_10));
                    break;
                case "11":
                    titleTv.setText(getResources().getString(R.string.menu_name_11));
                    break;
                default:
                    break;
            }
            Fragment fragment = new SubMainActivity();
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            fragment.setArguments(bundle);
            // After recreation the fragment manager restores the earlier fragments, so this check
            // stops a second root from being added on top.
            if(getSupportFragmentManager().findFragmentByTag("base") == null)
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.changeFrag, fragment, "base").commit();

        } catch (Exception e)
        {
            // Exceptions are swallowed, leaving the title and fragments as they were.
            e.toString();
        }
    }
    /**
     * Same title mapping as createFragment, but swaps the content for a new SubMainActivity with a
     * back stack entry, so back returns to the previous fragment.
     */
    public void replaceFragment(String selectMenu)
    {
        try {
            if(titleTv == null)
                titleTv = (TextView)action.findViewById(R.id.center_title);
            // Other keys match none of the cases, so the title stays unchanged for them.
            switch (selectMenu)
            {
                case "0":
                    titleTv.setText(getResources().getString(R.string.menu_name_0));
                    break;
                case "1":
                    titleTv.setText(getResources().getString(R.string.menu_name_1));
                    break;
                case "2":
                    titleTv.setText(getResources().getString(R.string.menu_name_2));
                    break;
                case "3":
                    titleTv.setText(getResources().getString(R.string.menu_name_3));
                    break;
                case "4":
                    titleTv.setText(getResources().getString(R.string.menu_name_4));
                    break;
                case "5":
                    titleTv.setText(getResources().getString(R.string.menu_name_5));
                    break;
                case "6":
                    titleTv.setText(getResources().getString(R.string.menu_name_6));
                    break;
                case "7":
                    titleTv.setText(getResources().getString(R.string.menu_name_7));
                    break;
                case "8":
                    titleTv.setText(getResources().getString(R.string.menu_name_8));
                    break;
                case "9":
                    titleTv.setText(getResources().getString(R.string.menu_name_9));
                    break;
                case "10":
                    titleTv.setText(getResources().getString(R.string.menu_name_10));
                    break;
                case "11":
                    titleTv.setText(getResources().getString(R.string.menu_name_11));
                    break;
                default:
                    break;
            }
            Fragment fragment = new SubMainActivity();
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            fragment.setArguments(bundle);
            FragmentTransaction frmTs = getSupportFragmentManager().beginTransaction();
            // The replacement reuses the "base" tag, so the tag checks in onBackPressed and in the
            // menu handler treat it as the root as well.
            frmTs.addToBackStack(null);
            frmTs.replace(R.id.changeFrag, fragment, "base").commit();
        } catch (Exception e)
        {
            e.toString();
        }
    }
    /**
     * Copies the menu_list strings into mMenuList, attaches the overlay drawer, inflates its menu
     * view and wires the tap handling; list positions follow the order of menu_list.
     */
    private void setMenuList()
    {
        mMenuList = new ArrayList<String>();
        String arrMenu[] = getResources().getStringArray(R.array.menu_list);
        for (String menu : arrMenu) {
            mMenuList.add(menu);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(outMetrics);

        // getDrawerPosition and getDragMode come from the subclass and fix the drawer's side and
        // drag behaviour for the life of this screen.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, getDrawerPosition(), getDragMode());
        int menuWidth = outMetrics.widthPixels;
        // The drawer covers a third of the screen width, e.g. 1080 px gives a 360 px menu (integer
        // division, so 1081 also gives 360).
        mMenuDrawer.setMenuSize(menuWidth/3);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // This runs after setMenuSize, so the drawer width above always comes from the
            // getMetrics width.
            getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        }

        LinearLayout menuLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.paul_menu_layout, null);
        ImageView menu_close = (ImageView)menuLayout.findViewById(R.id.menu_close);
        LinearLayout menu_title = (LinearLayout) menuLayout.findViewById(R.id.menu_title);
        menu_title.setOnClickListener(this);
        menu_close.setOnClickListener(this);
        mMenuDrawer.setMenuView(menuLayout);

        menuListView = (ListView) menuLayout.findViewById(R.id.menu_list);
        // onCreate runs once per instance, so the adapter is created here, and it is backed by the
        // same mMenuList.
        if(adapter == null) {
            adapter = new MenuAdapter(this, 0, mMenuList);
            menuListView.setAdapter(adapter);
        }
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mMenuDrawer.isMenuVisible())
                    mMenuDrawer.closeMenu();
                // Position 11 is the quit entry: confirming kills the process, and cancelling
                // leaves everything as it is.
                if(position == 11)
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CommonActivity.this);
                    alertDialog.setTitle(getString(R.string.notice));
                    alertDialog.setMessage(getString(R.string.quit_app_msg));
                    alertDialog.setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // killProcess normally ends the process at once; System.exit
                                    // is the following step if the call returns.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }
                    );
                    alertDialog.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            }
                    );
                    alertDialog.show();
                }
                else
                {
                // Null entries are skipped, so every other fragment is checked for visibility.
                if (getSupportFragmentManager().getFragments() != null) {
                    List<Fragment> fragments = getSupportFragmentManager().getFragments();
                    Fragment visibleFrm = null;
                    for (Fragment fragment : fragments) {
                        if (fragment == null) continue;
                        else if (fragment.isVisible())
                            visibleFrm = fragment;
                    }
                    // When the root is visible, this screen finishes and BaseActivity starts with
                    // the tapped position as its key; otherwise the visible fragment is removed,
                    // its entry popped, and the content replaced in place.
                    if (visibleFrm.getTag().equals("base"))
                    {
                        finish();
                        Intent intent = new Intent(CommonActivity.this, BaseActivity.class);
                        // The extra is the bare position, e.g. position 3 gives "3".
                        intent.putExtra("selectMenu", ""+position);
                        startActivity(intent);
                    }
                    else {
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction trans = fm.beginTransaction();
                        trans.remove(visibleFrm);
                        trans.commit();

                        fm.popBackStack();

                        // The position becomes the key, e.g. tapping position 4 passes "4" and
                        // sets the title to menu_name_4.
                        replaceFragment("" + (position));
                    }

                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
                }
            }
        });
    }
    /**
     * Casts the first managed fragment to CommonFragment and returns its popFragment answer. An
     * empty or null list, or a first fragment of another type, makes this throw; onBackPressed
     * catches that, but onClick does not.
     */
    private boolean popFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        CommonFragment tab = (CommonFragment) fragments.get(0);
        return tab.popFragment();
    }
    /**
     * Each call inflates a new custom bar, replacing action and titleTv, and wires the back,
     * settings and menu buttons; an empty title shows app_name.
     */
    public void setCustomActionBar(int mode, String title)
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        action = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.custom_main_actionbar, null);
        actionBar.setCustomView(action);
        // The custom view sits inside the support Toolbar; zeroing its content insets removes the
        // default start gap so the custom bar spans the full width.
        Toolbar parent =(Toolbar) action.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        action.setLayoutParams(params);

        // Found through the activity rather than through action, so this only works once
        // setCustomView has attached the bar to the window.
        final ImageView back_btn = (ImageView)findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);

        final ImageView setting = (ImageView)action.findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button opens ScanSettingActivity and the negative one opens
                // BlueToothPrintActivity; the dialog offers no other choice.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CommonActivity.this);
                alertDialog.setTitle(getString(R.string.setting_bluetooth));
                alertDialog.setMessage(getString(R.string.go_to_bluetooth_setting_msg));
                alertDialog.setPositiveButton(getString(R.string.scanner),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent = new Intent(CommonActivity.this, ScanSettingActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                );
                alertDialog.setNegativeButton(getString(R.string.print),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent = new Intent(CommonActivity.this, BlueToothPrintActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                ).show();
            }
        });
        final ImageView menuTv = (ImageView)action.findViewById(R.id.btn_menu);
        menuTv.setOnClickListener(this);

        titleTv = (TextView)action.findViewById(R.id.center_title);
        if("".equals(title))
            titleTv.setText(getResources().getString(R.string.app_name));
        else
            titleTv.setText(title);
    }
    /**
     * Caches a row's title view in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder
    {
        TextView menuTitle;
    }
    /**
     * Menu list adapter that inflates menu_list_item itself, so the resource id passed to super is
     * not used for rows.
     */
    private class MenuAdapter extends ArrayAdapter<String>
    {
        /**
         * One holder field shared by all getView calls; it is reassigned at the start of each call
         * before use.
         */
        private ViewHolder holder;
        private Context mContext;
        private ArrayList<String> items;

        public MenuAdapter(Context context, int resource, ArrayList<String> objects)
        {
            super(context, resource, objects);
            mContext = context;
            items = objects;

        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View layout = convertView;
            if (layout == null)
            {
                layout = getLayoutInflater().inflate(R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.menuTitle =(TextView) layout.findViewById(R.id.menu_nm_tv);

                layout.setTag(holder);
            }
            else
            {
                holder =(ViewHolder)layout.getTag();
            }

            // With a null list or a null entry, the text is left as it was, so a recycled row
            // keeps the title it showed before.
            if(items != null) {
                String menuNm = getItem(position);
                if (menuNm != null) {
                    holder.menuTitle.setText(menuNm);
                }
            }
            return layout;
        }
    }
}
