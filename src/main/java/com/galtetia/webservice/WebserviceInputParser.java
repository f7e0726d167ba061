/*
 * Reads routing and status fields from realtime messages and adds or strips a fixed-length header
 * around the message body. Each field lookup first calls matchParserInfo on the raw bytes when no
 * header is held, then scans parserInfo.fields by case-insensitive name. inUserProcess strips the
 * header from returned messages into the shared header array, and outUserProcess copies that array
 * in front of outgoing requests, so a header must be captured before any outgoing call. Several
 * overrides ignore their input and return fixed values or the message unchanged.
 */
package com.galtetia.webservice;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.exception.InputParseException;
import com.galtetia.common.util.Utility;
import com.galtetia.online.parser.ParserField;
import com.galtetia.online.parser.RealtimeInputParser;

public class WebserviceInputParser extends RealtimeInputParser {

	public static void main(String[] args) {

	}

	@Override
	public Message getAckMessage(Message message) {

		return super.getAckMessage(message);
	}

	@Override
	public String getBizErrorCode(Message message) {

		return "";
	}

	@Override
	public int getConnectorID(Message message) throws InputParseException {

		String connectorID = getFieldValue(message, RealtimeInputParser.connectorKey);
		// A missing field already throws in getFieldValue, so this guard only covers a blank
		// value, which becomes connector 0; text that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		if (connectorID == null || connectorID.trim().length() <= 0) {
			return 0;
		} else {
			return Integer.parseInt(connectorID.trim());
		}
	}

	@Override
	public byte[] getErrorMessage() {

		return getErrorMessage(new Exception("Unknown Error"));
	}

	@Override
	public byte[] getErrorMessage(String errorMessage) {

		return getErrorMessage(new Exception(errorMessage));
	}

	@Override
	public byte[] getErrorMessage(Throwable cause) {

		return super.getErrorMessage(cause);
	}

	@Override
	public String getGlobalID(Message message, int version)
			throws InputParseException {

		return getFieldValue(message, RealtimeInputParser.gidKey);
	}

	@Override
	public int getMessageIndex(Message message) throws InputParseException {

		return 0;
	}

	@Override
	public int getMessageSequence(Message message) throws InputParseException {

		return 0;
	}

	@Override
	public int getNodeIndex(Message message) throws InputParseException {

		// There is no blank check here, so an empty or non-numeric node field throws
		// NumberFormatException.
		return Integer.parseInt(getFieldValue(message,
				RealtimeInputParser.nodeKey));
	}

	@Override
	public String getRuleID(Message message) throws InputParseException {

		return getFieldValue(message, RealtimeInputParser.ridKey);
	}

	@Override
	public String getServiceCode(byte[] message) throws InputParseException {
		// The raw bytes are wrapped in a Message so the shared field lookup can be reused.
		return getFieldValue(new Message(message, ""),
				RealtimeInputParser.serviceKey);
	}

	@Override
	public int getTargetingMethod(Message message) throws InputParseException {

		String tmStr = getFieldValue(message,
				RealtimeInputParser.connectorKey);
		// A blank value falls back to method 4; for example, " 2 " is trimmed and gives 2.
		if (tmStr == null || tmStr.trim().length() <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger
						.logN(("targeting method from input is null"));
			return 4;
		}

		int tm = 4;
		try {
			tm = Integer.parseInt(tmStr.trim());
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(("targeting method from input is ["
						+ tm + "]"));
		} catch (Exception e) {
			// Parse failures are logged and swallowed, so tm keeps its default of 4.
			DefaultLogger.logE(
					e,
					("failed to get connector number - value may not be correct["
							+ tmStr + "]"));
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN(("return default targeting method [4]"));
		}

		return tm;
	}

	@Override
	public Message inUserProcess(Message message, boolean isReturn)
			throws ISMException {

		if (isReturn) {
			byte[] b = message.getMessage();
			// The message must be at least headerLength bytes long, or the array size is negative
			// and the allocation throws; for example, a 100-byte message with headerLength 20
			// leaves an 80-byte body copied from offset 20.
			byte[] newB = new byte[b.length - headerLength];

			System.arraycopy(b, headerLength, newB, 0, newB.length);

			message.setMessage(newB);

			// The stripped leading bytes are kept in the shared header array so that a later
			// outUserProcess can put them back on the outgoing message.
			System.arraycopy(b, 0, header, 0, headerLength);
		}

		return message;
	}

	@Override
	public boolean isReturn(Message message) throws InputParseException {

		String keyField = RealtimeInputParser.reqKey;
		String[] keyValues = RealtimeInputParser.returnCodes;

		if (header == null) {
			super.matchParserInfo(message.getMessage());
		}

		String keyValue = null;
		ParserField pf[] = parserInfo.fields;
		for (int i = 0; i < pf.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV(("check field ["
						+ pf[i].name + ":" + keyField));

			// The loop does not stop at a hit, so if two fields share the name, the last one's
			// value is used.
			if (pf[i].name.equalsIgnoreCase(keyField)) {
				keyValue = new String(pf[i].value);
			}
		}

		// The match is case-sensitive; if no field matched, keyValue stays null, nothing equals
		// it, and the method returns false.
		for (int i = 0; i < keyValues.length; i++) {
			if (keyValues[i].equals(keyValue))
				return true;
		}

		return false;
	}

	@Override
	public boolean isSuccess(Message message) throws InputParseException {

		// A message that has not been sent is counted as successful without being parsed.
		if (!message.isSend()) {
			return true;
		}

		if (header == null) {
			super.matchParserInfo(message.getMessage());
		}

		String successField = RealtimeInputParser.resultKey;

		String successValue = null;
		ParserField pf[] = parserInfo.fields;
		for (int i = 0; i < pf.length; i++) {
			if (pf[i].name.equalsIgnoreCase(successField)) {
				successValue = new String(pf[i].value);
			}
		}

		for (int i = 0; i < successCodes.length; i++) {
			if (successCodes[i].equals(successValue))
				return true;
		}

		// Instead of returning false, an unmatched or missing result code throws, with the same
		// error code used for an absent field.
		throw new InputParseException(ErrorCode.RULE_NOT_FOUND,
				"failed to find matching field ");
	}

	@Override
	public boolean isSync(byte[] message) throws InputParseException {

		String syncField = RealtimeInputParser.syncKey;
		String[] values = RealtimeInputParser.syncCodes;

		return matchesSyncField(message, syncField, values);
	}

	@Override
	public Message outUserProcess(Message message, boolean isReturn)
			throws ISMException {

		if (!isReturn) {

			byte[] b = message.getMessage();
			// For example, with headerLength 20 and an 80-byte body, newb is 100 bytes, and its
			// first 8 bytes are then overwritten with the length 92.
			byte[] newb = new byte[b.length + headerLength];
			System.arraycopy(header, 0, newb, 0, headerLength);
			System.arraycopy(b, 0, newb, headerLength, b.length);

			// the first 8 bytes carry the length of the rest of the message
			System.arraycopy(Utility.createLengthAsByte(newb.length
					- 8, 8), 0,
					newb, 0, 8);

			message.setMessage(newb);
		}

		return message;
	}

	@Override
	public void setHeader(Message message) throws InputParseException {
		applyHeader(message.getMessage());
	}

	@Override
	public byte[] setNodeIndex(byte[] message, int nodeIndex)
			throws InputParseException {
		return message;
	}

	@Override
	public void setProjectName(String projectName) {

	}

	@Override
	public byte[] setSyncType(byte[] message, int syncType)
			throws InputParseException {

		return message;
	}

	@Override
	public void setSystemCode(String scode) {

	}

	/**
	 * This does the same lookup as isReturn, but on raw bytes, because isSync receives no Message.
	 */
	private boolean matchesSyncField(byte[] message, String syncField,
			String[] values) throws InputParseException {

		if (header == null) {
			super.matchParserInfo(message);
		}

		String keyValue = null;
		ParserField pf[] = parserInfo.fields;
		for (int i = 0; i < pf.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV(("check field ["
						+ pf[i].name + ":" + syncField));

			if (pf[i].name.equalsIgnoreCase(syncField)) {
				keyValue = new String(pf[i].value);
			}
		}

		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(keyValue))
				return true;
		}

		return false;

	}

	/**
	 * The first field whose name matches case-insensitively is returned; a missing field throws
	 * instead of returning null, so callers' null checks never see null from here.
	 */
	private String getFieldValue(Message message, String name)
			throws InputParseException {

		if (header == null) {
			super.matchParserInfo(message.getMessage());
		}

		String keyField = name;

		ParserField pf[] = parserInfo.fields;
		for (int i = 0; i < pf.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				DefaultLogger.logV(("check field ["
						+ pf[i].name + ":" + keyField));

			if (pf[i].name.equalsIgnoreCase(keyField)) {
				return new String(pf[i].value);
			}
		}

		throw new InputParseException(ErrorCode.RULE_NOT_FOUND,
				"failed to find matching field ");
	}

}
