/*
 * Exposes per-id transaction statistics and aggregate processing times as a JMX dynamic MBean, and
 * forwards each updated stat over UDP. Callers report work through add and update. These keep a
 * static table of TransactionStat shared by every instance, recompute the aggregates across all
 * ids, and mirror them into the properties table that getAttribute and getAttributes read.
 * register replaces properties with default values before registering under an ObjectName built
 * from the monitor name, so values set before it are overwritten. invoke dispatches the three
 * operations by name.
 */
package com.galtetia.common.mbean;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.Utility;
import com.galtetia.common.util.udp.UDPSender;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class ISMMBean implements DynamicMBean {
	/**
	 * Maps attribute name to the value getAttribute returns; setters mirror their fields here, and
	 * createObjectName replaces the whole table with string defaults.
	 */
	Hashtable properties = new Hashtable();
	AttributeList _list;
	private Date _lastupdated;
	private long _currentTotalProcessed;
	private long _currentAverageProcessed;
	private long _currentMaxProcessed;
	private long _currentMinProcessed;
	/**
	 * Keyed by transaction id; it is static, so every instance reads, updates and clears the same
	 * table.
	 */
	private static Hashtable _transactionCountPerJob = new Hashtable();
	/**
	 * When the Common properties are absent, host and port default to localhost and 9999.
	 */
	String host = Common.getProperty("common.notifier.host", "localhost");
	int port = Common.getPropertyInt("common.notifier.port", 9999);
	/**
	 * Static and created only by the first constructed instance, so the host and port of later
	 * instances are not used.
	 */
	private static UDPSender sender = null;

	public ISMMBean(String monitorName) {
		_monitorName = monitorName;
		// The package part is everything before the last dot, e.g. "a.b.Job" gives "a.b"; with no
		// dot it is empty.
		if (monitorName.lastIndexOf('.') != -1) {
			_pname = monitorName.substring(0,
					monitorName.lastIndexOf('.'));
		} else {
			_pname = "";
		}
		if(sender==null){
			sender=new UDPSender(host, port);
		}
	}
	
	public Object getAttribute(String name) throws AttributeNotFoundException, 
			MBeanException, ReflectionException {
		if(DefaultLogger.getLevel()>=DefaultLogger.TRACE){
			DefaultLogger.logT(new StringBuilder().append("__DD 20111014 getAttribute(").append(name).append(")").toString());
		}
		
		// This attribute is computed live from the shared table rather than read from properties;
		// any other name, including an unknown one, comes from properties and yields null if
		// absent.
		if("currentTransactionsPerID".equals(name)){
			return getTransactionStat(null);
		}else{			
				return properties.get(name);
		}
	}

	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for(int i=0; i<names.length; i++){
			Object value = properties.get(names[i]);
			// Every requested name gets an entry, with null when the name is unknown.
			if("currentTransactionsPerID".equals(names[i])) {
				value = getTransactionStat(null);
			}
			list.add(new Attribute(names[i], value));
		}
		return list;
	}

	public MBeanInfo getMBeanInfo() {
        MBeanAttributeInfo[] attrInfos = null;
        
		try {
			// The four arrays are parallel: index i of each describes the same attribute, so they
			// must be edited together.
			String[] attrName = {
					"lastupdated",
					"currentTotalProcessed",
					"currentAverageProcessed",
					"currentMaxProcessed",
					"currentMinProcessed",
					"currentTransactionsPerID"
					};
			String[] attrDesc = {
					"lastupdated",
					"current total call count",
					"current average processing time(ms)",
					"current max processing time(ms)",
					"current min processing time(ms)",
					"current transaction stat per id"
					};
			Method[] getAttr = {
					this.getClass().getMethod("getLastupdated"),
					this.getClass().getMethod("getCurrentTotalProcessed"),
					this.getClass().getMethod("getCurrentAverageProcessed"),
					this.getClass().getMethod("getCurrentMaxProcessed"),
					this.getClass().getMethod("getCurrentMinProcessed"),
					this.getClass().getMethod("getCurrentTransactions")
			};
			// The setters looked up are the boxed-parameter overloads, whose types match the
			// getters' return types as MBeanAttributeInfo requires.
			Method[] setAttr = {
					this.getClass().getMethod("setLastupdated", new Class[] {Date.class}),
					this.getClass().getMethod("setCurrentTotalProcessed", new Class[] {Long.class}),
					this.getClass().getMethod("setCurrentAverageProcessed", new Class[] {Long.class}),
					this.getClass().getMethod("setCurrentMaxProcessed", new Class[] {Long.class}),
					this.getClass().getMethod("setCurrentMinProcessed", new Class[] {Long.class}),
					this.getClass().getMethod("setCurrentTransactions", new Class[] {String.class})
			};
			attrInfos = new MBeanAttributeInfo[attrName.length];
			
			for(int i=0; i<setAttr.length; i++) {
				attrInfos[i] = new MBeanAttributeInfo(attrName[i], attrDesc[i], getAttr[i], setAttr[i]);
			}
       } catch (Exception e) {
           // If any lookup fails, the array stays null or partly filled and the MBeanInfo is still
           // built.
           DefaultLogger.logE(e, "failed to create MBeanAttributeInfo");
       }
        
       MBeanConstructorInfo[] contInfos = new MBeanConstructorInfo[1];
       
       try {         
           contInfos[0] = new MBeanConstructorInfo("ISMMBean", this.getClass().getConstructor(new Class[]{String.class}));
       } catch (Exception e) {
           DefaultLogger.logE(e, "failed to create MBeanConstructorInfo");
       }
       
       MBeanOperationInfo[] operInfos = null;
       try {
    	   Method[] o = {this.getClass().getMethod("getTransactionStat", new Class[] {String.class}),
    			   this.getClass().getMethod("clearTransactionStat", new Class[] {String.class}),
    			   this.getClass().getMethod("clear", new Class[] {})	   
    	   };
    	   
    	   String[] oDesc = {
    			   "get stat for a specific transaction type - integration service id",
    			   "clear stat for a specific transaction type - integration service id",
    			   "clear all records"
    	   };
    	   operInfos = new MBeanOperationInfo[o.length];
    	   for(int i=0; i<o.length; i++) {
    		   // The description comes first; the operation name and signature are taken from the
    		   // Method.
    		   operInfos [i] = new MBeanOperationInfo(oDesc[i], o[i]);
    	   }
       } catch (Exception e) {
    	   DefaultLogger.logE(e, "failed to create MBeanOperationInfo");
       }
       
       MBeanNotificationInfo[] nInfos = new MBeanNotificationInfo[0];
       
       MBeanInfo mbi = new MBeanInfo(ISMMBean.class.getName(), "ISMMBean",
    		   attrInfos, contInfos, operInfos, nInfos);
       
       return mbi;
	}

	public Object invoke(String actionName, Object[] params, String[] signature)
			throws MBeanException, ReflectionException {
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
			DefaultLogger.logN(new StringBuilder().append("actionName =[").append(actionName)
					.append(" params = [").append(params).append("] signature = [").append(signature).append("]").toString());
		}
		
		// Operations are matched by name; only the first parameter is used, cast to String, and a
		// missing one selects every id.
		if("getTransactionStat".equals(actionName)){
			if(params!=null && params.length>0){
				return getTransactionStat((String)params[0]);
			}else{
				return getTransactionStat(null);
			}
		}
		else if("clearTransactionStat".equals(actionName)){
			if(params!=null && params.length>0){
				return clearTransactionStat((String)params[0]);
			}else{
				return clearTransactionStat(null);
			}
		}else if("clear".equals(actionName)){
			clear();
			return "cleared...";
		}
		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
			DefaultLogger.logN(new StringBuilder().append("action name not found[").append(actionName).append("]").toString());
		}
		// An unknown action returns a message instead of throwing ReflectionException.
		return new StringBuilder().append("action name not found[").append(actionName).append("]").toString();
	}
	
	public void setAttribute(Attribute attributes) throws AttributeNotFoundException, 
		InvalidAttributeValueException, MBeanException, ReflectionException {
		String name = attributes.getName();
		// The value is cast to String before storing, while setAttributes stores any object;
		// neither updates the backing fields.
		String value = (String) attributes.getValue();
		properties.put(name, value);
	}

	public AttributeList setAttributes(AttributeList list) {
		if(list==null){
			return list;
		}
		int size = list.size();
		Object object;
		for(int i=0; i<size; i++){
			// Entries that are not Attribute instances are skipped, and the list is returned as
			// given.
			if((object=list.get(i)) instanceof Attribute){
				String name = ((Attribute)object).getName();
				Object value = ((Attribute)object).getValue();
				properties.put(name, value);
			}
		}
		return list;
	}
	
	public String getTransactionStat(String id){
		// A null or blank id lists every stat; otherwise keys are scanned for an exact, untrimmed
		// match.
		if(id!=null && id.trim().length()>0){
			String key;
			TransactionStat stat;
			Enumeration keys = _transactionCountPerJob.keys();
			while(keys.hasMoreElements()){
				key=(String)keys.nextElement();
				if(key.equals(id)){
					stat=(TransactionStat)_transactionCountPerJob.get(key);
					return stat.toString();
				}
			}
			return new StringBuilder().append("id not found[").append(id).append("]").toString();
		}else{
			TransactionStat stat;
			String key;
			// Each stat is wrapped in brackets in Hashtable enumeration order, and an empty table
			// gives an empty string.
			StringBuffer buff = new StringBuffer();
			Enumeration keys = _transactionCountPerJob.keys();
			while(keys.hasMoreElements()){
				key = (String)keys.nextElement();
				stat = (TransactionStat)_transactionCountPerJob.get(key);
				buff.append("[");
				buff.append(stat.toString());
				buff.append("]");
			}
			return buff.toString();
		}
	}
	public String clearTransactionStat(String id){
		// A null or blank id clears every id; a non-blank id removes only an exact match.
		if(id!=null && id.trim().length()>0){
			String key;
			Enumeration keys = _transactionCountPerJob.keys();
			while(keys.hasMoreElements()){
				key=(String)keys.nextElement();
				if(key.equals(id)){
					_transactionCountPerJob.remove(key);
					return new StringBuilder().append("id[").append(id).append("] cleared").toString();
				}
			}
			return new StringBuilder().append("id not found[").append(id).append("]").toString();
		}else{
			_transactionCountPerJob.clear();
			return "cleared all transactions";
		}
	}
	public void clear(){
		// Clears the shared table for all instances, then resets the aggregates to zero and stamps
		// the current time.
		_transactionCountPerJob.clear();
		setCurrentAverageProcessed(0L);
		setCurrentTotalProcessed(0L);
		setCurrentMaxProcessed(0L);
		setCurrentMinProcessed(0L);
		setLastupdated(new Date());
	}
	
	private ObjectName createObjectName() {
		try {
			// The defaults are strings, while the setters later store Long and Date values.
			properties = new Hashtable();
			properties.put("lastupdated", Utility.getFormattedDate("yyyyMMdd HH:mm:ss", new Date()));
			properties.put("currentTotalProcessed", "0");
			properties.put("currentAverageProcessed", "0.0");
			properties.put("currentMaxProcessed", "0.0");
			properties.put("currentMinProcessed", "0.0");
			properties.put("currentTransactionsPerID", "");
			
			// E.g. monitorName "a.b.Job" gives "a.b:type=a.b.Job"; with no dot the domain part is
			// empty.
			String objectNameText = _pname
					+ ":type=" + _monitorName;
			
			if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
				DefaultLogger.logN(new StringBuilder().append("object name to be assigned is [")
					.append(objectNameText).append("]").toString());
			}
			
			return new ObjectName(objectNameText);
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to create ObjectName");
		}

		// Null is returned only when building the name failed, after logging.
		return null;
	}

	public void register() {

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();

		if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
			DefaultLogger.logN(new StringBuilder().append("mbean server instance - ").append(server).toString());
		}

		try {
			ObjectName objectName = createObjectName();
			try {
				// Probes for an existing bean; if one is already registered under this name, the
				// method returns without registering this instance.
				server.getMBeanInfo(objectName);
			} catch (InstanceNotFoundException e) {
				// not registered yet
				server.registerMBean(this, objectName);
				if(DefaultLogger.getLevel()>=DefaultLogger.NORMAL){
					DefaultLogger.logN(new StringBuilder().append("mbean registered ").append(_monitorName).toString());
				}
				return;
			}
		} catch (Exception e) {
			DefaultLogger.logE(e, "failed to register MBean");
		}

	}

	public Long getCurrentTotalProcessed() {
		return new Long(_currentTotalProcessed);
	}
	public Long getCurrentAverageProcessed() {
		return new Long(_currentAverageProcessed);
	}
	public Long getCurrentMaxProcessed() {
		return new Long(_currentMaxProcessed);
	}
	public Long getCurrentMinProcessed() {
		return new Long(_currentMinProcessed);
	}
	public String getCurrentTransactions(){
		return getTransactionStat(null);
	}
	/**
	 * Stores nothing; it only gives the attribute a setter for getMBeanInfo.
	 */
	public void setCurrentTransactions(String value){
	}
	
	private String _monitorName;
	private String _pname;

	public void setCurrentAverageProcessed(long currentAverageProcessed) {
		this._currentAverageProcessed = currentAverageProcessed;
		properties.put("currentAverageProcessed", new Long(_currentAverageProcessed));
	}
	
	/**
	 * The boxed overloads are the ones getMBeanInfo binds; a null argument throws
	 * NullPointerException on unboxing.
	 */
	public void setCurrentAverageProcessed(Long currentAverageProcessed) {
		this._currentAverageProcessed = currentAverageProcessed.longValue();
		properties.put("currentAverageProcessed", new Long(_currentAverageProcessed));
	}

	public void setCurrentTotalProcessed(long currentTotalProcessed) {
		this._currentTotalProcessed = currentTotalProcessed;
		properties.put("currentTotalProcessed", new Long(_currentTotalProcessed));
	}
	
	public void setCurrentTotalProcessed(Long currentTotalProcessed) {
		this._currentTotalProcessed = currentTotalProcessed.longValue();
		properties.put("currentTotalProcessed", new Long(_currentTotalProcessed));
	}

	public void setCurrentMinProcessed(long currentMinProcessed) {
		this._currentMinProcessed = currentMinProcessed;
		properties.put("currentMinProcessed", new Long(_currentMinProcessed));
	}
	
	public void setCurrentMinProcessed(Long currentMinProcessed) {
		this._currentMinProcessed = currentMinProcessed.longValue();
		properties.put("currentMinProcessed", new Long(_currentMinProcessed));
	}

	public void setCurrentMaxProcessed(long currentMaxProcessed) {
		this._currentMaxProcessed = currentMaxProcessed;
		properties.put("currentMaxProcessed", new Long(_currentMaxProcessed));
	}
	
	public void setCurrentMaxProcessed(Long currentMaxProcessed) {
		this._currentMaxProcessed = currentMaxProcessed.longValue();
		properties.put("currentMaxProcessed", new Long(_currentMaxProcessed));
	}

	public void setLastupdated(Date lastupdated) {
		this._lastupdated = lastupdated;
		properties.put("lastupdated", _lastupdated);
	}

	public Date getLastupdated() {
		if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE){
				DefaultLogger.logV(new StringBuilder().append("ISMMBean.getLastupdated invoked[").append(_lastupdated).append("]").toString());				
		}
		return _lastupdated;
	}
	
	public void add(String id, int type) {
		
		// Only a new entry takes the given type, and an existing one keeps its own. The id must be
		// non-null because Hashtable rejects null keys.
		TransactionStat value = (TransactionStat) _transactionCountPerJob.get(id);
		if(value==null){
			value = new TransactionStat();
			value.type = type;
		}
		value.id = id;
		_transactionCountPerJob.put(id, value);
	}
	public void update(String id, long processed, long recordCount, long failed) {
		
		TransactionStat value = (TransactionStat) _transactionCountPerJob.get(id);
		if(value==null){
			// An id never passed to add starts here with type 0.
			value = new TransactionStat();
		}
			// The count is bumped before the average is recomputed, so the formula below sees the
			// new total. Only update counts a call; add just registers the id and its type.
			value.calledCount++;
		// lastStat is a fresh snapshot of this call alone: a count of 1, its processing time as
		// the average, its record count, and a 1 in the succeeded or failed field.
		value.lastStat = new TransactionStat();
		value.lastStat.id = id;
		value.lastStat.calledCount = 1;
		value.lastStat.average = processed;
		value.lastStat.recordCount = recordCount;
		
		
		value.id = id;
		// Integer running mean: with average 100 over 2 prior calls and processed 130, the count
		// becomes 3 and the average (100*2+130)/3 = 110.
		value.average = ((value.average*(value.calledCount-1))+processed) / value.calledCount;
		if(value.max < processed){
			value.max = processed;
		}
		// a min of 0 means no value recorded yet
		if(value.min>processed || value.min==0){
			value.min = processed;
		}
		value.recordCount += recordCount; 
		// failedCount grows by the number failed, but succeededCount grows by one per call.
		if(failed != 0){
			value.failedCount += failed;
			value.lastStat.failedCount = 1;
		}else{
			value.succeededCount += 1;
			value.lastStat.succeededCount = 1;
		}
		value.lastUpdated = System.currentTimeMillis();
		
		setLastupdated(new Date());

		// Putting before the aggregate loop makes the size below at least one on this path, so the
		// division is not by zero.
		_transactionCountPerJob.put(id, value);
		
		// aggregate over all transaction ids
		Enumeration keys = _transactionCountPerJob.keys();
		long average=0;
		long calledCount=0;
		long min=0;
		long max=0;
		String key = null;
		TransactionStat stat;
		int transactionCountPerJob = _transactionCountPerJob.size();
		while(keys.hasMoreElements()){
			key=(String)keys.nextElement();
			stat=(TransactionStat)_transactionCountPerJob.get(key);
			// The aggregate average is the unweighted mean of per-id averages: ids averaging 100
			// and 50 give 75 whatever their call counts.
			average=average+stat.average;
			calledCount = calledCount+stat.calledCount;
			if(max<stat.max){
				max=stat.max;
			}
			// Zero counts as unset here too, so an id whose min is 0 does not pin the aggregate
			// min at 0 once another min has been taken.
			if(min>stat.min||min==0){
				min=stat.min;
			}
		}
		setCurrentAverageProcessed(average/transactionCountPerJob);
		setCurrentTotalProcessed(calledCount);
		setCurrentMinProcessed(min);
		setCurrentMaxProcessed(max);

		// Sends the bytes Utility.getBytes produces for this id's stat through the shared sender.
		if(sender!=null){
			sender.send(Utility.getBytes(value));
		}
		if(DefaultLogger.getLevel()>=DefaultLogger.VERBOSE){
			DefaultLogger.logV(new StringBuilder().append("ISMMBean.update - current stat [").append(value).append("]").toString());
		}
	}
}
