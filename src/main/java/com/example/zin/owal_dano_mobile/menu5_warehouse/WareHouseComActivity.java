/*
 * Shows purchase rows read from the local database for one store code, and lets the user pick a
 * store, check rows and delete them. A store comes from SearchStoreDialog, which calls back
 * onDialogItemClick, or from typing more than eleven characters into input_code. Both paths end in
 * requestList, which queries DBAdapter and hands the rows to settingViewData for display.
 * settingViewData builds checkItems in the same order as the row views, and the row boxes, the
 * select-all box and the delete button all read or write that list by position. Menu, mode and
 * chosen store arrive in the fragment arguments and survive recreation through
 * onSaveInstanceState.
 */
package com.example.zin.owal_dano_mobile.menu5_warehouse;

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

/**
 * Serves as the click listener for the new, delete and code views, and as the DialogItemClick
 * target of every store dialog it opens.
 */
public class WareHouseComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    private TextView input_code;
    private LinearLayout list;
    private String subMenu;
    private String selectMenu;
    /**
     * Select-all box from the inflated header; after a successful delete the delete path unchecks
     * it.
     */
    private CheckBox allCheck;
    /**
     * Screen mode from the arguments or the saved state; "search" hides the new button, and the
     * value must not be null when onCreateView checks it.
     */
    private String mode;
    private ListView listView;
    private Handler progress;
    private Thread requestThread;
    /**
     * One map per displayed row, at the same index as that row's view in list, with "IDX" holding
     * field 4 of the row and "CHK" holding "TRUE" or "FALSE"; each load replaces it.
     */
    private ArrayList<HashMap<String, String>> checkItems = new ArrayList<>();
    /**
     * The chosen store; the code is what the list reloads with after a delete and on recreation.
     */
    private String searchStoreNm, searchStoreCd;
    private int now_page = 1;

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

        // subMenu is set to "1" just before the switch, so the header with the select-all box is
        // added here; the real value is read from the saved state or the arguments further down.
        subMenu = "1";
        switch (subMenu) {
            case "1":
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                allCheck.setOnCheckedChangeListener(allCheckListener);
                headerLayout.addView(addHeader);
                break;
            case "3":
                new_btn.setVisibility(View.INVISIBLE);
                new_btn.setOnClickListener(null);
                break;

        }

        list = (LinearLayout) v.findViewById(R.id.list_layout);

        TextWatcher twt = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text longer than eleven characters after trimming triggers a load, so a
                // 12-character code loads on its last keystroke and every later keystroke loads
                // again; the query uses the untrimmed text.
                String checkNum = s.toString().trim();
                if (checkNum.length() > 11)
                    requestList(input_code.getText().toString());
            }
        };

        input_code.addTextChangedListener(twt);
        input_code.setOnClickListener(this);

        // On recreation the saved keys match those written in onSaveInstanceState, and the list is
        // reloaded at once for the saved store code.
        if (savedInstanceState != null) {
            //이전에 셋팅된 메뉴
            selectMenu = savedInstanceState.getString("selectMenu");
            //이전에 셋팅된 메뉴 관련 정보를 가져온다.
            subMenu = savedInstanceState.getString("subMenu");
            mode = savedInstanceState.getString("mode");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            requestList(searchStoreCd);
        } else {
            // A fresh start needs arguments; sup_name and sup_code are the same keys
            // onDialogItemClick puts in the bundle it passes to changeFragment, and no list loads
            // until a store is picked.
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            searchStoreCd = bundle.getString("sup_code");
        }
        // Runs after both branches so that a restored mode is honoured too.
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
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        // The picked name is shown and the code is kept in the view's tag and in the fields, so a
        // later delete or recreation reloads this store.
        input_code.setText(storeNm);
        input_code.setTag(storeCd);
        searchStoreNm = storeNm;
        searchStoreCd = storeCd;
        // A null or empty mode only warns that no data exists; "C" opens the register screen with
        // this store, and any other mode loads this store's list in place.
        if (mode == null || mode.equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        } else if (mode.equalsIgnoreCase("C")) {
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);
            bundle.putString("subMenu", subMenu);
            bundle.putString("mode", "register");
            changeFragment(bundle);
        } else
            requestList(storeCd);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView when savedInstanceState is not null.
        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu", subMenu);
        outState.putString("searchStoreNm", searchStoreNm);
        outState.putString("searchStoreCd", searchStoreCd);
        outState.putString("mode", mode);
    }

    /**
     * Clears the rows and checkItems first, so a store with no data leaves an empty list and
     * nothing for delete to find.
     */
    private void requestList(final String code) {
        if (list.getChildCount() != 0)
            list.removeAllViews();
        checkItems = new ArrayList<>();

        // The query runs on the calling thread; the same "5" goes to deletePurchaseData.
        final ArrayList<DataObject> purchageItem = DBAdapter.getInstance(getActivity()).selectPurchaseList(code, "5");
        if (purchageItem == null || purchageItem.size() == 0) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        } else {
            // The dialog cannot be cancelled, so it stays until settingViewData has built the rows
            // or the handler gets a message.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(getActivity().getString(R.string.view_control_ing_msg));
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.search_for_data_msg));
            dialog.show();
            try {
                // The field is assigned before start, so the UI runnable can read requestThread;
                // the worker does no loading itself and only posts the row building back to the UI
                // thread.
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
                // Dismisses the dialog and interrupts the worker on any message it receives.
                progress = new Handler() {
                    public void handleMessage(Message msg) {
                        dialog.dismiss();
                        requestThread.interrupt();
                    }
                };

                requestThread.start();

            } catch (Exception e1) {
                Toast.makeText(getActivity(), getString(R.string.update_checking_fail_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This local mode hides the field and only selects the dialog's mode: "C" for the new
        // button, "B" for the code view.
        String mode;
        switch (v.getId()) {
            case R.id.new_btn:
                mode = "C";
                searchStoreDialog(mode);
                break;
            case R.id.input_code:
                mode = "B";
                searchStoreDialog(mode);
                break;
            case R.id.delete_btn:
                // Gathers the "IDX" of every entry whose "CHK" equals "TRUE", ignoring case; every
                // entry has both keys because each path that writes checkItems sets them.
                ArrayList<String> insertData = new ArrayList<>();
                for (int i = 0; i < checkItems.size(); i++) {
                    HashMap<String, String> checkItem = checkItems.get(i);
                    if (checkItem.get("CHK").equalsIgnoreCase("TRUE"))
                        insertData.add(checkItem.get("IDX"));
                }
                if (insertData.size() < 1) {
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
                String[] insertItem = new String[insertData.size()];
                for (int i = 0; i < insertData.size(); i++)
                    insertItem[i] = insertData.get(i);

                // A delete counts as successful only when the result equals "999", ignoring case;
                // any other result shows the failure message and leaves the rows as they are.
                if (DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, "5").equalsIgnoreCase("999")) {
                    Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                    // The reload clears the rows now and rebuilds them on a later UI pass with
                    // every box unchecked.
                    requestList(searchStoreCd);
                    // setChecked fires the select-all listener only when the box actually changes
                    // state.
                    allCheck.setChecked(false);
                } else
                    Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();

                break;
        }
    }


    /**
     * The dialog is made full screen before show, and this fragment becomes its callback, so a
     * pick arrives in onDialogItemClick with the dialog's mode.
     */
    private void searchStoreDialog(String mode) {
        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setDialogItemClick(this);
        dialog.show();
    }

    /**
     * Walks the row views by index and writes checkItems at the same index, so it relies on list
     * and checkItems having equal size and order, which settingViewData builds.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (list != null) {
                if (list.getChildCount() > 0) {
                    for (int i = 0; i < list.getChildCount(); i++) {
                        // Each row is the LinearLayout from settingViewData, tagged with its
                        // DataObject.
                        LinearLayout child = (LinearLayout) list.getChildAt(i);
                        DataObject childItem = (DataObject) child.getTag();
                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);
                        HashMap<String, String> checkItem = new HashMap<>();

                        if (isChecked) {
                            // Setting a row box also fires that row's own listener, which writes
                            // the same entry, so both writes agree.
                            chk.setChecked(true);
                            checkItem.put("IDX", (childItem.getDataList().get(4)).getValue());
                            checkItem.put("CHK", "TRUE");
                        } else {
                            chk.setChecked(false);
                            checkItem.put("IDX", (childItem.getDataList().get(4)).getValue());
                            checkItem.put("CHK", "FALSE");
                        }

                        // Replaces the entry rather than adding one; set on an index past the end
                        // of checkItems would throw.
                        checkItems.set(i, checkItem);

                    }
                } else
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs on the UI thread; for row i it adds entry i to checkItems and then view i to list,
     * which keeps the two aligned.
     */
    private void settingViewData(final ArrayList<DataObject> listItems) {
        checkItems = new ArrayList<>();

        for (int i = 0; i < listItems.size(); i++) {

            final DataObject listItem = listItems.get(i);
            final int index = i;

            //초기화시 모두 체크가 없는데, TRUE 인 데이터만 삭제를 시키기 위해서 조건체크가 안된다. 반드시 모든 값을 담아줘야한다.
            HashMap<String, String> checkItem = new HashMap<>();
            checkItem.put("CHK", "FALSE");
            // Field 4 of each row is the key that deletePurchaseData receives, and the tag on the
            // row's button carries the same value. Fields 0 to 3 are only displayed, and field 3
            // is the type code.
            checkItem.put("IDX", listItems.get(i).getDataList().get(4).getValue());
            checkItems.add(checkItem);

            // Inflated with no parent, so the row layout's own parameters are not applied until
            // addView.
            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);
            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);

            mChkBox.setChecked(false);
            // Each closure captures its row's index and DataObject and replaces only that entry
            // when the box changes.
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();
                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", (listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", (listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    }
                }
            });

            // A tap on the row does not toggle the box; it rewrites the entry from the box's
            // current state.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> checkItem = new HashMap<String, String>();
                    if (mChkBox.isChecked()) {
                        checkItem.put("CHK", "TRUE");
                        checkItem.put("IDX", (listItem.getDataList().get(4)).getValue());
                        checkItems.set(index, checkItem);
                    } else {
                        checkItem.put("CHK", "FALSE");
                        checkItem.put("IDX", (listItem.getDataList().get(4)).getValue());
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


            // Fields 0 to 3 fill the first four columns.
            item1.setText(listItem.getDataList().get(0).getValue());
            item2.setText(listItem.getDataList().get(1).getValue());
            item3.setText(listItem.getDataList().get(2).getValue());
            item4.setText(listItem.getDataList().get(3).getValue());

            // Codes "0" to "9" map to fixed labels for the fifth column, for example "2" shows the
            // third label; any other code leaves it blank.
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

            // The select-all listener reads this tag to get the row's key.
            childView.setTag(listItem);
            registBtn.setTag(listItem.getDataList().get(4).getValue());


            // Adding in loop order keeps child i matched with checkItems entry i.
            list.addView(childView);
        }
    }
}
