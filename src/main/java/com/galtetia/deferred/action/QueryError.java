package com.galtetia.deferred.action;

import java.io.Serializable;

/**
 * Serializable record of a single query failure, holding the row, the previous row, the column, a
 * message, a type and the exception.
 */
public class QueryError implements Serializable
{

    /**
     * Fixed version number, so serialized instances stay readable while the field layout is kept
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    private String _columnName;
    private String _errorMessage;
    private short _errorType;
    /**
     * Instances carry the exception when serialized, so that exception must itself be serializable
     * or serialization fails.
     */
    private Exception _exception;
    private String _previousRowId;
    private String _rowId;


    /**
     * Return column name if error occured in a column
     * 
     * @return String
     */
    public String getColumnName()
    {
        // Null when the error was not tied to a column or the column was never set.
        return _columnName;
    }


    /**
     * Return error message
     * 
     * @return String
     */
    public String getErrorMessage()
    {
        return _errorMessage;
    }


    /**
     * Return error type
     * 
     * @return short
     */
    public short getErrorType()
    {
        // Defaults to 0 when setErrorType was never called.
        return _errorType;
    }


    /**
     * Returns exception
     * 
     * @return Exception
     */
    public Exception getException()
    {
        return _exception;
    }


    /**
     * Returns previous row Id
     * 
     * @return String
     */
    public String getPreviousRowId()
    {
        // Lets a failure be located relative to the row processed before it.
        return _previousRowId;
    }


    /**
     * Get row Id
     * 
     * @return String
     */
    public String getRowId()
    {
        return _rowId;
    }


    /**
     * set column name
     * 
     * @param string
     */
    public void setColumnName( String string )
    {
        _columnName = string;
    }


    /**
     * Set error message
     * 
     * @param string
     */
    public void setErrorMessage( String string )
    {
        _errorMessage = string;
    }


    /**
     * Set error type
     * 
     * @param i
     */
    public void setErrorType( short i )
    {
        _errorType = i;
    }


    /**
     * Sets exception
     * 
     * @param exception
     */
    public void setException( Exception exception )
    {
        _exception = exception;
    }


    /**
     * Set previous Id
     * 
     * @param string
     */
    public void setPreviousRowId( String string )
    {
        _previousRowId = string;
    }


    /**
     * Set row Id
     * 
     * @param string
     */
    public void setRowId( String string )
    {
        _rowId = string;
    }
}
