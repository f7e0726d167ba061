/*
 * Collects agent log lines over telnet from hosts listed in settings files and raises custom
 * alerts for entries newer than the last one reported per host. Each monitor() call rereads the
 * files into cis and expands date patterns in each command. It then runs every command through one
 * TelnetHandler and parses the output with a pipe splitter. lastUpdateds holds, per host, the time
 * of the newest line alerted, and it lasts across calls on the same instance.
 */
package com.galtetia.bw.util.monitor;

import com.galtetia.common.Common;
import com.galtetia.common.handler.TelnetHandler;
import com.galtetia.common.handler.TelnetResultInfo;
import com.galtetia.common.handler.TelnetTaskInfo;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.util.Utility;
import com.galtetia.util.monitor.Configurator;
import com.galtetia.util.monitor.ISMMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class BWMAgentMonitor extends ISMMonitor
{
  String ruleid = "BWMAgentMonitor";
  String jobid  = ruleid;

  String  host_array       =  "bw-host.example";
  String  port             =  "23";
  String  user_array       =  "monitor";
  String  password_array   =  "PASSWORD_PLACEHOLDER";
  String  prompt_array     =  "@bw-host.example:/home/monitor>";
  String  timeout          =  "120";
  String  command          =  "tail -1000 | grep EIM";
  String  login_prompt     =  "login:";
  String  password_prompt  =  "assword:";

  /**
   * Maps a host name to the Date of its last alerted line, kept in memory only.
   */
  private Hashtable lastUpdateds = new Hashtable();

  public BWMAgentMonitor ()
  {
    _monitorName   = "BWMAgent";
    _componentName = "BWMAgent";
  }

  public void monitor()
  {
    loadCommandInfo();

    TelnetHandler tele = new TelnetHandler(ruleid, jobid);
    // A host that fails is logged, and the loop goes on to the next one.
    for (int i=0; i< cis.length; i++)
    {
      try
      {
        TelnetResultInfo info = tele.execute(new TelnetTaskInfo( cis[i].host,  cis[i].port,  cis[i].user,
          cis[i].password, cis[i].prompt, cis[i].timeout, cis[i].grepCommand,
          cis[i].loginPrompt, cis[i].passwordPrompt));

        checkResult(cis[i].host, info.result);
      }
      catch (Exception e)
      {
        DefaultLogger.logE(e, e.getMessage());
      }
    }
  }

  private void checkResult(String server, String str)
  {
    BufferedReader reader = new BufferedReader(new StringReader(str));
    String line = null;
    try {
      while( (line = reader.readLine()) != null) {
        System.out.println("line [" + line + "]");
        String[] array;
        // Only lines with at least 12 pipe-separated fields count as entries; other lines are
        // skipped silently.
        if((array = split(line, '|')).length >= 12) {
          String time = array[3];
          String today = Utility.formatDate("yyyyMMdd", new Date());
          // Field 3 holds only a time of day, so it is prefixed with today's date; a time that
          // fails to parse throws and stops the check of the rest of this output.
          Date updated = Utility.parseDate("yyyyMMddHHmmssSS", today + time);
          Date lastUpdated = (Date)lastUpdateds.get(server);

          // Entries at or before the last alerted time for this server are skipped, so repeated
          // tails of the same log do not alert twice.
          if(lastUpdated != null && updated.getTime()<= lastUpdated.getTime() )
          {

          }
          else
          {

            String code    = array[7];
            String id      = array[8];
            String message = array[10];
            String detail  = array[11];
            String value   = "[" + time + "]" + id + "][" + code + "][" + detail + "]";

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN ("value [" + value + "]");
            alert(_componentName, message, value, Configurator.THRESHOLD_TYPE_CUSTOM, false, null, server);

            // Updated for each alerted line, so within one output a later line carrying an earlier
            // time is also skipped.
            lastUpdateds.put(server, updated);
          }
        }
      }
    }
    catch (Exception e)
    {
      DefaultLogger.logE(e, "failed to check result");
    }
  }

  /**
   * A call to this override does nothing.
   */
  public void sendToDashboard(String name, int[] keyColumns, String[] columns, Object[][] values, boolean checkID)
  {

  }

  public static void main(String[] args)
  {
    try
    {
      Common.init();
      // A configuration failure is only logged, and the monitor still runs once.
      Configurator.configure("");
    }
    catch (Exception e)
    {
      DefaultLogger.logE(e, "failed to init configuration");
    }

    BWMAgentMonitor monitor = new BWMAgentMonitor();
    monitor.monitor();
  }

  private void loadCommandInfo()
  {
    // Without configured includes, one default settings file is read.
    if (_includes == null)
      _includes = new String[] {"/nbsrun/ism/data/telnet.info" };

    Vector v = new Vector();
    for (int i = 0; i < _includes.length; i++)
    {
      // Once shutdown is set, no further files are read and cis keeps its previous value.
      if (shutdown) return;

      try (BufferedReader br = new BufferedReader(new FileReader(new File(_includes[i]))))
      {
        String line = null;
        while ((line = br.readLine()) != null)
        {
          // Lines starting with # and blank lines are treated as comments.
          if (!line.startsWith("#") && line.trim().length() > 0)
          {
            AgentLoginSettings info = new AgentLoginSettings(this);

            // Each line needs eight comma-separated fields: host, port, user, password, login
            // prompt, password prompt, shell prompt, command. A shorter line throws, and the catch
            // below drops the rest of that file while keeping the lines already read.
            String[] parts = split(line, ',');

            info.host          = parts[0];
            info.port          = parts[1];
            info.user          = parts[2];
            info.password      = parts[3];
            info.loginPrompt   = parts[4];
            info.passwordPrompt= parts[5];
            info.prompt        = parts[6];
            info.grepCommand   = parts[7];

            info.grepCommand = generate(info.grepCommand);

            System.out.println(info.toString());
            v.add(info);
          }
        }         //end while
      }
      catch (Exception e)
      {
        DefaultLogger.logE(e, "failed to load command info");
      }
    }

    // cis is replaced on every call, so edits to the settings files take effect on the next
    // monitor() run.
    cis = (AgentLoginSettings[])v.toArray(new AgentLoginSettings[0]);
  }

  /**
   * Splits on a single character and keeps empty fields between adjacent delimiters but drops a
   * trailing empty one; "a||b|" gives ["a", "", "b"], and an empty input gives an empty array.
   */
  private String[] split(String input, char delim)
  {
    Vector v = new Vector();

    int offset = 0;
    char[] buffer = input.toCharArray();
    for (int i = 0; i < buffer.length; i++)
    {
      if (buffer[i] == delim)              // found separator
      {
        v.add(new String(buffer, offset, i - offset));
        offset = i + 1;
      }
    }
    if (offset < buffer.length)
    {
      v.add(new String(buffer, offset, buffer.length - offset));
    }
    return (String[])v.toArray(new String[0]);
  }

  // replaces each #pattern# section with the current date formatted by that pattern
  public String generate(String base)
  {
    char[] chars = base.toCharArray();
    StringBuffer capture = new StringBuffer();
    boolean started = false;

    StringBuffer ret = new StringBuffer();

    for (int i = 0; i < chars.length; i++)
    {
      if (chars[i] == _PREFIX)
      {        // found separator
        // The same character opens and closes a section; "log#yyyyMMdd#.txt" becomes log, today's
        // date and .txt, while an unclosed section as in "a#b" drops everything after the #,
        // giving "a".
        if (started)
        {
          ret.append(convert(capture.toString()));
          capture.delete(0, capture.length());
          started = false;
        }
        else
        {
          started = true;
        }
      } else if (started)
      {
        capture.append(chars[i]);
      }
      else
      {
        ret.append(chars[i]);
      }
    }
    return (ret.toString());
  }

  private String convert(String pattern)
  {
    return (Utility.formatDate(pattern, new Date()));
  }

  AgentLoginSettings[] cis = null;
  public static final char _PREFIX = '#';
  public static final char _POSTFIX = '#';
}
