/*
 * Adapts the generic DeferredManager to a process-model context. init applies the inherited
 * transactionTimeout to the context's transaction manager and records the current transaction's
 * string form. The factory methods supply the queue router, RMI router, result logger and retry
 * thread. Job state (business date, interval, sequence, job order) is written into the dfd_bpo
 * given to the two-argument constructor; the one-argument constructor leaves it null. Rollback is
 * done by asking the context to skip.
 */
package com.galtetia.bw.deferred;

import com.galtetia.bw.router.deferred.OpRouterImpl;
import com.galtetia.bw.router.deferred.QueueRouter;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.deferred.exception.DeferredException;
import com.galtetia.deferred.logger.DFDResultLogger;
import com.galtetia.deferred.manager.DeferredManager;
import com.galtetia.deferred.process.RetryThread;
import com.galtetia.deferred.routing.DFDRouter;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.services.jta.ThreadXid;

import dfd.dfd_bpo;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class BWDeferredManager extends DeferredManager {
	private ProcessModelContext _ctx = null;
	private dfd_bpo _myBPO = null;
	private String xid = null;

	public BWDeferredManager(final ProcessModelContext ctx) {
		super(ctx.getProjectName());
		_ctx = ctx;
	}

	public BWDeferredManager(final ProcessModelContext ctx, final dfd_bpo bpo) {
		super(ctx.getProjectName());
		_ctx = ctx;
		_myBPO = bpo;
	}

	@Override
	public void init(final String arg) throws Exception {
		// Parent initialization runs first; the timeout block below reads transactionTimeout
		// afterwards.
		super.init(arg);
		try {
			final TransactionManager tm = _ctx.getTransactionManager();
			final int org_tout = ThreadXid.getTransactionTimeout();

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV("set target transaction timeout from " + org_tout
						+ " to " + transactionTimeout + "sec");
			tm.setTransactionTimeout(transactionTimeout);
			final int tout = ThreadXid.getTransactionTimeout();
			DefaultLogger.logN("target transaction timeout changed from " + org_tout
					+ " to " + tout + "sec");
			final Transaction txn = tm.getTransaction();
			// xid is used only in the rollback log message.
			xid = txn.toString();
		} catch (final Exception e) {
			DefaultLogger.logE(e, "failed to set transaction timeout...");
		}
	}

	@Override
	protected DFDRouter makeQueueRouter() {
		return new QueueRouter();
	}

	@Override
	protected DFDRouter makeRMIRouter() {
		return new OpRouterImpl();
	}

	protected DFDResultLogger makeResultLogger() {
		return BWDFDResultLogger.getInstance();
	}

	@Override
	protected RetryThread makeRetryThread(final String appId, final String ruleId,
			final int delay) {
		return new BWRetryThread(appId, ruleId, delay);
	}

	@Override
	protected void rollback() throws Exception {
		DefaultLogger.logN("user requested rollback for " + xid);
		// Rollback is delegated to the context's skip instead of throwing.
		_ctx.skip();
	}

	protected void setNextBizDate(final String positionName,
			final String nextBizDate) throws DeferredException {
		super.setNextBizDate(positionName, nextBizDate);
		_myBPO.biz_date(nextBizDate);
	}

	protected void setNextInterval(final int nextInterval) {
		_myBPO.interval(nextInterval);
	}

	protected void setNextSequence(String sequence) {
		String custominitval = getCustomInitValueExists(_myBPO.ruleId());
		// A zero sequence is replaced by the rule's custom initial value when one exists and is
		// not blank. For example, "0" with custom value "100" stores "100", while "5" is stored as
		// is.
		if ("0".equals(sequence) && custominitval != null
				&& custominitval.trim().length() > 0) {
			_myBPO.current_sequence(custominitval);
		} else
			_myBPO.current_sequence(sequence);
	}

	@Override
	public int getJobOrder() {
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			DefaultLogger.logV("get job order from bpo" + _myBPO.status());
		return _myBPO.status();
	}

	@Override
	public void setJobOrder(final int status) {
		// The int is narrowed to short, so values outside the short range wrap.
		_myBPO.status((short) status);
		DefaultLogger.logN("set job order to bpo" + _myBPO.status());
	}

}
