/*
 * Mortgage screen that checks three typed fields and computes an amortized payment. onCreate wires
 * the views, the custom keyboard and the colours from preferences. Its listeners keep devider in
 * step with the spinner, and the Calculate button checks for empty fields before running
 * paymentCalculation. paymentCalculation reads the fields again, turns the annual rate into a
 * per-period rate using devider, and writes rounded, locale-formatted results. The custom
 * keyboard's visibility also decides what Back does.
 */
package com.ixsavio.goekawasaki.finacialcalcs;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.CustomKeyboard;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.Util;

/**
 * Mortgage screen: from the loan amount, annual rate and a term in years it shows the payment per
 * period, the total paid and the total interest.
 */
public class MortgageCalc extends BaseActivity {

    private static final String TAG = "Calc";
    EditText edtAmount, edtRate, edtTerm;
    /**
     * The order of these labels must match PAYMENTS_PER_YEAR.
     */
    String[] frequency = {"Monthly", "Semi-Monthly", "Bi-Weekly", "Weekly", "Bi-Monthly", "Quartly", "Semi-Annually", "Annually"};
    /** Payments per year of each frequency, by spinner position. */
    private static final int[] PAYMENTS_PER_YEAR = {12, 24, 26, 52, 6, 4, 2, 1};
    TextView txtPayment, txtTotalPaid, txtTotalInt;
    Button btnCalculate, btnAmountClear, btnRateClear, btnTermClear;
    Spinner spFrequency;
    LinearLayout layoutCalcData;
    /**
     * Payments per year for the selected frequency. The default 12 matches spinner position 0
     * (Monthly).
     */
    int devider = 12;
    /**
     * Created in addKeyBoardListeners during onCreate; onBackPressed depends on it.
     */
    private CustomKeyboard mCustomKeyboard;
    /**
     * The default preferences, where TabLoader stores the manifest colours this screen reads.
     */
    private SharedPreferences app_prefs;
    private LinearLayout llMortgageCalHeader;
    private ScrollView svMortgageCalContents;
    private TextView tvMortgageCalHeader, tvMortgageCalLoanAmount, tvMortgageCalInterestRate,
            tvMortgageCalTerms, tvMortgageCalFrequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mortgagecal);
        // Adds BaseActivity's screen-capture view over the layout; super.onCreate has to have
        // created it first.
        this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnCalculate = findViewById(R.id.btnMCCalculate);
        btnAmountClear = findViewById(R.id.btnMCAmountClear);
        btnRateClear = findViewById(R.id.btnMCRateClear);
        btnTermClear = findViewById(R.id.btnMCTermClear);
        // Set before startAnimation, which returns early while either image is null.
        imgFirst = findViewById(R.id.imgAdAnimFirst);
        imgSecond = findViewById(R.id.imgAdAnimSecond);
        layoutCalcData = findViewById(R.id.layoutMCCalculateData);
        // The results stay hidden until the first calculation.
        layoutCalcData.setVisibility(View.GONE);
        txtPayment = findViewById(R.id.txtMCPaymentValue);
        txtTotalPaid = findViewById(R.id.txtMCPaidValue);
        txtTotalInt = findViewById(R.id.txtMCTotalInterest);
        llMortgageCalHeader = findViewById(R.id.llMortgageCalHeader);
        tvMortgageCalHeader = findViewById(R.id.tvMortgageCalHeader);
        tvMortgageCalLoanAmount = findViewById(R.id.tvMortgageCalLoanAmount);
        tvMortgageCalInterestRate = findViewById(R.id.tvMortgageCalInterestRate);
        tvMortgageCalTerms = findViewById(R.id.tvMortgageCalTerms);
        tvMortgageCalFrequency = findViewById(R.id.tvMortgageCalFrequency);
        svMortgageCalContents = findViewById(R.id.svMortgageCalContents);
        edtAmount = findViewById(R.id.edtMCAmount);
        edtRate = findViewById(R.id.edtMCRate);
        edtTerm = findViewById(R.id.edtMCTerm);
        // Runs after setContentView because CustomKeyboard finds the KeyboardView and all three
        // fields by id.
        addKeyBoardListeners();
        spFrequency = findViewById(R.id.spMCFrequency);
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs before the screen is shown; a missing or malformed colour preference makes
        // parseColor throw and onCreate fail.
        applyScreenGraphicsAndColors();
        // Term is entered in years and defaults to 30.
        edtTerm.setText("30");
        // Gaining focus fires the amount field's focus listener, so the custom keyboard opens at
        // once.
        edtAmount.requestFocus();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, frequency);
        spFrequency.setAdapter(adapter);
        startAnimation();
        spFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 2 (Bi-Weekly) gives 26 payments a year. The new value takes effect at
                // the next calculation; results already on screen are not recomputed.
                devider = PAYMENTS_PER_YEAR[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        btnAmountClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only empties the field; the results on screen stay until the next calculation.
                edtAmount.setText("");
            }
        });
        btnRateClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtRate.setText("");
            }
        });
        btnTermClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtTerm.setText("");
            }
        });
        btnCalculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // count only decides whether to calculate; alertMessage lists each missing field
                // on its own line.
                int count = 0;
                String alertMessage = "";
                // All missing fields are collected into one message before anything is parsed.
                if (edtAmount.getText().toString().trim().equals("")) {
                    alertMessage += getResources().getString(R.string.CalcAmountMissing) + "\n";
                    count++;
                }
                if (edtRate.getText().toString().trim().equals("")) {
                    alertMessage += getResources().getString(R.string.CalcRate) + "\n";
                    count++;
                }
                if (edtTerm.getText().toString().trim().equals("")) {
                    alertMessage += getResources().getString(R.string.CalcTems) + "\n";
                    count++;
                }
                if (count == 0) {
                    paymentCalculation();
                } else {
                    Util.displayMessage(alertMessage, MortgageCalc.this);
                }
            }
        });
    }

    private void addKeyBoardListeners() {
        // One CustomKeyboard instance with the hexkbd layout serves all three fields.
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);
        mCustomKeyboard.registerEditText(R.id.edtMCAmount);
        mCustomKeyboard.registerEditText(R.id.edtMCRate);
        mCustomKeyboard.registerEditText(R.id.edtMCTerm);
    }

    /**
     * Computes the level payment P = A * r * t / (t - 1). For example, 200000 at 6% over 30 years
     * Monthly gives r = 0.005, t = 1.005^360 ≈ 6.0226 and P ≈ 1199.10. The term must be whole
     * years, because Integer.parseInt rejects decimals.
     */
    public void paymentCalculation() {
        // The results panel, hidden since onCreate, becomes visible on the first calculation and
        // stays visible.
        layoutCalcData.setVisibility(View.VISIBLE);
        double amount = Double.parseDouble(edtAmount.getText().toString());
        double interestrate = Double.parseDouble(edtRate.getText().toString());
        double years = Integer.parseInt(edtTerm.getText().toString());
        // The annual percent becomes a per-payment fraction.
        if (interestrate > 0)
            interestrate = interestrate / (100 * devider);
        // t is the growth factor over all payments; for 30 years Monthly the exponent is 12 * 30 =
        // 360.
        double t = Math.pow((1 + interestrate), (devider * years));
        // Equal to A * r / (1 - (1 + r)^-n), with n = devider * years.
        double payment = amount * interestrate * t / (t - 1);
        // The total is the payment times the number of payments. In the example, 1199.101 * 360 is
        // about 431676, so the total interest is about 231676.
        double total = devider * payment * years;
        double totalInt = total - amount;
        // Each value is rounded to cents before formatting, so the display uses the same two
        // places as the log line below.
        txtPayment.setText(Util.decimalFormate(Util.Round(payment, 2), this));
        txtTotalPaid.setText(Util.decimalFormate(Util.Round(total, 2), this));
        txtTotalInt.setText(Util.decimalFormate(Util.Round(totalInt, 2), this));
        // Logged as debug, so it appears only while writeDebug is "true".
        Util.logMessage(false, TAG, "In the Payment :" + String.valueOf(Util.Round(payment, 2)));
    }

    private void applyScreenGraphicsAndColors() {
        // Each colour must be a string Color.parseColor accepts, such as #RRGGBB, or it throws.
        llMortgageCalHeader.setBackgroundColor(Color.parseColor(app_prefs.getString("Navbar", "")));
        svMortgageCalContents.setBackgroundColor(Color.parseColor(app_prefs.getString("LightBackgroundColor", "")));
        // The results panel stays white whatever the manifest colours are.
        layoutCalcData.setBackgroundColor(Color.WHITE);
        tvMortgageCalHeader.setTextColor(Color.parseColor(app_prefs.getString("Title", "")));
        tvMortgageCalLoanAmount.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvMortgageCalInterestRate.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvMortgageCalTerms.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvMortgageCalFrequency.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
    }

    @Override
    public void onBackPressed() {
        // A first Back press only dismisses the custom keyboard. The screen closes on the next
        // press.
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        else
            finish();
    }
}
