package com.galtetia.common.message;

import com.galtetia.common.exception.ISMException;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.servicemap.ServiceRoute;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 엔진에서 사용하는 메시지 객체
 * 
 */

public class CopyOfMessage implements Serializable {
  private static final long serialVersionUID                  = 1L;

  // 메시지의 rule id 로 초기화
  private String            ruleID;
  // 메시지의 바이너리 데이터
  private byte[]            message;
  // 수신부에서 메시지를 처리하기 위한 중개 프로세서 이름
  private String            procName;
  private String            svcCode;
  // 현재 내부 flow 에서의 노드 인덱스
  private int               nodeIndex;
  // 메시지의 헤더길이 바이트기준
  private int               headerLength;
  // 메시지를 구별한 구별키
  private String            gid;
  private String            parserName;
  // 해당 ServiceRouteRule 의 connector NO
  private int               index;
  // 통신 방법
  private int               method;
  // request/response
  private boolean           isRequest                         = true;
  // 오류 여부
  private boolean           isError                           = false;
  // 해당 오류내용을 발생시킨것이 ism 일경우 true
  private boolean           isEAIError                        = false;
  // ism exception
  private ISMException      e;
  // fail over에서 사용할 timeout 값
  private int               timeout                           = -1;
  private Service           service;
  private IntegrationService iSvc;
  // 서비스 라우팅 정보
  private ServiceRoute      svcRoute;
  private ServiceTemplete   svcTemplete;
  // getString() 에서 만드는 출력 줄 목록
  private ArrayList         list;
  // 현재 작성중인 출력 줄
  private String            str                               = "";
  // 출력 줄을 채우기 위한 공백
  private String            space                             = "                                                                                                                                  ";

  // 메시지를 읽기 좋게 포멧팅
  private void make(String key, String val) {
    String tmp = key + " [" + val + "] ";

    // A fresh row starts with the left border "| ".
    if (str.length() == 0) {
      str += "| ";
    }

    // A cell longer than 129 cannot share a row. The current row is padded and emitted, then the
    // cell goes on its own row without padding.
    if (tmp.length() > 129) { // 메시지 값이 너무 긴 상태
      str += space.substring(0, 129 - str.length()) + "|";
      list.add(str);
      list.add("| " + tmp + " |");
      str = "| ";
      return;
    }

    if (str.length() > 129) {
      list.add("| " + str + " |");
      str = "| " + tmp;
      return;
    }

    // If the cell does not fit, the current row is padded to 129 and closed, and the cell starts
    // the next row. Example: a row of 120 plus a 15-char cell gives 135, which is over 129.
    if (str.length() + tmp.length() > 129) {
      str += space.substring(0, 129 - str.length()) + "|";
      list.add(str);
      str = "| " + tmp;
      return;
    }

    str += tmp;
  }

  // 마지막 줄을 채워 목록에 추가
  private void finish() {
    if (str.length() > 129) {
      list.add(str + " |");
      return;
    }
    str += space.substring(0, 129 - str.length()) + "|";
    list.add(str);
  }

  // 메시지 정보를 표 형태의 문자열로 반환
  public String getString() {
    list = new ArrayList();
    list.add("\n+--------------------------------------------------------------------------------------------------------------------------------+");
    make("ruleID", ruleID);
    make("svcCode", svcCode);
    make("index", String.valueOf(index));
    make("method", String.valueOf(method));
    make("procName", procName);
    make("parserName", parserName);
    make("gid", gid);
    make("service", (service != null ? service.getId() : "not defined"));
    make("routingMap", (svcRoute != null ? String.valueOf(svcRoute.getServiceMappingRuleId()) : "not defined"));
    make("isRequest", String.valueOf(isRequest));
    make("isError", String.valueOf(isError));
    make("isEAIError", String.valueOf(isEAIError));
    make("Exception", (e != null ? e.getMessage() : ""));
    finish();
    list.add("+--------------------------------------------------------------------------------------------------------------------------------+");

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < list.size(); i++) {
      sb.append((String) list.get(i)).append("\n");
    }

    return sb.toString();
  }

  /**
   * Keeps the given array itself rather than a copy, so later changes to it show through
   * getMessage().
   */
  public CopyOfMessage(byte[] msg, String procName) {
    this.message = msg;
    this.procName = procName;
  }

  /**
   * Copies field by field. The byte array, exception, service and route are shared with the
   * source, not duplicated. iSvc and svcTemplete are not copied and stay null in the new object.
   */
  public CopyOfMessage(CopyOfMessage copy) {
    this.ruleID = copy.getRuleID();
    this.message = copy.getMessage();
    this.procName = copy.getProcName();
    this.svcCode = copy.getSvcCode();
    this.nodeIndex = copy.getNodeIndex();
    this.headerLength = copy.getHeaderLength();
    this.gid = copy.getGid();
    this.parserName = copy.getParserName();
    this.index = copy.getIndex();
    this.method = copy.getMethod();
    this.isRequest = copy.isRequest();
    this.isError = copy.isError();
    this.isEAIError = copy.isEAIError();
    this.e = copy.getException();
    this.timeout = copy.getTimeout();
    this.service = copy.getService();
    this.svcRoute = copy.getServiceRoute();
  }

  public ServiceRoute getServiceRoute() {
    return svcRoute;
  }

  public void setRuleID(String ruleID) {
    this.ruleID = ruleID;
  }

  public void setMessage(byte[] message) {
    this.message = message;
  }

  /**
   * Replaces the payload and marks the message as an engine-side error. Both flags stay set until
   * changed through setError.
   */
  public void setErrMessage(byte[] message) {
    this.message = message;
    isError = true;
    isEAIError = true;
  }

  public boolean isEAIError() {
    return isEAIError;
  }

  /**
   * @return Returns the ruleID.
   */
  public String getRuleID() {
    return ruleID;
  }

  /**
   * @return Returns the message.
   */
  public byte[] getMessage() {
    return message;
  }

  /**
   * @return Returns the procName.
   */
  public String getProcName() {
    return procName;
  }

  /**
   * @return Returns the svcCode.
   */
  public String getSvcCode() {
    return svcCode;
  }

  /**
   * @param svcCode
   *          The svcCode to set.
   */
  public void setSvcCode(String svcCode) {
    this.svcCode = svcCode;
  }

  public Service getService() {
    return service;
  }

  public void setService(Service service) {
    this.service = service;
  }

  /**
   * @return Returns the index.
   */
  public int getIndex() {
    return index;
  }

  /**
   * @param index
   *          The index to set.
   */
  public void setIndex(int index) {
    this.index = index;
  }

  public int getMethod() {
    return method;
  }

  public void setMethod(int i) {
    method = i;
  }

  public String getGid() {
    return gid;
  }

  public void setGid(String gid) {
    this.gid = gid;
  }

  public boolean isRequest() {
    return isRequest;
  }

  public void setRequest(boolean isRequest) {
    this.isRequest = isRequest;
  }

  public boolean isError() {
    return isError;
  }

  public void setError(boolean isError) {
    this.isError = isError;
  }

  public String getParserName() {
    return parserName;
  }

  public void setParserName(String parserName) {
    this.parserName = parserName;
  }

  public void setException(ISMException e) {
    this.e = e;
  }

  public ISMException getException() {
    return e;
  }

  /**
   * @return the timeout
   */
  public int getTimeout() {
    return timeout;
  }

  /**
   * @param timeout
   *          the timeout to set
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * @return the nodeIndex
   */
  public int getNodeIndex() {
    return nodeIndex;
  }

  /**
   * @param nodeIndex
   *          the nodeIndex to set
   */
  public void setNodeIndex(int nodeIndex) {
    this.nodeIndex = nodeIndex;
  }

  /**
   * @return the headerLength
   */
  public int getHeaderLength() {
    return headerLength;
  }

  /**
   * @param headerLength
   *          the headerLength to set
   */
  public void setHeaderLength(int headerLength) {
    this.headerLength = headerLength;
  }

  /**
   * 전문의 헤더 부분을 반환
   * 
   * @return byte[]
   */
  public byte[] getHeader() {
    byte[] ret = new byte[headerLength];
    if (message.length >= headerLength) {
      System.arraycopy(message, 0, ret, 0, headerLength);
    }

    return ret;
  }

  /**
   * 전문의 몸체부분을 반환
   * 
   * @return byte[]
   */
  public byte[] getBody() {
    byte[] ret = null;
    if (message.length >= headerLength) {
      ret = new byte[message.length - headerLength];
      System.arraycopy(message, headerLength, ret, 0, message.length - headerLength);
    }
    return ret;
  }

  public ServiceTemplete getServiceTemplete() {
    return svcTemplete;
  }

  /**
   * @param svcRoute
   *          The svcRoute to set.
   */
  public void setServiceRoute(ServiceRoute svcRoute) {
    this.svcRoute = svcRoute;
  }

  /**
   * @return Returns the iSvc.
   */
  public IntegrationService getISvc() {
    return iSvc;
  }

  public void setServiceTemplete(ServiceTemplete template) {
    this.svcTemplete = template;
  }
}
