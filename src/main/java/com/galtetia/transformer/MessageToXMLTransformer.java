/*
 * Converts raw input messages into an XML document returned as encoded bytes. Every input is
 * parsed into an ArrayInput. makeXML then walks each input's master groups and their details,
 * looking up field metadata through a RuleCacheManager to build a Message tree of Data, Master,
 * Detail and Field elements. The RuleCacheManager is fetched lazily and kept on the instance.
 */
package com.galtetia.transformer;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.parser.Parser;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageToXMLTransformer {
	
	/**
	 * Set by the first makeXML call from that call's filter chain and reused afterwards, even when
	 * a later call passes a different chain.
	 */
	private RuleCacheManager rmgr = null;
	
	public MessageToXMLTransformer() {
		super();
	}

	public byte[] transform(byte[][] in, DataStructure[] inDstr,
			ServiceMappingRule rule, DataStructure outDstr, String filterChain,
			boolean[] isCalcField) throws TransformerException {
		// Fixes the encoding to euc-kr; passing null to the other overload instead picks it from
		// the language property.
		return transform(in, inDstr, rule, outDstr, filterChain, isCalcField,
				"euc-kr");
	}

	public byte[] transform(byte[][] in, DataStructure[] inDstr,
			ServiceMappingRule rule, DataStructure outDstr, String filterChain,
			boolean[] isCalcField, String encoding) throws TransformerException {
		Parser parser = new Parser(filterChain);

		ArrayInput[] input = new ArrayInput[in.length];

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("in.length : " + in.length + " inDstr.length : " + inDstr.length);
		}
		
		for (int i = 0; i < in.length; i++) {
			// Unlike MessageToDBTransformer, type 2 inputs are parsed here too.
			input[i] = parser.parse(in[i], inDstr[i]);
		}

		byte[] out = makeXML(input, inDstr, rule, outDstr, filterChain, encoding);

		return out;
	}

	/**
	 * Adds one Detail element per detail structure j of data group i to the given parent, which
	 * makeXML passes as the Data element. All rows of a detail are flattened into one run of Field
	 * elements, row by row, and each field's definition is picked by its column position.
	 */
	private void getDetail(RuleCacheManager rmgr, Document doc, byte[][][][][] detail, int i, Element master, Detail[] detailDStr) throws RuleInterfaceException {
			for (int j = 0; j < detailDStr.length; j++) {
				Element detail1 = doc.createElement("Detail");
				detail1.setAttribute("index", String.valueOf(j));
				master.appendChild(detail1);
				
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) DefaultLogger.logN("x = " + j + ", y = " + i + " detail_bytes[y][0][x].length = " + detail[i][j].length);

				FieldGroup detailGroup = detailDStr[j].getDetail();

				FieldGroupMap[] m = detailGroup.getFields();

				for (int x2 = 0; x2 < detail[i][j].length; x2++) {
					for (int y2 = 0; y2 < detail[i][j][x2].length; y2++) {
						// Because the column index selects the definition, a row must not hold
						// more values than the detail's field map has entries.
						Field f = rmgr.getField(m[y2].getFieldId());

						Element field = doc.createElement("Field");
						field.setAttribute("name", f.getName());
						field.setAttribute("length", String.valueOf(f.getLength()));
						field.setAttribute("type", String.valueOf(f.getType()));
						field.setAttribute("format", f.getFormat());
					
						// The bytes are decoded with the platform default charset.
						XMLUtil.setValue(doc, field, new String(detail[i][j][x2][y2]));
					
						detail1.appendChild(field);
					}
				}
			}
	}

	private byte[] makeXML(ArrayInput[] input, DataStructure[] dstr,
			ServiceMappingRule rule, DataStructure outDstr, String filterChain,
			String encoding) throws TransformerException {
		try {
			if (this.rmgr == null) this.rmgr = RuleCacheManager.getInstance(filterChain);
			
			Document doc = XMLUtil.createDocument();

			Element out = doc.createElement("Message");
			doc.appendChild(out);

			Data[] d = outDstr.getData();

			// Index numbering restarts for each input, and group i of every input is described by
			// the output structure's group i, so with two inputs two Data elements share index 0.
			for (int z = 0; z < input.length; z++) {
				byte[][][] data = input[z].getData();
				byte[][][][][] detail = input[z].getDetail();

				for (int i = 0; i < data.length; i++) {
					Element msg = doc.createElement("Data");
					out.appendChild(msg);
					msg.setAttribute("index", String.valueOf(i));

					FieldGroup group = d[i].getMaster();
					FieldGroupMap[] m = group.getFields();

					Element master = doc.createElement("Master");
					master.setAttribute("index", String.valueOf(i));
					msg.appendChild(master);

					for (int y = 0; y < data[i].length; y++) {						
						Field f = rmgr.getField(m[y].getFieldId());

						Element field = doc.createElement("Field");
						field.setAttribute("name", f.getName());
						field.setAttribute("length", String.valueOf(f.getLength()));
						field.setAttribute("type", String.valueOf(f.getType()));
						field.setAttribute("format", f.getFormat());
						XMLUtil.setValue(doc, field, new String(data[i][y]));
						master.appendChild(field);
					}

					Detail[] detailDStr = d[i].getDetail();
					
					getDetail(this.rmgr, doc, detail, i, msg, detailDStr);
				}
			}

			String retStr;

			// Example: with a null encoding and common.language set to en, the XML is written and
			// encoded as utf-8; any other language value, or none, gives euc-kr.
			if (encoding == null) {
				String language = Common.getProperty("common.language");
				encoding = "euc-kr";
				if ("en".equals(language))
					encoding = "utf-8";
			}
			retStr = XMLUtil.toString(doc, encoding, true);

			return retStr.getBytes(encoding);
		} catch (RuleInterfaceException e) {
			throw new TransformerException(e.getErrorCode(), "failed to get rule info", e);
		} catch (UnsupportedEncodingException e) {
			throw new TransformerException(ErrorCode.TRNS_ENCODING_FAIL, "failed to make xml data with suggested encoding type", e);
		}
	}
}
