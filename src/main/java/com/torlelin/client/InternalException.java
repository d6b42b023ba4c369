package com.torlelin.client;

/**
 * Unchecked failure of an agent call, with the cause code the agent or the internals gave.
 */
public class InternalException extends RuntimeException {

	public static final String USER_INPUT_ERROR = "USER_INPUT_ERROR";
	public static final String OPERATION_FAILURE = "OPERATION_FAILURE";
	public static final String STOP_BY_USER = "STOP_BY_USER";

	private final String causeCode;

	public InternalException(Throwable cause, String message, String causeCode) {
		super(message, cause);
		this.causeCode = causeCode;
	}

	public String getCauseCode() {
		return causeCode;
	}
}
