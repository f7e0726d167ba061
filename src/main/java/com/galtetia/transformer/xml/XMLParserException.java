/*
 * Unchecked exception for parse failures, holding a message and optionally the exception that
 * caused it.
 */
package com.galtetia.transformer.xml;

public class XMLParserException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    
    public XMLParserException(String message) {
        super(message);
    }
    
    public XMLParserException(String message, Exception parent) {
        super(message, parent);
    }
}
