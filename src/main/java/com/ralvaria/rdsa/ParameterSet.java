/*
 * An untyped Vector of objects that Parameters uses as one row of values.
 */
package com.ralvaria.rdsa;

import java.util.Vector;

class ParameterSet extends  Vector<Object> {
	private static final long serialVersionUID = 2L;
}
