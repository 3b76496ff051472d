/*
 * Drives the four calculators reached from the Calculators tab through Robolectric, typing values,
 * pressing Calculate and checking the displayed results and the alerts for missing fields. Each
 * test first calls open, which sets the shared calc field that calculate, text and message then
 * read; the menu row picks the calculator. Because results are read back as text, the assertions
 * also fix the formats: grouped money with two decimals, solved amounts and rates as doubles such
 * as 10000.0, and solved terms as whole numbers. Fields that are blank or hold no number are
 * either solved for or listed, one per line, in the alert.
 */
package com.ixsavio.goekawasaki.finacialcalcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavio.goekawasaki.AppTestBase;
import com.ixsavio.goekawasaki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest extends AppTestBase {

	/**
	 * Set by open and read by every other helper, so open must run first in each test.
	 */
	private Activity calc;

	/** Opens the Calculators tab and the calculator on that row of its menu. */
	private void open(Class<? extends Activity> screen, int row) {
		CalcMain menu = openTab(CalcMain.class, "Calculators");
		ViewGroup list = menu.findViewById(R.id.layoutGeneralList);
		// The menu must hold exactly four rows, so row indexes 0 to 3 map to the mortgage, auto
		// loan, simple loan and amortization screens used below.
		assertEquals(4, list.getChildCount());
		list.getChildAt(row).findViewById(R.id.layoutCalcMain).performClick();
		// The click only records the started intent; the screen is then built from that same
		// intent so any extras the menu put in reach it.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		calc = Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Types the values into the fields (id, value pairs) and presses the button. */
	private void calculate(int button, Object... fields) {
		// Arguments come in id, value pairs, so an odd count or a non-Integer id fails with an
		// exception rather than being skipped.
		for (int i = 0; i < fields.length; i += 2) {
			((TextView) calc.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		calc.findViewById(button).performClick();
	}

	private String text(int id) {
		return ((TextView) calc.findViewById(id)).getText().toString();
	}

	private String message() {
		// Reads the newest alert, so after several calculations it checks only the most recent
		// message.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void mortgageWithKeyboardAndMissingFields() {
		open(MortgageCalc.class, 0);
		View keyboard = calc.findViewById(R.id.keyboardview);
		// The listener getter is not public on KeyboardView, so reflection fetches it to press
		// keys the way the on-screen keyboard would.
		KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(keyboard, "getOnKeyboardActionListener");
		calc.findViewById(R.id.edtMCAmount).requestFocus();
		// Focus plus a click on the amount field is what brings the custom keyboard up, as the
		// next assertion checks.
		calc.findViewById(R.id.edtMCAmount).performClick();
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		// The codes type 200000.9 into the focused amount field; the two trailing KEYCODE_DELETE
		// presses remove ".9", leaving the 200000 asserted below.
		for (int code : new int[] {50, 48, 48, 48, 48, 48, 46, 57, -5, -5}) {
			keys.onKey(code, null);
		}
		// Keys go to whichever field has focus, so moving focus sends the next key to the rate
		// field; the following KEYCODE_CANCEL hides the keyboard.
		calc.findViewById(R.id.edtMCRate).requestFocus();
		keys.onKey(54, null);
		keys.onKey(-3, null);
		assertEquals(View.GONE, keyboard.getVisibility());
		assertEquals("200000", text(R.id.edtMCAmount));
		calc.findViewById(R.id.btnMCCalculate).performClick();
		assertEquals("1,199.10", text(R.id.txtMCPaymentValue));
		// Total interest is total paid minus the amount: 431,676.38 − 200,000 = 231,676.38.
		assertEquals("431,676.38", text(R.id.txtMCPaidValue));
		assertEquals("231,676.38", text(R.id.txtMCTotalInterest));
		((Spinner) calc.findViewById(R.id.spMCFrequency)).setSelection(7);
		// A Spinner reports its selection through a posted message, so a waitFor call sits between
		// selecting the frequency and calculating with it.
		waitFor(() -> true);
		calc.findViewById(R.id.btnMCCalculate).performClick();
		assertEquals("14,529.78", text(R.id.txtMCPaymentValue));

		// Clearing all three inputs makes the alert list every missing field in the order amount,
		// rate, term.
		calc.findViewById(R.id.btnMCAmountClear).performClick();
		calc.findViewById(R.id.btnMCRateClear).performClick();
		calc.findViewById(R.id.btnMCTermClear).performClick();
		calc.findViewById(R.id.btnMCCalculate).performClick();
		assertEquals(calc.getString(R.string.CalcAmountMissing) + "\n" + calc.getString(R.string.CalcRate) + "\n"
				+ calc.getString(R.string.CalcTems) + "\n", message());

		// Clicking the term field shows the keyboard again, so the first back press only hides it
		// and the second finishes the screen.
		calc.findViewById(R.id.edtMCTerm).performClick();
		calc.onBackPressed();
		assertEquals(View.GONE, keyboard.getVisibility());
		assertFalse(calc.isFinishing());
		calc.onBackPressed();
		assertTrue(calc.isFinishing());
	}

	@Test
	public void autoLoanSolvesBlankFieldAndExtraPaymentSavings() {
		open(AutoLoanCalc.class, 1);
		int amount = R.id.edtALCAmount, rate = R.id.edtALCRate, term = R.id.edtALCTerm, pay = R.id.edtALCPayment;
		// With the payment blank it is solved: 10000 at 0.5% a month for 60 months gives about
		// 193.328, shown as 193.33.
		calculate(R.id.btnALCCalculate, amount, "10000", rate, "6", term, "60", pay, "", R.id.edtALCExtraPayment, "50");
		assertEquals("193.33", text(R.id.txtALCPaymentValue));
		// Totals use the unrounded payment: 60 × 193.328 ≈ 11,599.68, whereas 60 × 193.33 would
		// give 11,599.80.
		assertEquals("11,599.68", text(R.id.txtALCPaidValue));
		assertEquals("1,599.68", text(R.id.txtALCTotalInterest));
		assertEquals("60", text(R.id.txtALCPaymentInstallment));
		assertEquals("193.33", text(pay));
		assertEquals(View.VISIBLE, calc.findViewById(R.id.layoutALCSaving).getVisibility());
		assertEquals("243.33", text(R.id.txtALCExPaymentValue));
		assertEquals("46.1", text(R.id.txtALCExPaymentInstallment));
		assertEquals("1,222.00", text(R.id.txtALCExTotalInterest));
		assertEquals("11,222.00", text(R.id.txtALCExTotalPaid));
		// Savings are the drop in interest from the extra payment: 1,599.68 − 1,222.00 = 377.68.
		assertEquals("377.68", text(R.id.txtALCSavings));

		// None blank: the typed payment is recomputed
		calculate(R.id.btnALCCalculate, pay, "1", R.id.edtALCExtraPayment, "");
		assertEquals("193.33", text(pay));
		// Only the amount is blank now, so it is solved from rate, term and payment and written
		// back as a double.
		calculate(R.id.btnALCCalculate, amount, "");
		assertEquals("10000.0", text(amount));
		calculate(R.id.btnALCCalculate, rate, "", pay, "200");
		assertEquals("8.0", text(rate));
		// Solving the term for 27500 at 6.9% with 560 a month gives about 57.9 months, shown as
		// 58.
		calculate(R.id.btnALCCalculate, amount, "27500", rate, "6.9", term, "", pay, "560");
		assertEquals("58", text(term));

		// Bi-Weekly: the extra-payment totals count payments, not months
		((Spinner) calc.findViewById(R.id.spALCFrequency)).setSelection(2);
		waitFor(() -> true);
		// The term field stays in months while the frequency is bi-weekly.
		calculate(R.id.btnALCCalculate, term, "60", pay, "", R.id.edtALCExtraPayment, "40");
		assertEquals("32,552.09", text(R.id.txtALCPaidValue));
		assertEquals("50.4", text(R.id.txtALCExPaymentInstallment));
		assertEquals("31,713.00", text(R.id.txtALCExTotalPaid));
		assertEquals("4,213.00", text(R.id.txtALCExTotalInterest));
		// Savings again equal the drop in total paid, 32,552.09 − 31,713.00, and the extra
		// interest is 31,713.00 − 27,500.
		assertEquals("839.09", text(R.id.txtALCSavings));
		// A zero rate: even payments, the amount and term from them; a field holding no number is solved
		calculate(R.id.btnALCCalculate, amount, "13000", rate, "0", pay, "", R.id.edtALCExtraPayment, "30");
		// Still bi-weekly, so 60 months are 130 payments and 13000 / 130 = 100.00 each.
		assertEquals("100.00", text(R.id.txtALCPaymentValue));
		// At 130.00 a payment the 13000 takes 100 payments, and the asserted 46.2 matches that
		// count in months, 100 × 12 / 26 ≈ 46.2.
		assertEquals("46.2", text(R.id.txtALCExPaymentInstallment));
		calculate(R.id.btnALCCalculate, amount, ".");
		assertEquals("13000.0", text(amount));
		calculate(R.id.btnALCCalculate, term, "");
		assertEquals("60", text(term));

		// A payment of only a space counts as missing, and with two blanks nothing can be solved,
		// so the alert lists amount then payment.
		calculate(R.id.btnALCCalculate, amount, "", pay, " ");
		assertEquals(calc.getString(R.string.CalcAmountMissing) + "\n" + calc.getString(R.string.CalcPayment) + "\n", message());
	}

	@Test
	public void simpleLoanSolvesEachBlankField() {
		open(SimpleLoanCalc.class, 2);
		int amount = R.id.edtSLCAmount, rate = R.id.edtSLCRate, term = R.id.edtSLCTerms, pay = R.id.edtSLCPayment;
		// Monthly payment for 1000 at 6% over 12 months is about 86.066, shown as 86.07.
		calculate(R.id.btnSLCCalculate, amount, "1000", rate, "6", term, "12", pay, "");
		assertEquals("86.07", text(pay));
		assertEquals("Monthly Payment :86.07", text(R.id.txtSLCMonthlyPay));
		// The total uses the unrounded payment, 12 × 86.066 ≈ 1,032.80, while the later run with a
		// typed 86.07 gives 1,032.84.
		assertEquals("Total Paid :1,032.80", text(R.id.txtSLCTotal));
		assertEquals("Total Interest :32.80", text(R.id.txtSLCTotalInterest));

		calculate(R.id.btnSLCCalculate, amount, "");
		assertEquals("1000.0", text(amount));
		calculate(R.id.btnSLCCalculate, rate, "", pay, "90");
		assertEquals("16.0", text(rate));
		// Interest here is 12 × 90 − 1000 = 80.00.
		assertEquals("Total Interest :80.00", text(R.id.txtSLCTotalInterest));
		// The solved term is shown in months, as typed
		calculate(R.id.btnSLCCalculate, rate, "6", term, "", pay, "86.07");
		assertEquals("12", text(term));
		assertEquals("Total Paid :1,032.84", text(R.id.txtSLCTotal));
		// Rates of 1 and 0 are annual percents; a term holding no number is solved
		calculate(R.id.btnSLCCalculate, rate, "1", pay, "");
		assertEquals("83.79", text(pay));
		calculate(R.id.btnSLCCalculate, rate, "0", pay, "");
		// With a zero rate the payment is an even split, 1000 / 12 = 83.33.
		assertEquals("83.33", text(pay));
		calculate(R.id.btnSLCCalculate, term, ".");
		assertEquals("12", text(term));

		// With all four blank the alert lists amount, rate, payment and term in that order, which
		// differs from the mortgage alert's order.
		calculate(R.id.btnSLCCalculate, amount, "", rate, "", term, "", pay, "");
		assertEquals(calc.getString(R.string.CalcAmountMissing) + "\n" + calc.getString(R.string.CalcRate) + "\n"
				+ calc.getString(R.string.CalcPayment) + "\n" + calc.getString(R.string.CalcTems) + "\n", message());
	}

	@Test
	public void amortizationPaymentAndYearlySchedule() {
		open(AmortizationCalc.class, 3);
		// Ticking the checkbox turns on the yearly schedule table filled in by the next
		// calculation.
		calc.findViewById(R.id.cbACScheduleTable).performClick();
		calculate(R.id.btnACCalculate, R.id.edtACAmount, "12000", R.id.edtACRate, "12", R.id.edtACTerm, "24");
		assertEquals("Monthly Payment :564.88", text(R.id.txtACMonthlyPay));
		// Interest is the unrounded total less the amount: 24 × 564.882 ≈ 13,557.16 − 12,000 =
		// 1,557.16.
		assertEquals("Total Interest :1,557.16", text(R.id.txtACTotalInterest));
		ViewGroup table = calc.findViewById(R.id.layoutACTable);
		// Two years of payments give a header row plus one row per year.
		assertEquals(3, table.getChildCount());
		View first = table.getChildAt(1);
		assertEquals("1", ((TextView) first.findViewById(R.id.txtAMCYear)).getText().toString());
		assertEquals("1,136.00", ((TextView) first.findViewById(R.id.txtAMCInterest)).getText().toString());
		assertEquals("5,642.00", ((TextView) first.findViewById(R.id.txtAMCPrincipal)).getText().toString());
		// The year-end balance is the amount less that year's principal: 12,000 − 5,642 = 6,358.
		assertEquals("6,358.00", ((TextView) first.findViewById(R.id.txtAMCBalance)).getText().toString());
		assertEquals("0.00", ((TextView) table.getChildAt(2).findViewById(R.id.txtAMCBalance)).getText().toString());

		// Unticks the schedule again before the remaining runs.
		calc.findViewById(R.id.cbACScheduleTable).performClick();
		// Rates of 1 and 0 are annual percents
		calculate(R.id.btnACCalculate, R.id.edtACRate, "1", R.id.edtACTerm, "12");
		assertEquals("Monthly Payment :1,005.42", text(R.id.txtACMonthlyPay));
		calculate(R.id.btnACCalculate, R.id.edtACRate, "0");
		// A zero rate gives an even split, 12,000 / 12 = 1,000.00.
		assertEquals("Monthly Payment :1,000.00", text(R.id.txtACMonthlyPay));
		calculate(R.id.btnACCalculate, R.id.edtACAmount, "", R.id.edtACRate, "");
		// The table holds no rows after these runs.
		assertEquals(0, table.getChildCount());
		assertEquals(calc.getString(R.string.CalcAmountMissing) + "\n" + calc.getString(R.string.CalcRate) + "\n", message());
		// A field holding no number is reported
		calculate(R.id.btnACCalculate, R.id.edtACAmount, ".", R.id.edtACRate, "0", R.id.edtACTerm, "12.5");
		assertEquals(calc.getString(R.string.CalcAmountMissing) + "\n" + calc.getString(R.string.CalcTems) + "\n", message());
	}
}
