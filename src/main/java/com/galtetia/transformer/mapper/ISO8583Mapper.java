/*
 * Maps source messages into a single data group of 130 field slots using only the first master
 * rule set of sMap. mapping allocates the slots and calls map, which fills each slot through the
 * inherited convert or through getInput; both take their values from getSource. No repeat counts
 * or detail rows are produced, and XML source paths are not read. Values are looked up only by
 * header, master or detail index.
 */
package com.galtetia.transformer.mapper;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.exception.TransformerException;

/**
 *
 * 1. 분류 : 형변환
 * 2. 기능 및 역할 : ISO 데이터를 형변환한다.
 */
public class ISO8583Mapper extends Mapper {

    /**
     * The constructor is protected, so it is created from within the package, as
     * ArrayMapper.isoMapping does.
     */
    protected ISO8583Mapper(String projectName) {
        super(projectName);
    }

    /**
     * ISO8583 매핑을 위한 매핑 함수
     */
    public ArrayInput mapping(ArrayInput[] input, DataStructure[] targetStructure, DataStructure sourceStructure, ServiceMappingRule sMap, boolean[] msgEnabled) throws TransformerException {

        ArrayInput arrayInput = new ArrayInput();
        byte[][][] outData = new byte[1][][];
        // The 130 slots match the fixed loop bound in map, and slot i receives the value of rule
        // i.
        outData[0] = new byte[130][];   //set size

        // Only masterMap[0] is used, and detailIndex is 0, so detail lookups always read the first
        // row of a detail.
        map(sMap.getMasterMap()[0], input, targetStructure, outData[0], false, 0, msgEnabled);
        arrayInput.setData(outData);

        return arrayInput;
    }

    private void map(DataMapping[] dMap, ArrayInput[] input, DataStructure[] targetStructure, byte[][] outData, boolean isHeader, int detailIndex, boolean[] msgEnabled) throws TransformerException {

        try {
            // The loop bound is fixed rather than taken from dMap, so masterMap[0] must hold at
            // least 130 rules. A shorter rule set raises an ArrayIndexOutOfBoundsException, which
            // is caught below.
            for(int i = 0; i < 130; i++) {
                DataMapping rule = dMap[i];

                //헤더 여부와 데이터 구분이 맞지 않으면 건너뛴다.
                if ((isHeader && rule.getDataIndex() >= 0) || (!isHeader && rule.getDataIndex() < 0)) {
                    continue;
                }

                if(rule.getCustomFunction() != null && rule.getCustomFunction().trim().length() > 0) {
                    String cRule = rule.getCustomFunction();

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
        } catch(TransformerException e) {
            DefaultLogger.logE(e, e.getMessage());
            throw e;
        } catch(ArrayIndexOutOfBoundsException e) {
            DefaultLogger.logE(e, e.getMessage());
            throw new TransformerException(-1, e);
        }
    }

    /**
     * 소스 컬럼별 입력 값을 추출하여 배열로 리턴한다.
     */
    private byte[][] getInputs(SourceColumn[] source, ArrayInput[] inputs, int detailIndex, boolean[] msgEnabled) {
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
    private byte[] getInput(SourceColumn[] source, ArrayInput[] input, int detailIndex, boolean[] msgEnabled) {
        //소스 전문의 매핑정보를 확인하여 사용가능한 전문의 데이터를 모두 추출한다.
        byte[][] sourceNames = new byte[source.length][];
        int index = -1;
        int length = 0;

        // The first column with a default value replaces all other columns. Otherwise non-null
        // values are joined in column order, and a column with no value adds nothing.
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
     */
    private byte[] getSource(SourceColumn source, ArrayInput[] arrayInputs, int detailIndex, boolean[] msgEnabled) {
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

                //일반 데이터 로직 추출.
                byte[] sData = null;

                // A negative data index reads the header, and a negative detail index reads a
                // master field. Otherwise the value is field columnIndex in row detailIndex of the
                // detail.
                if(dataIndex < 0) {
                    sData = arrayInputs[msgIndex].getHeader()[columnIndex];
                } else if(parentIndex < 0) {
                    sData = arrayInputs[msgIndex].getData()[dataIndex][columnIndex];
                } else {
                    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) DefaultLogger.logT("dataIndex = " + dataIndex + ", detailIndex = " + parentIndex + ", columnIndex = " + columnIndex);
                    sData = arrayInputs[msgIndex].getDetail()[dataIndex][parentIndex][detailIndex][columnIndex];
                }

                if(sData != null) {
                    // A copy is returned, so the output does not share the input's array.
                    dest = new byte[sData.length];
                    System.arraycopy(sData, 0, dest, 0, sData.length);
                }
            }
        }
        return dest;
    }
}
