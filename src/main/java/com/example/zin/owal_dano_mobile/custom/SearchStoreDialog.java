/*
 * Shows a store-search dialog with a name field, a search button and a result list, and passes the
 * chosen row to a DialogItemClick listener. In mode "A" the rows come from the lists given to the
 * constructor and appear at once. In any other mode, pressing search queries DBAdapter with the
 * trimmed name, and a tapped row must pass registration checks before it is reported. One
 * StoreListAdapter class renders rows either by field name (mode A) or by position in the
 * DataObject's data list (other modes).
 */
package com.example.zin.owal_dano_mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.Util.Util;
import com.example.zin.owal_dano_mobile.database.DBAdapter;
import com.example.zin.owal_dano_mobile.network.DataObject;
import com.example.zin.owal_dano_mobile.network.ParseValue;
import com.example.zin.owal_dano_mobile.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * 매장 검색 Dialog 클래스
 */
public class SearchStoreDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private ArrayList<DataObject> storeList, storeTypeList;
    private EditText mStoreNmEt;
    private ListView mSearchLv;
    private StoreListAdapter adapter;
    /**
     * Receives the selected row and must be set through setDialogItemClick before any row is
     * tapped, because both item handlers call it directly.
     */
    private DialogItemClick mItemClick;
    private String mode;
    private boolean mNoStoreList;

    /**
     * Mode-A constructor; typeLsit must not be null, because init() reads its size in mode A.
     */
    public SearchStoreDialog(Context context, ArrayList<DataObject> list, ArrayList<DataObject> typeLsit) {
        super(context);
        this.mContext = context;
        this.storeList = list;
        this.storeTypeList = typeLsit;
        // dismiss() here runs before init() and before show(), so show() is skipped for an empty
        // list, and init() still executes on the empty list and the adapter is built over it.
        if (storeList == null || storeList.size() == 0) {
            Toast.makeText(mContext, mContext.getString(R.string.not_store_list_msg), Toast.LENGTH_SHORT).show();
            if (storeList == null) {
                // A null list becomes an empty one, so the adapter built in requestStoreList gets
                // a real list.
                storeList = new ArrayList<DataObject>();
            }
            mNoStoreList = true;
            dismiss();
        }
        mode = "A";
        init();
    }

    /**
     * For any mode other than A, storeTypeList stays null; init() does not read it, because the
     * mode test in its condition short-circuits first.
     */
    public SearchStoreDialog(Context context, String mode) {
        super(context);
        this.mContext = context;
        this.mode = mode;
        init();
    }


    private void init() {
        // Window features have to be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_store_layout);

        TextView mTitle = (TextView) findViewById(R.id.title_tv);
        mTitle.setText(mContext.getString(R.string.search_store));

        mStoreNmEt = (EditText) findViewById(R.id.store_nm_et);
        Button mSearchBtn = (Button) findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);

        TextView header3 = (TextView) findViewById(R.id.header3);
        // header3 keeps the text from its layout unless the mode is A and at least one type
        // exists, in which case it shows the first type's typeName.
        if (!mode.equalsIgnoreCase("A") || storeTypeList.size() <= 0) {

        } else {
            header3.setText(storeTypeList.get(0).getValue("typeName"));
        }

        mSearchLv = (ListView) findViewById(R.id.search_lsit_lv);

        final Button clear_text = (Button) findViewById(R.id.clear_text_btn);
        clear_text.setOnClickListener(this);
        clear_text.setVisibility(View.GONE);
        // All three callbacks apply one rule: the clear button shows while the field holds text
        // and hides when it is empty. beforeTextChanged sees the old text, so the later callbacks
        // decide the final visibility.
        TextWatcher twt = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() > 0) {
                    clear_text.setVisibility(View.VISIBLE);
                } else {
                    clear_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clear_text.setVisibility(View.VISIBLE);
                } else {
                    clear_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clear_text.setVisibility(View.VISIBLE);
                } else {
                    clear_text.setVisibility(View.GONE);
                }
            }
        };
        mStoreNmEt.addTextChangedListener(twt);
        // Only mode A fills the list right away; other modes wait for the search button.
        if (mode.equalsIgnoreCase("A")) {
            requestStoreList();
        }
    }

    /**
     * The search field is not read here, so in mode A each search press shows the whole storeList
     * again over a new adapter.
     */
    private void requestStoreList() {
        if (adapter != null) {
            adapter = null;
        }
        adapter = new StoreListAdapter(mContext, 0, storeList);
        mSearchLv.setAdapter(adapter);
        mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's name, Scode and code values go to the listener with the current mode
                // before the dialog is closed.
                DataObject selectItem = (DataObject) parent.getItemAtPosition(position);
                mItemClick.onDialogItemClick(selectItem.getValue("name"), selectItem.getValue("Scode"), selectItem.getValue("code"), mode);
                dismiss();
            }
        });
    }

    /**
     * getView is overridden, so the resource id 0 passed to ArrayAdapter is not used to build list
     * rows.
     */
    private class StoreListAdapter extends ArrayAdapter {

        private ArrayList<DataObject> items;
        private Context mContext;
        private ViewHolder holder;

        public StoreListAdapter(Context context, int textViewResourceId, ArrayList<DataObject> items) {
            super(context, textViewResourceId, items);
            this.mContext = context;
            this.items = items;
        }

        /**
         * Reads from the same list given to super, so positions line up with the count the
         * ListView sees.
         */
        @Override
        public DataObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View layout = v;

            // A null view means a new row: it is inflated and its three text views are cached in a
            // holder on the tag, so findViewById runs once per row view.
            if (layout == null) {
                layout = getLayoutInflater().inflate(R.layout.search_store_layout_item, null);

                holder = new ViewHolder();
                holder.store_cd_tv = (TextView) layout.findViewById(R.id.store_cd_tv);
                holder.store_nm_tv = (TextView) layout.findViewById(R.id.store_nm_tv);
                holder.receive_data_date_tv = (TextView) layout.findViewById(R.id.receive_data_date_tv);
                layout.setTag(holder);
            } else {
                holder = (ViewHolder) layout.getTag();
            }

            if (items != null) {
                DataObject item = getItem(position);

                // Database rows are read by position: index 2 is shown as the code and index 0 as
                // the name, the same indexes the search click handler reports.
                if (!mode.equalsIgnoreCase("A")) {
                    holder.store_cd_tv.setText(((ParseValue) item.getDataList().get(2)).getValue());
                    holder.store_nm_tv.setText(((ParseValue) item.getDataList().get(0)).getValue());
                } else {
                    holder.store_cd_tv.setText(item.getValue("Scode"));
                    holder.store_nm_tv.setText(item.getValue("name"));
                    // The third column shows the row's type value translated by typeName.
                    holder.receive_data_date_tv.setText(typeName(item.getValue("type")));
                }
            }
            return layout;
        }
    }

    /**
     * Returns the noName of the first storeTypeList entry whose "no" value equals type. It returns
     * an empty string when the list is null, no entry matches, or a lookup throws (for example,
     * when an entry has no "no" value).
     */
    private String typeName(String type){
        String skind_nm = "";
        try {
            if (storeTypeList != null) {
                for (int i=0; i<storeTypeList.size(); i++) {


                    if (storeTypeList.get(i).getValue("no").equals(type)) {
                        skind_nm = storeTypeList.get(i).getValue("noName");
                        break;
                    } else {

                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return skind_nm;
    }

    private class ViewHolder {
        TextView store_cd_tv, store_nm_tv, receive_data_date_tv;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                if (mode.equalsIgnoreCase("A")) {

                    requestStoreList();

                } else {
                    // A null result and an empty result both show the no-data toast and leave the
                    // current list as it is.
                    String searchText = mStoreNmEt.getText().toString().trim();
                    ArrayList<DataObject> searchStoreList;
                    searchStoreList = DBAdapter.getInstance(mContext).selectStoreList(searchText);
                    if (searchStoreList != null) {
                        if (searchStoreList.size() == 0) {
                            Toast.makeText(mContext, mContext.getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            if (adapter != null) {
                                adapter = null;
                            }
                            adapter = new StoreListAdapter(mContext, 0, searchStoreList);
                            mSearchLv.setAdapter(adapter);
                            mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    DataObject selectItem = (DataObject) parent.getItemAtPosition(position);
                                    // Index 1 of the row's data list is parsed as the code to
                                    // check; text that is not a number throws
                                    // NumberFormatException.
                                    int supCode = Integer.parseInt(((ParseValue) selectItem.getDataList().get(1)).getValue().toString());
                                    // The same selectSiteCode lookup is run for the company code
                                    // read from PreferenceManager and for supCode.
                                    int siteType = DBAdapter.getInstance(mContext).selectSiteCode(Integer.parseInt(PreferenceManager.getInstance().getCompanyCode()));
                                    int supType = DBAdapter.getInstance(mContext).selectSiteCode(supCode);
                                    // The first alert appears only when all three conditions hold.
                                    // For example, supCode 500 with site types 1 and 1 is refused,
                                    // while supCode 1001, or either type equal to 2, goes on to
                                    // the product check.
                                    if (supCode < 1001 && siteType != 2 && supType != 2) {
                                        Util.commonAlert(mContext, mContext.getString(R.string.is_not_register_msg_1), false, false);
                                    } else {
                                        // The row is reported only if isNewRegisterProduct also
                                        // accepts the code; the dialog closes first, then indexes
                                        // 0, 1 and 2 are passed as name, scode and code.
                                        boolean isCheckProduct = DBAdapter.getInstance(mContext).isNewRegisterProduct(String.valueOf(supCode));
                                        if (!isCheckProduct) {
                                            Util.commonAlert(mContext, mContext.getString(R.string.is_not_register_msg_2), false, false);
                                        } else {
                                            dismiss();
                                            mItemClick.onDialogItemClick(((ParseValue) selectItem.getDataList().get(0)).getValue(), ((ParseValue) selectItem.getDataList().get(1)).getValue(), ((ParseValue) selectItem.getDataList().get(2)).getValue(), mode);
                                        }
                                    }
                                }
                            });
                            // This toast appears as soon as the new list is installed, before any
                            // row is tapped.
                            Toast.makeText(mContext, mContext.getString(R.string.success_data_load_msg), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.do_not_exist_data_msg), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.clear_text_btn:
                // Clearing the text fires the TextWatcher, which hides this button again.
                mStoreNmEt.setText("");
                break;
        }
    }

    public void setDialogItemClick(DialogItemClick onclick) {
        this.mItemClick = onclick;
    }

    @Override
    public void show() {
        // This flag is set only by the mode-A constructor when its list was empty or null, so in
        // that case the dialog never appears.
        if (mNoStoreList) {
            return;
        }
        super.show();
    }
}
