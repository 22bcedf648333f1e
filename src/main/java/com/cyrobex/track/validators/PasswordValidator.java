package com.cyrobex.track.validators;

public class PasswordValidator implements CustomValidator {

	private static final int MIN_LENGTH = 6;

	@Override
	public boolean validate(String input) {
		// True when the password has at least MIN_LENGTH characters.
		return input != null && input.length() >= MIN_LENGTH;
	}
}
