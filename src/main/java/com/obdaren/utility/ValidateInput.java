package com.obdaren.utility;

import android.widget.EditText;

/**
 * Checks on the text of form fields.
 */
public class ValidateInput {

	/**
	 * True when the field holds at least minLength characters.
	 */
	public static boolean isValidLength(EditText field, int minLength) {
		// A field of blanks counts toward the length.
		return field.getText().toString().length() >= minLength;
	}

	/**
	 * An empty field passes only when it is not required.
	 */
	public static boolean isEmailAddress(EditText field, boolean required) {
		String text = field.getText().toString();
		if (text.length() == 0) {
			return !required;
		}
		return text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	/**
	 * A US ZIP code, five digits with an optional four-digit extension; an empty field passes
	 * only when it is not required.
	 */
	public static boolean isPostalCode(EditText field, boolean required) {
		String text = field.getText().toString();
		if (text.length() == 0) {
			return !required;
		}
		// Example: "12345" and "12345-6789" pass, "1234" fails.
		return text.matches("\\d{5}(-\\d{4})?");
	}

	public static boolean isMatching(EditText field1, EditText field2) {
		return field1.getText().toString().equals(field2.getText().toString());
	}
}
