/*
 * Reads a domain list file of "id=file" lines, then for each listed domain file asks the subclass
 * to load its properties (load) and build a naming Context from them (makeContext). Each built
 * Context is wrapped in a Domain tagged with its numeric id and a local flag. loadDomain drives
 * the whole path: loadDomainList parses the list into file names, ids and the local id, then the
 * entries are handled in list order. A domain whose Context cannot be built is dropped, a
 * RouteException from load aborts the whole call, and an empty result is itself an error. The
 * static domainCount is shared by all loaders and is overwritten on each call.
 */
package com.galtetia.common.route.domain;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.route.exception.RouteException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.Context;

/**
 * The abstract class which loads Context.
 * The subclass of this class must implement 
 * the method to load properties from the domain configuration file and 
 * the method to make the InitialContext.
 */
public abstract class DomainLoader {
    
    /**
     * Constructor.
     * Only subclass of {@link DomainLoader} can instantiate this class.
     */
    public DomainLoader() {
    }
    
    /**
     * number of domains.
     */
    public static int domainCount = 0;
    
    /**
     * Implemented by the subclass.
     * Loads the properties of one domain from its configuration file.
     * @return HashMap properties for creating the initial context
     * @param domainFileName
     * @throws RouteException 
     */
    public abstract HashMap load(String domainFileName) throws RouteException;
    
    /**
     * subclass must implement this method.
     * @return Context
     * @param table
     * @throws RouteException 
     */
    public abstract Context makeContext(HashMap table) throws RouteException;
    
    /**
     * 指定されたドメインリストファイルのドメイン数分、ドメイン情報を読み込みます.
     * 
     * @param listFileName
     * @param iface
     * @param data
     * @throws RouteException
     * @return com.galtetia.common.route.domain.Domain
     */
    public Domain[] loadDomain
    	(String listFileName, String iface, Object data)
    	throws RouteException {
        
        // A single variable is reused across iterations; each successful pass builds a new Domain
        // and adds it to dlist, so earlier entries are not overwritten.
        Domain rd = null;
        // The names and ids arrays come from the same parsed lines in the same order, so names[i]
        // is the file for ids[i].
        DomainList domList = loadDomainList(listFileName);
        String[] domains = domList.getNames();
        int[] ids = domList.getIds();
        if(domains != null){
            domainCount = domains.length;
        }
        ArrayList dlist = new ArrayList();
        
        for (int i=0; domains != null && i<domains.length; i++) {
            String domainFilePath = Common.replaceEnv(domains[i]);
            try {
                HashMap emap = load(domainFilePath);
                Context iniCon = null;
                // Any exception from makeContext, a RouteException included, is only logged and
                // leaves iniCon null, so that domain is skipped instead of failing the whole load.
                try{
                    iniCon = makeContext(emap);
                }catch(Exception e){
                    DefaultLogger.logE(e, "failed to make context");
                }
                if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
                    // When iniCon is null, calling toString throws a NullPointerException, which
                    // the inner catch logs; logging problems never stop the loop.
                    try{
                        DefaultLogger.logN("Context : [" + iniCon.toString() + "]" + iniCon.getNameInNamespace());
                    }catch(Exception e){ 
                        DefaultLogger.logE(e, e.getMessage());
                    }
                }
                boolean isLocal = false;
                // A domain is local when its id equals the value of the list's "local" line; with
                // "local=2", only the entry whose id is 2 gets true.
                if(domList.localId == ids[i]){
                    isLocal = true;
                }
                
                if(iniCon != null){
                    rd = new Domain(emap, iniCon,
                                    iface,
                                    data, isLocal);
                    rd.setId(ids[i]);
                    dlist.add(rd);
                }

            } catch(RouteException re) {
                String key[] = ExUtil.params("domain info", domainFilePath);
                throw new RouteException(
                	ErrorCode.ONL_ROUTE_LOAD_FAIL,
                    ErrorMessage.getMessage(
                	ErrorCode.ONL_ROUTE_LOAD_FAIL, key),
                    key,
                    re);
            }
        }
        // This is reached when every Context failed or the list held only a "local" line, so
        // callers always get at least one Domain or an exception.
        if(dlist.size() == 0){
            throw new RouteException(ErrorCode.ONL_ROUTE_NO_DOMAIN,
                ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_NO_DOMAIN));
        }
        return (Domain[])dlist.toArray(new Domain[0]);
    }
    
    /**
     * loadDomainList reads list of subdomain from configuration file.
     * @param domainListFileName
     * @return DomainList
     */
    private DomainList loadDomainList(String domainListFileName) throws RouteException {
        
        // Kept outside the try so the finally block can close it whichever way the method exits.
        BufferedReader reader = null;
        
        Vector vector = new Vector();
        if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE){
            DefaultLogger.logV("load domaimn list from domain list file[" + domainListFileName + "]");
        }
        try{
            reader = new BufferedReader(new FileReader(domainListFileName));
            String line = null;
            while((line = reader.readLine()) != null){
                if(line.trim().startsWith("#")){
                    continue;
                }
                if(line.trim().length() <= 0){
                    continue;
                }
                // For "1 = /conf/d1.xml" the parts are "1 " and " /conf/d1.xml", which are trimmed
                // to "1" and "/conf/d1.xml". A line with no "=" is skipped, and for "1=a=b" only
                // "a" is kept.
                String[] parts = line.split("=");
                if(parts.length < 2){
                    continue;
                }
                parts[0] = parts[0].trim();
                parts[1] = parts[1].trim();
                vector.add(parts);
            }
            String tokens[][] = new String[vector.size()][2];
            for(int i=0;i<vector.size();i++){
                tokens[i] = (String[])vector.get(i);
            }
            String localKey = null;
            ArrayList dlist = new ArrayList();
            ArrayList keys = new ArrayList();
            for(int i=0;i<tokens.length;i++){
                // The "local" key names the local domain id, and a later "local" line replaces an
                // earlier one. Every other left-hand side is a domain id and its right-hand side a
                // domain file name; repeated ids are all kept.
                if(tokens[i][0].equals("local")){
                    localKey = tokens[i][1];
                }else{
                    dlist.add(tokens[i][0]);
                    keys.add(tokens[i][1]);
                }
            }
            int[] ids = new int[dlist.size()];
            for(int i=0;i<ids.length;i++){
                // An id such as "x" in "x=/conf/d.xml" fails parseInt and ends the load with
                // ONL_ROUTE_COMMON.
                try{
                    ids[i] = Integer.parseInt((String)dlist.get(i));
                }catch(NumberFormatException ne){
                    String[] key = ExUtil.params("In domain list, key '"
                    	+ (String)dlist.get(i) + "' is not integer", domainListFileName);
                    throw new RouteException(
                        ErrorCode.ONL_ROUTE_COMMON,
                        ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_COMMON, key),
                        key);
                }
            }
            // Without any "local" line, localKey is still null, parseInt throws
            // NumberFormatException, and the handler below reports the key as 'null'.
            try{
                return new DomainList(
                    this,
                    (String[])keys.toArray(new String[0]),
                    ids,
                    Integer.parseInt(localKey));
            }catch(NumberFormatException ne){
                String[] key = ExUtil.params("In domain list, key '"
                    + localKey + "' is not integer", domainListFileName);
                throw new RouteException(
                    ErrorCode.ONL_ROUTE_COMMON,
                    ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_COMMON, key),
                    key);
            }
        }catch(FileNotFoundException e){
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // report the distinct ONL_ROUTE_NO_FILE code.
            DefaultLogger.logE(e, e.getMessage());
            String key[] = ExUtil.params("domain list", domainListFileName);
            throw new RouteException(
            	ErrorCode.ONL_ROUTE_NO_FILE,
                ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_NO_FILE, key),
                key,
                e);
        }catch(IOException e){
            // Any other read failure is reported as ONL_ROUTE_LOAD_FAIL for the list file.
            DefaultLogger.logE(e, e.getMessage());
            String key[] = ExUtil.params("domain list", domainListFileName);
            throw new RouteException(
            	ErrorCode.ONL_ROUTE_LOAD_FAIL,
                ErrorMessage.getMessage(ErrorCode.ONL_ROUTE_LOAD_FAIL, key),
                key,
                e);
        }finally{
            // Errors from close are swallowed so they cannot replace the result or the exception
            // already on its way out.
            try{
                if(reader != null){
                    reader.close();
                }
            }catch(Exception e){ }
        }
    }
}
