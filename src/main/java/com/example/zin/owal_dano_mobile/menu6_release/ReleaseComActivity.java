/*
 * Shows, as a checkable list, the rows that selectPurchaseList returns for a chosen store code
 * with the fixed argument "6", and lets the user delete the checked rows or start a new
 * registration. onCreateView loads the list in one of two ways: from saved state, or from the
 * arguments' store code when the arguments carry mode "search". Tapping the store field or the new
 * button opens SearchStoreDialog, whose pick comes back through onDialogItemClick and either
 * reloads the list or switches to a register fragment. requestList clears the rows and hands the
 * database rows to settingViewData on the UI thread, which rebuilds the row views and checkItems
 * in the same order. The row listeners, the select-all listener and the delete button all read or
 * write checkItems by that row position.
 */
package com.example.zin.owal_dano_mobile.menu6_release;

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
 * Acts as the click listener for the store field and the two header buttons. It is also the
 * DialogItemClick target of every SearchStoreDialog it opens, so store picks always return through
 * onDialogItemClick.
 */
public class ReleaseComActivity extends CommonFragment implements View.OnClickListener, DialogItemClick {

    //전역변수
    private LinearLayout list;
    /**
     * Shows the chosen store name, and onDialogItemClick also puts the store code in its tag.
     * Clicking it opens the store search dialog in mode "B".
     */
    private TextView input_code;
    /**
     * Read from the arguments or from saved state. onDialogItemClick forwards it in the register
     * bundle, and onSaveInstanceState saves it.
     */
    private String subMenu;
    /**
     * Taken from the arguments only and never saved. The list loads at creation only when this
     * equals "search", ignoring case.
     */
    private String mode;
    private ListView listView;
    /**
     * Menu key passed to deletePurchaseData and forwarded to the register fragment; it survives
     * recreation through onSaveInstanceState.
     */
    private String selectMenu;
    private String searchStoreNm;
    /**
     * Code of the last chosen store. requestList queries with it, the delete handler reloads with
     * it, and it is saved across recreation together with the name above.
     */
    private String searchStoreCd;
    private int now_page = 1;
    /**
     * Any message it receives dismisses the progress dialog and interrupts the worker. A new
     * handler replaces it on each non-empty load.
     */
    private Handler progress;
    /**
     * Worker started by requestList. Its runnable only posts settingViewData to the UI thread, and
     * that posted runnable then interrupts this thread.
     */
    private Thread requestThread;
    /**
     * Holds one entry per displayed row, at the same position as the row view in list, each with
     * "CHK" and "IDX". Listeners replace entries with set(index, ...), so an entry must already
     * exist at every row index.
     */
    private ArrayList<HashMap<String,String>> checkItems = new ArrayList<>();
    /**
     * Select-all box in the header; it is unchecked after a successful delete.
     */
    private CheckBox allCheck;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * The arguments bundle is read only when savedInstanceState is null. A recreated fragment
     * therefore restores the store from saved state and always reloads, while a fresh one loads
     * only in "search" mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //부모 뷰
        View v = inflater.inflate(R.layout.owal_default_sub_layout, container, false);
        //request Data 확인
        Bundle bundle = getArguments();
        //뷰 변수 셋팅
        input_code = (TextView) v.findViewById(R.id.input_code);
        Button delete_btn = (Button) v.findViewById(R.id.delete_btn);
        Button new_btn = (Button) v.findViewById(R.id.new_btn);
        //헤더 셋팅
        new_btn.setOnClickListener(this);
        delete_btn.setOnClickListener(this);
        LinearLayout headerLayout = (LinearLayout) v.findViewById(R.id.input_header_layout);
        // Because subMenu is assigned "1" just before the switch, the header with the select-all
        // box is added here; the value from the arguments is read only further down.
        subMenu = "1";
        switch (subMenu) {
            case "1":
                LinearLayout addHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.owal_default_header_item, null);
                allCheck = (CheckBox) addHeader.findViewById(R.id.all_check);
                allCheck.setChecked(false);
                // The listener is attached after setChecked(false), so this reset does not run it.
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
        //리스트 레이아웃 셋팅
        list = (LinearLayout) v.findViewById(R.id.list_layout);
        //바코드 입력 방지 리스너
        TextWatcher tw = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String checkNum = s.toString().trim();
                if(checkNum.length() == 6){
                }else if(checkNum.length() == 16){
                }
            }
        };

        //============검색조건 입력 컨트롤 리스너 셋팅============
        input_code.setOnClickListener(this);
        if(savedInstanceState != null){
            selectMenu = savedInstanceState.getString("selectMenu");
            subMenu = savedInstanceState.getString("subMenu");
            searchStoreCd = savedInstanceState.getString("searchStoreCd");
            searchStoreNm = savedInstanceState.getString("searchStoreNm");
            //매장 리스트 조회
            requestList(searchStoreCd);
        }else{
            selectMenu = bundle.getString("selectMenu");
            subMenu = bundle.getString("subMenu");
            mode = bundle.getString("mode");
            searchStoreNm = bundle.getString("sup_name");
            // A missing "sup_code" becomes an empty string rather than null, so requestList gets
            // "" when no store was passed.
            searchStoreCd = bundle.getString("sup_code", "");
            // mode is checked for null first. With any other mode, the screen stays empty until a
            // store is picked.
            if(mode != null && mode.equalsIgnoreCase("search")){
                //리스트 요청!
                requestList(searchStoreCd);
            }
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The field and both store values are updated before mode is examined, so even the empty-mode
     * branch keeps the pick. Mode "C", in any case, sends the store to changeFragment as a
     * register request carrying the current selectMenu and subMenu; any other non-empty mode
     * reloads the list for the store code.
     */
    @Override
    public void onDialogItemClick(String storeNm, String storeCd, String code, String mode) {
        input_code.setText(storeNm);
        input_code.setTag(storeCd);
        searchStoreNm = storeNm;
        searchStoreCd = storeCd;
        // A null or empty mode only shows the no-data toast.
        if(mode == null || mode.equalsIgnoreCase("")){
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        }else if(mode.equalsIgnoreCase("C")){
            Bundle bundle = new Bundle();
            bundle.putString("selectMenu", selectMenu);
            bundle.putString("sup_name", storeNm);
            bundle.putString("sup_code", storeCd);
            bundle.putString("subMenu", subMenu);
            bundle.putString("mode","register");
            changeFragment(bundle);
        }else{
            requestList(storeCd);
        }
    }

    /**
     * Saves the menu keys and the chosen store so that onCreateView can reload the same list after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectMenu", selectMenu);
        outState.putString("subMenu",subMenu);
        outState.putString("searchStoreNm",searchStoreNm);
        outState.putString("searchStoreCd",searchStoreCd);
    }

    /**
     * The old views are removed at once, but the rebuild is posted to the UI thread through a
     * worker. The list therefore stays empty until that runnable runs, and the dialog is dismissed
     * right after settingViewData in the same runnable.
     */
    private void requestList(String code){
        if(list.getChildCount() != 0) {
            list.removeAllViews();
        }

        // The database read runs on the calling thread. The result is final so that the posted
        // runnable can capture it.
        final ArrayList<DataObject> purchageItem = DBAdapter.getInstance(getActivity()).selectPurchaseList(code, "6");
        // With no rows, the old views are already cleared and checkItems is emptied to match.
        if(purchageItem == null || purchageItem.size() == 0){
            checkItems.clear();
            Toast.makeText(getActivity(), getActivity().getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
        }else{
            //============데이터가 정상으로 들어옴============
            //데이터 셋팅
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(getActivity().getString(R.string.view_control_ing_msg));
            // Not cancelable, so the user cannot dismiss it before the rows are built.
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.search_for_data_msg));
            dialog.show();
            try{
                requestThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Views can only be added on the UI thread, so the worker just posts
                            // this runnable and settingViewData runs there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    settingViewData(purchageItem);
                                    dialog.dismiss();
                                    requestThread.interrupt();
                                }
                            });
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });

                // Does the same cleanup as the posted runnable: dismiss the dialog and interrupt
                // the worker.
                progress = new Handler(){
                    @Override
                    public void handleMessage(Message msg){
                        dialog.dismiss();
                        requestThread.interrupt();
                    }
                };
                requestThread.start();

            }catch(Exception e){
                // Only failures while creating or starting the thread land here. Errors inside the
                // worker are printed by its own catch.
                Toast.makeText(getActivity(), getString(R.string.update_checking_fail_msg), Toast.LENGTH_SHORT).show();
            }
        }

    }


    /**
     * Dispatches by view id: the store field opens the search dialog in mode "B", the new button
     * opens it in mode "C", and the delete button removes the checked rows.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.input_code:
                //매장 조회
                String mode = "B";
                searchStoreDialog(mode);
                break;
            case R.id.new_btn:
                //매장 조회
                String new_mode = "C";
                searchStoreDialog(new_mode);
                break;
            case R.id.delete_btn:
                //데이터 삭제
                //해쉬맵에 저장되 있는 체크된 로우 가지고 오기
                ArrayList<String> insertData = new ArrayList<>();
                // Gathers the "IDX" keys of all rows marked "TRUE".
                for(int i = 0; i < checkItems.size(); i++){
                    HashMap<String,String> checkItem = checkItems.get(i);
                    // Every entry this class writes has a "CHK" key, so this lookup finds a value
                    // for them.
                    if(checkItem.get("CHK").equalsIgnoreCase("TRUE")){
                        insertData.add(checkItem.get("IDX"));
                    }
                }

                // If nothing is checked, the toast shows and nothing is deleted.
                if(insertData.size() < 1){
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Copies the keys into the String[] that deletePurchaseData takes. For example,
                // two checked rows with IDX "12" and "15" give {"12","15"}.
                String[] insertItem = new String[insertData.size()];
                for(int i = 0; i < insertData.size(); i++){
                    insertItem[i] = insertData.get(i);
                }

                //DB 삭제 로직
                if(DBAdapter.getInstance(getActivity()).deletePurchaseData(insertItem, selectMenu).equalsIgnoreCase("999")){
                    //삭제 성공!!
                    Toast.makeText(getActivity(), getString(R.string.delete_success_msg), Toast.LENGTH_SHORT).show();
                    // Success is the return value "999", in any case. The reload for the same
                    // store rebuilds checkItems with every entry set to FALSE.
                    requestList(searchStoreCd);
                    // Clears the header box to match the rebuilt rows, which all start unchecked.
                    allCheck.setChecked(false);
                }else{
                    //삭제 실패!!
                    Toast.makeText(getActivity(), getString(R.string.delete_failed_msg), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Opens SearchStoreDialog full screen in the given mode and routes its selection back to
     * onDialogItemClick through this fragment.
     */
    private void searchStoreDialog(String mode) {
        SearchStoreDialog dialog = new SearchStoreDialog(getActivity(), mode);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setDialogItemClick(this);
        dialog.show();
    }

    /**
     * Sets every row checkbox to the header state and writes the matching checkItems entry. Each
     * chk.setChecked call also fires that row's own listener, which writes the same entry, and the
     * write below then replaces it with an identical one. Row view i and checkItems entry i must
     * share position i, which settingViewData keeps.
     */
    CompoundButton.OnCheckedChangeListener allCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(list != null){
                if(list.getChildCount() > 0){
                    for(int i = 0; i < list.getChildCount(); i++){
                        // The casts expect each child to be a LinearLayout row from
                        // settingViewData, tagged with its DataObject.
                        LinearLayout child = (LinearLayout) list.getChildAt(i);
                        final DataObject childItem = (DataObject) child.getTag();
                        CheckBox chk = (CheckBox) child.findViewById(R.id.check_item);
                        HashMap<String,String> checkItem = new HashMap<String, String>();
                        if(isChecked){
                            chk.setChecked(true);
                            checkItem.put("IDX",childItem.getDataList().get(4).getValue());
                            checkItem.put("CHK","TRUE");
                        }else{
                            chk.setChecked(false);
                            checkItem.put("IDX",childItem.getDataList().get(4).getValue());
                            checkItem.put("CHK","FALSE");
                        }
                        checkItems.set(i,checkItem);
                    }
                }else{
                    // With no rows only the toast is shown; the header box keeps its new state.
                    Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.check_item_not_find_msg), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Rebuilds checkItems from scratch, with one entry per row, in the same order as the child
     * views added to list. The row index used by the listeners and by allCheckListener depends on
     * this order. Each entry holds "CHK" ("TRUE"/"FALSE") and "IDX" (field 4 of the row's data
     * list).
     */
    private void settingViewData(ArrayList<DataObject> listItems) {
        // A new list rather than clear(), so entries from the previous load are dropped. The
        // listeners read the field when they run, so they always use this newest list.
        checkItems = new ArrayList<HashMap<String, String>>();
        for(int i = 0; i < listItems.size(); i++){
            final DataObject listItem = listItems.get(i);
            // Captured copy of i that this row's listeners use to update their own checkItems
            // entry.
            final int index = i;

            HashMap<String,String> checkItem = new HashMap<String, String>();
            checkItem.put("CHK","FALSE");
            // Field 4 is the row key that the delete button later passes to deletePurchaseData.
            checkItem.put("IDX",listItems.get(i).getDataList().get(4).getValue());
            checkItems.add(checkItem);
            LinearLayout childView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.buy_regist_list_item, null);
            //체크박스
            final CheckBox mChkBox = (CheckBox) childView.findViewById(R.id.check_item);
            mChkBox.setChecked(false);
            // Replaces the row's entry with a fresh map built from the checkbox state, so the
            // entry mirrors the box.
            mChkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    HashMap<String,String> checkItem = new HashMap<String, String>();
                    if(mChkBox.isChecked()){
                        checkItem.put("CHK","TRUE");
                        checkItem.put("IDX",listItem.getDataList().get(4).getValue());
                        checkItems.set(index,checkItem);
                    }else{
                        checkItem.put("CHK","FALSE");
                        checkItem.put("IDX",listItem.getDataList().get(4).getValue());
                        checkItems.set(index,checkItem);
                    }
                }
            });

            // A row tap does not toggle the checkbox. It only rewrites the entry from the box's
            // current state, which leaves the entry unchanged.
            childView.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View v) {
                                  HashMap<String,String> checkItem = new HashMap<String, String>();
                                  if(mChkBox.isChecked()){
                                      checkItem.put("CHK","TRUE");
                                      checkItem.put("IDX",listItem.getDataList().get(4).getValue());
                                      checkItems.set(index,checkItem);
                                  }else{
                                      checkItem.put("CHK","FALSE");
                                      checkItem.put("IDX",listItem.getDataList().get(4).getValue());
                                      checkItems.set(index,checkItem);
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
            // Field 3 is shown raw in item4 and as a label in item5. For example, "6" takes the
            // label in case "6", while "12" leaves item5 empty.
            String type = listItem.getDataList().get(3).getValue();
            String typeNm = "";
            // Maps the type code in field 3 to a display label. Codes outside 0 to 9 leave the
            // label empty.
            switch(type){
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

            // allCheckListener reads this DataObject tag back to get the row's IDX.
            childView.setTag(listItem);
            // The register button carries the row key as its tag; no click listener is attached to
            // it here.
            registBtn.setTag(listItem.getDataList().get(4).getValue());

            // Rows are added in loop order, which keeps each child index equal to its checkItems
            // index.
            list.addView(childView);
        }
    }
}
