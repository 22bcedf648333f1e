package com.cyrobex.track.validators;

public class EmptyValidator implements CustomValidator {

	@Override
	public boolean validate(String input) {
		// True when the input holds something other than blanks.
		return input != null && !input.trim().isEmpty();
	}
}
