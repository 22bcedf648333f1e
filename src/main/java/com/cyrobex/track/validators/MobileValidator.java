/*
 * Accepts input only when it parses as a long and is exactly ten characters long.
 */
package com.cyrobex.track.validators;

public class MobileValidator implements CustomValidator {

	@Override
	public boolean validate(String input) {
		boolean isMobile = true;
		try{
			// Null, empty or non-numeric input throws NumberFormatException, which the catch turns
			// into false.
			Long i = Long.parseLong(input);
			if(input.length() != 10){
				isMobile = false;
			}
		}
		catch(NumberFormatException e){
			isMobile = false;
		}
		return isMobile;
	}
}
