/*
 * Converts one or more input messages into a single target message. Inputs are first turned into
 * ArrayInput form, then mapped by ArrayMapper under a ServiceMappingRule, then assembled by
 * ArrayMaker. Finally, the length fields in the assembled bytes are patched in place. The public
 * overloads differ only in how they prepare inputs: raw bytes go through Parser, while Message
 * objects are dispatched by message type to an SAP path, an XML path or Parser. All paths converge
 * on _transform. Patching must follow combining, because it needs the output offsets and the total
 * size that combining produces.
 */
package com.galtetia.transformer;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.SapMessage;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.Length;
import com.galtetia.transformer.common.Output;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.ArrayMaker;
import com.galtetia.transformer.mapper.ArrayMapper;
import com.galtetia.transformer.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class MessageTransformer {

	/**
	 * convert the byte[] data into target structure
	 * @param in
	 * @param inDstr
	 * @param rule
	 * @param out
	 * @param serviceId
	 * @param flush
	 * @return the transformed bytes
	 */
	public byte[] transform(byte[][] in, DataStructure[] inDstr,
			ServiceMappingRule rule, DataStructure out, String serviceId, boolean[] flush)
			throws TransformerException {

		// One Parser per call, tied to the service id; this byte overload builds it without a
		// cache manager.
		Parser p = new Parser(serviceId);

		ArrayInput[] iArr = new ArrayInput[in.length];

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
			DefaultLogger.logN("in.length : " + in.length + " inDstr.length : "
					+ inDstr.length);

		// parsing
		for (int i = 0; i < in.length; i++) {
			// inDstr is indexed in step with in, so it needs at least in.length entries; each raw
			// buffer is parsed against its own structure.
			iArr[i] = p.parse(in[i], inDstr[i]);
		}

		// Yields null if the shared path produced no message; with a null rule the result is built
		// from the first input only.
		return transform(inDstr, rule, out, flush, iArr, serviceId);
	}
	
	/**
	 * Convenience overload passing no cache manager; _transform fetches one by service id only
	 * when there are length fields to patch.
	 */
	public Message transform(Message[] inMsg, DataStructure[] inDstr, ServiceMappingRule rule, DataStructure out, String serviceId, boolean[] flush)
	throws TransformerException {
		return transform(inMsg, inDstr, rule, out, serviceId, flush, null);
	}
	
	/**
	 * convert the messages into target structure
	 * @param inMsg
	 * @param inDstr
	 * @param rule
	 * @param out
	 * @param serviceId
	 * @param flush
	 * @param cm
	 * @return the transformed message
	 */
	public Message transform(Message[] inMsg, DataStructure[] inDstr, ServiceMappingRule rule, DataStructure out, String serviceId, boolean[] flush, RuleCacheManager cm)
	throws TransformerException {
		Parser p = new Parser(serviceId, cm);
		ArrayInput[] iArr = new ArrayInput[inMsg.length];

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
			DefaultLogger.logN("in.length : {} inDstr.length : {}", inMsg.length, inDstr.length);

		// parsing
		for (int i = 0; i < inMsg.length; i++) {
			// SAP inputs (type 3) bypass Parser and wrap the SAP message directly.
			if (inDstr[i].getMessageType() == 3) {
				iArr[i] = new ArrayInput(inMsg[i].getSAPMessage());
			} else if (inDstr[i].getMessageType() == 2) {
				iArr[i] = new ArrayInput(inMsg[i].getMessage());
				// Only a value of Y, in any letter case, turns XML preparsing off, so a missing
				// property leaves parseXML enabled.
				String str = Common.getProperty("online.transformer.xml.useold");
				if (str != null && str.equalsIgnoreCase("Y")) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("XMLPRE - false");
					}
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("XMLPRE - true");
					}
					iArr[i].parseXML(inDstr[i]);
				}
			} else {
				// Every other message type goes through the byte Parser, which was given the
				// caller's cache manager.
				iArr[i] = p.parse(inMsg[i].getMessage(), inDstr[i]);
			}
		}

		return _transform(inDstr, rule, out, flush, iArr, serviceId, cm);
	}
	
	/**
	 * Byte-returning bridge for the raw-byte overload; it always runs _transform with a null cache
	 * manager.
	 */
	byte[] transform(DataStructure[] inDstr, ServiceMappingRule rule,
			DataStructure out, boolean[] flush, ArrayInput[] iArr, String serviceId) throws TransformerException {

		Message msg = _transform(inDstr, rule, out, flush, iArr, serviceId, null);
		byte[] outMsg = null;
		
		if ( msg != null )
		{
			outMsg = msg.getMessage();
		}
		
		return outMsg;
	}
	
	/**
	 * convert the parsed input into target structure
	 * @param inDstr
	 * @param rule
	 * @param out
	 * @param flush
	 * @param iArr
	 * @param serviceId
	 * @param cacheManager
	 * @return the transformed message
	 * @throws TransformerException
	 */
	private Message _transform(DataStructure[] inDstr, ServiceMappingRule rule,
			DataStructure out, boolean[] flush, ArrayInput[] iArr, String serviceId, RuleCacheManager cacheManager) throws TransformerException {
		ArrayMapper m = new ArrayMapper(serviceId);
		ArrayMaker am = new ArrayMaker(serviceId);

		byte[] s = null;
		Message outMsg;
		ArrayInput mappedAi = null;
		Output o = null;
		Length[] l = null;

		// mapping
		if ( rule != null )
		{
			// All inputs, with their flush flags, are mapped into one ArrayInput laid out by the
			// target structure.
			mappedAi = m.mapping(iArr, inDstr, out, rule, flush);
			if ( out != null )
			{
				// Length entries are built from the mapped input because detail repetition counts
				// are read from it.
				l = this.getLengthFieldInfo(out, mappedAi);
			}
			
			// combine
			o = am.combine(mappedAi, out, l);
			s = o.getBytes();
		}
		else
		{
			// Without a rule, only the first input is used and any further inputs are ignored.
			mappedAi = iArr[0];
			if ( out != null )
			{
				l = this.getLengthFieldInfo(out, mappedAi);
			}
			// Combine still runs so that o carries the offsets and parsed lengths that patching
			// reads, even though the bytes below come from the input itself.
			o = am.combine(mappedAi, out, l);
				
			s = iArr[0].getByteData();
		}
		
		// Patching works on a copy, so neither the combined output nor the input's byte array is
		// written to.
		byte[] outBuf = new byte[s.length];
		System.arraycopy(s, 0, outBuf, 0, s.length);

		byte[] b = null;
		// The total length is taken once before patching; patching overwrites bytes in place and
		// never changes the size.
		int outBufLen = outBuf.length;
		
		// Without a cache manager, length fields are looked up in the one the parser and maker use.
		if (cacheManager == null && l != null && l.length > 0) {
			try {
				cacheManager = RuleCacheManager.getInstance(serviceId);
			} catch (RuleInterfaceException e) {
				throw new TransformerException(e.getErrorCode(), e.getMessage(), e);
			}
		}
		
		// fill in the automatically calculated length fields
		for (int i = 0; l != null && i < l.length; ++i) {
			// The entry's own offset is added to a base offset taken from o, chosen by whether the
			// field is master or detail level.
			int offset = l[i].getOffset();
			if ( o == null )
			{
				throw new TransformerException(ErrorCode.TRNS_DATA_MAP_RESULT_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_DATA_MAP_RESULT_NULL));
			}
			
			// A detailIndex of -1 marks a master-level field, which is how getLengthFieldInfo
			// builds master entries; its base is that data block's offset in the output.
			if (l[i].getDetailIndex() == -1) {
				if ( o.getDataOffset() == null )
				{
					throw new TransformerException(ErrorCode.TRNS_MASTER_OFFSET_INFO_IS_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_MASTER_OFFSET_INFO_IS_NULL));
				}
				
				if ( o.getDataOffset().length <= l[i].getDataIndex() )
				{
					String[] params = ExUtil.params(o.getDataOffset().length, l[i].getDataIndex());
					throw new TransformerException(ErrorCode.TRNS_INVALID_MASTER_OFFSET_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_MASTER_OFFSET_INDEX, params), params);
				}
				
				offset += o.getDataOffset()[l[i].getDataIndex()];
			} else {
				// For a detail-level field, the base is the offset of repetition repeatCount of
				// detail detailIndex in block dataIndex. Each level is checked for null or range
				// before indexing. For example, an entry offset of 4 on a base of 120 patches
				// position 124.
				if ( o.getDetailOffset() == null ) 
				{
					throw new TransformerException(ErrorCode.TRNS_DETAIL_OFFSET_INFO_IS_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_OFFSET_INFO_IS_NULL)); 
				}
				
				if ( o.getDetailOffset()[l[i].getDataIndex()] == null )
				{
					String[] params = ExUtil.params(l[i].getDataIndex());
					throw new TransformerException(ErrorCode.TRNS_DETAIL_OFFSET_INFO_IS_NULL_2, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_OFFSET_INFO_IS_NULL_2, params), params);
				}
				
				if ( o.getDetailOffset()[l[i].getDataIndex()][l[i].getDetailIndex()] == null )
				{
					String[] params = ExUtil.params(l[i].getDataIndex(), l[i].getDetailIndex());
					throw new TransformerException(ErrorCode.TRNS_DETAIL_OFFSET_INFO_IS_NULL_3, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_OFFSET_INFO_IS_NULL_3, params), params);
				}
				
				if ( o.getDetailOffset()[l[i].getDataIndex()][l[i].getDetailIndex()].length <= l[i].getRepeatCount() )
				{
					String[] params = ExUtil.params(l[i].getDataIndex(), l[i].getDetailIndex(), o.getDetailOffset()[l[i].getDataIndex()][l[i].getDetailIndex()].length, l[i].getRepeatCount());
					throw new TransformerException(ErrorCode.TRNS_INVALID_DETAIL_OFFSET_INDEX, ErrorMessage.getMessage(ErrorCode.TRNS_INVALID_DETAIL_OFFSET_INDEX, params), params);
				}
				
				offset += o.getDetailOffset()[l[i].getDataIndex()][l[i].getDetailIndex()][l[i].getRepeatCount()];
			}
			int len = l[i].getLength();
			
			// A negative offset or length skips the entry silently, leaving those output bytes as
			// combined.
			if ( offset < 0 || len < 0 )
			{
				continue;
			}

			if (l[i].getType() == 4) { // detail count
				byte[][][][] detail = null;
				// If the mapped input has no detail array for this data block, nothing is written
				// for this entry.
				if ( mappedAi.getDetail() != null && mappedAi.getDetail().length > l[i].getDataIndex() )
				{
					detail = mappedAi.getDetail()[l[i].getDataIndex()];
					
					// The count starts at 1 and takes the size of the first detail group that
					// repeats more than once. For example, group sizes [1, 3, 2] give 3, while [1,
					// 1] or an empty block give 1.
					int detailCount = 1;
					for ( int j = 0; detail != null && j < detail.length; ++j )
					{
						if ( detail[j] != null && detail[j].length > 1 )
						{
							detailCount = detail[j].length;
							break;
						}
					}
					
					byte[] out1 = Utility.createLengthAsByte(detailCount, len);
					copyLengthBytes(detailCount, out1, 0, outBuf, offset, len, l[i].getFieldId(), cacheManager);
				}
			} else if (l[i].getType() == 3) {
				// Type 3 writes a parsed length taken from o's input, minus the entry's diffValue.
				if ( o.getInput() == null )
				{
					throw new TransformerException(ErrorCode.TRNS_DATA_PARSED_RESULT_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_DATA_PARSED_RESULT_NULL));
				}
				
				int rx;
				if (l[i].getDetailIndex() == -1) // data level
				{
					if ( o.getInput().getDataLength() == null )
					{
						throw new TransformerException(ErrorCode.TRNS_DATA_PARSED_LENGTH_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_DATA_PARSED_LENGTH_NULL));
					}
					
					if ( o.getInput().getDataLength().length <= l[i].getDataIndex() )
					{
						String[] params = ExUtil.params(o.getInput().getDataLength().length, l[i].getDataIndex());
						throw new TransformerException(ErrorCode.TRNS_DATA_PARSED_LENGTH_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_DATA_PARSED_LENGTH_ERROR, params), params);
					}
					rx = o.getInput().getDataLength()[l[i].getDataIndex()];
					// For example, a parsed data length of 150 with diffValue 10 writes 140.
					rx = rx - l[i].getDiffValue();

					byte[] out1 = Utility.formatBytes(rx, len, (short) 1, '0');
					copyLengthBytes(rx, out1, 0, outBuf, offset, len, l[i].getFieldId(), cacheManager);
				} else { // detail level
					if ( o.getInput().getDetailLength() == null )
					{
						throw new TransformerException(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_NULL, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_NULL));
					}
					
					if ( o.getInput().getDetailLength().length <= l[i].getDataIndex() )
					{
						String[] params = ExUtil.params(o.getInput().getDetailLength().length, l[i].getDataIndex());
						throw new TransformerException(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_ERROR, params), params);
					}
					
					if ( o.getInput().getDetailLength()[l[i].getDataIndex()] == null )
					{
						String[] params = ExUtil.params(l[i].getDataIndex());
						throw new TransformerException(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_NULL_2, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_NULL_2, params), params);
					}
					
					if ( o.getInput().getDetailLength()[l[i].getDataIndex()].length <= l[i].getDetailIndex() )
					{
						String[] params = ExUtil.params(o.getInput().getDetailLength()[l[i].getDataIndex()].length, l[i].getDetailIndex());
						throw new TransformerException(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_ERROR_2, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_ERROR_2, params), params);
					}

					// rc holds one parsed length per repetition of this detail; repeatCount
					// selects the repetition this entry patches.
					int rc[] = o.getInput().getDetailLength()[l[i].getDataIndex()][l[i].getDetailIndex()];
										
					if ( rc == null )
					{
						String[] params = ExUtil.params(l[i].getDataIndex(), l[i].getDetailIndex());
						throw new TransformerException(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_NULL_3, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_NULL_3, params), params);
					}
					
					if ( rc.length <= l[i].getRepeatCount() )
					{
						String[] params = ExUtil.params(rc.length, l[i].getRepeatCount());
						throw new TransformerException(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_ERROR_3, ErrorMessage.getMessage(ErrorCode.TRNS_DETAIL_PARSED_LENGTH_ERROR_3, params), params);
					}
					
					rx = rc[l[i].getRepeatCount()];
					rx = rx - l[i].getDiffValue();

					byte[] out1 = Utility.formatBytes(rx, len, (short) 1, '0');
					copyLengthBytes(rx, out1, 0, outBuf, offset, len, l[i].getFieldId(), cacheManager);
				}
			} else {
				// The remaining types (0 and 1 from getLengthFieldInfo) write the whole output
				// length minus diffValue. For example, 200 bytes with diffValue 10 writes 190.
				// Type 0 entries carry diffValue 0 and so write the full length.
				int outLen = outBufLen - l[i].getDiffValue(); 
				b = Utility.formatBytes(outLen, len, (short) 1, '0');
				copyLengthBytes(outLen, b, 0, outBuf, offset, len, l[i].getFieldId(), cacheManager);
			}
		}
		
		// For SAP output the message wraps mappedAi, so the patched outBuf is not used, and the
		// cast needs the mapper to have returned a SapMessage.
		if (out != null && out.getMessageType() == 3) {
			outMsg = new Message((SapMessage) mappedAi, serviceId);
		} else {
			// Every other output type is built from the patched copy.
			outMsg = new Message(outBuf, serviceId);
		}
		
		return outMsg;
	}
	
	/**
	 * Writes one length value into tgt at tgtOffset. The field's rule type decides between binary
	 * encoding of rLength and copying the preformatted bytes from src.
	 */
	private void copyLengthBytes(int rLength, byte[] src, int srcOffset, byte[] tgt,
			int tgtOffset, int length, String fieldId, RuleCacheManager cacheManager) 
	throws TransformerException {
		Field field;
		try {
			// cacheManager has to be non-null here; _transform fetches one by service id when the
			// caller passed none.
			field = cacheManager.getField(fieldId);
			
			// binary fields get the length written as a big-endian number
			if ( field.getType() == 3 )
			{
				if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
					DefaultLogger.logN("copyLengthBytes rLength[" + rLength + "]" + " srcOffset[" + srcOffset + "]" + " tgtOffset[" + tgtOffset + "]" + " length[" + length + "]" + " fieldId[" + fieldId + "]");
	
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) 
				{
					DefaultLogger.logV("copyLengthBytes field : " + field);
					DefaultLogger.logV("copyLengthBytes field tgt.length: " + ( tgt == null ? "null" : tgt.length ));
				}
				
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(field.getLength());
				DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				
			    // The width comes from the field's rule length, not from the length parameter.
			    // Width 2 uses writeChar, which writes the low 16 bits unsigned, so 300 becomes
			    // bytes 0x01 0x2C. Width 1 keeps only the low 8 bits, and width 8 sign-extends the
			    // int.
			    switch ( field.getLength() )
			    {
				    case 1:
						dataOutputStream.writeByte(rLength);
				    	break;
				    case 2:
						dataOutputStream.writeChar(rLength);
				    	break;
				    case 4:
						dataOutputStream.writeInt(rLength);
				    	break;
				    case 8:
						dataOutputStream.writeLong(rLength);
				    	break;
				    default:
				    	TransformerException e;
				    	throw e = new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, 
				    			"Unsupported field length " + field.getLength() + ". 2 and 4 are available. :" + ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
			    }
	
				// Exactly field.getLength() bytes are copied, so a rule length running past the
				// end of tgt throws and is reported as a length parsing error.
				System.arraycopy(byteArrayOutputStream.toByteArray(), 0, tgt, tgtOffset, field.getLength());
			} 
			else
			{
				// Non-binary fields copy length bytes of text that the caller has already
				// formatted.
				System.arraycopy(src, srcOffset, tgt, tgtOffset, length);
			}
		} catch (Exception e) {
			// Every failure, including the unsupported-width exception above and field lookup
			// errors, is logged and replaced by a generic TRNS_LENGTH_PARSING_ERROR, so the
			// specific cause appears only in the log.
			DefaultLogger.logE(e, e.getMessage());
			TransformerException t;
			throw t = new TransformerException(ErrorCode.TRNS_LENGTH_PARSING_ERROR, ErrorMessage.getMessage(ErrorCode.TRNS_LENGTH_PARSING_ERROR));
		}
	}
	
	/**
	 * Lists the length fields to patch, ordered by data block, then master fields before details,
	 * then field, then repetition.
	 */
	private Length[] getLengthFieldInfo(DataStructure out, ArrayInput input) {
		ArrayList arrayList = new ArrayList();
		Data data[] = out.getData();

		for (int i = 0; i < data.length; ++i) {
			if (data[i].getMaster() != null) {
				FieldGroupMap fg[] = data[i].getMaster().getFields();

				for (int j = 0; j < fg.length; ++j) {
					int diffValue = 0;
					// Types 1 and 3 read diffValue and fall through to the add, while types 0 and
					// 4 are added with diffValue 0. Any other type is not a length field and is
					// skipped. Master entries get -1 for both detail index and repetition.
					switch ( fg[j].getLengthFieldType() )
					{
						case 1:
						case 3:
							diffValue = fg[j].getDiffValue();
						case 0:
						case 4:
							arrayList.add(new Length(i, -1, j, -1, diffValue, fg[j].getFieldId(), fg[j].getLengthFieldType()));
							break;
						default:
					}
				}
			}

			Detail dt[] = data[i].getDetail();

			// Details are expanded only when an input is given, because the number of entries
			// depends on its repetition counts.
			if (input != null) {
				for (int j = 0; j < dt.length; ++j) {
					FieldGroupMap fg[] = dt[j].getDetail().getFields();

					// record is the number of repetitions of detail j in block i. For example, 3
					// yields three entries per length field, with repetitions 0, 1 and 2, and 0
					// yields none.
					int record = input.getRepeatCountInfo()[i][j];

					for (int k = 0; k < fg.length; ++k) {
						int diffValue = 0;
						// Type 4 is not listed here, so detail counts are patched only for master
						// fields.
						switch ( fg[k].getLengthFieldType() )
						{
							case 1:
							case 3:
								diffValue = fg[k].getDiffValue();
							case 0:
								for (int m = 0; m < record; ++m) {
									arrayList.add(new Length(i, j, k, m, diffValue, fg[k].getFieldId(), fg[k].getLengthFieldType()));
								}
								break;
							default:
						}	
					}
				}
			}
		}

		// An empty list gives an empty array, which _transform treats as nothing to patch.
		Length l[] = (Length[]) arrayList.toArray(new Length[0]);
		return l;
	}
}
