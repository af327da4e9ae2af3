/*
 * Lists a chosen store's locally stored purchase records as checkable rows, lets the user delete
 * the checked ones, and can start a new registration. A store is picked in SearchStoreDialog, and
 * the pick comes back through onDialogItemClick(). That callback either opens the register screen
 * or calls requestList(), which queries DBAdapter and builds the rows in settingViewData() on the
 * UI thread. checkItems holds one map per row, in row order, with CHK and IDX. The row checkboxes,
 * the select-all box and the delete button all read or replace its entries by position.
 */
package com.example.zin.owal_dano_mobile.menu3_order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.Util;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.custom.DialogItemClick;
import com.example.zin.owal_dano_mobile.custom.SearchStoreDialog;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.ParseValue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on the delete button, the new button and the store field, and receives the store
 * picked in SearchStoreDialog through onDialogItemClick().
 */
public class OrderComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    private TextView input_code;
    private LinearLayout list;
    private CheckBox allCheck;
    private ListView listView;
    /**
     * Position i always describes child i of the list layout. The listeners replace whole entries
     * with set() rather than editing the maps, so the index must stay aligned with the rows.
     */
    private ArrayList<HashMap<String, String>> checkItems = new ArrayList<>();
    private Handler progress;
    private Thread requestThread;

    private String subMenu;
    private String searchStoreCd;
    private String searchStoreNm;
    private String selectMenu;
    /**
     * "search" hides the new button and makes requestList() query type codes "3" and "4". Any
     * other value uses the menu code from Util.returnMenuCode().
     */
    private String mode;

    private int now_page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);
        Bundle bundle = getArguments();

        input_code = (TextView)v.findViewById(R.id.input_code);
        Button delete_btn = (Button)v.findViewById(R.id.delete_btn);
        Button new_btn = (Button)v.findViewById(R.id.new_btn);

        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);

        LinearLayout headerLayout = (LinearLayout)v.findViewById(R.id.input_header_layout);
        // Because subMenu is set to "1" just above, the switch always takes case "1" and adds the
        // select-all header. The value from the arguments or saved state is assigned later in this
        // method.
        subMenu = "1";

        switch (subMenu) {
            case "1":

                // The header row holds the all_check box that allCheckListener uses to check or
                // uncheck every record row.
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);

                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);

                break;

            case "2":

                break;

            case "3":

                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);

                break;

            case "4":
                break;

            default:
                break;
        }

        list = (LinearLayout)v.findViewById(R.id.list_layout);

        TextWatcher mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String checkNum = s.toString().trim();

                if (checkNum.length() == 6) {

                } else if (checkNum.length() == 16) {

                }

            }
        };

        // Tapping the store field opens the store search with code "B"; the chosen store then
        // comes back through onDialogItemClick().
        input_code.setOnClickListener(this);

        // After recreation the saved store's records are loaded at once. On first creation nothing
        // is loaded until a store is picked. mode is assigned just above because requestList()
        // reads it.
        if(savedInstanceState != null)  {
            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            mode = savedInstanceState.getString("mode");

            searchStoreCd = savedInstanceState.getString("storeCd");
            searchStoreNm = savedInstanceState.getString("storeNm");

            requestList(searchStoreCd);
        }else {
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");

            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }

        // mode must be present in the arguments or saved state; a null value throws here.
        if (mode.equalsIgnoreCase("search")) {
            new_btn.setVisibility(View.GONE);
            new_btn.setOnClickListener(null);
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String newCheck, String mode) {

        input_code.setText(storeNm);
        input_code.setTag(storeCd);

        searchStoreNm = storeNm;
        searchStoreCd = storeCd;

        // A null or empty mode means the dialog returned no data, so only a message is shown and
        // nothing is loaded.
        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        } else if (mode.equalsIgnoreCase("C")) {

            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);

            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);

            bundle.putString("subMenu", subMenu);
            // The next screen is opened in "register" mode with the chosen store, carrying the
            // same menu codes.
            bundle.putString("mode", "register");

            changeFragment(bundle);

        } else {
            // Any other mode loads that store's records into this screen.
            requestList(storeCd);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);

        outState.putString("storeNm", searchStoreNm);
        outState.putString("storeCd", searchStoreCd);

        outState.putString("mode", mode);
    }

    /**
     * Clears the rows and checkItems first, so positions start again at zero and match the rows
     * settingViewData() adds. If the query returns nothing, the list stays empty and only a
     * message is shown.
     */
    private void requestList(String storeCd) {

        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }
        checkItems.clear();

        ArrayList<DataObject> dataObj = null;

        if (mode.equalsIgnoreCase("search")) {

            // This local array hides the subMenu field; in search mode the query covers type codes
            // "3" and "4" whatever the menu.
            String[] subMenu = {"3", "4"};
            dataObj = DBAdapter.getInstance(getActivity()).selectPurchaseList(storeCd, subMenu);

        } else {

            dataObj = DBAdapter.getInstance(getActivity()).selectPurchaseList(storeCd, Util.returnMenuCode(selectMenu, subMenu));

        }

        if (dataObj != null && dataObj.size() != 0) {

            // The dialog cannot be cancelled; it is dismissed only after the rows are built on the
            // UI thread.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(getActivity().getString(R.string.view_control_ing_msg));
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.search_for_data_msg));
            dialog.show();

            try {

                final ArrayList<DataObject> list = dataObj;

                // The worker thread does no loading itself; the data is already fetched. It only
                // posts settingViewData() to the UI thread, because the views must be created
                // there.
                requestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    settingViewData(list);
                                    dialog.dismiss();
                                    requestThread.interrupt();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                progress = new Handler() {
                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        requestThread.interrupt();
                    }
                };

                requestThread.start();

            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.update_checking_fail_msg), Toast.LENGTH_SHORT).show();
            }
        } else {

            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Rebuilds each checkItems entry from the row's IDX at data index 4; it relies on checkItems
     * having one entry per child view, in the same order.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (list != null) {
                if (list.getChildCount() > 0) {
                    for (int i = 0; i < list.getChildCount(); i++) {

                        // Each child is a row built by settingViewData(), tagged with its
                        // DataObject, which holds the IDX at data index 4.
                        LinearLayout child = (LinearLayout) list.getChildAt(i);

                        DataObject object = (DataObject) child.getTag();
                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);
                        HashMap<String, String> checkItem = new HashMap<>();

                        if (isChecked) {
                            // Changing a row box also fires that row's own listener, which stores
                            // an equal entry. The set() below then writes the final entry for
                            // position i.
                            chk.setChecked(true);
                            checkItem.put("IDX", ((ParseValue) object.getDataList().get(4)).getValue());
                            checkItem.put("CHK", "TRUE");
                        } else {
                            chk.setChecked(false);
                            checkItem.put("IDX", ((ParseValue) object.getDataList().get(4)).getValue());
                            checkItem.put("CHK", "FALSE");
                        }

                        checkItems.set(i, checkItem);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.delete_btn:

                ArrayList<String> insertData = new ArrayList<>();

                int i = 0;

                // Collects the IDX of each entry whose CHK is "TRUE". With three rows where only
                // the second and third are checked, insertData ends with those two IDX values in
                // row order.
                for (i = 0; i < checkItems.size(); i++) {
                    HashMap<String, String> checkItem = checkItems.get(i);

                    if (checkItem.get("CHK").equalsIgnoreCase("TRUE")) {
                        insertData.add(checkItem.get("IDX"));
                    }
                }

                // With nothing chosen it only warns.
                if (insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                    break;
                }

                String[] insertItem = new String[insertData.size()];

            /* Arraylist To array */
                for (i = 0; i < insertData.size(); i++) {
                    insertItem[i] = insertData.get(i);
                }

                // Deletion is limited by selectMenu; a return value of "999" counts as success.
                String success_yn = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);

                if (success_yn.equalsIgnoreCase("999")) {
                    Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                    // The list is reloaded before the select-all box is cleared. If the box was
                    // checked, clearing it runs allCheckListener on the new rows and sets every
                    // entry to FALSE. If no rows remain, that listener shows its not-found toast.
                    requestList(searchStoreCd);
                    allCheck.setChecked(false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.new_btn:
                // Opens the store search with code "C". The register path in onDialogItemClick()
                // runs when the dialog reports mode "C".
                searchStoreDialog("C");

                break;

            case R.id.input_code:
                searchStoreDialog("B");

                break;
        }
    }

    /**
     * Shows the search dialog at full screen and registers this fragment to receive the chosen
     * store.
     */
    private void searchStoreDialog(String search_code) {
        SearchStoreDialog mDialog = new SearchStoreDialog(getActivity(), search_code);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.setDialogItemClick(this);
        mDialog.show();
    }

    /**
     * Builds one row view per record. Data indexes 0 to 3 are shown as text, 3 is the type code,
     * and 4 is the IDX used for checks, deletion and the row tag.
     */
    private void settingViewData(ArrayList<DataObject> listItems) {

        // A new list replaces checkItems, and one entry is added in each loop pass, so its index
        // matches the row added in that same pass.
        checkItems = new ArrayList<>();

        for (int i = 0; i < listItems.size(); i++) {

            final DataObject listItem = listItems.get(i);
            // Captured as final so that each row's listeners update their own position in
            // checkItems.
            final int index = i;

            HashMap<String, String> checkItem = new HashMap<>();
            checkItem.put("CHK", "FALSE");
            checkItem.put("IDX", ((ParseValue) listItems.get(i).getDataList().get(4)).getValue());
            checkItems.add(checkItem);

            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);

            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);
            // Replaces the entry for this row with the box's current state each time the box
            // changes, keeping the delete button's view of the selection up to date.
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();

                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", ((ParseValue) listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", ((ParseValue) listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    }
                }
            });

            // A click on the row body reads the box but does not toggle it, so it stores the state
            // that is already there and leaves the selection unchanged.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, String> checkItem = new HashMap<String, String>();

                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", ((ParseValue) listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", ((ParseValue) listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    }
                }
            });

            TextView item1 = (TextView) childView.findViewById(R.id.item1);
            TextView item2 = (TextView) childView.findViewById(R.id.item2);
            TextView item3 = (TextView) childView.findViewById(R.id.item3);
            TextView item4 = (TextView) childView.findViewById(R.id.item4);
            TextView item5 = (TextView) childView.findViewById(R.id.item5);

            Button registBtn = (Button) childView.findViewById(R.id.regist_btn);

            item1.setText(((ParseValue) listItems.get(i).getDataList().get(0)).getValue());
            item2.setText(((ParseValue) listItems.get(i).getDataList().get(1)).getValue());
            item3.setText(((ParseValue) listItems.get(i).getDataList().get(2)).getValue());
            item4.setText(((ParseValue) listItems.get(i).getDataList().get(3)).getValue());

            // The type code at index 3 is shown raw in item4 and as a Korean label in item5. A
            // code outside "0" to "9" leaves item5 empty.
            String type = ((ParseValue) listItems.get(i).getDataList().get(3)).getValue();
            String typeNm = "";

            switch (type) {
                case "0":
                    typeNm = "매입";
                    break;

                case "1":
                    typeNm = "매입반품";
                    break;

                case "2":
                    typeNm = "재고";
                    break;

                case "3":
                    typeNm = "발주";
                    break;

                case "4":
                    typeNm = "발주반품";
                    break;

                case "5":
                    typeNm = "입고";
                    break;

                case "6":
                    typeNm = "출고";
                    break;

                case "7":
                    typeNm = "할인";
                    break;

                case "8":
                    typeNm = "행사";
                    break;

                case "9":
                    typeNm = "바코드 등록";
                    break;

                default:
                    break;
            }

            item5.setText(typeNm);

            // allCheckListener reads this tag to find the row's IDX again.
            childView.setTag(listItems.get(i));
            // The register button carries the row's IDX as its tag; no click listener is set on it
            // here.
            registBtn.setTag(((ParseValue) listItems.get(i).getDataList().get(4)).getValue());

            list.addView(childView);

        }

    }

}
