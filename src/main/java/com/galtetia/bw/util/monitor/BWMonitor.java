/*
 * Base for the BW monitors, with a helper that reads VTPARAMS and a small message table whose
 * templates fill %S placeholders. getString picks English or Korean templates from the JVM's
 * user.language and looks up the key by its position in keys.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.bw.util.AdminUtil;
import com.galtetia.common.util.Utility;
import com.galtetia.util.monitor.ISMMonitor;
import com.vitria.roi.javanative.XportNative;

import java.nio.CharBuffer;

public abstract class BWMonitor extends ISMMonitor
{
  public static String getVtparams()
  {
    // The value must contain '='; only the part after the first '=' and before any second one is
    // used, and a value without '=' throws.
    String line = XportNative.Obj().getenv("VTPARAMS");
    String[] array = null;

    array = line.split("=");

    char[] chars = array[1].toCharArray();
    // A value over 1024 characters overflows the buffer and throws.
    CharBuffer buffer = CharBuffer.allocate(1024);
    for (int i = 0; i < chars.length; i++)
    {
      // drop double quotes around the value
      if (chars[i] != 0x22) buffer.put(chars[i]);
    }
    buffer.flip();
    // For a value of X="abc" the result is abc.
    return (buffer.toString().trim());
  }

  protected AdminUtil _util = null;
  protected String getString(String key, String value)
  {
    String ret = "";
    String korean = "ko";
    String language = System.getProperty("user.language");

    String[] messages = this.messages;
    if (korean.equals(language))
    {
      messages = messages_ko;
    }

    // An unknown key leaves ret empty, so the call returns an empty string.
    for (int i = 0; i < keys.length; i++)
    {
      if (keys[i].equals(key))
      {
        ret = messages[i];
      }
    }

    ret = Utility.replaceAll(ret, "%S", value);
    return ret;
  }

  protected String getString(String key, String[] value)
  {
    String ret = "";
    String korean = "ko";
    String language = System.getProperty("user.language");

    String[] messages = this.messages;
    if (korean.equals(language))
    {
      messages = messages_ko;
    }

    for (int i = 0; i < keys.length; i++)
    {
      if (keys[i].equals(key))
      {
        ret = messages[i];
      }
    }

    String retString = ret;
    // Values are applied in order, and a null array returns the template unchanged.
    for (int i = 0; value != null && i < value.length; i++)
    {
      retString = Utility.replaceAll(retString, "%S", value[i]);
    }

    return retString;
  }

  /**
   * keys, messages and messages_ko are parallel arrays, so index i of each belongs together.
   */
  private String[] keys = {
    "project.start",
    "project.down",
    "project.notfound",
    "project.partial",
    "project.unknown",
    "ldap.communication.error"
  };

  private String[] messages = {
    "%S is started",
    "%S is down",
    "%S is not found",
    "%S is partially started",
    "%S is in unknown status",
    "ldap communication failed.[%S][%S]"
  };

  private String[] messages_ko = {
    "%S 정상 복구",
    "%S 장애 발생",
    "%S 존재하지 않습니다.",
    "%S 일부 장애",
    "%S 알수 없는 상태",
    "ldap인터페이스에 실패[%S][%S]"
  };
}
