package com.torvirix.delta.exceptions;

/**
 * Unchecked exception for badly formatted strings that carries only a message.
 */
public class StringFormatException extends IllegalArgumentException {

	public StringFormatException(String message) {
		super(message);
	}

}
