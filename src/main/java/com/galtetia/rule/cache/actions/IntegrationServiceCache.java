/*
 * Wires CacheManager to the IntegrationServiceAction type like the other action caches, and adds a
 * license gate on reads. getRule compares the stored rule count with the service limit read from
 * the license file named by the common.license property, then delegates to CacheManager.getRule;
 * save only delegates.
 */
package com.galtetia.rule.cache.actions;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.license.LicenseException;
import com.galtetia.common.license.LicenseReader;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.CacheManager;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.IntegrationServiceManager;

public final class IntegrationServiceCache extends CacheManager {

	/**
	 * Shared by every instance; set true only when the limit is at least 999999, after which
	 * getRule skips the license check from then on.
	 */
	private static boolean licensed = false;

	public IntegrationServiceCache(String ruleName) throws RuleInterfaceException {
		super(ruleName);
		type = "com.galtetia.rule.repository.action.IntegrationServiceAction";
		typeName = "IntegrationService";
	}

	@Override
	public final void reLink() {
		rManager = new IntegrationServiceManager(null);
	}

	@Override
	public final void save(String ruleName, long lastModifyTs, Object rule) throws ISMException {
		super.save(ruleName, lastModifyTs, rule);
	}

	@Override
	public final Rule getRule(String key) throws RuleInterfaceException {
		if (!licensed) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Check license ....");
			}

			int maxSM = 0;
			int currentSM = 0;
			String licenseFilePath = Common.getProperty("common.license");
			try {
				maxSM = LicenseReader.getServiceLimitation(licenseFilePath);
				if (maxSM >= 999999) { // 如果是999999，密钥永远有效
					licensed = true;
				}

				if (!licensed) {

					// Example: limit 10 with 11 stored rules; if key is among them the count drops
					// to 10 and the read passes, otherwise 11 > 10 raises error 6001.
					currentSM = super.countRules();

					if (super.ruleExists(key)) {
						// so rule exists, minus it.
						currentSM -= 1;
					}

					if (currentSM > maxSM) {
						throw new RuleInterfaceException(6001,
								"current service count reached max service count");
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
							DefaultLogger.logV("Licensed maximum service count {}, current service count {}. ", maxSM,
									currentSM);
						}
					}
				}

			} catch (LicenseException e) {
				// A failure reading the license becomes error 6002 and no rule is returned.
				throw new RuleInterfaceException(6002, e);
			}
		}
		return super.getRule(key);
	}
}
