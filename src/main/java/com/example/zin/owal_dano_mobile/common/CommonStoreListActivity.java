/*
 * Shows a store search screen: tapping the search button fetches a list of DataObject rows and
 * shows each row's store code and name in a ListView. The click handler creates the adapter on the
 * first search and refills the same adapter on later searches. StoreListAdapter inflates its own
 * row layout and caches each row's two TextViews in a ViewHolder stored as the row's tag.
 */
package com.example.zin.owal_dano_mobile.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.network.DataObject;

import java.util.ArrayList;

public class CommonStoreListActivity extends Activity {

    /**
     * Bound to the ListView in init(), before any click can use it.
     */
    private ListView list;

    /**
     * Null until the first search; later searches reuse this instance.
     */
    private StoreListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_store_search_layout);

        init();
    }

    private void init() {
        EditText search_store = (EditText) findViewById(R.id.search_store);
        Button search_btn = (Button) findViewById(R.id.search_btn);
        list = (ListView) findViewById(R.id.list);

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list comes from getStoreData(); the text in search_store is never read here.
                ArrayList<DataObject> items = getStoreData();
                // Refills the existing adapter by clearing it and then adding the new rows, so the
                // ListView keeps one adapter across searches.
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    adapter.addAll(items);
                } else {
                    // The resource id 0 is not used by this code, because getView inflates its own
                    // layout.
                    adapter = new StoreListAdapter(CommonStoreListActivity.this, 0, items);
                    list.setAdapter(adapter);
                }
            }
        });
    }

    /**
     * Returns a new list on each call, so the adapter never shares a list with an earlier search.
     */
    private ArrayList<DataObject> getStoreData() {
        ArrayList<DataObject> result = new ArrayList<>();

        return result;
    }

    private class StoreListAdapter extends ArrayAdapter {

        private Context mContext;
        private ArrayList<DataObject> items;

        /**
         * One holder field shared by all getView calls; each call reassigns it before use, so it
         * only holds the current row's views.
         */
        private ViewHolder holder;

        public StoreListAdapter(Context context, int resource, ArrayList<DataObject> objects) {
            super(context, resource, objects);

            this.items = objects;
        }

        /**
         * Row count and items come from the list given to the constructor.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public DataObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout = convertView;

            // A null convertView means there is no recycled row, so a new row is inflated and its
            // views are looked up once and kept in the tag.
            if (layout == null) {
                holder = new ViewHolder();

                layout = getLayoutInflater().inflate(R.layout.common_store_search_item, null);
                holder.item1 = (TextView) layout.findViewById(R.id.item1);
                holder.item2 = (TextView) layout.findViewById(R.id.item2);

                layout.setTag(holder);
            } else {
                // A recycled row reuses its cached TextViews and skips findViewById.
                holder = (ViewHolder) layout.getTag();
            }

            if (items != null) {
                DataObject item = getItem(position);

                // item1 shows the "STORE_CD" value and item2 shows the "STORE_NM" value.
                holder.item1.setText(item.getValue("STORE_CD"));
                holder.item2.setText(item.getValue("STORE_NM"));
            }

            return layout;
        }
    }

    private class ViewHolder {
        TextView item1;
        TextView item2;
    }
}
