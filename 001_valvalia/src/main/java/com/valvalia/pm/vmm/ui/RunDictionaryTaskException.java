/*
 * Checked exception, with an optional cause, that the dictionary enable and run calls catch and
 * log as warnings.
 */
package com.valvalia.pm.vmm.ui;

public class RunDictionaryTaskException extends Exception {

	private static final long serialVersionUID = 56388403034125295L;

	RunDictionaryTaskException(String message, Exception ex) {
		super(message, ex);
	}

	RunDictionaryTaskException(String message) {
		super(message);
	}
}
