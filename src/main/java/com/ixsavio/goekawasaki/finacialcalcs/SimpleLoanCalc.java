/*
 * A loan calculator screen takes four inputs: amount, annual rate, term in months and payment per
 * period. When Calculate is pressed, a blank or non-numeric entry is solved from the other three.
 * onCreate binds the views, colors them from the default shared preferences, fills the frequency
 * spinner and wires the clear and calculate buttons. The spinner listener keeps strFreq and
 * devider (payments per year) in step, and every formula reads devider when the button is clicked.
 * The calculate handler counts the entries that fail their pattern: with none it recomputes the
 * payment through paymentCalculation, with one it solves that field in place, and with more it
 * shows an alert listing them.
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
 * strFreq and devider are shared by the spinner listener, the Calculate handler and
 * paymentCalculation, so a new frequency only affects the next calculation; results already on
 * screen are not recomputed.
 */
public class SimpleLoanCalc extends BaseActivity {
    // variable declarations
    private static final String TAG = "Calc";
    /**
     * The spinner labels; positions 0 and 1 are the only ones the selection listener maps to a
     * frequency.
     */
    String[] frequency = {"Monthly", "Semi-Monthly"};
    EditText edtAmount, edtRate, edtTerms, edtPayment;
    Spinner spFrequency;
    /**
     * Starts as the label of spinner position 0, matching devider's initial 12; it prefixes the
     * payment result line.
     */
    String strFreq = "Monthly";
    Button btnCalculate, btnAmountClear, btnTermClear, btnPaymentClear, btnRateClear;
    TextView txtTotal, txtMonthly, txtTotalINt;
    /**
     * Payments per year, 12 or 24. The formulas take the payment count as devider * (months / 12),
     * so a 12-month term paid semi-monthly is 24 payments.
     */
    int devider = 12;
    /**
     * Created in addKeyBoardListeners during onCreate; onBackPressed reads it.
     */
    private CustomKeyboard mCustomKeyboard;
    private TextView tvSimpleCalcHeader, tvSimpleCalcLoanAmount,
            tvSimpleCalcInterestRate, tvSimpleCalcTerms,
            tvSimpleCalcFrequency, tvSimpleCalcPayment;
    private ScrollView svSimpleCalcContents;
    private LinearLayout llSimpleCalcHeader, llSimpleCalcResultLayout;
    private SharedPreferences app_prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simplecalc);
        // Adds the inherited ivScreenCapture view beside the inflated layout, sized to its
        // content.
        this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // finding layout views
        btnCalculate = findViewById(R.id.btnSLCCalculate);
        btnAmountClear = findViewById(R.id.btnSLCAmountClear);
        btnTermClear = findViewById(R.id.btnSLCTearmClear);
        btnPaymentClear = findViewById(R.id.btnSLCPaymentClear);
        btnRateClear = findViewById(R.id.btnSLCRateClear);
        txtMonthly = findViewById(R.id.txtSLCMonthlyPay);
        txtTotal = findViewById(R.id.txtSLCTotal);
        txtTotalINt = findViewById(R.id.txtSLCTotalInterest);
        // themed views
        tvSimpleCalcInterestRate = findViewById(R.id.tvSimpleCalcInterestRate);
        tvSimpleCalcFrequency = findViewById(R.id.tvSimpleCalcFrequency);
        tvSimpleCalcPayment = findViewById(R.id.tvSimpleCalcPayment);
        tvSimpleCalcTerms = findViewById(R.id.tvSimpleCalcTerms);
        tvSimpleCalcLoanAmount = findViewById(R.id.tvSimpleCalcLoanAmount);
        tvSimpleCalcHeader = findViewById(R.id.tvSimpleCalcHeader);
        svSimpleCalcContents = findViewById(R.id.svSimpleCalcContents);
        llSimpleCalcHeader = findViewById(R.id.llSimpleCalcHeader);
        llSimpleCalcResultLayout = findViewById(R.id.llSimpleCalcResultLayout);

        edtAmount = findViewById(R.id.edtSLCAmount);
        edtPayment = findViewById(R.id.edtSLCPayment);
        edtRate = findViewById(R.id.edtSLCRate);
        edtTerms = findViewById(R.id.edtSLCTerms);
        imgFirst = findViewById(R.id.imgAdAnimFirst);
        imgSecond = findViewById(R.id.imgAdAnimSecond);
        spFrequency = findViewById(R.id.spSLCFrequency);
        // theme values from preferences
        app_prefs = PreferenceManager.getDefaultSharedPreferences(SimpleLoanCalc.this);
        applyScreenGraphicsAndColors();
        // Results stay hidden until the first Calculate press makes them visible.
        llSimpleCalcResultLayout.setVisibility(View.GONE);

        // The term field starts at 12 months, and the amount field takes focus first.
        edtTerms.setText("12");
        edtAmount.setFocusable(true);
        edtAmount.requestFocus();
        addKeyBoardListeners();

        // setting spinner adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(),
                android.R.layout.simple_spinner_item, frequency);
        spFrequency.setAdapter(adapter);

        startAnimation();

        //listner for spinner
        spFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position,
                                       long id) {
                // Positions other than 0 and 1 leave the previous frequency and devider in place.
                if (position == 0) {
                    strFreq = "Monthly";
                    devider = 12;
                } else if (position == 1) {
                    strFreq = "Semi-Monthly";
                    devider = 24;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // clear button listeners
        btnAmountClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blanking a field marks it as the unknown: if the other three are valid, the next
                // Calculate solves for it.
                edtAmount.setText("");
            }
        });
        btnPaymentClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtPayment.setText("");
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
                edtTerms.setText("");
            }
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In every branch Terms holds years (months / 12), so devider * Terms is the
                // number of payments.
                double OutAmount, Rate, Terms = 0.0, Interest, Payment, Totalpaid;
                // Count is the number of fields that fail their pattern; alertMessage collects one
                // resource line for each failure.
                int Count = 0;
                String alertMessage = "";
                // The same patterns are tested again below to choose which value to solve for.
                if (!edtAmount.getText().toString().matches(Util.NUMBER)) {
                    alertMessage += getResources().getString(R.string.CalcAmountMissing) + "\n";
                    Count++;
                }
                if (!edtRate.getText().toString().matches(Util.NUMBER)) {
                    alertMessage += getResources().getString(R.string.CalcRate) + "\n";
                    Count++;
                }
                if (!edtPayment.getText().toString().matches(Util.NUMBER)) {
                    alertMessage += getResources().getString(R.string.CalcPayment) + "\n";
                    Count++;
                }
                // The term must be digits only, unlike the other three, which use Util.NUMBER.
                if (!edtTerms.getText().toString().matches("\\d+")) {
                    alertMessage += getResources().getString(R.string.CalcTems) + "\n";
                    Count++;
                }
                // The result panel is made visible before Count is checked, so it also shows when
                // the alert is displayed.
                llSimpleCalcResultLayout.setVisibility(View.VISIBLE);
                // The blank fields (or fields holding no number) are tested in this order, and the
                // first match decides what is solved. Only one branch runs, since Count is 1.
                if (Count == 1) {
                    if (!edtPayment.getText().toString().matches(Util.NUMBER)) {
                        paymentCalculation();
                    } else if (!edtAmount.getText().toString().matches(Util.NUMBER)) {
                        // The checks above let only numbers, and whole months for the term, through.
                        Rate = Double.parseDouble(edtRate.getText().toString());
                        // A digit string too large for an int makes parseInt throw
                        // NumberFormatException.
                        Terms = Integer.parseInt(edtTerms.getText().toString());
                        Terms = Terms / 12;
                        Payment = Double.parseDouble(edtPayment.getText().toString());

                        // The annual percent is turned into a per-period fraction, e.g. 6 monthly
                        // gives 6 / (100 * 12) = 0.005.
                        if (Rate > 0) {
                            Rate = Rate / (100 * devider);
                        }
                        double p1 = Math.pow((1 + Rate), devider * Terms);
                        // Present value of the payments, the inverse of the formula in
                        // paymentCalculation. Example: 86.07 at 0.005 over 12 payments gives about
                        // 1000. A zero rate gives the payments' sum.
                        OutAmount = Rate == 0 ? devider * Terms * Payment : (Payment * (p1 - 1) / (p1 * Rate));

                        Interest = (devider * Terms * Payment) - OutAmount;
                        Totalpaid = devider * Payment * Terms;
                        txtMonthly.setText(strFreq + " Payment :" + Util.decimalFormate(Util.Round(Payment, 2), SimpleLoanCalc.this));
                        txtTotal.setText("Total Paid :" + Util.decimalFormate(Util.Round(Totalpaid, 2), SimpleLoanCalc.this));
                        txtTotalINt.setText("Total Interest :" + Util.decimalFormate(Util.Round(Interest, 2), SimpleLoanCalc.this));
                        // The solved amount is written back rounded to whole units, while the
                        // result lines use two decimals.
                        edtAmount.setText(String.valueOf(Util.Round(OutAmount, 0)));

                        Util.logMessage(false, TAG, "In the Amount :" + String.valueOf(Util.Round(OutAmount, 2)));
                    } else if (!edtRate.getText().toString().matches(Util.NUMBER)) {
                        OutAmount = Double.parseDouble(edtAmount.getText().toString());
                        Terms = Integer.parseInt(edtTerms.getText().toString());
                        Terms = Terms / 12;

                        Payment = Double.parseDouble(edtPayment.getText().toString());
                        // Rate = 2 * total interest / (payments * amount), a per-period fraction,
                        // shown as an annual percent. Example: amount 1000, payment 90, 12 payments
                        // gives 2 * 80 / 12000 ≈ 0.0133, shown as 16. A zero amount divides by zero.
                        Rate = 2 * ((devider * Terms * Payment) - OutAmount) / (devider * Terms * OutAmount);
                        Interest = (devider * Terms * Payment) - OutAmount;
                        Totalpaid = devider * Payment * Terms;
                        txtMonthly.setText(strFreq + " Payment :" + Util.decimalFormate(Util.Round(Payment, 2), SimpleLoanCalc.this));
                        txtTotal.setText("Total Paid :" + Util.decimalFormate(Util.Round(Totalpaid, 2), SimpleLoanCalc.this));
                        txtTotalINt.setText("Total Interest :" + Util.decimalFormate(Util.Round(Interest, 2), SimpleLoanCalc.this));
                        // Converts the per-period fraction back to an annual percent, the inverse
                        // of Rate / (100 * devider), rounded to two decimals.
                        edtRate.setText(String.valueOf(Util.Round(100 * devider * Rate, 2)));

                        Util.logMessage(false, TAG, "In the Rate :" + String.valueOf(Rate));
                    } else if (!edtTerms.getText().toString().matches("\\d+")) {
                        OutAmount = Double.parseDouble(edtAmount.getText().toString());
                        Rate = Double.parseDouble(edtRate.getText().toString());
                        Payment = Double.parseDouble(edtPayment.getText().toString());
                        if (Rate > 0) {
                            Rate = Rate / (100 * devider);
                        }
                        // Number of payments n = (ln(P/A) - ln(P/A - r)) / ln(1 + r), rounded to
                        // whole payments. P/A must exceed r (the payment must cover a period's
                        // interest), or the log argument is not positive and the result is NaN.
                        // Example: A = 1000, r = 0.005, P = 86.07 gives about 12. A zero rate gives
                        // A / P.
                        Terms = Util.Round(Rate == 0 ? OutAmount / Payment :
                                (Math.log(Payment / OutAmount) - Math.log(Payment / OutAmount - Rate))
                                        / Math.log(1 + Rate),
                                0);

                        // Dividing the payment count by payments per year gives years, the unit
                        // Terms uses elsewhere. Example: 25 semi-monthly payments give 25 / 24
                        // years, which is 12.5 months and is written back as Math.round(12.5) =
                        // 13.
                        Terms = Terms / devider;

                        Interest = (devider * Terms * Payment) - OutAmount;
                        Totalpaid = devider * Payment * Terms;
                        txtMonthly.setText(strFreq + " Payment :" + Util.decimalFormate(Util.Round(Payment, 2), SimpleLoanCalc.this));
                        txtTotal.setText("Total Paid :" + Util.decimalFormate(Util.Round(Totalpaid, 2), SimpleLoanCalc.this));
                        txtTotalINt.setText("Total Interest :" + Util.decimalFormate(Util.Round(Interest, 2), SimpleLoanCalc.this));
                        // The field holds whole months, as parseInt reads it.
                        edtTerms.setText(String.valueOf(Math.round(Terms * 12)));
                        Util.logMessage(false, TAG, "In the terms :" + String.valueOf(Terms));
                    }

                } else if (Count == 0) {
                    // With every field filled, the payment is recomputed from amount, rate and
                    // term, overwriting the entered payment.
                    paymentCalculation();
                } else {
                    // Two or more blank or non-numeric fields cannot be solved, so the collected
                    // messages are shown instead.
                    Util.displayMessage(alertMessage, SimpleLoanCalc.this);
                }
            }
        });
    }

    /**
     * Builds the custom keyboard from the keyboardview view and the hexkbd layout, then registers
     * the four input fields with it by id; onBackPressed later asks it whether it is showing.
     */
    private void addKeyBoardListeners() {
        // Create the Keyboard
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);

        // Register EditText
        mCustomKeyboard.registerEditText(R.id.edtSLCAmount);
        mCustomKeyboard.registerEditText(R.id.edtSLCPayment);
        mCustomKeyboard.registerEditText(R.id.edtSLCRate);
        mCustomKeyboard.registerEditText(R.id.edtSLCTerms);
    }
    //payment calculation

    public void paymentCalculation() {
        // Callers must already have checked amount and rate against Util.NUMBER and the term
        // against digits, as the Calculate handler does; otherwise these parse calls throw
        // NumberFormatException.
        double loanAmount = Double.parseDouble(edtAmount.getText().toString());
        double rate = Double.parseDouble(edtRate.getText().toString());
        // A term of 0 months makes the payment count zero. The zero-rate branch then divides by
        // zero, and a positive rate makes p equal 1 so p - 1 is zero; either way the payment comes
        // out infinite or NaN instead of a number.
        double Terms = Integer.parseInt(edtTerms.getText().toString());
        Terms = Terms / 12;

        // The annual percent becomes a per-period fraction; a zero rate stays zero and takes the
        // even-split branch below.
        if (rate > 0) rate = rate / (100 * devider);
        double p = Math.pow((1 + rate), devider * Terms);
        // Annuity payment A * r * p / (p - 1). Example: 1000 at 6% monthly for 12 months gives p =
        // 1.005^12 ≈ 1.0617 and a payment of about 86.07. A zero rate makes p = 1, so
        // the amount is then split evenly over the payments.
        double Payment = rate == 0 ? loanAmount / (devider * Terms) : ((loanAmount * rate) * (p) / ((p) - 1));
        // Interest is the sum of all payments minus the principal; with the example above, 12 *
        // 86.07 - 1000 ≈ 32.84.
        double Interest = (devider * Terms * Payment) - loanAmount;
        double Totalpaid = devider * Payment * Terms;
        this.txtMonthly.setText(strFreq + " Payment :" + Util.decimalFormate(Util.Round(Payment, 2), this));
        this.txtTotal.setText("Total Paid :" + Util.decimalFormate(Util.Round(Totalpaid, 2), this));
        this.txtTotalINt.setText("Total Interest :" + Util.decimalFormate(Util.Round(Interest, 2), this));
        // The payment field gets the two-decimal value, so a later Calculate with every field
        // filled recomputes the same payment.
        edtPayment.setText(String.valueOf(Util.Round(Payment, 2)));
        Util.logMessage(false, TAG, "In the Payment :" + String.valueOf(Util.Round(Payment, 2)));
    }

    /**
     * Colors the header, content area and labels from the preference keys Navbar,
     * LightBackgroundColor, Title and GlobalText. Each stored string must be a color that
     * Color.parseColor accepts, or it throws IllegalArgumentException. The result panel is always
     * white.
     */
    private void applyScreenGraphicsAndColors() {
        llSimpleCalcHeader.setBackgroundColor(Color.parseColor(app_prefs.getString("Navbar",
                "")));
        svSimpleCalcContents.setBackgroundColor(Color.parseColor(app_prefs.getString(
                "LightBackgroundColor", "")));
        llSimpleCalcResultLayout.setBackgroundColor(Color.WHITE);
        tvSimpleCalcHeader.setTextColor(Color.parseColor(app_prefs.getString("Title",
                "")));
        tvSimpleCalcFrequency.setTextColor(Color.parseColor(app_prefs.getString(
                "GlobalText", "")));
        tvSimpleCalcInterestRate.setTextColor(Color.parseColor(app_prefs.getString(
                "GlobalText", "")));
        tvSimpleCalcLoanAmount.setTextColor(Color.parseColor(app_prefs.getString(
                "GlobalText", "")));
        tvSimpleCalcPayment.setTextColor(Color.parseColor(app_prefs.getString(
                "GlobalText", "")));
        tvSimpleCalcTerms.setTextColor(Color.parseColor(app_prefs.getString(
                "GlobalText", "")));
    }

    /**
     * Relies on mCustomKeyboard having been created in onCreate, and closes the screen only when
     * that keyboard is not showing.
     */
    @Override
    public void onBackPressed() {
        // Do not close the activity when the custom keyboard is shown
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        else
            this.finish();
    }
}
