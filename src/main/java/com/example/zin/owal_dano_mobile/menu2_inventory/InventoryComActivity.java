/*
 * Lists the stored purchase rows of one chosen store, lets the user tick rows and delete them, or
 * pick a store to start a new registration. Touching the code field or the new button opens
 * SearchStoreDialog. Its callback, onDialogItemClick, does one of three things: it loads the
 * store's rows through requestList, hands over to a registration fragment for mode "C", or warns
 * when the mode is empty. requestList reads rows from DBAdapter, and settingViewData builds them
 * on the UI thread behind a progress dialog. checkItems holds one CHK/IDX map per row, in list
 * order; the row boxes and the header box write it, and the delete button reads it.
 */
package com.example.zin.owal_dano_mobile.menu2_inventory;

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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.common.CommonFragment;
import com.example.zin.owal_dano_mobile.custom.DialogItemClick;
import com.example.zin.owal_dano_mobile.custom.SearchStoreDialog;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.ParseValue;

import java.util.ArrayList;
import java.util.HashMap;

public class InventoryComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {
    private String selectMenu;
    private String subMenu;
    /**
     * Shows the chosen store's name and carries its code as a tag. Clicking it opens the store
     * search in mode "B".
     */
    private TextView input_code;
    /**
     * Holds the row views. Child i matches checkItems entry i.
     */
    private LinearLayout list;
    private int now_page = 1;
    /**
     * The chosen store, with searchStoreCd, is kept so the list can be reloaded after a delete and
     * restored from saved state.
     */
    private String searchStoreNm;
    private String searchStoreCd;
    private ListView listView;
    /**
     * One map per listed row: CHK is "TRUE" or "FALSE", and IDX is the row id passed to deletion.
     * Listeners replace entries with set(i) rather than adding, so the size must match the number
     * of rows built.
     */
    private ArrayList<HashMap<String, String>> checkItems = new ArrayList<>();
    /**
     * Header box that ticks or clears every row. The delete handler unchecks it after a successful
     * reload.
     */
    private CheckBox allCheck;
    /**
     * Worker started by requestList. Its only job is to post the view building back to the UI
     * thread.
     */
    private Thread requestThread;
    private Handler progress;
    private String mode;

    public InventoryComActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);
        Bundle bundle = getArguments();
        input_code = (TextView) v.findViewById(R.id.input_code);
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn = (Button) v.findViewById(R.id.new_btn);
        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);
        // subMenu is set to "1" just before the switch, so the header with allCheck is always
        // added. The delete handler relies on this when it calls allCheck.setChecked. The value
        // from saved state or the arguments is read further down.
        subMenu = "1";
        switch (subMenu) {
            case "1": {
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);
                break;
            }
            case "3": {
                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);

                break;
            }
            case "2":
            case "4":
            default: {
                break;
            }
        }
        // list must be assigned before requestList below, which clears and fills it when state is
        // restored.
        list = (LinearLayout) v.findViewById(R.id.list_layout);
        new TextWatcher() {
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
        input_code.setOnClickListener(this);
        // After recreation, the last chosen store's rows are loaded again. On a first start the
        // list stays empty until a store is picked in the dialog.
        if (savedInstanceState != null) {
            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            requestList(searchStoreCd);
        } else {
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onDialogItemClick(String storeNm, String storeCode, String code, String mode) {
        input_code.setText(storeNm);
        input_code.setTag(storeCode);
        searchStoreNm = storeNm;
        searchStoreCd = storeCode;
        // The store is recorded before the mode is checked, so even the no-data branch keeps the
        // choice for onSaveInstanceState.
        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();

        } else if (mode.equalsIgnoreCase("C")) {
            // Mode "C" hands the chosen supplier, the current menus and mode "register" to
            // changeFragment.
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCode);
            bundle.putString("subMenu", subMenu);
            bundle.putString("mode", "register");
            changeFragment(bundle);


        } else {
            // Any other non-empty mode loads the chosen store's rows.
            requestList(storeCode);
        }
    }

    /**
     * Sets every row's box and its checkItems entry together. When a row's state changes,
     * chk.setChecked also fires that row's own listener, which writes the same values, so the
     * entries stay in step. With no rows, or no list yet, it only warns.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (list != null) {
                if (list.getChildCount() > 0) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        LinearLayout child = (LinearLayout) list.getChildAt(i);
                        DataObject childItem = (DataObject) child.getTag();
                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);
                        HashMap<String, String> checkItem = new HashMap<>();
                        if (isChecked) {
                            chk.setChecked(true);
                            // Index 4 of the row data is the row IDX used for deletion, the same
                            // index settingViewData stores.
                            checkItem.put("IDX", childItem.getDataList().get(4).getValue());
                            checkItem.put("CHK", "TRUE");
                        } else {
                            chk.setChecked(false);
                            checkItem.put("IDX", childItem.getDataList().get(4).getValue());
                            checkItem.put("CHK", "FALSE");
                        }
                        // one entry per row: replace the row's state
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
    public void onSaveInstanceState(Bundle outState) {
        // These keys are what onCreateView reads back to reload the list after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);

    }


    /**
     * Clears the rows, reads the store's rows from DBAdapter with the code "2", and then either
     * warns when there are none or builds them behind a progress dialog. The dialog cannot be
     * cancelled, so it blocks input until the rows exist.
     */
    private void requestList(String searchCode) {
        if (list.getChildCount() != 0) {
            list.removeAllViews();
        }
        // Reset at once so no ids of the removed rows remain. settingViewData resets it again
        // before filling it.
        checkItems = new ArrayList<>();
        final ArrayList<DataObject> purchageItem = DBAdapter.getInstance(getActivity()).selectPurchaseList(searchCode, "2");
        if (purchageItem == null || purchageItem.size() == 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();

        } else {
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(getActivity().getString(R.string.view_control_ing_msg));
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.search_for_data_msg));
            dialog.show();
            try {
                // The thread does no work of its own. It posts settingViewData and the dialog
                // dismissal to the UI thread, because views may only be changed there.
                requestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    settingViewData(purchageItem);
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
                    @Override
                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        requestThread.interrupt();
                    }
                };
                requestThread.start();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.update_checking_fail_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // mode selects the dialog flavour: "C" from the new button, "B" from the code field.
        String mode = "";
        switch (v.getId()) {
            case R.id.delete_btn:
                // Only ticked rows are collected. For example, with entries IDX 11 TRUE, 12 FALSE
                // and 13 TRUE, the array becomes [11, 13].
                ArrayList<String> insertData = new ArrayList<>();
                for (int i = 0; i < checkItems.size(); i++) {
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
                for (int i = 0; i < insertData.size(); i++) {
                    insertItem[i] = insertData.get(i);
                }
                // On the "999" success code, the list is rebuilt for the same store and the header
                // box is cleared, so no row stays ticked.
                String code = DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu);
                if (code.equalsIgnoreCase("999")) {
                    Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                    requestList(searchStoreCd);
                    allCheck.setChecked(false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.new_btn:
                mode = "C";
                searchStoreDialog(mode);
                break;
            case R.id.input_code:
                mode = "B";
                searchStoreDialog(mode);
                break;
            default:
                break;
        }

    }

    /**
     * Opens the store search full screen, with this fragment as its DialogItemClick callback.
     * dialogMode is passed to the dialog.
     */
    private void searchStoreDialog(String dialogMode) {
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        SearchStoreDialog storeDialog = new SearchStoreDialog(getActivity(), dialogMode);
        storeDialog.getWindow().setLayout(width, height);
        storeDialog.setDialogItemClick(this);
        storeDialog.show();
    }

    /**
     * Builds one row view per item, plus the matching checkItems entry in the same order; the row
     * listeners rely on this through the captured index. Each item's data list needs at least five
     * entries: 0 to 3 are shown, 3 also holds the type code, and 4 holds the IDX.
     */
    private void settingViewData(ArrayList<DataObject> listItems) {
        checkItems = new ArrayList<>();
        for (int i = 0; i < listItems.size(); i++) {
            final DataObject listItem = listItems.get(i);
            final int index = i;
            final HashMap<String, String> checkItem = new HashMap<>();
            checkItem.put("CHK", "FALSE");
            // Index 4 of each item's data list holds the row IDX. It is also put on the register
            // button as its tag.
            checkItem.put("IDX", listItems.get(i).getDataList().get(4).getValue());
            checkItems.add(checkItem);

            final LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);
            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);
            // The box listener and the row click both rewrite entry index from the box's current
            // state. A row click does not toggle the box.
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();
                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", listItem.getDataList().get(4).getValue());
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", listItem.getDataList().get(4).getValue());
                        checkItems.set(index, checkItem);
                    }
                }
            });
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();
                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", listItem.getDataList().get(4).getValue());
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", listItem.getDataList().get(4).getValue());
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
            item1.setText(listItem.getDataList().get(0).getValue());
            item2.setText(listItem.getDataList().get(1).getValue());
            item3.setText(listItem.getDataList().get(2).getValue());
            item4.setText(listItem.getDataList().get(3).getValue());


            // The type code is shown raw in item4 and as a label in item5: "0" purchase, "1"
            // purchase return, "2" stock, "3" order, "4" order return, "5" receiving, "6"
            // shipping, "7" discount, "8" event, "9" barcode registration. Any other code leaves
            // item5 empty.
            String type = listItem.getDataList().get(3).getValue();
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
            }
            item5.setText(typeNm);
            childView.setTag(listItem);
            // The register button gets the IDX as its tag. No click listener is set on it here.
            registBtn.setTag(listItem.getDataList().get(4).getValue());
            list.addView(childView);
        }
    }

}
