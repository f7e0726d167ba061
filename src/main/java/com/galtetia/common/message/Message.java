package com.galtetia.common.message;

import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.transformer.common.SQLOutput;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * 엔진에서 사용하는 메시지 객체
 */

public class Message implements Serializable {

  private String            integrationServiceId;
  private byte[]            msg;
  private SQLOutput[]       sqls;
  private SapMessage        sapMessage;
  private int               nodeIndex;
  private int               connectorID;
  private int               method;
  // 수신부에서 메시지를 처리하기 위한 중개 프로세서 이름
  private String            procName;
  private String            gid;
  private ISMException      e;
  private ServiceRoute      svcRoute;
  // 오류발생 여부
  private boolean           isError                  = false;
  // ISM의 오류 여부
  private boolean           isEAIError               = false;
  private int               syncType                 = 0;                                        // 0:
                                                                                                 // 공백,
                                                                                                 // 1:비동기req,
                                                                                                 // 2:비동기
                                                                                                 // res
  // 바로 직렬 서비스를 수행할 것인지 여부
  private boolean           isSerial                 = false;
  // 원격지로 전송할 것인지 여부
  private boolean           isSend                   = false;
  private int               timeout;
  private int               currentIndex;
  // DB에서 시뮬레이션으로 전환되었을 때 현재의 세팅 연결자 인덱스
  private int               currentSimIndex          = -1;
  private String            tgtSvcId;
  private String            tgtSysId;
  // 전문요청의 수행시작 시간
  private long              startTime;
  // 현재 메시지가 비동기 수신인지 여부.
  private boolean           isAsyncReturn            = false;
  // 직렬서비스를 수행하기 위해서 필요한 데이터들을 담아두는 HashTable
  // Interface ID에서 사용
  private Hashtable         tempObjs;

  // 역직렬화 fail over 맵핑에서 사용
  private Message           inputs[];
  private static final long serialVersionUID = 1L;

  public long getStartTime() {
    return startTime;
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public boolean isAsyncReturn() {
    return isAsyncReturn;
  }

  public void setAsyncReturn(boolean isAsyncReturn) {
    this.isAsyncReturn = isAsyncReturn;
  }

  public Message(byte[] msg, String procName) {
    this.msg = msg;
    this.procName = procName;
  }

  public Message(SapMessage sapMsg, String procName) {
    this.sapMessage = sapMsg;
    this.procName = procName;
  }

  public Message(SQLOutput[] sqls, String procName) {
    this.sqls = sqls;
    this.procName = procName;
  }

  /**
   * Covers routing and state fields only; payload, SQL and SAP data are left out.
   */
  public String toString() {

    StringBuffer sb = new StringBuffer("Message ");
    sb.append("[gid:").append(gid).append("]\n");
    sb.append("[integrationServiceId:").append(integrationServiceId).append("]\n");
    sb.append("[nodeIndex:").append(nodeIndex).append("]\n");
    sb.append("[connectorID:").append(connectorID).append("]\n");
    sb.append("[method:").append(method).append("]\n");
    sb.append("[procName:").append(procName).append("]\n");
    sb.append("[isError:").append(isError).append("]\n");
    sb.append("[isEAIError:").append(isEAIError).append("]\n");
    sb.append("[syncType:").append(syncType).append("]\n");
    sb.append("[isSerial:").append(isSerial).append("]\n");
    sb.append("[isSend:").append(isSend).append("]\n");
    sb.append("[timeout:").append(timeout).append("]\n");
    sb.append("[currentIndex:").append(currentIndex).append("]\n");
    sb.append("[tgtSvcId:").append(tgtSvcId).append("]\n");
    sb.append("[isAsyncReturn:").append(isAsyncReturn).append("]\n");

    return sb.toString();
  }

  /**
   * Shares the payload array, SQL outputs and the tempObjs table with the source, so puts into
   * that table are seen by both. The SapMessage is rebuilt through its copy constructor.
   * startTime, currentSimIndex and inputs are not copied and keep their defaults.
   */
  public Message(Message msg) {
    this.gid = msg.getGid();
    this.integrationServiceId = msg.getIntegrationServiceId();
    this.msg = msg.getMessage();
    this.nodeIndex = msg.getNodeIndex();
    // getIndex() returns connectorID, so the connector number is what gets copied.
    this.connectorID = msg.getIndex();
    this.method = msg.getMethod();
    this.procName = msg.getProcName();
    this.svcRoute = msg.getServiceRoute();
    this.isError = msg.isError();
    this.isEAIError = msg.isEAIError();
    this.syncType = msg.getSyncType();
    this.isSerial = msg.isSerial();
    this.isSend = msg.isSend();
    this.sqls = msg.getSqls();
    this.timeout = msg.getTimeout();
    this.currentIndex = msg.getCurrentIndex();
    this.tgtSvcId = msg.getTgtSvcId();
    this.tgtSysId = msg.getTgtSysId();
    this.isAsyncReturn = msg.isAsyncReturn();
    this.tempObjs = msg.getTempObjTable();
    this.sapMessage = new SapMessage(msg.sapMessage);
    this.e = msg.getE();
  }

  /**
   * @param tgtSysId
   *          The tgtSysId to set.
   */
  public void setTgtSysId(String tgtSysId) {
    this.tgtSysId = tgtSysId;
  }

  /**
   * @return Returns the tgtSysId.
   */
  public String getTgtSysId() {
    return tgtSysId;
  }

  public SQLOutput[] getSqls() {
    return sqls;
  }

  /**
   * @return Returns the message.
   */
  public byte[] getMessage() {
    return msg;
  }

  /**
   * @param nodeIndex
   *          The nodeIndex to set.
   */
  public void setNodeIndex(int nodeIndex) {
    this.nodeIndex = nodeIndex;
  }

  /**
   * @return Returns the nodeIndex.
   */
  public int getNodeIndex() {
    return nodeIndex;
  }

  /**
   * @param integrationServiceId
   *          The integrationServiceId to set.
   */
  public void setIntegrationServiceId(String integrationServiceId) {
    this.integrationServiceId = integrationServiceId;
  }

  /**
   * @param gid
   *          The gid to set.
   */
  public void setGid(String gid) {
    this.gid = gid;
  }

  /**
   * @param connectorId
   *          The connectorID to set.
   */
  public void setIndex(int connectorId) {
    this.connectorID = connectorId;
  }

  public String getGid() {
    return gid;
  }

  /**
   * @return Returns the procName.
   */
  public String getProcName() {
    return procName;
  }

  /**
   * Logs only at level 2 or higher. new String(msg) decodes with the platform default charset. The
   * error flags are set even when msg is null.
   */
  public void setErrMessage(byte[] msg) {
    if (msg != null) {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("Set Error Message :" + new String(msg));
      }
    } else {
      if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
        DefaultLogger.logN("Set Error Message fail: message is null");
      }
    }
    this.msg = msg;
    isError = true;
    isEAIError = true;
  }

  public boolean isEAIError() {
    return isEAIError;
  }

  public String getIntegrationServiceId() {
    return integrationServiceId;
  }

  public void setException(ISMException e) {
    this.e = e;
  }

  /**
   * @param svcRoute
   *          The svcRoute to set.
   */
  public void setServiceRoute(ServiceRoute svcRoute) {
    this.svcRoute = svcRoute;
  }

  public ServiceRoute getServiceRoute() {
    return svcRoute;
  }

  public void setMessage(byte[] message) {
    this.msg = message;
  }

  /**
   * @param isError
   *          The isError to set.
   */
  public void setError(boolean isError) {
    this.isError = isError;
  }

  public int getIndex() {
    return connectorID;
  }

  public int getMethod() {
    return method;
  }

  public void setMethod(int i) {
    method = i;
  }

  /**
   * @param timeout
   *          The timeout to set.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * @param currentIndex
   *          The currentIndex to set.
   */
  public void setCurrentIndex(int currentIndex) {
    this.currentIndex = currentIndex;
  }

  /**
   * @return Returns the currentIndex.
   */
  public int getCurrentIndex() {
    return currentIndex;
  }

  public ISMException getE() {
    return e;
  }

  public boolean isError() {
    return isError;
  }

  /**
   * @return Returns the timeout.
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * @return Returns the tgtSvcId.
   */
  public String getTgtSvcId() {
    return tgtSvcId;
  }

  /**
   * @param tgtSvcId
   *          The tgtSvcId to set.
   */
  public void setTgtSvcId(String tgtSvcId) {
    this.tgtSvcId = tgtSvcId;
  }

  /**
   * @return Returns the syncType.
   */
  public int getSyncType() {
    return syncType;
  }

  /**
   * @param syncType
   *          The syncType to set.
   */
  public void setSyncType(int syncType) {
    this.syncType = syncType;
  }

  /**
   * @return Returns the isSerial.
   */
  public boolean isSerial() {
    return isSerial;
  }

  /**
   * @param isSerial
   *          The isSerial to set.
   */
  public void setSerial(boolean isSerial) {
    this.isSerial = isSerial;
  }

  /**
   * @return Returns the isSend.
   */
  public boolean isSend() {
    return isSend;
  }

  /**
   * @param isSend
   *          The isSend to set.
   */
  public void setSend(boolean isSend) {
    this.isSend = isSend;
  }

  /**
   * 직렬서비스와 같이 여러번의 서비스를 수행하는 Interface ID에서 필요한 정보들을 담아 두는 곳
   * 
   * @param key
   * @param value
   */
  public void setTempObjects(Object key, Object value) {
    if (tempObjs == null) {
      tempObjs = new Hashtable();
    }

    tempObjs.put(key, value);
  }

  /**
   * 직렬서비스와 같이 여러번 서비스를 거칠때 입력된 정보를 수행중인 서비스를 통해 해당 정보들을 Return
   * 
   * @param key
   * @return
   */
  public Object getTempObjects(Object key) {
    if (tempObjs == null) {
      tempObjs = new Hashtable();
    }

    if (key != null) return tempObjs.get(key);
    else return null;
  }

  /**
   * @return the tempObjs
   */
  public Hashtable getTempObjTable() {
    return tempObjs;
  }

  /**
   * @param tempObjTable
   *          the tempObjs to set
   */
  public void setTempObjTable(Hashtable tempObjTable) {
    if (tempObjTable != null) {
      tempObjs = new Hashtable();
      tempObjs.putAll(tempObjTable);
    }
  }

  /**
   * DB에서 시뮬레이션으로 전환되었을 때 현재의 세팅 연결자 인덱스 반환
   * 
   * @return
   */
  public int getCurrentSimIndex() {
    return currentSimIndex;
  }

  /**
   * DB에서 시뮬레이션으로 전환되었을 때 현재의 세팅 연결자 인덱스 지정
   * 
   * @param currentSimIndex
   */
  public void setCurrentSimIndex(int currentSimIndex) {
    this.currentSimIndex = currentSimIndex;
  }

  public SapMessage getSAPMessage() {
    return sapMessage;
  }

  public void setSapMessage(SapMessage sapMessage) {
    this.sapMessage = sapMessage;
  }

  public void setInputs(Message inputs[]) {
    this.inputs = inputs;
  }

  public Message[] getInputs() {
    return this.inputs;
  }
}
