/*
 * Replaces the system keyboard with a KeyboardView from the host's layout for chosen EditText
 * fields. The constructor finds that view by id, loads the key layout into it and sets the window
 * to keep the soft input hidden, so the host must call setContentView before creating it.
 * registerEditText then hooks focus and click on each field so the view shows or hides. Key
 * presses go through the action listener, which edits whichever EditText currently has focus at
 * its cursor, so one instance serves every registered field.
 */
package com.ixsavio.goekawasaki;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A numeric keyboard shown in the layout's KeyboardView in place of the system one for the
 * registered fields.
 */
public class CustomKeyboard {

	/**
	 * Key codes that the key layout sends for delete and done; any other code is inserted as a
	 * character.
	 */
	private static final int CODE_DELETE = -5;
	private static final int CODE_DONE = -3;

	private Activity mHostActivity;
	private KeyboardView mKeyboardView;

	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
		public void onKey(int primaryCode, int[] keyCodes) {
			View focusCurrent = mHostActivity.getWindow().getCurrentFocus();
			if (!(focusCurrent instanceof EditText)) {
				return;
			}
			EditText edittext = (EditText) focusCurrent;
			Editable editable = edittext.getText();
			// getSelectionStart gives a negative value when there is no cursor, which is clamped
			// to 0. Insertion then lands at the front and delete does nothing.
			int start = Math.max(edittext.getSelectionStart(), 0);
			if (primaryCode == CODE_DONE) {
				hideCustomKeyboard();
			} else if (primaryCode == CODE_DELETE) {
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				// The code is used as the character itself, so a key sending 55 inserts '7'.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}

		public void onPress(int primaryCode) {
		}

		public void onRelease(int primaryCode) {
		}

		public void onText(CharSequence text) {
		}

		public void swipeLeft() {
		}

		public void swipeRight() {
		}

		public void swipeDown() {
		}

		public void swipeUp() {
		}
	};

	public CustomKeyboard(Activity host, int viewid, int layoutid) {
		mHostActivity = host;
		mKeyboardView = (KeyboardView) mHostActivity.findViewById(viewid);
		mKeyboardView.setKeyboard(new Keyboard(mHostActivity, layoutid));
		mKeyboardView.setPreviewEnabled(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
		mHostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	private void showCustomKeyboard(View v) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		if (v != null) {
			((InputMethodManager) mHostActivity.getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
	}

	/**
	 * The field shows this keyboard instead of the system one when it is focused or touched.
	 */
	public void registerEditText(int resid) {
		EditText edittext = (EditText) mHostActivity.findViewById(resid);
		// Stops the system keyboard from opening on focus. The click listener below reopens the
		// custom keyboard after Done hid it while the field kept focus, since no focus change
		// fires then.
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showCustomKeyboard(v);
				} else {
					hideCustomKeyboard();
				}
			}
		});
		edittext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCustomKeyboard(v);
			}
		});
	}
}
