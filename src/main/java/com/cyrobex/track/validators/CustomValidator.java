/*
 * Contract for a check that says whether one input string passes.
 */
package com.cyrobex.track.validators;

public interface CustomValidator {
	boolean validate(String input);
}
