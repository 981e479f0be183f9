package com.ralvaria.jdbc;

abstract class DONT_EDIT {

	private static final String[] message = { "Do not edit here" };
	
	static DONT_EDIT me;

	final static String[] getString() { return message; }
}
