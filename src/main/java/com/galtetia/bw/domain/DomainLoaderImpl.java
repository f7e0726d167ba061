/*
 * Reads a key=value settings file into a JNDI environment map for an LDAP directory, and turns
 * such a map into a directory Context. load fills in the provider URL, login name and decrypted
 * credentials from recognised keys. makeContext reads those same three Context keys back, so any
 * map passed to it is expected to come from load or to use the same layout. Quoted values are
 * stripped by correctPath before use, and the password value is also base64-decoded and decrypted.
 */
package com.galtetia.bw.domain;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.domain.DomainLoader;
import com.galtetia.common.route.exception.RouteException;
import com.vitria.fc.data.StringUtil;
import com.vitria.fc.directory.DirLib;
import com.vitria.security.SecurityLib;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.NamingException;

public class DomainLoaderImpl extends DomainLoader 
{
  public HashMap load (String filePath) throws RouteException
  {
    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
    {
      DefaultLogger.logN("DomainLoaderImpl.load : " + filePath);
    }

    // The LDAP context factory entry is always present. The other three entries appear only if
    // their keys occur in the file, so a missing file or key yields a smaller map rather than an
    // error.
    HashMap domainEnv = new HashMap ();
    domainEnv.put (Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
    BufferedReader br = null;
    try
    {
      br = new BufferedReader(new FileReader(filePath));

      String l = null;
      while ((l = br.readLine()) != null)
      {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        {
          DefaultLogger.logN("DomainLoaderImpl.load - Line : " + l);
        }

        // Lines whose first non-blank character is # are comment lines.
        if (l.trim().startsWith("#"))
          continue;
  
        int idx = l.indexOf("=");
        // idx > 0 skips lines without '=' and lines that start with '='. The key is not trimmed,
        // so "bw_root =x" does not match. Unknown keys are ignored, and a repeated key overwrites
        // the earlier value in the map.
        if (idx > 0)
        {
          String key  = l.substring(0, idx);
          String value = correctPath(l.substring(idx + 1));

          if (key.equalsIgnoreCase("bw_root"))
            domainEnv.put (Context.PROVIDER_URL, value);
          else if (key.equalsIgnoreCase("bw_logindn"))
            domainEnv.put (Context.SECURITY_PRINCIPAL, value);
          else if (key.equalsIgnoreCase("bw_password"))
            domainEnv.put (Context.SECURITY_CREDENTIALS, decryptPassword(value));
        }
      }
    }
    catch (Exception e)
    {
      // Any failure here, such as a missing file or a failing decryption, is only logged, and the
      // map built up to that point is still returned.
      DefaultLogger.logE (e, e.getMessage ());
    }
    finally
    {
      if (br != null)
        try { br.close(); } catch (IOException ce) {}
    }

    return domainEnv;
  }

  /**
   * Opens the directory with "simple" authentication, using the three values that load stored. The
   * password is masked in the log, and a NamingException is rethrown as a RouteException that
   * carries url and loginId.
   */
  public Context makeContext(HashMap map) throws RouteException
  {
    String url      = (String)map.get(Context.PROVIDER_URL);
    String loginId  = (String)map.get(Context.SECURITY_PRINCIPAL);
    String password = (String)map.get(Context.SECURITY_CREDENTIALS);

    if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
    {
      DefaultLogger.logN("create Context :" + url + ":" + loginId + ":" + "****" + ":");
    }

    try
    {
      return DirLib.createInitialContext (url, "simple",
                                          loginId, password);
    }
    catch (NamingException ne)
    {
      throw new RouteException(ErrorCode.ONL_ROUTE_CONTEXT_FAIL, ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_CONTEXT_FAIL, url, loginId),
                               ExUtil.params (url, loginId), ne);
    }
  }

  /**
   * Returns the text between the first and last double quote, so "abc" (with quotes) gives abc.
   * With no quote, sIdx + 1 is 0 and eIdx becomes the length, so the whole string is returned
   * unchanged.
   */
  private String correctPath(String s)
  {
    int sIdx = s.indexOf("\"");
    int eIdx = s.lastIndexOf("\"");

    if (eIdx == -1) eIdx = s.length();

    return s.substring(sIdx + 1, eIdx);
  }

  /**
   * Takes the part from '<' through '>' inclusive, base64-decodes it and passes the bytes to
   * SecurityLib for decryption. If either marker is missing, the value is logged as invalid.
   */
  private String decryptPassword (String password)
  {
    int sIdx = password.indexOf("<");
    int eIdx = password.indexOf(">");

    if ((sIdx == -1) || (eIdx == -1))
      DefaultLogger.logE("invalid password[" + password + "]");

    // get the password binary.
    // the password in config file is in base64 format.
    String passStr = password.substring(sIdx, eIdx + 1);

    byte[] encP = StringUtil.base64ToData(passStr);
    return SecurityLib.decryptPassword(encP);
  }
}
