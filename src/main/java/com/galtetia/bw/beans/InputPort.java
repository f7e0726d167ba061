/*
 * A serializable holder for one input port of a process component, with a protocol link, a
 * repository id and a transaction attribute, each set and read through plain accessors with no
 * checks.
 */
package com.galtetia.bw.beans;

import java.io.Serializable;

public class InputPort implements Serializable 
{
    private String _repositoryId;
    private String _protocolLink;
    private String _transAttribute;
    
    public void setProtocolLink(String pl)
    {
        _protocolLink = pl;
    }
    
    public void setRepositoryId(String repos)
    {
        _repositoryId = repos;
    }
    
    public void setTransAttribute(String tranatt)
    {
        _transAttribute = tranatt;
    }
    
    public String getRepositoryId()
    {
        return _repositoryId;
    }
    
    public String getTransAttribute()
    {
        return _transAttribute;
    }
    
    public String getProtocolLink()
    {
        return _protocolLink;
    }
}
