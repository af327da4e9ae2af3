/*
 * Builds a product-editing row by inflating a product content layout into this LinearLayout and
 * wiring two minus buttons to lower the numbers in nearby fields. The count field drops by one
 * down to zero, and the cost field drops by a hundred while it stays above a hundred; in any other
 * case a short toast is shown instead. Both handlers read their field through parseOrZero.
 */
package com.example.zin.owal_dano_mobile.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;

/**
 * There is no (Context, AttributeSet) constructor, because each constructor also needs a menu
 * string, so this view is created in code; the annotation silences the lint check for views that
 * lack the standard constructors.
 */
@SuppressLint("ViewConstructor")
public class CommonProductManagementView extends LinearLayout {

    private Context mContext;
    private String menu;

    public CommonProductManagementView(Context context, String menu) {
        super(context);
        mContext = context;
        this.menu = menu;

        init();

    }

    public CommonProductManagementView(Context context, String menu, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.menu = menu;

        init();

    }

    private void init() {
        // The layout is inflated with no root and then added with addView, so its own layout
        // params are not applied when it is inflated.
        LinearLayout parent = (LinearLayout) inflate(mContext, R.layout.item_product_content_layout, null);

        TextView item1_1Tv = (TextView) parent.findViewById(R.id.item1_1);
        TextView item1_2Tv = (TextView) parent.findViewById(R.id.item1_2);
        TextView item1_3Tv = (TextView) parent.findViewById(R.id.item1_3);

        TextView item2_1Tv = (TextView) parent.findViewById(R.id.item2_1);
        EditText item2_2Et = (EditText) parent.findViewById(R.id.item2_2);
        Button item2_btn = (Button) parent.findViewById(R.id.item2_btn);
        item2_btn.setOnClickListener(minusCostListener);
        TextView item2_3Tv = (TextView) parent.findViewById(R.id.item2_3);

        TextView item3_1Tv = (TextView) parent.findViewById(R.id.item3_1);
        TextView item3_2Tv = (TextView) parent.findViewById(R.id.item3_2);
        TextView item3_3Tv = (TextView) parent.findViewById(R.id.item3_3);

        TextView item4_1Tv = (TextView) parent.findViewById(R.id.item4_1);
        EditText item4_2Et = (EditText) parent.findViewById(R.id.item4_2);
        Button item4_btn = (Button) parent.findViewById(R.id.item4_btn);
        item4_btn.setOnClickListener(minusCntListener);
        TextView item4_3Tv = (TextView) parent.findViewById(R.id.item4_3);

        TextView item5_1Tv = (TextView) parent.findViewById(R.id.item5_1);
        EditText item5_2Et = (EditText) parent.findViewById(R.id.item5_2);
        Button item5_btn = (Button) parent.findViewById(R.id.item5_btn);
        TextView item5_3Tv = (TextView) parent.findViewById(R.id.item5_3);

        addView(parent);

    }

    /**
     * Integer.parseInt throws on empty text and on values outside the int range, so "" and "abc"
     * both give 0, while "12" gives 12.
     */
    private static int parseOrZero(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Field initializers run after super() but before the constructor body, so both listeners are
     * already assigned when init() attaches them.
     */
    View.OnClickListener minusCntListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's parent must be a LinearLayout that holds item4_2, or the cast fails.
            TextView childTv = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.item4_2);
            // An empty or non-integer field is read as zero.
            int nowCount = parseOrZero(childTv.getText().toString());
            if (nowCount > 0) {
                childTv.setText(String.valueOf(nowCount - 1));
            } else {
                Toast.makeText(mContext, "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener minusCostListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView childTv = (TextView) ((LinearLayout) v.getParent()).findViewById(R.id.item2_2);
            int nowCount = parseOrZero(childTv.getText().toString());
            // The check is strictly greater than 100, so the field never reaches 0: 250 goes to
            // 150 and then to 50, and at 50 or 100 the toast is shown.
            if (nowCount > 100) {
                childTv.setText(String.valueOf(nowCount - 100));
            } else {
                Toast.makeText(mContext, "더 이상 내릴 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
