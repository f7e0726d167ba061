/*
 * Reads a spreadsheet rule definition with JExcelApi and turns it into a RuleModel describing a
 * send service, a receive service and the field mapping between them. load opens the workbook and
 * runs three steps in a fixed order: readSheet for the send data sheet, readSheet for the receive
 * data sheet, then readMappingSheet. readSheet fills the send or receive maps of the shared
 * RuleModel with field groups, fields, properties, group mapping keys and repeating-group
 * elements, keyed by codes such as "H1" and entities such as "H1.H001". readMappingSheet reads
 * those maps back through createEntry and addFieldMapping, so a code the data sheets never
 * registered makes it fail with NullPointerException. It also adds default mapping entries for
 * receive fields that the mapping sheet skips.
 */
package com.galtetia.excel.loader;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.excel.model.DataStructure2;
import com.galtetia.excel.model.Element2;
import com.galtetia.excel.model.FieldDefinition;
import com.galtetia.excel.model.FieldGroup2;
import com.galtetia.excel.model.Holder;
import com.galtetia.excel.model.KeyValue;
import com.galtetia.excel.model.Marker;
import com.galtetia.excel.model.Placeholder;
import com.galtetia.excel.model.Property;
import com.galtetia.excel.model.RuleModel;
import com.galtetia.excel.model.Section;
import com.galtetia.excel.model.Service2;
import com.galtetia.excel.model.ServiceMapping;
import com.galtetia.excel.model.Triple;
import com.galtetia.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Keeps the model under construction and the names read from the data sheets in instance fields,
 * so the three reading steps share state through this object instead of through parameters.
 */
public final class ExcelLoader {

	/**
	 * load returns this same instance, and nothing in this class replaces it, so a second load on
	 * the same loader puts into the same maps and lists.
	 */
	private RuleModel result = new RuleModel();
	/**
	 * Workbook file name without directory or extension, used as the prefix of the service remarks
	 * and the mapping rule name; it stays empty when the path contains neither '/' nor '\'.
	 */
	private String fileName = "";
	private String filePath = "";

	/**
	 * Remark (cell B6) of the send data sheet, set only when it is non-blank; readMappingSheet
	 * compares column 1 of the mapping rows against it.
	 */
	private String sendName;
	/**
	 * Remark (cell B6) of the receive data sheet, set only when non-blank; readMappingSheet
	 * compares column 2 of the mapping rows against it.
	 */
	private String receiveName;

	/**
	 * Takes the part after the last '/', or after the last '\' only when there is no '/', and then
	 * drops the last extension: C:\rules\order.v2.xls gives "order.v2", while order.xls with no
	 * separator gives an empty name.
	 */
	public ExcelLoader(String filePath) {
		this.filePath = filePath;

		if (filePath.lastIndexOf("/") != -1) {
			this.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
		} else if (filePath.lastIndexOf("\\") != -1) {
			this.fileName = filePath.substring(filePath.lastIndexOf("\\") + 1);
		}

		// 파일 이름에서 확장자를 제거한다.
		if (this.fileName.lastIndexOf(".") != -1) {
			this.fileName = this.fileName.substring(0, this.fileName.lastIndexOf("."));
		}
	}

	/**
	 * The steps must stay in this order, because readMappingSheet uses the services, maps and
	 * names set by both readSheet calls. The finally block closes the workbook even when a step
	 * throws, and the exception still reaches the caller.
	 */
	public final RuleModel load() throws Exception {
		Workbook wb = null;

		// Open file
		try {
			File fileWb = new File(this.filePath);

			ExcelUtil.printLine("엑셀 파일을 로드합니다.");
			// getWorkbook throws for a missing or unreadable file before any sheet is read; wb is
			// then still null, so the finally block skips close.
			wb = Workbook.getWorkbook(fileWb);

			ExcelUtil.printSheetNames(wb);

			// 1. 송신 시트 읽기
			readSheet(wb, true);
			// 2. 수신 시트 읽기
			readSheet(wb, false);
			// 3. 매핑 시트 읽기
			readMappingSheet(wb);
		} finally {
			// Close workbook
			if (wb != null) {
				wb.close();
			}
		}

		return this.result;
	}

	/**
	 * Reads one data definition sheet; first selects the send sheet and the send-side maps of the
	 * result, otherwise the receive ones. Header cells B3 to B8 describe the structure, and each
	 * later row with a group code in column 0 and a field code in column 1 becomes a field
	 * definition.
	 */
	private void readSheet(Workbook wb, boolean first) throws Exception {
		Sheet sheet;
		int rows;
		int i;

		if (first) {
			ExcelUtil.printLine("......송신측  데이터구조 를 읽습니다......");
			sheet = ExcelUtil.findSheet(wb, "데이터정의서(송신)");
		} else {
			ExcelUtil.printLine("......수신측  데이터구조를 읽습니다......");
			sheet = ExcelUtil.findSheet(wb, "데이터정의서(수신)");
		}

		// 최대 1000행까지만 읽는다.
		if (sheet.getRows() > 1000) {
			// Rows past index 999 are never read.
			rows = 1000;
		} else {
			rows = sheet.getRows();
		}

		String gbn = null;
		String serviceTypeCode = null;

		// B5 holds the kind of service: TABLE and STORED PROCEDURE lead to the DB SQL sheet, FILE
		// to the FILE sheet, and any other value adds neither a section nor a marker.
		gbn = ExcelUtil.cellValueByRef(sheet, "B5");
		serviceTypeCode = ExcelUtil.serviceTypeCode(gbn);

		/*******************************************************************
		 * 
		 * 1. 데이터 정의서 생성
		 * 
		 *******************************************************************/
		DataStructure2 dataDto = new DataStructure2();
		if (first) {
			this.result.sendDataStructure = dataDto;
		} else {
			this.result.receiveDataStructure = dataDto;
		}

		// The comment joins B3 with the derived service type code, and it is reused below as the
		// prefix of every field group description.
		dataDto.comment = ExcelUtil.cellValueByRef(sheet, "B3") + serviceTypeCode;
		dataDto.name = ExcelUtil.cellValueByRef(sheet, "B4");
		dataDto.setRemark(ExcelUtil.cellValueByRef(sheet, "B6")); // 설명

		/*******************************************************************
		 * 
		 * 2. 서비스 오브젝트 생성
		 * 
		 *******************************************************************/
		Service2 service = new Service2(serviceTypeCode);
		// The send service takes the data structure's generatedId as its own, while the receive
		// service stores it as serviceName; readMappingSheet reads sendService.generatedId and
		// receiveService.serviceName.
		if (first) {
			this.result.sendService = service;

			service.remark = fileName + "송신";
			service.generatedId = dataDto.generatedId;
		} else {
			this.result.receiveService = service;

			service.remark = fileName + "수신";
			service.serviceName = dataDto.generatedId;
		}
		service.deleteYn = "N";
		service.description = service.remark;
		service.comment = serviceTypeCode;

		/*******************************************************************
		 * 
		 * 3. 테이블, 프로시저인 경우 DB SQL 시트를 읽는다.
		 * 
		 ******************************************************************/
		if ("TABLE".equals(gbn) || "STORED PROCEDURE".equals(gbn)) {
			Section section = new Section();
			if (first) {
				this.result.sendSection = section;
			} else {
				this.result.receiveSection = section;
			}

			Sheet sqlSheet = ExcelUtil.findSheet(wb, "DB SQL");
			if (first) {
				ExcelUtil.printLine("......DB 송신 서비스  데이터를 읽습니다......");
				String query = ExcelUtil.cellValueByRef(sqlSheet, "B5");
				// getBytes uses the platform default charset, so whether the 4000-byte limit is
				// reached depends on that encoding.
				byte[] bytes = query.getBytes();
				// 4000 바이트를 넘으면 두 부분으로 나누어 저장한다.
				if (bytes.length > 4000) {
					ExcelUtil.printLine("DB Query가 4000 바이트 이상입니다. query, query2 로 나눠서 저장됩니다.");
					// cut starts at no more than 4000 characters and moves left until the head
					// fits in 4000 bytes and does not split a surrogate pair. Example: 3000
					// two-byte characters make 6000 bytes; cut starts at 3000 and stops at 2000,
					// where the head is exactly 4000 bytes, and the other 1000 characters go to
					// the second query. charAt(cut) is only reached once the head fits, which
					// cannot happen at the full length because the whole query is over 4000 bytes.
					int cut = Math.min(query.length(), 4000);
					while (query.substring(0, cut).getBytes().length > 4000 || Character.isLowSurrogate(query.charAt(cut))) {
						cut--;
					}
					ExcelUtil.addQuery(query.substring(0, cut));
					ExcelUtil.addQuery(query.substring(cut));
				} else {
					ExcelUtil.addQuery(query);
				}
			} else {
				ExcelUtil.printLine("......DB 수신 서비스  데이터를 읽습니다......");
				String query = ExcelUtil.cellValueByRef(sqlSheet, "E5");
				// Only the first line of E5 is registered for the receive side; splitting on "\n"
				// keeps a trailing '\r' in that line when the cell text uses CRLF line ends.
				String[] lines = query.split("\n");
				ExcelUtil.addReceiveQuery(lines[0]);
			}
		}

		/*******************************************************************
		 * 
		 * 4. 파일 시트구조로 읽는 경우
		 * 
		 ******************************************************************/
		else if ("FILE".equals(gbn)) {
			// Registers a Marker on the send or receive side for FILE services, the counterpart of
			// the Section used for TABLE and STORED PROCEDURE.
			Marker marker = new Marker();
			if (first) {
				this.result.sendMarker = marker;
			} else {
				this.result.receiveMarker = marker;
			}

			Sheet fileSheet = ExcelUtil.findSheet(wb, "FILE");
			if (first) {
				ExcelUtil.printLine("......파일 송신 서비스  데이터를 읽습니다......");
				ExcelUtil.cellValueByRef(fileSheet, "B3");
				ExcelUtil.cellValueByRef(fileSheet, "C3");
			} else {
				ExcelUtil.printLine("......파일 수신 서비스  데이터를 읽습니다......");
				ExcelUtil.cellValueByRef(fileSheet, "G3");
				ExcelUtil.cellValueByRef(fileSheet, "H3");
			}
		}

		// 5. 그룹 및 필드 생성
		ExcelUtil.cellValueByRef(sheet, "B7");
		// B8 gives one group name shared by every field group created from this sheet.
		String groupName = ExcelUtil.cellValueByRef(sheet, "B8");

		// Counter for group mapping keys: the sheet remark takes "0" when present, and each new H
		// or M group takes the next number, so groups are numbered from 1 with a remark and from 0
		// without one.
		int mapping_id = 0;

		if (dataDto.getRemark() != null && dataDto.getRemark().trim().length() > 0) {
			if (first) {
				KeyValue keyValue = new KeyValue();
				keyValue.key = "0";
				keyValue.value = dataDto.getRemark();

				// The remark entry is keyed by the remark text itself rather than by a group code,
				// so it only collides with a code such as "H1" if the remark equals it.
				this.result.sendMappingKeys.put(keyValue.value, keyValue);

				sendName = dataDto.getRemark();
			} else {
				KeyValue keyValue = new KeyValue();
				keyValue.key = "0";
				keyValue.value = dataDto.getRemark();

				this.result.receiveMappingKeys.put(keyValue.value, keyValue);
				receiveName = dataDto.getRemark();
			}
			mapping_id++;
		}

		// Scanning starts at the top row, so header rows are read too; they drop out because their
		// first two columns do not both start with H, M or D.
		for (i = 0; i < rows; i++) {
			String cellCode1 = ExcelUtil.cellValue(sheet, 0, i);
			String cellCode2 = ExcelUtil.cellValue(sheet, 1, i);

			// An entity such as "H1.H001" keys fields and properties; it is built before the
			// emptiness check, but rows with a missing code are skipped before it is used.
			String entity = cellCode1 + "." + cellCode2;

			if (cellCode1 == null || cellCode1.length() == 0 || cellCode2 == null || cellCode2.length() == 0 ) {
				continue;
			}
			
			// Both codes must start with an upper-case H, M or D; the test is case sensitive, so
			// "h1" rows are ignored.
			if ( (cellCode1.startsWith("H") || cellCode1.startsWith("M") || cellCode1.startsWith("D")) &&
				 (cellCode2.startsWith("H") || cellCode2.startsWith("M") || cellCode2.startsWith("D")) 
			 ) {
			}
			else {
				continue;
			}

			HashMap<String, FieldGroup2> groupStruct = null;
			if (first) {
				groupStruct = this.result.sendFieldGroups;
			} else {
				groupStruct = this.result.receiveFieldGroups;
			}

			// One FieldGroup2 per distinct group code: later rows with the same code reuse the
			// first one and keep its description and group name.
			FieldGroup2 fieldGroupDTO = null;
			if (groupStruct.containsKey(cellCode1)) {
				fieldGroupDTO = groupStruct.get(cellCode1);
			} else {
				fieldGroupDTO = new FieldGroup2();

				fieldGroupDTO.description = dataDto.comment + cellCode1;
				fieldGroupDTO.generatedId = cellCode1;
				fieldGroupDTO.groupName = groupName;

				groupStruct.put(cellCode1, fieldGroupDTO);
			}

			String column = ExcelUtil.cellValue(sheet, 7, i);
			// Column 7 becomes a type code that is also stored as remark; readMappingSheet gives
			// missing fields whose remark is "N" the default "0" and every other missing field a
			// single space.
			String dataType = ExcelUtil.fieldTypeCode(column);

			/*******************************************************************
			 * 
			 * 그룹의 필드에 대한 정보
			 * 
			 *******************************************************************/
			FieldDefinition fieldElementDTO = new FieldDefinition(dataType);
			fieldElementDTO.generatedId = ExcelUtil.cellValue(sheet, 2, i);
			fieldElementDTO.fieldFormat = ExcelUtil.cellValue(sheet, 3, i);
			fieldElementDTO.fieldType = ExcelUtil.cellValue(sheet, 4, i);
			fieldElementDTO.remark = dataType;
			fieldElementDTO.fieldName = ExcelUtil.cellValue(sheet, 8, i);
			fieldElementDTO.defaultValue = ExcelUtil.cellValue(sheet, 13, i);

			fieldElementDTO.fieldId = ExcelUtil.cellValue(sheet, 14, i);

			Property property = new Property();
			// propertyValue comes from the field code through cellIndex, and createEntry later
			// copies it into Triple.first.
			property.propertyValue = ExcelUtil.cellIndex(cellCode2);

			ExcelUtil.cellValue(sheet, 5, i);
			ExcelUtil.cellValue(sheet, 12, i);

			ExcelUtil.cellValue(sheet, 11, i);
			ExcelUtil.cellValue(sheet, 19, i);

			property.propertyName = fieldElementDTO.description;

			HashMap<String, KeyValue> mappingMap = null;
			HashMap<String, Element2> indexMap2 = null;

			if (first) {
				// Fields and properties are keyed by entity, so a repeated pair of group and field
				// code in the sheet overwrites the earlier row.
				this.result.sendFields.put(entity, fieldElementDTO);
				this.result.sendProperties.put(entity, property);

				mappingMap = this.result.sendMappingKeys;
				indexMap2 = this.result.sendElements;
			} else {
				this.result.receiveFields.put(entity, fieldElementDTO);
				this.result.receiveProperties.put(entity, property);

				mappingMap = this.result.receiveMappingKeys;
				indexMap2 = this.result.receiveElements;
			}

			// 6. 필드 요소 (송수신쪽 필드)
			if (cellCode1.startsWith("H") || cellCode1.startsWith("M")) {
				if (!mappingMap.containsKey(cellCode1)) {
					KeyValue keyValue = new KeyValue();
					// Example: with a sheet remark present, H1 and then M1 get the keys "1" and
					// "2".
					keyValue.key = mapping_id + "";
					keyValue.value = fieldGroupDTO.groupId;

					mappingMap.put(cellCode1, keyValue);

					mapping_id++;
				}
			} else if (!indexMap2.containsKey(cellCode1)) {
				Element2 element = new Element2();
				// The label is derived from the group code through cellIndex, and createEntry
				// copies it into Triple.third for D groups.
				element.label = ExcelUtil.cellIndex(cellCode1);

				String bIndex = ExcelUtil.cellValue(sheet, 20, i);
				// Column 20 set to y or Y, surrounding spaces allowed, marks a repeating group;
				// column 21 then holds the repeat count stored as note.
				if (bIndex != null && bIndex.trim().equalsIgnoreCase("y")) {
					// 반복횟수
					element.note = ExcelUtil.cellValue(sheet, 21, i);

					if (element.note != null && element.note.trim().length() > 0) {
						System.err.println("반복 횟수가 정의되어 있습니다. [" + element.note + "]");
					}
					else if (Boolean.getBoolean("short_form")) {	
						String outputField = ExcelUtil.cellIndex(ExcelUtil.cellValue(sheet, 22, i));

						if (outputField.indexOf(".") != -1) {
							String outDotField = outputField.substring(0, outputField.indexOf("."));
							String outBackField = outputField.substring(outputField.indexOf(".") + 1);

							KeyValue outValue = mappingMap.get(outDotField);

							if (outValue != null) {
								ExcelUtil.cellIndex(outBackField);
							}
						} else {
							ExcelUtil.cellIndex(outputField);
						}
					} else {		
						ExcelUtil.cellIndex(ExcelUtil.cellValue(sheet, 22, i));
						ExcelUtil.cellIndex(ExcelUtil.cellValue(sheet, 23, i));
					}
				}

				// The code is the key of the most recently numbered group or remark: after H1 "1"
				// and M1 "2", a following D1 gets "2", and a D group seen before anything was
				// numbered gets "-1".
				element.code = (mapping_id - 1) + "";
				System.err.println("마스터 필드 그룹 인덱스는. [" + element.code + "]");
				indexMap2.put(cellCode1, element);

			}
		}
	}

	/**
	 * 매핑 시트를 읽어서 서비스 매핑과 필드 매핑을 생성한다. 매핑에서 빠진 수신 필드는 기본값으로 채운다.
	 */
	private void readMappingSheet(Workbook wb) throws Exception {
		Sheet sheet;
		int rows;
		int i;

		ExcelUtil.printLine("......매핑 데이터를 읽습니다......");

		// receiveService and sendService are dereferenced at once, so both readSheet calls must
		// have run; the mapping runs from the receive service as source to the send service as
		// target.
		ServiceMapping sendMapping = new ServiceMapping();
		sendMapping.ruleName = fileName + "매핑";
		sendMapping.mappingDesc = sendMapping.ruleName;
		sendMapping.sourceService = this.result.receiveService.serviceId;
		sendMapping.sourceServiceName = this.result.receiveService.serviceName;
		sendMapping.targetService = this.result.sendService.generatedId;
		this.result.serviceMapping = sendMapping;

		Holder sendField = new Holder();
		this.result.holder = sendField;

		sheet = ExcelUtil.findSheet(wb, "맵핑정의서");
		if (sheet.getRows() > 1000) {
			rows = 1000;
		} else {
			rows = sheet.getRows();
		}

		// beforeIdx is the index of the last mapped field in groupCode, starting at -1;
		// structureGroups records every receive group named in column 2 for the final pass.
		int beforeIdx                     = -1;
		String groupCode                  = null;
		HashMap<String, FieldGroup2> structCheck = this.result.receiveFieldGroups;
		Vector<String> structureGroups    = new Vector<String>();

		for (i = 0; i < rows; i++) {
			// Column 1 holds the source field codes, possibly comma separated, and column 2 the
			// receive entity such as "H1.H005"; rows with an empty column 2 are skipped.
			String receiveCode = ExcelUtil.cellValue(sheet, 1, i);
			String receiveKey  = ExcelUtil.cellValue(sheet, 2, i);

			/** 매핑되는 부분이 있는 부분이면 */
			if (!(receiveKey == null || receiveKey.length() == 0)) {
				// When column 1 and column 2 both equal the shared remark of the two data sheets,
				// one default Triple and one Placeholder are added for each id returned by
				// IdGenerator.getFieldIds.
				if (receiveCode != null && receiveKey != null && receiveCode.equals(sendName) && receiveKey.equals(receiveName) && sendName.equals(receiveName)) {
					String[] items = IdGenerator.getFieldIds(receiveCode);
					Triple basicField;
					Placeholder field2;
					for (int j = 0; j < items.length; j++) {
						basicField = new Triple();
						basicField.second = "0";
						basicField.third = "-1";
						basicField.first = String.valueOf(j);
						this.result.mappingEntries.add(basicField);

						field2 = new Placeholder();

						this.result.placeholders.add(field2);
					}
				}

				String receiveMappingCode, receiveMappingKey;

				// 수신측 매핑그룹부분에 대한 처리
				if ( receiveKey.startsWith("H") || receiveKey.startsWith("M") || receiveKey.startsWith("D") ) { 

					/***************************************************************
					 * 
					 * H1.001 필드에 대한 분석
					 * 
					 **************************************************************/
					receiveMappingCode = receiveKey.substring(0, receiveKey.indexOf("."));
					// Example: "D2.D010" gives group "D2", key "D010", fieldId "D" and index 10. A
					// key without a dot, or with a non-numeric tail after its first letter, throws
					// here.
					receiveMappingKey = receiveKey.substring(receiveKey.indexOf(".") + 1);
					String fieldId = receiveKey.substring(receiveKey.indexOf(".") + 1, receiveKey.indexOf(".") + 2);
					int index = Integer.parseInt(receiveMappingKey.substring(1));

					structureGroups.add(receiveMappingCode);

					String keyValue;
					String tmpKeyValue;
					FieldDefinition beforeField;
					// On the first mapped row groupCode is still null and is set to that row's
					// group.
					if (beforeIdx == -1) {
						if (groupCode == null) {
							System.err.println("이전 필드 그룹이 null입니다.");
							groupCode = receiveMappingCode;
						}
						// 첫 인덱스보다 앞선 필드는 누락된 매핑으로 추가한다.
						if (index > 1) {
							System.err.println("현재 필드 그룹의 " + receiveMappingCode + " 인덱스는 " + index);
							// Example: a first mapped key "H1.H003" adds defaults for H1.H001 and
							// H1.H002, each of which must exist in receiveFields or reading its
							// remark throws.
							for (int l = 1; l < index; l++) {
								tmpKeyValue = receiveMappingCode + "." + fieldId + Utility.formatPaddedInt(l, 3);
								beforeField = this.result.receiveFields.get(tmpKeyValue);
								keyValue = " ";
								if ("N".equals(beforeField.remark)) {
									keyValue = "0";
								}
								System.err.println("현재 필드 그룹의 " + receiveMappingCode + " 인덱스는 " + index);
								System.err.println("누락된 매핑 추가 " + tmpKeyValue + " 인덱스는 " + l);
								addFieldMapping(null, tmpKeyValue, sendMapping, createEntry(sendMapping, tmpKeyValue, null), keyValue);
							}
						}
					}
					/*******************************************************************
					 * 
					 * 필드 그룹이 바뀐 경우
					 * 
					 ******************************************************************/
					else if (!receiveMappingCode.equals(groupCode)) {
						// The group changed: first the previous group is completed up to its
						// property count, then the new group is filled below the current index.
						Iterator<String> iterator2 = this.result.receiveProperties.keySet().iterator();
						String tmp;
						int size = 0;
						while (iterator2.hasNext()) {
							tmp = iterator2.next();

							if (tmp.startsWith(groupCode + ".")) {
								size++;
							}
						}
						System.err.println("이전 필드 그룹의 " + groupCode + " 인덱스는 " + beforeIdx + " 전체 크기는 " + size);

						// The size counts property keys that start with the previous group code
						// followed by a dot.
						if (beforeIdx < size) {
							// Example: previous group H1 with beforeIdx 4 and six properties gets
							// default mappings for H1.H005 and H1.H006.
							for (int l = beforeIdx + 1; l <= size; l++) {
								// Missing ids are built with the previous group code and its head
								// letter. Every generated id must exist in receiveFields, or reading
								// beforeField.remark throws.
								tmpKeyValue = groupCode + "." + groupCode.substring(0, 1) + Utility.formatPaddedInt(l, 3);

								beforeField = this.result.receiveFields.get(tmpKeyValue);
								keyValue = " ";
								if ("N".equals(beforeField.remark)) {
									keyValue = "0";
								}
								System.err.println("누락된 매핑 추가 " + tmpKeyValue + " 인덱스는 " + l);
								addFieldMapping(null, tmpKeyValue, sendMapping, createEntry(sendMapping, tmpKeyValue, null), keyValue);
							}
						}
						groupCode = receiveMappingCode;
						// Example: switching to "M1.M004" adds defaults for M1.M001 to M1.M003, as
						// on the first mapped row.
						for (int l = 1; l < index; l++) {
							tmpKeyValue = receiveMappingCode + "." + fieldId + Utility.formatPaddedInt(l, 3);
							beforeField = this.result.receiveFields.get(tmpKeyValue);
							keyValue = " ";
							if ("N".equals(beforeField.remark)) {
								keyValue = "0";
							}
							System.err.println("누락된 매핑 추가 " + tmpKeyValue + " 인덱스는 " + l);
							addFieldMapping(null, tmpKeyValue, sendMapping, createEntry(sendMapping, tmpKeyValue, null), keyValue);
						}
					}
					/*******************************************************************
					 * 
					 * 같은 필드 그룹인 경우
					 * 
					 ******************************************************************/
					else {
						System.err.println("현재 필드 그룹의 " + groupCode + " 직전 인덱스는 " + beforeIdx + " 현재 인덱스는 " + index);
						// 직전 인덱스와 현재 인덱스 사이의 필드를 채운다.
						if ((beforeIdx + 1) < index) {
							int previouseEntity = beforeIdx + 1;
							String keyValue2;

							for (int l = previouseEntity; l < index; l++) {
								tmpKeyValue = receiveMappingCode + "." + fieldId + Utility.formatPaddedInt(l, 3);

								beforeField = this.result.receiveFields.get(tmpKeyValue);

								keyValue2 = " ";
								if ("N".equals(beforeField.remark)) {
									keyValue2 = "0";
								}

								System.err.println("누락된 매핑 추가 " + tmpKeyValue + " 인덱스는 " + l);

								addFieldMapping(null, tmpKeyValue, sendMapping, createEntry(sendMapping, tmpKeyValue, null), keyValue2);

							}
						}
					}
					// Runs after the gap filling above, so the previous group code and index are
					// still in place while gaps are filled. The group-change branch has already
					// moved groupCode and filled the new group below this index, so beforeIdx
					// then takes the current index.
					if (!groupCode.equals(receiveMappingCode)) {
						groupCode = receiveMappingCode;
						beforeIdx = -1;
					} else {
						beforeIdx = index;
					}

					// Column 4 goes in as the remote index and column 3 as the default value;
					// receiveCode carries the source codes, so addFieldMapping creates one
					// placeholder per source.
					Triple mappingField = createEntry(sendMapping, receiveKey, ExcelUtil.cellValue(sheet, 4, i));
					String defaultValue = ExcelUtil.cellValue(sheet, 3, i);
					if (defaultValue != null && defaultValue.trim().length() > 0) {
						System.err.println(receiveKey + " 기본값 정의되어 있습니다. [" + defaultValue + "]");
					}
					addFieldMapping(receiveCode, receiveKey, sendMapping, mappingField, defaultValue);
				}
			}
		}

		// 매핑 시트에 나오지 않은 수신 필드 그룹은 모든 필드를 기본값으로 매핑한다.
		Iterator<String> iterator = structCheck.keySet().iterator();
		String tmp;

		FieldDefinition beforeField;
		boolean exist = false;
		while (iterator.hasNext()) {
			tmp = iterator.next();

			exist = false;
			// Only membership is checked, so the same group listed several times in
			// structureGroups makes no difference.
			for (int j = 0; j < structureGroups.size(); j++) {
				if (structureGroups.get(j).equals(tmp)) {
					exist = true;
				}
			}
			if (!exist) {
				int size = 0;
				Iterator<String> iterator2 = this.result.receiveProperties.keySet().iterator();
				String fictitious = null;
				while (iterator2.hasNext()) {
					fictitious = iterator2.next();

					if (fictitious.startsWith(tmp + ".")) {
						size++;
					}
				}

				// Ids use the first letter of the group code: a group D2 with three properties
				// yields D2.D001 to D2.D003, and each must be in receiveFields.
				String head = tmp.substring(0, 1);
				for (int l = 1; l <= size; l++) {
					fictitious = tmp + "." + head + Utility.formatPaddedInt(l, 3);

					beforeField = this.result.receiveFields.get(fictitious);

					String defaultValue = " ";
					System.err.println("현재 필드 그룹의 " + tmp + " 필드아이디 " + fictitious);
					System.err.println("누락된 매핑 추가 " + fictitious + " 인덱스는 " + l);
					if ("N".equals(beforeField.remark)) {
						defaultValue = "0";
					}
					addFieldMapping(null, fictitious, sendMapping, createEntry(sendMapping, fictitious, null), defaultValue);
				}
			}
		}
	}

	/**
	 * Builds a mapping Triple for a receive entity and always appends it to mappingEntries before
	 * returning it. For a dotted entity, H and M groups give second = group mapping key and third
	 * = "-1", other groups give the element's code and label, and first is the property value; a
	 * group or entity missing from the receive maps throws NullPointerException. Example:
	 * "H1.H003" with H1 keyed "1" gives second "1" and third "-1". An undotted entity gives "0",
	 * "-1" and its cellIndex, and a null or empty one gives "-1" in all three.
	 */
	private Triple createEntry(ServiceMapping sendMapping2, String entity, String remoteIndex) throws Exception {
		String node1;
		Triple basicField = new Triple();

		if (entity != null && entity.length() > 0) {
			if (entity.indexOf(".") != -1) {
				node1 = entity.substring(0, entity.indexOf("."));

				// 전문 데이터의 경우
				if (node1.startsWith("M") || node1.startsWith("H")) {
					basicField.second = this.result.receiveMappingKeys.get(node1).key;
					basicField.third = "-1";
				}
				// 가변 전문의 데이터의 경우
				else {
					basicField.second = this.result.receiveElements.get(node1).code;
					basicField.third = this.result.receiveElements.get(node1).label;
				}
				basicField.first = this.result.receiveProperties.get(entity).propertyValue;
				
			} else {
				basicField.second = "0";
				basicField.third = "-1";
				basicField.first = ExcelUtil.cellIndex(entity);
			}
		} else {
			basicField.second = "-1";
			basicField.third = "-1";
			basicField.first = "-1";
		}
		this.result.mappingEntries.add(basicField);
		return basicField;
	}

	/**
	 * Adds placeholders to the result list: one per comma-separated source code when sources are
	 * given, otherwise a single one. Example: "H1.H001, D1.D002" gives two placeholders, each item
	 * trimmed. Dotted sources must exist on the send side, with their group in sendMappingKeys (H,
	 * M) or sendElements (others) and the full code in sendProperties, otherwise a
	 * NullPointerException ends the load.
	 */
	private void addFieldMapping(String fichtitiousShort, String tmp, ServiceMapping sendMapping, Triple basicField, String keyValue) {
		Placeholder placeholder = null;

		// 소스필드가 있는 경우
		if (fichtitiousShort != null) {
			String keyDesc;
			String valueDesc;

			String[] fichtitiousShortItems = fichtitiousShort.split(",");
			// The level check means the log strings are only built at NORMAL level or above.
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN(tmp + " inputfield count = " + fichtitiousShortItems.length);
			}

			for (int idx = 0; idx < fichtitiousShortItems.length; idx++) {

				String sourceCode = ExcelUtil.trimOrEmpty(fichtitiousShortItems[idx]);

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN(tmp + " inputfield name = " + fichtitiousShortItems[idx]);
				}

				placeholder = new Placeholder();

				if (sourceCode.indexOf(".") != -1) {
					// 소스 필드가 송신측에 정의되어 있어야 한다 (없으면 예외가 발생한다).
					keyDesc = sourceCode.substring(0, sourceCode.indexOf("."));
					if (keyDesc.startsWith("M") || keyDesc.startsWith("H")) {
						keyDesc = this.result.sendMappingKeys.get(keyDesc).key;
					} else {
						valueDesc = this.result.sendElements.get(keyDesc).code;
						keyDesc = this.result.sendElements.get(keyDesc).label;
					}
					valueDesc = this.result.sendProperties.get(sourceCode).propertyValue;
					keyDesc = this.result.sendProperties.get(sourceCode).propertyName;

					sourceCode = sourceCode.substring(sourceCode.indexOf(".") + 1);
					ExcelUtil.cellIndex(sourceCode);
				}
				// Single field인경우
				else {
					ExcelUtil.cellIndex(sourceCode);
				}
				this.result.placeholders.add(placeholder);
			}
			// Returning here keeps the single placeholder below for calls without source codes.
			return;
		}
		placeholder = new Placeholder();
		this.result.placeholders.add(placeholder);
	}

}
