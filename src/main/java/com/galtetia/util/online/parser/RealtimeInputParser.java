package com.galtetia.util.online.parser;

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
 * 온라인 연동시 Input 파서이다.
 * 기존의 IParser 형식과는 조금 다른 방식으로 동작한다.
 * DB Repository로 저장된 파서 형식을 실시간으로 읽어들여서 파서로 활용한다.
 * @see com.galtetia.common.message.parser.IParser#setHeader
 * @see com.galtetia.common.message.parser.IParser#getHeader
 * @see com.galtetia.common.message.parser.IParser#getAckMessage
 */
public class RealtimeInputParser extends IParser2 {
	private static String connectorKey = "CONNECTOR";
	private static String errorCodeKey = "ERRORCODE";
	private static String errorMessageKey = "ERRORMESSAGE";
	private static String gidKey = "GID";
	private static String nodeKey = "NODE";
	
	private static String[] ackValues = new String[] {"A"};
	
	private static int notFoundErrorCode = 5503;
	private static int noParserInfoErrorCode = 5501;
	private static int noMessageTypeErrorCode = 5502;
	private static int unknownErrorCode = 5599;
	
	private static String requestKey = "REQ";
	private static String resultKey = "RESULT";
	private static String[] returnValues = new String[] {"R"};
	private static String[] successValues = new String[] {"S", "0"};
	
	private static String ridKey = "RID";
	private static String syncKey = "SYNC";
	private static String[] syncValues = new String[] {"S"};
	
	private ParserInfoCache parserInfoCache = ParserInfoCache.getInstance();
	
	private ParserInfo messageType = null;
	private boolean defaultParserMatched = false; // 정해진 메시지가 없을 때에도 default parser 사용하도록 함.
	private byte[] header;
	private int headerLength;
	
	public static void main(String[] args) {
	}


	/**
	 * 본 파서는 메시지를 결합하지 않으며 null을 반환한다.
	 * @see com.galtetia.common.message.parser.IParser#aggMessages
	 */
	@Override
    public Message aggMessages(Message srcMsg, Message[] distMsgs) {
		return null;
	}
	
	/**
	 * 바디를 제거한 빈 응답메시지를 전달한다.
	 * @param rcvMsg 메시지 핸들러가 전달하는 수신 메시지
	 */
	@Override
	public Message getAckMessage(Message rcvMsg) {
		// remove body from message. only header is needed
		byte[] body = rcvMsg.getMessage();
		// Only the local reference is cleared. setMessage(null) is what strips the body while
		// keeping the same Message object.
		body = null;
		rcvMsg.setMessage(body);
		return rcvMsg;
	}
	

	/**
	 * 사업 처리 에러 코드를 반환한다. 메시지를 파싱하고 RID 필드를 읽지만, 에러 코드는 null을 반환한다.
	 */
	@Override
	public String getBizErrorCode(Message msg) {
		String errorCode = null;

		try {
			// A parse failure is ignored here, so the RID read below works on whatever message
			// type was identified earlier.
			identifyParserInfo(msg.getMessage());
		} catch (InputParseException e) {
		}
		
		try {
			// The RID value is read but discarded; this method always returns null.
			readFieldValue(ridKey);
		} catch (InputParseException e) {
			DefaultLogger.logE(e, "failed to get business error code["+errorCode+"]");
		}
		
		return errorCode;
	}
	
	/**
		업무별 커넥터 번호를 반환한다. 본 파서는 0을 반환한다.
	 */
	@Override
    public int getConnectorID(Message msg) throws com.galtetia.common.message.parser.exception.InputParseException {
		return 0;
	}
	

	/**
	 * 에러가 발생시 서버에서 전달 받은 요청 메시지에 에러 표시만을 한 후 그대로 반환해주기 위한
	 * 에러 응답 메시지를 본 메소드를 통해서 처리한다. 
	 */
	@Override
	public byte[] getErrorMessage() {
		return getErrorMessage(new Exception("Unknown Error"));
	}

	/**
	 * 에러가 발생시 서버에서 전달 받은 요청 메시지에 에러 표시만을 한 후 그대로 반환해주기 위한
	 * 에러 응답 메시지를 본 메소드를 통해서 처리한다. 
	 */
	@Override
	public byte[] getErrorMessage(String errMessage) {
		return getErrorMessage(new Exception(errMessage));
	}

	/**
	 * 에러가 발생시 서버에서 전달 받은 요청 메시지에 에러 표시만을 한 후 그대로 반환해주기 위한
	 * 에러 응답 메시지를 본 메소드를 통해서 처리한다. 
	 * 
	 */
	@Override
	public byte[] getErrorMessage(Throwable e) {
		// The error reply is laid out as header, then error code, then error message, at the
		// offsets of the current message type identified last.
		Throwable nested = Utility.findCause(e);
		ParserField errorCodeField = null;
		try {
			errorCodeField = findFieldSpec(errorCodeKey);
			if ( e instanceof ISMException) {
				// The code is written into the field's length, for example 5599 into a 4-byte
				// field.
				errorCodeField.value = Utility.createLengthAsByte(((ISMException)e).getErrorCode(), errorCodeField.length);
			}
			else {
				errorCodeField.value = Utility.createLengthAsByte(unknownErrorCode, errorCodeField.length);
			}
		} catch (InputParseException e1) {
			DefaultLogger.logE(e1, "failed to get error code position");
		}

		ParserField errorMessageField = null;
		try {
			errorMessageField = findFieldSpec(errorMessageKey);
			String errMessage = e.getMessage();
			if ( nested != null) {
				errMessage = errMessage + "[" + nested.getMessage() + "]";
			}			
			if ( errMessage != null ) {
				errorMessageField.value = errMessage.getBytes();
			}
			else {
				errorMessageField.value = "no message".getBytes();
			}
		} catch (InputParseException e1) {
			DefaultLogger.logE(e1, "failed to get error message position");
		}
		
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT("header is null? " + (header == null ? "yes" : "no"));
		}
		if (header == null) {
			// when no message was ever identified, the reply holds the length prefix only
			header = new byte[messageType != null ? messageType.getTotalLength() : 8];			
		}

		// Total size is header length plus both field lengths; an error field that the message
		// type lacks is left out. The message bytes are cut to the field length, but a field
		// placed past the end still makes arraycopy throw.
		byte[] errMessages = new byte[header.length + (errorCodeField == null ? 0 : errorCodeField.length) + (errorMessageField == null ? 0 : errorMessageField.length)];
		
		// the first 8 bytes of the header hold the length of the rest of the message
		byte[] len = Utility.createLengthAsByte(errMessages.length - 8, 8);
		System.arraycopy(len, 0, header, 0, 8);

		System.arraycopy(header, 0, errMessages, 0, header.length);
		if (errorCodeField != null) {
			System.arraycopy(errorCodeField.value, 0, errMessages, errorCodeField.offset, errorCodeField.value.length);
		}
		if (errorMessageField != null) {
			System.arraycopy(errorMessageField.value, 0, errMessages, errorMessageField.offset, Math.min(errorMessageField.value.length, errorMessageField.length));
		}

		DefaultLogger.logW("error message[" + new String(errMessages) + "]");

		return errMessages;
	}

	/**
	 * Input 메시지의 Global Message ID(GID 필드 값)를 반환한다.
	 * @param msg 글로벌 메시지 아이디가 필요한 Message를 말한다.
	 * @param isReturn 사용하지 않는다.
	 */
	@Override
    public String getGlobalID(Message msg, int isReturn) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;

		rbuf = msg.getMessage();
		
		return readGlobalId(rbuf);
	}
	
	/**
	 * 마지막으로 파싱된 메시지의 헤더를 반환한다.
	 */
	@Override
	public byte[] getHeader() {
		return header;
	}
	
    //PING
	@Override
    public byte[] getHealthCheckMsg() {
		return header;
    }

	/**
	 * 0 을 반환한다.
	 */
	@Override
	public int getMessageIndex(Message msg) throws InputParseException {
		byte[] rbuf = null;
		int rtn = 0;
		rbuf = msg.getMessage();
		return rtn;
	}	
	
	/**
	 * 메시지 일련번호를 반환한다. 본 파서는 0을 반환한다.
	 */
	@Override
	public int getMessageSequence(Message msg) throws InputParseException {
		byte[] rbuf = null;
		
		rbuf = msg.getMessage();

		return 0;
	}

	/**
	 * 노드번호를 반환한다. 값이 없거나 숫자가 아닌 경우에는 0을 반환한다.
	 */
	@Override
    public int getNodeIndex(byte[] msg) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;
		int nodeIndex = 0;

		rbuf = msg;
		
		identifyParserInfo(rbuf);
		String value = readFieldValue(nodeKey);
		if ( value != null && value.trim().length() > 0) {
			try {
				nodeIndex = Integer.parseInt(value.trim());
			}
			catch(Exception e) {
				DefaultLogger.logE(e, "failed to get node index - value may not be correct["+value+"]");
			}
		}
		
		return nodeIndex;
	}
	
	/**
	 * 노드번호를 반환한다.
	 */
	@Override
    public int getNodeIndex(Message msg) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;
		int nodeIndex = 0;

		rbuf = msg.getMessage();
		
		nodeIndex =  getNodeIndex(rbuf);
	
		return nodeIndex;
	}
	

	/**
	 * 메시지의 RID 필드 값을 규칙아이디로 반환한다.
	 */
	@Override
    public String getRuleID(Message msg) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;

		rbuf = msg.getMessage();

		return resolveRuleId(rbuf);
	}
	
	/**
	 * 메시지의 RID 필드 값을 그대로 반환한다.
	 */
	@Override
    public String getRuleIdOrigin(byte[] buf) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;

		rbuf = buf;

		identifyParserInfo(rbuf);
		return readFieldValue(ridKey);
	}
	
	/**
	 * 서비스코드를 반환한다. 본 파서는 null을 반환한다.
	 */
	@Override
    public String getServiceCode(byte[] buf) throws com.galtetia.common.message.parser.exception.InputParseException {
		
		return null;
	}

	/**
	 * 전송방식을 반환하도록 한다.
	 */
	@Override
    public int getTargetingMethod(Message msg) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;
		int targetingMethod = 0;

		rbuf = msg.getMessage();
		targetingMethod = parseTargetingMethod(rbuf);

		return targetingMethod;
	}

	
	
	/**
	 * 타임아웃 값을 반환한다. 본 파서는 0을 반환한다.
	 */
	@Override
    public int getTimeout(byte[] buf) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;
		rbuf = buf;
		return 0;
	}
	/**
	 * Decodes with the platform default charset. The value is not trimmed, so padding stays part
	 * of the result.
	 */
	private String readFieldValue(String fieldName) throws InputParseException {
		return new String(getFieldBytes(fieldName));
	}

	/**
	입력 시작 전에 처리해야 하는 사용자 처리 메소드
	
	@param msg Message데이터를 담고 있는 Message 객체
	@return 가공된 Message 객체
	@exception ISMException
	*/
	@Override
    public Message inUserProcess(Message msg, boolean header) throws ISMException {
		Message returned = null;

		returned = msg;

		return returned;
	}
	

	/**
	 * 응답 메시지인지 여부를 판단하기 위해서 사용한다.
	 * @param buf 판단할 전문
	 * @throws InputParseException 전문을 파싱하는 중에 문제가 발생할 경우 오류를 발생시킨다.
	 */
	private boolean matchesReturnCode(byte[] buf) throws InputParseException {
		boolean rtn = false;
		String data = null;
		byte[] rbuf = null;

		rbuf = buf;
		
		identifyParserInfo(rbuf);
		data = readFieldValue(requestKey);
		for(int i = 0 ; i < returnValues.length ; i++) {
			if ( returnValues[i].equals(data) ) {
				rtn = true;
				break;
			}
		}
		
		return rtn;
	}
	

	@Override
    public boolean isReturn(Message msg) throws InputParseException {
		byte[] rbuf = null;
		rbuf = msg.getMessage();
		return matchesReturnCode(rbuf);
	}

	private boolean matchesSuccessCode(byte[] msg) throws InputParseException {
		boolean rtn = false;
		byte[] rbuf = null;
		String result = null;

		rbuf = msg;
		
		identifyParserInfo(rbuf);
		result = readFieldValue(resultKey);
		for(int i = 0 ; i < successValues.length ; i++) {
			if ( successValues[i].equals(result) ) {
				rtn = true;
				break;
			}
		}
		
		// Under the default-parser fallback, the RESULT field is ignored and success is assumed.
		if ( defaultParserMatched ) {
			rtn = true;
		}
		return rtn;
	}
	
	
	/**
	 * 성공여부를 확인할때 사용하도록 한다. 
	 * 
	 */
	@Override
    public boolean isSuccess(Message msg) throws com.galtetia.common.message.parser.exception.InputParseException {
		byte[] rbuf = null;
		rbuf = msg.getMessage();
				
		return  matchesSuccessCode(rbuf);

	}
	
	
	/**
	 * 전달 받은 전문이 동기통신에 대한 내용인지 여부를 판단하기 위한 메소드.
	 * @param header 판단할 전문
	 * @return 동기통신이면 true
	 */
	@Override
    public boolean isSync(byte[] header) throws com.galtetia.common.message.parser.exception.InputParseException {
		boolean srcFlag = false;
		String srcValue = null;
		byte[] rbuf = null;
		
		rbuf = header;

		
		identifyParserInfo(rbuf);
		srcValue = readFieldValue(syncKey);
		for(int i = 0 ; i < syncValues.length ; i++) {
			if ( syncValues[i].equals(srcValue) ) {
				srcFlag = true;
				break;
			}
		}
		return srcFlag;
	}
	

	/**
	출력 종료 직후에 처리해야 하는 사용자 처리 메소드
	
	@param msg Message데이터를 담고 있는 Message 객체
	@return 가공된 Message 객체
	@exception ISMException
	*/
	@Override
    public Message outUserProcess(Message msg, boolean header) throws ISMException {
		Message returned = null;

		returned = msg;

		return returned;
	}
	
	/**
	 * 메시지가 있다면 해당 메시지 데이터에서 필요한 헤더 정보를 읽어오도록 한것이다.
	 * 
	 */
	@Override
	public void setHeader(Message msg) throws InputParseException {
		byte[] rbuf = null;
		RealtimeInputParser parser = this;

		rbuf = msg.getMessage();
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
			DefaultLogger.logT(parser.getClass().getName()+" setHeader()");
		}
		parser.identifyParserInfo(rbuf);
		try {
			parser.computeHeaderLength();
			// Copies the first headerLength bytes of the message, or the whole of a shorter one;
			// identifyParserInfo already does this too.
			parser.header = new byte[parser.headerLength];
			System.arraycopy(rbuf, 0, parser.header, 0, Math.min(parser.headerLength, rbuf.length));			
		}
		catch(ISMException e){
			throw new InputParseException(e.getErrorCode(), e.getMessage());
		}
	}
	
	/**
	 * 노드번호를 세팅하도록 한다.
	 */
	@Override
	public byte[] setNodeIndex(byte[] msg, int nodeIndex) throws InputParseException {
		byte[] rbuf = null;
		ParserField nodeField = null;

		rbuf = msg;

		nodeField = findFieldSpec(nodeKey);
		
		// The index is written in the NODE field's width at its offset, directly into the caller's
		// array, which is also returned.
		byte[] nodeIdx = Utility.createLengthAsByte(nodeIndex, nodeField.length);
		System.arraycopy(nodeIdx, 0, rbuf, nodeField.offset, nodeField.length);

		return rbuf;
	}
	
	/**
	 * 본 파서에서는 프로젝트명을 사용하지 않는다.
	 * @param prjName 프로젝트명
	 */
	@Override
	public void setProjectName(String prjName) {
	}

	/**
	 * 본 파서에서는 시스템 코드를 사용하지 않는다.
	 * @param sysCode 시스템코드
	 */
	@Override
	public void setSystemCode(String sysCode) {
	}	
	/**
	 * 동기방식이면 syncKey필드에 "S"을 넣도록 하고, 비동기방식이면 같은 필드에 "A"를 넣도록 한다.
	 * @param msg 값을 기록할 전문
	 * @param syncType 0이면 동기방식
	 * @return 값이 기록된 전문
	 */
	@Override
    public byte[] setSyncType(byte[] msg, int syncType) throws com.galtetia.common.message.parser.exception.InputParseException {
		ParserField syncField = null;
		syncField = findFieldSpec(syncKey);
		byte[] value = null;
		// 0 writes the sync value "S"; any other value writes the ack value "A". Exactly
		// field-length bytes are copied, so a field longer than 1 byte makes arraycopy throw.
		if ( syncType == 0) {
			value = syncValues[0].getBytes();
		}
		else {
			value = ackValues[0].getBytes();
		}
		System.arraycopy(value, 0, msg, syncField.offset, syncField.length);

		return msg;
	}
	/**
	 * 본 파서에서는 전문을 검증하지 않는다.
	 * @param msg 검증할 전문
	 * @param header 검증할 전문의 헤더를 읽었는지 아닌지 여부
	 */
	@Override
	public void validate(Message msg, boolean header) throws InputParseException {
	}

	/**
	 * Returns the bytes captured by the last identifyParserInfo call, not bytes from the message
	 * passed to the caller. Names are matched without regard to case.
	 */
	private byte[] getFieldBytes(String fieldName) throws InputParseException {
		if ( messageType == null ) {
			throw new InputParseException(noMessageTypeErrorCode, "failed to find matching messge type");
		}

		ParserField[] fields = messageType.fields;
		for (int i=0;i<fields.length;i++) {
			if ( fields[i].name.equalsIgnoreCase(fieldName) ) {
				return fields[i].value;
			}
		}
		
		throw new InputParseException(notFoundErrorCode, "failed to find matching messge type");		
	}
	
	/**
	 * Matches the message against every cached ParserInfo by comparing each field that has a
	 * repository value (trimmed) with the same bytes at that offset. The last matching entry wins.
	 * When nothing matches, it falls back to the default only if exactly one ParserInfo exists;
	 * otherwise it throws. Side effects: sets messageType and refills every field value and the
	 * header from this message, so every reader must call this first.
	 */
	private void identifyParserInfo(byte[] message) throws InputParseException {
		// Each call reloads from the database, so changes in the repository show up on the next
		// message.
		ParserInfo[] parserInfos = parserInfoCache.getParserInfos();
		if ( parserInfos != null ) {
		    ParserInfo matchedParser = null;
		    int matchedIndex = -1;
			ParserField[] fields = null;

			if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
				DefaultLogger.logN("ParserInfo length : " + parserInfos.length);
			}
		    for(int i = 0 ; i < parserInfos.length ; i++) {
                matchedParser = parserInfos[i];
                // A ParserInfo with no valueFields leaves lastMatched at -1 and never counts as a
                // match, even though the loop finds no mismatch.
                int lastMatched = -1;
				fields = matchedParser.valueFields;
                boolean match = true;
                for (int j = 0; j < fields.length; j++) {
                    String fieldName = fields[j].name;
                    int offset = fields[j].offset;
                    int len = fields[j].length;
                    byte[] value = fields[j].value;
                    byte[] matchValue = new byte[len];
                    // A message shorter than offset+len does not match this entry.
                    if (offset + len > message.length) {
                        match = false;
                        break;
                    }
                    System.arraycopy(message, offset, matchValue, 0, len);

            	    if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
            	    	DefaultLogger.logT("compare ["+fieldName+"]["+new String(value)+"]["+new String(matchValue)+"]["+offset+"]["+len+"]");
            	    }


                    if (!(new String(value).trim().equals(new String(matchValue).trim()))) {
                        match = false;
                        break;
                    }
                    lastMatched = j;
                }
                
                // This does not break on a match, so when several entries match, the highest index
                // is the one kept.
                if ( match  && lastMatched != -1) {
        		    if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE ) {
        		    	DefaultLogger.logT("set parser info index "+i+"]");
        		    }
					matchedIndex = i;
                }
		    }
            defaultParserMatched = false;
            if ( matchedIndex == -1) {
                if ( parserInfos != null && parserInfos.length > 1) {
                    throw new InputParseException(noMessageTypeErrorCode, "failed to find matching messge type");
                }
        		if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
        			DefaultLogger.logV("match not found. use current only parser info as default");
        		}
                // Set only while the current message uses the default.
                defaultParserMatched = true;
            }
            else {
                matchedParser = parserInfos[matchedIndex];
            }

		    // On the fallback path, matchedParser is the last entry the loop visited, which is the
		    // only entry.
		    messageType = matchedParser;
		    
		    fields = messageType.fields;
	        for (int j = 0; j < fields.length; j++) {
	            int offset = fields[j].offset;
	            int len = fields[j].length;
	            byte[] value = new byte[len];

	    	    if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
	    	    	DefaultLogger.logT("parse offset = "+offset+" length = "+len);
	    	    }


	            // The field value is overwritten in the shared cached ParserInfo, so field values
	            // read afterwards belong to the most recently identified message. A field that does
	            // not fit within the message gets an empty value.
	            if (offset + len <= message.length) {
	                System.arraycopy(message, offset, value, 0, len);
	                fields[j].value = value;
	            } else {
	                fields[j].value = new byte[0];
	            }
	        }

		    try {
				// The header length comes from the rule cache's field group, not from the parser
				// fields. A shorter message fills only the start of the header.
				computeHeaderLength();
				header = new byte[headerLength];
				System.arraycopy(message, 0, header, 0, Math.min(headerLength, message.length));
			} catch (ISMException e) {
				throw new InputParseException(e.getErrorCode(), e.getMessage());
			}

		}
		else {
			throw new InputParseException(noParserInfoErrorCode, "failed to find matching messge type");		
		}
	}
	
	private String readGlobalId(byte[] rbuf) throws InputParseException {
		identifyParserInfo(rbuf);
		
		return readFieldValue(gidKey);
	}
	
	/**
	 * A blank or non-numeric CONNECTOR field gives targeting method 4; otherwise its parsed
	 * integer is returned.
	 */
	private int parseTargetingMethod(byte[] buf) throws InputParseException {
		byte[] rbuf = null;
		int targetingMethod = 0;
		String connector = null;
		rbuf = buf;
		identifyParserInfo(rbuf);
		connector = readFieldValue(connectorKey);
		if ( connector != null && connector.trim().length() > 0) {
			try {
				targetingMethod = Integer.parseInt(connector.trim());
			    if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			    	DefaultLogger.logN("targeting method from input is ["+targetingMethod+"]");
			    }
			}
			catch( Exception e) {
				DefaultLogger.logE(e, "failed to get connector number - value may not be correct["+connector+"]");
			    if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
			    	DefaultLogger.logN("return default targeting method [4]");
			    }
				targetingMethod = 4;
			}
		}
		else {
		    if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ) {
		    	DefaultLogger.logN("targeting method from input is null");
		    }
			targetingMethod = 4;
		}

		return targetingMethod;
	}	
	
	/**
	 * Looks up the RID in the rule cache. An unknown rule writes a row to dash_err_msg but still
	 * returns the RID and does not fail.
	 */
	private String resolveRuleId(byte[] rbuf) throws InputParseException {
		String ruleID = null;
		IntegrationService service = null;


		identifyParserInfo(rbuf);
		ruleID = readFieldValue(ridKey);

		try {
			RuleCacheManager cache = RuleCacheManager.getInstance("");
			service = cache.getIntegrationService(ruleID);
			if ( service == null ) {
				String errMessage = "Rule is not valid";
				String id = ruleID;
				ConnectionManager2 manager = ConnectionManager2.getInstance();
				CommonDatabase dbObject = null;
				PreparedStatement pstmt = null;
				String sql = "insert into dash_err_msg(err_seq, err_date, err_time, err_comp, err_msg) values(?,?,?,?,?)";
				try {
					dbObject = manager.getConnection("rule.db.resource");
					pstmt = dbObject.createPreparedStatement(sql);
					// The sequence is the current time in milliseconds modulo 100,000,000, so it
					// repeats about every 27.8 hours.
					dbObject.setParameter(pstmt, 1, System.currentTimeMillis()%100000000L);
					dbObject.setParameter(pstmt, 2, Utility.getFormattedDate("yyyyMMdd", new Date()));
					dbObject.setParameter(pstmt, 3, Utility.getFormattedDate("HHmmss", new Date()));
					dbObject.setParameter(pstmt, 4, "ONLINE");
					dbObject.setParameter(pstmt, 5, id+":"+Utility.getHostName()+":"+errMessage);
					dbObject.execute(pstmt);
				} catch (Exception e2) {
					DefaultLogger.logE(e2, "log failed....");
				} finally {
					Utility.close(pstmt);
					if ( dbObject != null ) {
						// The connection goes back to the pool on both success and failure.
						manager.freeConnection("rule.db.resource", dbObject);
					}
				}
			}
		}
		catch(ISMException se) {
			// ignore exception
		}

		ruleID = readFieldValue(ridKey);

		return ruleID;
	}
	
	
	private RuleCacheManager ruleCache  = null;
	/**
	 * Header length is the sum of the lengths of every field in the matched type's field group.
	 * Example: fields of 8, 10 and 2 bytes give 20. Needs messageType to be set first.
	 */
	private void computeHeaderLength() throws ISMException {
		if ( ruleCache == null ) {
			ruleCache = RuleCacheManager.getInstance("");
		}
		
		FieldGroup fieldGroup = ruleCache.getFieldGroup(messageType.name);
		FieldGroupMap[] fields = fieldGroup.getFields();
		
		headerLength = 0;
        for (int j = 0; j < fields.length; j++) {
            Field field = ruleCache.getField(fields[j].getFieldId());
            headerLength += field.getLength();
        }
	}
	
	/**
	 * Returns the shared field spec itself, so assigning to its value changes the cached parser
	 * definition.
	 */
	private ParserField findFieldSpec(String fieldName) throws InputParseException {
		if ( messageType == null ) {
			throw new InputParseException(noMessageTypeErrorCode, "failed to find matching message type");
		}

		ParserField[] fields = messageType.fields;
		for (int i=0;i<fields.length;i++) {
			if ( fields[i].name.equalsIgnoreCase(fieldName) ) {
				return fields[i];
			}
		}
		
		throw new InputParseException(notFoundErrorCode, "failed to find matching message type");		
	}
}
