/*
 * Turns the details of one processed transaction into an ONLINE_LOG record and hands it to a
 * subclass, which decides where records go through sendLog or notifyError. Every send overload
 * funnels into the one taking errbiz. That overload builds the record with makeObject and times
 * the delivery. The overload taking a Hashtable first rebuilds the exception with a localized
 * message. The server and model names, set by a constructor or setModelInfo, are state shared by
 * all calls and stamped onto every record, so they should be set before sending.
 */
package com.galtetia.online.log;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.online.source.exception.SourceException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.lang.time.FastDateFormat;

public abstract class LogAgent
{

    public static final String STEP_R01 = "R01";
    public static final String STEP_R03 = "R03";
    public static final String STEP_S02 = "S02";
    public static final String STEP_S04 = "S04";
    public static final String STEP_E01 = "E01";
    public static final String STEP_E02 = "E02";
    public static final String STEP_E03 = "E03";
    public static final String STEP_E04 = "E04";
    /**
     * FastDateFormat instances are thread-safe, so one static formatter per pattern serves every
     * agent. The day pattern yields 8 digits, and the full pattern yields 17 digits down to
     * milliseconds.
     */
    private static FastDateFormat DATE_FORMAY_YMD = FastDateFormat.getInstance("yyyyMMdd");
    private static FastDateFormat DATE_FORMAY_FULL_DATE = FastDateFormat.getInstance("yyyyMMddHHmmssSSS");
    private String _modelNM;
    private String _svrNM;

    public String getModelName()
    {
        return _modelNM;
    }

    public String getServerName()
    {
        return _svrNM;
    }

    public LogAgent()
    {
        _modelNM = "<NONE>";
        _svrNM = "<ISM>";
    }

    /**
     * Starts from the same defaults as the no-argument constructor and then overwrites both, so
     * null arguments leave null names on later records.
     */
    public LogAgent(String server_name, String model_name)
    {
        _modelNM = "<NONE>";
        _svrNM = "<ISM>";
        _svrNM = server_name;
        _modelNM = model_name;
    }

    /**
     * Returns null when neither a message log nor a transaction log is wanted; otherwise it fills
     * a new record. The record is marked as an error when an exception is given. It is also marked
     * when the online.log.showbizerror property is on and errbiz has non-blank text; in that case
     * the common business error code replaces the exception's code.
     */
    public ONLINE_LOG makeObject(String service_id, boolean hasMessageLog, boolean hasTransactionLog, String grpco_c, String xid, String svc_cd, long start_dt, long finish_dt, 
            String flag, int errcnt, String errmc, byte body[], ISMException exception, int server_num, String errbiz)
    {
        ONLINE_LOG tlog = null;
        if(hasMessageLog || hasTransactionLog)
        {
            tlog = new ONLINE_LOG();
            if(exception != null)
            {
                tlog._IS_ERROR = true;
                tlog._PROC_ERR_C = (new StringBuilder()).append(exception.getErrorCode()).toString();
                tlog._PROC_ERR_MSG = exception.toString();
                // The exception is kept as is only if check_serialization accepts it. Otherwise a
                // plain Exception holding its class name and message, joined by a colon, is stored
                // instead, so the record stays serializable.
                if(check_serialization(exception))
                {
                    tlog._exception = exception;
                } else
                {
                    tlog._exception = new Exception((new StringBuilder()).append(exception.getClass().getName()).append(":").append(exception.getMessage()).toString());
                }
            }
            boolean sendErrorCodeOfBizErr = Common.getPropertyBoolean("online.log.showbizerror");
            if(sendErrorCodeOfBizErr && errbiz != null && errbiz.trim().length() > 0)
            {
                tlog._IS_ERROR = true;
                tlog._PROC_ERR_C = Integer.toString(ErrorCode.ONL_COMMON_BIZ_ERRORCODE);
            }
            tlog._hasMessageLog = hasMessageLog;
            tlog._hasTransactionLog = hasTransactionLog;
            // a service code equal to the interface id is not logged
            if(service_id != null && svc_cd != null && service_id.trim().equals(svc_cd.trim()))
                svc_cd = "";
            // The start time feeds both the day-only processing date and the full start timestamp,
            // while the finish time gives the completion timestamp.
            tlog._PROC_DT = DATE_FORMAY_YMD.format(new Date(start_dt));
            tlog._INTF_ID = service_id;
            tlog._GLOB_ID = grpco_c;
            tlog._SVC_CD = svc_cd;
            tlog._XID_NM = xid;
            // The group-company name field gets the service code after the blanking above, so it
            // is empty whenever the service code matched the interface id.
            tlog._GRPCO_C_NM = svc_cd;
            tlog._SVR_NM = _svrNM;
            tlog._EAI_MDEL_ID = _modelNM;
            tlog._PROC_STT_ILSI = DATE_FORMAY_FULL_DATE.format(new Date(start_dt));
            tlog._PROC_CPLT_ILSI = DATE_FORMAY_FULL_DATE.format(new Date(finish_dt));
            tlog._PROC_STEP = flag;
            tlog._PROC_SEQ = errcnt;
            tlog._PROC_CTNT = errmc;
            // With the online.log.binary property on, the raw body bytes are stored whatever
            // hasMessageLog says. Otherwise the body is decoded with the platform default charset
            // only for message logs, so body must be non-null in that case or new String throws
            // NullPointerException.
            boolean isByte = Common.getPropertyBoolean("online.log.binary");
            if(isByte)
                tlog._MSG_ALL_BYTES = body;
            else
                tlog._MSG_ALL = hasMessageLog ? new String(body) : "";
            tlog._SVR_INDEX = server_num;
            tlog._PROC_ERR_BIZ = errbiz;
        }
        return tlog;
    }

    /**
     * Builds the record the same way as send, reordering the arguments to match makeObject, but
     * hands it to notifyError with no null check.
     */
    public void notifyErr(String service_id, boolean hasMessageLog, boolean hasTransactionLog, String grpco_c, String svc_cd, String xid, String flag, long start_dt, long finish_dt, 
            String errmc, int errcnt, String errbiz, byte body[], ISMException exception, 
            int digit, int server_num)
    {
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("LogAgent notifyError started");
        if(exception == null && !hasMessageLog && !hasTransactionLog && DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN((new StringBuilder()).append("no notifyError InterfaceID:").append(service_id).toString());
        notifyError(makeObject(service_id, hasMessageLog, hasTransactionLog, grpco_c, xid, svc_cd, start_dt, finish_dt, flag, errcnt, errmc, body, exception, server_num, errbiz));
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV("LogAgent notifyError ended");
    }

    /**
     * Implementations must accept a null record, which notifyErr passes whenever both log flags
     * are false.
     */
    public abstract void notifyError(ONLINE_LOG onlinelog);

    public void send(String service_id, boolean hasMessageLog, boolean hasTransactionLog, String grpco_c, String svc_cd, String xid, long start_dt, long finish_dt, 
            String flag, int errcnt, String errmc, byte body[], ISMException exception, int server_num)
    {
        // Delegates with conv set to true; the next overload then delegates with an empty errbiz,
        // so the business error override in makeObject never applies on this path.
        send(service_id, hasMessageLog, hasTransactionLog, grpco_c, svc_cd, xid, start_dt, finish_dt, flag, errcnt, errmc, body, exception, server_num, true);
    }

    public void send(String service_id, boolean hasMessageLog, boolean hasTransactionLog, String grpco_c, String svc_cd, String xid, long start_dt, long finish_dt, 
            String flag, int errcnt, String errmc, byte body[], ISMException exception, int server_num, boolean conv)
    {
        send(service_id, hasMessageLog, hasTransactionLog, grpco_c, svc_cd, xid, start_dt, finish_dt, flag, errcnt, errmc, body, exception, server_num, "");
    }

    /**
     * Main send path: it builds the record and passes it to sendLog only when the record is
     * non-null. It logs start and end stamps at verbose level. It warns when the whole call,
     * sendLog included, takes more than 100 ms; for example, a start of 1000 and an end of 1150
     * give 150 and a warning.
     */
    public void send(String service_id, boolean hasMessageLog, boolean hasTransactionLog, String grpco_c, String svc_cd, String xid, long start_dt, long finish_dt, 
            String action, int seq, String ctnt, byte body[], ISMException exception, int server_index, String errbiz)
    {
        ONLINE_LOG logrel = null;
        long s = System.currentTimeMillis();
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV((new StringBuilder()).append("[").append(grpco_c).append("] LogAgent send started ").append(s).toString());
        // Warns when there is nothing to log; makeObject still runs and returns null, so sendLog
        // is skipped.
        if(exception == null && !hasMessageLog && !hasTransactionLog && DefaultLogger.getLevel() > 0)
            DefaultLogger.logW((new StringBuilder()).append("no log data IntegrationServiceID:").append(service_id).toString());
        logrel = makeObject(service_id, hasMessageLog, hasTransactionLog, grpco_c, xid, svc_cd, start_dt, finish_dt, action, seq, ctnt, body, exception, server_index, errbiz);
        if(logrel != null)
            sendLog(logrel);
        long e = System.currentTimeMillis();
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
            DefaultLogger.logV((new StringBuilder()).append("[").append(grpco_c).append("] LogAgent send ended ").append(e).toString());
        long t = e - s;
        if(t > 100L && DefaultLogger.getLevel() > 0)
            DefaultLogger.logW((new StringBuilder()).append("[").append(grpco_c).append("] LogAgent send time : ").append(t).toString());
    }

    /**
     * The byte array errmc is the message body, and errmc1 is the content text. When an exception
     * is present, it is replaced by a SourceException with the same code and cause. Its message is
     * looked up by code, lang and the exception's parameters, and is trimmed only when a body is
     * given.
     */
    public void send(String service_id, boolean hasMessageLog, boolean hasTransactionLog, String grpco_c, String svc_cd, String xid, long start_dt, long finish_dt, 
            String flag, int errcnt, String errmc1, byte errmc[], ISMException exception, int server_index, String errbiz, Hashtable lang)
    {
        if(exception != null)
        {
            String msg = ErrorMessage.getMessage(exception.getErrorCode(), lang, exception.getParams());
            if(errmc == null)
                exception = new SourceException(exception.getErrorCode(), msg, exception.getCause());
            else
                exception = new SourceException(exception.getErrorCode(), msg.trim(), exception.getCause());
            DefaultLogger.logE((new StringBuilder()).append("exception is not null : ").append(exception.getMessage()).toString());
        } else
        {
            DefaultLogger.logV("exception is null");
        }
        send(service_id, hasMessageLog, hasTransactionLog, grpco_c, svc_cd, xid, start_dt, finish_dt, flag, errcnt, errmc1, errmc, exception, server_index, errbiz);
    }

    public abstract void sendLog(ONLINE_LOG ilog);

    /**
     * Takes the server name from the local host name, falling back to <ISM> when the host cannot
     * be resolved.
     */
    public void setModelInfo(String model_name)
    {
        try
        {
            _svrNM = InetAddress.getLocalHost().getHostName();
        }
        catch(UnknownHostException e)
        {
            _svrNM = "<ISM>";
        }
        _modelNM = model_name;
    }

    public void setModelInfo(String server_name, String model_name)
    {
        _svrNM = server_name;
        _modelNM = model_name;
    }

    /**
     * Recursively checks whether obj and the values of its own declared fields (not inherited
     * ones) are Serializable. Null counts as serializable. Non-null String, Long, Integer, Double,
     * Float and Boolean values are accepted without descent, and any other non-null field value
     * must pass the same check.
     */
    private boolean check_serialization(Object obj)
    {
        if(obj == null)
            return true;
        if(obj instanceof Serializable)
        {
            // public final classes are treated as not serializable
            if(obj.getClass().getModifiers() == 17)
                return false;
            Field fields[] = obj.getClass().getDeclaredFields();
            boolean result = true;
            for(int i = 0; i < fields.length; i++)
                try
                {
                    // Private fields are opened with setAccessible so their values can be read. A
                    // failure on one field is logged and that field is skipped, leaving result as
                    // it was.
                    if(!fields[i].isAccessible())
                        fields[i].setAccessible(true);
                    Object sub = fields[i].get(obj);
                    if(sub != null)
                    {
                        if(!sub.getClass().isPrimitive() && sub.getClass() != Long.class && sub.getClass() != String.class && sub.getClass() != java.lang.Integer.class && sub.getClass() != java.lang.Double.class && sub.getClass() != java.lang.Float.class && sub.getClass() != java.lang.Boolean.class)
                        {
                            result = check_serialization(sub);
                            // Returns false as soon as one field value fails the recursive check,
                            // without looking at the remaining fields.
                            if(!result)
                                return result;
                            if(!(sub instanceof Serializable))
                                result = false;
                        }
                    }
                }
                catch(Exception e)
                {
                    DefaultLogger.logE(e, "failed to check serializable object");
                }

            return result;
        } else
        {
            return false;
        }
    }
}
