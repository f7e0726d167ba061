package com.galtetia.excel.loader;

/**
 * id 생성에 필요한 데이터를 저장하기 위한 클래스
 */
public final class SequenceParams {
  /** DB에서 구해오는 쿼리 */
  public String maxQuery;

  /** 직전에 생성된 시퀀스 */
  public int current;

  /** 시퀀스 자리수 */
  public int width;

  /** DB로부터 시퀀스 최대값을 구해왔는지의 여부 */
  public boolean loaded;

  /** ID 생성 조건의 접두사(고정) */
  public String prefix;

  /** ID 생성 조건 중 중개(가변) */
  public String middle;

  /** ID 생성 조건의 접미사(고정) */
  public String suffix;
}
