/*
 * Collects positional parameter values as rows of ParameterSet, where addSet makes the next
 * addObject begin a new row copied from the current one, and getArray1 and getArray2 return the
 * current row or every row as arrays sized to the widest column seen.
 */
package com.ralvaria.rdsa;

import java.util.Vector;

public class Parameters extends Vector<ParameterSet>{
	private static final long serialVersionUID = 2L;
	private int rowCount;
	private int colCount;
	private ParameterSet currentSet;
	
	private boolean anotherPSet;
	
	public Parameters() {
		super();
		this.clear();
	}
	public void clear() {
		super.clear();
		colCount = 0;
		rowCount = 1;
		currentSet = new ParameterSet();
		this.add( currentSet); 
		anotherPSet = false;
	}
	public void addSet() {
		anotherPSet = true;
	}
	
	/**
	 * Index is one-based: index 3 on an empty row pads two nulls, appends the value and raises
	 * colCount to 3, while a lower index overwrites in place.
	 */
	public boolean addObject(int index, Object value) {
		// if we received index 1 means add at position 0
		if ( anotherPSet ) {
			// The new row starts with the previous row's values, so positions not set again repeat
			// them.
			currentSet = (ParameterSet) (currentSet.clone());
			this.add( currentSet ); 
			rowCount++;
			anotherPSet = false;
		}
		 
		while( currentSet.size() < index-1 ) {
			currentSet.add(null);
		}
		if ( currentSet.size() == index-1 ) {
			currentSet.add(value);
			if( colCount < index)
				colCount = index;
		}
		else
			currentSet.set(index-1, value);
		return true;
	}
	public Object[] getCurrent()
	{
		if (currentSet != null)
		{
			return currentSet.toArray();
		}
		else
			return null;
	}
	public int getRows() {
		return rowCount;
	}
	public int getCols() {
		return colCount;
	}
	
	public Object[] getArray1() {
		if( rowCount <= 0) return null;
		if (colCount <= 0) return null;
		if (currentSet ==null) return null;
		
		Object[] result = new Object[colCount];
		currentSet.copyInto( result);
		return result;
	}
	public Object[][] getArray2() {
		if( rowCount <= 0) return null;
		if (colCount <= 0) return null;
		ParameterSet[] rows = new ParameterSet[rowCount];
		// Rows shorter than colCount keep trailing nulls in their result row.
		Object[][] result = new Object[rowCount][colCount];
		super.copyInto( rows);
		int actrow = 0;
		for( Vector<Object> r : rows ) {
			Object[] resultrow = result[actrow]; 
			r.copyInto( resultrow );
			actrow++;
		}
		return result;
	}
}
