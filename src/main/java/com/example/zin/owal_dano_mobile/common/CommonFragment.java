/*
 * Routes a menu selection held in a Bundle to one content screen and swaps that screen into the
 * activity's R.id.changeFrag container. changeFragment reads "selectMenu", "subMenu" and "mode"
 * and sets the activity's center title from that menu's string array. It then picks the screen
 * class through a chain of string-to-index switches, attaches the same Bundle as the new
 * fragment's arguments and hands it to replaceFragment. The last Bundle routed is kept in a field
 * and carried across instance-state saves. popFragment lets callers ask whether the back stack has
 * anything to return to.
 */
package com.example.zin.owal_dano_mobile.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.menu10_search.ProductSsearchActivity;
import com.example.zin.owal_dano_mobile.menu10_search.SupplierSearchActivity;
import com.example.zin.owal_dano_mobile.menu1_buy.BuyComActivity;
import com.example.zin.owal_dano_mobile.menu1_buy.BuyRegisterActivity;
import com.example.zin.owal_dano_mobile.menu1_buy.BuySendDataActivity;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventoryComActivity;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventoryRegisterActivity;
import com.example.zin.owal_dano_mobile.menu2_inventory.InventorySendDataActivity;
import com.example.zin.owal_dano_mobile.menu3_order.OrderComActivity;
import com.example.zin.owal_dano_mobile.menu3_order.OrderRegisterActivity;
import com.example.zin.owal_dano_mobile.menu3_order.OrderSendDataActivity;
import com.example.zin.owal_dano_mobile.menu4_orderRequest.OrderRequestComActivity;
import com.example.zin.owal_dano_mobile.menu4_orderRequest.OrderRequestDownloadActivity;
import com.example.zin.owal_dano_mobile.menu4_orderRequest.OrderRequestRegisterActivity;
import com.example.zin.owal_dano_mobile.menu4_orderRequest.OrderRequestSendDataActivity;
import com.example.zin.owal_dano_mobile.menu5_warehouse.WareHoseSendDataActivity;
import com.example.zin.owal_dano_mobile.menu5_warehouse.WareHouseComActivity;
import com.example.zin.owal_dano_mobile.menu5_warehouse.WareHouseRegisterActivity;
import com.example.zin.owal_dano_mobile.menu6_release.ReleaseComActivity;
import com.example.zin.owal_dano_mobile.menu6_release.ReleaseRegisterActivity;
import com.example.zin.owal_dano_mobile.menu7_discount.DiscountComActivity;
import com.example.zin.owal_dano_mobile.menu7_discount.DiscountRegisterActivity;
import com.example.zin.owal_dano_mobile.menu7_discount.DiscountSendDataActivity;
import com.example.zin.owal_dano_mobile.menu8_event.EventComActivity;
import com.example.zin.owal_dano_mobile.menu8_event.EventRegisterActivity;
import com.example.zin.owal_dano_mobile.menu8_event.EventSendDataActivity;
import com.example.zin.owal_dano_mobile.menu9_barcodeRegister.BarcodeComActivity;
import com.example.zin.owal_dano_mobile.menu9_barcodeRegister.BarcodeRegisterActivity;

/**
 * Its views belong to the hosting activity: the title view and the fragment manager are reached
 * through getActivity(), so the routing methods must only be called while the fragment is
 * attached.
 */
public class CommonFragment extends Fragment {
    /**
     * Last Bundle passed to changeFragment, including any "mode" rewrite made during routing; it
     * is saved and restored with instance state under the key "bundle".
     */
    private Bundle bundle;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment gets a saved state; on a first creation the field stays null
        // until changeFragment is called.
        if(savedInstanceState != null){
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the field even while it is still null; a Bundle accepts null values, and the
        // restore in onCreate then yields null again.
        outState.putBundle("bundle", bundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Routes one selection to a screen. The Bundle must carry "selectMenu" as "0" to "10" and
     * "subMenu" as a decimal index into that menu's item array; "mode" is optional. Example:
     * selectMenu "0", subMenu "1", mode "Register" gives top_idx 0, sub_idx 1 and item_idx 0,
     * because the mode test ignores case. That opens BuyRegisterActivity under the title
     * menu_0_item[1].
     */
    public void changeFragment(Bundle mBundle){
        // The caller's Bundle object itself is kept and later given to the new fragment, so the
        // "mode" rewrites below also show in the caller's Bundle.
        bundle = mBundle;
        // Set by one of the cases below; the classes named with an Activity suffix that are
        // assigned here are Fragment subclasses, as this variable's type requires.
        Fragment fragment = null;
        String menu = bundle.getString("selectMenu");
        String subMenu = bundle.getString("subMenu");
        String mode = bundle.getString("mode");
        // Missing keys become empty strings so the equalsIgnoreCase calls below never run on null;
        // subMenu must still be numeric, since every menu parses it to index its title array.
        if(subMenu == null){
            subMenu = "";
        }
        if(mode == null){
            mode = "";
        }
        // The title view lives in the hosting activity's layout, not in this fragment's own views.
        TextView titleTv = (TextView) getActivity().findViewById(R.id.center_title);

        int top_idx;
        // Strings outside "0" to "10" map to -1, which matches no case in the switch below.
        switch(menu){
            case "0":
                top_idx = 0;
                break;
            case "1":
                top_idx = 1;
                break;
            case "2":
                top_idx = 2;
                break;
            case "3":
                top_idx = 3;
                break;
            case "4":
                top_idx = 4;
                break;
            case "5":
                top_idx = 5;
                break;
            case "6":
                top_idx = 6;
                break;
            case "7":
                top_idx = 7;
                break;
            case "8":
                top_idx = 8;
                break;
            case "9":
                top_idx = 9;
                break;
            case "10":
                top_idx = 10;
                break;
            default:
                top_idx = -1;
                break;
        }
        int sub_idx, item_idx;
        switch(top_idx){
            case 0:
                // The title is menu_0_item at the parsed subMenu position, so subMenu must lie
                // within that array's bounds or the indexing throws
                // ArrayIndexOutOfBoundsException.
                titleTv.setText(getResources().getStringArray(R.array.menu_0_item)[Integer.parseInt(subMenu)]);
                // subMenu is matched again as a string here, so "01" parses to 1 for the title but
                // falls to the default case and selects no screen.
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    case "3":
                        sub_idx = 3;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                // item_idx picks the screen: 0 register, 1 the Com screen, 2 send-data. Entries 0
                // and 1 choose by mode, so any mode other than "register", including the empty
                // default, opens the Com screen.
                switch(sub_idx){
                    case 0:
                    case 1:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 2:
                        item_idx = 1;
                        // Entry 2 reuses the Com screen but forces mode to "search"; the write
                        // lands in the Bundle before setArguments, so the screen reads "search"
                        // rather than the caller's mode.
                        bundle.putString("mode", "search");
                        break;
                    case 3:
                        item_idx = 2;
                        break;
                }
                // Menus 0, 1, 2 and 4 to 7 share this 0/1/2 layout, each with its own three screen
                // classes.
                switch(item_idx){
                    case 0:
                        fragment = new BuyRegisterActivity(); break;
                    case 1:
                        fragment = new BuyComActivity(); break;
                    case 2:
                        fragment = new BuySendDataActivity(); break;
                }
                break;
            case 1:
                // The inventory menu has three entries; only entry 0 depends on mode.
                titleTv.setText(getResources().getStringArray(R.array.menu_1_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                switch(sub_idx){
                    case 0:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 1:
                        // Unlike the search entries of the other menus, this entry opens the Com
                        // screen without rewriting mode, so the screen receives whatever mode the
                        // caller sent.
                        item_idx = 1;
                        break;
                    case 2:
                        item_idx = 2;
                        break;
                }
                switch(item_idx){
                    case 0:
                        fragment = new InventoryRegisterActivity(); break;
                    case 1:
                        fragment = new InventoryComActivity(); break;
                    case 2:
                        fragment = new InventorySendDataActivity(); break;
                }
                break;
            case 2:
                titleTv.setText(getResources().getStringArray(R.array.menu_2_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    case "3":
                        sub_idx = 3;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                switch(sub_idx){
                    case 0:
                    case 1:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 2:
                        // Same "search" override as entry 2 of menu 0, here for the order menu.
                        bundle.putString("mode", "search");
                        item_idx = 1;
                        break;
                    case 3:
                        item_idx = 2;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new OrderRegisterActivity(); break;
                    case 1: fragment = new OrderComActivity(); break;
                    case 2: fragment = new OrderSendDataActivity(); break;
                }
                break;
            case 3:
                titleTv.setText(getResources().getStringArray(R.array.menu_3_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                switch(sub_idx){
                    case 0:
                        // This menu maps entries straight to screens with no item_idx step. Entry
                        // 0 tests for "download" instead of "register", so any other mode opens
                        // the Com screen.
                        fragment = mode.equalsIgnoreCase("download") ? new OrderRequestDownloadActivity() : new OrderRequestComActivity();
                        break;
                    case 1:
                        fragment = new OrderRequestRegisterActivity();
                        break;
                    case 2:
                        fragment = new OrderRequestSendDataActivity();
                        break;
                }

                break;
            case 4:
                titleTv.setText(getResources().getStringArray(R.array.menu_4_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                // Menus 4 to 7 follow one pattern: entry 0 is register or Com by mode, entry 1 is
                // Com forced to "search", and entry 2 is the send screen.
                switch(sub_idx){
                    case 0:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 1:
                        item_idx = 1;
                        bundle.putString("mode", "search");
                        break;
                    case 2:
                        item_idx = 2;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new WareHouseRegisterActivity();break;
                    case 1: fragment = new WareHouseComActivity(); break;
                    case 2: fragment = new WareHoseSendDataActivity(); break;
                }
                break;
            case 5:
                titleTv.setText(getResources().getStringArray(R.array.menu_5_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                switch(sub_idx){
                    case 0:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 1:
                        item_idx = 1;
                        bundle.putString("mode", "search");
                        break;
                    case 2:
                        item_idx = 2;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new ReleaseRegisterActivity(); break;
                    case 1: fragment = new ReleaseComActivity(); break;
                    // Entry 2 of this menu opens OrderSendDataActivity, the same class used by
                    // menu 2; opened from this menu it sends the release lines.
                    case 2: fragment = new OrderSendDataActivity(); break;
                }
                break;
            case 6:
                titleTv.setText(getResources().getStringArray(R.array.menu_6_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                switch(sub_idx){
                    case 0:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 1:
                        item_idx = 1;
                        bundle.putString("mode", "search");
                        break;
                    case 2:
                        item_idx = 2;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new DiscountRegisterActivity(); break;
                    case 1: fragment = new DiscountComActivity(); break;
                    case 2: fragment = new DiscountSendDataActivity(); break;
                }
                break;
            case 7:
                titleTv.setText(getResources().getStringArray(R.array.menu_7_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    case "1":
                        sub_idx = 1;
                        break;
                    case "2":
                        sub_idx = 2;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                switch(sub_idx){
                    case 0:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                    case 1:
                        item_idx = 1;
                        bundle.putString("mode", "search");
                        break;
                    case 2:
                        item_idx = 2;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new EventRegisterActivity(); break;
                    case 1: fragment = new EventComActivity(); break;
                    case 2: fragment = new EventSendDataActivity(); break;
                }
                break;
            case 8:
                // The barcode menu has a single entry, so only subMenu "0" yields a screen; mode
                // then picks register or Com.
                titleTv.setText(getResources().getStringArray(R.array.menu_8_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        sub_idx = 0;
                        break;
                    default:
                        sub_idx = -1;
                        break;
                }
                item_idx = -1;
                switch(sub_idx){
                    case 0:
                        item_idx = mode.equalsIgnoreCase("register") ? 0 : 1;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new BarcodeRegisterActivity(); break;
                    case 1: fragment = new BarcodeComActivity(); break;
                }
                break;
            case 9:
                // The search menu ignores mode and maps subMenu straight to item_idx: 0 is product
                // search, 1 is supplier search.
                titleTv.setText(getResources().getStringArray(R.array.menu_9_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        item_idx = 0;
                        break;
                    case "1":
                        item_idx = 1;
                        break;
                    default:
                        item_idx = -1;
                        break;
                }
                switch(item_idx){
                    case 0: fragment = new ProductSsearchActivity(); break;
                    case 1: fragment = new SupplierSearchActivity(); break;
                }
                break;
            case 10:
                // The send menu also ignores mode; subMenu "0" to "4" each pick a send screen.
                titleTv.setText(getResources().getStringArray(R.array.menu_10_item)[Integer.parseInt(subMenu)]);
                switch(subMenu){
                    case "0":
                        item_idx = 0;
                        break;
                    case "1":
                        item_idx = 1;
                        break;
                    case "2":
                        item_idx = 2;
                        break;
                    case "3":
                        item_idx = 3;
                        break;
                    case "4":
                        item_idx = 4;
                        break;
                    default:
                        item_idx = -1;
                        break;
                }
                // Entries 0 and 1 are the send entries of menus 0 and 1; entries 2 to 4 all use
                // the order-sheet send screen.
                switch(item_idx){
                    case 0: fragment = new BuySendDataActivity(); break;
                    case 1: fragment = new InventorySendDataActivity(); break;
                    case 2: fragment = new OrderRequestSendDataActivity(); break;
                    case 3: fragment = new OrderRequestSendDataActivity(); break;
                    case 4: fragment = new OrderRequestSendDataActivity(); break;
                }
                break;
        }
        // Arguments are attached after all rewrites, so the new screen sees the final "mode"
        // value.
        fragment.setArguments(bundle);
        // The subMenu string becomes the transaction tag, so the screen on show can be looked up
        // through the fragment manager by that index string.
        replaceFragment(fragment, true, subMenu);
    }

    /**
     * Replaces whatever R.id.changeFrag holds with fragment and runs the transaction at once; a
     * null fragment leaves the screen unchanged.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack, String tag) {
        if(fragment != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Each replace is pushed on the back stack with no name, so Back restores the previous
            // screen one step at a time.
            transaction.addToBackStack(null);
            setEnterTransition(0);
            transaction.replace(R.id.changeFrag, fragment, tag);
            transaction.setCustomAnimations(0, 0);
            transaction.commit();
            // commit only schedules the transaction; executing pending transactions here attaches
            // the new fragment and makes its tag findable before this method returns.
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }
    }
    /**
     * Reports, without popping anything, whether the activity's back stack holds any entries, and
     * logs the current count under the "Corvan" tag; true means at least one replace is still on
     * the stack.
     */
    public boolean popFragment() {
        Log.e("Corvan", "pop fragment: " + getActivity().getSupportFragmentManager().getBackStackEntryCount());
        boolean isPop = false;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            isPop = true;
        }
        return isPop;
    }
}
