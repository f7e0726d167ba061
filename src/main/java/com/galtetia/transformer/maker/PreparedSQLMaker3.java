/*
 * Turns rule-defined field groups and input data objects into prepared SQL text plus per-row bind
 * values, returned as SQLOutput3 objects. The public combinePreparedSQL overloads map a crud code,
 * or the rule's own code, to one or two calls of the five-argument overload. That overload picks
 * the field group, builds the statement through preparedSQL, preparedDynamicSQL or
 * preparedUserSQL, and builds the matching bind rows through the transform*StringArray methods.
 * The statement builders and the bind builders apply the same field filters (key type, isSql,
 * filter type 2, dynamic CUD column) in field-group order, so each ? lines up with one bound
 * value. Field definitions come from the rule cache manager _rMgr, which the constructor sets when
 * it is still null.
 */
package com.galtetia.transformer.maker;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.common.util.Utility;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.transformer.common.SQLOutput3;
import com.galtetia.transformer.exception.TransformerException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Declares no fields of its own; every method reads field definitions through the inherited _rMgr,
 * and convertType is inherited as well.
 */
public class PreparedSQLMaker3 extends Maker {
  public PreparedSQLMaker3(String projectName) throws TransformerException {
    try {
      // The lookup runs only while _rMgr is null, so a manager that is already set stays in place.
      if(_rMgr == null)
        _rMgr = RuleCacheManager.getInstance(projectName);
    }
    catch (RuleInterfaceException rie) {
      // The rule exception's message becomes the substitution parameters for the
      // TRNS_RULE_INIT_FAIL text, and the rethrown TransformerException keeps the rule error code
      // and the cause.
      String sub[] = ExUtil.params(rie.getMessage());
      String msg = ErrorMessage.getMessage(ErrorCode.TRNS_RULE_INIT_FAIL, sub);
      DefaultLogger.logE(rie, "PreparedSQLMaker.CONSTRUCTOR() - " + msg);
      throw new TransformerException(rie.getErrorCode(), msg, sub, rie );
    }
  }

  /**
   * Builds the prepared SQL and the bind values for one crud type.
   */
  public SQLOutput3 combinePreparedSQL( DSObject[] dsobj,
                                        DataStructure datastructure, String tableName,
                                        int crudTypeCd /* input crud type */, 
                                        DBService dbservice  /* db service */)
                      throws TransformerException, ISMException
  {
    // sql has one slot per statement kind 0 to 2; single-type calls fill only sql[crudTypeCd] and
    // the user SQL path fills only sql[0], so the other slots stay null.
    SQLOutput3 output = new SQLOutput3();
    String           sql[]= new String[3];
    DSObject        dsobject[] = null;
    // Becomes true once any data entry carries detail records, which switches every bind builder
    // to one bind row per detail row instead of one per input.
    boolean             bDetail = false;
    
    //==========================================
    // 입력받은 CRUD를 만들어 낸다.
    //==========================================
    if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
      DefaultLogger.logN("input crud type for sql generation ["+crudTypeCd+"]");
      
    Data data[] = datastructure.getData();
    String fldgrp_id = null;
    FieldGroup fieldgrp = null;

    //==========================================
    // 필드 그룹을 구한다.
    //==========================================
    for ( int i = 0; i < data.length; i++ ) {
      // Each pass overwrites fieldgrp, so the group used afterwards comes from the last data
      // entry: its last detail group when it has details, else its master group. Example: data [A
      // with master M1, B with master M2 and details D1, D2] ends with fieldgrp = D2 and bDetail
      // true.
      fldgrp_id = data[i].getMasterFieldGroupId();
      
      /////////////////////////////////////////////////////////////////////////
      // 만약 detail이 존재하면 그 부분에 대한 fldgrp을 구해야 한다.
      /////////////////////////////////////////////////////////////////////////
      Detail detail[];
      if ( (detail = data[i].getDetail()) != null && detail.length > 0 ) {
        for ( int ind = 0; ind < detail.length; ind++ ) {
          fldgrp_id = detail[ind].getDetailId();
          fieldgrp = _rMgr.getFieldGroup( fldgrp_id );
          bDetail = true;
        }
      }
      else {
        fieldgrp = _rMgr.getFieldGroup( fldgrp_id );
      }
    }
    // Expects at least one data entry; with an empty data array fieldgrp stays null here.
    if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
      DefaultLogger.logV("field group id for sql generation["+fieldgrp.getId()+"]");

    try {
      //==========================================
      // 실행할 SQLs을 만들어 낸다.
      //==========================================
      if (crudTypeCd == Constants.CRUD_DYNAMIC || crudTypeCd == Constants.CRUD_DYNAMIC_IGNORE) {
        ////////////////////////////////////
        /// Dynamic CUD type is various   //
        ////////////////////////////////////
        sql[0] = preparedDynamicSQL(0, tableName, fieldgrp, dsobj[0] );
        // Slots 0, 1 and 2 receive insert, update and delete text built from the first input only,
        // with the dynamic CUD column removed; each row's own CUD value later decides which of
        // them it runs against.
        sql[1] = preparedDynamicSQL(1, tableName, fieldgrp, dsobj[0] );
        sql[2] = preparedDynamicSQL(2, tableName, fieldgrp, dsobj[0] );

        DSObject dynObjects[][] = new DSObject[3][];
        // Every input is bound under all three shapes (insert columns, update set-then-key, delete
        // keys), because the choice per row is known only from the row's CUD value; bMulti true
        // drops the CUD column from each shape.
        dynObjects[0] = transformCreateStringArray(dsobj, fieldgrp, datastructure, bDetail, true);
        dynObjects[1] = transformUpdateStringArray(dsobj, fieldgrp, datastructure, bDetail, true);
        dynObjects[2] = transformDeleteStringArray(dsobj, fieldgrp, datastructure, bDetail, true);
            
        // The output is sized by the insert array; index r below is shared by all three arrays,
        // relying on each transform method emitting rows in the same input and detail order.
        output.initValues( dynObjects[0].length );
        // Property values that mark a row as insert, update or delete, with defaults C, U and D.
        // Example: a row whose CUD field holds U is bound with dynObjects[1][r] and tagged with
        // slot 1.
        String dynC = Common.getProperty("common.db.dynamic.insert", "C") ;
        String dynU = Common.getProperty("common.db.dynamic.update", "U") ;
        String dynD = Common.getProperty("common.db.dynamic.delete", "D") ;

        // r counts bind rows across all inputs, while i and ind count inputs and rows inside one
        // input.
        int r = 0; // bind row number
        for ( int i=0; i<dsobj.length; i++ ) {  // Current input number
          // Only the first DAObject of each input is read; it holds the master values and, with
          // details, detail cursor 0.
          DAObject daobject = dsobj[i].getDataAt(0);
          // With details each detail row of cursor 0 is one bind row, otherwise the master record
          // is one row. Example: inputs with 2 and 3 detail rows make r run from 0 to 4.
          int rows = bDetail ? daobject.getDetailRowCount(0) : 1;
          for ( int ind = 0; ind < rows; ind++, r++ ) {
          // The row array handed to getInputCUD must be in field-group order, since the CUD value
          // is read at the CUD field's position.
          Object os[] = bDetail ? getDetailRow(daobject, ind) : daobject.getData();
          String inputCUD = getInputCUD(os, fieldgrp.getFields());
          
          if (inputCUD.equals(dynC)) {
            // The trailing 0, 1 or 2 matches the sql slot holding the insert, update or delete
            // text for this row.
            output.setValue( r, dynObjects[0][r], 0 );
          }
          else if (inputCUD.equals(dynU)) {
            output.setValue( r, dynObjects[1][r], 1 );
          }
          else if (inputCUD.equals(dynD)) {      
            output.setValue( r, dynObjects[2][r], 2 );
          }
          else { 
            // Any CUD value other than the three configured markers aborts the whole call with
            // TRNS_CRUD_TYPE_ERROR.
            DefaultLogger.logE("input dynamic CUD value does not match. [{}] : insert[{}], update[{}], delete[{}]", inputCUD, dynC, dynU, dynD );
            throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR,
                                            "input dynamic CUD value does not match. [" + inputCUD + "] : insert["+dynC +"], update["+dynU+"], delete["+dynD+"]");
          }  
        }
        }
      }
      else if (crudTypeCd == Constants.CRUD_USER_SQL) { // user defined SQL
        // The query text comes from the db service and may carry #field# placeholders that
        // preparedUserSQL turns into ? marks or inlined SQL text.
        String uSQL = dbservice.getQuery();
        ////////////////////////////////////
        /// Preparing SQL                 //
        ////////////////////////////////////

        // Skip the preSQL part if one is defined
        if (uSQL.indexOf("@PRESQL[") >= 0  && uSQL.indexOf("]PRESQL@") > 0 )
            uSQL = uSQL.substring(uSQL.indexOf("]PRESQL@") + 8);

        // Text up to and including the closing ]PRESQL@ marker (8 characters) has been cut off
        // above, so placeholders are read only from the main statement. Example:
        // @PRESQL[x]PRESQL@select * from T where A = #ID# leaves select * from T where A = #ID#.
        dsobject = transformUserSQLStringArray(uSQL, dsobj, fieldgrp, datastructure, bDetail);
        // Bind rows and statement text come from the same stripped query, so the order of bound
        // values follows the order of placeholders.
        sql[0] = preparedUserSQL(uSQL, fieldgrp, dsobj[0]);  // Only 1 SQL    
        output.setValues( dsobject, crudTypeCd );
      }
      else {

        // The statement goes into the slot numbered by crudTypeCd; the bind rows below are built
        // from every input with bMulti false, so no CUD column is removed.
        sql[crudTypeCd] = preparedSQL(crudTypeCd, tableName, fieldgrp, dsobj[0] );

        if ( crudTypeCd == Constants.CRUD_CREATE ) {
          dsobject = transformCreateStringArray(dsobj, fieldgrp, datastructure, bDetail, false);
        }
        else if ( crudTypeCd == Constants.CRUD_UPDATE ) {
          dsobject = transformUpdateStringArray(dsobj, fieldgrp, datastructure, bDetail, false);
        }
        else if ( crudTypeCd == Constants.CRUD_DELETE ) {
          dsobject = transformDeleteStringArray(dsobj, fieldgrp, datastructure, bDetail, false);
        }
        else {
          // The unhandled code itself is the message parameter of the TRNS_CRUD_TYPE_ERROR text.
          String sub[] = ExUtil.params( crudTypeCd );
          String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, sub);
          DefaultLogger.logE("PreparedSQLMaker2.combinePreparedSQL() - " + msg);
          throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, msg, sub );
        }

        output.setValues( dsobject, crudTypeCd );
      }
    }
    catch ( RuleInterfaceException rie ) {
      // Rule lookup failures raised inside the statement builders are rethrown with their own
      // error code and message.
      throw new TransformerException( rie.getErrorCode(), rie.getMessage(), rie );
    }

    // All three slots are handed over, including null ones for statement kinds that were not
    // built.
    output.setSqls(sql);
    return output;
  }

  // Get dynamic cudtype 
  private String getInputCUD(Object[] os, FieldGroupMap fields[]) throws TransformerException {
    // Walks every field of the group and reads os at the same index whenever the field name equals
    // the configured type field (default ISM_CUD_TYPE); if several fields share that name the last
    // one wins. A rule lookup failure is rethrown as TRNS_FAIL_GET_RULE.
    String cudType = null;
    
    String dynCUD = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE") ;
    for ( int k = 0; k < fields.length; k++ ) {
      try {
        Field field = _rMgr.getField( fields[k].getFieldId() );
        
        if ( field.getName().equals(dynCUD)) { // CUD Type
          // A null cell leaves cudType null, which the check below turns into an error.
          cudType = (os[k] == null) ? null : os[k].toString();
        }
      } 
      catch (RuleInterfaceException trie) {
        String sub[] = ExUtil.params(trie.getMessage());
        throw new TransformerException(ErrorCode.TRNS_FAIL_GET_RULE, ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, sub), sub, trie);
      }
    }
    
    // No value found, or only a null one, ends the call with TRNS_CRUD_TYPE_ERROR instead of
    // returning null.
    if ( cudType == null ) {
      DefaultLogger.logE("input dynamic CUD value is null.");
      throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, "input dynamic CUD value is null.");
    }
    return cudType;
  }

  // Get one detail row as an object array
  private Object[] getDetailRow(DAObject daobject, int row) {
    // Copies row 'row' of detail cursor 0 into a new array sized by that cursor's column count, so
    // detail column k lines up with field k of the group.
    Object os[] = new Object[daobject.getDetailColumnCount(0)];
    DetailObject detailObject = daobject.getDetailAt(0);
    for ( int k = 0; k < os.length; k++ )
      os[k] = detailObject.getDetailAt(row, k);
    return os;
  }

  /**
   *  Uses the crud type configured in the rule.
   */
  public SQLOutput3[] combinePreparedSQL( DSObject[] dsobj,
                                          DataStructure datastructure, DBService dbservice )
                      throws TransformerException, ISMException
  {
    // Passes 7; the four-argument overload swaps in dbservice.getCrudType() only when the code
    // equals Constants.CRUD_USE_RULE.
    return combinePreparedSQL(dsobj, datastructure, dbservice, 7);
  }

  /**
   * Returns one SQLOutput3 per statement set to run: codes 4 and 5 give two (create first, then
   * update over the same input), every other code gives one.
   */
  public SQLOutput3[] combinePreparedSQL( DSObject[] dsobj,
                                         DataStructure datastructure, DBService dbservice,
                                         int crudTypeCd /* input crudType */ )
                      throws TransformerException, ISMException
  {
    //==========================================
    // crudTypeCd 7 means the crud type of the rule is used.
    // 8:create, 9:delete, 10:update
    //==========================================
    if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL )
      DefaultLogger.logN("input crud type "+crudTypeCd+" rule crud type["+dbservice.getCrudType()+"]");

    String   tableName = dbservice.getTableName();
    SQLOutput3 output[] = null;

    // The rule's crud type replaces the input code before the switch, so a rule value of 4 still
    // yields the create-plus-update pair.
    if ( crudTypeCd == Constants.CRUD_USE_RULE ) {
      crudTypeCd = dbservice.getCrudType();
    }
    // Codes 8, 10 and 9 are aliases that map to create, update and delete respectively; code 3,
    // dynamic codes and any others fall to the default and pass through unchanged.
    switch( crudTypeCd ) {
      case 0:
      case 8:
          output = new SQLOutput3[1];
          output[0] = combinePreparedSQL( dsobj, datastructure, tableName, 0 /* for create */, dbservice );
        break;
      case 1:
      case 10:
          output = new SQLOutput3[1];
          output[0] = combinePreparedSQL( dsobj, datastructure, tableName, 1 /* for update */, dbservice );
        break;
      case 2:
      case 9:
          output = new SQLOutput3[1];
          output[0] = combinePreparedSQL( dsobj, datastructure, tableName, 2 /* for delete */, dbservice );
        break;
      case 4:
      case 5:
          output = new SQLOutput3[2];
          // Both outputs are built from the same dsobj, so each input is bound once under the
          // insert shape and once under the update shape.
          output[0] = combinePreparedSQL( dsobj, datastructure, tableName, 0 /* for create */, dbservice );
          output[1] = combinePreparedSQL( dsobj, datastructure, tableName, 1 /* for update */, dbservice );
        break;
      case 11:
      case 12:
          output = new SQLOutput3[1];
          // Codes 11 and 12 both go to the user SQL path, passed on as 11.
          output[0] = combinePreparedSQL( dsobj, datastructure, tableName, 11 /* user SQL */, dbservice );
          break;
      case 3:
      default:
          output = new SQLOutput3[1];
          // Passing the code unchanged lets dynamic codes reach their own branch in the
          // five-argument overload.
          output[0] = combinePreparedSQL( dsobj, datastructure, tableName, crudTypeCd, dbservice );
        break;
    }

    return output;
  }

  /**
   * Builds bind rows for a user query: only fields whose names appear between # marks are bound,
   * in the order they appear, skipping SQL-expression and filter type 2 fields. Without details it
   * returns one DSObject per input; with details it returns one per detail row of every input, in
   * input order. An empty input array yields an empty array without details and null with details.
   */
  private DSObject[] transformUserSQLStringArray(String uSQL, DSObject[] dsobj, FieldGroup fieldgrp, DataStructure datastructure, boolean bDetail) throws TransformerException {
    DSObject[] dsobject_d = null;
    
    if (!bDetail) {
        dsobject_d = new DSObject[dsobj.length];
    }

    if ( dsobj.length > 0 ){
      // Splitting on # puts each placeholder name in its own element. Example: update T set NM =
      // #NM# where ID = #ID# gives [update T set NM = , NM, where ID = , ID], so the index list
      // becomes [index of NM, index of ID].
      String uSQLelements[] = uSQL.split("#");
      List userSQlIndicesList = new ArrayList();
      List detailList = new ArrayList();

      FieldGroupMap fields[] = fieldgrp.getFields();
      // Field definitions are resolved once, aligned with the group order, so fld[j] describes
      // fields[j]; a lookup failure becomes TRNS_FAIL_GET_RULE.
      Field fld[] = new Field[fields.length];
      for ( int j = 0; j < fld.length; j++ ) {
        try {
          fld[j] = _rMgr.getField( fields[j].getFieldId() );
        } catch (RuleInterfaceException rie) {
          String sub[] = ExUtil.params( rie.getMessage() );
          String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, sub);
          DefaultLogger.logE(rie, "PreparedSQLMaker.combinePreparedSQL() - " + msg );
          throw new TransformerException( ErrorCode.TRNS_FAIL_GET_RULE, msg, sub, rie );
        }
      }
        
      for(int i = 0 ; i < uSQLelements.length ; i++ ) {
        //If user SQL elements not contains space, it can be data
        if (uSQLelements[i].indexOf(" ")<0) {
          // Only space-free elements can be names; a name used twice in the query is added twice
          // and so gets two bind positions.
          for ( int j = 0; j < fld.length; j++ ) {
            if(uSQLelements[i].equals(fld[j].getName()))
              userSQlIndicesList.add(j);
          }
        }
      }

      for ( int i = 0; i < dsobj.length; i++ ) { // Current input number
        /////////////////////////////////////////////////////////////////////////
        // DATA 부분을 구한다.
        /////////////////////////////////////////////////////////////////////////
        DAObject daobject = dsobj[i].getDataAt(0);

        //======================================================
        // master에 data가 detail이면 detail record 수만큼
        // dsobject_d를 나누어야 한다.
        //======================================================
        if ( bDetail == true ) {
          // A fresh array per input holds that input's detail rows; they are copied into
          // detailList below, so earlier inputs' rows are kept.
          dsobject_d = new DSObject[daobject.getDetailRowCount(0)]; // detail cursor == 0
          
          for ( int ind = 0; ind < dsobject_d.length; ind++ ) {
            dsobject_d[ind] = new DSObject();
            DAObject da = new DAObject();

            int detailColumnCount = userSQlIndicesList.size();   
            DetailObject detailObject = daobject.getDetailAt(0);
            // detail_strings is indexed by placeholder position k, while the detail cell and field
            // definition are read at fieldIndex.
            String detail_strings[] = new String[detailColumnCount];

            for ( int k = 0; k < detail_strings.length; k++ ) {
              int fieldIndex = ((Integer)userSQlIndicesList.get(k)).intValue();

              detail_strings[k] = getStringData( detailObject.getDetailAt(ind, fieldIndex), fld[fieldIndex] );
                   
              // preparedUserSQL writes SQL-expression values straight into the text instead of a
              // ?, so such fields take no bind position here.
              if (fields[fieldIndex].isSql() ||
                fields[fieldIndex].getFilterType() == 2) {
                // SQL expressions and filter expressions are not bound
              } else { 
                Object value = convertType( detail_strings[k],
                                            fld [fieldIndex],
                                            detail_strings,
                                            fields [fieldIndex],
                                            0, /* cursor */
                                            -1,
                                            fieldIndex,
                                            datastructure.getLengths(),
                                            fields[fieldIndex].isNull()
                                          );

                // Values are keyed by field name, in placeholder order.
                da.addData( fld[fieldIndex].getName(), value );
              }
            }
            dsobject_d[ind].addData(da);
          }
          for ( int ind = 0; ind < dsobject_d.length; ind++ )
            detailList.add( dsobject_d[ind] );
        }
        else {
          dsobject_d[i] = new DSObject();
          
          DAObject da = new DAObject();

          // An input without master data still gets an empty DSObject in its slot, keeping the
          // result one-to-one with the input array.
          if (daobject == null || daobject.getDataSize() < 1) {
              //nothing to do
          } else {

            int rowNumber = daobject.getDataSize();   
            // stringval is sized by the input's data count and filled by field index, so the input
            // needs at least as many values as the group has fields.
            String stringval[] = new String[rowNumber];
  
            for ( int k = 0; k < fields.length; k++ ) {
              stringval[k] = getStringData( daobject.getDataAt(k), fld[k] );
            }
                    
            // Bind values follow placeholder order, taken from the master record's values.
            for(int j = 0 ; j < userSQlIndicesList.size() ; j++ ) {
              int fieldIndex = ((Integer)userSQlIndicesList.get(j)).intValue();
                            
              if (fields[fieldIndex].isSql() ||
                  fields[fieldIndex].getFilterType() == 2) {
                // SQL expressions and filter expressions are not bound
              } else {
                Object value = convertType( stringval[fieldIndex],
                                            fld [fieldIndex],
                                            stringval,
                                            fields [fieldIndex],
                                            0,
                                            -1,
                                            fieldIndex,
                                            datastructure.getLengths(),
                                            fields[fieldIndex].isNull()
                                          );

                da.addData( fld[fieldIndex].getName(), value );
              }
            }

            dsobject_d[i].addData( da );
          }
        }
          
      } // end for  - Current input number
      // With details the per-input arrays give way to the flat list of every input's detail rows.
      if ( bDetail )
        dsobject_d = (DSObject[])detailList.toArray(new DSObject[0]);
    }
    return dsobject_d;
  }

  /**
   *  Builds the insert bind values; with bMulti the dynamic CUD type field is left out.
   */
  private DSObject[] transformCreateStringArray( DSObject[] dsobj,
                                                 FieldGroup fieldgrp,
                                                 DataStructure datastructure,
                                                 boolean bDetail, boolean bMulti )
                                                 throws TransformerException
  {
    // Rows collect in list and become the result; an empty input array yields an empty array.
    List  list = new ArrayList();
    DSObject dsobj_t[] = new DSObject[0];
    if ( dsobj.length > 0 ){
      FieldGroupMap fields[] = fieldgrp.getFields();
      Field fld[] = new Field[fields.length];
      if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
        DefaultLogger.logT("target field group count["+fields.length);

      int dynIndex = -1;
      String dynCUD = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE") ;
      for ( int j = 0; j < fld.length; j++ ) {
        try {
          fld[j] = _rMgr.getField( fields[j].getFieldId() );
          // With bMulti the position of the field named by common.db.dynamic.typefield is
          // recorded, so that field can be left out of the bind values just as preparedDynamicSQL
          // leaves its column out.
          if ( bMulti && fld[j].getName().equals(dynCUD) ) { // CUD Type Index
            dynIndex = j;
          }
        } catch (RuleInterfaceException rie) {
          String sub[] = ExUtil.params( rie.getMessage() );
          String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, sub);
          throw new TransformerException( ErrorCode.TRNS_FAIL_GET_RULE, msg, sub, rie );
        }
      }

      // Dynamic mode needs the CUD field in the group; without it the call fails with
      // TRNS_CRUD_TYPE_ERROR.
      if ( bMulti && dynIndex < 0 ) {
        DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", dynCUD);
        throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, "does not exist dynamic CUD type filed["+dynCUD+"] ");
      }
        
      // 전체 데이타 수 만큼 반복               
      for ( int i = 0; i < dsobj.length; i++ ) { // Current input number
        // DATA 부분을 구한다.       
        DAObject daobject = dsobj[i].getDataAt(0);

        //======================================================
        // master에 data가 detail이면 detail record 수만큼
        // dsobject를 나누어야 한다.
        //======================================================              
        if ( bDetail == true ) {

          // Each detail row of cursor 0 becomes its own DSObject holding one DAObject; detail
          // columns are read in field-group order.
          int rowNumber = daobject.getDetailRowCount(0);

          for ( int ind = 0; ind < rowNumber; ind++ ) {
            DSObject dsobject = new DSObject();
            DAObject da = new DAObject();

            int detailColumnCount = daobject.getDetailColumnCount(0);
            String stringval[] = new String[detailColumnCount];
            DetailObject detailObject = daobject.getDetailAt(0);
            for ( int k = 0; k < stringval.length; k++ ) {
              // getStringData formats date cells with the field's format, so convertType receives
              // text.
              stringval[k] = getStringData( detailObject.getDetailAt(ind, k), fld[k] );
            }

            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
              DefaultLogger.logV("transform createStringArray detail input count ["+stringval.length+"] field group element count ["+fields.length+"] field count ["+fld.length+"]s");
            // datastructure -> master <-> detail -> field group -> fields
            for ( int k = 0; k < fields.length; k++ ) {
              // skip the CUD type field, SQL expressions, update keys and filter expressions
              if ( (bMulti && dynIndex == k) ||
                   fields[k].isSql() ||
                   fields[k].getKeyType() == Constants.KEY_UPDATEKEY ||
                   fields[k].getFilterType() == 2 ) {
                continue;
              }

              if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
                DefaultLogger.logT("convert type for data["+k+"]");

              // The skip rules mirror the insert column list, which also leaves out update keys
              // and filter type 2 fields, so the bound values follow the ? marks in field-group
              // order.
              Object value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());

              da.addData( fld[k].getName(), value );
              
              if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                DefaultLogger.logV("transform create detail string array["+i+"]["+k+"]["+fld[k].getName()+"]["+value+"]");
            }
            dsobject.addData(da);
            list.add( dsobject );
          }
        }
        else {
          DSObject dsobject = new DSObject();
          DAObject da = new DAObject();
          // An input with no master data adds no row at all, so the result can be shorter than the
          // input array.
          if (daobject == null || daobject.getDataSize() < 1) {  
            //nothing to do
          } 
          else {
            int rowNumber = daobject.getDataSize();
            String stringval[] = new String[rowNumber];

            // datastructure -> master -> field group -> fields
            for ( int k = 0; k < fields.length; k++ ) {
              // The CUD field is skipped before its string is read, so stringval keeps null at
              // that position when convertType sees the whole array.
              if ( bMulti && dynIndex == k ) {
                continue;
              }

              stringval[k] = getStringData( daobject.getDataAt(k), fld[k] );
              
              if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                DefaultLogger.logV("transform createStringArray master input count ["+stringval.length+"] field group element count ["+fields.length+"] field count ["+fld.length+"]s");

              // Update keys never go into an insert; only the remaining fields, minus SQL
              // expressions and filter type 2, become insert values.
              if ( fields[k].isSql() ||
                   fields[k].getKeyType() == Constants.KEY_UPDATEKEY ||
                   fields[k].getFilterType() == 2 ) {
                continue;
              }

              if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
                DefaultLogger.logT("convert type for data["+k+"]");
              
              Object value = convertType( stringval[k],
                                          fld [k],
                                          stringval,
                                          fields[k],
                                          0,
                                          -1,
                                          k,
                                          datastructure.getLengths(),
                                          fields[k].isNull()
                                        );
              
              da.addData( fld[k].getName(), value );

              if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                DefaultLogger.logV("transform create master string array["+i+"]["+k+"]["+fld[k].getName()+"]["+value+"]");
            }

            dsobject.addData( da );

            list.add( dsobject );
          }
        }
        
      } // end for  - Current input number
    }

    // toArray with the empty array yields a DSObject[] sized to the list; printDSObjects then logs
    // it at VERBOSE.
    DSObject dsobject_d[] = (DSObject[])list.toArray(dsobj_t); // Current input number
    printDSObjects(dsobject_d);
    return dsobject_d;
  }              

  // Debug
  public void printDSObjects(DSObject[] dsobject_d) 
  {

    // Logs only at VERBOSE or above: the array count, then the field count of every DAObject in
    // every non-null entry.
    if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE ) {
      DefaultLogger.logV("final array count["+dsobject_d.length+"]");
      for ( int i=0; i < dsobject_d.length; i++ ) {
        if ( dsobject_d[i] == null )
          continue;
        int size = dsobject_d[i].getSize();
        for ( int k=0; k < size; k++ ){
          DAObject da = dsobject_d[i].getDataAt(k);
          if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
            DefaultLogger.logV("final DSObject field count ["+da.getDataSize()+"]");
        }
      }
    }
  }

  /**
   *  Builds the delete bind values from the key fields; with bMulti the dynamic CUD type field is left out.
   */
  private DSObject[] transformDeleteStringArray( DSObject[] dsobj,
                                                 FieldGroup fieldgrp,
                                                 DataStructure datastructure,
                                                 boolean bDetail, boolean bMulti )
                                                 throws TransformerException
  {
    // Delete rows carry only key fields (key type other than KEY_NOTKEY), the same set
    // appendPreparedWhere writes as name = ? terms, in field-group order; an empty input array
    // yields an empty array.
    List  list = new ArrayList();
    DSObject dsobj_t[] = new DSObject[0];

    if ( dsobj.length > 0 ){
      FieldGroupMap fields[] = fieldgrp.getFields();
      if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
        DefaultLogger.logT("target field group count["+fields.length);
      Field fld[] = new Field[fields.length];

      int dynIndex = -1;
      String dynCUD = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE") ;
      for ( int j = 0; j < fld.length; j++ ) {
        try {
          fld[j] = _rMgr.getField( fields[j].getFieldId() );
          if ( bMulti && fld[j].getName().equals(dynCUD) ) { // CUD Type Index
            dynIndex = j;
          }
        } catch (RuleInterfaceException rie) {
          String sub[] = ExUtil.params( rie.getMessage() );
          String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, sub);
          throw new TransformerException( ErrorCode.TRNS_FAIL_GET_RULE, msg, sub, rie );
        }
      }

      // Dynamic mode needs the CUD field in the group; without it the call fails with
      // TRNS_CRUD_TYPE_ERROR.
      if ( bMulti && dynIndex < 0 ) {
        DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", dynCUD);
        throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, "does not exist dynamic CUD type filed["+dynCUD+"] ");
      }
        
      // 전체 데이타 수 만큼 반복               
      for ( int i = 0; i < dsobj.length; i++ ) { // Current input number
        // DATA 부분을 구한다.       
        DAObject daobject = dsobj[i].getDataAt(0);

        //======================================================
        // master에 data가 detail이면 detail record 수만큼
        // dsobject를 나누어야 한다.
        //======================================================              
        if ( bDetail == true ) {

          int rowNumber = daobject.getDetailRowCount(0);

          for ( int ind = 0; ind < rowNumber; ind++ ) {
            DSObject dsobject = new DSObject();
            DAObject da = new DAObject();

            int detailColumnCount = daobject.getDetailColumnCount(0);
            String stringval[] = new String[detailColumnCount];
            DetailObject detailObject = daobject.getDetailAt(0);
            for ( int k = 0; k < stringval.length; k++ ) {
              // Detail cells here use plain toString rather than getStringData, so a date cell is
              // passed on in its default text form, not in the field's format.
              Object value = detailObject.getDetailAt(ind, k);
              stringval[k] = (value == null) ? null : value.toString();
            }
            
            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
              DefaultLogger.logV("transform deleteStringArray detail input count ["+stringval.length+"] field group element count ["+fields.length+"] field count ["+fld.length+"]s");

            // Non-key fields, SQL expressions, filter type 2 fields and, in dynamic mode, the CUD
            // field are skipped, leaving only the values for the where clause.
            for ( int k = 0; k < fields.length; k++ ) {
              // only key fields are bound
              if ((bMulti && dynIndex == k) ||
                  fields[k].isSql() ||
                  fields[k].getKeyType() == Constants.KEY_NOTKEY ||
                  fields[k].getFilterType() == 2) {
                continue;
              }

              Object value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());

              da.addData( fld[k].getName(), value );
            }
            dsobject.addData(da);
            list.add( dsobject );
          }
        }
        else {
          DSObject dsobject = new DSObject();
          DAObject da = new DAObject();
          // No row is added for an input without master data.
          if (daobject == null || daobject.getDataSize() < 1) {  
            //nothing to do
          } 
          else {
            String stringval[] = new String[daobject.getDataSize()];
            
            // The loop runs over the input's data count and reads fld[k] at each position, so the
            // input may not hold more values than the group has fields.
            for ( int k = 0; k < daobject.getDataSize(); k++ ) {
              stringval[k] = getStringData( daobject.getDataAt(k), fld[k] );
            }
                 
            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
              DefaultLogger.logV("transform deleteStringArray master input count ["+stringval.length+"] field group element count ["+fields.length+"] field count ["+fld.length+"]s");
            for ( int k = 0; k < fields.length; k++ ) {
              if ((bMulti && dynIndex == k) ||
                  fields[k].isSql() ||
                  fields[k].getKeyType() == Constants.KEY_NOTKEY ||
                  fields[k].getFilterType() == 2) {
                continue;
              }

              Object value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());

              da.addData( fld[k].getName(), value );
            }            

            dsobject.addData( da );

            list.add( dsobject );
          }
        }
        
      } // end for  - Current input number
    }

    DSObject dsobject_d[] = (DSObject[])list.toArray(dsobj_t); // Current input number
    printDSObjects(dsobject_d);
    return dsobject_d;
  }     

  /**
   *  Builds the update bind values: set columns first, then the key columns.
   *  With bMulti the dynamic CUD type field is left out.
   */
  private DSObject[] transformUpdateStringArray( DSObject[] dsobj,
                                                 FieldGroup fieldgrp,
                                                 DataStructure datastructure,
                                                 boolean bDetail, boolean bMulti )
                                                 throws TransformerException
  {
    // Each bind row lists non-key values first, then key values, in field-group order within each
    // part, matching the set and where clauses built by appendPreparedColumnSet and
    // appendPreparedWhere. Example: fields [ID key, NAME, HP] give bind order NAME, HP, ID.
    List  list = new ArrayList();
    DSObject dsobj_t[] = new DSObject[0];

    if ( dsobj.length > 0 ){
      FieldGroupMap fields[] = fieldgrp.getFields();
      if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE )
        DefaultLogger.logT("target field group count["+fields.length);
      Field fld[] = new Field[fields.length];

      int dynIndex = -1;
      String dynCUD = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE") ;
      for ( int j = 0; j < fld.length; j++ ) {
        try {
          fld[j] = _rMgr.getField( fields[j].getFieldId() );
          if ( bMulti && fld[j].getName().equals(dynCUD) ) { // CUD Type Index
            dynIndex = j;
          }
        } catch (RuleInterfaceException rie) {
          String sub[] = ExUtil.params( rie.getMessage() );
          String msg = ErrorMessage.getMessage(ErrorCode.TRNS_FAIL_GET_RULE, sub);
          throw new TransformerException( ErrorCode.TRNS_FAIL_GET_RULE, msg, sub, rie );
        }
      }

      if ( bMulti && dynIndex < 0 ) {
        DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", dynCUD);
        throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, "does not exist dynamic CUD type filed["+dynCUD+"] ");
      }
        
      // 전체 데이타 수 만큼 반복               
      for ( int i = 0; i < dsobj.length; i++ ) { // Current input number
        // DATA 부분을 구한다.       
        DAObject daobject = dsobj[i].getDataAt(0);

        //======================================================
        // master에 data가 detail이면 detail record 수만큼
        // dsobject를 나누어야 한다.
        //======================================================              
        if ( bDetail == true ) {

          int rowNumber = daobject.getDetailRowCount(0);

          for ( int ind = 0; ind < rowNumber; ind++ ) {
            DSObject dsobject = new DSObject();
            DAObject da = new DAObject();

            int detailColumnCount = daobject.getDetailColumnCount(0);
            String stringval[] = new String[detailColumnCount];

            DetailObject detailObject = daobject.getDetailAt(0);
            for ( int k = 0; k < stringval.length; k++ ) {
              stringval[k] = getStringData( detailObject.getDetailAt(ind, k), fld[k] );
            }

            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
              DefaultLogger.logV("transform updateStringArray input count ["+stringval.length+"] field group element count ["+fields.length+"] field count ["+fld.length+"]s");

            // valueList and nameList collect set values, keyList and keynameList collect key
            // values; they are joined below so set values come first.
            ArrayList valueList = new ArrayList();
            ArrayList keyList = new ArrayList();
            ArrayList nameList = new ArrayList();
            ArrayList keynameList = new ArrayList();

            for ( int k = 0; k < fields.length; k++ ) {
              if ((bMulti && dynIndex == k) ||
                fields[k].isSql() ||
                fields[k].getFilterType() == 2)  {
                continue;
              }

              Object value = null;

              // Any key type other than KEY_NOTKEY, update keys included, counts as a where term.
              if (fields[k].getKeyType() != Constants.KEY_NOTKEY) {
                value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());

                keyList.add(value);
                keynameList.add(fld[k].getName());
              } 
              else {
                value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());

                valueList.add(value);
                nameList.add(fld[k].getName());
              }
            }
            // Appending keys after set values reproduces the order of ? marks in Update T set ...
            // where ....
            valueList.addAll(keyList);
            nameList.addAll(keynameList);

            for ( int k = 0; k < valueList.size(); k++ ) {
              if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                DefaultLogger.logV("transform update detail string array["+k+"]["+(String)nameList.get(k)+"]["+valueList.get(k)+"]");
              // Names and values are added pairwise, so the name at index k labels the value at
              // index k.
              da.addData((String)nameList.get(k), valueList.get(k));
            }
            dsobject.addData(da);
            list.add( dsobject );
          }
        }
        else {
          DSObject dsobject = new DSObject();
          DAObject da = new DAObject();
          // No row is added for an input without master data.
          if (daobject == null || daobject.getDataSize() < 1) {  
            //nothing to do
          } 
          else {
            String stringval[] = new String[daobject.getDataSize()];

            for ( int k = 0; k < stringval.length; k++ ) {
              stringval[k] = getStringData( daobject.getDataAt(k), fld[k] );
            }

            if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
              DefaultLogger.logV("transform updaeStringArray input count ["+stringval.length+"] field group element count ["+fields.length+"] field count ["+fld.length+"]s");

            ArrayList valueList = new ArrayList();
            ArrayList keyList = new ArrayList();
            ArrayList nameList = new ArrayList();
            ArrayList keynameList = new ArrayList();

            for ( int k = 0; k < fields.length; k++ ) {
              if ((bMulti && dynIndex == k) ||
                  fields[k].isSql() ||
                  fields[k].getFilterType() == 2)  {
                continue;
              }

              Object value = null;
              // Same split as the detail path: keys go to the where part, all other bound fields
              // to the set part.
              if (fields[k].getKeyType() != Constants.KEY_NOTKEY) {
                value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());

                keyList.add(value);
                keynameList.add(fld[k].getName());
              } 
              else {
                value = convertType( stringval[k], fld[k], stringval, fields[k], 0, -1, k, datastructure.getLengths(), fields[k].isNull());
        
                valueList.add(value);
                nameList.add(fld[k].getName());
              }
            }
            // Keys again follow the set values, matching the ? order of the update text.
            valueList.addAll(keyList);
            nameList.addAll(keynameList);

            for ( int k = 0; k < valueList.size(); k++ ) {
              if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                DefaultLogger.logV("transform update master string array["+k+"]["+(String)nameList.get(k)+"]["+valueList.get(k)+"]");
              da.addData((String)nameList.get(k), valueList.get(k));
            }

            dsobject.addData( da );

            list.add( dsobject );
          }
        }
        
      } // end for  - Current input number
    }

    DSObject dsobject_d[] = (DSObject[])list.toArray(dsobj_t); // Current input number
    printDSObjects(dsobject_d);
    return dsobject_d;
  }     
  
  /**
   * Rewrites #name# placeholders: a plain field becomes ?, an SQL-expression field is replaced by
   * the first input's value text or removed when that value is null, and filter type 2 fields are
   * left as written. Example: select * from T where ID = #ID# with ID a plain field becomes select
   * * from T where ID = ?.
   */
  private String preparedUserSQL( String uSQL, FieldGroup fieldgrp, DSObject dsobj )
                                   throws TransformerException, RuleInterfaceException
  {
    FieldGroupMap fields[] = fieldgrp.getFields();
    Field fld[] = new Field[fields.length];
    for ( int j = 0; j < fld.length; j++ ) {
      fld[j] = _rMgr.getField( fields[j].getFieldId() );
    }
      
    String uSQLelements[] = uSQL.split("#");
  
    String result = uSQL;

    for(int i = 0 ; i < uSQLelements.length ; i++ ){
      for ( int j = 0; j < fld.length; j++ ) {
        if (fields[j].getFilterType() != 2) {
          if(!uSQLelements[i].equals(fld[j].getName())) {
            continue;
          }

          if (fields[j].isSql()) {
            DAObject daobject = dsobj.getDataAt(0);
            Object  value = daobject.getDataAt(j);

            if ( value == null ) {
              // replaceAll reads #name# as a regular expression and replaces every occurrence at
              // once, so later repeats of the same element find nothing left to change.
              result = result.replaceAll("#"+fld[j].getName()+"#", "" );
            } else {
              // quoteReplacement keeps a $ or backslash in the value from being read as a group
              // reference.
              result = result.replaceAll("#"+fld[j].getName()+"#", Matcher.quoteReplacement(value.toString()) );
            }
          } else {
            // Every occurrence becomes ?, matching the repeated indices that
            // transformUserSQLStringArray records for a name used more than once.
            result = result.replaceAll("#"+fld[j].getName()+"#", "?" );
          }
        }
      }
    }  

    return result;
  }

  /**
   * Builds fixed-shape SQL for codes 0 to 3 from the group's fields, reading SQL-expression values
   * from the first DAObject of dsobj; any other code is logged and thrown as TRNS_CRUD_TYPE_ERROR.
   */
  private String preparedSQL( int crudTypeCd, String tableName, FieldGroup fieldgrp, DSObject dsobj )
                                   throws TransformerException, RuleInterfaceException
  {
    FieldGroupMap fields[] = fieldgrp.getFields();
    Field fld[] = new Field[fields.length];
    for ( int j = 0; j < fld.length; j++ ) {
      fld[j] = _rMgr.getField( fields[j].getFieldId() );
    }

    String result = null;

    ////////////////////////////////////
    /// Preparing SQL                 //
    ////////////////////////////////////
    
    if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
      DefaultLogger.logV("input object for prepared SQL generation [" + dsobj + "]");
      
    switch ( crudTypeCd ) {
      case 0: // create
        // Example: fields ID and NAME, neither an update key, on table T give Insert into T
        // (ID,NAME) values (? , ?).
        result = new StringBuilder().append("Insert into ")
                 .append(tableName)
                 .append(" (")
                 .append(appendPreparedColumnName(fields, fld) )
                 .append(") values (")
                 .append(appendPreparedColumnValue(fields, dsobj) )
                 .append(")").toString();
        break;
      case 1: // update
        // Example: ID key with NAME and HP non-key on table T gives Update T set NAME = ? , HP = ?
        // where ID = ? .
        result = new StringBuilder().append("Update ")
                 .append(tableName)
                 .append(" set ")
                 .append(appendPreparedColumnSet(fields, dsobj, fld) )
                 .append(" where ")
                 .append(appendPreparedWhere(fieldgrp.getFields(), dsobj, fld) ).toString();
        break;
      case 2: // delete
        // Example: ID as the only key gives Delete from T where ID = ? .
        result = new StringBuilder().append("Delete from ")
                 .append(tableName)
                 .append(" where ")
                 .append(appendPreparedWhere(fields, dsobj, fld) ).toString();
        break;
      case 3: // retrieve
        // Example: fields ID key and NAME give select ID,NAME from T where ID = ? ; update keys
        // are left out of the column list.
        result = new StringBuilder().append("select ")
                 .append(appendPreparedColumnName(fields, fld) )
                 .append(" from ")
                 .append(tableName)
                 .append(" where ")
                 .append(appendPreparedWhere(fields, dsobj, fld) ).toString();
        break;
      default:
        DefaultLogger.logE("PreparedSQLMaker.preparedSQL() - cannot accpet crudTypeCd : " + crudTypeCd);
        String sub[] = ExUtil.params(crudTypeCd);
        String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, sub);
        throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, msg, sub );
    }
    return result;
  }

  /**
   * Builds the same statements as preparedSQL, but the field named by common.db.dynamic.typefield
   * (default ISM_CUD_TYPE) is located and passed as the one filtered column, so it appears in no
   * column list, set list or where clause.
   */
  private String preparedDynamicSQL(int crudTypeCd, String tableName, FieldGroup fieldgrp, DSObject dsobj)
          throws TransformerException, RuleInterfaceException
  {

    String dynCUD = Common.getProperty("common.db.dynamic.typefield", "ISM_CUD_TYPE") ;
    int dynIndex = -1;
    FieldGroupMap fields[] = fieldgrp.getFields();
    Field fld[] = new Field[fields.length];
    for ( int j = 0; j < fld.length; j++ ) {
      fld[j] = _rMgr.getField( fields[j].getFieldId() );
      // If several fields share the name, the last one's index is used.
      if ( fld[j].getName().equals(dynCUD)) { // CUD Type Index
        dynIndex = j;
        DefaultLogger.logN("Dynamic CUD Type field index [{}][{}]", dynCUD,dynIndex);
      }
    }

    // A group without the CUD field cannot be run dynamically, so generation fails with
    // TRNS_CRUD_TYPE_ERROR.
    if ( dynIndex < 0 ) {
      DefaultLogger.logE("does not exist dynamic CUD type filed[{}] ", dynCUD);
      throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, "does not exist dynamic CUD type filed["+dynCUD+"] ");
    }

    String result = null;

    ////////////////////////////////////
    /// Preparing SQL                 //
    ////////////////////////////////////
    if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
      DefaultLogger.logV("input object for prepared SQL generation [" + dsobj + "]");

    // Example: fields ID key, NAME and ISM_CUD_TYPE at index 2 on table T give, for case 0, Insert
    // into T (ID,NAME) values (? , ?).
    int[] cudIndex = {dynIndex};
    switch ( crudTypeCd ) {
      case 0: // create
        result = new StringBuilder().append("Insert into ")
                .append(tableName)
                .append(" (")
                .append(appendPreparedColumnName(fields, fld, cudIndex))
                .append(") values (")
                .append(appendPreparedColumnValue(fields, dsobj, cudIndex))
                .append(")").toString();
        break;
      case 1: // update
        result = new StringBuilder().append("Update ")
                .append(tableName)
                .append(" set ")
                .append(appendPreparedColumnSet(fields, dsobj, fld, cudIndex))
                .append(" where ")
                .append(appendPreparedWhere(fieldgrp.getFields(), dsobj, fld, cudIndex)).toString();
        break;
      case 2: // delete
        result = new StringBuilder().append("Delete from ")
                .append(tableName)
                .append(" where ")
                .append(appendPreparedWhere(fields, dsobj, fld, cudIndex)).toString();
        break;
      case 3: // retrieve
        result = new StringBuilder().append("select ")
                .append(appendPreparedColumnName(fields, fld, cudIndex))
                .append(" from ")
                .append(tableName)
                .append(" where ")
                .append(appendPreparedWhere(fields, dsobj, fld, cudIndex)).toString();
        break;
      default:
        DefaultLogger.logE("PreparedSQLMaker.preparedSQL() - cannot accpet crudTypeCd : " + crudTypeCd);
        String sub[] = ExUtil.params(crudTypeCd);
        String msg = ErrorMessage.getMessage(ErrorCode.TRNS_CRUD_TYPE_ERROR, sub);
        throw new TransformerException( ErrorCode.TRNS_CRUD_TYPE_ERROR, msg, sub );
    }
    return result;
  }

  /**
   * Description: SET문을 만든다. 실제로는 KEY_NOTKEY인
   * 항목들만 SET문의 성분이 된다.
   * For example :
   * name = ?, hp = ?
   */
  private String appendPreparedColumnSet( FieldGroupMap fields[], DSObject dsobj, Field fld[] )
                                            throws RuleInterfaceException
  {
    // null means no column is filtered.
    return appendPreparedColumnSet( fields, dsobj, fld, null);
  }

  /**
   * filterCols lists group positions to leave out entirely. Only non-key fields that are not
   * filter type 2 become set terms: an SQL-expression field is written as name = value, taking its
   * value from the first DAObject and dropped when that value is null, any other field as name = ?
   * . Terms are joined with a comma and space, e.g. NAME = ? , HP = ? .
   */
  private String appendPreparedColumnSet( FieldGroupMap fields[], DSObject dsobj,
                                      Field fld[], int[] filterCols)
                                            throws RuleInterfaceException
  {
    ArrayList putlist = new ArrayList();
    DAObject daobject = dsobj.getDataAt(0);

    for (int i = 0; i < fields.length; i++) {
      boolean cont = false;
      // Linear scan of filterCols; a null or empty array filters nothing.
      if (filterCols != null && filterCols.length > 0 ) {
        for (int j = 0; j < filterCols.length; j++) {
          if (i == filterCols[j]) {
            cont = true;
            break;
          }
        }
      }
      if (cont) continue;

      if (fields[i].getKeyType() == Constants.KEY_NOTKEY &&
              fields[i].getFilterType() != 2) {
        // when field is SQL expressions
            if (fields[i].isSql()) {
                if (daobject.getDataAt(i) != null) {
                    putlist.add(fld[i].getName() + " = " + daobject.getDataAt(i).toString());
                }
            } else {
                putlist.add(fld[i].getName() + " = ? ");
            }
      }
    }

    String[] putlistarray = (String[]) putlist.toArray(new String[0]);
    StringBuffer sb = new StringBuffer();
    boolean    beginning = true;
    for ( int i = 0; i < putlistarray.length; i++) {
      if ( beginning == false )
        sb.append(", "); // Blank
      else
        beginning = false;
      sb.append(putlistarray[i]);
    }

    return sb.toString();
  }

  private String appendPreparedColumnName( FieldGroupMap fields[], Field fld[])
          throws RuleInterfaceException {
    return appendPreparedColumnName(fields, fld, null);
  }

  /**
   * Returns the names of fields that are neither update keys nor filter type 2, minus filterCols,
   * joined by commas without spaces, e.g. ID,NAME; the same rules drive appendPreparedColumnValue
   * so names and values line up.
   */
  private String appendPreparedColumnName( FieldGroupMap fields[], Field fld[],
                                           int[] filterCols )
                                           throws RuleInterfaceException
  {
    ArrayList  putlist = new ArrayList();
    for ( int i = 0; i < fields.length; i++){
      boolean cont = false;

      if (filterCols != null && filterCols.length > 0) {
        for ( int j = 0; j < filterCols.length; j++) {
          if (i == filterCols[j]) {
            cont = true;
            break;
          }
        }
      }
      if (cont) continue;

      if ( ((fields[i].getKeyType() == Constants.KEY_UPDATEKEY) == false) &&
        fields[i].getFilterType() != 2 )
      {
        if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
          DefaultLogger.logV("add value column ["+i+"]["+fld[i].getId()+"]["+fld[i].getName()+"]");
        putlist.add(fld[i].getName());
      }
    }

    String[] putlistarray = (String[])putlist.toArray(new String[0]);
    StringBuffer sb = new StringBuffer();
    // The last name is appended after the loop so no trailing comma is written.
    if( fields.length > 0 ){
      for(int i=0; i< putlistarray.length-1;i++){
        sb.append(putlistarray[i]);
        sb.append(",");
      }
      sb.append(putlistarray[putlistarray.length-1]);
    }
    return sb.toString();
  }

  /**
   *  where clause: key column name and value place holder ? for Prepared statement
   */
  private String appendPreparedWhere(FieldGroupMap fields[], DSObject dsobj, Field fld[])
                                     throws TransformerException, RuleInterfaceException
  {
          return appendPreparedWhere(fields, dsobj, fld, null);
  }

  /**
   * Collects every field whose key type is not KEY_NOTKEY and whose filter type is not 2, except
   * filterCols; an SQL-expression key is written as name = value from the first DAObject and left
   * out when null, others as name = ? . Terms are joined with and, e.g. ID = ?  and SEQ = ? .
   */
  private String appendPreparedWhere(FieldGroupMap fields[], DSObject dsobj,
                                     Field fld[], int[] filterCols)
                                     throws TransformerException, RuleInterfaceException
  {
    ArrayList putlist = new ArrayList();
    DAObject daobject = dsobj.getDataAt(0);

    for (int i = 0; i < fields.length; i++) {
      boolean cont = false;
      if (filterCols != null && filterCols.length > 0) {
        for (int j = 0; j < filterCols.length; j++) {
          if (i == filterCols[j]) {
            cont = true;
            break;
          }
        }
      }
      if (cont) continue;

      if (fields[i].getKeyType() != Constants.KEY_NOTKEY &&
        fields[i].getFilterType() != 2) {
        if (fields[i].isSql()) {
          if (daobject.getDataAt(i) != null) {
            putlist.add(fld[i].getName() + " = " + daobject.getDataAt(i).toString());
          }
        } else {
          putlist.add(fld[i].getName() + " = ? ");
        }
      }
    }

    StringBuffer wheres = new StringBuffer("");
    String[]   wherearray = (String[]) putlist.toArray(new String[0]);
    boolean    beginning = true;

    for (int i = 0; i < wherearray.length; i++ ) {
      if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
        DefaultLogger.logV("add key column ["+i+"]["+wherearray[i]+"]");
      if ( beginning == true ) {
        wheres.append(wherearray[i]);
        beginning = false;
      }
      else {
        wheres.append(" and "+ wherearray[i]);
      }
    }

    // No surviving key term means no where clause, so update, delete and select generation fails
    // with TRNS_NO_KEY_FIELD rather than producing a statement without a condition.
    if ( beginning == true ){
      DefaultLogger.logE("AbstractTransformer.appendPreparedWhere(MessageItem[], DBInfo,boolean) - there is no key field. so Transformer can't write where clause.");
      String msg = ErrorMessage.getMessage(ErrorCode.TRNS_NO_KEY_FIELD);
      throw new TransformerException( ErrorCode.TRNS_NO_KEY_FIELD, msg );
    }
    return wheres.toString();
  }


  private String appendPreparedColumnValue(FieldGroupMap fields[] , DSObject dsobj)
  {
    return appendPreparedColumnValue(fields, dsobj, null);
  }

  /**
   * Yields one entry per column that appendPreparedColumnName lists, since both apply the same
   * update-key, filter type 2 and filterCols rules: the value text for an SQL-expression field
   * whose first-DAObject value is non-null, otherwise ?. Entries are joined with space, comma,
   * space, e.g. ? , ?.
   */
  private String appendPreparedColumnValue(FieldGroupMap fields[], DSObject dsobj, int[] filterCols)
  {
    ArrayList list = new ArrayList();
    DAObject daobject = dsobj.getDataAt(0);

    for (int i = 0; i < fields.length; i++) {

      boolean cont = false;
      if (filterCols != null && filterCols.length > 0) {
        for (int j = 0; j < filterCols.length; j++) {
          if (i == filterCols[j]) {
            cont = true;
            break;
          }
        }
      }
      if (cont) continue;

      if ((fields[i].getKeyType() != Constants.KEY_UPDATEKEY) &&
         (fields[i].getFilterType() != 2)) {
        String result = "?";
        if (fields[i].isSql()) {
          if ( daobject.getDataAt(i) != null ) {
            result = daobject.getDataAt(i).toString();
          }
        }
        list.add(result);
      }
    }

    String[]     valuearray = (String [])list.toArray(new String[0]);
    StringBuffer buffer     = new StringBuffer("");
    for (int j = 0; j < valuearray.length; j++) {
      if ( j == 0 )
        buffer.append(valuearray[j]);
      else
        buffer.append(" , " + valuearray[j]);
    }
    return buffer.toString();
  }

  /**
   * Null stays null. Timestamp and java.sql.Date are subclasses of java.util.Date, so every date
   * value goes through Utility.getFormattedDate with the field's format when one is set; dates
   * without a format and all other values use toString.
   */
  private String getStringData( Object value, Field fld )
  {
    if ( value == null ) {
      return null;
    }

    String result = null;
    if (value instanceof java.sql.Timestamp ||
      value instanceof java.sql.Date ||
      value instanceof java.util.Date) {
      String format = null;

      if (fld != null) {
        format = fld.getFormat();
      }

      if (format != null)
        result = Utility.getFormattedDate(format, (java.util.Date)value);
      else
        result = value.toString();
    } else
      result = value.toString();
    return result;
  }

}
