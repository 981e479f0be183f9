/*
 * Adapts a DataReader to the JDBC ResultSet interface as a forward-only, read-only cursor. next()
 * advances the reader and keeps the position in curRow plus the beforeFirst and afterLast flags.
 * Every typed getter goes through getObject(int), which checks the index, the open reader and the
 * position, reads the reader with a zero-based index, and then converts the returned object by
 * instanceof checks with string parsing as the last step. Getters that take a column label first
 * resolve it through findColumn, which scans a new ResultSetMetaImpl built on this set. close()
 * destroys the reader and detaches the set from its owning StatementImpl; from then on a null
 * reader is how every check recognises a closed set.
 */
package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.RDSADataType;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Built either from a statement and a reader, or with only a logger for a set that has no reader
 * and so counts as closed from the start.
 */
class ResultSetImpl implements ResultSet {
	
	/**
	 * Read only by absolute(); while it stays false, absolute() throws before doing anything else.
	 */
	boolean clientsideCursor = false;
	/**
	 * Owning statement, or null for a set built without one; close() clears the statement's
	 * openResultSet link through it, and getStatement() returns it.
	 */
	StatementImpl parent;
	/**
	 * Copied from the parent statement when there is one, otherwise fixed placeholder text;
	 * getCursorName() returns it unchanged.
	 */
	String cursorName;
	/**
	 * Source of all row data; null means the set is closed, and next(), getObject() and isClosed()
	 * all test for exactly that.
	 */
	DataReader rdsaReader;
	/**
	 * Zero-based index of the current row, -1 before the first successful next(); getRow() adds 1
	 * and isFirst() compares it with 0.
	 */
	int curRow;
	
	/**
	 * Stays true until next() gets its first row from the reader; beforeFirst() and first() refuse
	 * to work once it is false.
	 */
	boolean beforeFirst=true;
	/**
	 * Holds the negation of the last reader.next() result, so it turns true once the reader
	 * reports no more rows; getObject() refuses to read while it is true.
	 */
	boolean afterLast;
	
	/**
	 * Static map from an RDSADataType constant name to a Java class, filled once when the class
	 * loads.
	 */
	protected static HashMap<String, Class<?>> defaultTypes = new HashMap<String, Class<?>>();
	
	static {
		// The entry is keyed by the enum constant's name() string, not by the constant itself.
		defaultTypes.put(RDSADataType.Cti_Ui4.name(), Integer.class);
		
	}

	public Logger logger;

	/**
	 * Starts at 10 in both constructors; setFetchSize() only replaces it with values of 10 or
	 * more.
	 */
	private int fetchSize;
	/**
	 * Kept private so that every instance passes through a constructor that sets the logger and
	 * the cursor state.
	 */
	private ResultSetImpl()  {}

	
	/**
	 * With no reader, both flags set and curRow at -1, the set behaves as closed: next() and
	 * getObject() throw at their null-reader checks.
	 */
	ResultSetImpl(Logger log){
		this.logger = log;
		parent=null;
		rdsaReader=null;
		this.cursorName="/na";
		this.beforeFirst=true;
		this.afterLast=true;
		curRow =-1;
		this.fetchSize=10;
    
	}
	
	/**
	 * The statement supplies the cursor name and the logger; the reader is stored as given and is
	 * not advanced here, so the first row is read only by the first next().
	 */
	public ResultSetImpl(StatementImpl stmt, DataReader rd){
		
		parent=stmt;
		if (parent != null) {
			cursorName = parent.cursorName;
			logger = parent.logger;
		    logger.finest(this.toString()+" created");
		} else {
			cursorName = " mapped internal ";
			logger= null;
		}
		rdsaReader= rd;
		this.fetchSize=10;
		// set status after creating reader
		this.beforeFirst=true;
		// Both branches put curRow at -1; a null reader additionally sets afterLast, so
		// getObject() would refuse even if the null check were passed.
		if (rd==null) {
			this.afterLast=true;
			curRow=-1;
		} else {
			curRow = -1;
		}
		
		
	}
	
	/**
	 * The index argument is never used: without a client-side cursor the call throws, otherwise it
	 * logs and returns false.
	 */
	@Override
	public boolean absolute(int  row) throws SQLException {
		logger.entering(this.getClass().getName(), "absolute", row);
		if (!clientsideCursor)
			throw new SQLException("absolute Navigation not supported for server side cursor");
		try {
        logger.severe("ResultSet.absolute()  not supported yet");
        return false;
      } catch (Exception e) {
      	throw new SQLException(e.getMessage());
      }
	}
	
	@Override
	public void afterLast() throws SQLException {
		logger.entering(this.getClass().getName(), "afterlast");
       this.afterLast=true;
	}

	
	/**
	 * Since the cursor can only move forward, this succeeds only while no row has been read yet,
	 * and then it has nothing to move.
	 */
	@Override
	public void beforeFirst() throws SQLException {
		logger.entering(this.getClass().getName(), "beforeFirst");
		if (!beforeFirst)
			throw new SQLException ("Forward only server side cursor does not support rewind ");
	}

	/**
	 * Before any row has been read, first() is the same as next(); after that it throws, and its
	 * own catch wraps that SQLException inside a second one.
	 */
	@Override
	public boolean first() throws SQLException {
		logger.entering(this.getClass().getName(), "first");
    	 try
         {
		  if (this.beforeFirst)
		 return this.next();
		  else
			  throw new SQLException ("Forward only server side cursor does not support rewind ");
         }
       catch (Exception  mve){
   		logger.severe(mve.getMessage());
		throw new SQLException (mve) ;
   	  }
	}

	/**
	 * Example with a reader holding two rows: the first call sets curRow 0 and returns true, the
	 * second sets curRow 1, and the third finds no row, sets afterLast, leaves curRow at 1 and
	 * returns false.
	 */
	@Override
	public boolean next() throws SQLException {
		if (rdsaReader==null) 
			throw new SQLException("The result set is closed");
		
		// Only logs; the reader is still asked for a row whatever the flags say.
		if (beforeFirst && afterLast) {
			logger.finer("The result set is an empty rdsaReader");
		}
		
		try {
			this.afterLast = !rdsaReader.next();  // false if more stuff to read
			// curRow and beforeFirst change only when a row was actually read, so a call at the
			// end leaves the position of the last row in place.
			if (! afterLast) {
			curRow=curRow +1;
			beforeFirst=false;
			}
			// Any exception from the reader comes back as an SQLException with the original as its
			// cause.
			return !afterLast;
			
		} catch (Exception e) {
			throw new SQLException (e);
		}
	}
	@Override
	public boolean last() throws SQLException {
		logger.severe("ResultSet.last() is not supported");
		return false;
	}

	/**
	 * Answers from the flag alone, so an empty set still reports true after next() has returned
	 * false.
	 */
	@Override
	public boolean isBeforeFirst() throws SQLException {
		return this.beforeFirst;
	}

	@Override
	public boolean isFirst() throws SQLException {
		logger.finest("isFirst() ");
		return (curRow ==0);
	}
	
	@Override
	public boolean isLast() throws SQLException {
		logger.entering(this.getClass().getName(), "isLast");
		return afterLast;
	}
	
	@Override
	public boolean isAfterLast() throws SQLException {
		logger.entering(this.getClass().getName(), "isAfterLast");
		return afterLast;
	}

	/**
	 * Example: after two successful next() calls curRow is 1 and this returns 2; before the first
	 * next() it returns 0 whatever curRow holds.
	 */
	@Override
	public int getRow() throws SQLException {
		if (beforeFirst)
			return 0;
		else
          return this.curRow + 1;
	}

	/**
	 * The order of checks decides which error the caller sees: a bad index first, then a closed
	 * set, then reading past the end.
	 */
	@Override
	public Object getObject(int col) throws SQLException {
		if (col <= 0) throw new SQLException("Column index invalid");
		if (rdsaReader == null) throw new SQLException("No reader open"); 
		if (afterLast) throw new SQLException("Reader moved beyond last row"); 
     	try
    	    {
              // JDBC columns are 1-based and the reader's are 0-based, so column 3 reads reader
              // index 2; a null from the reader is passed on as is.
              return  rdsaReader.getObject(col-1);
    	    } catch (Exception e) {
    	    	logger.severe(e.getMessage());
    	    	throw new SQLException(e);
    	    }
	}

	/**
	 * Resolves the label first, so a missing name fails in findColumn before any row data is read.
	 */
	@Override
	public Object getObject(String name) throws SQLException {
		logger.entering(this.getClass().getName(), "getObject("+name+")");
		return getObject(this.findColumn(name));
	}
	
	/**
	 * A case-insensitive linear scan over metadata columns 1 to getColumnCount(); when two columns
	 * share a name, the lower index wins.
	 */
	@Override
	public int findColumn(String name) throws SQLException {
		ResultSetMetaData md= this.getMetaData();
		for (int i=1; i<= md.getColumnCount(); i++) {
			if (md.getColumnName(i).equalsIgnoreCase(name)) {
				logger.finest(name + " found in column "+i);
				return i;
			}
		}
		// The error message always takes catalog, schema and table from column 1, whichever column
		// was searched for.
		throw new SQLException("Column name \""+name + "\" not found in table "+md.getCatalogName(1) + "."+md.getSchemaName(1) + "." +md.getTableName(1) );
	}

	/**
	 * The type map is not consulted; the value comes back exactly as getObject(int) returns it,
	 * with a warning logged on each call.
	 */
	@Override
	public Object getObject(int col, Map<String, Class<?>> typeMap) throws SQLException {
		try {
			logger.warning("Ignoring Type map");
            return this.getObject(col);
		} catch (Exception e) {
			throw new SQLException (e);
		}
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> typeMap) throws SQLException {
		return getObject(this.findColumn(columnLabel), typeMap);
	}

	/**
	 * Any non-null value is turned into text with its own toString(); SQLExceptions from
	 * getObject() are wrapped once more in a new SQLException.
	 */
	@Override
	public String getString(int col) throws SQLException {
		try
		{
			// A null value gives a null reference.
			String result= Objects.toString(getObject(col), null) ;
			logger.finest("getString("+col+") = "+result);
			return result;
		} catch (Exception e) {
			throw new SQLException (e);
		}
	}
	

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(this.findColumn(columnLabel));
	}

	/**
	 * A null value gives false; a value of any other type than Boolean fails the cast with a
	 * ClassCastException.
	 */
	@Override
	public boolean getBoolean(int col) throws SQLException {
        logger.entering(this.getClass().getName(), "getBoolean("+col+")");
		Object o=getObject(col);
	    if (o == null) return false;
		   return ((Boolean) o) ;
	}
	
	@Override
	public boolean getBoolean(String col) throws SQLException {
		return getBoolean(this.findColumn(col));
	}

	/**
	 * Byte values are returned directly; anything else goes through its text, so a String "12"
	 * gives 12, while "300" or "1.5" raise NumberFormatException.
	 */
	@Override
	public byte getByte(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getByte("+col+")");
		Object o=getObject(col);
		// SQL NULL becomes 0, and the caller cannot tell it apart from a stored 0.
		if (o == null) return 0;
		if (o instanceof Byte)
                 return (Byte) o;
		logger.warning( "Last resort casting "+o.getClass().getName()+" to Byte in col "+col);
		return new Byte(o.toString()); 
	}

	@Override
	public byte getByte(String col) throws SQLException {
		return this.getByte(findColumn(col));
	}

	/**
	 * Integer, Short and Byte are widened without loss; other types are parsed from their text, so
	 * Long 5 gives 5, while Long 3000000000 or Double 2.0 ("2.0") raise NumberFormatException.
	 */
	@Override
	public int getInt(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getInt("+col+")");
		Object o=getObject(col);
		if (o == null) return 0;
		if (o instanceof Integer)
               return (Integer) o;
		if (o instanceof Short)
               return  ((Short) o).intValue();
		if (o instanceof Byte)
            return  ((Byte) o).intValue();
		logger.warning( "col "+col+": "+"Type cast missing for "+o.getClass().getName() +" to int ");
		return Integer.parseInt (o.toString());
	}
	@Override
	public int getInt(String columnLabel) throws SQLException {
		return this.getInt(this.findColumn(columnLabel));
	}

	/**
	 * Long is returned directly and the smaller integer types are widened; other types are parsed
	 * from their text, so a Double 2.0 fails because "2.0" is not a valid long.
	 */
	@Override
	public long getLong(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getLong("+col+")");
		Object o=getObject(col);
		if (o ==  null) return 0;
		if (o instanceof Long)
                  return (Long) o;
		if (o instanceof Integer)
                  return  ((Integer) o).longValue();
		if (o instanceof Short)
                return  ((Short) o).longValue();
		if (o instanceof Byte)
            return  ((Byte) o).longValue();
		logger.warning("Last resort casting "+o.getClass().getName()+" to long in col "+col);
		return Long.parseLong(o.toString());
	}
	@Override
	public long getLong(String columnLabel) throws SQLException {
		return this.getLong(findColumn(columnLabel));
	}

	/**
	 * Float is returned as is; a Double is narrowed with a warning, for example 0.1d becomes the
	 * nearest float; anything else is parsed from its text, so Integer 7 gives 7.0f.
	 */
	@Override
	public float getFloat(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getFloat("+col+")");
		Object o=getObject(col);
		if (o == null) return  0;
		if (o instanceof Float)
                return  (Float) o;
		if (o instanceof Double) {
			logger.warning("Possible accuracy loss casting double to float in col "+col);
                return ((Double) o).floatValue();
		}
		logger.warning("Last resort casting "+o.getClass().getName()+" to float in col "+col);
		return Float.valueOf(o.toString());      
	}
	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return this.getFloat(findColumn(columnLabel));
	}

	/**
	 * Double and Float are converted without parsing; other values go through their text, so
	 * Integer 7 parses "7" to 7.0 and a String "abc" raises NumberFormatException.
	 */
	@Override
	public double getDouble(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getDoule("+col+")");
		Object o=getObject(col);
		if (o == null) return 0;
		if (o instanceof Double)
               return (Double) o;
		if (o instanceof Float)
               return  ((Float) o).doubleValue();
		logger.warning("Last resort casting "+o.getClass().getName()+" to double in col "+col);
		return Double.valueOf(o.toString());
	}
	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return this.getDouble(findColumn(columnLabel));
	}

	/**
	 * Only a Short is accepted; any other type makes the cast fail, and that failure comes back as
	 * an SQLException carrying only the cast's message.
	 */
	@Override
	public short getShort(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getShort("+col+")");
		try {
			Object o=getObject(col);
			if (o == null) return 0;
			return (Short) o;
		   } catch (Exception e) {
		   	  throw new SQLException(e.getMessage());
		   }
		
	}
	@Override
	public short getShort(String columnLabel) throws SQLException {
		return this.getShort(findColumn(columnLabel));
	}

	/**
	 * The exact-class test means a subclass of Timestamp falls through to the java.util.Date
	 * branch and is rebuilt from its milliseconds.
	 */
	@Override
	public Timestamp getTimestamp(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getTimestamp("+col+")");
		Object o= getObject(col);
		if (o == null) return null;
		if (o.getClass()== Timestamp.class)
			return (Timestamp) o;
	   // java.sql.Date is tested before java.util.Date; both become a Timestamp with the same
	   // epoch milliseconds.
	   if (o instanceof Date)
		   return  new Timestamp(((Date) o).getTime());
	   if (o instanceof java.util.Date)
		   return  new Timestamp(((java.util.Date) o).getTime());
		
		// An unsupported type is logged and gives null, the same result as SQL NULL.
		logger.severe(o.getClass().getName()+ " not supported with getTimestamp()");
		return null;
	}
	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return this.getTimestamp(findColumn(columnLabel));
	}
	
	/**
	 * The calendar is not applied; the result is exactly what getTimestamp(int) returns.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException {
	logger.warning("Ignoring Calendar");		
			return getTimestamp(columnIndex);
	}
    
	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException {
		return this.getTimestamp(findColumn(columnLabel), calendar);
	}

	/**
	 * Time is checked first because it is itself a java.util.Date; a Timestamp or Date value
	 * becomes a Time with the same epoch milliseconds, date part included.
	 */
	@Override
	public Time getTime(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getTime("+col+")");
		Object o= getObject(col);
		if (o == null) return null;
		if (o instanceof Time)
			return (Time) o;
	   if (o instanceof Date)
		   return  new Time(((Date) o).getTime());
	   if (o instanceof java.util.Date)
		   return  new Time(((java.util.Date) o).getTime());
		
		logger.severe(o.getClass().getName()+ " not supported with getTime()");
		return null;	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return this.getTime(this.findColumn(columnLabel));
	}

	/**
	 * The calendar is not used; the column is read as by getTime(int).
	 */
	@Override
	public Time getTime(int columnIndex, Calendar calendar) throws SQLException {
		logger.warning("Ignoring Calendar");		
		return getTime(columnIndex);
	}
	
	@Override
	public Time getTime(String columnLabel, Calendar calendar) throws SQLException {
		return this.getTime(findColumn(columnLabel), calendar);
	}

	/**
	 * Any other java.util.Date, such as a Timestamp, is rebuilt from its milliseconds, so the time
	 * of day stays inside the returned Date.
	 */
	@Override
	public Date getDate(int col) throws SQLException {
		logger.entering(this.getClass().getName(), "getDate("+col+")");
		Object o= getObject(col);
		if (o == null) return null;
		if (o instanceof Date)
			return (Date) o;
	   if (o instanceof java.util.Date)
		   return  new Date(((java.util.Date) o).getTime());
		logger.severe(o.getClass().getName()+ " not supported with getDate()");
		return null;
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return this.getDate(this.findColumn(columnLabel));
	}

	
	/**
	 * The Calendar object supplied is ignored.
	 */
	@Override
	public Date getDate(int columnIndex, Calendar calendar) throws SQLException {
		logger.warning("Ignoring Calendar");
		return getDate(columnIndex);
	}

	@Override
	public Date getDate(String columnLabel, Calendar calendar) throws SQLException {
	return	this.getDate(this.findColumn(columnLabel), calendar);
	}

	/**
	 * A new metadata object is built on every call, and findColumn() calls this for each label
	 * lookup.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return  new ResultSetMetaImpl(this);
	}
	
	@Override
	public void clearWarnings() throws SQLException {
		logger.finest("void clearWarnings() -- No operation required");
	}

	/**
	 * The statement's openResultSet link is cleared before the reader check, so a repeated close
	 * still detaches the set; the reader is destroyed only once because the second call returns at
	 * the null check.
	 */
	@Override
	public synchronized void close() throws SQLException {
		 if (this.parent !=null) 
      	   parent.openResultSet=null;
		  if (rdsaReader==null ) return;
		  rdsaReader.destroy();
		  rdsaReader=null;
    	  logger.finest(this.toString()+" closed");
	}

	/**
	 * Relies on close() being the one place in this class that sets the reader to null after
	 * construction.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		logger.finest("isClosed() checks if rdsaReader was destroyed");
		return (rdsaReader ==null);
	}

	
	@Override
	public Array getArray(int columnIndex) throws SQLException {
		logger.finest("Array getArray() -- Not applicatble. Consider using getObject()");
		return null;
	}
	
	/**
	 * The label variants resolve the name first, so an unknown label raises SQLException even
	 * where the index variant only returns null.
	 */
	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return this.getArray(findColumn(columnLabel));
	}
	
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException{
		logger.finest("InputStream getAsciiStream() -- Not implemented. Consider using getString()");
		return null;
	}
	
	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(this.findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		logger.finest("BigDecimal getBigDecimal() -- Not applicable for PI JDBC ");
		return null;
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(this.findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		logger.finest("getBigDecimal() -- Not applicable for PI JDBC ");
		return null;
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(this.findColumn(columnLabel), scale);
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		logger.finest("getBinaryStream() -- Not applicable. Consider using GetObject() ");
		return null;
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return this.getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		logger.finest("getBlob() -- Not applicable. Consider using GetObject()");
		return null;
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return this.getBlob(this.findColumn(columnLabel));
	}

	/**
	 * A byte[] value is returned as the same array; other types log a warning and give null, the
	 * same as SQL NULL.
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		logger.finest("getBytes() calling getObject()");
		Object o= getObject(columnIndex);
		if (o == null) return null;
		if (o instanceof byte[]) 
			              return (byte[]) o;
		logger.warning("getBytes() not applicable to data type "+o.getClass().getSimpleName());
		return null;
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return this.getBytes(this.findColumn(columnLabel));
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		logger.finest("getCharacterStream() -- Not applicable. Consider using GetString()");
		return null;
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
        return this.getCharacterStream(this.findColumn(columnLabel));
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		logger.finest("getClob() -- Not applicable. Consider using GetObject()");
		return null;
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
     return this.getClob(this.findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		logger.finest("getNCharacterStream -- Not applicable. Consider using GetObject()");
		return null;
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return this.getNCharacterStream(this.findColumn(columnLabel) );
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		logger.finest("getNClob -- Not applicable. Consider using GetObject()");
		return null;
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return this.getNClob(this.findColumn(columnLabel));
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		logger.finest("getNString  -- Not applicable. Consider using GetString()");
		return null;
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return this.getNString(this.findColumn(columnLabel));
	}


	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		logger.warning( "getRowId -- Not applicable in PI JDBC ");
		return null;
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return this.getRowId(this.findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		logger.finest( "getSQLXML -- Not applicable in PI JDBC ");
      return null;
	 }

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return this.getSQLXML(this.findColumn(columnLabel));
	}

	/**
	 * Null for a set built without a statement.
	 */
	@Override
	public Statement getStatement() throws SQLException {
		return this.parent;
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		logger.finest( "getURL()  -- Not applicable. Consider using GetString()");
		return null;
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
       return this.getURL(this.findColumn(columnLabel));
	}


	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		logger.finest( "getUnicodeStream()  -- Not applicable. Consider using GetString()"); 
		return null;
	}
	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return this.getUnicodeStream(this.findColumn(columnLabel));
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		logger.finest("getWarnings() -- Not applicable. There are no Warnings from PISQLDAS");
		return null;
	}


	@Override
	public void cancelRowUpdates() throws SQLException {
		logger.finest("cancelRowUpdates() -- Not implemented yet");
		
	}

	@Override
	public void deleteRow() throws SQLException {
		logger.finest("void deleteRow() -- Not implemented yet");
	}


	@Override
	public int getHoldability() throws SQLException {
		logger.finest("getHoldability() -- Not implemented yet");
		return 0;
	}

	
	/* ======== ref stuff not implemented ================ */

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		logger.finest("getRef- Not implemented yet");
		return null;
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return this.getRef(this.findColumn(columnLabel));
	}


	@Override
	public int getConcurrency() throws SQLException {
		logger.finest("int getConcurrency() -- Not implemented yet");
		return 0;
	}

	/**
	 * Returns the parent's cursor name, or the placeholder text set by the constructor.
	 */
	@Override
	public String getCursorName() throws SQLException {
		logger.warning("getCursorName() -- not really applicable in PI JDBC");
		return this.cursorName;
	}

	/**
	 * Always FETCH_FORWARD, matching next() as the only way to move.
	 */
	@Override
	public int getFetchDirection() throws SQLException {
		logger.warning("getFetchDirection() -- FORWARD is the only possibility, currently ");
		return FETCH_FORWARD;
	}

	/**
	 * Nothing is stored: a non-forward direction is rejected only when the parent statement's
	 * direction is forward, and otherwise accepted silently.
	 */
	@Override
	public void setFetchDirection(int direction) throws SQLException {
		logger.finest("setFetchDirection() -- Dummy");
		if (direction != FETCH_FORWARD && parent.getFetchDirection() == FETCH_FORWARD)
			throw new SQLException("FETCH_FORWARD is the only supported option");
	}

	@Override
	public int getFetchSize() throws SQLException {
		return this.fetchSize;
	}

	/**
	 * Example: 50 is stored and passed on to the reader, while 5 only logs a warning and leaves
	 * the earlier size in place.
	 */
	@Override
	public void setFetchSize(int size) throws SQLException {
		// sizes below 10 are ignored
		if (size >= 10) {
			this.fetchSize = size;
			rdsaReader.setFetchSize(size);
		} else {
			logger.warning("Minimum fetchSize is 10, FetchSize was set to minimum instead of " + size);
		}
	}

	  
	/**
	 * Always TYPE_FORWARD_ONLY, whatever the statement asked for.
	 */
	@Override
	public int getType() throws SQLException {
		logger.finest("getType() -- Not fully implemented: just supporting TYPE_FORWARD_ONLY");
		return TYPE_FORWARD_ONLY;
	}

	

	
	// ========= Update values not implemented ==== //
	
	@Override
	public void insertRow() throws SQLException {
		logger.finest("insertRow() -- Not supported");
		throw new SQLFeatureNotSupportedException();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		logger.finest("moveToCurrentRow() -- Not implemented yet");
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		logger.finest("moveToInsertRow() -- Not implemented yet");
	}

	@Override
	public boolean previous() throws SQLException {
		logger.finest("previous() -- Not implemented yet");
		return false;
	}

	@Override
	public void refreshRow() throws SQLException {
		logger.finest("refreshRow() -- Not implemented yet");
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		logger.finest("relative() -- Not implemented yet");
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		logger.finest("rowDeleted() -- Not implemented yet");
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException {
		logger.finest("rowInserted() -- Not implemented yet");
		return false;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		logger.finest("rowUpdated() -- Not implemented yet");
		return false;
	}

	@Override
	public void updateArray(int columnIndex, Array value) throws SQLException {
		logger.finest("updateArray() -- Not implemented yet");
	}

	@Override
	public void updateArray(String columnLabel, Array value) throws SQLException {
		logger.finest("updateArray() -- Not implemented yet");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream stream) throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream stream) throws SQLException {
		logger.finest ("\tthrows SQLException -- Not implemented yet");
	}

	
	@Override
	public void updateAsciiStream(int columnIndex, InputStream stream, int length) throws SQLException {
		logger.finest ("\tupdateAsciiStream() -- Not implemented yet");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream stream, int length) throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}
	
	@Override
	public void updateAsciiStream(int columnIndex, InputStream stream, long length) throws SQLException {
		logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream stream, long length) throws SQLException {
       logger.finest("updateAsciiStream() -- Not implemented yet");
	}

	
	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException {
		logger.finest("updateBigDecimal() -- Not implemented yet");
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal value) throws SQLException {
		logger.finest("updateBigDecimal() -- Not implemented yet");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream stream) throws SQLException {
		logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream stream) throws SQLException {
      logger.finest("updateBinaryStream() -- Not implemented yet");
	}
	
	@Override
	public void updateBinaryStream(int columnIndex, InputStream stream, int length) throws SQLException {
      logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream stream, int length) throws SQLException {
      logger.finest("updateBinaryStream() -- Not implemented yet");
	}
	@Override
	public void updateBinaryStream(int columnIndex, InputStream stream, long length) throws SQLException {
       logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream stream, long length) throws SQLException {
       logger.finest("updateBinaryStream() -- Not implemented yet");
	}

	@Override
	public void updateBlob(int columnIndex, Blob value) throws SQLException {
       logger.finest("updateBlob() -- Not implemented yet");
	}
	
	@Override
	public void updateBlob(String columnLabel, Blob value) throws SQLException {
       logger.finest("updateBlob() -- Not implemented yet");
	}
	
	@Override
	public void updateBlob(int columnIndex, InputStream stream) throws SQLException {
       logger.finest("updateBlob() -- Not implemented yet");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream stream) throws SQLException {
      logger.finest("updateBlob() -- Not implemented yet");
	}
	@Override
	public void updateBlob(int columnIndex, InputStream stream, long length) throws SQLException {
       logger.finest("updateBlob() -- Not implemented yet");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream stream, long length) throws SQLException {
      logger.finest("updateBlob()  -- Not implemented yet");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean value) throws SQLException {
		logger.finest("updateBoolean() -- Not implemented yet");
	}
	
	@Override
	public void updateBoolean(String columnLabel, boolean value) throws SQLException {
		logger.finest("updateBoolean() -- Not implemented yet");
	}
	
	@Override
	public void updateByte(int columnIndex, byte value) throws SQLException {
		logger.finest("updateByte() -- Not implemented yet");
	}

	@Override
	public void updateByte(String columnLabel, byte value) throws SQLException {
		logger.finest("updateByte() -- Not implemented yet");
	}
	
	@Override
	public void updateBytes(int columnIndex, byte[] value) throws SQLException {
		logger.finest("updateBytes() -- Not implemented yet");
	}

	@Override
	public void updateBytes(String columnLabel, byte[] value) throws SQLException {
		logger.finest("updateBytes() -- Not implemented yet");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
		logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
      logger.finest("updateCharacterStream() -- Not implemented yet");
	}
	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
        logger.finest("updateCharacterStream() -- Not implemented yet");
	}
	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
       logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
        logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
        logger.finest("updateCharacterStream() -- Not implemented yet");
	}

	@Override
	public void updateClob(int columnIndex, Clob value) throws SQLException {
        logger.finest("updateClob() -- Not implemented yet");
	}
	
	@Override
	public void updateClob(String columnLabel, Clob value) throws SQLException {
       logger.finest("updateClob() -- Not implemented yet");
	}
	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
       logger.finest("updateClob() -- Not implemented yet");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
      logger.finest("updateClob() -- Not implemented yet");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
       logger.finest("updateClob() -- Not implemented yet");
	}
	
	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
      logger.finest("updateClob() -- Not implemented yet");
	}

	@Override
	public void updateDate(int columnIndex, Date value) throws SQLException {
      logger.finest("updateDate() -- Not implemented yet");
	}

	@Override
	public void updateDate(String columnLabel, Date value) throws SQLException {
       logger.finest("updateDate() -- Not implemented yet");
	}

	@Override
	public void updateDouble(int columnIndex, double value) throws SQLException {
      logger.finest("updateDouble() -- Not implemented yet");
	}
	
	@Override
	public void updateDouble(String columnLabel, double value) throws SQLException {
       logger.finest("updateDouble() -- Not implemented yet");
	}

	@Override
	public void updateFloat(int columnIndex, float value) throws SQLException {
         logger.finest("updateFloat() -- Not implemented yet");
	} 

	@Override
	public void updateFloat(String columnLabel, float value) throws SQLException {
         logger.finest("updateFloat() -- Not implemented yet");
	}


	@Override
	public void updateInt(int columnIndex, int value) throws SQLException {
		logger.finest("updateInt() -- Not implemented yet");
	}

	@Override
	public void updateInt(String columnLabel, int value) throws SQLException {
		logger.finest("updateInt() -- Not implemented yet");
	}

	@Override
	public void updateLong(int columnIndex, long value) throws SQLException {
		logger.finest("updateLong() -- Not implemented yet");
	}

	@Override
	public void updateLong(String columnLabel, long value) throws SQLException {
		logger.finest("updateLong() -- Not implemented yet");
	}
	
	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		logger.finest("updateNCharacterStream -- Not implemented yet");
	}

	@Override
	public void updateNClob(int columnIndex, NClob value) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	@Override
	public void updateNClob(String columnLabel, NClob value) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		logger.finest("updateNClob() -- Not implemented yet");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		logger.finest("updateNClob -- Not implemented yet");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		logger.finest("updateNClob -- Not implemented yet");
	}
	
	@Override
	public void updateNString(int columnIndex, String value) throws SQLException {
		logger.finest("updateNString() -- Not implemented yet");
	}

	@Override
	public void updateNString(String columnLabel, String value) throws SQLException {
		logger.finest("updateNString() -- Not implemented yet");
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		logger.finest( "updateNull() -- Not implemented yet");	
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		logger.finest( "updateNull() -- Not implemented yet");	
	}

	@Override
	public void updateObject(int columnIndex, Object value) throws SQLException {
		logger.finest( "updateObject() -- Not implemented yet");	
	}

	@Override
	public void updateObject(String columnLabel, Object value) throws SQLException {
		logger.finest( "updateObject() -- Not implemented yet");	
	}

	@Override
	public void updateObject(int columnIndex, Object value, int scaleOrLength) throws SQLException {
		logger.finest( "updateObject( -- Not implemented yet");	
	}

	@Override
	public void updateObject(String columnLabel, Object value, int scaleOrLength) throws SQLException {
		logger.finest( "updateObject( -- Not implemented yet");	
	}

	@Override
	
	public void updateRef(int columnIndex, Ref value) throws SQLException {
		logger.finest("updateRef() -- Not implemented yet");
	}

	@Override
	public void updateRef(String columnLabel, Ref value) throws SQLException {
		logger.finest("updateRef() -- Not implemented yet");
	}

	@Override
	public void updateRow() throws SQLException {
	    logger.finest( "updateRow() -- Not implemented yet");	
	}

	@Override
	public void updateRowId(int columnIndex, RowId value) throws SQLException {
		logger.finest( "updateRowId() -- Not implemented yet");	
	}

	@Override
	public void updateRowId(String columnLabel, RowId value) throws SQLException {
		logger.finest( "updateRowId() -- Not implemented yet");	
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML value) throws SQLException {
		logger.finest( "updateSQLXML() -- Not implemented yet");	
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML value) throws SQLException {
		logger.finest( "updateSQLXML() -- Not implemented yet");	
	}

	@Override
	public void updateShort(int columnIndex, short value) throws SQLException {
		logger.finest( "updateShort() -- Not implemented yet");	
	}

	@Override
	public void updateShort(String columnLabel, short value) throws SQLException {
		logger.finest( "updateShort() -- Not implemented yet");	
	}

	@Override
	public void updateString(int columnIndex, String value) throws SQLException {
		logger.finest( "updateString() -- Not implemented yet");	
	}

	@Override
	public void updateString(String columnLabel, String value) throws SQLException {
		logger.finest( "updateString() -- Not implemented yet");	
	}

	@Override
	public void updateTime(int columnIndex, Time value) throws SQLException {
		logger.finest( "updateTime()  -- Not implemented yet");	
	}

	@Override
	public void updateTime(String columnLabel, Time value) throws SQLException {
		logger.finest( "updateTime()  -- Not implemented yet");	
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException {
		logger.finest( "updateTimestamp()  -- Not implemented yet");	
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp value) throws SQLException {
		logger.finest( "updateTimestamp() -- Not implemented yet");	
	}

	@Override
	public boolean wasNull() throws SQLException {
      return false;
	}

	
	

	/**
	 * True for ResultSetImpl and every type it extends or implements, so ResultSet.class gives
	 * true and Statement.class false; a null interface ends as an SQLException wrapping the
	 * NullPointerException.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			logger.info("Wrapper#isWrapperFor(java.lang.Class) -- true for java.sql.ResultSet ");
			return ( iface.isAssignableFrom(ResultSetImpl.class) );
		} catch (Exception x) {
			throw new SQLException(x.getMessage(), x);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if ( isWrapperFor( iface ) ) {
			return (T) this;
		}
		// super.getClass() still yields this object's runtime class, so the message always names
		// ResultSetImpl.
		throw new SQLException("Cannot unwrap to " + iface.getCanonicalName() + ". Do you mean " + super.getClass().getCanonicalName() + " instead?" );
	}

	@Override
	/* only direct casts and conversion to String are supported */
	public <T> T getObject(int col, Class<T> cls) throws SQLException {
        
		Object o= getObject(col);
		if (o == null ) return null;
		try {
			// Class.cast() fails with ClassCastException when the value is not an instance of the
			// target; catching Throwable also takes in errors from the reader call above only if
			// they happen inside this try.
			return cls.cast(o);
		} catch (Throwable t) {
            if (cls.equals(String.class))
                  return (T) o.toString();
            throw new SQLFeatureNotSupportedException ("getObject() does not convert "+o.getClass().getName()+" to " + cls.getName());
		}
		
	}

	/**
	 * Resolves the label with findColumn(), so the same case-insensitive, lowest-index match
	 * applies as for the other label getters.
	 */
	@Override
	public <T> T getObject(String columnLabel, Class<T> cls) throws SQLException {
		return getObject(this.findColumn(columnLabel), cls);
	}

	
	
	
}
