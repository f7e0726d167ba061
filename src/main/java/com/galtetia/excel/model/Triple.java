package com.galtetia.excel.model;

/**
 * 3개 쌍의 문자열 컨테이너
 */
public final class Triple {
    /**
     * Fields start empty, so reads never return null by default.
     */
    public String first = "";

    public String second = "";

    public String third = "";
}
