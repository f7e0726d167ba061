package com.galtetia.online.parser;

import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.ConnectionManager2;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser2;
import com.galtetia.common.message.parser.exception.InputParseException;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.data.FieldGroupMap;

import java.sql.PreparedStatement;
import java.util.Date;

/**
 * default parser for unknown type
 * this class works like below,
 * 1. when first created, it loads parser information.
 * 2. save parser information into parserInfos variable, this is not changed till class is destoryed
 * 3. when applyHeader is called, it evaluates current message and updates information from parserInfos
 * to parserInfo
 */
public class RealtimeInputParser extends IParser2 {
	
	public static String connectorKey = "CONNECTOR";
	
	// length of message header
	protected int headerLength;
	// message read from header
	// read headerLength from input message
	// message information here are filled out and valid only when applyHeader is called
	// applyHeader will evaluate message and find matching message type from parserInfos array
	// when message matches it, update parserInfo and set field values/headerLength/header
	protected ParserMessageType parserInfo = null;
	// parser information about message from repository
	// array that holds information about message type
	// read once message type when first created
	// maybe read several times when message is not setup
	private ParserInfoLoader parserInfoLoader = ParserInfoLoader.getInstance();
	// this message represents header portion - not including body
	// just filled out by copying
	protected byte[] header;
	// base field name
	public static String nodeKey = "NODE";
	public static String gidKey = "GID";
	public static String reqKey = "REQ";
	public static String resultKey = "RESULT";
	public static String ridKey = "RID";
	public static String serviceKey = "SERVICE";
	// synchronous = Synchronous, Asynchronous
	public static String syncKey = "SYNC";
	// values of the result field that mean success
	public static String[] successCodes = {"S", "0"};
	private static String[] asyncCodes = {"A"};
	public static String[] syncCodes = {"S"};
	// values of the request field that mean a returned message
	public static String[] returnCodes = {"R"};
	// fields that describe error code and message
	// update values of these fields when exception is happened and returned
	private static String errorCodeKey = "ERRORCODE";
	private static String errorMessageKey = "ERRORMESSAGE";
	// this is used when exepction is not specialized ISMException
	private static int defaultErrorCode = 5599;
	// error code
	// field is not found in the matched parser information
	private static int noMatchTypeCode = 5503;
	private static int parserInfosMissingCode = 5501;
	// system can't determine type of message.
	// one has to create single ParserMessageType entry at database
	private static int messageTypeNotSetCode = 5502;

	/**
	 * set if match not found and there are only one entry in parser info
	 */
	private boolean useDefaultParserInfo = false;
	
	public RealtimeInputParser() {
	}
	
	/**
	 * not supported - always returns null
	 */
	public Message aggMessages(Message message, Message[] msgs) {
		return null;
	}

	/**
	 * returns message that replies to this message
	 * by default, returns same message with content nullified
	 */
	public Message getAckMessage(Message message) {
		message.getMessage();
		message.setMessage(null);
		return message;
	}

	/**
	 * returns error code from a business module
	 */
	@Override
	public String getBizErrorCode(Message message) {
    	try {
    		// The parse result is discarded and parse failures are ignored. This call only
    		// refreshes parserInfo and header.
    		this.matchParserInfo(message.getMessage());
    	} catch (InputParseException exp) {
    		
    	}
    	
		return null;
	}

	/**
	 * gets connector id
	 */
	public int getConnectorID(Message arg0) throws InputParseException {
		return 0;
	}

	/**
	 * returns error message
	 */
	public byte[] getErrorMessage() {
		return getErrorMessage(new Exception("Unknown Error"));
	}
	public byte[] getErrorMessage(String errorMessage) {
		return getErrorMessage(new Exception(errorMessage));
	}
	public byte[] getErrorMessage(Throwable baseThrowable) {
		Throwable t = Utility.findCause(baseThrowable);
		ParserField errCodeField = null;
		try {
			// fill out error code
			// convert int value to byte value	
			errCodeField = findField(errorCodeKey);
			if (baseThrowable instanceof ISMException) {
				// Only the top-level throwable is checked for ISMException. A wrapped ISMException
				// still gets defaultErrorCode.
				errCodeField.value = Utility.createLengthAsByte(((ISMException)baseThrowable).getErrorCode(), errCodeField.length);
			} else {
				errCodeField.value = Utility.createLengthAsByte(defaultErrorCode, errCodeField.length);
			}
		} catch (InputParseException exp) {
			DefaultLogger.logE(exp, "failed to get error code position");
		}
		ParserField errMessageField = null;
		try {
			// fill out error message
			// convert error message into bytes
			errMessageField = findField(errorMessageKey);
			String errMsg = baseThrowable.getMessage();
			if (t != null) {
				// Appends the root cause message in brackets. When baseThrowable has no message,
				// the text starts with the literal "null".
				errMsg = errMsg + "[" + t.getMessage() + "]";
			}
			if (errMsg != null) {
				errMessageField.value = errMsg.getBytes();
			} else {
				errMessageField.value = "no message".getBytes();
			}
		} catch (InputParseException exp) {
			DefaultLogger.logE(exp, "failed to get error message position");
		}

		// copy all messages into error message
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT("header is null? " + (header == null ? "yes":"no"));
		}
		if (header == null) {
			// when no message was ever matched, the reply holds the length prefix only
			header = new byte[parserInfo != null ? parserInfo.getTotalLength() : 8];
		}
		// An error field that the message type lacks is left out of the reply.
		byte[] errMsg = new byte[header.length + (errCodeField == null ? 0 : errCodeField.length) + (errMessageField == null ? 0 : errMessageField.length)];
		// The first 8 bytes of the header are overwritten with the total length minus those 8
		// bytes. For example, a 100-byte result writes 92.
		byte[] tmpByte = Utility.createLengthAsByte(errMsg.length - 8, 8);
		System.arraycopy(tmpByte, 0, header, 0, 8);
		System.arraycopy(header, 0, errMsg, 0, header.length);
		// Values are cut to their field length.
		if (errCodeField != null) {
			System.arraycopy(errCodeField.value, 0, errMsg, errCodeField.offset, Math.min(errCodeField.value.length, errCodeField.length));
		}
		if (errMessageField != null) {
			System.arraycopy(errMessageField.value, 0, errMsg, errMessageField.offset, Math.min(errMessageField.value.length, errMessageField.length));
		}
		DefaultLogger.logE("error message[" + (new String(errMsg)) + "]");
		return errMsg;
	}

	private String readGlobalId(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		return getFieldValue(gidKey);
	}

	/**
	 * reads global id in given message
	 */
	public String getGlobalID(Message message, int nodeIdx) throws InputParseException {
		return readGlobalId(message.getMessage());
	}

	/**
	 * gets header
	 */
	public byte[] getHeader() {
		return header;
	}

	/**
	 * get message for health check
	 */
	public byte[] getHealthCheckMsg() {
		return header;
	}

	/**
	 * yet undefined
	 */
	public int getMessageIndex(Message message) throws InputParseException {
		message.getMessage();
		return 0;
	}

	/**
	 * yet undefined
	 */
	public int getMessageSequence(Message message) throws InputParseException {
		message.getMessage();
		return 0;
	}

	/**
	 * gets node index
	 */
	@Override
	public int getNodeIndex(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		String nodeIdxStr = getFieldValue(nodeKey);
		// An empty or blank node field means node 0. A non-numeric value is logged and also yields
		// 0.
		if (nodeIdxStr == null || nodeIdxStr.trim().length() <= 0) {
			return 0;
		}

		try {
			return Integer.parseInt(nodeIdxStr.trim());
		} catch (Exception exp) {
			DefaultLogger.logE("failed to get node index - value may not be correct[" + nodeIdxStr + "]");
		}
		return 0;
	}
	/**
	 * gets node index
	 */
	public int getNodeIndex(Message message) throws InputParseException {
		return getNodeIndex(message.getMessage());
	}
	
	private String readRuleId(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		String ruleId = getFieldValue(ridKey);
		try {
			// A rule id missing from the cache triggers an error row insert. Cache lookup failures
			// are swallowed and the raw rule id is still returned.
			RuleCacheManager ruleCache = RuleCacheManager.getInstance("");		
			IntegrationService is = ruleCache.getIntegrationService(ruleId);
			boolean valid = (is != null);
			if (!valid) {
				String errCode = "Rule is not valid";
				int pos = 0;
				CommonDatabase db = null;
				String errMsg = ruleId;
				ConnectionManager2 cm = ConnectionManager2.getInstance();
				PreparedStatement psLog = null;
				String sql = "insert into dash_err_msg(err_seq, err_date, err_time, err_comp, err_msg) values(?,?,?,?,?)";
				try {
					db = cm.getConnection("rule.db.resource");
					psLog = db.createPreparedStatement(sql);
					// The sequence is the epoch milliseconds mod 10^8, so values repeat and two
					// errors in the same millisecond share a number.
					db.setParameter(psLog, ++pos, System.currentTimeMillis() % 100000000L);
					db.setParameter(psLog, ++pos, Utility.getFormattedDate("yyyyMMdd", new Date()));
					db.setParameter(psLog, ++pos, Utility.getFormattedDate("HHmmss", new Date()));
					db.setParameter(psLog, ++pos, "ONLINE");
					db.setParameter(psLog, ++pos, errMsg + ":" + Utility.getHostName() + ":" + errCode);
					db.execute(psLog);
				} catch (Exception e) {
					DefaultLogger.logE(e, "log failed....");
				} finally {
					Utility.close(psLog);
					if (db != null) cm.freeConnection("rule.db.resource", db);
				}
			}
		} catch (ISMException exp) {
		}
		return getFieldValue(ridKey);
	}
	/**
	 * gets rule id
	 */
	public String getRuleID(Message message) throws InputParseException {
		return readRuleId(message.getMessage());
	}
	
	/**
	 * gets rule id without checking it against the rule cache
	 */
	@Override
	public String getRuleIdOrigin(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		return getFieldValue(ridKey);
	}
	
	public String getServiceCode(byte[] arg0) throws InputParseException {
		// yet undefined
		return null;
	}

	private int readConnectorId(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		String cValue = getFieldValue(connectorKey);
		if (cValue == null || cValue.trim().length() <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("targeting method from input is null"); 	
			}
			// 4 is the default connector when the field is empty or not numeric.
			return 4;
		}
		try {
			int rst = Integer.parseInt(cValue.trim());
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("targeting method from input is [" + rst + "]");
			}
			return rst;
		} catch (Exception exp) {
			DefaultLogger.logE("failed to get connector number - value may not be correct[" + cValue + "]");
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("return default targeting method [" + 4 + "]");
			}
			return 4;
		}		
	}
	
	/**
	 * gets connector information
	 */
	public int getTargetingMethod(Message message) throws InputParseException {
		return readConnectorId(message.getMessage());
	}

	/**
	 * yet undefined
	 */
	public int getTimeout(byte[] arg0) throws InputParseException {
		return 0;
	}

	/**
	 * gets value
	 */
	private String getFieldValue(String key) throws InputParseException {
		// Uses the platform default charset and does not trim, so padding bytes stay in the
		// returned string.
		return new String(findFieldBytes(key));
	}
	
	/**
	 * user defined process is called when user defined receiver's message is returned
	 */
	public Message inUserProcess(Message message, boolean duplicatedCheck) throws ISMException {
		return message;
	}
	
	private boolean isReturnMessage(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		String reqMsg = getFieldValue(reqKey);
		for (int i=0; i<returnCodes.length; i++) {
			// Comparison is exact and case sensitive with no trimming, so a padded field value
			// never equals "R".
			if (returnCodes[i].equals(reqMsg)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * evaluates received message is return message of sent one or not.
	 * input type
	 */
	public boolean isReturn(Message message) throws InputParseException {
		return isReturnMessage(message.getMessage());
	}
	
	private boolean isSuccessMessage(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		String successMsg = getFieldValue(resultKey);
		for (int i=0; i<successCodes.length; i++) {
			if (successCodes[i].equals(successMsg)) {
				return true;
			}
		}
		// if matched parser is just copied, means match is failed and using default parser
		if (this.useDefaultParserInfo) {
			return true;
		}
		return false;
	}
	/**
	 * evaluates received message or received response of sent message is success
	 * or failed. most likely using RESULT code from bytes array.
	 * input type
	 */
	public boolean isSuccess(Message message) throws InputParseException {
		return isSuccessMessage(message.getMessage());
	}
	
	public boolean isSync(byte[] msgBytes) throws InputParseException {
		matchParserInfo(msgBytes);
		String std = getFieldValue(syncKey);
		for (int i=0; i<syncCodes.length; i++) {
			// Only "S" counts as synchronous. Any other value, including padded text, counts as
			// asynchronous.
			if (syncCodes[i].equals(std)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * user defined process is called when user defined sender's message is sent
	 */
	public Message outUserProcess(Message message, boolean duplicatedCheck) throws ISMException {
		return message;
	}

	/**
	 * called when header is ready to apply
	 */
	public final void applyHeader(byte[] message) throws InputParseException {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(this.getClass().getName() + " setHeader()");
		}
		// find parser information
		matchParserInfo(message);
		try {
			computeHeaderLength();
			header = new byte[headerLength];
			// This rebuilds the same header that matchParserInfo already built. The boundary here
			// is also strict, so input exactly headerLength long takes the warning branch.
			if (headerLength < message.length) {
				// copy header from message
				System.arraycopy(message, 0, header, 0, headerLength);
			} else {
				DefaultLogger.logW("input data length[" + message.length + "] header len[" +headerLength + "]");
				System.arraycopy(message, 0, header, 0, message.length);
			}
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("RealtimeInputParser.setHeader() = [" + new String(header) + "]");
			}
		} catch (ISMException exp) {
			throw new InputParseException(exp.getErrorCode(), exp.getMessage());
		}
		// header created
	}
	
	public void setHeader(Message message) throws InputParseException {
		applyHeader(message.getMessage());
	}
	
	public byte[] setNodeIndex(byte[] msgBytes, int nodeIndex) throws InputParseException {
		ParserField pf = findField(nodeKey);
		byte[] nodeBytes = Utility.createLengthAsByte(nodeIndex, pf.length);
		// Writes into the caller's array in place, using the offset of the last matched type. Call
		// applyHeader or a reader on this message first.
		System.arraycopy(nodeBytes, 0, msgBytes, pf.offset, pf.length);
		return msgBytes;
	}
	public void setProjectName(String arg0) {
		// yet undefined
	}
	public byte[] setSyncType(byte[] msgBytes, int syncType) throws InputParseException {
		ParserField pf = findField(syncKey);
		// 0 means synchronous
		byte[] syncByte = (syncType == 0) ? syncCodes[0].getBytes() : asyncCodes[0].getBytes();
		System.arraycopy(syncByte, 0, msgBytes, pf.offset, pf.length);
		return msgBytes;
	}
	public void setSystemCode(String arg0) {
		// yet undefined
	}
	
	public static void main(String[] args) {
	}

	private byte[] findFieldBytes(String fieldName) throws InputParseException {
		if (parserInfo == null) {
			// the input type is not filled out
			// facts that this statement is raised means ..
			// database does not have any message type
			// or
			// applyHeader is not called when program arrive here
			throw new InputParseException(messageTypeNotSetCode, "failed to find matching messge type");
		}
		ParserField[] pfields = parserInfo.fields;
		for (int j=0; j<pfields.length; j++) {
			if (pfields[j].name.equalsIgnoreCase(fieldName)) {
				return pfields[j].value;
			}
		}
		throw new InputParseException(noMatchTypeCode, "failed to find matching messge type");
	}
	/**
	 * computes header length
	 */
	private void computeHeaderLength() throws ISMException {
	    RuleCacheManager ruleCache = RuleCacheManager.getInstance("");
		// Header length is the sum of all field lengths in the matched type's field group,
		// whatever their offsets.
		FieldGroup fgroup = ruleCache.getFieldGroup(parserInfo.typeName);
		FieldGroupMap[] fgms = fgroup.getFields();
		headerLength = 0;
		for (int i=0; i<fgms.length; i++) {
			Field f = ruleCache.getField(fgms[i].getFieldId());
			headerLength = headerLength + f.getLength();
		}
	}
	private ParserField findField(String fieldName) throws InputParseException {
		if (parserInfo == null) {
			// the input type is not filled out
			// facts that this statement is raised means ..
			// database does not have any message type
			// or
			// applyHeader is not called when program arrive here
			throw new InputParseException(messageTypeNotSetCode, "failed to find matching message type");
		}
		ParserField[] pfields = parserInfo.fields;
		for (int j=0; j<pfields.length; j++) {
			if (pfields[j].name.equalsIgnoreCase(fieldName)) {
				return pfields[j];
			}
		}
		throw new InputParseException(noMatchTypeCode, "failed to find matching message type");
	}

	/**
	 * Every public reader calls this first, so each call re-parses the input and overwrites
	 * parserInfo, header and the shared field values with the latest message.
	 */
	protected final void matchParserInfo(byte[] input) throws InputParseException {
		ParserMessageType[] pmts = parserInfoLoader.getParserInfos();
		if (pmts != null) {
			int matchedIndex = -1;
			ParserMessageType target = null;
			// compare received message with parser information
			for (int i=0; i<pmts.length; i++) {
				target = pmts[i];
				// evaluate current message is target type or not
				// check information from database
				ParserField[] matchFields = target.otherFields;
				boolean iamTheGuy = true;
				int lastEvaluated = -1;
				// A type matches only when every match field equals the input after trimming. A
				// type with no match fields leaves lastEvaluated at -1, so it can never match.
				for (int j=0; j<matchFields.length; j++) {
					String key = matchFields[j].name;
					int offset = matchFields[j].offset;
					int length = matchFields[j].length;
					byte[] value = matchFields[j].value;
					// cut corresponding part of target
					byte[] targetCutted = new byte[length];
					// Offsets come from the repository, so input shorter than offset + length
					// does not match this type.
					if (offset + length > input.length) {
						iamTheGuy = false;
						break;
					}
					System.arraycopy(input, offset, targetCutted, 0, length);
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("compare [" + key + "][" + (new String(value)) + "][" + (new String(targetCutted)) + "][" + offset + "][" + length + "]");
					}
					// values are compared case sensitive
					if (!(new String(value)).trim().equals(new String(targetCutted).trim())) 
					{
						iamTheGuy = false;
						break;
					}
					lastEvaluated = j;
				}
				if (iamTheGuy && lastEvaluated != -1) {
					// one has matched the parser information
					if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
						DefaultLogger.logT("set parser info index " + i + "]");
					}
					// There is no break, so when several types match, the last matching index
					// wins.
					matchedIndex = i;
				}
			}
			this.useDefaultParserInfo = false;
			if (matchedIndex == -1) {
				// compare all parser information
				if (pmts == null || pmts.length > 1) {
					throw new InputParseException(messageTypeNotSetCode, "failed to find matching messge type");
				}
				// reach here if there is only one parser information
				// just use this as current parser information
				DefaultLogger.logV("match not found. use current only parser info as default");
				// This flag is set only while the current message uses the fallback.
				this.useDefaultParserInfo = true;
			}

			// found matched parser. copy and continue
			this.parserInfo = (matchedIndex != -1) ? pmts[matchedIndex] : target;
			
			// initialize fields
			ParserField[] pfields = this.parserInfo.fields;
			for (int i=0; i<pfields.length; i++) {
				int offset = pfields[i].offset;
				int length = pfields[i].length;
				byte[] value = new byte[length];
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("parse offset = " + offset + " length = " + length);
				}
				// A field that does not fit within the input gets an empty value.
				if (offset + length <= input.length) {
					System.arraycopy(input, offset, value, 0, length);
					pfields[i].value = value;
				} else {
					pfields[i].value = new byte[0];
				}
			}
			try {				
				computeHeaderLength();
				header = new byte[headerLength];
				// When the input is not longer than the header, only the available bytes are
				// copied and the rest of the header stays zero.
				if (input.length > headerLength) {
					// copy header from message
					System.arraycopy(input, 0, header, 0, headerLength);
				} else {
					DefaultLogger.logW("warning - input data length[" + input.length + "] header len[" + headerLength + "]");
					System.arraycopy(input, 0, header, 0, input.length);
				}
			} catch (ISMException exp) {
				throw new InputParseException(exp.getErrorCode(), exp.getMessage());
			}
		} else {
			throw new InputParseException(parserInfosMissingCode, "failed to find matching messge type");
		}
	}

	/**
	 * validation after message assembly
	 */
	public void validate(Message msg, boolean iamSender) throws InputParseException {
	}
}
