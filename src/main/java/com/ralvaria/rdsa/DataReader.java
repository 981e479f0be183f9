package com.ralvaria.rdsa;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.UUID;

import sun.misc.Unsafe;

/**
 * This class allows reading data from the stream returned by a QueryCommand execution.
 *
 */

public class DataReader {
    /**
     * Native handle. Zero after destroy(); close() keeps it non-zero.
     */
    private long obj;
    
    private ByteBuffer buffer; // The byte buffer for all the result
    /**
     * Byte-order marker that the native side writes first in each block. If it reads back as any
     * other value, the buffer's byte order is flipped.
     */
    private static final short CorrectOrderInfo = (short) 0xFEFF;
    /**
     * Index in multiRow of the next row to decode. Wrapping to 0 forces the next native read.
     */
    private int curpos;         // The current row number in that buffer
    private Object[] currentRow; // the current row of data
    private Object [][]multiRow; // the 2D array of Objects to multiple rows
    private int fetchSize;    // The size of the fetch to pass to readmultiplerows().
    private SchemaInfo[] schemaInfo = null;
    private native SchemaInfo[] GetSchemaInfo(long obj);
    
    private native void ReadMultipleRowsNative(long obj, ByteBuffer buf, int bufsize, Object[][] data);

    private native void Close(long obj);
    private native void Destroy(long obj);

    /**
     * private Empty Constructor
     */
    private DataReader() {
    }
    
    /**
     * Constructor
     * @param _obj Native C++ pointer
     * @param fetchsize Fetch Size
     * constructor.
     * */
    public DataReader(long _obj, int fetchsize) {
        
        obj = _obj;
        fetchSize = fetchsize;
        // Store the schemaInfo for the row, so clients do not have to loop on it.
        schemaInfo = getSchemaInfo();
        // Worst-case block size. For two 8-byte columns and no strings: 2 + (8+1) + (8+1) = 20,
        // then 20 * (10*8) = 1600 bytes for a fetch size of 10.
        int maximumBufferSize = 2;// for the two initial bytes indicating the order of the bytes.
       // Note that currentRow and schemaInfo are not coherent until we call next().
        for (int i = 0; i < schemaInfo.length; i++ ) {
        	int typeMaxSize = RDSADataType.get(schemaInfo[i].getType()).bufSize();
        	maximumBufferSize += typeMaxSize+1;// +1 for leading marker
        	if( schemaInfo[i].getType()==RDSADataType.Cti_String.code() || schemaInfo[i].getType()==RDSADataType.Cti_WString.code() ||
        			schemaInfo[i].getType()==RDSADataType.Cti_StringCS.code() || schemaInfo[i].getType()==RDSADataType.Cti_WStringCS.code() ) {// string types
        		maximumBufferSize+= 2; // need two bytes for their length.
        	}
        }
        maximumBufferSize *= (fetchSize*8);//to account for where the fetchsize is more than what the user wrote but we will always fill the buffer
        // Only this constructor sizes multiRow and the buffer. Both use the fetch size given at
        // construction.
        multiRow = new Object[fetchSize][schemaInfo.length];
        currentRow=null;
        // Allocate the buffer that will be used to contain the results
        buffer = ByteBuffer.allocateDirect(maximumBufferSize);
    }
    /**
     * Sets the fetch size
     * @throws SQLException 
     */
    public void setFetchSize(int size) throws SQLException{
    	// Only the field changes here. The buffer and multiRow keep the sizes computed in the
    	// constructor.
    	fetchSize=size;
    }
    /**
     * The metadata for the current row represented by the DataReader
     * 
     * @return SchemaInfo
     * Will throw an IllegalStateException if [_obj] is already deallocated
     */
    public synchronized SchemaInfo[] getSchemaInfo() {
        if (obj == 0)
            throw new IllegalStateException("DataReader object missing");
        // schemaInfo is null during construction and after the last row has been read. In both
        // cases it is fetched from native code again.
        if( schemaInfo == null )
        	return GetSchemaInfo(obj);
        return schemaInfo;
    }
    /**
     * Reads multiple rows at a time and returns the information about
     * the first row read
     * @return True if there is a first row on the buffer, false otherwise
     */
    public synchronized boolean next() {
    	// The block buffer is freed once the end was read, and every later call answers false.
    	if (multiRow == null)
    		return false;
    	// Once a block's rows (as many as multiRow holds) have been consumed, curpos wraps to 0 so
    	// readMultipleRows refills the block.
    	if (curpos == multiRow.length)
    		curpos = 0;
	    readMultipleRows();
	    return setCurrentRow();
    }
    /**
     * Reads multiple rows at a time and returns the information to the multiRow
     * @return no return value
     */
    public synchronized void readMultipleRows() {
    	// The native side is called only at the start of a block. Otherwise the rows already
    	// decoded in the buffer are used.
    	if (curpos == 0) {
	        if (obj == 0) {
	            throw new IllegalStateException("DataReader object missing");
	        }
	        // clear() resets the position to 0, so the native code fills from the start and the
	        // next getShort reads the marker.
	        buffer.clear();
            ReadMultipleRowsNative(obj, buffer, buffer.capacity(), multiRow);
            short orderInfo = buffer.getShort();// read the two marker bytes for endianness
            // The order chosen here persists across later blocks. Each block's marker is compared
            // against the current order.
            if (orderInfo != CorrectOrderInfo) {
            	if (buffer.order() != ByteOrder.LITTLE_ENDIAN) {
            		buffer.order(ByteOrder.LITTLE_ENDIAN);
            	} else
            		buffer.order(ByteOrder.BIG_ENDIAN);
            }  
    	}
    	
    }
    // Assumes ReadMultipleRows() already called once.
    private synchronized boolean setCurrentRow() {
        currentRow = null;
        // Each row starts with an 8-byte long. A negative value marks the end of the data.
        long rowSize = buffer.getLong();
        //If first 8 bytes are set to -1 then
        //we have read all the rows from buffer
        if (rowSize < 0) {
            // Done iterating over all row, so clean up
        	schemaInfo = null;
        	multiRow = null;
            // This frees the direct buffer's native memory now rather than at garbage collection.
            // After this point the buffer must not be read; next() checks multiRow for that.
            try {
                Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                ((Unsafe) theUnsafe.get(null)).invokeCleaner(buffer);
            } catch (ReflectiveOperationException e) {
                // left to garbage collection
            }
            return false;
        }
        //Else it will read the row
        currentRow = multiRow[curpos]; 
        int totalCol = schemaInfo.length;
        for (int col = 0; col < totalCol; col++) {
            // One type byte per column. 0 means SQL NULL and no value bytes follow.
            byte columnType = buffer.get();
            if (columnType == 0) {
                currentRow[col] = null;
                continue;
            }
            // A type code not listed here leaves the column's previous value and consumes no
            // bytes.
            switch (columnType) {
                case 1:
                    currentRow[col] = buffer.get();
                    break;
                case 2:
                    currentRow[col] = buffer.getShort();
                    break;
                case 3:
                    currentRow[col] = buffer.getInt();
                    break;
                case 4:
                    currentRow[col] = buffer.getLong();
                    break;
                case 5:
                case 17:
                    // Masking yields 0..255, e.g. 0xFF gives 255, not -1. The result is boxed as a
                    // Short.
                    currentRow[col] = (short) (buffer.get() & 0xff);// must mask the Java generated negative byte
                    break;
                case 6:
                    // The value is boxed as an Integer in 0..65535.
                    currentRow[col] = ( buffer.getShort() & 0xffff);
                    break;
                case 7:
                    // The value is boxed as a Long in 0..4294967295.
                    currentRow[col] = ( buffer.getInt() & 0xffffffffL);
                    break;
                case 8:
                    currentRow[col] = buffer.getLong();
                    break;
                case 9:
                    currentRow[col] = buffer.getFloat();
                    break;
                case 10:
                    currentRow[col] = buffer.getDouble();
                    break;
                case 11:
                    currentRow[col] = buffer.get() != 0;
                    break;
                case 12:
                case 19:
                	{
                		// The prefix is a byte count, not a character count.
                		short stringSize = buffer.getShort();
                		byte[] stringByte = new byte[stringSize];
                		buffer.get(stringByte, 0, stringSize);
                		currentRow[col] = new String(stringByte, Charset.forName("UTF-8"));
                	}
                    break;
                 
                case 13:
                case 20:
                	{
                		short wStringSize = buffer.getShort();
                		byte[] wStringByte = new byte[wStringSize];
                		buffer.get(wStringByte, 0, wStringSize);
                		
                		// Always decoded as UTF-16LE, whatever order the buffer is set to.
                		currentRow[col] = new String(wStringByte, Charset.forName("UTF-16LE"));
                	}
                    break;
                case 14:{
                        long lFileTimeData = buffer.getLong();
                        currentRow[col] = new RDSADate(lFileTimeData);
                    }
                    break;
				case 15:{
						long hi = buffer.getLong();
						long lo = buffer.getLong();
						// Most significant long first, then least significant.
						currentRow[col] = new UUID(hi, lo);
						break;
					}
					
				case 18:{
                    long lTimeData = buffer.getLong();
                    currentRow[col] = new RDSATime(lTimeData);
                }
                break;
            }
        }
        //Updates the current row position
        curpos++;
        return true;
    }
    /**
     * gets the object at the current row
     * @param col
     * @return the object at the current row
     */
    public synchronized Object getObject(int col) {
        // col is zero-based.
        if (col < 0 || col >= currentRow.length)
            throw new IndexOutOfBoundsException("Col= " + col
                    + " maximum index = " + (currentRow.length - 1));
        return currentRow[col];
    }
    /**
     * Returns the buffer
     * @return buffer
     */
    public synchronized ByteBuffer getBuffer() {
        return buffer;
    }
    /**
     * Returns the current row
     * @return currentRow
     */ 
    public synchronized Object[] getRow() {
        return currentRow;
    }
    /**
     * Closes the DataReader
     */
    public synchronized void close() {
        if (obj == 0) {
            throw new IllegalStateException("DataReader object missing");
        }
        // This releases only the native stream. The handle stays set until destroy().
        Close(obj);
    }
    
    /**
     * Deletes the C++ Data Reader object
     */
    public synchronized void destroy() {
        // Idempotent, so finalize() after an explicit destroy() is harmless.
        if (obj != 0) {
            Destroy(obj);
            obj = 0;
        }
    }

    protected void finalize() {
        destroy();
    }
}
