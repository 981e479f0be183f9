/*
 * Pairs each supported transport name with its default port, kept in the colon-prefixed form
 * ":5461" that getPort returns as is.
 */
package com.ralvaria.jdbc;

//
// Supported communication protocol name and port number set
//

enum ProtocolPort {
	
	Pp_HttpsSoapDefault("Https/Soap",":5461"), 
	Pp_NetTcpDefault("NetTcp",":5462");
	
	private String protocol;
	private String port;
	
	ProtocolPort(String protocolName, String portNumber)
	{
		protocol = protocolName;
		port = portNumber;
	}

	String getProtocolName() 
	{
		return protocol;
	}
	
	String getPort() 
	{
		return port;
	}
}
