/*
 * Finds logged messages in per-service log files and rebuilds them as field-by-field
 * OnlineMessageVo views; it also stores uploaded class files and returns stack trace text. Each
 * public log lookup rebuilds the log directory from the "online.log.message.path" property and
 * opens <dir><id><sep><hash>.dat. It passes that file to a record reader that picks '|'-separated
 * records by fields such as global id and stage code. Except in getGlobalIds, it then passes the
 * records to a parser that uses the hash as the integration service id and resolves services, data
 * structures, field groups and fields through the RuleCacheManager kept in a field.
 * processMessageVo turns parsed arrays into entries, masking values with rules that are held in
 * fields between calls. Uploads and stack trace reads are kept inside a configured base directory
 * by a canonical-path check.
 */
package com.galtetia.agent.type;

import com.galtetia.agent.util.AgentLog;
import com.galtetia.agent.util.ISMLogReader;
import com.galtetia.agent.vo.OnlineMessageVo;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.inft.FieldMask;
import com.galtetia.common.inft.FieldMaskLoader;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.util.ByteArray;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.NameValue;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.integration.SystemEntity;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.parser.OPMParser;
import com.galtetia.transformer.parser.Parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An instance keeps state across calls: the rule cache manager, and the mask table, its load time
 * and its loader.
 */
public class ProcessAgent implements Agent {
	/**
	 * Created on first use with the "ISM_RULE" name by parseFileLogBinary, processMessageVo or
	 * parseFileLog2, then reused for every later lookup.
	 */
	private RuleCacheManager manager = null;
	
	/**
	 * Returns one entry per distinct global id that has an R01 record in the log file. Each
	 * entry's name and value are the id, and its "etime" child holds field 3. Throws if the file
	 * is absent.
	 */
	public NameValue[] getGlobalIds(String hash, String id)
			throws Exception {

		String logPath = Common
				.replaceEnv(Common.getProperty("online.log.message.path"));
		String sep = System.getProperty("file.separator");
		String msgLogPath = id + sep + hash + ".dat";
		String fileSeparatorKey = logPath;
		String logPathStr = "";
		String fileName = null;

		// Rebuilds the configured path from its '/'-separated parts, joined with the platform
		// separator. Only parts followed by a '/' are kept. For example, "/log/msg/" becomes
		// "/log/msg/" on Unix and "\log\msg\" on Windows, while "/log/msg" loses "msg" and becomes
		// "/log/".
		while (fileSeparatorKey.indexOf("/") != -1) {
			fileName = fileSeparatorKey.substring(0, fileSeparatorKey
					.indexOf("/"));
			fileSeparatorKey = fileSeparatorKey.substring(fileSeparatorKey
					.indexOf("/") + 1);
			logPathStr += fileName + sep;
		}

		// With no '/' in the property, the configured value is used unchanged, and the id is
		// appended straight after it with no separator.
		if (logPathStr.length() > 0) {
			logPath = logPathStr;
		}
		File logFile = new File(logPath + msgLogPath);
		if (!logFile.exists()) {
			throw new Exception("message log file doesn't exist.[" + logPath
					+ msgLogPath + "]");
		}

		NameValue[] nv = null;

		nv = getGlobalIds(logFile);

		return nv;
	}
	
	
	/**
	 * Returns one parsed message per record of global id gid, in file order, keeping only stage
	 * code onoff when onoff is non-blank. Each record is parsed with its own stage code and with
	 * service index 0.
	 */
	public OnlineMessageVo[] getLogMessageMulti(String hash, String gid, String id, String onoff)
	throws Exception {

		String logPath = Common
				.replaceEnv(Common.getProperty("online.log.message.path"));
		String sep = System.getProperty("file.separator");
		String msgLogPath = id + sep + hash + ".dat";
		String fileSeparatorKey = logPath;
		String logPathStr = "";
		String fileName = null;

		while (fileSeparatorKey.indexOf("/") != -1) {
			fileName = fileSeparatorKey.substring(0, fileSeparatorKey
					.indexOf("/"));
			fileSeparatorKey = fileSeparatorKey.substring(fileSeparatorKey
					.indexOf("/") + 1);
			logPathStr += fileName + sep;
		}

		if (logPathStr.length() > 0) {
			logPath = logPathStr;
		}
		File logFile = new File(logPath + msgLogPath);
		if (!logFile.exists()) {
			throw new Exception("message log file doesn't exist.[" + logPath
					+ msgLogPath + "]");
		}

		OnlineMessageVo[] messages = null;

		messages = parseFileLogBinaryMulti(hash, 1.0f, onoff, readDataBinaryMulti(
				logFile, gid, onoff));

		return messages;
	}	

	/**
	 * Finds the first record whose field 0 equals serverId and field 7 equals gid, and parses its
	 * body using onoff as the stage code. Of the three numbers, only numberOfProcessSequence
	 * affects parsing; step and processSequence appear in trace logs only.
	 */
	public OnlineMessageVo getLogMessage(String hash, String gid, String id,
			String onoff, int step, int processSequence,
			int numberOfProcessSequence, String serverId)
			throws Exception {
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN(">ProcessAgent.getLogMessage(String, String, String, String, int, int, int String) : " +
					hash + "," + gid + "," + id + "," + onoff + "," + step + "," + processSequence + "," + 
					numberOfProcessSequence + "," + serverId);
		}
		
		String logPath = Common.replaceEnv(Common
				.getProperty("online.log.message.path"));
		String sep = System.getProperty("file.separator");
		String msgLogPath = id + sep + hash + ".dat";
		String fileSeparatorKey = logPath;
		String logPathStr = "";
		String fileName = null;

		while (fileSeparatorKey.indexOf("/") != -1) {
			fileName = fileSeparatorKey.substring(0, fileSeparatorKey
					.indexOf("/"));
			fileSeparatorKey = fileSeparatorKey.substring(fileSeparatorKey
					.indexOf("/") + 1);
			logPathStr += fileName + sep;
		}

		if (logPathStr.length() > 0) {
			logPath = logPathStr;
		}
		File logFile = new File(logPath + msgLogPath);
		if (!logFile.exists()) {
			throw new Exception("message log file doesn't exist.[" + logPath
					+ msgLogPath + "]");
		}
		OnlineMessageVo messages = null;


		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("read data [" + gid + "][" + serverId + "]");
		}
		// readDataBinary returns null when no record matches, and parseFileLogBinary then throws
		// "no message exists".
		messages = parseFileLogBinary(hash, 1.0f, onoff, readDataBinary(
				logFile, gid, serverId), step, processSequence,
				numberOfProcessSequence);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("<ProcessAgent.getLogMessage(String, String, String, String, int, int, int String)");			
		}

		return messages;
	}

	/**
	 * Scans the file one line at a time. It skips lines with fewer than 11 '|' tokens and returns
	 * the body of the first line whose token 0 equals sourceId and token 7 equals sid. The body is
	 * made of tokens 10 onward, joined again with '|'. For example, a 12-token line ending in "AB"
	 * and "CD" yields "AB|CD".
	 */
	private byte[] readDataBinary(File logFile, String sid, String sourceId)
			throws Exception {
		ISMLogReader br = null;
		String str = null;
		byte[] messages = null;
		ByteArray temp = null;
		ByteArray message = null;
		
		try {
			br = new ISMLogReader(new FileInputStream(logFile));
			while ((messages = br.readLine()) != null) {
				temp = new ByteArray(messages);

				int tokenLen = temp.tokenize("|".getBytes());
				if (tokenLen < 11) {
					continue;
				}

				str = new String(temp.getToken(0));
				if (sourceId.equals(str) && sid.equals(new String(temp.getToken(7)))) {
					// the message body starts at the 11th field and may itself contain '|'
					int removeCount = 10;
					message = new ByteArray();
					for (int i = removeCount; i < tokenLen; i++) {
						if (i > removeCount) {
							message.append("|".getBytes());
						}
						message.append(temp.getToken(i));
					}

					// The loop variable is reused for the result so that break leaves it non-null.
					// When nothing matches, the loop ends only after readLine returns null, and
					// null is returned.
					messages = message.getBytes();
					break;
				}
			}
		} finally {
			br.close();
		}

		return messages;
	}

	/**
	 * Collects every record whose token 7 equals gid, as a NameValue with the stage code (token 6)
	 * as its name and the bytes of token 10 as its value. Because only token 10 is taken, any
	 * bytes after a '|' inside the body are not included.
	 */
	private NameValue[] readDataBinaryMulti(File logFile, String gid, String onoff)
			throws Exception {
		String str = null;
		ByteArray temp = null;
		byte[] messages = null;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("check file log [" + logFile.getPath() + "]");
		}
		
		ISMLogReader br = new ISMLogReader(new FileInputStream(logFile));
		
		try {
			Vector<NameValue> result = new Vector<NameValue>();
			NameValue value = null;				
			while( true ){
				messages = br.readLine();
				if( messages == null ){
					break;
				}

				temp = new ByteArray(messages);			
				int tokenLen = temp.tokenize("|".getBytes());
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(" tokens.length " + tokenLen);
				}							
				
				if (tokenLen < 11) {
					continue;
				}

				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(" tokens [0] " + new String(temp.getToken(0)));
				}												
				
				str = new String(temp.getToken(7));		

				if (gid.equals(str)) {
					// The stage filter ignores case and applies only when onoff is non-blank. A
					// null or blank onoff keeps every stage of the global id.
					if ( onoff != null &&
						 onoff.trim().length() > 0 &&
						 !onoff.equalsIgnoreCase( new String(temp.getToken(6)) )){
						continue;
					}
																								
					
					value = new NameValue( new String(temp.getToken(6)), temp.getToken(10) );	
					
					result.add( value );			
					
					// parseFileLogBinaryMulti reads children[0] as the end time, so this must stay
					// the first child added.
					value.addChild( new NameValue("etime", new String(temp.getToken(3))));
					
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("log is found");
					}					
				}
			}

			return result.toArray(new NameValue[]{});				
		} finally {
			br.close();
		}
		
	}	
	
	/**
	 * Keys a Hashtable by global id (field 7) from R01 records only, so a later R01 record with
	 * the same id replaces an earlier one. The returned order follows the Hashtable's enumeration,
	 * not the file.
	 */
	private NameValue[] getGlobalIds(File logFile)
			throws Exception {
		byte[] messages = null;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("check file log [" + logFile.getPath() + "]");
		}
		
		ISMLogReader br = new ISMLogReader(new FileInputStream(logFile));
		
		Hashtable resultTable = new Hashtable();
		try {
			NameValue value = null;
			
			while( true ){
				messages = br.readLine();
				if( messages == null ){
					break;
				}
				// String.split drops trailing empty strings, so a record whose last fields are
				// empty can fall below 11 fields and be skipped by the check below.
				String[] fields = (new String( messages )).split( "\\|" );
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(" tokens.length " + fields.length);

				}												
				
				if (fields.length < 11) {
					continue;
				}

				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(" tokens [0] " + fields[ 0 ]);
				}												
				
				if( "R01".equals(fields[ 6 ]) ){
					value = new NameValue( fields[ 7 ], fields[ 7 ].getBytes() );	
					
					value.addChild( new NameValue("etime", fields[ 3 ] ));
					
					resultTable.put( fields[ 7 ], value );
				}
			}


       
			NameValue[] results = new NameValue[ resultTable.size() ]; 	
			
			int index = 0;
			Enumeration enu = resultTable.keys();
			while( enu.hasMoreElements() ){
				results[ index++ ] = (NameValue)resultTable.get( (String)enu.nextElement() );
			}
			
			return results; 
		} finally {
			br.close();
		}
	}	
	
	/**
	 * Parses each collected record with its name as the stage code and zero for the three sequence
	 * numbers, so service and system index 0 are used. It then overwrites step with the stage code
	 * and etime with the record's end time. An empty input gives an empty array.
	 */
	private OnlineMessageVo[] parseFileLogBinaryMulti(String id,
				float protocol, String stage, NameValue[] data )
	throws Exception {
		OnlineMessageVo[] messages = new OnlineMessageVo[ data.length ];
		for( int i = 0; i < data.length; i ++ ){
			messages[ i ] = parseFileLogBinary( id, protocol, data[ i ].name, (byte[])data[ i ].value, 0, 0, 0 );		
			messages[ i ].setStep( data[ i ].name ); 
			messages[ i ].setEtime( (String)data[ i ].children[ 0 ].value );
		}	
		
		return messages;
	}
	
	/**
	 * Throws only when data is null or empty. After the raw message and its length are stored, any
	 * failure in rule lookup, in stage selection (including an invalid stage code) or in parsing
	 * is logged and caught. The caller then gets a VO that holds just the raw message.
	 */
	private OnlineMessageVo parseFileLogBinary(String id,
			float protocol, String tempStr, byte[] data, int step,
			int processSequence, int numberOfProcessSequence )
			throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			DefaultLogger.logT(">ProcessAgent.parseFileLogBinary(String, float, String, byte[], int, int, int) : " +
					id + "," + protocol + "," + tempStr + "," + step + "," + processSequence + "," +
					numberOfProcessSequence );
		}		
		OnlineMessageVo messages = new OnlineMessageVo();

		if (data == null || data.length == 0) {			
			throw new Exception("no message exists");			
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("org message size to be parsed : " + data.length);
			DefaultLogger.logV("org [" + new String( data ) +"]");
		}	
		
		messages.setFullMessage(data);
		messages.setFuleMessageLength(data.length);
				
		try {
			if (manager == null) {
				manager = RuleCacheManager.getInstance("ISM_RULE");
			}

			IntegrationService service = manager.getIntegrationService(id);
			ServiceTemplete st = manager.getServiceTemplete(service
					.getServiceTempleteId());
			// The service list comes from the template and the system list from the integration
			// service. Both are indexed by the same sequence value, so it must be below both
			// lengths. A larger index throws, and the catch below turns that into a raw-only
			// result.
			ServiceEntity[] sentity = st.getServices();
			SystemEntity[] entity = service.getSystems();
			String[] services = new String[sentity.length];

			for (int i = 0; i < services.length; i++) {
				services[i] = sentity[i].getServiceId();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("sender service : " + services[i]);
				}
			}

			OPMParser parser = new OPMParser("ISM_RULE");
			DataStructure ds = null;
			String outputDataStructureID = null;
			String tgtOutputDataStructureID = null;
			// The default parser is loaded with an empty project name. A system-specific parser
			// replaces it for the success check only when sequence is above 0 and that system
			// names a parser.
			IParser ip = loadParser( "" );
			String className = "";
			
			boolean isSuccessMsg = true;
			
			// index into the service and system lists; negative values fall back to the first entry
			int sequence = numberOfProcessSequence;
			if( numberOfProcessSequence < 0 ){
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("change process sequence value. since it has negative value.[" + numberOfProcessSequence + "]");
				}				
				sequence = 0;
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("check target parser name with sequence no.[" + numberOfProcessSequence + "]");
			}

			if( sequence > 0 ){				
				className = entity[ sequence ].getParserName();
				if( className != null && className.trim().length() > 0 ){
					ip = loadTgtParser( className );
				}
			}
			
			// The success flag decides which data structure is used. Success takes the stage's
			// output or input structure, and failure takes the service's error input structure.
			isSuccessMsg = ip.isSuccess(new Message(data, ""));

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("message is success message ? " + isSuccessMsg);
			}

			// Stage codes are found with indexOf and tested in the order R01, S04, S02, R03. A
			// stage string containing several codes takes the first matching branch, and anything
			// else throws.
			if (tempStr.indexOf("R01") != -1) {
				Service se1 = manager.getService(services[sequence]);				
				outputDataStructureID = se1.getOutputDataStructureID();
				// R01 always counts as success, so its output data structure is used whatever the
				// parser reported, and the error structure id stays null.
				isSuccessMsg = true;
			} else if (tempStr.indexOf("S04") != -1) {
				Service se1 = manager.getService(services[sequence]);
				outputDataStructureID = se1.getInputDataStructureID();
				tgtOutputDataStructureID = se1.getErrorInputDataStructureID();
			} else if (tempStr.indexOf("S02") != -1) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[S02]target service id : " + services[sequence]);
				}
				Service se1 = manager.getService(services[sequence]);
				outputDataStructureID = se1.getInputDataStructureID();

				className = entity[ sequence ].getParserName();
				if( className != null && className.trim().length() > 0 ){	
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("load target parser : " + className);
					}								
					ip = loadTgtParser( className );
				}				
				
				tgtOutputDataStructureID = se1.getErrorInputDataStructureID();
			} else if (tempStr.indexOf("R03") != -1) {	
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("[R03]target service id : " + services[sequence]);
				}
				Service se1 = manager.getService(services[sequence]);
				outputDataStructureID = se1.getOutputDataStructureID();
				tgtOutputDataStructureID = se1.getErrorInputDataStructureID();

				className = entity[ sequence ].getParserName();
				if( className != null && className.trim().length() > 0 ){	
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("load target parser : " + className);
					}								
					ip = loadTgtParser( className );
				}				
				
				
			} else {
				throw new Exception("Invalid stage code : " + tempStr);
			}

			// A failed data structure lookup is logged and leaves ds null. processMessageVo then
			// adds no field entries.
			try {
				if( isSuccessMsg ){
					ds = manager.getDataStructure(outputDataStructureID);
				}else{
					ds = manager.getDataStructure(tgtOutputDataStructureID);
				}
			} catch (Throwable e) {
				DefaultLogger.logE(e, "failed to get data structure...");
			}
			
			ArrayInput ai = parser.parse(data, ds);
			
			processMessageVo( messages, ds, ai );						
		} catch (Throwable t) {
			DefaultLogger.logE(t, t.getMessage());
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logT("<ProcessAgent.parseFileLogBinary(String, float, String, byte[], int, int, int)");
		}
		
		return messages;
	}
	
	
	/**
	 * Maps a field id or field name to a mask rule such as "SUB|2,5". While it is null, no value
	 * is masked, even when masking is switched on.
	 */
	private java.util.Properties maskprop = null;
	/**
	 * Compared with the mask file's modification time; a file last modified before this value is
	 * not reread.
	 */
	private long maskLoadTime = 0;
	
	/**
	 * Walks the parsed arrays alongside the data structure definitions and adds one entry per
	 * master field and per detail field value. Each entry gets a label, the possibly masked value,
	 * the field type and length, and the running byte offset where that value starts. The values
	 * are also laid end to end in arrangeMsg to form the masked copy of the message.
	 */
	private void processMessageVo(OnlineMessageVo vo, DataStructure dataStructure, ArrayInput data)
	throws RuleInterfaceException {
		if( manager == null ){
			manager = RuleCacheManager.getInstance( "ISM_RULE" );
		}
		byte[][][] dataArray = null;
		byte[][][][][] detailArray = null;
		
		byte[] maskData = null;
		boolean useMask = Common.getPropertyBoolean("online.log.mask.use");
		Object maskInstance = null;
		
		data.getByteData();
		if (dataStructure != null) {
			dataArray = data.getData();
			detailArray = data.getDetail();
			Data[] dataDef = dataStructure.getData();
			
			// Mask setup runs once per message: it reloads the rule table and creates the custom
			// mask class. If creation fails, maskInstance stays null, and getMaskingData then
			// returns values unchanged for every rule other than ALL and SUB.
			if(useMask){
				loadMaskingProperties();
				String maskClassName = null;
				maskClassName = Common.getProperty("online.log.mask.class");
				if( maskClassName != null && maskClassName.trim().length() != 0){
					try {
				   		maskInstance = ISMClassLoader.newInstance(maskClassName);
					} catch (Exception e) {
						DefaultLogger.logE(e
								, "failed create mask instance : {}"
								, maskClassName);
						
					}
				} else {
					DefaultLogger.logE("mask class name is empty.");
					maskInstance = null;
				}
			}
			
			// Sized to the original message. Masked values keep their original lengths, so the
			// parsed fields laid end to end fit, and any part left unfilled stays as zero bytes.
			byte[] arrangeMsg = new byte[vo.getFullMessageBytes().length]; 
			int idx = 0;
			for (int i = 0; i < dataArray.length; i++) {
				if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ){
					DefaultLogger.logV( "dataArray["+ i + "].getMasterFieldGroupId() -- " + "[" + dataDef[i].getMasterFieldGroupId() + "]" );
				}
				
				// A data entry with no master field group goes straight to its details.
				if (dataDef[i].getMasterFieldGroupId() != null) {
					FieldGroup group = manager.getFieldGroup(dataDef[i].getMasterFieldGroupId());
					String groupName = group.getFieldGroupName();

					if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ){
						DefaultLogger.logV( "_D_ master field group name : " + groupName );
					}					
					
					// The label is the group name plus the data index. For example, group "HDR" at
					// data index 0 gives "HDR-0".
					String multiIndex =  groupName + "-" + i;
					
					if (group != null) {  
						FieldGroupMap[] map = group.getFields();
						// The k-th parsed value belongs to the k-th field of the group map, so the
						// parser output and the group definition must have the same order.
						for (int k = 0; k < dataArray[i].length; k++) {
							String ss = manager.getField(map[k].getFieldId())
									.getName();

							if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ){
								DefaultLogger.logV( "_D_ master field name : " + ss );
							}
							
							Field f = manager.getField(map[k].getFieldId());
							
							maskData = dataArray[i][k];
							if(useMask && maskprop != null){
								// With the default key type "id", rules are looked up by field id;
								// any other value looks them up by field name. A field with no
								// rule gets a null mask name, and its value passes through
								// unchanged.
								String key = Common.getProperty("online.log.mask.keyType", "id");
								String maskName = null;
								if(key.equals("id")){
									maskName = maskprop.getProperty(f.getId());
								}else{
									maskName = maskprop.getProperty(f.getName());
								}
								
								maskData = getMaskingData(dataArray[i][k], maskInstance, maskName);
							}
							
							vo.addEntry(f.getId(), multiIndex, f.getName(),
									maskData, f.getTypeString(), f.getLength(),
									idx);
							
							// A null value still adds an entry but does not move the offset and is
							// not copied.
							if (maskData != null){
								System.arraycopy(maskData, 0, arrangeMsg, idx, maskData.length);
								idx += maskData.length;
							}
						}
					}
				}

				// detail[k] defines the k-th detail block. x runs over the repetitions of that
				// block, and c runs over its fields, matched by position to map[c].
				Detail[] detail = dataDef[i].getDetail();
				for (int k = 0; k < detailArray[i].length; k++) {
					FieldGroup group = manager.getFieldGroup(detail[k]
							.getDetailId());
					FieldGroupMap[] map = manager.getFieldGroup(
							detail[k].getDetailId()).getFields();

					String groupName = group.getFieldGroupName();
					if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ){
						DefaultLogger.logV( "_D_ detail field group name : " + groupName );
					}									
					
					// Every repetition of a detail block shares one label. For example, group
					// "ITEM" in data 1 at detail 2 gives "ITEM-1.2".
					String multiIndex =  groupName + "-" + i + "." + k;
					
					for (int x = 0; x < detailArray[i][k].length; x++) {
						for (int c = 0; c < detailArray[i][k][x].length; c++) {
							Field f = manager.getField(map[c].getFieldId());
							
							maskData = detailArray[i][k][x][c];
							if(useMask && maskprop != null){
								String key = Common.getProperty("online.log.mask.keyType", "id");
								String maskName = null;
								if(key.equals("id")){
									maskName = maskprop.getProperty(f.getId());
								}else{
									maskName = maskprop.getProperty(f.getName());
								}
								maskData = getMaskingData(detailArray[i][k][x][c], maskInstance, maskName);
							}
							
							vo.addEntry(f.getId(), multiIndex, f.getName(),
									maskData, f.getTypeString(), f.getLength(),
									idx);
							if (maskData != null){
								System.arraycopy(maskData, 0, arrangeMsg, idx, maskData.length);
								idx += maskData.length;
							}
						}
					}
				}
			}
			
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
				DefaultLogger.logV("mask message size to be parsed : " + arrangeMsg.length);
				DefaultLogger.logV("mask [" + new String( arrangeMsg ) +"]");
			}	
			
			// The full message is replaced only when masking actually ran. The length is always
			// set from arrangeMsg, which equals the original length.
			if(useMask && maskprop != null){
				vo.setFullMessage(arrangeMsg);
			}
			vo.setFuleMessageLength(arrangeMsg.length);
		}		
	}
	
	
	/**
	 * Created once from the "online.log.mask.loadclass" property and then reused. If creation
	 * fails it stays null, and the next call tries again.
	 */
	private FieldMaskLoader maskPropLoader = null;
	/**
	 * Fills maskprop from the file named by "online.log.mask.conffile", or, when that property is
	 * blank, from a FieldMaskLoader class. In the file, blank lines and lines starting with '#'
	 * are skipped. Each line splits at its first '=' without trimming, so "F001=SUB|2,5" maps
	 * "F001" to "SUB|2,5". A missing file or a read error sets the table to null.
	 */
	private void loadMaskingProperties(){
		String maskFileName = Common.getProperty("online.log.mask.conffile");
		if( maskFileName != null && maskFileName.trim().length() != 0){
			File maskFile = new File(maskFileName); 
			
			if(!maskFile.exists()){
				DefaultLogger.logW("online mask file does not exist.[{}]", maskFileName);
				maskprop = null;
				return;
			}

			if(maskFile.lastModified() < maskLoadTime){
				return;
			}else{
				BufferedReader maskReader = null;
				try {
					String maskLine = null; 
					maskReader = new BufferedReader(new FileReader(maskFile));
					maskprop = new java.util.Properties();
					
					while((maskLine = maskReader.readLine()) != null){
						if(maskLine.trim().length() == 0 || maskLine.trim().startsWith("#")){
							continue;
						}
						// A line with no '=' or with '=' in first place has no key and is skipped.
						// Later '=' characters stay in the value.
						int i = maskLine.indexOf("=");
						if( i <= 0 )
							continue;
						
						String key = maskLine.substring(0, i);
						String val = maskLine.substring(i+1);
						
						
						maskprop.setProperty(key, val);
					}
					
				} catch (Exception e) {
					DefaultLogger.logE(e, e.getMessage());
					maskprop = null;
					return;
				} finally{
					try {
						// The empty catch also absorbs the NullPointerException raised when the
						// reader was never opened.
						maskReader.close();
					} catch (Exception e) {
					}
				}
			}
		}else{
			if (maskPropLoader == null) {
				String loadClassName = Common.getProperty("online.log.mask.loadclass");
				DefaultLogger.logW("online mask file name is empty. use custom mask rule property load class. [{}]", loadClassName );
				if( loadClassName == null || loadClassName.trim().length() == 0){
					maskprop = null;
					return;
				} 
					
				try {
					maskPropLoader = (FieldMaskLoader)ISMClassLoader.newInstance(loadClassName);
				} catch (Exception e) {
					DefaultLogger.logE(e
							, "failed create mask property load class.");
					maskprop = null;
				} 
			}
				
			// The loader's result replaces the table only when it is non-null, so a failing loader
			// leaves the previous table in use.
			if(maskPropLoader != null){
				java.util.Properties props = null; 
				try {
					props = maskPropLoader.getMakingProperty();
				} catch (Exception e) {
					DefaultLogger.logE(e
							, "failed get mask property.");
				}
				
				if(props != null){
					maskprop = props;
				}
			}
		}
	}
	
	
	/**
	 * A rule is "NAME" or "NAME|param". ALL stars the whole value. "SUB|s" stars from position s
	 * to the end, and "SUB|s,e" stars positions s up to e-1, so "SUB|2,5" turns "ABCDEFG" into
	 * "AB***FG". Any other name is passed to an annotated method of the mask instance. Every
	 * branch except an unchanged value returns a result of the original length.
	 */
	private byte[] getMaskingData(byte[] originalData, Object maskinst, String maskName){
		

		byte[] resultData = null; 

		if(maskName == null || maskName.trim().length() == 0){
			return originalData;
		}
		
		String maskMethodName = null;
		String maskParam = null;
		// A '|' at position 0 does not split, so the whole rule becomes the method name.
		int maskDelimIndex = maskName.indexOf("|");
		if(maskDelimIndex > 0){
			maskMethodName = maskName.substring(0, maskDelimIndex);
			maskParam = maskName.substring(maskDelimIndex + 1);
		}else{
			maskMethodName = maskName;
		}
		
		// ALL and SUB are matched after trimming and regardless of case, while custom names must
		// match the annotation exactly.
		if( maskMethodName.trim().equalsIgnoreCase("ALL")){
			resultData = masking(originalData, 0, -1);
		}else if( maskMethodName.trim().equalsIgnoreCase("SUB")){
			
			if(maskParam == null || maskParam.trim().length() == 0){
				resultData = masking(originalData, 0, -1);
			}else{
				// Numbers that cannot be parsed fall back to a start of 0 and an end of -1, which
				// means the end of the value.
				String sub[] = maskParam.split(",");
				if(sub != null && sub.length != 0){
					if(sub.length == 1){
						int si = 0;
						try {
							si = Integer.parseInt(sub[0]);
						} catch (Exception e) {
							DefaultLogger.logE("masking start index parse error : {}", sub[0]);
							si = 0;
						}			
						resultData = masking(originalData, si, -1);
					}else{
						int si = 0;
						try {
							si = Integer.parseInt(sub[0]);
						} catch (Exception e) {
							DefaultLogger.logE("masking start index parse error : {}", sub[0]);
							si = 0;
						}					

						int ei = -1;
						try {
							ei = Integer.parseInt(sub[1]);
						} catch (Exception e) {
							DefaultLogger.logE("masking end index parse error : {}", sub[1]);
							ei = -1;
						}					
						resultData = masking(originalData, si, ei);
					}		
				}else{
					// Reached for a parameter such as ",", whose split gives no elements, so the
					// whole value is starred.
					resultData = masking(originalData, 0, -1);
				}
			}
		}else{
			if(maskinst == null){
				resultData = originalData;
			}else{
				// getDeclaredMethods returns only methods declared on the mask class itself, in no
				// fixed order. If two methods claim the same mask name, which one wins is not
				// defined.
				Class<?> maskcls = maskinst.getClass();
				java.lang.reflect.Method[] methods = maskcls.getDeclaredMethods();
		
				// the first annotated method whose mask name matches decides the result
				search:
				for (Method method : methods) {
					Annotation[] annotations = method.getAnnotations();
					for (Annotation annotation : annotations) {
						if( annotation instanceof FieldMask){
							FieldMask fieldMask = (FieldMask)annotation;
							String[] strs = fieldMask.maskname();
							for (String str : strs) {
								if( maskMethodName.equals(str)){
									try {
										// The annotated method is called with (byte[], String).
										// The string is null when the rule has no '|' parameter.
										resultData = (byte[]) method.invoke(maskinst, originalData, maskParam);
										if(resultData == null){
											DefaultLogger.logE("mask {} - return data is null. all masking", maskMethodName);
											resultData = masking(originalData, 0, -1);
											break search;
										}
										
										// The result is fitted to the original length: longer
										// results are cut and shorter ones are padded with spaces.
										// For example, "**12" for a 6-byte value becomes "**12  ".
										if( resultData.length > originalData.length){
											byte[] sub = new byte[originalData.length];
											System.arraycopy(resultData, 0, sub, 0, sub.length);
											resultData = sub;
										}else{
											byte[] add = new byte[originalData.length];
											System.arraycopy(resultData, 0, add, 0, resultData.length);

											for (int i = resultData.length; i < originalData.length; i++) {
												add[i] = ' ';
											}
											resultData = add;
										}
										
										break search;
									} catch (Exception e) {
										DefaultLogger.logE(e, "failed mask method invoke. {} : {}", maskinst.getClass().getName(), method.getName());
										resultData = null;
										break search;
									}
								}
							}
						}
					}
				}
			}
			
			// Reached after an invocation failure or when no method claims the name, so an unknown
			// custom rule stars the whole value.
			if(resultData == null){
				DefaultLogger.logE("mask result is empty. class [{}] mask[{}] : all masking", maskinst.getClass().getName(), maskMethodName);
				resultData = masking(originalData, 0, -1);
			}
		}
		return resultData;
	}
	
	
	/**
	 * The third argument is used as an exclusive end position, not as a count. A negative start
	 * becomes 0, and a negative end or one past the size becomes the size. If the start is beyond
	 * the end, as with (5, 3), nothing is starred.
	 */
	private byte[] masking(byte[] stream, int index, int length){
		byte[] masked = new byte[stream.length];
		
		if(index < 0){
			index = 0;
		}
		
		// A start at or past the end returns the input array itself rather than a copy.
		if(index >= stream.length){
			return stream;
		}
		
		if(length > stream.length || length < 0){
			length = stream.length;
		}
		
		for (int i = 0; i < index; i++) {
			masked[i] = stream[i];
		}

		for (int i = index; i < length; i++) {
			masked[i] = '*';
		}

		for (int i = length; i < stream.length; i++) {
			masked[i] = stream[i];
		}
		
		return masked;
	}
	
	/**
	 * Text-based lookup that reads records with readData, using onoff as a stage code to trim, and
	 * parses only the first match with parseFileLog2. Unlike getLogMessage, parsing failures reach
	 * the caller.
	 */
	public OnlineMessageVo getLogMessage2(String hash, String gid, String id,
			String onoff, String serverId, int step, int processSequence,
			int numberOfProcessSequence) throws Throwable {
		String logPath = Common.replaceEnv(Common
				.getProperty("online.log.message.path"));
		String sep = System.getProperty("file.separator");
		String msgLogPath = id + sep + hash + ".dat";
		String fileSeparatorKey = logPath;
		String logPathStr = "";
		String fileName = null;

		while (fileSeparatorKey.indexOf("/") != -1) {
			fileName = fileSeparatorKey.substring(0, fileSeparatorKey
					.indexOf("/"));
			fileSeparatorKey = fileSeparatorKey.substring(fileSeparatorKey
					.indexOf("/") + 1);
			logPathStr += fileName + sep;
		}

		if (logPathStr.length() > 0) {
			logPath = logPathStr;
		}
		File logFile = new File(logPath + msgLogPath);
		if (!logFile.exists()) {
			throw new Exception("\uc804\ubb38 \ub85c\uadf8 \ud30c\uc77c \uc774 \uc874\uc7ac \ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.[" + logPath
					+ msgLogPath + "]");
		}
		OnlineMessageVo messages = null;

		// readData returns every matching record in file order, or null when none match, and
		// parseFileLog2 then throws.
		String[] temp = readData(logFile, gid, onoff, step,
				processSequence);
		messages = parseFileLog2(hash, 1.0f, onoff, temp, step,
				processSequence, numberOfProcessSequence);

		return messages;
	}
	
	/**
	 * Builds entries from the first record only, with the rule-based Parser and without masking.
	 * The labels are plain group names, and values are decoded with the platform default charset.
	 * R01 and S04 always use service 0, while S02 and R03 use numberOfProcessSequence directly.
	 * Any failure is logged and rethrown.
	 */
	private OnlineMessageVo parseFileLog2(String id, float protocol,
			String tempStr, String[] data, int step, int processSequence,
			int numberOfProcessSequence) throws Throwable {

		OnlineMessageVo messages = new OnlineMessageVo();

		if (data == null || data.length == 0) {

			throw new Exception("message doesn't exist");

		} else {
			AgentLog.log("message size to be parsed : "
					+ data[0].getBytes().length);
			messages.setFullMessage(data[0]);
			messages.setFuleMessageLength(data[0].getBytes().length);

		}

		try {

			if (manager == null) {
				manager = RuleCacheManager
				.getInstance("ISM_RULE");
			}
			IntegrationService service = manager
					.getIntegrationService(id);

			Parser parser = new Parser("ISM_RULE");
			DataStructure ds = null;
			String outputDataStructureID = null;
			String tgtOutputDataStructureID = null;
			boolean isSuccessMsg = true;
			IParser ip = loadParser( "" );
			isSuccessMsg = ip.isSuccess(new Message(data[0].getBytes(), ""));
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("message is error return message");
			}

			String str = service.getServiceTempleteId();
			ServiceTemplete st = manager.getServiceTemplete(str);
			ServiceEntity[] entity = st.getServices();

			// Same first-match order as parseFileLogBinary: R01, S04, S02, R03.
			if (tempStr.indexOf("R01") != -1) {
				Service se1 = manager.getService(entity[0]
						.getServiceId());
				outputDataStructureID = se1.getOutputDataStructureID();
			} else if (tempStr.indexOf("S04") != -1) {
				Service se1 = manager.getService(entity[0]
						.getServiceId());
				outputDataStructureID = se1.getInputDataStructureID();
				tgtOutputDataStructureID = se1.getErrorInputDataStructureID();
			} else if (tempStr.indexOf("S02") != -1) {
				Service se1 = manager
						.getService(entity[numberOfProcessSequence].getServiceId());
				outputDataStructureID = se1.getInputDataStructureID();
			} else if (tempStr.indexOf("R03") != -1) {
				Service se1 = manager
						.getService(entity[numberOfProcessSequence].getServiceId());
				outputDataStructureID = se1.getOutputDataStructureID();
				tgtOutputDataStructureID = se1.getErrorInputDataStructureID();
			} else {
				throw new Exception("Invalid stage code : " + tempStr);
			}

			try {
				if( isSuccessMsg ){
					ds = manager.getDataStructure(outputDataStructureID);
				}else{
					ds = manager.getDataStructure(tgtOutputDataStructureID);
				}
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}

			ArrayInput ai = parser.parse(data[0].getBytes(), ds);
			int idx = 0;
			if (ds != null) {
				byte[][][] dataArray = ai.getData();
				byte[][][][][] detailArray = ai.getDetail();
				Data[] dataDef = ds.getData();
				// The master group is looked up for every data entry, and its fields are matched
				// to parsed values by position.
				for (int i = 0; i < dataArray.length; i++) {
					FieldGroup group = manager.getFieldGroup(dataDef[i]
							.getMasterFieldGroupId());
					String groupName = group.getFieldGroupName();
					FieldGroupMap[] map = group.getFields();

					for (int k = 0; k < dataArray[i].length; k++) {
						Field field = manager.getField(map[k].getFieldId());
						messages.addEntry(field.getId(), 
								groupName, 
								field.getName(), 
								new String(dataArray[i][k]), 
								field.getTypeString(), 
								field.getLength(), 
								idx);
						// Offsets advance by each field's defined length, not by the parsed
						// value's length, so they follow the data structure layout.
						idx += field.getLength();
					}
					Detail[] detail = dataDef[i].getDetail();
					for (int k = 0; k < detailArray[i].length; k++) {
						FieldGroup group1 = manager.getFieldGroup(detail[k]
								.getDetailId());
						String groupName1 = group1.getFieldGroupName();
						FieldGroupMap[] map1 = group1.getFields();

						for (int x = 0; x < detailArray[i][k].length; x++) {
							for (int c = 0; c < detailArray[i][k][x].length; c++) {
								Field field = manager.getField(map1[c].getFieldId());
								
								messages.addEntry(field.getId(), 
										groupName1, 
										field.getName(), 
										new String(detailArray[i][k][x][c]),
										field.getTypeString(),
										field.getLength(),
										idx);
								idx += field.getLength();								
							}
						}
					}
				}
			}

		} catch (Throwable t) {
			DefaultLogger.logE(t, t.getMessage());
			throw t;
		}

		return messages;
	}

	/**
	 * Reads the log as text and rebuilds records that end with the "<!ISM_END!>" marker. It keeps
	 * those with global id sid and stage sourceId whose process index, field 8, matches
	 * processSequence. step is only logged.
	 */
	private String[] readData(File logFile, String sid, String sourceId,
			int step, int processSequence) throws Exception {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("globalkey[" + sid + "]");
		}
		// A stage value whose trimmed length is above 1 loses two characters at each end, so
		// "--S02--" becomes "S02". Such values must be at least 4 characters long, because shorter
		// ones make substring throw.
		if (sourceId != null) {
			if (sourceId.trim().length() > 1) {
				String trimSourceId = sourceId.substring(2, sourceId.length() - 2);
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("trim stage code result[" + sourceId + "] to [" + trimSourceId + "]");
				}
				
				sourceId = trimSourceId;
			}
		}
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("stage[" + sourceId + "]");
			DefaultLogger.logN("step[" + step + "]");
			DefaultLogger.logN("process sequence [" + processSequence + "]");
			DefaultLogger.logN("check file log [" + logFile.getPath() + "]");
		}
		
		BufferedReader br = new BufferedReader(new FileReader(logFile));
		String tStr = null;
		String str = null;
		int tempInt = 0;
		String[] messages = null;
		StringBuffer buffer = new StringBuffer();
		// The newline that readLine strips is added back, so a record spanning several lines keeps
		// its line breaks in the body.
		while ((tStr = br.readLine()) != null) {
			str = tStr + "\n";

			// a record may span several lines; it ends with <!ISM_END!>: 10 header fields, then the message
			char[] data = str.toCharArray();
			for (int i = 0; i < data.length; i++) {
				buffer.append(data[i]);
				if (data[i] == '>' && buffer.toString().endsWith("<!ISM_END!>")) {
					// The 11-character marker is removed before splitting. A limit of 11 leaves
					// any '|' inside the body in field 10, so "...|x|y" keeps "x|y" whole.
					String[] fields = buffer.substring(0, buffer.length() - 11).split("\\|", 11);
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("reached the end of record. log field count[" + fields.length); 
					}
					
					// The buffer is cleared before the field checks, so a skipped record never
					// leaks into the next one. Characters after the marker on the same line start
					// the next record, and a final record without the marker is never returned.
					buffer.delete(0, buffer.length());


					if( fields.length < 11 ){
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("not enough field count. skip [" + str + "]"); 
						}
						continue;
					}
					
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("compare gid : [" + fields[7] + "]"); 
					}
					
					if (fields[7].equals(sid)) {

						if (!fields[6].equals(sourceId)) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("compare " + fields[6] + " with " + sourceId + ". different"); 
							}
							continue;
						}else {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("step code  " + fields[6] + " with " + sourceId + ". same"); 
							}
							
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("compare process step index  " + fields[8] + " with " + processSequence + "."); 
							}
							
							// A processSequence of 0 or less accepts any process index. A
							// non-numeric field 8 is logged and the record is skipped.
							try {
								int procIndex = Integer.parseInt(fields[8]); 
								if ( procIndex != processSequence && processSequence > 0 ){
									if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
										DefaultLogger.logN("cur process step index is different [" + procIndex + ":" + processSequence + "]"); 
									}									
									continue;
								}
							}catch(Exception e) {
								DefaultLogger.logE(e, new StringBuilder("failed to check step[")
								.append(fields[8])
								.append("]").toString());
								
								continue;
							}
						
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("found matched data[" + fields[10] + "]");
							}
							
							messages = addMessage(messages, fields[10]);							
						}
						
					} else {	
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("gid : [" + fields[7] + "][" + sid + "] different"); 
						}						
						continue;
					}															
										
					
				}
			}
		}
		
		if (br != null) {
			br.close();
		}

		return messages;
	}
	
	/**
	 * Returns a new array one element longer, with the message last. The whole array is copied on
	 * each append, and a null input starts a one-element array.
	 */
	private String[] addMessage( String[] messages, String message ){
		int len = 0;
		String[] temp = null; 
		if( messages == null ){
			temp = new String[ 1 ]; 
		}else{
			temp = new String[ messages.length + 1 ];
			
			System.arraycopy(messages, 0, temp, 0, messages.length);
			
			len = messages.length;
		}

		temp[ len ] = message;
		
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("message size : " + temp.length); 
		}				
		
		return temp;		
	}
	
	/**
	 * Writes classBytes to <converter dir>/<package path>/<Name>.class, creating package
	 * directories one level at a time. For example, "com.x.Conv.class" becomes
	 * dir/com/x/Conv.class. A name without a '.' before its class name makes substring throw.
	 */
	public void uploadClassFile(String className, byte[] classBytes) throws Exception{
		if( className == null || className.length() == 0 ){
			throw new Exception("class Name is null");
		}
		
		if( classBytes == null ){
			throw new Exception("class data is null");
		}
		
		String converterDir = Common.replaceEnv(Common.getProperty("transformer.converter"));
		
		File dir = null;
		try {
			// new File throws only for a null path, which this catch turns into the same message
			// as a missing directory.
			dir = new File(converterDir);			
		} catch (Exception e) {
			throw new Exception("target path is not exists. see ism.xml");
		}

		if( dir == null || !dir.exists() ){
			throw new Exception("target path is not exists. see ism.xml");
		}

		File tempDir = null;

		if( className.endsWith(".class") ){
			className = className.substring(0, className.lastIndexOf(".class"));
		}
		
		String packages = className.substring(0, className.lastIndexOf( "." ));
		String fileName = className.substring( className.lastIndexOf( "." ) + 1 );
		
		String seperator = System.getProperty("file.separator");
		StringTokenizer st = new StringTokenizer(packages, ".");		
		String path = ""; 
		while( st.hasMoreElements() ){
			path += seperator + st.nextToken(); 
			 
			tempDir = null;
			tempDir = new File(dir, path);
			// Each intermediate directory is checked before mkdir, so a package part that resolves
			// outside the converter directory is rejected before anything is created there.
			// Creating parents first means mkdir only ever needs one level.
			if( !isWithinDirectory(dir, tempDir) ){
				throw new Exception("invalid class name : " + className);
			}
			if( !tempDir.exists() ){
				tempDir.mkdir();
			}
		}
		
		if( tempDir == null ){
			tempDir = dir; 
		}
		
		if( !fileName.endsWith(".class") ){
			fileName += ".class";
		}
		
		File target = new File(tempDir, fileName);
		// Checked again because the file name part could itself point outside the directory.
		if( !isWithinDirectory(dir, target) ){
			throw new Exception("invalid class name : " + className);
		}
		
		FileOutputStream fos = null;
		try {
			// FileOutputStream truncates an existing file, so an upload replaces a previous class
			// of the same name.
			fos = new FileOutputStream( target );
			fos.write(classBytes);
		} catch (Exception e) {
			throw new Exception("failed making class file" + e.getMessage());
		} finally{
			if( fos != null ){
				fos.close();
			}
		}
		
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator in
	 * the prefix stops "/base2" from counting as inside "/base".
	 */
	private boolean isWithinDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * Uses the process-specific parser class named by the property that Common.getLocalParser
	 * gives for the "ism.process" system property. If that is unset or fails to load, it uses
	 * "online.parser.class". A failure there propagates as ISMException.
	 */
	private IParser loadParser( String projectName ) throws ISMException{
		IParser result = null;

		String isProcess = System.getProperty( "ism.process" );
		String ipClassName = null;
		if (isProcess != null && isProcess.trim().length() != 0) {
			ipClassName = Common.getProperty(Common.getLocalParser(isProcess)); 
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ){
				DefaultLogger.logN("load process parser :" +ipClassName);
			}
			
			if (ipClassName != null) {
				try{
					result = (IParser)ISMClassLoader.newInstance(ipClassName);
				}catch(ISMException e) {
					DefaultLogger.logE(e
						, new StringBuilder("fail to load parser :")
							.append(ipClassName).toString());

				}
			}
		}

		if( result == null ){
			ipClassName = Common.getProperty("online.parser.class");
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ){
				DefaultLogger.logN("load common parser : "+ipClassName);
			}
			
			result = (IParser)ISMClassLoader.newInstance(ipClassName);
		}
		
		result.setProjectName( projectName );		
				
		return result;
	}
	
	/**
	 * Tries the named class first and falls back to "online.parser.class" on failure. When the
	 * name is null, the "ism.process" branch only looks up and logs a class name, so the common
	 * parser is loaded. The project name is set to tgtClassName in every case.
	 */
	private IParser loadTgtParser( String tgtClassName ) throws ISMException{
		IParser result = null;

		String isProcess = System.getProperty( "ism.process" );
		String ipClassName = null;

		if( tgtClassName != null ){
			try {
				result = (IParser)ISMClassLoader.newInstance(tgtClassName);
			} catch (ISMException e) {
				DefaultLogger
				.logE(e
						, new StringBuilder("fail to load parser :").append(
								tgtClassName).toString());
			}
		}else if (isProcess != null && isProcess.trim().length() != 0) {
			ipClassName = Common.getProperty(Common
					.getLocalParser(isProcess)); 
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ){
				DefaultLogger.logN("load process parser :" +ipClassName);
			}

			
		}

		if( result == null ){
			ipClassName = Common.getProperty("online.parser.class");
			if( DefaultLogger.getLevel() >= DefaultLogger.NORMAL ){
				DefaultLogger.logN("load common parser : "+ipClassName);
			}
			
			result = (IParser)ISMClassLoader.newInstance(ipClassName);
		}
		
		result.setProjectName( tgtClassName );		
				
		return result;
	}


	
	/**
	 * Returns the text of a stack trace file at <base>/<prefix><traceId>/<fileName>, where ifID 1
	 * gives batch "TB", 0 online "TO" and 2 deferred "TD". For example, base "/logs", ifID 0,
	 * trace id "123" and file "e.log" give "/logs/TO123/e.log". Any other ifID throws
	 * IllegalArgumentException.
	 */
	public String getStackTrace(int ifID, String traceId, String fileName)
			throws Exception {

		String filePath = null;
		
		int maxlength = 0;
		File baseDir = null;

		if( ifID == 1 ){
			String stackTraceLogPath = Common.getProperty("batch.log.stackTrace.path", "$ISM_LOG");
			
			stackTraceLogPath = Common.replaceEnv(stackTraceLogPath);

			if( stackTraceLogPath.endsWith("/") ){
				filePath = stackTraceLogPath + "TB" + traceId + "/" + fileName;	
			}else{
				filePath = stackTraceLogPath + "/TB" + traceId + "/" + fileName;
			}

			maxlength = Common.getPropertyInt("batch.log.stackTrace.maxlength", 100000);
			baseDir = new File(stackTraceLogPath);
		}else if( ifID == 0 ){
			String stackTraceLogPath = Common.getProperty("online.log.stackTrace.path", "$ISM_LOG");
			
			stackTraceLogPath = Common.replaceEnv(stackTraceLogPath);

			if( stackTraceLogPath.endsWith("/") ){
				filePath = stackTraceLogPath + "TO" + traceId + "/" + fileName;	
			}else{
				filePath = stackTraceLogPath + "/TO" + traceId + "/" + fileName;
			}
			
			maxlength = Common.getPropertyInt("online.log.stackTrace.maxlength", 100000);
			baseDir = new File(stackTraceLogPath);
		}else if( ifID == 2 ){
			String stackTraceLogPath = Common.getProperty("deferred.log.stackTrace.path", "$ISM_LOG");
			
			stackTraceLogPath = Common.replaceEnv(stackTraceLogPath);

			if( stackTraceLogPath.endsWith("/") ){
				filePath = stackTraceLogPath + "TD" + traceId + "/" + fileName;	
			}else{
				filePath = stackTraceLogPath + "/TD" + traceId + "/" + fileName;
			}			

			maxlength = Common.getPropertyInt("deferred.log.stackTrace.maxlength", 100000);
			baseDir = new File(stackTraceLogPath);
		}else{
			throw new IllegalArgumentException(new StringBuilder("Interface Type [")
									.append(ifID)
									.append("]").toString());
		}
		
		
		StringBuilder tx = new StringBuilder();
		File f = new File(filePath);
		// Rejects a trace id or file name that resolves outside the configured base directory
		// before the file is opened.
		if( !isWithinDirectory(baseDir, f) ){
			throw new IllegalArgumentException(new StringBuilder("invalid stack trace file. [")
							.append(filePath).append("]").toString());
		}
		if( !f.exists() || f.isDirectory() ){
			throw new IllegalStateException(new StringBuilder("does not exist stack trace file. [")
							.append(filePath).append("]").toString());
		}

		BufferedReader reader = new BufferedReader(new FileReader(f));
		try {
			String line = null;
			String lineSeparator = Utility.getLineSeparator();
			// Reading stops after the first line that pushes the text past maxlength (100000 by
			// default), so the result can exceed the limit by up to one line.
			while( (line = reader.readLine()) != null ){
				tx.append(line).append(lineSeparator);
				if( tx.length() > maxlength ){
					break;
				}
			}
		} finally {
			reader.close();
		}
    
		return tx.toString();
	}

}
