/*
 * Computes the level payment and total interest of an amortizing loan from an amount, a term in
 * months and an annual rate, and can list a yearly schedule under the result. onCreate binds the
 * views, colors them from shared preferences, fills the frequency spinner and wires the buttons.
 * The spinner listener keeps strFreq and devider, the payments per year, in step with the chosen
 * item, and paymentCalculation reads both later. A Calculate click checks the three fields and
 * only then calls paymentCalculation, which writes the two result lines and, when the checkbox is
 * ticked, hands the per-period rate and the period count to scheduleTable.
 */
package com.ixsavio.goekawasaki.finacialcalcs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.CustomKeyboard;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.Util;

public class AmortizationCalc extends BaseActivity {
    Button btnCalculate, btnAmountClear, btnTermClear, btnRateClear;
    TextView txtMonthly, txtTotalINt;
    EditText edtAmount, edtTerm, edtRate;
    LinearLayout layout;
    CheckBox chSchedule;
    Spinner spFrequency, spTerms;
    /**
     * The spinner listener maps by position, not by text, so this order must match the index cases
     * there.
     */
    String[] frequency = {"Monthly", "Semi-Monthly", "Bi-Weekly", "Weekly", "Bi-Monthly", "Quartly", "Semi-Annually", "Annually"};
    /**
     * Payments per year for the chosen frequency. It starts at 12, so a calculation before any
     * other selection is monthly.
     */
    int devider = 12;
    /**
     * Label prefix for the payment line. It starts out matching the default devider.
     */
    String strFreq = "Monthly";
    private static final String TAG = "Calc";
    private LinearLayout llAmortizationCalHeader,llAmortizationCalResult;
    private ScrollView svAmortizationCalContents;
    private TextView tvAmortizationCalFrequency, tvAmortizationCalHeader, tvAmortizationCalInterestRate, tvAmortizationCalLoanAmount, tvAmortizationCalTerms;
    private CustomKeyboard mCustomKeyboard;
    private SharedPreferences app_prefs;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amortizationcal);
        // Layers ivScreenCapture, inherited from BaseActivity, over the inflated layout at
        // wrap-content size.
        addContentView(ivScreenCapture, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnCalculate = findViewById(R.id.btnACCalculate);
        btnAmountClear = findViewById(R.id.btnACAmountClear);
        btnTermClear = findViewById(R.id.btnACTermClear);
        btnRateClear = findViewById(R.id.btnACRateClear);
        txtMonthly = findViewById(R.id.txtACMonthlyPay);
        txtTotalINt = findViewById(R.id.txtACTotalInterest);
        edtAmount = findViewById(R.id.edtACAmount);
        edtTerm = findViewById(R.id.edtACTerm);
        edtRate = findViewById(R.id.edtACRate);

        // Runs after setContentView so the keyboard view and field ids it is given belong to the
        // inflated layout.
        addKeyBoardListeners();

        layout = findViewById(R.id.layoutACTable);
        chSchedule = findViewById(R.id.cbACScheduleTable);
        spFrequency = findViewById(R.id.spACFrequency);
        spTerms = findViewById(R.id.spACTerms);

        imgFirst = findViewById(R.id.imgAdAnimFirst);
        imgSecond = findViewById(R.id.imgAdAnimSecond);

        tvAmortizationCalInterestRate = findViewById(R.id.tvAmortizationCalInterestRate);
        tvAmortizationCalFrequency = findViewById(R.id.tvAmortizationCalFrequency);
        tvAmortizationCalTerms = findViewById(R.id.tvAmortizationCalTerms);
        tvAmortizationCalLoanAmount = findViewById(R.id.tvAmortizationCalLoanAmount);
        tvAmortizationCalHeader = findViewById(R.id.tvAmortizationCalHeader);

        svAmortizationCalContents = findViewById(R.id.svAmortizationCalContents);
        llAmortizationCalResult = findViewById(R.id.llAmortizationCalResult);
        llAmortizationCalHeader = findViewById(R.id.llAmortizationCalHeader);

        // Must be set, along with layout and the header views above, before
        // applyScreenGraphicsAndColors, which reads all of them.
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Apply the theme colors stored in the preferences.
        applyScreenGraphicsAndColors();

        // The term is always entered in months, whatever payment frequency is chosen.
        edtTerm.setText("12");
        edtAmount.requestFocus();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, frequency);

        spFrequency.setAdapter(adapter);

        // Start the AD rotation.
        startAnimation();

        spFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {

                // Positions 0 to 7 follow the frequency array. For example, position 2 gives 26
                // payments a year and position 4 gives 6, one every two months.
                if (position == 0) {
                    strFreq = "Monthly";
                    devider = 12;
                } else if (position == 1) {
                    strFreq = "Semi-Monthly";
                    devider = 24;
                } else if (position == 2) {
                    strFreq = "Bi-Weekly";
                    devider = 26;
                } else if (position == 3) {
                    strFreq = "Weekly";
                    devider = 52;
                } else if (position == 4) {
                    strFreq = "Bi-Monthly";
                    devider = 6;
                } else if (position == 5) {
                    strFreq = "Quartly";
                    devider = 4;
                } else if (position == 6) {
                    strFreq = "Semi-Annually";
                    devider = 2;
                } else if (position == 7) {
                    strFreq = "Annually";
                    devider = 1;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        btnAmountClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edtAmount.setText("");
            }
        });

        btnTermClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edtTerm.setText("");
            }
        });

        btnRateClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                edtRate.setText("");
            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Clears the previous schedule on every click, so a failed check or an unticked
                // box leaves no old table showing.
                layout.removeAllViews();
                int count = 0;
                String alertMessage = "";

                // All missing fields, or fields holding no number, are collected into one message
                // before anything is parsed.
                if (!edtAmount.getText().toString().matches(Util.NUMBER)) {
                    alertMessage = alertMessage + getResources().getString(R.string.CalcAmountMissing) + "\n";
                    count++;
                }

                // Digits only, so no sign or decimal point, which lets paymentCalculation read the
                // term with Integer.parseInt.
                if (!edtTerm.getText().toString().matches("\\d+")) {
                    alertMessage = alertMessage + getResources().getString(R.string.CalcTems) + "\n";
                    count++;
                }

                if (!edtRate.getText().toString().matches(Util.NUMBER)) {
                    alertMessage = alertMessage + getResources().getString(R.string.CalcRate) + "\n";
                    count++;
                }

                // count is only tested for zero; the message already holds one line per bad field.
                if (count == 0) {
                    paymentCalculation();
                } else {
                    Util.displayMessage(alertMessage, AmortizationCalc.this);
                }
            }
        });
    }

    private void addKeyBoardListeners() {

        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);

        // Register the EditTexts for the Custom Keyboard.
        mCustomKeyboard.registerEditText(R.id.edtACAmount);
        mCustomKeyboard.registerEditText(R.id.edtACRate);
        mCustomKeyboard.registerEditText(R.id.edtACTerm);
    }

    /**
     * Apply the theme colors stored in the preferences.
     */
    private void applyScreenGraphicsAndColors() {

        // Each preference value is a color string parsed with Color.parseColor, for the header bar
        // and the scrolling background.
        llAmortizationCalHeader.setBackgroundColor(Color.parseColor(app_prefs.getString("Navbar", "")));
        svAmortizationCalContents.setBackgroundColor(Color.parseColor(app_prefs.getString("LightBackgroundColor", "")));

        // The result area and table stay white whatever the theme.
        llAmortizationCalResult.setBackgroundColor(Color.WHITE);
        layout.setBackgroundColor(Color.WHITE);

        tvAmortizationCalHeader.setTextColor(Color.parseColor(app_prefs.getString("Title", "")));
        tvAmortizationCalFrequency.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAmortizationCalInterestRate.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAmortizationCalLoanAmount.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));

        tvAmortizationCalTerms.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
    }

    @SuppressWarnings({"ConstantConditions", "UnusedAssignment"})
    public void paymentCalculation() {
        double payment = 0;
        // Relies on the click handler's checks. Called with text that is not a number, parseDouble
        // would throw NumberFormatException.
        double loanamount = Double.parseDouble(edtAmount.getText()
                .toString());
        double interestrate = Double.parseDouble(edtRate.getText().toString());
        // The click handler lets only whole months through.
        double years = Integer.parseInt(edtTerm.getText().toString());

        // Turns months into years so that devider * years is the number of payments, e.g. 18
        // months bi-weekly gives 1.5 * 26 = 39.
        years = years / 12;
        if (interestrate > 0) {
            // The annual percentage is turned into a per-period fraction, e.g. 12 with monthly
            // payments gives 12 / 1200 = 0.01.
            interestrate = interestrate / (100 * devider);
        }
        // t is the growth factor over the whole term at the per-period rate.
        double t = Math.pow((1 + interestrate), (devider * years));

        // Annuity payment per period. For 12000 at 12% over 12 months monthly: r = 0.01, t =
        // 1.01^12 ≈ 1.1268, payment ≈ 1066.19. A rate of 0 makes t equal 1, so the amount is
        // then split evenly over the payments.
        payment = interestrate == 0 ? loanamount / (devider * years) : (interestrate * loanamount * t) / (t - 1);

        // All payments minus the principal. In the 12000 example above, 1066.19 * 12 - 12000 ≈
        // 794.22.
        double totalInt = ((devider * years) * payment) - (loanamount);

        txtMonthly.setText(strFreq + " Payment :" + Util.decimalFormate(Util.Round(payment, 2), this));
        txtTotalINt.setText("Total Interest :" + Util.decimalFormate(Util.Round(totalInt, 2), this));

        if (chSchedule.isChecked()) {
            // Passes the rate already divided per period and the payment count, which may be
            // fractional, e.g. 13 months weekly gives 52 * 13 / 12 ≈ 56.33.
            scheduleTable(loanamount, payment, interestrate, (devider * years), devider);
        }
        // Logs the rounded payment under TAG.
        Util.logMessage(false, TAG, "In the Payment :" + String.valueOf(Util.Round(payment, 2)));
    }

    /**
     * Builds one row per year below a header row. interestrate must be the per-period fraction and
     * n the period count; the loop runs x up to the whole part of n. The devider parameter hides
     * the field, and loanamount is a local copy that is lowered each period to track the balance.
     */
    public void scheduleTable(double loanamount, double payment, double interestrate, double n, double devider) {
        double amountInterest = 0.0;
        double amountPrincipal = 0.0;
        // totalAmtYear is a full year's payments, used for the principal column of complete years.
        double interest = 0.0, totalAmtYear = payment * devider;
        int year = 0;

        // Getting the service.
        LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Row 0 is the header and each later pass is one payment period. A row is added when x is
        // a multiple of devider, so each row sums one year, and at the last period, so a partial
        // last year, e.g. months 13 to 18 of an 18-month term, gets its own row.
        for (int x = 0; x <= n; x++) {
            View custom = linflater.inflate(R.layout.amortizationtableinf, null);
            TextView txtYear = custom.findViewById(R.id.txtAMCYear);
            TextView txtInterest = custom.findViewById(R.id.txtAMCInterest);
            TextView txtPrincipal = custom.findViewById(R.id.txtAMCPrincipal);
            TextView txtBalance = custom.findViewById(R.id.txtAMCBalance);
            if (x == 0) {
                txtYear.setText("Year");
                txtInterest.setText("Interest");
                txtPrincipal.setText("Principal");
                txtBalance.setText("Balance");
                layout.addView(custom);
            } else {
                // Each period's interest is charged on the current balance, and the rest of the
                // payment lowers it. For 12000 at 0.01, month 1 has interest 120 and principal
                // 946.19, leaving 11053.81.
                amountInterest = (loanamount * interestrate);
                amountPrincipal = payment - amountInterest;
                loanamount = loanamount - amountPrincipal;
                interest += amountInterest;
                // Monthly over 30 months, rows fall at x = 12 and 24 and then at x = 30, since 31
                // > 30; that last row covers 6 payments.
                if (x % devider == 0 || x + 1 > n) {
                    year++;
                    txtYear.setText(String.valueOf(year));
                    txtInterest.setText(Util.decimalFormate(Math.round(interest), this));
                    // The principal column is the year's payments (of a partial year, only its own)
                    // minus the year's interest, not the sum of amountPrincipal.
                    txtPrincipal.setText(Util.decimalFormate(Math.round((x % devider == 0 ? totalAmtYear : payment * (x % devider)) - interest), this));
                    // Shows the balance left after the row's last period, rounded to a whole
                    // number.
                    txtBalance.setText(Util.decimalFormate(Math.round(loanamount), this));
                    // Resets the running interest so the next row sums only its own periods.
                    interest = 0;
                    layout.addView(custom);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first hides the custom keyboard if it is showing, and only a second press closes
        // the screen.
        if (mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
        } else {
            this.finish();
        }
    }
}
