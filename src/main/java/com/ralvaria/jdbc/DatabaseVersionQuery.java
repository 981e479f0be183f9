package com.ralvaria.jdbc;

/**
 * An enum for version query strings
 * 
 * Used for getting the Server info.
 * 
 * For each query:
 * The first column of the recordset
 * is the version info string.
 *  
 */
enum DatabaseVersionQuery {
	//ver query works on: PI OLEDB (piproductversion table)
	PIOLEDB ("SELECT version FROM pisystem..piproductversion WHERE item = 'PIOLEDB'")
	  
	  //ver query works on: PI OLEDB Enterprise
	 ,PIOLEDBENT ("SELECT version FROM system.connection.productversion WHERE item = 'PI OLEDB Enterprise'") 
		  
	  //ver query works on: SQL Server
	 ,SQLOLEDB ("SELECT SERVERPROPERTY('productversion')")
    ;

	
	//data members
	
	String versionQuery;
	
	//c'tor
	
	DatabaseVersionQuery(String query) {
		// Each query targets a different provider catalog, so the caller must choose the constant
		// that matches the provider behind the connection.
		this.versionQuery = query;
	}
}
