/*
 * Exception that carries only a message, such as the decoders' length and key-index errors.
 */
package com.quatetix.gays.exception;

/**
 * Checked, so every caller must catch it or declare it.
 */
public class ParamException extends Exception{
	private static final long serialVersionUID = 1L;

	public ParamException(String message) {
        super(message);
    }
}
