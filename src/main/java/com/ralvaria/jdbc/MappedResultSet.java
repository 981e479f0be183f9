package com.ralvaria.jdbc;

import com.ralvaria.rdsa.DataReader;
import com.ralvaria.rdsa.RDSADataType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**  
 * A ResultSetImplementation which maps data on the fly from a default metadata to another metadata
 */

public class MappedResultSet extends ResultSetImpl
{
  /**
   * A constructor used from DatabaseMetaDataImpl methods 
   * @param _rd  - the DataReader where the real data comes from 
   * @param _name - the name of the MappedResultSet
   * @param md - The master DatabaseMetaData
   */
  public MappedResultSet(DataReader _rd, String _name, DatabaseMetaDataImpl md)
  {
    super(null, _rd);
    name = _name;
    dbmd = md;
    logger=md.logger;
  }
  
  String name ;
  ResultSet rs;
  private DatabaseMetaDataImpl dbmd = null; 
  
  /**
   * The four vectors grow together in addColumn, so index col-1 addresses the same column in each.
   * For DEFAULTFUNCTION, orgpos is the source column number, and for CONSTNUMBERFUNCTION it is the
   * returned constant.
   */
  Vector<String> columns = null;
  Vector<Integer> dataType = null;
  Vector<Integer> orgpos = null; // real column position
  Vector<Integer> funcType = null;  // one of the function constants below
  // types: to be assigned to funcType in the addColumns
 
  static final int DEFAULTFUNCTION=0;
  static final int DATATYPEFUNCTION=1;
  static final int TYPENAMEFUNCTION=2;
  static final int CONSTNUMBERFUNCTION=3; // returns the stored position value as a constant

  static final int COLUMNSIZEFUNCTION=4; 
  static final int ORDINALFUNCTION=10;

  static final int YESNOFUNCTION=16; // content 0 yields "NO", 1 "YES"
  static final int CONSTYESFUNCTION=17;
  static final int CONSTNOFUNCTION=18;

  int rows = 0;
  int cols = 0;
  
  static {
    defaultTypes = new HashMap<String,Class<?>>() ;
    defaultTypes.put(RDSADataType.Cti_Ui4.name(), Integer.class);   
  }
  
  /**
   * Adds a plain pass-through column: VARCHAR, DEFAULTFUNCTION.
   */
  int addColumn(String name, int pos)
  {
    return addColumn(name, Types.VARCHAR, DEFAULTFUNCTION, pos) ;
  }
  
  int addColumn(String name, int myType, int ftype, int pos)
  {
    if(columns==null) { 
      columns= new Vector<String>();
      dataType= new Vector<Integer>();
      orgpos=new Vector<Integer>();
      funcType = new Vector<Integer>() ;
    }
    columns.add(name);
    dataType.add(myType);
    orgpos.add(pos);
    funcType.add(ftype);
    cols++;
    return cols;
  }
  
  
  @Override
  public MappedResultSetMetaData getMetaData() throws SQLException 
  {
    return new MappedResultSetMetaData(this);
  }
  
  @Override
  public Object getObject(int col) throws SQLException
  {
    // A column below 1 throws IndexOutOfBoundsException before the try, so it is not turned into
    // null.
    if(col <=0) 
    throw new IndexOutOfBoundsException("Column = "+col);
    try 
    { 
      switch (funcType.get(col-1))
      {
        case DEFAULTFUNCTION : 
          logger.finest("Mapping "+columns.get(col-1)+" to Original Column "+orgpos.get(col-1));
          return super.getObject(orgpos.get(col-1));
        case COLUMNSIZEFUNCTION :
            logger.warning("MappedResultSet.getObject(COLUMNSIZE) special function");
            // This reads fixed source columns 13 and 15 and ignores the column's orgpos.
            Object size = super.getObject(13); // column 13 first, column 15 as fallback
            if(size==null) size = super.getObject(15);
            return size;
        case DATATYPEFUNCTION :
          int code = (Integer) super.getObject(orgpos.get(col-1));
          RDSADataType t = RDSADataType.get(code);
          return t.sqlType();
        case TYPENAMEFUNCTION :
          code = (Integer) super.getObject(orgpos.get(col-1));
          if(dbmd==null) 
          {
            t = RDSADataType.get(code);
            return t.name();
          } else {
            return dbmd.getNameForRDSAType(code);
          }
        // If the source value is no Boolean, the break leads to the return of "" after the switch.
        case YESNOFUNCTION: 
          try
          {
            return ((Boolean) super.getObject(orgpos.get(col-1)))? "YES":"NO" ;            
          } catch (Exception e)
          { break ; }
        case CONSTYESFUNCTION: 
          return "YES";
        case CONSTNOFUNCTION: 
          return "NO";
        case CONSTNUMBERFUNCTION: 
          logger.finest("Mapping "+columns.get(col-1)+" to Const Number "+orgpos.get(col-1));
          return orgpos.get(col-1) ;
        case ORDINALFUNCTION: 
          logger.finest("Ignoring "+orgpos.get(col-1)+" for ORDINALFUNCTION = "+curRow+"+1");
          // Yields one more than curRow, and orgpos is ignored.
          return curRow+1 ; 
        default :
          logger.warning("funcType "+funcType.get(col-1).toString()
            +"in column "+col+" unknown");
          return null ;
      }
      // Reached only when YESNOFUNCTION fails.
      return "";
    } 
    catch (Exception e) 
    {
      // Any failure inside the mapping ends in an SQLException with its cause.
      throw new SQLException(e.getMessage(), e);
    }
  }

      
  @Override
  public Object getObject(String columnLabel) throws SQLException 
  {
    return getObject(findColumn(columnLabel));
  }
  @Override
  public int findColumn(String name) throws SQLException
  {
    for(int i=0; i<this.cols; i++)
    {
      // The match is case-insensitive, the first match wins, and the result is a 1-based column
      // number.
      if(columns.elementAt(i).equalsIgnoreCase(name)) return i+1;
    } 
    throw new SQLException("Column Name "+name+" not found");
  }


  /**
   * Casts the original column value to the class the Map gives for its type name.
   * Data is not mapped at all.
   */
  @Override
  public Object getObject(int col, Map<String, Class<?>> typ) throws SQLException
  {
    try {
      Object o  = super.getObject(orgpos.get(col-1));
      if (o == null) return null;
      // The map key is the class name of the original value. A missing key fails and surfaces as
      // an SQLException.
      String typeName = o.getClass().getName(); 
      return (typ.get(typeName)).cast(o);
    } catch (Exception e)
    {
      throw new SQLException(e.getMessage());
    }
  }

  
}
