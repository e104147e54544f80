/*
 * Holds the form-field name under which requests send their function number.
 */
package com.mirerio.constants;

public class Function {
	
	public static final String FUNC_NO = "funcNo";

}
