/*
 * Takes an integration service id as the first program argument and resolves it through
 * RuleCacheManager: the integration service gives a service template, the template's first service
 * gives input and output data structure ids, and those give the structures. The input structure's
 * message type picks the work. Type 0 builds default-valued DSObject trees for both structures
 * through createDataObject. Types 1 to 3 are accepted and need nothing done. Any other type raises
 * NOT_SUPPORTED. Every failure after startup is logged rather than rethrown.
 */
package com.galtetia.util.gen.wsvc;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.DAObject;
import com.galtetia.common.util.DSObject;
import com.galtetia.common.util.DetailObject;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.Field;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.servicemap.ServiceEntity;

import java.util.Date;

public class WSvcExporter
{
  /**
   * Null until main assigns it; createDataObject looks up every field group and field through it,
   * so it must be set first.
   */
  private RuleCacheManager ruleCacheManager  = null;
  
  // 데이터 구조의 각 필드에 타입별 기본값을 넣어 DSObject를 만든다.
  private DSObject createDataObject( DataStructure dataStruc)
  throws ISMException
  {
    // Builds a DAObject for each Data entry from its master field group, and a DetailObject for
    // each Detail from the field group named by its detail id.
    DSObject dsObj = new DSObject();
    // 마스터 데이터 enumeration
    Data[] datas = dataStruc.getData();
    
    // Each DAObject is added to dsObj before its fields are filled, so the order in dsObj follows
    // getData().
    for(Data data : datas)
    {
      DAObject daObj = new DAObject();
      dsObj.addData(daObj);
      // 마스터에 필드맵 정보 얻기
      String agfId = data.getMasterFieldGroupId();
      FieldGroup agf = this.ruleCacheManager.getFieldGroup(agfId);
      
      // 필드맵 넣어주기
      for(FieldGroupMap fgm : agf.getFields() )
      {
        // Type codes map to defaults: 0 gives an empty String, 1 gives Double 0, 2 gives the
        // current Date and 3 gives an empty byte array. Any other code adds no entry for that
        // field.
        Field field = this.ruleCacheManager.getField( fgm.getFieldId() );
        
        // set default value type
        if ( field.getType() == 2)
        {
          daObj.addData(field.getName(), new Date());
        }
        // set default value type
        if ( field.getType() == 0)
        {
          daObj.addData(field.getName(), new String());
        }
        // set default value type
        if ( field.getType() == 1)
        {
          daObj.addData(field.getName(), new Double(0));
        }
        // set default value type
        if ( field.getType() == 3)
        {
          daObj.addData(field.getName(), new byte[0]);
        }
      }
      // 디테일 enumeration
      Detail[] details = data.getDetail();
      
      // A null detail array leaves the entry without details, and an empty array adds none.
      if ( details != null )
      {
        // Restarts at 0 for each Data entry. The same number keys daObj.addDetail and every
        // doj.addDetail of that detail, so the third Detail of an entry uses 2 throughout.
        int detailSeq = 0;
        
        for( Detail detail : details )
        {
          DetailObject doj = new DetailObject();
          
          daObj.addDetail(detailSeq, doj);
          
          // detail id를 이용해서 detail group과 연결한다.
          String detailId = detail.getDetailId();
  
          FieldGroup detailFg = this.ruleCacheManager.getFieldGroup(detailId);
  
          // 필드맵 넣어주기
          for(FieldGroupMap fgm : detailFg.getFields() )
          {
            // Uses the same type-to-default mapping as the master fields above.
            Field field = this.ruleCacheManager.getField( fgm.getFieldId() );
            
            // set default value type
            if ( field.getType() == 2)
            {
              doj.addDetail(detailSeq, field.getName(), new Date());
            }
            
            // set default value type
            if ( field.getType() == 0 )
            {
              doj.addDetail(detailSeq, field.getName(), new String());
            }
            
            // set default value type
            if ( field.getType() == 1 )
            {
              doj.addDetail(detailSeq, field.getName(), new Double(0));
            }
            
            // set default value type
            if ( field.getType() == 3 )
            {
              doj.addDetail(detailSeq, field.getName(), new byte[0]);
            }
          }
          
          detailSeq++;
        }
      }
    }
    
    return dsObj;
  }
  
  /**
   * main method
   */
  public static void main( String args[] )
  {
    try{
      // On failure the stack trace is printed and main returns before any lookup.
      Common.init();
    }catch (Exception e){
      e.printStackTrace(); 
      return;
    }
    
    WSvcExporter exporter = new WSvcExporter();
    
    // Read outside the try, so running with no arguments ends in an uncaught
    // ArrayIndexOutOfBoundsException.
    String integrationSvcId = args[0];
    
    try{
      if(exporter.ruleCacheManager == null){
        exporter.ruleCacheManager = RuleCacheManager.getInstance("");
      }
             
      IntegrationService  integrationSvc  = exporter.ruleCacheManager.getIntegrationService(integrationSvcId);
      String serviceTemplateId            = integrationSvc.getServiceTempleteId();
      ServiceTemplete serviceTemplate     = exporter.ruleCacheManager.getServiceTemplete(serviceTemplateId);
    
      // 2. Get service
      ServiceEntity[] serviceEntities = serviceTemplate.getServices();
      
      // Only the first service of the template is used; an empty array fails here and the failure
      // is logged by the catch below.
      String serviceId                = serviceEntities[0].getServiceId();
      Service service                 = exporter.ruleCacheManager.getService(serviceId);
                
      // 3. Get data structure
      String inputId                  = service.getInputDataStructureID();
      // dataStruct is the input structure and dataStruct1 is the output structure, each looked up
      // by its own id.
      DataStructure dataStruct        = exporter.ruleCacheManager.getDataStructure(inputId);
      
      // 3. Get output data structure
      String outputId                  = service.getOutputDataStructureID();
      DataStructure dataStruct1        = exporter.ruleCacheManager.getDataStructure(outputId);
           
      // Only the input structure is checked here, because its message type decides the branch
      // below.
      if ( dataStruct == null ) throw new ISMException(ErrorCode.NOT_SUPPORTED, "no input structure is defined");
     
      int type = dataStruct.getMessageType();
     
      if ( type == 0)
      { 
        // Builds the input structure first, then the output structure.
        exporter.createDataObject(dataStruct);
        exporter.createDataObject(dataStruct1);
      }
      else if (
            ( type == 3 ) ||
              ( type == 2 ) ||
              ( type == 1   ))
      {
        // 나머지 지원 타입은 처리할 것이 없음
      }
      else
      {
        throw new ISMException(ErrorCode.NOT_SUPPORTED, "message type[" + type + "] is not supported");
      }
    }catch( Exception e ) {
      // Every failure inside the try is logged with its message, including both NOT_SUPPORTED
      // errors above, and main then returns normally.
      DefaultLogger.logE(e, e.getMessage());
    }
  }
}
