/*
 * Adapts DeferredProcessor to a process-model context. On construction it logs the event id,
 * registers a BWTxnSynchronization with the current transaction and sets a timeout if the current
 * one is zero. It then builds target actions that reach the target by reflection on the supplied
 * object. DB targets use JDBCTargetAction unless the JCT flag is set, in which case a
 * BWTargetAction or configured subclass is bound to the object's getOutPort method; messages use
 * BWSocketTargetAction. Rollback aborts the context and rethrows the error as a dfd
 * RollbackException carrying the ISM error code.
 */
package com.galtetia.bw.deferred;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.deferred.action.MessageTargetAction;
import com.galtetia.deferred.action.db.DBTargetAction;
import com.galtetia.deferred.action.db.JDBCTargetAction;
import com.galtetia.deferred.process.DeferredProcessor;
import com.vitria.bpe.process.ProcessModelContext;
import com.vitria.services.jta.ThreadXid;

import dfd.RollbackException;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class BWDeferredProcessor extends DeferredProcessor {

	private Object _obj = null;
	private ProcessModelContext _ctx = null;

	public BWDeferredProcessor(final ProcessModelContext ctx, final Object obj) {
		super(ctx.getProjectName());
		_ctx = ctx;
		byte[] idx = _ctx.getEvent().getEventIdentifier();
		// new String(idx) decodes the identifier bytes with the platform default charset.
		DefaultLogger.logN("processing event id {}", new String(idx));
		_obj = obj;
		// init reads _ctx, so it is called only after the fields are assigned.
		init();
	}

	protected void init() {
		try {
			final TransactionManager tm = _ctx.getTransactionManager();
			final int org_tout = ThreadXid.getTransactionTimeout();
			DefaultLogger.logN("target transaction timeout  is " + org_tout + "sec");

			final Transaction txn = _ctx.getTransactionManager().getTransaction();
			// xid is an inherited field; here it takes the transaction's string form.
			xid = txn.toString();
			txn.registerSynchronization(new BWTxnSynchronization(_ctx
					.getTransactionManager(), txn));

			// Only a timeout of zero is replaced by _transaction_timeout; a nonzero timeout is
			// left as it is.
			if (org_tout == 0) {
				tm.setTransactionTimeout(_transaction_timeout);
				final int tout = ThreadXid.getTransactionTimeout();
				DefaultLogger.logN("target transaction timeout changed from " + org_tout
						+ " to " + tout + "sec");
			}

		} catch (final Exception e) {
			DefaultLogger.logE(e, "failed to set transaction timeout...");
		}
	}

	protected DBTargetAction makeDBTargetAction(final String targetAction,
			final boolean isJCT) {
		if (!isJCT) {
			return new JDBCTargetAction();
		}

		DBTargetAction action = null;
		try {
			// The configured class must be a BWTargetAction; a load failure or a failed cast falls
			// back to the base BWTargetAction.
			action = (BWTargetAction) ISMClassLoader.newInstance(targetAction);
		} catch (final Exception e) {
			DefaultLogger
					.logE(e, "failed to load TargetAction class[" + targetAction
							+ "]. Check ism.xml TargetAction property");
			action = new BWTargetAction();
		}
		((BWTargetAction) action).setContext(_ctx);
		((BWTargetAction) action).setTargetMethod(_obj, "getOutPort");
		return action;
	}

	/**
	 * Differs from makeDBTargetAction in three ways: isJCT is ignored, the class is loaded with
	 * Class.forName, and getOutTxn is bound instead of getOutPort.
	 */
	protected DBTargetAction makeDBTargetAction2(final String targetAction,
			final boolean isJCT) {

		DBTargetAction action = null;
		try {
			action = (BWTargetAction) Class.forName(targetAction).newInstance();
		} catch (final Exception e) {
			DefaultLogger
					.logE(e, "failed to load TargetAction class[" + targetAction
							+ "]. Check ism.xml TargetAction property");
			action = new BWTargetAction();
		}
		((BWTargetAction) action).setContext(_ctx);
		((BWTargetAction) action).setTargetMethod(_obj, "getOutTxn");
		return action;
	}

	protected MessageTargetAction makeMessageTargetAction(
			final String targetAction, final boolean isJCT) {
		MessageTargetAction action = null;
		// The class name is fixed; the targetAction argument is not consulted.
		String actionName = "com.galtetia.bw.deferred.BWSocketTargetAction";

		try {
			action = (BWSocketTargetAction) Class.forName(actionName).newInstance();
		} catch (final Exception e) {
			DefaultLogger.logE(e, "failed to load TargetAction class[" + actionName
					+ "]. Check ism.xml TargetAction property");
			action = new BWSocketTargetAction();
		}
		((BWSocketTargetAction) action).setContext(_ctx);
		((BWSocketTargetAction) action).setTargetMethod(_obj, "getOutPort");
		return action;
	}

	protected void rollback(final Exception e) throws Exception {
		try {
			// Abort failures are discarded so the original error is still rethrown.
			_ctx.abort();
		} catch (final Exception e1) {
		} // ignore exception

		// Non-ISM exceptions report error code 0. The message and cause of e are carried over, but
		// e itself is not chained.
		int err_code = 0;
		final String msg = e.getMessage();
		final Throwable cause = e.getCause();
		if (e instanceof ISMException) {
			err_code = ((ISMException) e).getErrorCode();
		}
		final RollbackException ex = new RollbackException(String.valueOf(err_code), msg);
		ex.initCause(cause);
		throw ex;
	}

}
