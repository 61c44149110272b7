package com.quatetix.gays.exception;

/**
 * Checked exception whose constructors hand message and cause straight to Exception, so callers
 * must declare or catch it.
 */
public class HsmException extends Exception{
	private static final long serialVersionUID = 1L;

	public HsmException() {
        super();
    }
	
	public HsmException(String message, Throwable cause) {
        super(message, cause);
    }
	
	public HsmException(String message) {
        super(message);
    }
	
	public HsmException(Throwable cause) {
        super(cause);
    }
}
