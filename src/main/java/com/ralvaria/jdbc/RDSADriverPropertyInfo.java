/*
 * Lists the connection properties the driver recognizes, each with a description and, for some, a
 * fixed set of accepted values. Every constant is built as optional by both constructors.
 * testValue accepts any value when no choices are set and otherwise matches case-insensitively, so
 * "yes" passes for TrustedConnection while "1" does not.
 */
package com.ralvaria.jdbc;

//
//
//  PI SQL Data Access properties
//
//
public enum RDSADriverPropertyInfo {
	user  			 ("User name on PI SQL Data Access Server and the data source"),
	password         (" - not displayed here - , password for the user"),
	TrustedConnection((new String[] {"True", "False", "Yes", "No"}), "Use Windows Integrated Security: True or False or Yes or No"),
	ProtocolOrder    ("Order for the underlying communication to PI SQL Data Access Server: Https/Soap:5461,NetTcp:5462 or NetTcp:5462,Https/Soap:5461. Single entry possible too. Port number as defined in PI SQL Data Access Server"),
	StatelessConnection((new String[] {"True", "False", "Yes", "No"}), "Use stateless connection: True or False or Yes or No"),
	LogLevel            ((new String[] {"0", "1", "2", "3", "4", "5"}), "Log level: 0 (SEVERE) to 5 (FINEST)"),
	LogFile			     ("Path and file name for local PI JDBC log"),
	LogConsole           ((new String[] {"True", "False", "Yes", "No"}), "Log to Console window: True or False or Yes or No"),
	DCA                  ("DCA mode: INIT or REUSE or SAVE or file name")
;
	private final String desc;
	private final boolean optional;
	/**
	 * Null when the property takes free text, such as LogFile or DCA.
	 */
	private final String[] choices;
	
	RDSADriverPropertyInfo(String d)
	{
		desc = d;
		optional = true;
		choices = null;
	}
	
	/**
	 * Choices come first so that the one-string constructor stays distinct for free-text
	 * properties.
	 */
	RDSADriverPropertyInfo(String[] c, String d)
	{
		desc = d;
		optional = true;
		choices = c;
	}
	
	String getDescriptor()
	{
		return desc;
	}
	
	boolean isOptional()
	{
		return optional;
	}

	String[] getChoices()
	{
		return choices;
	}
	
	/**
	 * For LogLevel, "3" passes and "6" fails; a null v fails against any choice list, because
	 * equalsIgnoreCase returns false for null.
	 */
	public boolean testValue(String v)
	{
		if (choices == null)
			return true;
		for (String cmp : choices)
		{
			if (cmp.equalsIgnoreCase(v))
				return true;
		}
		return false;
	}
}
