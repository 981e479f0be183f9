package com.ralvaria.rdsa;

/**
 * Failure reported by the RDSA layer or thrown by its native methods.
 */
public class RdsaException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RdsaException(String message)
	{
		super(message);
	}
}
