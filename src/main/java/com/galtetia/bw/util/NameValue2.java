package com.galtetia.bw.util;

/**
   Name과 Value를 세트로 가지고 있는 class ( Name과 Value는 대응된다.)
*/
public
final
class NameValue2 {

    /**
     * A public mutable pair with no checks; either field may be null.
     */
    public String name;
    public Object value;

}
