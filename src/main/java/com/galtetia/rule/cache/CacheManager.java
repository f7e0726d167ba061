/*
 * Keeps Rule objects in memory by id on top of the database-backed manager it extends, falling
 * back on a cache miss to the rule file manager and, when the rule.cache.isremote property is
 * false, to a helper that loads the rule from the database. The constructor creates the map,
 * instantiates the helper named by the rule.cache.helper property and then calls the subclass's
 * reLink, which getRule and reload call again before reading the file manager. The map is shared
 * by every method; miss loading locks a private object while reload and remove lock the instance.
 */
package com.galtetia.rule.cache;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.entity.Rule;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.RuleDBManager;
import com.galtetia.rule.loader.RuleFileManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheManager extends RuleDBManager implements ICacheManager {
	/**
	 * Maps rule id to Rule; the unlocked fast-path reads in getRule rely on this being a
	 * concurrent map.
	 */
	protected ConcurrentHashMap table;
	protected RuleFileManagerImpl rManager;
	protected IRepositoryCacheInterface rInf;
	protected String type;
	protected String typeName;
	/**
	 * Guards miss loading in getRule only; it is not the instance monitor, so reload or remove can
	 * run while a miss is being loaded.
	 */
	private Object syncObj = new Object();
	
	public CacheManager(String tName) throws RuleInterfaceException{
		super(tName);
		table = new ConcurrentHashMap();
		initRuleCache();
		// Runs last, after both the map and the helper exist.
		reLink();
	}
	
    /**
     * 규칙캐쉬 연동 
     * @throws RuleInterfaceException
     */
    private void initRuleCache() throws RuleInterfaceException{
        // The named class needs an accessible no-argument constructor; each reflective failure
        // gets its own error code, and a class not implementing IRepositoryCacheInterface fails
        // with an unchecked ClassCastException.
        String className = Common.getProperty("rule.cache.helper");
        try {
            this.rInf = (IRepositoryCacheInterface)Class.forName(className).newInstance();
        } catch (InstantiationException e) {
            throw new RuleInterfaceException(ErrorCode.RULE_CACHE_INIT_FAIL, "rule cache class["+className+"] init failed", e);
        } catch (IllegalAccessException e) {
            throw new RuleInterfaceException(ErrorCode.RULE_CACHE_ACCESS_FAIL, "rule cache class["+className+"] init failed", e);
        } catch (ClassNotFoundException e) {
            throw new RuleInterfaceException(ErrorCode.RULE_CACHE_INF_NOT_FOUND, "rule cache class["+className+"] init failed", e);
        }
    }

	/**
	 * 통신을 통하여 처리하지 않는 로컬에서만 처리하는 방식 
	 * @param id
	 * @return
	 * @throws RuleInterfaceException
	 */
	public Rule getRuleLocal(String id) throws RuleInterfaceException{
		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(">>>>> getRule(" + id + ")"  + this.getClass().getName());
		}
		Rule rule = null;
        // Null or blank ids give null, but the lookup uses the untrimmed id, so " A" and "A" are
        // different keys.
        if(id != null && id.trim().length() > 0) {
        	rule = (Rule)table.get(id);
        	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("(Rule)table.get(id):" + rule);
			}
        }
		
		return rule;
	}

	public Rule getRule(String id) throws RuleInterfaceException{
		return getRule(id, false);
	}
	
	/**
	 * 규칙객체를 조회한다.
	 * .로컬->규칙파일 
	 * @param id
	 * @param progressLog
	 * @return
	 * @throws RuleInterfaceException
	 */
	public Rule getRule(String id, boolean progressLog) throws RuleInterfaceException{
	    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(">>>>> getRule(" + id + ")"  + this.getClass().getName());
		}
	    
		Rule rule = null;
        if(id != null && id.trim().length() > 0) {
			rule = (Rule)table.get(id);
			// Cached rules return here without taking the lock.
			if(rule != null){
			    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("getRule return local : " + rule);
				}
		        return rule;
			}
			
			synchronized(syncObj){
			    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("(Rule)table.get(id):" + rule);
				}
	
	            // rule is always null at this point and the map is not checked again under the
	            // lock, so a second miss on the same id loads the rule again and replaces the
	            // entry.
	            if(rule == null){
	                rule = (Rule)rManager.get(id, 0L);
	                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("(Rule)rManager.get(id, 0):" + rule);
					}
	
	               	if(rule == null){
	               	    // In non-remote mode the helper is asked to load the rule by type and id,
	               	    // its int result is ignored, and reLink runs before the file manager is
	               	    // asked a second time.
	               	    if(!Common.getPropertyBoolean("rule.cache.isremote")){
	               	        rInf.getRuleFromDB(type, id);
		                    reLink();
		                    rule = (Rule)rManager.get(id, 0L);
		                    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
								DefaultLogger.logT("after getRuleFromDB-(Rule)rManager.get(id, 0):" + rule);
							}
	               	    }
	                }
	                // Still not found after every source: throws with the type name and id as
	                // message arguments, and nothing is cached.
	                if(rule == null){
	                    String[] args = ExUtil.params(typeName, id);
	                    throw new RuleInterfaceException(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, ErrorMessage.getMessage(ErrorCode.RULE_FIND_FAIL_IN_REPOSITORY, args), args);
	                }
	                table.put(id, rule);
	            }	                    	            
			}
        }

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("getRule return : " + rule);
		}
		
		return rule;	    
	}
	
	/**
	 * 캐쉬와 규칙객체의 연동 처리 
	 *
	 */
	public abstract void reLink();
	
	/**
	 * 지정된 룰 ID에 해당하는 object를 다시 로딩한다.
	 * @param id
	 * @return
	 */
	public synchronized Rule reload(String id){
	    // Only ids already cached are reloaded; an uncached id returns null without reading any
	    // source.
	    Rule rule = (Rule)table.get(id);
	    if(rule != null){
		    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT(">>>>> reload(" + id + ")"  + this.getClass().getName());
			}

	        reLink();
			try{
				rule = (Rule)rManager.get(id, 0L);
				// A null from the manager drops the entry and returns null; if the manager throws,
				// the error is logged, the entry stays and the old rule is returned.
				table.remove(id);
				if(rule != null) table.put(id, rule);
			}catch(RuleInterfaceException e){
				DefaultLogger.logE(e, "failed to reload rule - " + id);
			}
	    }
	    
	    return rule;
	}
	
	public synchronized void remove(String id){
	   table.remove(id);
	}
	
	/**
	 * 현재 메모리 Table 캐쉬를 파일로 백업한다.
	 *
	 */
	public void backup(){
		String backupPath = Common.getProperty("rule.cache.backup");
		// Writes the bytes Utility.getBytes returns for the whole map to
		// <rule.cache.backup>/<tableName>, replacing any existing file; write errors are logged,
		// not thrown, and close errors are ignored.
		String backupFilePath = backupPath + "/" + tableName;

		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("backup rule cache " + backupFilePath);
		}

		if(table != null){
			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("backup rule item count " + table.size());
			}
			
			FileOutputStream os = null;
			byte[] buffer = null;
			try {
				os = new FileOutputStream(new File(backupFilePath));
				buffer = Utility.getBytes(table);
				os.write(buffer);
			} catch (Exception e) {
				DefaultLogger.logE(e, "failed to write cache to backup file ");
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
