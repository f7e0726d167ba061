/*
 * Returns message text by code from a resource bundle that is loaded on first use and shared
 * through a static field.
 */
package com.galtetia.bw.util;

import java.util.ResourceBundle;

public final class MessageBundle {
  private static ResourceBundle bundle;

  public static String getMessage(String messageCode) {
    
    if (bundle == null)
    {
      bundle = ResourceBundle.getBundle("com.solulink.util.rb.FissResourceBundle");
    }
    
    if (bundle != null)
      return bundle.getString(messageCode);
    else
      return messageCode;
  }


} // end of MessageBundle class
