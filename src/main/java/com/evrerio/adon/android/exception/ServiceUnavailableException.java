/*
 * Checked exception that IOUtils.connectJSONServer throws with the url and the status line of any
 * non-200 answer.
 */
package com.evrerio.adon.android.exception;

/**
 * The ad server did not answer 200.
 */
public class ServiceUnavailableException extends Exception {
	private static final long serialVersionUID = 6213408725533905722L;

	public ServiceUnavailableException(String message) {
		super(message);
	}
}
