/*
 * Shows the second-level menu for one top-level menu, chosen by the string index "0" to "10".
 * onCreateView reads that index and finds the header views, then lets subMenuItems fill the list
 * from the matching string array and set the header title, icon and background colour. Tapping a
 * row passes the menu index, the row position as text and an empty mode to changeFragment.
 * MenuAdapter draws each row's text through a ViewHolder kept in the row's tag.
 */
package com.example.zin.owal_dano_mobile.main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import java.util.ArrayList;

public class SubMainActivity extends CommonFragment {
    /**
     * The header views are fields because subMenuItems, called from onCreateView, sets their
     * title, image and colour.
     */
    private TextView menu_title_tv;
    private ImageView sub_menu_img;
    private LinearLayout supplier_layout;
    private MenuAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_sub_main_layout,container, false);
        String selectMenu;
        Bundle bundle = this.getArguments();
        // The arguments take priority, and the saved state is read only when they lack selectMenu.
        // Arguments must be set, and on the fallback path a saved state must exist, or a
        // NullPointerException follows.
        if (bundle.getString("selectMenu") == null) {
            selectMenu = savedInstanceState.getString("selectMenu");
        } else {
            selectMenu = bundle.getString("selectMenu");
        }


        menu_title_tv = (TextView) v.findViewById(R.id.menu_title_tv); // 메뉴 이름
        sub_menu_img = (ImageView) v.findViewById(R.id.sub_menu_img); // 이미지
        supplier_layout = (LinearLayout) v.findViewById(R.id.supplier_layout); // top


        TextView supplier_tv = (TextView) v.findViewById(R.id.supplier_tv); // 업체명
        // The company name is read from preferences and shown after the fixed label and " > ".
        supplier_tv.setText(getString(R.string.company_name) + " > " + PreferenceManager.getInstance().getCompanyName());

        ListView buyList = (ListView) v.findViewById(R.id.buy_main_list);
        // subMenuItems is called only after the three header views are found, because it writes to
        // them. A null selectMenu throws NullPointerException at its switch.
        adapter = new MenuAdapter(getActivity(), 0, subMenuItems(selectMenu));
        buyList.setAdapter(adapter);



        // 리스트 아이템 선택
        final String selectMenu1 = selectMenu;
        // The listener captures the menu index, so each tap reports which top-level menu the row
        // belongs to.
        buyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("selectMenu", selectMenu1);
                // The row position is sent as text; for example, the third row gives "2". Mode is
                // always empty from this screen.
                bundle.putString("subMenu", "" + position);

                String mode = "";
                bundle.putString("mode", mode);
                changeFragment(bundle);
            }
        });


        return v;
    }



    /**
     * Builds the row labels for the chosen index and, as a side effect, sets the header title,
     * icon and background colour. An index outside "0" to "10" matches no case, so the list is
     * empty and the header keeps its layout defaults. For example, "3" fills rows from menu_3_item
     * with title menu_name_3, icon ic_menulist_04 and colour sub_main_menu4_bg, so icon and colour
     * names run one above the index.
     */
    private ArrayList<String> subMenuItems(String selectMenu){
        ArrayList<String> items = new ArrayList<>();
        switch (selectMenu) {
            case "0":
                // The string array is fetched again on every pass of the loop. The result is the
                // whole array, in order.
                for (int i = 0; i < getResources().getStringArray(R.array.menu_0_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_0_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_0));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_01));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu1_bg));
                break;
            case "1":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_1_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_1_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_1));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_02));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu2_bg));
                break;
            case "2":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_2_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_2_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_2));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_03));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu3_bg));
                break;
            case "3":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_3_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_3_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_3));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_04));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu4_bg));
                break;
            case "4":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_4_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_4_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_4));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_05));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu5_bg));
                break;
            case "5":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_5_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_5_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_5));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_06));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu6_bg));
                break;
            case "6":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_6_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_6_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_6));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_07));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu7_bg));
                break;
            case "7":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_7_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_7_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_7));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_08));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu8_bg));
                break;
            case "8":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_8_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_8_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_8));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_09));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu9_bg));
                break;
            case "9":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_9_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_9_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_9));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_10));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu10_bg));
                break;
            case "10":
                for (int i = 0; i < getResources().getStringArray(R.array.menu_10_item).length; i++) {
                    items.add(getResources().getStringArray(R.array.menu_10_item)[i]);
                }
                menu_title_tv.setText(getString(R.string.menu_name_10));
                sub_menu_img.setImageDrawable(getResources().getDrawable(R.mipmap.ic_menulist_11));
                supplier_layout.setBackgroundColor(getResources().getColor(R.color.sub_main_menu11_bg));
                break;
        }

        return items;
    }


    /**
     * getView is overridden and inflates its own row layout, so the 0 passed as the resource is
     * not used for rows here.
     */
    public class MenuAdapter extends ArrayAdapter {
        private Context context;
        private ArrayList<String> items;
        /**
         * Holds the holder of the most recently bound row. It is reassigned on every getView call,
         * so it is only meaningful within one call.
         */
        private ViewHolder holder;

        public MenuAdapter(Context context, int resource, ArrayList<String> objects) {
            super(context, resource, objects);
            this.context = context;
            items = objects;
        }

        /**
         * Returns the label from the constructor's list, typed as String so getView needs no cast.
         */
        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout = convertView;

            // A new row inflates the item layout and stores its holder in the tag. A recycled row
            // takes its holder back from the tag, which avoids findViewById on every scroll.
            if(layout == null){
                holder = new ViewHolder();

                // Inflating with a null parent means this call does not apply the parent's layout
                // parameters to the row root.
                layout = getActivity().getLayoutInflater().inflate(R.layout.owal_sub_menu_item, null);
                holder.menu_nm_tv = (TextView) layout.findViewById(R.id.menu_nm_tv);
                layout.setTag(holder);
            } else {
                holder = (ViewHolder) layout.getTag();
            }


            // Text is set only when a list exists; otherwise a recycled row keeps its previous
            // text.
            if(items != null){
                String item = getItem(position);
                holder.menu_nm_tv.setText(item);
            }

            return layout;
        }

    }


    /**
     * Caches the row's text view and is stored as the row view's tag.
     */
    private class ViewHolder {
        TextView menu_nm_tv;
    }

}
