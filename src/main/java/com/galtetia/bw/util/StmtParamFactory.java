package com.galtetia.bw.util;

import com.galtetia.common.database.CacheKey;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.vitria.fc.object.ORB;

import java.sql.Timestamp;
import java.util.Date;

import vtEvents.byteArrayHelper;

import vtRDBMSConnectorEvents.SQLDateTime;
import vtRDBMSConnectorEvents.SQLDateTimeHelper;
import vtRDBMSConnectorEvents.StmtParam;
import vtRDBMSConnectorEvents.datetype;
import vtRDBMSConnectorEvents.paramtype;

public final class StmtParamFactory
{
  /**
   * One ORB is shared by every parameter created here.
   */
  private static   ORB orb   = ORB.init();
  /**
   * create input type parameter
   * @param s string param, an empty string is used when null
   * @param isNull null flag, if the param is null
   * @return param input param from string
   */
  public static StmtParam createParam(String s,  boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();
    // Null becomes an empty string because the value must always be inserted; isNull alone marks a
    // SQL NULL.
    if (s == null) s = new String("");
    param.value.insert_string(s);
    param.type = paramtype.IN;
    param.isNull = isNull;
    
    return param;
  }
  
  /**
   * create input type parameter
   * @param key cache key param
   * @return param input param from cache key
   */
  public static StmtParam createParam(CacheKey key, boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();

    // The key text goes in as a wide string, unlike the plain string overload.
    if (key == null) key = new CacheKey("");
    
    param.value.insert_wstring(key.getKey());
    param.type = paramtype.IN;
    param.isNull = isNull;
    
    return param;
  }

  /**
   * create input type parameter
   * @return param input param from byte array
   */
  public static StmtParam createParam(byte[] ba, boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();

    // A null array becomes a zero-length one so there is always a value to insert.
    if (ba == null) ba = new byte[0];
    
    byteArrayHelper.insert(param.value, ba);
    param.type = paramtype.IN;
    param.isNull = isNull;

    return param;
  } 

  /**
   * create input type parameter
   * @param n integer param
   * @param isNull null flag, if the param is null
   * @return param input param from integer
   */
  public static StmtParam createParam(int n, boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();
    // The IDL long type is 32 bits, matching a Java int.
    param.value.insert_long(n);
    param.type = paramtype.IN;
    param.isNull = isNull;
    return param;
  }

  /**
   * create input type parameter
   * @param f float param
   * @param isNull null flag, if the param is null
   * @return param input param from float
   */
  public static StmtParam createParam(float f, boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();
    param.value.insert_float(f);
    param.type = paramtype.IN;
    param.isNull = isNull;
    return param;
  }

  /**
   * create input type parameter
   * @param l long param
   * @param isNull null flag, if the param is null
   * @return param input param from long
   */
  public static StmtParam createParam(long l, boolean isNull)
  {
    StmtParam param = new StmtParam();
    param.value = orb.create_any();
    // The IDL longlong type carries the full 64 bits of a Java long.
    param.value.insert_longlong(l);
    param.type = paramtype.IN;
    param.isNull = isNull;
    return param;
  }

  /**
   * create input type parameter
   * @param d date param
   * @param isNull null flag, if the param is null
   * @return param input param from date
   */
  public static StmtParam createParam(Date d, boolean isNull)
  {
    StmtParam p = new StmtParam();
    p.value = orb.create_any();

    String datestr;
    // A Timestamp is formatted with nine fraction digits to keep nanosecond precision; other dates
    // use milliseconds, e.g. "2000-01-01 12:00:00.123".
    if (d instanceof Timestamp)
    {
      datestr = Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSSSSSSSS", d);
    }
    else
    {
      datestr = Utility.getFormattedDate("yyyy-MM-dd HH:mm:ss.SSS", d);
    }

    if(DefaultLogger.getLevel()>=DefaultLogger.TRACE)
    {
      DefaultLogger.logT("date string value is [" + datestr + "]");
    }
    // Both formats are sent as TIMESTAMP type.
    SQLDateTime sqldate = new SQLDateTime(datestr, datetype.TIMESTAMP);

    SQLDateTimeHelper.insert(p.value, sqldate);
    
    p.type = paramtype.IN;
    p.isNull = isNull;
    
    return p;
  }
  
}
