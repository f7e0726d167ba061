/*
 * Keeps a per-system count of in-flight calls in a static table keyed by AppSystem id. acquire
 * adds one and release subtracts one through the synchronized adjust, and systems without a
 * positive call limit are skipped entirely.
 */
package com.galtetia.online.target.callLimit;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.AppSystem;

import java.util.Hashtable;

public final class CallLimit {
  private static Hashtable limits = new Hashtable();

  public static void acquire(AppSystem anAppSystem) throws ISMException {
    if (anAppSystem == null || anAppSystem.getCallLimit() <= 0) return;
    adjust(anAppSystem, 1);
  }

  public static void release(AppSystem anAppSystem) {
    if (anAppSystem == null || anAppSystem.getCallLimit() <= 0) return;

    try {
      // Any exception is logged rather than rethrown, so release never throws.
      adjust(anAppSystem, -1);
    } catch (Exception ex) {
      DefaultLogger.logE(ex, "Exception in CallLimit.remove");
    }
  }

  private static synchronized void adjust(AppSystem anAppSystem, int aDelta) throws ISMException {
    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT(">CallLimit.change(AppSystem, IntegerationService, int) start : " + String.valueOf(aDelta));
    Integer ai = null;
    boolean isExceed = false;
    int current = 0;
    if (anAppSystem != null && anAppSystem.getCallLimit() > 0) {
      ai = (Integer) limits.remove(anAppSystem.getId());
      // A missing entry counts as zero.
      if (ai == null) ai = new Integer(0);
      current = ai.intValue();

      if (aDelta > 0) {
        // The count is still raised before the exception is thrown; e.g. limit 2 with 2 calls
        // becomes 3 and acquire fails.
        if (current >= anAppSystem.getCallLimit()) {
          isExceed = true;
        }
      }

      ai = new Integer(ai.intValue() + aDelta);
      // a count that drops to zero is removed from the table
      if (ai.intValue() != 0) limits.put(anAppSystem.getId(), ai);

      if (isExceed) {
        throw new ISMException(ErrorCode.ONL_TGT_OVER_CALL_LIMIT, new String[] { anAppSystem.getCallLimit() + "" });
      }
    }

    if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("<CallLimit.change(AppSystem, IntegerationService, int) end");
  }

}
