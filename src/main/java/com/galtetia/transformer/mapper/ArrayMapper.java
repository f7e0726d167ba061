/*
 * Builds one ArrayInput from a set of source messages by filling every master field and every
 * repeated detail row that sourceStructure describes, reading values from the inputs as the rules
 * in sMap direct. mapping hands ISO-typed structures to ISO8583Mapper; otherwise it sizes the
 * output from repeat counts and calls map for each master and each detail row. map fills each
 * output field either by running a custom rule through the inherited convert or by joining values
 * with getInput. Both paths read single values through getSource, which applies default values,
 * msgEnabled and the header, master, detail or XML location of each source column.
 */
package com.galtetia.transformer.mapper;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;

/*
 *
 * 1. 분류 : 형변환
 * 2. 기능 및 역할 : 소스 데이터의 형변환 로직
 */
public class ArrayMapper extends Mapper  {

    /**
     * The project name is kept by Mapper and replaces INTF_ID in custom rule text when convert
     * runs.
     */
    public ArrayMapper(String projectName) throws TransformerException  {
        super(projectName);
    }

    /**
     * ISO를 위한 메서드
     */
    private ArrayInput isoMapping(ArrayInput[] input, DataStructure[] targetStructure, DataStructure sourceStructure, ServiceMappingRule sMap, boolean[] msgEnabled) throws TransformerException {
        // A new ISO8583Mapper is built on each call with the same project name, and its result
        // replaces the whole general mapping below.
        ISO8583Mapper isoMapper = new ISO8583Mapper(projectName);
        return isoMapper.mapping(input, targetStructure, sourceStructure, sMap, msgEnabled);
    }

    /**
     * 데이터 매핑을 수행한다.
     *   - sMap : 데이터에 대한 매핑정보
     *   - input : 소스 전문 데이터
     *   - targetStructure : 데이터 구조 목록
     *   - sourceStructure : 매핑 결과 배열의 형태를 정하는 데이터 구조
     *   - msgEnabled : 각 소스 데이터의 사용 가능여부
     */
    public ArrayInput mapping(ArrayInput[] input, DataStructure[] targetStructure, DataStructure sourceStructure, ServiceMappingRule sMap, boolean[] msgEnabled) throws TransformerException {

        //isoMapping
        if (sourceStructure != null && sourceStructure.getMessageType() == 1) {
            // A message type of 1 selects the fixed 130-field ISO path, so none of the
            // repeat-count or detail handling below applies.
            return isoMapping(input, targetStructure, sourceStructure, sMap, msgEnabled);
        }

        //데이터 구조에 따라 mapping 내부 처리.
        //general data mapping
        ArrayInput arrayInput = new ArrayInput();

        // repeatCount has the same shape as sourceStructure's data: one row per data group and one
        // slot per detail in that group. It is stored in the result so readers know how many rows
        // each detail holds.
        int[][] repeatCount = new int[sourceStructure.getData().length][];
        for(int i=0;i<repeatCount.length;i++) {
            repeatCount[i] = new int[sourceStructure.getData()[i].getDetail().length];
        }

        for(int i=0;i<repeatCount.length;i++) {
            for(int j=0;j<repeatCount[i].length;j++) {
                int rc = sourceStructure.getData()[i].getDetail()[j].getRepeatCount();
                // A configured count of 0 still means one row, so each detail gets at least one
                // slot. A negative count is kept as a marker and is resolved from the input below.
                // For example, configured counts {0, 3, -1} become {1, 3, -1}.
                repeatCount[i][j] = (rc == 0) ? 1 : rc;
            }
        }

        byte[][][] outData = new byte[sourceStructure.getData().length][][];

        // Detail values are kept as [data group][detail][row][field]. Master values are kept as
        // [data group][field], and a group without a master keeps a null entry.
        byte[][][][][] outDetail = new byte[sourceStructure.getData().length][][][][];

        Data[] targetData = sourceStructure.getData();

        for(int i=0;i<targetData.length;i++) {

            //MasterData는 byte[][]
            if(targetData[i].getMaster() != null) {
                outData[i] = new byte[targetData[i].getMaster().getFields().length][];
            }

            //Detail은 byte[][][][]
            Detail[] detail = targetData[i].getDetail();
            outDetail[i] = new byte[detail.length][][][];
            for(int j=0;j<detail.length;j++) {
                if(repeatCount[i][j] < 0) {
                    // A negative count is replaced by the number of rows the source data actually
                    // holds, found through the detail's rules, so the rows allocated below match
                    // that count.
                    repeatCount[i][j] = getRepeatCount(input, sMap.getDetailMap()[i][j]);
                }
                outDetail[i][j] = new byte[repeatCount[i][j]][][];
                for(int k=0;k<repeatCount[i][j];k++) {
                    outDetail[i][j][k] = new byte[detail[j].getDetail().getFields().length][];
                }
            }
        }


        for(int i=0;i<outData.length;i++) {

            //masterData
            if(sourceStructure.getData()[i].getMaster() != null
                    &&sourceStructure.getData()[i].getMaster().getFields() != null
                    && sourceStructure.getData()[i].getMaster().getFields().length > 0) {
                if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) DefaultLogger.logV("dMap.getMasterMap().length [{}] outData.length [{}] i [{}]", sMap.getMasterMap().length, outData.length, i);
                // If sMap has fewer master rule sets than sourceStructure has data groups, each
                // extra group gets zero-length values instead of failing. For example, 2 master
                // maps for 3 groups leaves group 2 empty.
                if(i >= sMap.getMasterMap().length) {
                    DefaultLogger.logW("[warning] Master mapping rule. skip..");
                    for (int j = 0; j < sourceStructure.getData()[i].getMaster().getFields().length; j++) {
                        outData[i][j] = new byte[0];
                    }
                } else {
                    // Any failure while mapping a master, including runtime errors such as a bad
                    // index, is logged and rethrown as a TransformerException with code -1. Detail
                    // mapping below is not wrapped this way.
                    try {
                        map(sMap.getMasterMap()[i], input, targetStructure, outData[i], sourceStructure.getData()[i].getMaster().getFields(), false, 0, msgEnabled);
                    } catch(Exception e) {
                        DefaultLogger.logE(e, e.getMessage());
                        throw new TransformerException(-1, e);
                    }
                }
            }

            //detail
            for(int j=0;j<outDetail[i].length;j++) {
                FieldGroupMap[] detail = sourceStructure.getData()[i].getDetail()[j].getDetail().getFields();
                int rc = repeatCount[i][j];
                if(rc < 0) {
                    rc = getRepeatCount(input, sMap.getDetailMap()[i][j]);
                    repeatCount[i][j] = rc;
                }
                // map is called once per row, and the row number k is passed so getSource reads
                // the k-th row of the matching source detail.
                for(int k=0; k<rc; k++) {
                    if(detail.length > 0) {
                        map(sMap.getDetailMap()[i][j], input, targetStructure, outDetail[i][j][k], detail, false, k, msgEnabled);
                    }
                }
            }
        }

        arrayInput.setRepeatCount(repeatCount);
        arrayInput.setData(outData);
        arrayInput.setDetail(outDetail);

        return arrayInput;
    }

    /**
     * Returns the row count of the first source column that points into repeated data. For an XML
     * column this is the input's repeat count at its path; otherwise it is the count the input
     * records for the column's data and detail index. Columns on master or header fields are
     * passed over, and 1 is returned if no such column exists. Example: with msgIndex -1, a detail
     * column at data 0, detail 2 yields the last input's getRepeatCountInfo()[0][2].
     */
    private int getRepeatCount(ArrayInput[] input, DataMapping[] dMap) {
        for(int i=0;i<dMap.length;i++) {
            SourceColumn[] source = dMap[i].getSource();
            for(int j=0;j<source.length;j++) {
                int msgIndex = source[j].getMsgIndex();
                if(msgIndex == -1) {
                    msgIndex = input.length - 1;
                }
                if(source[j].isXml()) {
                    return input[msgIndex].getXmlRepeatCount(source[j].getSourcePath());
                }
                int dataIndex = source[j].getDataIndex();
                int detailIndex = source[j].getDetailIndex();
                if(dataIndex >= 0 && detailIndex >= 0) {
                    int[][] repeatCount = input[msgIndex].getRepeatCountInfo();
                    return repeatCount[dataIndex][detailIndex];
                }
            }
        }
        return 1;
    }

    /**
     * Pairs the i-th field slot with the i-th rule in dMap, so dMap needs at least as many rules
     * as detail has fields. A rule that does not match isHeader is skipped and leaves its slot
     * null; with isHeader false, as every call here passes, that is any rule with a negative data
     * index.
     */
    private void map(DataMapping[] dMap, ArrayInput[] input, DataStructure[] targetStructure, byte[][] outData, FieldGroupMap[] detail, boolean isHeader, int detailIndex, boolean[] msgEnabled) throws TransformerException {

        int size = detail.length;

        for(int i = 0; i < size; i++) {
            DataMapping rule = dMap[i];

            //헤더 여부와 데이터 구분이 맞지 않으면 건너뛴다.
            if ((isHeader && rule.getDataIndex() >= 0) || (!isHeader && rule.getDataIndex() < 0)) continue;

            if(rule.getCustomFunction() != null && rule.getCustomFunction().trim().length() > 0) {
                String cRule = rule.getCustomFunction();
                // A custom function receives each source value separately, nulls included. A
                // String result is encoded with the platform default charset.
                Object data = convert(getInputs(rule.getSource(), input, detailIndex, msgEnabled), cRule);
                if(data instanceof byte[]) {
                    outData[i] = (byte[])data;
                } else {
                    outData[i] = ((String)data).getBytes();
                }
            } else {
                outData[i] = getInput(rule.getSource(), input, detailIndex, msgEnabled);
            }

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("_D_ map - [" + i + "]" + isHeader + ":" + rule.getDataIndex() + ":" + new String(outData[i]) + ":");
        }
    }

    /**
     * 소스 컬럼별 입력 값을 추출하여 배열로 리턴한다.
     */
    private byte[][] getInputs(SourceColumn[] source, ArrayInput[] inputs, int detailIndex, boolean[] msgEnabled) throws TransformerException {
        // Holds one entry per source column in column order. An entry is null when the column's
        // message is disabled or the located field is null.
        byte[][] sName = new byte[source.length][];
        
        for(int i=0;i<source.length;i++) {
            sName[i] = getSource(source[i], inputs, detailIndex, msgEnabled);
        }
        return sName;
    }

    /**
     * 소스 컬럼들의 값을 이어 붙여 리턴한다.
     *   -. 고정값이 있는 컬럼이 있으면 그 컬럼의 값만 사용한다.
     */
    private byte[] getInput(SourceColumn[] source, ArrayInput[] input, int detailIndex, boolean[] msgEnabled) throws TransformerException {
        //소스 전문의 매핑정보를 확인하여 사용가능한 전문의 데이터를 모두 추출한다.
        byte[][] sourceNames = new byte[source.length][];
        int index = -1;
        int length = 0;

        // Only the first column that has a default value counts, and all other columns of the rule
        // are then ignored.
        for(int i=0;i<source.length;i++) {
            String defaultValue = source[i].getDefaultValue();
            if(defaultValue != null) {
                index = i;
                break;
            }
        }
        
        if(index != -1) {
            sourceNames = new byte[1][];
            sourceNames[0] = getSource(source[index], input, detailIndex, msgEnabled);
            length += sourceNames[0].length;
        }
        else {
	        // Without a default, values are joined in column order and nulls are left out. For
	        // example, "AB", null and "C" give 3 bytes, "ABC". A rule with no columns yields a
	        // zero-length array.
	        for(int i=0;i<source.length;i++) {
	            sourceNames[i] = getSource(source[i], input, detailIndex, msgEnabled);
	            if(sourceNames[i] != null)
	                length += sourceNames[i].length;
	        }
        }
        byte[] result = new byte[length];
        int offset = 0;
        for(int i=0;i<sourceNames.length;i++) {
        	if(sourceNames[i] != null) {
                System.arraycopy(sourceNames[i], 0, result, offset, sourceNames[i].length);
                offset += sourceNames[i].length;
        	}
            
        }

        return result;
    }

    /**
     * 매핑 정보 1건에 대해 대응되는 입력 데이터의 값을 찾아낸다.
     *   - source : 매핑정보
     */
    private byte[] getSource(SourceColumn source, ArrayInput[] arrayInputs, int detailIndex, boolean[] msgEnabled) throws TransformerException {
    	// dest stays null when the column's message is disabled or the located field is null.
    	byte[] dest = null;

        int dataIndex = source.getDataIndex();
        int parentIndex = source.getDetailIndex();
        int columnIndex = source.getFieldIndex();
        int msgIndex = source.getMsgIndex();

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("_D_ " + source.getFieldId() + ":" + dataIndex + ":" + parentIndex + ":" + columnIndex + ":" + msgIndex);

        if(source.getDefaultValue() != null) {
        	dest = source.getDefaultValue().getBytes();
        }
        else {
			//데이터의 존재 유무를 확인한다.
			if( msgIndex == -1 || msgEnabled[msgIndex]) {

			    //msg index가 명시되어 있지 않다면 마지막 전문으로(최종 소스데이터) mapping 한다.
			    if(msgIndex == -1) {
			        msgIndex = arrayInputs.length - 1;
			    }

			    //XML 인 경우 소스 경로로 값을 찾는다.
			    if(source.isXml()) {
			        // For an XML input the value is found by source path, and detailIndex selects
			        // the repeated occurrence.
			        dest = arrayInputs[msgIndex].getXmlValue(source.getSourcePath(), detailIndex);

			    } else {
			        //일반 데이터 로직 추출.
	                byte[] sData = null;

	                // A negative data index reads the header, and a negative detail index reads a
	                // master field of that data group. Otherwise the field comes from row
	                // detailIndex of that detail. Out-of-range indexes become a
	                // TransformerException that carries the indexes.
	                if(dataIndex < 0) {
	                    try {
	                        sData = arrayInputs[msgIndex].getHeader()[columnIndex];
	                    } catch(ArrayIndexOutOfBoundsException e) {
	                        throw new TransformerException(ErrorCode.TRNS_INVALID_MASTER_OFFSET_INDEX, "failed to get mapping data[" + msgIndex + ":" + columnIndex + "]", e);
	                    }
	                } else if(parentIndex < 0) {
	                    try {
	                        sData = arrayInputs[msgIndex].getData()[dataIndex][columnIndex];
	                    } catch(ArrayIndexOutOfBoundsException e) {
	                        throw new TransformerException(ErrorCode.TRNS_INVALID_MASTER_OFFSET_INDEX, "failed to get mapping data[" + msgIndex + ":" + dataIndex + ":" + columnIndex + "]", e);
	                    }
	                } else {
	                	if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("dataIndex = " + dataIndex + ", detailIndex = " + parentIndex + ", columnIndex = " + columnIndex);
	                	try {
	                         sData = arrayInputs[msgIndex].getDetail()[dataIndex][parentIndex][detailIndex][columnIndex];
	                    } catch(ArrayIndexOutOfBoundsException e) {
	                        throw new TransformerException(ErrorCode.TRNS_INVALID_DETAIL_OFFSET_INDEX, "failed to get mapping data[" + msgIndex + ":" + dataIndex + ":" + parentIndex + ":" + detailIndex + ":" + columnIndex + "]", e);
	                    }
	                }

	                if(sData != null) {
	                	// The value is copied, so the output does not share this array with the
	                	// input message.
	                	dest = new byte[sData.length];
	                	System.arraycopy(sData, 0, dest, 0, sData.length);
	                }
			    }
			}
        }
        return dest;
    }
}
