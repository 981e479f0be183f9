package com.ralvaria.jdbc;

/**
 * Holds a reference to the JDBC driver.
 */
class DriverAction{

	Driver jdbcDriver;
	
	/**
	 * The given driver is stored as is. Nothing here registers or deregisters it.
	 */
	DriverAction(Driver driver){
		this.jdbcDriver=driver;		   
	}
}
