/*
 * Holds an error code and its message text; the loader argument is not stored.
 */
package com.galtetia.util;

final class ErrorMessage2 {
    
    int     code;
    String  message;
    
    public ErrorMessage2(ErrorMessageLoader loader, int code, String msg) {
        this.code       = code;
        this.message    = msg;
    }
        
}
