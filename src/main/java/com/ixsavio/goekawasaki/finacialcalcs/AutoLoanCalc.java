/*
 * Loan calculator screen that works with four linked values: loan amount, per-period payment,
 * annual rate in percent and term in whole months. It also takes an optional extra payment and a
 * payment frequency. The spinner listener sets how many payments fall in a year, and the Calculate
 * handler checks which fields hold numbers, then solves the single blank one in place or
 * recomputes the payment when none is blank. paymentCalculation fills the main results and, when
 * an extra payment is entered, passes the per-period rate, raised payment and base interest to
 * setValue, which works out the shorter payoff and the interest saved.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavio.goekawasaki.BaseActivity;
import com.ixsavio.goekawasaki.CustomKeyboard;
import com.ixsavio.goekawasaki.R;
import com.ixsavio.goekawasaki.Util;

public class AutoLoanCalc extends BaseActivity {

    private static final String TAG = "Calc";
    private SharedPreferences app_prefs;
    /**
     * The term field is read as a whole number of months and the others as decimals; the amount,
     * payment, rate and term fields are also written back with solved results.
     */
    EditText edtAmount, edtPayment, edtRate, edtTerm, edtExtraPayment;
    /**
     * Labels in spinner order; the selection listener maps each position to a payments-per-year
     * count, so this order and those branches must stay in step.
     */
    String[] frequency = {"Monthly", "Semi-Monthly", "Bi-Weekly", "Weekly", "Bi-Monthly", "Quartly", "Semi-Annually", "Annually"};
    TextView txtPayment, txtTotalPaid, txtTotalInt, txtEXPayment, txtExTotalInt, txtExTotalPaid, txtPaymentInstallment, txtExPaymentInstallment, txtSaving;
    Button btnCalculate, btnAmountClear, btnPaymentClear, btnRateClear, btnTermClear, btnExtraClear;
    Spinner spFrequency;
    LinearLayout layout, layoutCalcData;
    /**
     * Payments per year for the chosen frequency. It starts at 12 to match the first entry,
     * Monthly, and every formula divides the annual rate by it and multiplies years by it.
     */
    int devider = 12;
    /* Keyboard Variable Declaration */
    private CustomKeyboard mCustomKeyboard;
    String strFreq = "Monthly";
    private LinearLayout llAutoLoanCalHeader;
    private ScrollView svAutoLoanCalContents;
    private TextView tvAutoLoanCalExtraPayment;
    private TextView tvAutoLoanCalFrequency;
    private TextView tvAutoLoanCalHeader;
    private TextView tvAutoLoanCalInterestRate;
    private TextView tvAutoLoanCalLoanAmount;
    private TextView tvAutoLoanCalPayment;
    private TextView tvAutoLoanCalTerms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.autoloancal);
        // Adds the inherited ivScreenCapture view over the loaded layout, so it must follow
        // setContentView.
        this.addContentView(ivScreenCapture, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btnCalculate = (Button) findViewById(R.id.btnALCCalculate);
        btnAmountClear = (Button) findViewById(R.id.btnALCAmountClear);
        btnPaymentClear = (Button) findViewById(R.id.btnALCPaymentClear);
        btnRateClear = (Button) findViewById(R.id.btnALCRateClear);
        btnTermClear = (Button) findViewById(R.id.btnALCTermClear);
        btnExtraClear = (Button) findViewById(R.id.btnALCExtraPyamentClear);
        // imgFirst and imgSecond are inherited fields, assigned here before startAnimation() is
        // called further down.
        imgFirst = (ImageView) findViewById(R.id.imgAdAnimFirst);
        imgSecond = (ImageView) findViewById(R.id.imgAdAnimSecond);
        layout = (LinearLayout) findViewById(R.id.layoutALCSaving);
        layoutCalcData = (LinearLayout) findViewById(R.id.layoutALCCalculateData);
        // Both result panels start hidden: the extra-payment panel keeps its space as INVISIBLE
        // and is shown only by setValue, while the main results stay GONE until a calculation
        // runs.
        layout.setVisibility(View.INVISIBLE);
        layoutCalcData.setVisibility(View.GONE);
        llAutoLoanCalHeader = (LinearLayout) findViewById(R.id.llAutoLoanCalHeader);
        txtPayment = (TextView) findViewById(R.id.txtALCPaymentValue);
        txtPaymentInstallment = (TextView) findViewById(R.id.txtALCPaymentInstallment);
        txtTotalPaid = (TextView) findViewById(R.id.txtALCPaidValue);
        txtTotalInt = (TextView) findViewById(R.id.txtALCTotalInterest);
        txtEXPayment = (TextView) findViewById(R.id.txtALCExPaymentValue);
        txtExPaymentInstallment = (TextView) findViewById(R.id.txtALCExPaymentInstallment);
        txtExTotalPaid = (TextView) findViewById(R.id.txtALCExTotalPaid);
        txtExTotalInt = (TextView) findViewById(R.id.txtALCExTotalInterest);
        txtSaving = (TextView) findViewById(R.id.txtALCSavings);
        tvAutoLoanCalPayment = (TextView) findViewById(R.id.tvAutoLoanCalPayment);
        tvAutoLoanCalFrequency = (TextView) findViewById(R.id.tvAutoLoanCalFrequency);
        tvAutoLoanCalExtraPayment = (TextView) findViewById(R.id.tvAutoLoanCalExtraPayment);
        tvAutoLoanCalTerms = (TextView) findViewById(R.id.tvAutoLoanCalTerms);
        tvAutoLoanCalLoanAmount = (TextView) findViewById(R.id.tvAutoLoanCalLoanAmount);
        tvAutoLoanCalHeader = (TextView) findViewById(R.id.tvAutoLoanCalHeader);
        tvAutoLoanCalInterestRate = (TextView) findViewById(R.id.tvAutoLoanCalInterestRate);
        svAutoLoanCalContents = (ScrollView) findViewById(R.id.svAutoLoanCalContents);
        this.edtAmount = (EditText) findViewById(R.id.edtALCAmount);
        edtPayment = (EditText) findViewById(R.id.edtALCPayment);
        edtRate = (EditText) findViewById(R.id.edtALCRate);
        edtTerm = (EditText) findViewById(R.id.edtALCTerm);
        edtExtraPayment = (EditText) findViewById(R.id.edtALCExtraPayment);
        // Runs after setContentView because the keyboard is bound to views by id from this layout;
        // it also sets mCustomKeyboard, which onBackPressed relies on.
        addKeyBoardListeners();
        spFrequency = (Spinner) findViewById(R.id.spALCFrequency);
        app_prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Needs app_prefs and the header, scroll and label views, so it must come after they are
        // assigned above.
        applyScreenGraphicsAndColors();
        // The term field starts at 6 months.
        edtTerm.setText("6");
        this.edtAmount.setFocusable(true);
        edtAmount.requestFocus();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, frequency);
        spFrequency.setAdapter(adapter);
        startAnimation();
        spFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Maps the position to payments per year: for example Bi-Weekly gives 26, and
                // Bi-Monthly, one payment every two months, gives 6. The value is read only when
                // Calculate is pressed, so changing it leaves shown results as they are.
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
            public void onClick(View v) {
                edtAmount.setText("");
            }
        });
        btnPaymentClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtPayment.setText("");
            }
        });
        btnTermClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtTerm.setText("");
            }
        });
        btnRateClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtRate.setText("");
            }
        });
        btnExtraClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edtExtraPayment.setText("");
            }
        });
        btnCalculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                double amount, interestrate = 0, term, payment;
                int count = 0;
                String alertMessage = "";
                // Each failed check appends its message and counts one blank field. The term must
                // be plain digits because it is later read with Integer.parseInt.
                if (!edtAmount.getText().toString().matches(Util.NUMBER)) {
                    alertMessage += getResources().getString(R.string.CalcAmountMissing) + "\n";
                    count++;
                }
                if (!edtRate.getText().toString().matches(Util.NUMBER)) {
                    alertMessage += getResources().getString(R.string.CalcRate) + "\n";
                    count++;
                }
                if (!edtTerm.getText().toString().matches("\\d+")) {
                    alertMessage += getResources().getString(R.string.CalcTems) + "\n";
                    count++;
                }
                if (!edtPayment.getText().toString().matches(Util.NUMBER)) {
                    alertMessage += getResources().getString(R.string.CalcPayment) + "\n";
                    count++;
                }
                // A field holding no number counts as blank. With exactly one blank field, that field
                // is solved. With none blank, the payment is recomputed from amount, rate and term,
                // overwriting the typed payment. With two or more, one message lists every missing
                // field.
                if (count == 1) {
                    layoutCalcData.setVisibility(View.VISIBLE);
                    // Only this branch goes through paymentCalculation and so uses the extra
                    // payment; the other solve branches write just the missing field.
                    if (!edtPayment.getText().toString().matches(Util.NUMBER)) {
                        paymentCalculation();
                    } else if (!edtAmount.getText().toString().matches(Util.NUMBER)) {
                        // Term months become years (30 / 12.00 = 2.5), and the annual percent
                        // becomes a per-payment rate: 6% with Monthly gives 6 / 1200 = 0.005.
                        interestrate = Double.parseDouble(edtRate.getText().toString());
                        term = Integer.parseInt(edtTerm.getText().toString()) / 12.00;
                        payment = Double.parseDouble(edtPayment.getText().toString());
                        if (interestrate > 0)
                            interestrate = interestrate / (100 * devider);
                        double t = Math.pow((1 + interestrate), (devider * term));
                        // This is the present value of the payments. For example, a payment of 100
                        // at r = 0.005 over 12 periods gives t ≈ 1.06168 and an amount ≈ 1161.89. A
                        // zero rate gives the payments' sum.
                        amount = interestrate == 0 ? payment * devider * term : payment * (t - 1) / (t * interestrate);
                        // The solved amount is written into the blank field, so after this all
                        // four fields hold values.
                        edtAmount.setText(String
                                .valueOf(Util.Round((amount), 0)));
                        Util.logMessage(false, TAG,
                                "In the Amount :" + String.valueOf(Util.Round((amount), 2)));
                    } else if (!edtRate.getText().toString().matches(Util.NUMBER)) {
                        // The rate is the unknown here, so no percent-to-period conversion happens
                        // in this branch.
                        amount = Double.parseDouble(edtAmount.getText().toString());
                        term = Integer.parseInt(edtTerm.getText().toString()) / 12.00;
                        payment = Double.parseDouble(edtPayment.getText().toString());

                        // Approximate periodic rate from the total interest paid
                        interestrate = ((devider * term * payment) - amount) * 2 / (devider * term * amount);
                        // Converts the per-payment estimate back to an annual percent. For
                        // example, amount 1161.89, payment 100 and 12 Monthly payments give
                        // interest 38.11, rate 76.22 / 13942.68 ≈ 0.00547, and 100 * 12 * 0.00547
                        // ≈ 6.56, where the annuity formula used elsewhere needs 6%.
                        edtRate.setText(String
                                .valueOf(Util.Round(
                                        (100 * devider * interestrate), 0)));
                        Util.logMessage(false, TAG,
                                "In the Rate :" + String.valueOf(100 * devider * interestrate));
                    } else if (!edtTerm.getText().toString().matches("\\d+")) {
                        amount = Double.parseDouble(edtAmount.getText().toString());
                        interestrate = Double.parseDouble(edtRate.getText().toString());
                        payment = Double.parseDouble(edtPayment.getText().toString());
                        if (interestrate > 0)
                            interestrate = interestrate / (100 * devider);
                        // Number of payments n = (ln(P/A) - ln(P/A - r)) / ln(1 + r), turned into
                        // months. For example, 27500 at 6.9% with 560 Monthly gives about 58. A zero
                        // rate gives n = A / P.
                        term = (interestrate == 0 ? amount / payment
                                : (Math.log(payment / amount) - Math.log(payment / amount - interestrate)) / Math.log(1 + interestrate))
                                * 12 / devider;
                        // The field holds whole months, as parseInt reads it.
                        edtTerm.setText(String.valueOf(Math.round(term)));
                        Util.logMessage(false, TAG, "In the Term :" + String.valueOf(term));
                    }
                } else if (count == 0) {
                    paymentCalculation();
                } else {
                    // Shows every collected message together in one alert.
                    Util.displayMessage(alertMessage, AutoLoanCalc.this);
                }
            }
        });
    }

    private void addKeyBoardListeners() {
        // All five inputs share one keyboard, bound to the keyboardview widget and the hexkbd key
        // layout.
        mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview,
                R.xml.hexkbd);
        mCustomKeyboard.registerEditText(R.id.edtALCAmount);
        mCustomKeyboard.registerEditText(R.id.edtALCExtraPayment);
        mCustomKeyboard.registerEditText(R.id.edtALCPayment);
        mCustomKeyboard.registerEditText(R.id.edtALCRate);
        mCustomKeyboard.registerEditText(R.id.edtALCTerm);
    }

    /**
     * Parses amount, rate and term without checks, so it depends on the Calculate handler calling
     * it only when those three fields passed validation.
     */
    public void paymentCalculation() {
        layoutCalcData.setVisibility(View.VISIBLE);
        double amount = Double.parseDouble(edtAmount.getText().toString());
        double interestrate = Double.parseDouble(edtRate.getText().toString());
        double totalInt = 0;
        double term = Integer.parseInt(edtTerm.getText().toString());
        double total = 0;
        term = term / 12.00;
        if (interestrate > 0)
            interestrate = interestrate / (100 * devider);
        double t = Math.pow((1 + interestrate), (devider * term));
        // Annuity payment P = A * r * t / (t - 1) with t = (1 + r)^n. For example, 10000 at 6%
        // over 48 months Monthly gives r = 0.005, t ≈ 1.27049, P ≈ 234.85. A zero rate splits the
        // amount evenly over the n payments.
        double payment = interestrate == 0 ? amount / (devider * term) : amount * interestrate * t / (t - 1);
        // n * P is the total paid; minus the amount it is the interest, about 1272.8 in the
        // example, which setValue later uses as the baseline for savings.
        totalInt = (devider * term * payment) - amount;
        total = (devider * payment) * term;
        txtPayment.setText(Util.decimalFormate(Util.Round(payment, 2), this));
        txtTotalPaid.setText(Util.decimalFormate(Util.Round(total, 2), this));
        txtTotalInt.setText(Util
                .decimalFormate(Util.Round(totalInt, 2), this));
        // Shows the term in months as typed, which equals the payment count only for Monthly.
        txtPaymentInstallment.setText(String.valueOf(Integer.parseInt(edtTerm
                .getText().toString())));
        // Fills the payment field with the computed value, so a blank payment is no longer blank
        // afterwards.
        edtPayment.setText(String
                .valueOf(Util
                        .Round(payment, 2)));
        // With no extra amount (or no number there), only the base results are shown. Otherwise
        // the extra is added to each payment. The already converted per-payment rate is passed on.
        if (!edtExtraPayment.getText().toString().matches(Util.NUMBER)) {

        } else {
            // From here payment is base plus extra, so the log line below reports the raised
            // payment when an extra is given.
            payment = payment
                    + Double.parseDouble(edtExtraPayment.getText().toString());
            setValue(interestrate, payment, amount, totalInt);
        }
        Util.logMessage(false, TAG,
                "In the Payment :" + String.valueOf(Util
                        .Round(payment, 2)));
    }

    /**
     * Fills the extra-payment panel from the per-payment rate, the raised payment, the amount and
     * the base total interest.
     */
    public void setValue(double interestrate, double payment, double amount,
                         double interest) {
        layout.setVisibility(View.VISIBLE);
        double totalInt = 0;
        double term = 0;
        double total = 0;
        // A rate above 1 is taken as an annual percent and converted. The per-payment rate from
        // paymentCalculation stays below 1 for any annual percent under 100 times the payments per
        // year, so it passes unchanged.
        if (interestrate > 1) {
            interestrate = interestrate / (100 * devider);
        }

        // n = -ln(1 - r * A / P) / ln(1 + r) payments, then times 12. P must exceed the interest
        // of one period (A * r), otherwise the log argument is not positive and the result is NaN.
        // For example, A = 10000, r = 0.005 and P = 243.33 gives n ≈ 46.1. A zero rate gives n =
        // A / P.
        term = interestrate == 0 ? amount / payment * 12 : (Math.log(payment / amount) - Math.log(payment / amount
                - interestrate))
                / Math.log(1 + interestrate) * 12;
        // Scaling by 12 over payments per year gives months: 38.67 payments stay 38.67 months for
        // Monthly, while Bi-Weekly would give 38.67 * 12 / 26.
        term = term / devider;
        // Months times payments per year over 12 is the number of payments.
        totalInt = (payment * term * devider / 12) - amount;
        total = payment * term * devider / 12;
        txtEXPayment.setText(Util.decimalFormate(Util.Round(payment, 2), this));
        // The new payoff length is shown in months, passed to Util.Round with one digit.
        txtExPaymentInstallment.setText(String.valueOf(Util.Round(term, 1)));
        txtExTotalInt.setText(Util
                .decimalFormate(Util.Round(totalInt, 0), this));
        txtExTotalPaid.setText(Util
                .decimalFormate(Util.Round(total, 0), this));
        // Savings compare the base interest with the rounded new interest. Continuing the example
        // with an extra 50 (payment 284.85): about 38.67 payments, total ≈ 11015, interest ≈ 1015,
        // saving ≈ 258.
        double saving = interest - Util.Round(totalInt, 0);
        txtSaving.setText(Util.decimalFormate(Util.Round(saving, 2), this));
    }

    private void applyScreenGraphicsAndColors() {
        // Every color comes from default shared preferences under these keys, so they must already
        // hold strings that Color.parseColor accepts.
        llAutoLoanCalHeader.setBackgroundColor(Color.parseColor(app_prefs.getString("Navbar", "")));
        layoutCalcData.setBackgroundColor(Color.WHITE);
        svAutoLoanCalContents.setBackgroundColor(Color.parseColor(app_prefs.getString("LightBackgroundColor", "")));
        tvAutoLoanCalHeader.setTextColor(Color.parseColor(app_prefs.getString("Title", "")));
        tvAutoLoanCalExtraPayment.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAutoLoanCalFrequency.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAutoLoanCalInterestRate.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAutoLoanCalLoanAmount.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAutoLoanCalPayment.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
        tvAutoLoanCalTerms.setTextColor(Color.parseColor(app_prefs.getString("GlobalText", "")));
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the custom keyboard; the next one closes the screen.
        if (mCustomKeyboard.isCustomKeyboardVisible())
            mCustomKeyboard.hideCustomKeyboard();
        else
            finish();
    }
}
