/*
 * Static helpers for loading Excel rule sheets with JXL. They read trimmed cell text, and errors
 * name the sheet and cell. They find sheets by name, translate sheet labels for CRUD, field and
 * service types into one-letter codes, and turn a cell position into a zero-based index. The class
 * also holds process-wide state set when it loads: the start time and the local host address. Two
 * lists collect send and receive queries in call order.
 */
package com.galtetia.excel.loader;

import com.galtetia.common.logger.DefaultLogger;

import java.net.InetAddress;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

public final class ExcelUtil {

    public static final Date startTime = new Date();

    /**
     * Set by the static initializer below; it is UnKnown when the local host cannot be resolved.
     */
    public static String hostAddress;

    /**
     * DB SQL 시트에서 읽은 송신 쿼리 (4000 바이트 단위) 와 수신 쿼리
     */
    public static final java.util.ArrayList<String> queries = new java.util.ArrayList<String>();
    public static final java.util.ArrayList<String> receiveQueries = new java.util.ArrayList<String>();

    public static void addQuery(String query) {
        queries.add(query);
        printLine("송신 쿼리 [" + query + "]");
    }

    public static void addReceiveQuery(String query) {
        receiveQueries.add(query);
        printLine("수신 쿼리 [" + query + "]");
    }

    /**
     * Null and empty both give an empty string, so callers never get null; anything else is
     * trimmed.
     */
    public static String trimOrEmpty(String value) {
        if (value == null || value.length() == 0) {
            return "";
        } else {
            return value.trim();
        }
    }

    /**
     * 엑셀 시트의 셀값 가져오기
     */
    public static String cellValue(Sheet sheet, int x, int y)
            throws Exception {

        try {
            // JXL takes the column first, then the row; any failure is rethrown with the sheet
            // name and coordinates.
            String value = sheet.getCell(x, y).getContents();

            return ExcelUtil.trimOrEmpty(value);
        } catch (Exception e) {
            throw new Exception("시트명 [" + sheet.getName() + "] X [" + x + "] Y [" + y
                    + "] 가져오는데 실패하였습니다.");
        }
    }

    /**
     * 엑셀 시트의 셀값 가져오기
     */
    public static String cellValueByRef(Sheet sheet, String ref)
            throws Exception {

        try {
            // ref is an A1-style reference such as B3; a failure reports the sheet name and the
            // reference.
            String value = sheet.getCell(ref).getContents();

            return ExcelUtil.trimOrEmpty(value);
        } catch (Exception e) {
            throw new Exception("시트명 [" + sheet.getName() + "] 셀위치 [" + ref + "] 가져오는데 실패하였습니다.");
        }
    }

    /**
     * 메시지를 모니터에 출력
     */
    public static void printLine(String message) {
        System.out.println(message);
    }

    public static String wrapCdata(String message) {
        return "<![CDATA[" + message + "]]>";
    }

    /**
     * CrudTypeCode 값으로 변환
     */
    public static String crudTypeCode(String crudType)
            throws Exception {

        // Case is ignored, so INSERT gives C. The two combined labels differ by word order: update
        // & insert gives P and Insert & update gives N. Any other label, or null, throws.
        if ("Insert".equalsIgnoreCase(crudType)) {
            return "C";
        } else if ("Update".equalsIgnoreCase(crudType)) {
            return "U";
        } else if ("update & insert".equalsIgnoreCase(crudType)) {
            return "P";
        } else if ("Insert & update".equalsIgnoreCase(crudType)) {
            return "N";
        } else {
            throw new Exception("Invalid CRUD Type [ " + crudType + "]");
        }
    }

    /**
     * FieldType 값으로 변환
     */
    public static String fieldTypeCode(String fieldType)
            throws Exception {

        // Case is ignored as in crudTypeCode; a label outside the four names, or null, throws.
        if ("CHAR".equalsIgnoreCase(fieldType)) {
            return "C";
        } else if ("NUMBER".equalsIgnoreCase(fieldType)) {
            return "N";
        } else if ("DATE".equalsIgnoreCase(fieldType)) {
            return "D";
        } else if ("BINARY".equalsIgnoreCase(fieldType)) {
            return "B";
        } else {
            throw new Exception("Invalid FieldType [ " + fieldType + "]");
        }
    }

    /**
     * 엑셀셀 위치로부터 실제 배열 인덱스 번호를 얻는다.
     */
    public static String cellIndex(String cellPos) {
        String mappingIndex = "";

        try {
            // Drops the first character and subtracts one from the rest, so B7 gives 6. Only one
            // letter is dropped, so AA7 leaves A7, which fails to parse and yields -1. Null or
            // empty input also yields -1.
            mappingIndex = String.valueOf(Integer.parseInt(ExcelUtil.trimOrEmpty(cellPos).substring(
                    1)) - 1);

            if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("mapping index = " + mappingIndex);
            }

            return mappingIndex;
        } catch (Exception e) {
            // Failures are logged and returned as -1 instead of being thrown, so callers must test
            // for that value.
            DefaultLogger.logE(e, "failed to get index from " + cellPos);

            return "-1";
        }
    }

    /**
     * ServiceTypePrefix 값으로 변환
     */
    public static String serviceTypePrefix(String srcType) throws Exception {

        // Accepts the codes that serviceTypeCode returns; matching is case-sensitive, so d throws.
        if ("D".equals(srcType)) { // DB
            return "DBA";
        } else if ("F".equals(srcType)) {
            return "FLE";
        } else if ("O".equals(srcType)) {
            return "MSG";
        } else {
            throw new Exception("Invalid ServiceTypeCode [ " + srcType + "]");
        }
    }

    /**
     * ServiceTypeCode 값으로 변환
     */
    public static String serviceTypeCode(String srcType) throws Exception {

        // Exact matches: TABLE and STORED PROCEDURE both give D, which serviceTypePrefix turns
        // into DBA.
        if ("TABLE".equals(srcType) || "STORED PROCEDURE".equals(srcType)) {
            return "D";
        } else if ("FILE".equals(srcType)) {
            return "F";
        } else if ("전문(M/W)".equals(srcType)) {
            return "O";
        } else {
            throw new Exception("Invalid ServiceType [ " + srcType + "]");
        }
    }

    public static Sheet findSheet(Workbook wb, String sheetName)
            throws Exception {
        Sheet[] sheets = wb.getSheets();

        for (int i = 0; i < sheets.length; i++) {
            // Case-sensitive exact match; the first sheet with the name is returned, and no match
            // throws.
            if (sheetName.equals(sheets[i].getName())) {
                return sheets[i];
            }
        }

        throw new Exception("지정된 엑셀시트를 찾을수 없습니다. [" + sheetName + "]");
    }

    /**
     * 두개의 배열을 합한다.
     */
    public static Object[] concatArrays(Object[] array1, Object[] array2) {
        // The result holds array1's elements first, then array2's; a null argument fails when its
        // length is read.
        Object[] newArray = new Object[array1.length + array2.length];

        System.arraycopy(array1, 0, newArray, 0, array1.length);
        System.arraycopy(array2, 0, newArray, array1.length, array2.length);

        return newArray;
    }

    /**
     * 엑셀 파일에 포함된 시트의 이름을 모두 출력한다.
     */
    public static void printSheetNames(Workbook wb) {

        ExcelUtil.printLine("현재 엑셀 파일에 포함된 시트명");

        // 워크시트 목록을 구한다.
        Sheet[] sheets = wb.getSheets();

        // 루프를 수행하면서 워크시트 명을 출력한다.
        for (int i = 0; i < sheets.length; i++) {
            String sheetName = sheets[i].getName();

            StringBuilder line = new StringBuilder("- ").append(sheetName);

            ExcelUtil.printLine(line.toString());
        }
    }

    static {

        // If the lookup fails, hostAddress is set to UnKnown instead of class initialization being
        // aborted.
        try {
            InetAddress ia = InetAddress.getLocalHost();

            ExcelUtil.hostAddress = ia.getHostAddress();
        } catch (Exception e) {
            ExcelUtil.hostAddress = "UnKnown";
        }
    }
}
