/*
 * Menu screen that lists four calculators as rows and opens the matching calculator activity when
 * a row is tapped. onCreate loads the four labels into data, then fillDataInList inflates one row
 * per label, colors it from shared preferences and tags it with its index. The click handler maps
 * that index back to an activity, so the order in data and the index checks must agree.
 */
package com.ixsavio.goekawasaki.finacialcalcs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavio.goekawasaki.AlertMessages;
import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.R;

public class CalcMain extends BaseActivity {

    private static final String TAG = "Calc";
    LinearLayout layoutMain, inflateLayout;
    Thread thread;
    AlertMessages messages;
    String[] data;
    Bundle b;
    SharedPreferences applicationPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.generallayout);
        // Adds the inherited ivScreenCapture view over the loaded layout, after setContentView.
        this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messages = new AlertMessages(this);
        inflateLayout = (LinearLayout) findViewById(R.id.layoutGeneralList);
        layoutMain = (LinearLayout) findViewById(R.id.layoutGeneralMain);
        imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
        imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
        applicationPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        setTitle("Financial Calculator");
        // The index order is mortgage, auto loan, simple loan, amortization, which the row click
        // handler relies on.
        data = new String[4];
        data[0] = getResources().getString(R.string.CalcTxtMortgate);
        data[1] = getResources().getString(R.string.CalcTxtAutoLoan);
        data[2] = getResources().getString(R.string.CalcTxtSimpleLoan);
        data[3] = getResources().getString(R.string.CalcTxtAmortization);
        startAnimation();
        // The background color is read from preferences and must be stored in a form
        // Color.parseColor accepts.
        layoutMain.setBackgroundColor(Color.parseColor(applicationPreferences
                .getString("TableBackground", "")));
        // Runs last because it needs data and applicationPreferences to be set.
        fillDataInList();

    }

    public void fillDataInList() {
        LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < data.length; i++) {
            // Each row is inflated without a parent and only attached to inflateLayout at the end
            // of the loop pass.
            View customView = linflater.inflate(
                    R.layout.calcsinflator, null);
            TextView txtCalc = (TextView) customView
                    .findViewById(R.id.txtCalcInflate);
            LinearLayout layout = (LinearLayout) customView
                    .findViewById(R.id.layoutCalcMain);
            LinearLayout separator = (LinearLayout) customView
                    .findViewById(R.id.layoutCalcSeparator);
            separator.setBackgroundColor(Color.parseColor(applicationPreferences
                    .getString("Separator", "")));
            int colorcode;
            // Rows alternate colors by index: rows 0 and 2 use EvenRow, rows 1 and 3 use OddRow.
            if (i % 2 == 0) {
                colorcode = Color.parseColor(applicationPreferences.getString(
                        "EvenRow", ""));
                layout.setBackgroundColor(colorcode);
            } else {
                colorcode = Color.parseColor(applicationPreferences.getString(
                        "OddRow", ""));
                layout.setBackgroundColor(colorcode);
            }
            // The tag carries the row index to the shared click handler, which reads it back as an
            // Integer.
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int ind = (Integer) v.getTag();
                    Intent i;
                    // Index 0 opens the mortgage screen, 1 auto loan, 2 simple loan, 3
                    // amortization; each tap starts at most one activity.
                    if (ind == 2) {
                        i = new Intent(CalcMain.this,
                                SimpleLoanCalc.class);
                        startActivity(i);
                    }
                    if (ind == 0) {
                        i = new Intent(CalcMain.this,
                                MortgageCalc.class);
                        startActivity(i);
                    }

                    if (ind == 3) {
                        i = new Intent(CalcMain.this,
                                AmortizationCalc.class);
                        startActivity(i);
                    }
                    if (ind == 1) {
                        i = new Intent(CalcMain.this,
                                AutoLoanCalc.class);
                        startActivity(i);
                    }

                }
            });

            txtCalc.setTextColor(Color.parseColor(applicationPreferences
                    .getString("GlobalText", "")));
            txtCalc.setText(data[i]);

            inflateLayout.addView(customView);
        }
    }
}
