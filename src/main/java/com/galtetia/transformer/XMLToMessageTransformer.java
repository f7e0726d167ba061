/*
 * Parses each XML input message against its own data structure and the given XSD into ArrayInput.
 * All of them are then passed, with the mapping rule, to MessageTransformer, which builds the
 * output bytes. The shorter overload only fills in the encoding argument.
 */
package com.galtetia.transformer;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.parser.XMLParser;

/**
 * XML을 파싱하여 MessageTransformer로 매핑한다.
 *
 */
public class XMLToMessageTransformer {
	public byte[] transform(byte[][] inMsg, DataStructure[] inDstr,
			ServiceMappingRule smr, DataStructure outDstr, String xsd, boolean[] fieldMap) throws TransformerException{
		
		// 기본 인코딩은 euc-kr
		return transform(inMsg, inDstr, smr, outDstr, xsd, fieldMap, "euc-kr");
	}

	public byte[] transform(byte[][] inMsg, DataStructure[] inDstr,
			ServiceMappingRule smr, DataStructure outDstr, String xsd, boolean[] fieldMap, String encoding) throws TransformerException{

		//		타겟 리턴 메시지 구하기전 ArrayInput[] 메시지를 구한다
		
		XMLParser cParser = new XMLParser(xsd);
		ArrayInput[] in = new ArrayInput[inMsg.length];

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("in.length : " + inMsg.length + " inDstr.length : " + inDstr.length);
		}
		// inDstr is read at the same index as inMsg, so it needs at least as many entries as there
		// are messages.
		for (int i=0;i<inMsg.length;i++){
			in[i] = cParser.parse(inMsg[i], inDstr[i]);
		}
		
		MessageTransformer coreTransform = new MessageTransformer();
		
		// The xsd is passed on along with the parsed inputs.
		byte[] out = coreTransform.transform(inDstr, smr, outDstr, fieldMap, in, xsd);
		
		return out;
	}
}
