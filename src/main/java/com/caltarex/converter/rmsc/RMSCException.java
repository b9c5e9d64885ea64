package com.caltarex.converter.rmsc;

/**
 * This class is used to represent all exceptions
 * that can be thrown out from the RMSCRequestHandler
 * 
 */
class RMSCException extends Exception
{
	// Well defined error messages that the user can know
	public static final String CONNECTION_FAILURE = "CONNECTION FAILURE";
	/**
	 * Fixed message texts. Callers may compare exType with these strings.
	 */
	public static final String CONNECTION_FAILURE_PREFIX = "Could not connect to the RMSC server:";
	public static final String TRANSACTION_FAILURE = "TRANSACTION FAILURE";

	public static final String SEPERATOR = ": ";
	public static final String POINTER = " --> ";
	
	private String exType = null;
	private String exMessage = null;
	
	/**
	 * With only a type, getMessage returns just that type.
	 */
	public RMSCException(String exType)
	{
		super(exType);
		this.exType = exType;
	}
	
	
	/**
	 * super gets only the detail text. getMessage below joins type and detail.
	 */
	public RMSCException(String errorMsgType, String errorMsg)
	{
		super(errorMsg);
		this.exMessage = errorMsg;
		this.exType = errorMsgType;
	}
	
	/**
	 * If a string representation was required for the object 
	 */
	public String getMessage()
	{
		// For example, "TRANSACTION FAILURE" with detail "timeout" gives "TRANSACTION FAILURE -->
		// timeout".
		if(exMessage != null)
			return exType +POINTER+exMessage;
		return this.exType;
	}

	public String toString()
	{
		// For example, "com.caltarex.converter.rmsc.RMSCException: CONNECTION FAILURE".
		return this.getClass().getName() + SEPERATOR + this.getMessage();
	}

}
