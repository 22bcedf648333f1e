package com.cyrobex.track.validators;

import android.util.Patterns;

public class EmailOrMobileValidator implements CustomValidator {

	@Override
	public boolean validate(String input) {
		// True for an email address, e.g. "a@b.com", or a 10-digit mobile number.
		if (input == null) {
			return false;
		}
		String value = input.trim();
		return Patterns.EMAIL_ADDRESS.matcher(value).matches() || new MobileValidator().validate(value);
	}
}
