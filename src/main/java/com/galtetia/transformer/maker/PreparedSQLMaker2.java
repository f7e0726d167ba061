package com.galtetia.transformer.maker;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.loader.manager.FieldManager;
import com.galtetia.transformer.common.SQLOutput2;
import com.galtetia.transformer.exception.TransformerException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Relies on the inherited _rMgr for field lookups and on the inherited convertType to turn each
 * input string into a bind value.
 */
public class PreparedSQLMaker2 extends Maker {

    /**
     * Set only by the FieldManager constructor; when true, the bind builders and
     * appendPreparedColumnName load fields through fMgr instead of _rMgr.
     */
    private boolean isDebug = false;

    /**
     * Field source used only in debug mode; stays null when the rule-name constructor is used.
     */
    private FieldManager fMgr;

    /**
     * PreparedSQLMaker2
     * @param ruleName
     * @throws TransformerException
     */
    public PreparedSQLMaker2(String ruleName) throws TransformerException {
        // _rMgr is initialised only when it is still null, so a rule cache already present is
        // reused and ruleName is then ignored.
        try {
            if (_rMgr == null) {
                _rMgr = RuleCacheManager.getInstance(ruleName);
            }
        } catch (RuleInterfaceException rie) {
            // A rule-loading failure is logged and rethrown as a TransformerException that keeps
            // the rule error code and wraps the original cause.
            String[] params = ExUtil.params(rie.getMessage());
            String message = ErrorMessage.getMessage(
                    ErrorCode.TRNS_RULE_INIT_FAIL, params);
            DefaultLogger.logE(rie,
                    "PreparedSQLMaker.CONSTRUCTOR() - " + message);
            throw new TransformerException(rie.getErrorCode(), message, params,
                    rie);
        }
    }

    /**
     * @param mgr
     * @throws TransformerException
     */
    public PreparedSQLMaker2(FieldManager mgr) throws TransformerException {
        // Debug mode does not set _rMgr, so the methods that always read fields from _rMgr
        // (preparedSQL, preparedDynamicSQL, preparedUserSQL, getInputCUD) get nothing from this
        // constructor.
        this.isDebug = true;
        this.fMgr = mgr;
    }

    /**
     * 파라메터 형태로 직접 SQL문과 바인드 배열을 넘기도록 한 메소드
     * 
     * @param inputs
     * @param dataStructure
     * @param tableName
     * @param csud
     * @param service
     * @return
     * @throws TransformerException
     */
    public SQLOutput2 combinePreparedSQL(String[][] inputs, DataStructure dataStructure, String tableName, int csud,
            DBService service) throws TransformerException {
        // The statement text and the per-row bind arrays are both placed into this object; setSqls
        // is called only after every branch has succeeded.
        SQLOutput2 output = new SQLOutput2();

        Object object = null;
        // Slots are indexed by statement kind: 0 insert, 1 update, 2 delete. Non-dynamic branches
        // fill only the slot for csud, and the user-SQL branch uses slot 0.
        String[] prepared = new String[3];
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("input crud type[" + csud + "]");
        }

        // Only the master field group of the first data entry drives column order, so every input
        // row must be laid out in that group's field order.
        FieldGroup group = dataStructure.getData()[0].getMaster();
        try {
            // Dynamic mode builds all three statements up front, because the operation is chosen
            // per row from the CUD type field rather than once for the batch.
            if ((csud == Constants.CRUD_DYNAMIC) || (csud == Constants.CRUD_DYNAMIC_IGNORE)) { // Dynamic CUD
                // create prepared sql
                prepared[0] = preparedDynamicSQL(0, tableName, group, inputs[0]);
                // All three statements take their inlined SQL-literal values from inputs[0], so
                // every row shares the first row's literal text.
                prepared[1] = preparedDynamicSQL(1, tableName, group, inputs[0]);
                prepared[2] = preparedDynamicSQL(2, tableName, group, inputs[0]);
                
                // create bind data
                Object[][][] values = new Object[3][][];
                // Bind arrays are computed for every row in all three shapes; the loop below keeps
                // one shape per row and discards the other two.
                values[0] = transformCreateStringArray(inputs, group, dataStructure, true);
                values[1] = transformUpdateStringArray(inputs, group, dataStructure, true);
                values[2] = transformDeleteStringArray(inputs, group, dataStructure, true);
                
                // initialize SQLOutput2
                output.initValues(values[0].length);
                
                // select bind data for input cud value
                String insertCud = Common.getProperty("common.db.dynamic.insert", "C");
                // The CUD marker values default to "C", "U" and "D" and can be changed through
                // configuration; the comparison below is case-sensitive.
                String updateCud = Common.getProperty("common.db.dynamic.update", "U");
                String deleteCud = Common.getProperty("common.db.dynamic.delete", "D");
                String inputCUD = null;
                // For example, a row whose CUD field holds "U" gets its update-shaped bind array
                // (non-key values first, then key values) together with statement slot 1.
                for (int i=0; i<inputs.length; i++) {
                    // getInputCUD throws when the marker is null or the group has no CUD type
                    // field, so a single bad row aborts the whole batch.
                    inputCUD = getInputCUD(inputs[i], group.getFields());
                    
                    if (inputCUD.equals(insertCud)) {
                        output.setValue(i, values[0][i], 0);
                    } else if (inputCUD.equals(updateCud)) {
                        output.setValue(i, values[1][i], 1);
                    } else if (inputCUD.equals(deleteCud)) {
                        output.setValue(i, values[2][i], 2);
                    } else {
                        // Any marker outside the three configured values stops processing with
                        // TRNS_CRUD_TYPE_ERROR; rows before it were already set on the output but
                        // are never returned.
                        DefaultLogger.logE("input dynamic CUD value does not match. [{}] : insert[{}], update[{}], delete[{}]", inputCUD, insertCud, updateCud, deleteCud);
                        throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, 
                                "input dynamic CUD value does not match. [" + inputCUD + "] : insert[" + insertCud + "], update[" + updateCud + "], delete[" + deleteCud + "]");
                    }
                }
            } else if ((csud == Constants.CRUD_CREATE)) { // create
                // create prepared sql
                prepared[csud] = preparedSQL(csud, tableName, group, inputs[0]);

                // create bind data
                Object[][] values = transformCreateStringArray(inputs, group, dataStructure, false);
                // Insert binds omit update-key fields and filter-type-2 fields, matching the
                // column list that preparedSQL builds for case 0.
                output.setValues(values, csud);
            } else if ((csud == Constants.CRUD_DELETE)) { // delete
                // create prepared sql
                prepared[csud] = preparedSQL(csud, tableName, group, inputs[0]);
                
                // create bind data
                Object[][] values = transformDeleteStringArray(inputs, group, dataStructure, false);
                // Delete binds contain only key fields, in field-group order, matching the order
                // of the WHERE conditions.
                output.setValues(values, csud);
            } else if ((csud == Constants.CRUD_USER_SQL)) { // user sql
                // The query text comes from the service rule; inputs supply only the values bound
                // or inlined for its #FIELD# markers.
                String userSQL = service.getQuery();
                
                // 생성된 SQL 문구가 있는 경우, 이를 자르는 문구
                if ((userSQL.indexOf("@PRESQL[") >= 0) && (userSQL.indexOf("]PRESQL@") > 0)) {
                    // Drops everything up to and including the closing marker, which is 8
                    // characters long; for example "@PRESQL[x]PRESQL@select 1" becomes "select 1".
                    userSQL = userSQL.substring(userSQL.indexOf("]PRESQL@") + 8);
                }
                
                // create bind data
                Object[][] values = transformUserSQLStringArray(userSQL, inputs, group, dataStructure);

                // create prepared sql
                prepared[0] = preparedUserSQL(userSQL, group, inputs[0]);
                // User SQL is stored in slot 0 even though csud selects the bind slot passed to
                // setValues.
                output.setValues(values, csud);
            } else {
                // create prepared sql
                prepared[csud] = preparedSQL(csud, tableName, group, inputs[0]);

                // create bind data
                Object[][] values = null;
                // An update type builds an update statement. A type other than 0, 1 or 2 is
                // rejected by preparedSQL with a CRUD type error before bind data is built, so the
                // default case is reached only if that check passes.
                switch (csud) {
                case 1: // update
                    values = transformUpdateStringArray(inputs, group, dataStructure, false);
                    break;
                default:
                    // The offending type is passed as the message parameter so the error text
                    // names it.
                    String[] params = ExUtil.params(csud);
                    String errMessage = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, params);
                    DefaultLogger.logE("PreparedSQLMaker2.combinePreparedSQL() - " + errMessage);
                    throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, errMessage, params);
                }
                output.setValues(values, csud);
            }
            
        } catch (RuleInterfaceException rie) {
            throw new TransformerException(rie.getErrorCode(), rie.getMessage(), rie);
        }
        
        // On any exception above, nothing is returned, so callers never receive an output with
        // binds but no SQL.
        output.setSqls(prepared);
        return output;
    }
    
    public SQLOutput2[] combinePreparedSQL(String[][] inputs, DataStructure dataStructure, DBService service) throws TransformerException {
        // 7 is the value documented as "use the CRUD type defined in the service rule".
        return combinePreparedSQL(inputs, dataStructure, service, 7);
    }
    
    /**
     * prepared sql과 bind array 생성 작업
     * - inputCSUD가 dynamic CUD type(13, 14)인 경우
     *   rule에 정의된 DynamicCRUDType field value가 존재하여야 함
     * @param inputs
     * @param dataStructure
     * @param service
     * @param inputCSUD 입력된 CUD typed (7인 경우 service rule에 정의된 값을 사용)
     * @return
     * @throws TransformerException
     */
    public SQLOutput2[] combinePreparedSQL(String[][] inputs, DataStructure dataStructure, DBService service, int inputCSUD) throws TransformerException {
        if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
            DefaultLogger.logN("input crud type " + inputCSUD + " rule crud type[" + service.getCrudType() + "]");
        }

        SQLOutput2[] outputs = null;
        String tableName = service.getTableName();
        
        // When the caller passes CRUD_USE_RULE, the service's configured type replaces it; any
        // other type overrides the rule.
        inputCSUD = ((inputCSUD == Constants.CRUD_USE_RULE) ? service.getCrudType() : inputCSUD);

        // types 4 and 5 produce both an insert and an update output
        if ((inputCSUD == Constants.CRUD_UPDATE_INSERT) || (inputCSUD == Constants.CRUD_INSERT_UPDATE)) {
            outputs = new SQLOutput2[2];
            outputs[0] = combinePreparedSQL(inputs, dataStructure, tableName, 0, service);
            outputs[1] = combinePreparedSQL(inputs, dataStructure, tableName, 1, service);
        } else if (inputCSUD == Constants.CRUD_INSERT_SKIP_DUP) {
            outputs = new SQLOutput2[1];
            outputs[0] = combinePreparedSQL(inputs, dataStructure, tableName, 0, service);
        } else if (inputCSUD == Constants.CRUD_UPDATE_IGNORE) {
            outputs = new SQLOutput2[1];
            outputs[0] = combinePreparedSQL(inputs, dataStructure, tableName, 1, service);
        } else if (inputCSUD == Constants.CRUD_DELETE_IGNORE) {
            outputs = new SQLOutput2[1];
            outputs[0] = combinePreparedSQL(inputs, dataStructure, tableName, 2, service);
        } else if ((inputCSUD == Constants.CRUD_USER_SQL_SKIP_DUP)) {
            outputs = new SQLOutput2[1];
            // This variant is forwarded as the literal type 11 to the table-level method.
            outputs[0] = combinePreparedSQL(inputs, dataStructure, tableName, 11, service);
        } else {
            outputs = new SQLOutput2[1];
            // Every remaining type, including the dynamic and user-SQL ones, produces a single
            // output.
            outputs[0] = combinePreparedSQL(inputs, dataStructure, tableName, inputCSUD, service);
        }
        return outputs;
    }

    /**
     * <pre>
     * 처리내용 : 입력 데이터를 2차원 문자열 형태로 변경해 준다.
     * </pre>
     * 
     * @param data binary 2차원 배열로 되어 있는 데이터
     * @return string 2차원 배열 데이터를 변환
     */
    public SQLOutput2[] combinePreparedSQL(byte[][][] data, DataStructure group, DBService service)
            throws TransformerException {

        // A null top-level array is rejected; a null row is tolerated here and left as a null row
        // in inputs.
        if (data == null) {
            throw new TransformerException(-1, "InputData is null");
        }

        // Rows keep their own lengths, so ragged input is carried through unchanged.
        String[][] inputs = new String[data.length][];

        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                inputs[i] = new String[data[i].length];
            }
            // The null check inside the loop condition skips the columns of a null row without
            // throwing.
            for (int j = 0; data[i] != null && j < data[i].length; j++) {
                if (data[i][j] == null) {
                    inputs[i][j] = null;
                } else {
                    // Bytes are decoded with the platform default charset, so non-ASCII data
                    // depends on the JVM's configuration.
                    inputs[i][j] = new String(data[i][j]);
                    // The literal text <__NULL__> is the in-band marker for a SQL NULL and becomes
                    // a Java null before conversion.
                    if (inputs[i][j].equals("<__NULL__>")) {
                        inputs[i][j] = null;
                    }
                }
            }
        }

        // Delegates with the rule's CRUD type, because this overload has no type parameter.
        return combinePreparedSQL(inputs, group, service);
    }

    /**
     * 
     * @param sql
     * @param inputs
     * @param group
     * @param dataStructure
     * @return
     * @throws TransformerException
     */
    private Object[][] transformUserSQLStringArray(String sql, String[][] inputs, FieldGroup group,
            DataStructure dataStructure) throws TransformerException {
        // One bind array per input row; with zero rows an empty outer array is returned and the
        // SQL is not parsed.
        Object[][] values = new Object[inputs.length][];

        if (inputs.length > 0) {
            // Splitting on # turns "where A = #A# and B = #B#" into ["where A = ", "A", " and B =
            // ", "B"], so the field names land on separate tokens.
            String[] fields = sql.split("#");
            List<Integer> needFields = new ArrayList<Integer>();
            List<Object> tempObject = null;

            FieldGroupMap[] maps = group.getFields();
            // load field
            // field 정보는 FieldGroupMap 내부에 없다.
            // 따라서 필요에 따라서 field를 보조적으로 저장할 Object 배열
            Field[] fieldObjs = new Field[maps.length];
            // All fields are resolved up front because FieldGroupMap holds only an id and the name
            // is needed to match SQL tokens.
            for (int i = 0; i < fieldObjs.length; i++) {
                try {
                    fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());
                } catch (RuleInterfaceException rie) {
                    String[] params = ExUtil.params(rie.getMessage());
                    String message = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params);
                    DefaultLogger.logE(rie, "PreparedSQLMaker.combinePreparedSQL() - " + message);

                    // 에러 코드 및 메시지, 그리고 세부 메시지를 가지고 TransException 생성한다.
                    throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, message, params, rie);
                }
            }

            /*
             * SQL 정보를 분리한다.
             */
            for (int j = 0; j < fields.length; j++) {
                // Only space-free tokens can be field names. Plain SQL fragments between markers
                // usually contain spaces and are skipped.
                if (fields[j].indexOf(" ") < 0) {
                    for (int k = 0; k < fieldObjs.length; k++) {
                        String name = fieldObjs[k].getName();

                        // Indexes are recorded in the order the markers appear in the SQL, and
                        // again for each repeat, so bind order follows the ? order produced by
                        // preparedUserSQL.
                        if (fields[j].equals(name)) {
                            /*
                             * 필요한 field index 를 미리 저장한다.
                             */
                            needFields.add(k);
                        }
                    }
                }
            }

            // Every row reuses the same needFields list, so every row binds the same fields in the
            // same order.
            for (int j = 0; j < inputs.length; j++) {
                tempObject = new ArrayList<Object>();
                String[] currentInput = inputs[j];

                for (int k = 0; k < needFields.size(); k++) {
                    int index = needFields.get(k).intValue();
                    // SQL-literal fields are inlined into the text by preparedUserSQL and
                    // filter-type-2 fields are never replaced there, so neither may contribute a
                    // bind value.
                    if (!maps[index].isSql()) {
                        if (maps[index].getFilterType() != 2) { // 삭제되어야 하는 필드 제외
                            Object valueObject = convertType(currentInput[index], fieldObjs[index], currentInput,
                                    maps[index], 0, -1, index, dataStructure.getLengths(), maps[index].isNull());
                            tempObject.add(valueObject);
                        }
                    }
                }
                // An empty list yields a zero-length array rather than null.
                values[j] = tempObject.toArray(new Object[0]);
            }
        }

        // The result holds one array per input row, in input order.
        return values;
    }

    /**
     * 
     * @param inputs
     * @param group
     * @param dataStructure
     * @param isDynamic
     * @return
     * @throws TransformerException
     */
    private Object[][] transformUpdateStringArray(String[][] inputs, FieldGroup group, DataStructure dataStructure,
            boolean isDynamic) throws TransformerException {
        Object object = null;
        // Rows map one to one onto input rows; an empty input yields an empty result without
        // touching the rule.
        Object[][] values = new Object[inputs.length][];

        if (inputs.length > 0) {
            FieldGroupMap[] maps = group.getFields();
            // load field
            Field[] fieldObjs = new Field[maps.length];
            
            // Stays -1 unless dynamic mode finds the configured CUD type field; the check below
            // makes that mandatory in dynamic mode.
            int cudIndex = -1;
            // The CUD type field name defaults to ISM_CUD_TYPE and must match the name used by
            // preparedDynamicSQL and getInputCUD.
            String cudTypeFieldName = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE");
            for (int i = 0; i < fieldObjs.length; i++) {
                try {
                    if (fieldObjs[i] == null) {
                        if (isDebug) {
                            try {
                                // In debug mode a SQLException is only logged, leaving that slot
                                // null for later use.
                                fieldObjs[i] = (Field) this.fMgr.load(maps[i].getFieldId());
                                
                                // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
                                if (isDynamic && fieldObjs[i].getName().equals(cudTypeFieldName)) {
                                    cudIndex = i;
                                }
                            } catch (SQLException e) {
                                DefaultLogger.logE(e, e.getMessage());
                            }
                        } else {
                            fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());

                            // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
                            if (isDynamic && fieldObjs[i].getName().equals(cudTypeFieldName)) {
                                cudIndex = i;
                            }
                        }
                    }
                } catch (RuleInterfaceException rie) {
                    String[] params = ExUtil.params(rie.getMessage());
                    String message = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params);
                    DefaultLogger.logE(rie, "PreparedSQLMaker.combinePreparedSQL() - " + message);

                    // 에러 코드 및 메시지, 그리고 세부 메시지를 가지고 TransException 생성한다.
                    throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, message, params, rie);
                }
            }

            
            // Dynamic update binds would otherwise include the marker column, which the dynamic
            // statement leaves out.
            if (isDynamic && (cudIndex < 0)) {
                DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", cudTypeFieldName);
                throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, 
                        "does not exist dynamic CUD type filed[" + cudTypeFieldName + "] ");
            }
            
            // Each row is split into non-key and key lists so the two can be concatenated in
            // statement order.
            for (int i = 0; i < inputs.length; i++) {
                String[] currentInput = inputs[i];
                ArrayList<Object> nonKeyObject = new ArrayList<Object>();
                ArrayList<Object> keyObject = new ArrayList<Object>();

                for (int j = 0; j < maps.length; j++) {
                    // dynamic sql 생성하는 경우 shift 안되게 skip 함..
                    if (isDynamic && (cudIndex == j)) { 
                        // Skipping the marker column keeps later values from shifting onto the
                        // wrong placeholders.
                        continue;
                    }
                    
                    // SQL-literal fields are inlined into SET or WHERE text, so they have no ? to
                    // bind.
                    if (!maps[j].isSql()) {
                        // Key fields (any key type other than KEY_NOTKEY) go to the WHERE list;
                        // the rest go to the SET list, mirroring appendPreparedWhere and
                        // appendPreparedColumnSet.
                        if (maps[j].getKeyType() != Constants.KEY_NOTKEY) { // key field
                            if (maps[j].getFilterType() != 2) { // 삭제되어야 하는 필드 제외
                                Object valueObject = convertType(currentInput[j], fieldObjs[j], currentInput, maps[j], 0,
                                        -1, j, dataStructure.getLengths(), maps[j].isNull());
                                keyObject.add(valueObject);
                            }
                        } else { // non-key field
                            if (maps[j].getFilterType() != 2) { // 삭제되어야 하는 필드 제외
                                Object valueObject = convertType(currentInput[j], fieldObjs[j], currentInput, maps[j], 0,
                                        -1, j, dataStructure.getLengths(), maps[j].isNull());
                                nonKeyObject.add(valueObject);
                            }
                        }
                    }
                }
                // SET placeholders precede WHERE placeholders in the statement, so non-key values
                // come first; for fields A (non-key) and K (key) a row binds [A, K].
                nonKeyObject.addAll(keyObject);
                values[i] = nonKeyObject.toArray(new Object[0]);
            }
        }
        return values;

    }

    /**
     * delete용 bind 값을 string array 의 array 형태로 생성
     * @param inputs 입력 데이터
     * @param group service로 정의된 field group
     * @param dataStructure
     * @param isDynamic
     * @return
     * @throws TransformerException
     */
    private Object[][] transformDeleteStringArray(String[][] inputs, FieldGroup group, DataStructure dataStructure,
            boolean isDynamic) throws TransformerException {
        // One delete bind array per input row, in the same order as the inputs.
        Object[][] values = new Object[inputs.length][];

        if (inputs.length > 0) {
            FieldGroupMap[] maps = group.getFields();
            // load field
            Field[] fieldObjs = new Field[maps.length];
            
            // The same CUD type field lookup as the update builder, because dynamic delete binds
            // must also skip the marker column.
            int cudIndex = -1;
            String cudTypeFieldName = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE");
            for (int i = 0; i < fieldObjs.length; i++) {
                try {
                    if (fieldObjs[i] == null) {
                        if (isDebug) {
                            try {
                                fieldObjs[i] = (Field) this.fMgr.load(maps[i].getFieldId());
                                
                                // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
                                if (isDynamic && fieldObjs[i].getName().equals(cudTypeFieldName)) {
                                    cudIndex = i;
                                }
                            } catch (SQLException e) {
                                DefaultLogger.logE(e, e.getMessage());
                            }
                        } else {
                            fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());

                            // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
                            if (isDynamic && fieldObjs[i].getName().equals(cudTypeFieldName)) {
                                cudIndex = i;
                            }
                        }
                    }
                } catch (RuleInterfaceException rie) {
                    String[] params = ExUtil.params(rie.getMessage());
                    throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE,
                            ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params), params, rie);
                }
            }
            
            // Fails early in dynamic mode so a missing CUD field is reported before any row is
            // converted.
            if (isDynamic && (cudIndex < 0)) {
                DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", cudTypeFieldName);
                throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, 
                        "does not exist dynamic CUD type filed[" + cudTypeFieldName + "] ");
            }
            
            // Only key values are bound, in field-group order, matching the " and "-joined
            // conditions from appendPreparedWhere.
            for (int i = 0; i < inputs.length; i++) {
                String[] currentInput = inputs[i];
                ArrayList<Object> fieldObject = new ArrayList<Object>();

                for (int j = 0; j < maps.length; j++) {
                    // dynamic sql 생성하는 경우 shift 안되게 skip 함..
                    if (isDynamic && (cudIndex == j)) { 
                        continue;
                    }
                    
                    // Non-key and SQL-literal fields are excluded: the first never appear in the
                    // WHERE clause, and the second are inlined there.
                    if ((maps[j].getKeyType() != Constants.KEY_NOTKEY) && !maps[j].isSql()) { // key field
                        if (maps[j].getFilterType() != 2) { // 삭제되어야 하는 필드 제외
                            Object valueObject = convertType(currentInput[j], fieldObjs[j], currentInput, maps[j], 0,
                                    -1, j, dataStructure.getLengths(), maps[j].isNull());

                            fieldObject.add(valueObject);
                        }
                    }
                }
                // A row with no bindable key fields gives an empty array, while
                // appendPreparedWhere refuses to build a statement in that case.
                values[i] = fieldObject.toArray(new Object[0]);
            }
        }
        return values;
    }

    /**
     * insert용 bind 값을 string array 의 array 형태로 생성
     * 
     * @param inputs 입력 데이터
     * @param group service로 정의된 field group
     * @param dataStructure
     * @param isDynamic
     * @return
     * @throws TransformerException
     */
    private Object[][] transformCreateStringArray(String[][] inputs, FieldGroup group, DataStructure dataStructure, boolean isDynamic)
            throws TransformerException {
        Object object = null;
        // One insert bind array per input row, in input order.
        Object[][] values = new Object[inputs.length][];

        if (inputs.length > 0) {
            FieldGroupMap[] maps = group.getFields();
            // load field
            Field[] fieldObjs = new Field[maps.length];

            if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                DefaultLogger.logT("target field group count[" + maps.length);
            }
            
            int cudIndex = -1;
            String cudTypeFieldName = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE");
            for (int i = 0; i < fieldObjs.length; i++) {
                try {
                    // Unlike the update and delete builders, this loop reloads every slot without
                    // a null check, since the array is fresh.
                    if (isDebug) {
                        try {
                            fieldObjs[i] = (Field) this.fMgr.load(maps[i].getFieldId());
                            
                            // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
                            if (isDynamic && fieldObjs[i].getName().equals(cudTypeFieldName)) {
                                cudIndex = i;
                            }
                        } catch (SQLException e) {
                            // A load failure is only logged, so the slot stays null.
                            DefaultLogger.logE(e, e.getMessage());
                        }
                    } else {
                        fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());
                        
                        // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
                        if (isDynamic && fieldObjs[i].getName().equals(cudTypeFieldName)) {
                            cudIndex = i;
                        }
                    }
                } catch (RuleInterfaceException rie) {
                    String[] params = ExUtil.params(rie.getMessage());
                    throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE,
                            ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params), params, rie);
                }
            }
            
            // Dynamic inserts require the marker field so that its column can be left out of both
            // the column list and the binds.
            if (isDynamic && (cudIndex< 0)) {
                DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", cudTypeFieldName);
                throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, 
                        "does not exist dynamic CUD type filed[" + cudTypeFieldName + "] ");
            }
            
            for (int i = 0; i < inputs.length; i++) {
                String[] currentInput = inputs[i];
                ArrayList<Object> fieldObject = new ArrayList<Object>();

                for (int j = 0; j < maps.length; j++) {
                    // dynamic sql 생성하는 경우 shift 안되게 skip 함..
                    if (isDynamic && (cudIndex == j)) { 
                        continue;
                    }

                    // SQL-literal fields appear in the VALUES list as inlined text rather than ?,
                    // so they are not bound.
                    if (!maps[j].isSql()) {
                        // Update-key fields are left out of the column list by
                        // appendPreparedColumnName, so binding them would misalign every following
                        // value.
                        if (maps[j].getKeyType() != Constants.KEY_UPDATEKEY) { // update key가 아닌 경우에만..
                            if (maps[j].getFilterType() != 2) {
                                /*
                                 * FILTER_DELETE
                                 */
                                if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
                                    DefaultLogger.logT("convert type for data[" + j + "]");
                                }
                                Object valueObject = convertType(currentInput[j], fieldObjs[j], currentInput, maps[j], 0,
                                        -1, j, dataStructure.getLengths(), maps[j].isNull());
                                fieldObject.add(valueObject);
                            }
                        }
                    }
                }
                // Values follow field-group order, matching the column and VALUES order of the
                // insert statement.
                values[i] = fieldObject.toArray(new Object[0]);
            }
        }
        return values;
    }

    /**
     * 
     * @param sql
     * @param group
     * @param input
     * @return
     * @throws TransformerException
     * @throws RuleInterfaceException
     */
    private String preparedUserSQL(String sql, FieldGroup group, String[] input) throws TransformerException,
            RuleInterfaceException {

        // Field objects come from _rMgr, not fMgr, even when isDebug is set.
        FieldGroupMap[] maps = group.getFields();
        Field[] fieldObjs = new Field[maps.length];

        // Each field is resolved so its name can be matched against the #-split tokens.
        for (int i = 0; i < fieldObjs.length; i++) {
            fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());
        }

        // The same # split as transformUserSQLStringArray; both methods must agree on which names
        // are fields.
        String[] fields = sql.split("#");
        String tempSql = sql;

        // Every token is compared with every field name, so a name used twice is replaced
        // everywhere by the first matching replaceAll.
        for (int i = 0; i < fields.length; i++) {
            for (int j = 0; j < fieldObjs.length; j++) {
                // Filter-type-2 fields are left as their literal #NAME# text and receive no bind
                // value.
                if (maps[j].getFilterType() != 2) { // 삭제되어야 하는 필드 제외
                    if (fields[i].equals(fieldObjs[j].getName())) {
                        if (maps[j].isSql()) {
                            // The row's raw value is spliced into the SQL text; quoteReplacement
                            // makes $ and \ in it literal rather than group references.
                            tempSql = tempSql.replaceAll("#" + fieldObjs[j].getName() + "#", Matcher.quoteReplacement(input[j]));
                        } else {
                            // The field name is used as a regular expression, so regex
                            // metacharacters in a field name affect the match.
                            tempSql = tempSql.replaceAll("#" + fieldObjs[j].getName() + "#", "?");
                        }
                    }
                }
            }
        }
        // The resulting text can still contain unmatched # markers for tokens that named no field.
        return tempSql;
    }

    /**
     * 
     * @param crudTypeCd
     * @param tableName
     * @param group
     * @param input
     * @return
     * @throws TransformerException
     * @throws RuleInterfaceException
     */
    private String preparedDynamicSQL(int crudTypeCd, String tableName, FieldGroup group, String[] input)
            throws TransformerException, RuleInterfaceException {
        String sql;

        // get CUD Type field 
        String cudTypeFieldName = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE");
        // Wrapped in a one-element array because the shared helper overloads accept a list of
        // column indexes to skip.
        int[] cudIndex = new int[1];
        cudIndex[0] = -1;
        
        FieldGroupMap[] maps = group.getFields();
        Field[] fieldObjs = new Field[maps.length];
        // Every field is loaded and scanned; if several have the marker name, the last one wins.
        for (int i = 0; i < fieldObjs.length; i++) {
            fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());
            // fieldObjs에 isDynamic 필드가 있는 경우 dynamic cud field name 가 포함되었는지 체크 하기 위함
            if (fieldObjs[i].getName().equals(cudTypeFieldName)) {
                cudIndex[0] = i;
                DefaultLogger.logN("Dynamic CUD Type field index [{}][{}]", cudTypeFieldName, cudIndex[0]);
            }
        }
        
        // Without the marker field, rows cannot say which statement they need, so dynamic
        // generation is refused.
        if (cudIndex[0] < 0) {
            DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", cudTypeFieldName);
            throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, 
                    "does not exist dynamic CUD type filed[" + cudTypeFieldName + "] ");
        }
    
        if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("input object for prepared SQL generation [" + input + "]");
        }

        // Each case passes cudIndex so the marker column is excluded from columns, values, SET and
        // WHERE alike.
        switch (crudTypeCd) {
        case 0: // insert
            sql = new StringBuilder("Insert into ").append(tableName).append(" (")
                    .append(appendPreparedColumnName(maps, fieldObjs, cudIndex)).append(") values (")
                    .append(appendPreparedColumnValue(maps, input, cudIndex)).append(")").toString();
            break;
        case 1: // update
            sql = new StringBuilder("Update ").append(tableName).append(" set ")
                    .append(appendPreparedColumnSet(maps, input, fieldObjs, cudIndex)).append(" where ")
                    .append(appendPreparedWhere(group.getFields(), input, fieldObjs, cudIndex)).toString();
            break;
        case 2: // delete
            sql = new StringBuilder("Delete from ").append(tableName).append(" where ")
                    .append(appendPreparedWhere(maps, input, fieldObjs, cudIndex)).toString();
            break;
        // A select variant exists only in dynamic generation; combinePreparedSQL never requests
        // slot 3.
        case 3: // select
            sql = new StringBuilder("select ").append(appendPreparedColumnName(maps, fieldObjs, cudIndex)).append(" from ")
                    .append(tableName).append(" where ").append(appendPreparedWhere(maps, input, fieldObjs, cudIndex)).toString();
            break;
        // Any other type is logged and rejected with TRNS_CRUD_TYPE_ERROR carrying the type as its
        // parameter.
        default:
            DefaultLogger.logE("PreparedSQLMaker.preparedSQL() - " + "cannot accpet crudTypeCd : " + crudTypeCd);
            String[] params = ExUtil.params(crudTypeCd);
            throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR,
                    ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, params), params);
        }

        return sql;
    }
    
    /**
     * 
     * @param crudTypeCd
     * @param tableName
     * @param group
     * @param input
     * @return
     * @throws TransformerException
     * @throws RuleInterfaceException
     */
    private String preparedSQL(int crudTypeCd, String tableName, FieldGroup group, String[] input)
            throws TransformerException, RuleInterfaceException {
        String sql;

        // The non-dynamic builder loads every field through _rMgr and excludes no marker column.
        FieldGroupMap[] maps = group.getFields();
        Field[] fieldObjs = new Field[maps.length];
        for (int i = 0; i < fieldObjs.length; i++) {
            fieldObjs[i] = _rMgr.getField(maps[i].getFieldId());
        }

        // For fields A (non-key) and K (key) on table T, update yields "Update T set A = ?  where
        // K = ? ", and delete yields "Delete from T where K = ? ".
        switch (crudTypeCd) {
        case 0: // insert
            sql = new StringBuilder("Insert into ").append(tableName).append(" (")
                    .append(appendPreparedColumnName(maps, fieldObjs)).append(") values (")
                    .append(appendPreparedColumnValue(maps, input)).append(")").toString();
            break;
        case 1: // update
            sql = new StringBuilder("Update ").append(tableName).append(" set ")
                    .append(appendPreparedColumnSet(maps, input, fieldObjs)).append(" where ")
                    .append(appendPreparedWhere(group.getFields(), input, fieldObjs)).toString();
            break;
        case 2: // delete
            sql = new StringBuilder("Delete from ").append(tableName).append(" where ")
                    .append(appendPreparedWhere(maps, input, fieldObjs)).toString();
            break;
        // The caller's else-branch relies on this default to reject types other than 0, 1 and 2.
        default:
            DefaultLogger.logE("PreparedSQLMaker.preparedSQL() - " + "cannot accpet crudTypeCd : " + crudTypeCd);
            String[] params = ExUtil.params(crudTypeCd);
            throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR,
                    ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, params), params);
        }

        return sql;
    }

    /**
     * prepared sql에서 set 부분 구현
     * 
     * @param maps
     * @param input
     * @param fieldObjs
     * @return
     * @throws RuleInterfaceException
     */
    private String appendPreparedColumnSet(FieldGroupMap[] maps, String[] input, Field[] fieldObjs)
            throws RuleInterfaceException {
        // A null skip list means no column is excluded.
        return appendPreparedColumnSet(maps, input, fieldObjs, null);
    }
    
    /**
     * prepared sql에서 set 부분 구현
     * 
     * @param maps
     * @param input
     * @param fieldObjs
     * @param cudIndex dynamic crud field의 index
     * @return
     * @throws RuleInterfaceException
     */
    private String appendPreparedColumnSet(FieldGroupMap[] maps, String[] input, Field[] fieldObjs, int[] cudIndex)
            throws RuleInterfaceException {
        // Holds one "name = ..." entry per non-key field that survives the filters.
        ArrayList<String> tempColumnList = new ArrayList<String>();
        for (int i = 0; i < maps.length; i++) {
            boolean skip = false;
            // A linear scan over the skip indexes; in practice there is at most one, the dynamic
            // CUD column.
            if ((cudIndex != null) && (cudIndex.length > 0)) {
                for (int k=0; k<cudIndex.length; k++) {
                    if (i == cudIndex[k]) {
                        skip = true;
                        break;
                    }
                }
            }
            
            if (!skip) {
                // Only non-key fields are updated; key fields are left for the WHERE clause.
                if ((maps[i].getKeyType() == Constants.KEY_NOTKEY) && (maps[i].getFilterType() != 2)) {
                    // SQL-literal fields take their raw input text as the right-hand side, with no
                    // quoting, instead of a placeholder.
                    if (maps[i].isSql()) {
                        tempColumnList.add(fieldObjs[i].getName() + " = " + input[i]);
                    } else {
                        tempColumnList.add(fieldObjs[i].getName() + " = ? ");
                    }
                }
            }
        }

        String[] val = tempColumnList.toArray(new String[0]);
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;
        // Entries are joined with ", "; with no non-key fields an empty string is returned, giving
        // "set  where".
        for (int i = 0; i < val.length; i++) {
            if (!isFirst) {
                sb.append(", ");
            }
            isFirst = false;
            sb.append(val[i]);
        }
        return sb.toString();
    }

    /**
     * prepared statement에서 컬럼명 생성 구현
     * 
     * @param maps
     * @param fieldObjs
     * @return
     * @throws RuleInterfaceException
     */
    private String appendPreparedColumnName(FieldGroupMap[] maps, Field[] fieldObjs) throws RuleInterfaceException {
        // A null skip list means every field is a candidate column.
        return appendPreparedColumnName(maps, fieldObjs, null);
    }

    /**
     * prepared statement에서 컬럼명 생성 구현
     * 
     * @param maps
     * @param fieldObjs
     * @param cudIndex
     * @return
     * @throws RuleInterfaceException
     */
    private String appendPreparedColumnName(FieldGroupMap[] maps, Field[] fieldObjs, int[] cudIndex)
            throws RuleInterfaceException {
        ArrayList<String> insertColumn = new ArrayList<String>();

        // The column order here must match appendPreparedColumnValue and the insert bind order.
        for (int i = 0; i < maps.length; i++) {
            boolean skip = false;
            if ((cudIndex != null) && (cudIndex.length > 0)) {
                for (int k=0; k<cudIndex.length; k++) {
                    if (i == cudIndex[k]) {
                        skip = true;
                        break;
                    }
                }
            }
            
            if (!skip) {
                Field fieldObj = null;
                /*
                 * 1.except update key
                 * 2.except delete filter
                 */
                if ((maps[i].getKeyType() != Constants.KEY_UPDATEKEY) && (maps[i].getFilterType() != 2)) {
                    // This lookup ignores the fieldObjs argument and reloads each field, using
                    // fMgr in debug mode and _rMgr otherwise.
                    if (isDebug) {
                        try {
                            fieldObj = (Field) this.fMgr.load(maps[i].getFieldId());
                        } catch (SQLException e) {
                            DefaultLogger.logE(e, e.getMessage());
                        }
                    } else {
                        // fieldObj must be non-null here, because the VERBOSE log and the name
                        // lookup below both dereference it.
                        fieldObj = _rMgr.getField(maps[i].getFieldId());
                    }

                    if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                        DefaultLogger.logV("add value column [" + i + "][" + fieldObj.getId() + "][" + fieldObj.getName() + "]");
                    }

                    // add column name
                    insertColumn.add(fieldObj.getName());
                }
            }
        }

        // Names are joined with "," and no spaces, for example "A,B,C".
        String[] sToken = insertColumn.toArray(new String[0]);
        StringBuffer result = new StringBuffer();

        // The guard tests the field count, not the number of collected names, so the final append
        // still expects at least one column.
        if (maps.length > 0) {
            for (int i = 0; i < sToken.length - 1; i++) {
                result.append(sToken[i]).append(",");
            }

            result.append(sToken[sToken.length - 1]);
        }

        return result.toString();
    }

    /**
     * prepared statement에서 where 문 구현
     * 
     * @param maps
     * @param input
     * @param fieldObjs
     * @return
     * @throws TransformerException
     * @throws RuleInterfaceException
     */
    private String appendPreparedWhere(FieldGroupMap[] maps, String[] input, Field[] fieldObjs)
            throws TransformerException, RuleInterfaceException {
        // A null skip list means every key field becomes a condition.
        return appendPreparedWhere(maps, input, fieldObjs, null);
    }
    
    /**
     * prepared statement에서 where 문 구현
     * 
     * @param maps
     * @param input
     * @param fieldObjs
     * @param cudIndex
     * @return
     * @throws TransformerException
     * @throws RuleInterfaceException
     */
    private String appendPreparedWhere(FieldGroupMap[] maps, String[] input, Field[] fieldObjs, int[] cudIndex)
            throws TransformerException, RuleInterfaceException {
        // Collects one equality per key field (any key type other than KEY_NOTKEY), excluding
        // filter type 2.
        ArrayList<String> condValue = new ArrayList<String>();
        for (int i = 0; i < maps.length; i++) {
            boolean skip = false;
            if ((cudIndex != null) && (cudIndex.length > 0)) {
                for (int k=0; k<cudIndex.length; k++) {
                    if (i == cudIndex[k]) {
                        skip = true;
                        break;
                    }
                }
            }
            
            if (!skip) {
                // SQL-literal key fields compare against their raw input text; the others compare
                // against a placeholder.
                if ((maps[i].getKeyType() != Constants.KEY_NOTKEY) && (maps[i].getFilterType() != 2)) {
                    if (maps[i].isSql()) {
                        condValue.add(fieldObjs[i].getName() + " = " + input[i]);
                    } else {
                        condValue.add(fieldObjs[i].getName() + " = ? ");
                    }
                }
            }
        }

        StringBuffer buffer = new StringBuffer("");
        String[] val = condValue.toArray(new String[0]);

        // Conditions are joined with " and ", so keys K1 and K2 give "K1 = ?  and K2 = ? ".
        boolean isFirst = true;
        for (int i = 0; i < val.length; i++) {
            if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
                DefaultLogger.logV("add key column [" + i + "][" + val[i] + "]");
            }

            if (isFirst) {
                buffer.append(val[i]);
                isFirst = false;
            } else {
                buffer.append(" and " + val[i]);
            }
        }

        // check exist key fields
        if (isFirst) {
            // isFirst still true means no condition was added, so an update or delete without a
            // key field is refused instead of touching every row.
            DefaultLogger
                    .logE("AbstractTransformer.appendPreparedWhere(MessageItem[], DBInfo,boolean) - there is no key field. so Transformer can't write where clause.");
            throw new TransformerException(ErrorCode.TRNS_NO_KEY_FIELD, ErrorMessage.getMessage(ErrorCode.TRNS_NO_KEY_FIELD));
        }

        return buffer.toString();
    }

    /**
     * prepared statement에서 values에 들어갈 필드 구현
     * 
     * @param maps
     * @param input
     * @return
     */
    private String appendPreparedColumnValue(FieldGroupMap[] maps, String[] input) {
        // A null skip list keeps every eligible field.
        return appendPreparedColumnValue(maps, input, null);
    }
    
    /**
     * prepared statement에서 values에 들어갈 필드 구현
     * 
     * @param maps
     * @param input
     * @param cudIndex
     * @return
     */
    private String appendPreparedColumnValue(FieldGroupMap[] maps, String[] input, int[] cudIndex) {
        // The same key-type and filter rules as appendPreparedColumnName, so each column gets
        // exactly one value entry.
        ArrayList<String> columnValue = new ArrayList<String>();
        for (int i = 0; i < maps.length; i++) {
            boolean skip = false;
            if ((cudIndex != null) && (cudIndex.length > 0)) {
                for (int k=0; k<cudIndex.length; k++) {
                    if (i == cudIndex[k]) {
                        skip = true;
                        break;
                    }
                }
            }
            
            if (!skip) {
                // Update keys are excluded here, just as they are from the column list and from
                // the insert binds.
                if ((maps[i].getKeyType() != Constants.KEY_UPDATEKEY) && (maps[i].getFilterType() != 2)) {
                    String temp = "?";
                    // A SQL-literal field contributes its raw input text, so an expression such as
                    // a function call can be inserted without binding.
                    if (maps[i].isSql()) {
                        temp = input[i];
                    }
                    columnValue.add(temp);
                }
            }
        }

        String[] val = columnValue.toArray(new String[0]);
        StringBuffer valueSet = new StringBuffer("");

        // Values are joined with " , ", giving for example "? , ? , ?".
        for (int i = 0; i < val.length; i++) {
            if (i == 0) {
                valueSet.append(val[i]);
            } else {
                valueSet.append(" , " + val[i]);
            }
        }

        return valueSet.toString();
    }

    /**
     * 
     * @param value
     * @param maps
     * @return
     * @throws TransformerException
     */
    private String getInputCUD(Object[] value, FieldGroupMap[] maps) throws TransformerException {
        // Reads the row's CUD marker by scanning for the configured type field name in the group's
        // field order.
        String ruleField;
        String inputCUD = null;
        
        // Uses the same property and default name as the dynamic statement and bind builders.
        String cudTypeFieldName = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE");
        // The scan does not stop at the first match, so if several fields share the marker name,
        // the last one's value is used.
        for (int i = 0; i < maps.length; i++) {
            try {
                Field field = _rMgr.getField(maps[i].getFieldId());
                ruleField = field.getName();
                
                if (ruleField.equals(cudTypeFieldName)) {
                    // The value's toString form is compared by the caller with the configured C, U
                    // and D markers.
                    inputCUD = (value[i] == null) ? null : value[i].toString();
                }
            } catch (RuleInterfaceException e) {
                String[] params = ExUtil.params(e.getMessage());
                throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE,
                        ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, params), params, e);
            }
        }
        
        // Covers both a missing marker field and a null marker value; either aborts the batch with
        // TRNS_CRUD_TYPE_ERROR.
        if (inputCUD == null) {
            DefaultLogger.logE("input dynamic CUD value is null.");
            throw new TransformerException(ErrorCode.TRNS_CRUD_TYPE_ERROR, "input dynamic CUD value is null.");
        }
        
        return inputCUD;
    }
}
