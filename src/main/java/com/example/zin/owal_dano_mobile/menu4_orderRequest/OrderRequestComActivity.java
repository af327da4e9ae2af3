/*
 * Shows a date picker screen for order requests and passes the chosen date on to the next screen.
 * The view starts with today's date, and the picker is seeded from whatever the text view holds.
 * Both the initial text and the picker callback write with the same "yyyy. MM. dd" pattern that
 * the button handler parses back, so the text view is the single place the selected date lives.
 * The start button copies the menu values from the fragment arguments into a new bundle with mode
 * "download" and hands it to changeFragment.
 */
package com.example.zin.owal_dano_mobile.menu4_orderRequest;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;
import com.example.zin.owal_dano_mobile.common.CommonFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderRequestComActivity extends CommonFragment implements View.OnClickListener {

    private TextView calendar_tv;


    private Button select_calendar_btn;

    /**
     * Read from the fragment arguments in onCreateView and forwarded unchanged when the start
     * button is pressed.
     */
    private String selectMenu;

    private String subMenu;

    /**
     * Stored from the arguments, but the outgoing bundle always carries "download" rather than
     * this value.
     */
    private String mode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu4_main_layout, container, false);

        calendar_tv = (TextView) v.findViewById(R.id.calendar_tv);

        select_calendar_btn = (Button) v.findViewById(R.id.select_calendar_btn);

        // Assumes the caller supplied arguments; a fragment created without them would fail on the
        // next line.
        Bundle bundle = getArguments();
        selectMenu = bundle.getString("selectMenu");
        subMenu = bundle.getString("subMenu");
        mode = bundle.getString("mode");

        SimpleDateFormat sdfToDay = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
        Calendar calender = Calendar.getInstance();
        String today= sdfToDay.format(calender.getTime());

        calendar_tv.setText(today);

        select_calendar_btn.setOnClickListener(this);

        Button start_btn = (Button) v.findViewById(R.id.start_btn);

        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is filled with today's date on creation, so it is non-empty unless
                // something else clears it; the toast branch covers that case.
                if (calendar_tv.getText().toString().length() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selectMenu", selectMenu);
                    bundle.putString("subMenu", subMenu);
                    // The next screen receives the date exactly as displayed, with dots and
                    // spaces, and is left to convert it itself.
                    bundle.putString("mode", "download");
                    bundle.putString("selectDate", calendar_tv.getText().toString());
                    changeFragment(bundle);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.select_date_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });


        return v;
    }

    @Override
    public void onClick(View v) {

        Date date_total = null;


        switch (v.getId()) {

            case R.id.select_calendar_btn: //달력 버튼

                // Must match the pattern used when writing the text, or parsing fails and no date
                // is produced.
                SimpleDateFormat sdfTotal = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());

                try {
                    date_total = sdfTotal.parse(calendar_tv.getText().toString());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar calendar = Calendar.getInstance();

                calendar.setTime(date_total);

                // Calendar.MONTH is zero-based, and DatePickerDialog also expects a zero-based
                // month, so the value is passed without adjustment.
                DatePickerDialog pickerDialog = new DatePickerDialog(this.getActivity(), dateTotalSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                pickerDialog.show();
        }
    }

    //조회 날짜 date picker button click listener
    private DatePickerDialog.OnDateSetListener dateTotalSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
            calendar_tv.setText(sdf.format(calendar.getTime()));
        }
    };

}
