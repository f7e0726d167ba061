/*
 * Holds a text, label and enabled flag; the constructor ignores its manager argument.
 */
package com.galtetia.deferred.manager;

final class ProcessInfo {

    public String text;
    public String label;    
    public boolean enabled;
    ProcessInfo(DeferredManager dm){
        
    }
}
