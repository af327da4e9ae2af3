/*
 * Lets the user set sample text, width and height steps, alignment and text styles, then prints
 * that text through the static mBxlService held by BlueToothPrintActivity. The two seek bar
 * listeners store the chosen steps in textWidth and textHeight when a drag ends. The print button
 * reads the radio group and check boxes at click time and folds everything into alignment,
 * attribute and size codes. It then calls PrintText, and calls LineFeed when PrintText returns 0.
 * Any exception, including one from mBxlService not yet being set up, ends in a failure toast.
 */
package com.example.zin.owal_dano_mobile.print;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zin.owal_dano_mobile.R;

public class AcceptPrintActivity extends Activity {
    /**
     * Both start at 0 and change only when a seek bar drag ends, so printing without touching the
     * bars sends size 0.
     */
    private int textHeight;
    private int textWidth;
    private int resultCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.print_layout);

        String sSampleText = "프린트 테스트";

        EditText et = (EditText)findViewById(R.id.editText1);
        et.setText(sSampleText);

        SeekBar skbW = (SeekBar)findViewById(R.id.seekBarWidth);
        skbW.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Each step maps to step times 16, so step 3 gives 48. A progress above 7 matches
                // no case and leaves textWidth as it was.
                int nStep = seekBar.getProgress();

                switch(nStep) {
                    case 0:
                        textWidth = 0;
                        break;

                    case 1:
                        textWidth = 16;
                        break;

                    case 2:
                        textWidth = 32;
                        break;

                    case 3:
                        textWidth = 48;
                        break;

                    case 4:
                        textWidth = 64;
                        break;

                    case 5:
                        textWidth = 80;
                        break;

                    case 6:
                        textWidth = 96;
                        break;

                    case 7:
                        textWidth = 112;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The label shows the raw step while dragging, not the mapped width, and the
                // stored width changes only on release.
                TextView tv = (TextView)findViewById(R.id.textWidth);
                tv.setText("Text Width : " + progress);
            }
        });

        SeekBar skbH = (SeekBar)findViewById(R.id.seekBarHeight);
        skbH.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int nStep = seekBar.getProgress();

                // Height steps map to themselves, 0 to 7, so they fill the low three bits while
                // width steps fill the bits from 16 up to 112. The OR in the print call keeps
                // both.
                switch(nStep) {
                    case 0:
                        textHeight = 0;
                        break;

                    case 1:
                        textHeight = 1;
                        break;

                    case 2:
                        textHeight = 2;
                        break;

                    case 3:
                        textHeight = 3;
                        break;

                    case 4:
                        textHeight = 4;
                        break;

                    case 5:
                        textHeight = 5;
                        break;

                    case 6:
                        textHeight = 6;
                        break;

                    case 7:
                        textHeight = 7;
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                TextView tv = (TextView)findViewById(R.id.textHeight);
                tv.setText("Text Height : " + progress);
            }
        });

        Button pt = (Button)findViewById(R.id.printButton);
        pt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RadioGroup rgp = (RadioGroup)findViewById(R.id.radioGroup1);

                // 0 = left, 1 = center, 2 = right
                int nAlignment = 0;

                try {

                    // If no button is checked, no case matches and nAlignment stays 0, which is
                    // left.
                    switch(rgp.getCheckedRadioButtonId()) {
                        case R.id.radioLeft:
                            nAlignment = 0;
                            break;

                        case R.id.radioCenter:
                            nAlignment = 1;
                            break;

                        case R.id.radioRight:
                            nAlignment = 2;
                            break;
                    }

                    // Each check box sets its own bit: font B 1, bold 2, underline 4, reverse 8.
                    // So bold plus underline gives 6, whatever order they are tested in.
                    int nAttribute = 0;

                    CheckBox chkBox = (CheckBox)findViewById(R.id.checkBoxFontB);
                    if(chkBox.isChecked())
                        nAttribute = nAttribute | 1;

                    chkBox = (CheckBox)findViewById(R.id.checkBoxUnderline);
                    if(chkBox.isChecked())
                        nAttribute = nAttribute | 4;

                    chkBox = (CheckBox)findViewById(R.id.checkBoxBold);
                    if(chkBox.isChecked())
                        nAttribute = nAttribute | 2;

                    chkBox = (CheckBox)findViewById(R.id.checkBoxReverse);
                    if(chkBox.isChecked())
                        nAttribute = nAttribute | 8;
                    
                    EditText et = (EditText)findViewById(R.id.editText1);

                    // The size argument ORs the two steps, so width step 2 (32) with height step 3
                    // gives 35. A null mBxlService throws here and lands in the catch.
                    resultCode = BlueToothPrintActivity.mBxlService.PrintText(et.getText().toString(), nAlignment, nAttribute, textWidth | textHeight);

                    if(resultCode == 0) {
                        // The toast reports PrintText's success. LineFeed's return value is kept
                        // in resultCode, which a later failure toast may show.
                        resultCode = BlueToothPrintActivity.mBxlService.LineFeed( 5, true);
                        Toast.makeText(AcceptPrintActivity.this , "Success!", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(AcceptPrintActivity.this , "Failure("+resultCode+")!", Toast.LENGTH_SHORT).show();
                    }

                }catch(Exception e) {
                    // resultCode here is whatever the last completed call stored, possibly from an
                    // earlier click, or 0 if the exception came before any print call.
                    Toast.makeText(AcceptPrintActivity.this , "Failure("+resultCode+")!", Toast.LENGTH_SHORT).show();

                    String sError = e.toString();
                }
            }
        });
    }

}
