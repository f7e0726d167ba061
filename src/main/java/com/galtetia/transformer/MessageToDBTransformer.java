/*
 * Turns one or more raw input messages into prepared SQL statements for a database service. Each
 * input is wrapped or parsed into an ArrayInput, and the inputs are mapped onto the output
 * structure when a rule is given. The result goes to PreparedSQLMakerForMsgToDB. When exactly one
 * type 2 input is mapped, a combined output message is also built and stored for
 * getTransformeredMessage.
 */
package com.galtetia.transformer;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.Length;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.maker.ArrayMaker;
import com.galtetia.transformer.maker.PreparedSQLMakerForMsgToDB;
import com.galtetia.transformer.mapper.ArrayMapper;
import com.galtetia.transformer.parser.Parser;

import java.util.ArrayList;

public class MessageToDBTransformer {
	public MessageToDBTransformer() {
		super();
	}

	/**
	 * Returns null until a transform call takes the single type 2 path; later calls that skip that
	 * path leave the last built value in place.
	 */
	public byte[] getTransformeredMessage() {
		return transformeredMessage;
	}

	public SQLOutput[] transform(byte[][] in, DataStructure[] inDstr,
		ServiceMappingRule rule, DataStructure outDstr, String filterChain,
		boolean[] isCalcField, DBService dbService)
		throws TransformerException
	{
		return transform(in, inDstr, rule, outDstr, filterChain, isCalcField, dbService, null);
	}

	public SQLOutput[] transform(byte[][] in, DataStructure[] inDstr,
		ServiceMappingRule rule, DataStructure outDstr, String filterChain,
		boolean[] isCalcField, DBService dbService, RuleCacheManager rmgr)
		throws TransformerException
	{
		Parser parser = new Parser(filterChain);
		ArrayMapper mapper = new ArrayMapper(filterChain);
		PreparedSQLMakerForMsgToDB maker = new PreparedSQLMakerForMsgToDB(filterChain);
				
		ArrayInput[] input = new ArrayInput[in.length];

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("in.length : " + in.length + " inDstr.length : " + inDstr.length);
		}
		
		for (int i = 0; i < in.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
				DefaultLogger.logN("IN MESSAGE TYPE[" + i + "] " + inDstr[i].getMessageType());
			// message type 2 (XML) is taken as is, others are parsed
			if (inDstr[i].getMessageType() == 2) {
				input[i] = new ArrayInput(in[i]);
			} else {
				input[i] = parser.parse(in[i], inDstr[i]);
			}
		}

		ArrayInput out;

		// Without a rule nothing is mapped and only the first input reaches the SQL maker; any
		// further inputs are parsed but not used.
		if (rule != null) {
			out = mapper.mapping(input, inDstr, outDstr, rule, isCalcField);
			// Only a lone type 2 input also gets a combined output message; with two inputs, or
			// one input of another type, transformeredMessage is not touched.
			if (inDstr.length == 1 && inDstr[0].getMessageType() == 2) {
				ArrayMaker arrayMaker = new ArrayMaker(filterChain);
				
				// Length field positions are computed from the mapped output so the combined
				// message can carry them, with one entry per detail repeat.
				transformeredMessage = arrayMaker.combine(out,
						outDstr, getLengthFieldInfo(outDstr, out)).getBytes();
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
					DefaultLogger.logV("XML transformered message : "
							+ new String(transformeredMessage));
			}
		} else {
			out = input[0];
		}
		
		// The trace dump indexes master values as [group][field] and detail values as
		// [group][detail][row][field], skipping any null level.
		if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			byte[][][] master = out.getData();
			byte[][][][][] detail = out.getDetail();

			if (master != null) {
				for (int i = 0; i < master.length; i++) {
					if (master == null || master[i] == null) {
						continue;
					}

					for (int j = 0; j < master[i].length; j++) {
						DefaultLogger.logT("M[" + i + "][" + j + "]"
								+ new String(master[i][j]));
					}
				}
			}

			if (detail != null) {
				for (int i = 0; i < detail.length; i++) {
					if (detail == null || detail[i] == null) {
						continue;
					}

					for (int j = 0; j < detail[i].length; j++) {
						if (detail[i] == null || detail[i][j] == null) {
							continue;
						}

						for (int k = 0; k < detail[i][j].length; k++) {
							if (detail[i][j] == null || detail[i][j][k] == null) {
								continue;
							}

							for (int l = 0; l < detail[i][j][k].length; l++) {
								DefaultLogger.logT("D[" + i + "][" + j + "]"
										+ "[" + k + "][" + l + "]"
										+ new String(detail[i][j][k][l]));
							}
						}
					}
				}
			}
		}

		// the first non-null detail group is used; without one, the master data
		byte[][][][][] detail = out.getDetail();
		// Example: if detail[0] is null and detail[1][0] is set, the SQL is built from
		// detail[1][0] with indices 1 and 0, and later groups are not used.
		for (int i = 0; detail != null && i < detail.length; i++) {
			for (int j = 0; detail[i] != null && j < detail[i].length; j++) {
				if (detail[i][j] != null) {
					return maker.combinePreparedSQL(detail[i][j], outDstr, dbService, i, j);
				}
			}
		}

		// Master data is passed with group 0 and detail index -1, the same -1 marker that
		// getLengthFieldInfo uses for master entries.
		return maker.combinePreparedSQL(out.getData(), outDstr, dbService, 0, -1);
	}

	/**
	 * Collects length field entries for ArrayMaker.combine: one per master field of length field
	 * type 0, 1, 3 or 4, and one per repeat for each detail field of type 0, 1 or 3; master
	 * entries use -1 for detail index and repeat.
	 */
	private Length[] getLengthFieldInfo(DataStructure dstr, ArrayInput in) {
		ArrayList<Length> l = new ArrayList<Length>();

		Data[] d = dstr.getData();

		for (int x = 0; x < d.length; x++) {
			// 1) Set master length field
			if (d[x].getMaster() != null) {
				FieldGroupMap[] f = d[x].getMaster().getFields();

				for (int y = 0; y < f.length; y++) {
					int diffValue = 0;
						// Types 1 and 3 read the diff value and fall through into the add, types 0
						// and 4 add with a diff of 0, and any other type adds nothing.
						switch (f[y].getLengthFieldType()) {
							case 1:
							case 3:
								diffValue = f[y].getDiffValue();
						case 0:
						case 4:
							l.add(new Length(x, -1, y, -1, diffValue, f[y].getFieldId(), f[y].getLengthFieldType()));
							break;
						default:
							break;
					}
				}
			}

			// 2) Set detail length field
			Detail[] detailDStr = d[x].getDetail();
			if (in != null) {
				for (int y = 0; y < detailDStr.length; y++) {
					FieldGroupMap[] f = detailDStr[y].getDetail().getFields();		
					int repeat = in.getRepeatCountInfo()[x][y];

					for (int z = 0; z < f.length; z++) {
						int diffValue = 0;
						switch (f[z].getLengthFieldType()) {
							case 1:
							case 3:
								diffValue = f[z].getDiffValue();
							case 0:
								// Example: with a repeat count of 3, a type 1 field adds three
								// entries with r = 0, 1 and 2, all sharing one diff value.
								for (int r = 0; r < repeat; r++) {
									l.add(new Length(x, y, z, r, diffValue, f[z].getFieldId(), f[z].getLengthFieldType()));
								}
								break;
							default:
								break;
						}
					}
				}
			}
		}

		Length[] length = new Length[0];

		return l.toArray(length);
	}
	
	private byte[] transformeredMessage = null;
}
