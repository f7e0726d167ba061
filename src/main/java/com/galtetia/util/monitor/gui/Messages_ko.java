/*
 * Korean counterpart of Messages, holding the same keys in the same order with Korean text. The
 * _ko suffix follows the ResourceBundle naming convention for a Korean locale variant. Lookup and
 * enumeration work exactly as in Messages. handleGetObject returns the key for a miss rather than
 * null, so ResourceBundle never falls back to a parent bundle. A key absent here therefore shows
 * as its raw name, not the default-language text.
 */
package com.galtetia.util.monitor.gui;

import com.galtetia.common.logger.DefaultLogger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

public class Messages_ko extends ResourceBundle {

  /**
   * Must stay index-aligned with values below and hold the same keys as Messages.
   */
  private static String[] names = new String[] {
    "type", "component", "threshold", "threshold type", "error component name"
  , "last updated", "host name", "recovered", "message", "clear.label"
  , "refresh.label", "host.label", "port.label", "add.label", "save.label"
  , "remove.label", "file.menu", "close.menu", "edit.menu", "vevent.menu"
  , "cevent.menu", "server.menu", "view.menu", "exit.menu", "listen.check"
  , "alert.label", "alert.A001", "alert.A002", "alert.A003", "alert.A006"
  , "alert.A007", "alert.A008", "alert.A009", "alert.A010", "alert.A011"
  , "alert.A012", "alert.A013", "alert.component.transaction", "alert.component.queue"
  , "alert.component.project", "alert.component.custom", "alert.component.service"
  , "alert.component.chanserv", "alert.component.connector", "alert.component.was"
  , "alert.info", "alert.warning", "alert.error"
  };

  private static String[] values = new String[] {
    "유형", "컴포넌트", "임계치", "임계치 유형", "오류 컴포넌트명"
  , "최종 갱신", "호스트명", "복구여부", "메시지", "지우기"
  , "갱신", "호스트", "포트", "추가", "저장"
  , "삭제", "파일", "닫기", "편집", "이벤트보기"
  , "이벤트구성", "서버구성", "보기", "종료", "수신."
  , "이벤트", "디퍼드 서비스 모니터. 디퍼드 작업이 run 상태이지만, 작업이 수행되지 않는 오류"
  , "큐 모니터. 큐 이벤트 건수가 임계치를 초과한 오류"
  , "큐 모니터. 큐의 이벤트가 임계치 시간 이상 처리되지 않는 오류."
  , "시스템 모니터. 룰에 등록된 시스템 연결 장애."
  , "서비스 모니터. 온라인/배치/디퍼드 서비스 실패 오류"
  , "프로젝트 모니터. 프로젝트 장애"
  , "Berv 모니터. BSERV 장애"
  , "트랜잭션 모니터. 트랜잭션이 임계치 이상 처리되지 않는 오류"
  , "채널서버 모니터. 채널 서버 데이터 파일 크기가 임계치를 초과하는 오류"
  , "소스 커넥터 모니터. 소스 커넥터가 중지된 오류"
  , "WAS 수신 헬스 모니터. WAS 수신 시스템 헬스체크 오류"
  , "트랜잭션", "큐", "프로젝트", "기타", "서비스"
  , "채널서버", "커넥터", "WAS"
  , "정보", "주의", "오류"
  };

  @Override
  public Enumeration getKeys() {
    Hashtable ret = new Hashtable();
    for (int i = 0; i < names.length; i++) {
      ret.put(names[i], values[i]);
    }

    return ret.keys();
  }

  @Override
  protected Object handleGetObject(final String key) {
    for (int i = 0; i < names.length; i++) {
      if (names[i].equals(key)) {
        return values[i];
      }
    }

    // Returning the key instead of null ends the lookup here, so no parent bundle is consulted.
    DefaultLogger.logE("key [" + key + "] not found");
    return key;
  }
}
