/*
 * Turns a row-based MultiDataInput into another one with the same number of rows, building each
 * output row from the field list of sourceStructure's first master. mapping counts the rows of the
 * input's first data group and calls map once per row, passing the row number. map applies the
 * first master rule set through the inherited convert or through getInput. getSource returns a
 * copy of a header value or of a field from that row, and replaces a missing value with an empty
 * array, so joining values never meets null.
 */
package com.galtetia.transformer.mapper;

import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.mapping.DataMapping;
import com.galtetia.rule.entity.mapping.SourceColumn;
import com.galtetia.transformer.common.MultiDataInput;
import com.galtetia.transformer.exception.TransformerException;

/*
 *
 * 1. 분류 : 형변환
 * 2. 기능 및 역할 : 소스 데이터의 형변환 로직
 */
public class MultiDataMapper extends Mapper {

    public MultiDataMapper(String projectName) throws TransformerException  {
        super(projectName);
    }


    /**
     * 데이터 매핑을 수행한다.
     *   - sMap : 데이터에 대한 매핑정보
     *   - input : 소스 전문 데이터
     *   - targetStructure : 데이터 구조
     *   - sourceStructure : 결과 필드 구성을 정하는 데이터 구조
     */
    public MultiDataInput mapping(MultiDataInput input, DataStructure targetStructure, DataStructure sourceStructure, ServiceMappingRule sMap) throws TransformerException {


        //general data mapping
        MultiDataInput arrayInput = new MultiDataInput();
        byte[][][][] outData = new byte[1][][][];

        // Only the input's first data group decides how many output rows exist. An input with zero
        // rows gives an empty result.
        outData[0] = new byte[input.getData()[0].length][][];//타겟 데이터 생성을 위해 Row Count를 읽는다
        FieldGroupMap[] detail = sourceStructure.getData()[0].getMaster().getFields();

        //데이터 생성
        for(int i=0;i<outData[0].length;i++) {
            outData[0][i] = new byte[detail.length][];
            // Row i is passed as detailIndex, and getSource uses it to pick row i of the input.
            map(sMap.getMasterMap()[0], input, targetStructure, outData[0][i], detail, false, i);
        }

        arrayInput.setData(outData);
        return arrayInput;
    }

    private void map(DataMapping[] dMap, MultiDataInput input, DataStructure targetStructure, byte[][] outData, FieldGroupMap[] detail, boolean isHeader, int detailIndex) throws TransformerException {

        int size = detail.length;

        for(int i = 0; i < size; i++) {
            DataMapping rule = dMap[i];

            //헤더 여부와 데이터 구분이 맞지 않으면 건너뛴다.
            if ((isHeader && rule.getDataIndex() >= 0) || (!isHeader && rule.getDataIndex() < 0)) continue;

            if(rule.getCustomFunction() != null && rule.getCustomFunction().trim().length() > 0) {
                String cRule = rule.getCustomFunction();
                Object data = convert(getInputs(rule.getSource(), input, targetStructure, detailIndex), cRule);
                if(data instanceof byte[]) {
                    outData[i] = (byte[])data;
                } else {
                    outData[i] = ((String)data).getBytes();
                }
            } else {
                outData[i] = getInput(rule.getSource(), input, targetStructure, detailIndex);
            }
        }
    }

    /**
     * 소스 컬럼별 입력 값을 추출하여 배열로 리턴한다.
     */
    private byte[][] getInputs(SourceColumn[] source, MultiDataInput input, DataStructure targetStructure, int detailIndex) throws TransformerException {
        byte[][] sName = new byte[source.length][];
        
        for(int i=0;i<source.length;i++) {
            sName[i] = getSource(source[i], input, targetStructure, detailIndex);
        }
        return sName;
    }

    /**
     * 소스 컬럼들의 값을 이어 붙여 리턴한다.
     *   -. 고정값이 있는 컬럼이 있으면 그 컬럼의 값만 사용한다.
     */
    private byte[] getInput(SourceColumn[] source, MultiDataInput input, DataStructure targetStructure, int detailIndex) throws TransformerException {
        //소스 전문의 매핑정보를 확인하여 사용가능한 전문의 데이터를 모두 추출한다.
        byte[][] sourceNames = new byte[source.length][];
        int index = -1;
        int length = 0;

        for(int i=0;i<source.length;i++) {
            String defaultValue = source[i].getDefaultValue();
            if(defaultValue != null) {
                index = i;
                break;
            }
        }
        
        // If any column has a default value, the first such column alone gives the result.
        // Otherwise values are joined in column order; for example, "12" and "AB" become "12AB".
        if(index != -1) {
            sourceNames = new byte[1][];
            sourceNames[0] = getSource(source[index], input, targetStructure, detailIndex);
            length += sourceNames[0].length;
        }
        else {
            for(int i=0;i<source.length;i++) {
                sourceNames[i] = getSource(source[i], input, targetStructure, detailIndex);
                // No null check is needed here, because getSource returns an empty array instead
                // of null.
                length += sourceNames[i].length;
            }
        }
        byte[] result = new byte[length];
        int offset = 0;
        for(int i=0;i<sourceNames.length;i++) {
            System.arraycopy(sourceNames[i], 0, result, offset, sourceNames[i].length);
            offset += sourceNames[i].length;
        }

        return result;
    }

    /**
     * 매핑 정보 1건에 대해 대응되는 입력 데이터의 값을 찾아낸다.
     *   - source : 매핑정보
     */
    private byte[] getSource(SourceColumn source, MultiDataInput input, DataStructure targetStructure, int detailIndex) throws TransformerException {
    	byte[] dest = null;

        int dataIndex = source.getDataIndex();
        int parentIndex = source.getDetailIndex();  
        int columnIndex = source.getFieldIndex();

        if(source.getDefaultValue() != null) {
        	dest = source.getDefaultValue().getBytes();
        }
        else {   
			byte[] sData = null;
			
			// A negative data index reads columnIndex from the input header. Otherwise the row
			// index must not be negative, or a TransformerException with TRNS_ILLEGAL_ROW_INDEX
			// reports it.
			if(dataIndex < 0) {
				sData = input.getHeader()[columnIndex];
			} else {
				if(detailIndex < 0) {
					String[] params = ExUtil.params(detailIndex);
					throw new TransformerException(ErrorCode.TRNS_ILLEGAL_ROW_INDEX, 
													ErrorMessage.getMessage(ErrorCode.TRNS_ILLEGAL_ROW_INDEX, params), params);
				}
				if(parentIndex < 0) {
					// Fields are read from data group 0 at the given row. A column whose detail
					// index is 0 or more finds no value here and ends up empty.
					sData = input.getData()[0][detailIndex][columnIndex];
				}
			}
			
			//원본데이터가 null일 경우 공백 처리
			if(sData == null) {
				dest = "".getBytes();
			} else {
				dest = new byte[sData.length];
				System.arraycopy(sData, 0, dest, 0, sData.length);
			}
        }
        return dest;
    }
}
