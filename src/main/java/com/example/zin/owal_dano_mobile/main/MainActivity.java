/*
 * Shows the home screen after login, with twelve tiles tagged "0" to "11" and a drawer ListView
 * built from the menu_list string array. A chosen index goes to BaseActivity as the "selectMenu"
 * string extra. onCreate sets up a fullscreen window, finishes the intro activity held in
 * CortexScan.firstActivity, greets the user from DefaultUserDAO and calls init. init wires the
 * header, the Bluetooth settings dialog and the tiles, then calls setMenuList to attach the
 * drawer. mMenuDrawer exists only after setMenuList has run, so onBackPressed and onClick depend
 * on init having completed, and tile "11" and drawer row 11 ask to quit instead of navigating.
 */
package com.example.zin.owal_dano_mobile.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.dao.DefaultUserDAO;
import com.example.zin.owal_dano_mobile.print.BlueToothPrintActivity;
import com.example.zin.owal_dano_mobile.scanner.ScanSettingActivity;

import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Home screen with a grid of twelve menu tiles and a right-hand drawer listing the same menus.
 * Opening it finishes the intro activity.
 */
public class MainActivity extends Activity implements OnClickListener {

    /**
     * Created by MenuDrawer.attach in setMenuList as an overlay on the side given by
     * getDrawerPosition; it stays null until init has finished.
     */
    protected MenuDrawer mMenuDrawer;
    /**
     * Drawer row labels in the order of R.array.menu_list; a row's position is the value sent as
     * "selectMenu".
     */
    private ArrayList<String> mMenuList = null;
    /**
     * Built at most once; the null check in setMenuList keeps a repeated call from replacing the
     * adapter already on the ListView.
     */
    private MenuAdapter adapter;
    private ListView menuListView;
    /**
     * Only stored by setHandler and returned by getMainHandler; this class never posts to it.
     */
    private Handler mHandler;

    /**
     * Shared listener for tiles "0" to "10". The tile's string tag becomes the extra, so
     * BaseActivity receives the same value for a tile as for the drawer row at that position.
     */
    View.OnClickListener changeFrgment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String selectMenu = (String) v.getTag();

            Intent intent = new Intent(MainActivity.this, BaseActivity.class);

            intent.putExtra("selectMenu", selectMenu);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.main_layout);

        // The intro activity is reached through a static field. If that field is null or not a
        // CortexScan, the exception is swallowed and startup continues.
        try {
            CortexScan firstActivity = (CortexScan) CortexScan.firstActivity; // 인트로
            firstActivity.finish();

        } catch (Exception e) {
        }

        // LoginActivity filled the user and company, and MasterReceiveActivity the store, that init()
        // reads into the header.
        Toast.makeText(this, DefaultUserDAO.getUser_nm() + "님 로그인 되었습니다.", Toast.LENGTH_SHORT).show();

        // init looks views up in main_layout, so it has to run after setContentView.
        init();

    }

    /**
     * With the drawer open, back closes it and also finishes this activity. With it closed, a
     * confirmation dialog decides. Exceptions, including a null drawer before init, are only
     * printed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mMenuDrawer.isMenuVisible())
            {
                mMenuDrawer.closeMenu();
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.quit_app_msg));
                builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void init()
    {
        TextView title = (TextView) findViewById(R.id.title_tv);
        title.setText(getString(R.string.total_menu));

        TextView main_store_text = (TextView) findViewById(R.id.main_store_text_tv);

        // Joins the company and store names. For example, "CompX" and "Store1" give "CompX >
        // Store1".
        String headerText = DefaultUserDAO.getComp_nm() + " > " + DefaultUserDAO.getStore_nm();
        main_store_text.setText(headerText);


        // The settings icon offers two routes: the positive button opens scanner setup and the
        // negative button opens printer setup. AlertDialog closes the dialog after either button.
        ImageView setting = (ImageView) findViewById(R.id.setting);
        setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getString(R.string.setting_bluetooth));
                builder.setMessage(getString(R.string.go_to_bluetooth_setting_msg));
                builder.setPositiveButton(getString(R.string.scanner), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this
                                , ScanSettingActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.print), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this
                                , BlueToothPrintActivity.class);
                        startActivity(intent);
                    }
                }).show();
            }
        });

        ImageView btn_menu = (ImageView) findViewById(R.id.btn_menu);
        // The menu icon is handled by this activity's onClick, which opens the drawer.
        btn_menu.setOnClickListener(this);

        LinearLayout menu0 = (LinearLayout) findViewById(R.id.menu_1_btn);
        LinearLayout menu1 = (LinearLayout) findViewById(R.id.menu_2_btn);
        LinearLayout menu2 = (LinearLayout) findViewById(R.id.menu_3_btn);
        LinearLayout menu3 = (LinearLayout) findViewById(R.id.menu_4_btn);
        LinearLayout menu4 = (LinearLayout) findViewById(R.id.menu_5_btn);
        LinearLayout menu5 = (LinearLayout) findViewById(R.id.menu_6_btn);
        LinearLayout menu6 = (LinearLayout) findViewById(R.id.menu_7_btn);
        LinearLayout menu7 = (LinearLayout) findViewById(R.id.menu_8_btn);
        LinearLayout menu8 = (LinearLayout) findViewById(R.id.menu_9_btn);

        LinearLayout menu9 = (LinearLayout) findViewById(R.id.menu_10_btn);
        LinearLayout menu10 = (LinearLayout) findViewById(R.id.menu_11_btn);
        LinearLayout menu11 = (LinearLayout) findViewById(R.id.menu_12_btn);

        // Tags are decimal strings that match the drawer positions, so both entry points produce
        // identical "selectMenu" values.
        menu0.setTag("0");
        menu1.setTag("1");
        menu2.setTag("2");
        menu3.setTag("3");
        menu4.setTag("4");
        menu5.setTag("5");
        menu6.setTag("6");
        menu7.setTag("7");
        menu8.setTag("8");

        menu9.setTag("9");
        menu10.setTag("10");
        menu11.setTag("11");

        menu0.setOnClickListener(changeFrgment);
        menu1.setOnClickListener(changeFrgment);
        menu2.setOnClickListener(changeFrgment);
        menu3.setOnClickListener(changeFrgment);
        menu4.setOnClickListener(changeFrgment);
        menu5.setOnClickListener(changeFrgment);
        menu6.setOnClickListener(changeFrgment);
        menu7.setOnClickListener(changeFrgment);
        menu8.setOnClickListener(changeFrgment);

        menu9.setOnClickListener(changeFrgment);
        menu10.setOnClickListener(changeFrgment);
        // The last tile does not navigate. It asks for confirmation and then ends the whole
        // process, so any other activities in the task go with it.
        menu11.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setMessage(getString(R.string.quit_app_msg));
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                            System.exit(0);
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // The drawer is set up last, once the tiles are wired.
        setMenuList();
    }

    /**
     * Caches a row's title view so getView can skip findViewById when a row is reused.
     */
    public class ViewHolder {
        TextView    menuTitle;
    }

    /**
     * Adapter over the drawer labels; getView inflates menu_list_item itself and binds only the
     * label text.
     */
    private class MenuAdapter extends ArrayAdapter {

        private Context mContext;
        private ArrayList<String> items;
        /**
         * Shared across getView calls and holds the holder of whichever row was bound last.
         */
        private ViewHolder holder;

        public MenuAdapter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);

            this.mContext = context;
            this.items = objects;
        }

        @Override
        public String getItem(int position) {

            // Reads from the same list that was passed to the superclass, so positions match
            // getCount.
            return items.get(position);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView already carries its ViewHolder as its tag, so only a new row
            // is inflated and looked up.
            View v = convertView;
            if(v == null){
                v = getLayoutInflater().inflate(R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.menuTitle = (TextView) v.findViewById(R.id.menu_nm_tv);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // A null list or null label leaves whatever text the recycled row showed before.
            if(items != null) {
                String menuNm = getItem(position);
                if (menuNm != null) {
                    holder.menuTitle.setText(menuNm);
                }
            }
            return v;
        }
    }



    /**
     * Handles the menu icon and the drawer header and close button; any other id only falls
     * through to the gc call.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_menu:
                mMenuDrawer.openMenu();
                break;
            case R.id.menu_title:
            case R.id.menu_close:
                mMenuDrawer.closeMenu();
                break;

            default:
                break;
        }

        System.gc();
    }

    /**
     * Passed unchanged to MenuDrawer.attach as its drag mode argument; subclasses may override it
     * together with getDrawerPosition.
     */
    protected int getDragMode(){
        return 1;
    }

    protected Position getDrawerPosition() {
        return Position.RIGHT;
    }

    protected void onMenuOpen() {
        mMenuDrawer.openMenu();
    }

    private void setMenuList() {

        // Rebuilds the label list from resources on each call.
        mMenuList = new ArrayList<String>();
        String[] arrMenu = getResources().getStringArray(R.array.menu_list);
        for(String menu : arrMenu)
            mMenuList.add(menu);

        DisplayMetrics outMetrics = new DisplayMetrics ();

        WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The screen width is read before the drawer is sized.
        manager.getDefaultDisplay().getMetrics(outMetrics);

        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, getDrawerPosition(), getDragMode());

        int menuWidth = outMetrics.widthPixels;
        // The drawer takes the larger half of the screen width. For example, 1081 px gives 1081 -
        // 540 = 541 px.
        mMenuDrawer.setMenuSize(menuWidth - (menuWidth / 2));

        if (Build.VERSION.SDK_INT >= 17) {
            getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        }

        // The drawer's own layout is inflated without a parent and then handed to the drawer as
        // its menu view.
        LinearLayout menuLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.paul_menu_layout, null);

        ImageView menu_close = (ImageView) menuLayout.findViewById(R.id.menu_close);
        LinearLayout menu_title = (LinearLayout) menuLayout.findViewById(R.id.menu_title);

        // The header and close button route to onClick, which closes the drawer.
        menu_title.setOnClickListener(this);
        menu_close.setOnClickListener(this);
        mMenuDrawer.setMenuView(menuLayout);

        menuListView = (ListView) menuLayout.findViewById(R.id.menu_list);

        if (adapter == null) {
            adapter = new MenuAdapter(this, 0, mMenuList);
            menuListView.setAdapter(adapter);
        }

        menuListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The drawer is closed first, so it is not left open over the dialog or the next
                // screen.
                if (mMenuDrawer.isMenuVisible()) {
                    mMenuDrawer.closeMenu();
                }

                // Row 11 mirrors the last tile, but confirming here only finishes this activity
                // instead of ending the process.
                if (position == 11) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.notice));
                    builder.setMessage(getString(R.string.quit_app_msg));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }

                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });
                    builder.show();
                } else {
                    Intent intent = new Intent(MainActivity.this
                            , BaseActivity.class);
                    // Drawer items send the bare position, e.g. "3", as the tiles do.
                    intent.putExtra("selectMenu", "" + position);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Lets another component register a handler that others can later fetch through
     * getMainHandler.
     */
    public void setHandler(Handler ssHandler) {
        mHandler = ssHandler;
    }

    public Handler getMainHandler() {
        return mHandler;
    }

}
