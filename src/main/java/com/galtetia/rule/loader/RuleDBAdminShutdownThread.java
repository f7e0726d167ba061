/*
 * Thread that sends stopmonitor to the RuleDBAdmin singleton, then logs the shutdown.
 */
package com.galtetia.rule.loader;

final class RuleDBAdminShutdownThread extends Thread {

	@Override
	public final void run() {
		final RuleDBAdmin admin = RuleDBAdmin.getInstance();
        admin.executeCommand("stopmonitor");

		DBLogger.log("RuleDBAdmin shutdown !!!!");
	}
}
