package com.ralvaria.rdsa;

/**
 * Represents data type information for a field
 */
public class DataTypeInfo {
	
    private String name;
    private boolean nullable;
    private int type;
    private int size;
    /**
     * 0 means signed, 1 means unsigned, any other value means unknown. The constructor truncates
     * the int to a short.
     */
    private short iUnsigned;
    
	@SuppressWarnings("unused")
	private DataTypeInfo() {};
	/**
	 * The argument order (name, type, size, unsigned, nullable) differs from the field order.
	 */
	public DataTypeInfo(String name, int type, int size, int unsigned, boolean nullable ) {
    	this.name = name;
    	this.type = type;
    	iUnsigned = (short)unsigned;
    	this.nullable = nullable;
    	this.size = size;
    }
    /**
     * Name of the field
     * @return The name of the field.
     */
    public String getName() {
        return name;
    } 
    /**
     * Is the field nullable
     * @return True if the field is nullable; otherwise, false.
     */
    public boolean isNullable()
    {
    	return nullable;
    }
    /**
     * Data type of the field
     * @return The type of the field
     */
    public int getType() {
    	return type;
    }
    /**
     * Max size of the field,
     * in bytes for character or binary data, 
     * in digits for numeric data, 
     * ignored otherwise.
     * @return The size of the field
     */
    public int getSize() {
    	return size;
    }
    /**
     * Returns a field that indicates whether the data type is signed.
     * 
     * @return Returns True if the field is an unsigned data type;
     * 		false if the field is a signed data type; 
     * 		otherwise null.
     */
    public Object isUnsigned() {
        // Returns a Boolean, or null when signedness is unknown.
        if( iUnsigned == 0 )
        	return false;
        if( iUnsigned == 1 )
        	return true;
    	return null;
    }

}
