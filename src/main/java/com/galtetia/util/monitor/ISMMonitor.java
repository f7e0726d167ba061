/*
 * Base for scheduled monitors that run on a java.util.Timer and turn measured values into
 * notifications. init stores the filters and alert beans, refreshes the beans from Configurator,
 * loads the notifiers and registers a MonitorMBean; run then calls the subclass's monitor() once
 * per timer tick until shutdown, a stopped status or the loop limit ends it. Subclasses report
 * values through alert(), which selects the alert beans whose component, target and threshold type
 * fit and hands each to noti(). noti() asks AlertTicketManager whether to issue a ticket, builds a
 * TransportObject and passes it to notifyTo(), which sends it to the notifiers.
 */
package com.galtetia.util.monitor;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.logger.Log4Jennifer;
import com.galtetia.util.monitor.bean.AlertBean;
import com.galtetia.util.monitor.bean.NotifierBean;
import com.galtetia.util.monitor.dashboard.NullDashboard;
import com.galtetia.util.monitor.notify.NotifierFactory;
import com.galtetia.util.monitor.notify.TransportObject;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Date;

/**
 * monitor base class.
 */
public abstract class ISMMonitor extends java.util.TimerTask
{
	public static final String	NORMAL		= "0";
	public static final String	ABNORMAL	= "1";

	/**
	 * Parallel to messages and messages_ko: getString finds a key's index here and reads the
	 * template at the same index, so all three arrays must keep the same order and length.
	 */
	private static String[]		keys			=
													{ "count.over.threshold", "count.under.threshold", "time.over.threshold", "time.under.threshold", "value.over.threshold", "value.under.threshold", "process.notrunning", "process.recovered" };

	private static String[]		messages		=
													{ "%S exceeds threshold count %S", "%S recovered under threshold count %S", "%S exceeds threshold time %S", "%S recovered under threshold time %S", "%S exceeds threshold value %S", "%S recovered under threshold value %S", "process is not running", "process is recovered" };

	/**
	 * Used instead of messages when the JVM's user.language property is "ko".
	 */
	private static String[]		messages_ko	=
													{ "%S 임계치 갯수 초과 %S", "%S 임계치 개수 이하로 정상화 %S", "%S 임계치 시간 초과 %S", "%S 임계치 시간 이하로 정상화 %S", "%S 임계치 값 포함 %S", "%S 임계치 값 정상화 %S", "프로세스 다운", "프로세스 복구" };

	protected String[]			_excludes;
	protected String[]			_includes;
	protected String			_targetId;
	protected String			_alertId;
	protected AlertBean[]		_alerts;
	protected NotifierBean[]	_notifiers;
	public String				_extra;
	/**
	 * Maximum number of monitor() cycles; 0 means no limit, as checked in run.
	 */
	protected int				_loopcount;
	protected boolean			_running		= true;
	protected int				_timeout;

	public String				_componentName;
	public String				_monitorName;

	private boolean				_enabled;
	/**
	 * Counts the ticks that run has checked against _loopcount; it is only advanced while
	 * _loopcount is non-zero.
	 */
	private int					_current_loop_count;

	/**
	 * Static, so setting it to true stops every monitor instance on its next tick.
	 */
	public static boolean		shutdown		= false;
	/**
	 * Only init creates this, so run and the status checks need init to have been called first.
	 */
	private MonitorMBean		mbean			= null;

	/**
	 * Shortcut for a count-type, non-recovered alert with no custom message, tagged with this
	 * machine's host name.
	 */
	public void alert(String componentName, String target, Object alertValue)
	{
		alert(componentName, target, alertValue, Configurator.THRESHOLD_TYPE_COUNT, false, null, getHost());
	}

	public void alert(String componentName, String target, Object alertValue, int type, boolean recovered, String message)
	{
		alert(componentName, target, alertValue, type, recovered, message, getHost());
	}

	/**
	 * Each alert bean is tried in turn and any number of beans may fire for one call. A bean must
	 * name the same component; a target of "COMMON" matches any target. Otherwise target type 1
	 * rejects an exact match and accepts a target lacking the name, type 2 accepts a target
	 * containing it, and an exact match of any other type passes straight on. For count and time
	 * types alertValue must be a Double; for value and custom types it must be a String.
	 */
	public void alert(String componentName, String target, Object alertValue, int type, boolean recovered, String message, String host)
	{
		String notiName = null;
		for (int i = 0; i < _alerts.length; i++)
		{
			String anotiName = null;
			if ((anotiName = _alerts[i].getComponent()) == null)
			{
				DefaultLogger.logW("component is null.");
				continue;
			}
			else if (!anotiName.equals(componentName))
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT(componentName + " is not same with " + anotiName);
				}
				continue;
			}
			notiName = _alerts[i].getTarget();
			// a COMMON target applies to every target
			if (!notiName.equals("COMMON"))
			{
				boolean matched = false;
				int notiType = _alerts[i].getTargetType();
				if (notiName.equals(target))
				{
					if (notiType == 1)
					{
						if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
						{
							DefaultLogger.logT(_alerts[i].getId() + " " + notiName + " is same with " + target + " and type is negative ");
						}
						continue;
					}
				}
				else
				{
					// A comma-separated target list passes if any one entry decides it. Example:
					// list "db, web" with type 2 and target "db-main" matches because "db" is a
					// substring.
					if (notiName.indexOf(",") != -1)
					{
						String[] names = notiName.split(",");
						for (int j = 0; j < names.length; j++)
						{
							if (target.indexOf(names[j].trim()) != -1)
							{ // found
								if (notiType == 2)
								{
									matched = true;
									if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
									{
										DefaultLogger.logT(_alerts[i].getId() + " " + target + " contains " + names[j] + " and type is positive");
									}
								}
							}
							else
							{// not found
								if (notiType == 1)
								{
									matched = true;
									if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
									{
										DefaultLogger.logT(_alerts[i].getId() + " " + target + " doesn't contains " + names[j] + " and type is negative");
									}
								}
							}
						}
					}
					else if (target.indexOf(notiName.trim()) != -1)
					{ // found
						if (notiType == 2)
						{
							if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
							{
								DefaultLogger.logT(_alerts[i].getId() + " " + target + " contains " + notiName);
							}
							matched = true;
						}
					}
					else
					{// not found
						if (notiType == 1)
						{
							matched = true;
							if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
							{
								DefaultLogger.logT(_alerts[i].getId() + " " + target + " doesn't contains " + notiName + " and type is negative");
							}
						}
					}
					// Reached only when the bean's name differs from the target; an exact name
					// match skips this check.
					if (!matched)
					{
						if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
						{
							DefaultLogger.logT(_alerts[i].getId() + " " + notiName + " is not same with " + target);
						}
						continue;
					}
				}
			}

			int aType = _alerts[i].getThresholdType();
			String aValue = _alerts[i].getThreshold();
			String aName = _alerts[i].getId();

			// A bean fires only for the threshold type the caller reported, so a count value never
			// triggers a time bean.
			if (aType != type)
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT(_alerts[i].getId() + " " + notiName + " alert type is different " + aType + " vs " + type);
				}
				continue;
			}

			if (aType == Configurator.THRESHOLD_TYPE_COUNT)
			{
				double doubleValue = ((Double) alertValue).doubleValue();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				{
					DefaultLogger.logV("count type. compare input value with alert threshold " + doubleValue + " vs " + aValue);
				}
				// The threshold text is parsed as an int, so it must be a whole number. Example:
				// value 12.0 against "10" yields "12.0 exceeds threshold count 10" and a
				// notification carrying the caller's recovered flag.
				if (doubleValue > Integer.parseInt(aValue))
				{
					String mString = getString("count.over.threshold", new String[]
					{ doubleValue + "", aValue + "" });
					if (message != null)
					{
						mString = message;
					}
					noti(target, i, mString, recovered, _alerts[i], host);
					DefaultLogger.logN("count[" + aName + "]error ....[" + target + "][" + doubleValue + "] exceeded the threshold " + aValue + "," + recovered);
				}
				else
				{
					String mString = getString("count.under.threshold", new String[]
					{ doubleValue + "", aValue + "" });
					if (message != null)
					{
						mString = message;
					}
					// Values at or under the threshold are always sent as recovered; noti drops
					// such a notification when no ticket is open for the target.
					noti(target, i, mString, true, _alerts[i], host);
					DefaultLogger.logN("count[" + aName + "]error ....[" + target + "][" + doubleValue + "] decreased the threshold " + aValue);
				}
			}
			else
			{
				int ttype = aType;
				if (ttype == Configurator.THRESHOLD_TYPE_TIME)
				{
					double doubleValue = ((Double) alertValue).doubleValue();
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					{
						DefaultLogger.logV("time type. compare input value with alert threshold " + doubleValue + " vs " + aValue);
					}
					if (doubleValue > Integer.parseInt(aValue))
					{
						String mString = getString("time.over.threshold", new String[]
						{ doubleValue + "", aValue + "" });
						if (message != null)
						{
							mString = message;
						}
						noti(target, i, mString, recovered, _alerts[i], host);
						DefaultLogger.logN("time[" + aName + "]error ....[" + target + "][" + doubleValue + "] exceeded the timeout " + aValue + "," + recovered);
					}
					else
					{
						String mString = getString("time.under.threshold", new String[]
						{ doubleValue + "", aValue + "" });
						if (message != null)
						{
							mString = message;
						}
						noti(target, i, mString, true, _alerts[i], host);
						DefaultLogger.logN("time[" + aName + "]error ....[" + target + "][" + doubleValue + "] decreased under the timeout " + aValue);
					}
				}
				if (ttype == Configurator.THRESHOLD_TYPE_VALUE)
				{
					String sString = (String) alertValue;
					// Fires when the reported string occurs anywhere inside the threshold text; no
					// recovery message is sent for this type.
					if (aValue.indexOf(sString) != -1)
					{
						String mString = getString("value.over.threshold", new String[]
						{ sString + "", aValue + "" });
						if (message != null)
						{
							mString = message;
						}
						noti(target, i, mString, recovered, _alerts[i], host);
						DefaultLogger.logN("value[" + aName + "]error ....[" + target + "][" + sString + "] matched the threshold value " + aValue);
					}
				}
				if (ttype == Configurator.THRESHOLD_TYPE_CUSTOM)
				{
					String name = aName;
					// For custom types the caller's message replaces the value itself and becomes
					// the notification text.
					if (message != null)
					{
						alertValue = message;
					}
					noti(target, i, (String) alertValue, recovered, _alerts[i], host);
					DefaultLogger.logN("value[" + name + "]error ....[" + target + "][" + (String) alertValue + "] matched the threshold value " + aValue);
				}
			}
		}
	}

	/**
	 * Same as the three-argument form, but the notification is tagged with the given host.
	 */
	public void alert(String componentName, String target, Object alertValue, String host)
	{
		alert(componentName, target, alertValue, Configurator.THRESHOLD_TYPE_COUNT, false, null, host);
	}

	public void cancle()
	{
		super.cancel();
	}

	/**
	 * Must run before the timer schedules the task, because run and the status checks rely on the
	 * MBean created here.
	 */
	public void init(int loopcount, AlertBean[] beans, String[] exclusion, String[] inclusion, String extra, boolean enabled)
	{
		this._loopcount = loopcount;
		this._excludes = exclusion;
		this._includes = inclusion;
		this._alerts = beans;
		this._extra = extra;
		this._enabled = enabled;

		AlertBean[] mng_alerts = Configurator.getAlerts();

		// Walks the configured list once and advances j only on an id match, so a passed-in bean
		// is replaced by a clone of its configured copy only when the beans appear in the same
		// relative order as in Configurator; any left unmatched keep the objects passed in.
		for (int m = 0, j = 0; m < mng_alerts.length && j < _alerts.length; m++)
		{
			if (mng_alerts[m].getId().equals(_alerts[j].getId()))
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN("_alerts[" + j + "] [as[" + m + "][" + _alerts[j].getId() + "]");
				}
				_alerts[j] = (AlertBean) mng_alerts[m].clone();
				j++;
			}
		}

		// register notifier
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("get notifier list.... in ISM Monitor");
		}
		_notifiers = Configurator.getNotifiers();
		for (int i = 0; i < _notifiers.length; i++)
		{
			com.galtetia.util.monitor.bean.NotifierBean b = _notifiers[i];
			// Notifiers flagged for auto start are obtained from the factory now rather than on
			// their first alert.
			if (b.autoStart())
			{
				NotifierFactory.getNotifier(b);
			}
		}
		mbean = new MonitorMBean(getClass().getName());
		mbean.register();
		// A disabled monitor is registered with the stopped status, so run returns at once until
		// the status is changed through the MBean.
		if (!_enabled)
		{
			mbean.setStatus(MonitorMBean.stoppedStatus);
		}
	}

	public abstract void monitor();

	/**
	 * With no notifier list on the alert every configured notifier receives the object; otherwise
	 * only those whose names equal a trimmed list entry. The factory is queried for each notifier
	 * even when it is then skipped.
	 */
	public void notifyTo(TransportObject o, AlertBean alertBean)
	{
		String[] targetNames = null;

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			DefaultLogger.logN("check if alert " + alertBean.getName() + " contains specific notifier [" + alertBean.getNotifier() + "]");
		}
		if (alertBean.getNotifier() != null && alertBean.getNotifier().trim().length() > 0)
		{
			String notifier = alertBean.getNotifier();
			targetNames = notifier.split(",");
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("found specific notifier for alert " + alertBean.getName() + " " + notifier);
			}
		}
		for (int i = 0; i < _notifiers.length; i++)
		{

			com.galtetia.util.monitor.notify.Notifier notifier = NotifierFactory.getNotifier(_notifiers[i]);
			if (targetNames != null)
			{
				String name = _notifiers[i].getName();
				boolean match = false;
				for (int j = 0; j < targetNames.length; j++)
				{
					if (targetNames[j].trim().equals(name))
					{
						match = true;
						break;
					}
					else
					{
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
						{
							DefaultLogger.logN("notifier name is different - " + targetNames[j] + ":" + name);
						}
					}
				}
				if (!match)
				{
					continue;
				}
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN("notify to " + _notifiers[i].getName());
			}
			notifier.notify(o);
		}
	}

	/**
	 * runs one monitoring cycle unless the monitor is shut down, stopped or past its loop count.
	 */
	@Override
	public void run()
	{

		// Checked first, so a shutdown cancels the task even if it is already stopped or has
		// exceeded its loop count.
		if (shutdown)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			{
				DefaultLogger.logN(_monitorName + " shutdown signal on. stop monitoring");
			}
			cancel();
			_running = false;
			mbean.setStatus("stopped");
			return;
		}

		// A stopped status only skips the cycle without cancelling the task, so resetting the
		// status through the MBean resumes monitoring on a later tick.
		if (MonitorMBean.stoppedStatus.equals(mbean.getStatus()))
		{
			_running = false;
			return;
		}

		if (_loopcount != 0)
		{
			// Pre-increment means a limit of 3 allows three monitor() calls; the fourth tick sees
			// 3 < 4 and cancels.
			if (_loopcount < (++_current_loop_count))
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				{
					DefaultLogger.logN(_monitorName + " reached max loop count. stop monitoring..");
				}
				cancel();
				_running = false;
				mbean.setStatus("stopped");
				return;
			}
		}

		try
		{
			this.monitor();
			// Recorded only after a cycle completes without throwing.
			mbean.setLastupdated(new Date());
		}
		catch (Throwable e)
		{
			DefaultLogger.logE(e, "failed to run monitor[" + _monitorName + "]");
		}
	}

	public boolean running()
	{
		return _running;
	}

	public abstract void sendToDashboard(String monitorId, int[] persistent_store, String[] columns, Object[][] list, boolean firstSession);

	/**
	 * Appends a "message" entry after the bean's own name/value pairs; each value must be non-null
	 * because its runtime class is taken as the parameter type.
	 */
	private TransportObject createObject(String[] names, Object[] values, String message)
	{

		String[] mNames =
		{ "message" };
		String[] names_ = new String[names.length + mNames.length];
		System.arraycopy(names, 0, names_, 0, names.length);
		System.arraycopy(mNames, 0, names_, names.length, mNames.length);

		Object[] mValues =
		{ message };
		Object[] values_ = new Object[values.length + mValues.length];
		System.arraycopy(values, 0, values_, 0, values.length);
		System.arraycopy(mValues, 0, values_, values.length, mValues.length);

		TransportObject o = new TransportObject();
		for (int i = 0; i < names_.length; i++)
		{
			o.addParameter(names_[i], values_[i].getClass(), values_[i]);
		}
		return o;
	}

	/**
	 * Unknown keys give an empty string. Each value replaces the next "%S" in order, e.g. values
	 * {"12.0","10"} on "%S exceeds threshold count %S" give "12.0 exceeds threshold count 10".
	 */
	private String getString(String key, String[] values)
	{
		String answer = "";
		String lg = System.getProperty("user.language");
		String[] targetMessages = messages;
		if ("ko".equals(lg))
		{
			targetMessages = messages_ko;
		}
		for (int i = 0; i < keys.length; i++)
		{
			if (keys[i].equals(key))
			{
				answer = targetMessages[i];
				break;
			}
		}
		for (int i = 0; i < values.length; i++)
		{
			answer = answer.replaceFirst("%S", values[i]);
		}
		return answer;
	}

	/**
	 * send to notifiers.
	 */
	private void noti(String name, int i, String message, boolean recovered, AlertBean alertBean, String host)
	{
		// Works on a clone so setting the target, recovered flag and host does not change the
		// configured bean shared by later alerts.
		AlertBean m = (AlertBean) _alerts[i].clone();
		m.setEComponentName(name);
		m.setRecovered(recovered);
		if (host != null)
		{
			m.setHostName(host);
		}
		String[] names = m.getNames();
		Object[] values = m.getValues();

		AlertTicketManager manager = AlertTicketManager.getInstance();
		AlertBean t = manager.findTicket(name, m.getId());
		// A recovery with no open ticket for this target and alert has nothing to clear, so it is
		// dropped without notifying.
		if (t == null && recovered)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
			{
				DefaultLogger.logV(name + "," + m.getId() + " is not in the ticket list and recovered. skip notification");
			}
			return;
		}

		// The ticket manager decides whether this alert is new enough to send; release is called
		// right after, before any notifier is reached.
		boolean issued = manager.issueTicket(m);
		AlertTicketManager.release();
		if (!issued)
		{
			return;
		}

		TransportObject o = createObject(names, values, message);
		notifyTo(o, alertBean);
	}

	/**
	 * A HOST system property takes precedence over the resolved local host name; on any failure
	 * the result is "localhost".
	 */
	protected String getHost()
	{
		String host = "";
		try
		{
			if (System.getProperty("HOST") != null)
			{
				host = System.getProperty("HOST");
			}
			else
			{
				host = InetAddress.getLocalHost().getHostName();
			}
		}
		catch (Exception e)
		{
			DefaultLogger.logE(e, "failed to get hostname");
			host = "localhost";
		}
		return host;
	}

	/**
	 * The key is ignored; the headers always come from NullDashboard.
	 */
	protected String[][] getList(String key)
	{
		new NullDashboard();
		return NullDashboard.getHeaders();
	}

	/**
	 * check if key contains string in exclusion list.
	 * 
	 * @param key
	 * @return
	 */
	public boolean isExcluded(String key)
	{
		// An empty or missing exclusion list excludes nothing.
		if (_excludes == null || _excludes.length <= 0)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			{
				DefaultLogger.logT("exclude value is null");
			}
			return false;
		}

		for (int i = 0; i < _excludes.length; i++)
		{
			// An empty entry ends the scan with false, so entries after it are never tested.
			if (_excludes[i].length() <= 0)
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("exclude value is null");
				}
				return false;
			}

			// Exclusion is by substring: key "db-main" is excluded by entry "main".
			if (key.indexOf(_excludes[i]) != -1)
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("[" + key + "][" + _excludes[i] + "] is in exclude list");
				}
				return true;
			}
			else
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("[" + key + "]dosn't contains [" + _excludes[i] + "] filter ");
				}
			}
		}
		return false;
	}

	/**
	 * check if key contains string in inclusion
	 * 
	 */
	protected boolean isIncluded(String key)
	{
		// An empty or missing inclusion list includes every key, and an empty entry also returns
		// true at once.
		if (_includes == null || _includes.length <= 0)
		{
			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
			{
				DefaultLogger.logT("include list is null");
			}
			return true;
		}

		for (int i = 0; i < _includes.length; i++)
		{
			if (_includes[i].length() <= 0)
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("include value is null");
				}
				return true;
			}

			if (key.indexOf(_includes[i]) != -1)
			{
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
				{
					DefaultLogger.logT("[" + key + "][" + _includes[i] + "] is in include list");
				}
				return true;
			}
		}
		return false;
	}

	protected void log4Jennifer()
	{
		Log4Jennifer.INFID(_componentName);
	}

	/**
	 * Looks up each name with getDeclaredField on the instance's runtime class, so only fields
	 * declared by that exact class are found. The first lookup or set that throws is logged and
	 * ends the loop, leaving later fields unset.
	 */
	protected void setValue(String[] fieldNames, Object[] fieldValues, Object instance)
	{
		try
		{
			for (int i = 0; i < fieldNames.length; i++)
			{
				Field field = instance.getClass().getDeclaredField(fieldNames[i]);
				if (field != null)
				{
					if (!field.isAccessible())
					{
						field.setAccessible(true);
					}
					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					{
						if (fieldValues[i] == null)
						{
							DefaultLogger.logV("value for field " + field.getName() + "is null");
						}
						else
						{
							DefaultLogger.logV("set value for " + field.getName() + "[" + fieldValues[i] + "]");
						}
					}
					if (field.getType().isPrimitive())
					{
						if (field.getType().equals(Integer.class))
						{
							field.set(instance, new Integer(fieldValues[i].toString()));
						}
					}
					else
					{
						// A null value leaves the field's current value unchanged.
						if (fieldValues[i] == null)
						{
							if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							{
								DefaultLogger.logV("field " + field.getName() + " is null");
							}
						}
						else
						{
							field.set(instance, fieldValues[i]);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			DefaultLogger.logE(e, "failed to set value");
		}
	}
}
