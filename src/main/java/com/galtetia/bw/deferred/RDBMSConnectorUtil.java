/*
 * Builds connector statement parameters, each an IN parameter whose value is wrapped in an Any
 * created from one shared ORB. createParameter makes positional StmtParam values, and
 * createParameter2 makes StmtParam2 values that also carry a column name. The isNull flag is
 * stored as passed and is never derived from the value.
 */
package com.galtetia.bw.deferred;

import com.galtetia.common.util.Utility;
import com.vitria.fc.object.ORB;

import java.util.Date;

import vtRDBMSConnectorEvents.SQLDateTime;
import vtRDBMSConnectorEvents.SQLDateTimeHelper;
import vtRDBMSConnectorEvents.StmtParam;
import vtRDBMSConnectorEvents.StmtParam2;
import vtRDBMSConnectorEvents.datetype;
import vtRDBMSConnectorEvents.paramtype;

public class RDBMSConnectorUtil {
  
   private static ORB orb = ORB.init();

      
      public static StmtParam2 createParameter2 (String fieldName, String value, boolean isNull)
      {
          StmtParam2 param = new StmtParam2();
          param.columnName = fieldName;
          param.value = orb.create_any();
                                                                                
                                                                                
          // A null string is sent as an empty string, but isNull keeps the caller's value, so
          // createParameter2("c", null, false) yields a non-null empty value.
          value = value == null ? new String("") : value;
          // Inserted as a wide string here, while the positional String overload inserts a plain
          // string.
          param.value.insert_wstring(value);
          
          param.type = paramtype.IN;
          param.isNull = isNull;
          return param;
      }
  
  
  
  
    public static StmtParam createParameter (String value, boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();

  
    value = value == null ? new String("") : value;
    param.value.insert_string(value);
    
    param.type = paramtype.IN;
    param.isNull = isNull;
    return param;
  }
  
  
  public static StmtParam2 createParameter2(String fieldName, int value, boolean isNull) {
  	
    StmtParam2 param    = new StmtParam2 ();
	param.columnName = fieldName;

    param.value         = orb.create_any ();
    // An IDL long is 32 bits, so the Java int fits; the long overloads use insert_longlong for 64
    // bits.
    param.value.insert_long (value);
    param.type          = paramtype.IN;
    param.isNull        = isNull;
    return param;
  }
  
  public static StmtParam2 createParameter2 (String fieldName, float value, boolean isNull)
  {
    StmtParam2 param = new StmtParam2();
    param.columnName = fieldName;
    
    param.value = orb.create_any();
    
    // The overloads differ only in the insert call, and overload resolution picks it from the Java
    // argument type, so an int literal such as 5 takes the int path rather than float.
    param.value.insert_float(value);
    
    param.type = paramtype.IN;
    param.isNull = isNull;
    return param;
  }
  
  public static StmtParam createParameter (int value, boolean isNull)
  {
    StmtParam param    = new StmtParam ();

    param.value         = orb.create_any ();
    param.value.insert_long (value);
    param.type          = paramtype.IN;
    param.isNull        = isNull;
    return param;
  }
  
  public static StmtParam createParameter (float value, boolean isNull)
  {
    StmtParam param    = new StmtParam ();

    param.value         = orb.create_any ();
    param.value.insert_float (value);
    param.type          = paramtype.IN;
    param.isNull        = isNull;
    return param;
  }
  
  
   public static StmtParam2 createParameter2(String fieldName, long value, boolean isNull)
      {
    StmtParam2 param   = new StmtParam2();
    param.columnName = fieldName;

    param.value         = orb.create_any ();
    param.value.insert_longlong (value);
    param.type          = paramtype.IN;
    param.isNull        = isNull;
    return param;

    }
  
    public static StmtParam createParameter(long value, boolean isNull) {
      StmtParam param = new StmtParam ();
      
      param.value         = orb.create_any ();
      param.value.insert_longlong (value);
      param.type          = paramtype.IN;
      param.isNull        = isNull;
      return param;
    }
    
      public static StmtParam2 createParameter2(String fieldName, Date value, boolean isNull)
      {
              StmtParam2 param = new StmtParam2 ();
              param.columnName = fieldName;
      
      
                 // Dates are formatted to text with Utility.getFormattedDate and sent as a
                 // TIMESTAMP SQLDateTime rather than as a raw value.
                 String s_date = (Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSSSSSSSS",value));
                         
                SQLDateTime sqlDate = new SQLDateTime(s_date, datetype.TIMESTAMP);
                param.value         = orb.create_any ();
                SQLDateTimeHelper.insert (param.value, sqlDate);
                param.type          = paramtype.IN;
                param.isNull        = isNull;
      
    return param;
            }
/**
 * Positional counterpart of the Date overload of createParameter2; the same format and TIMESTAMP
 * type apply.
 */
public static StmtParam createParameter(Date date, boolean isNull) {
   StmtParam param = new StmtParam ();

      param.value = orb.create_any ();
      final String s_date = (Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSSSSSSSS",date));
      SQLDateTime sqlDate = new SQLDateTime(s_date, datetype.TIMESTAMP);
      SQLDateTimeHelper.insert (param.value, sqlDate);
      param.type          = paramtype.IN;
      param.isNull        = isNull;

      return param;
}
}
