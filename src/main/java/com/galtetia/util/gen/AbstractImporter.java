/*
 * Reads a system's applications and servers from the rule database and builds DOM elements that
 * mirror rows of the rule tables (application, server, system, service, data structure, message
 * fields). Subclasses call connect first, because getSystem works through db and the ID generators
 * query _conn, and call close at the end. Each registerAs method appends table-named elements
 * under a caller-supplied root, and each child column carries a type attribute and an iskey flag
 * through createElement. New IDs come from getMax: the largest numeric suffix already in the table
 * plus a per-instance counter, so repeated calls within one importer get successive IDs even
 * before anything is saved. Subclasses supply the import, save and search steps.
 */
package com.galtetia.util.gen;

import com.galtetia.common.Common;
import com.galtetia.common.database.CommonDatabase;
import com.galtetia.common.database.DBCommon;
import com.galtetia.common.database.DatabaseFactory;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.XMLUtil;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.application.SAPApplication;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.system.ApplicationInfo;
import com.galtetia.rule.loader.dao.system.AppSystemDAO;
import com.galtetia.rule.loader.dao.system.ApplicationDAO;
import com.galtetia.rule.loader.dao.system.ApplicationInfoDAO;
import com.galtetia.rule.loader.dao.system.SAPApplicationDAO;
import com.galtetia.rule.loader.dao.system.ServerDAO;
import com.galtetia.util.Utility;
import com.galtetia.w.datastructure.WComplex;
import com.galtetia.w.datastructure.WElement;
import com.galtetia.w.datastructure.WSimple;
import com.galtetia.w.datastructure.DataValue;
import com.galtetia.w.service.WService;
import com.galtetia.w.system.WApplication;
import com.galtetia.w.system.WServer;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *  generator에서 사용하는 공통 함수/작업
 *
 *  ruleXML 파일을 생성하는데 필요한 작업등을 수행
 *
 *  주요 작업 : db 연결/닫기
 *  세부 작업 : 대상 시스템 설정 및 참조 작업
 */
public abstract class AbstractImporter {
    /**
     * System loaded by getSystem; its ApplicationInfo array is also attached to it.
     */
    protected AppSystem _target;
    /**
     * Filled by getSystem, one entry per ApplicationInfo, in the same order as _servers.
     */
    protected Application [] _apps;
    /**
     * Parallel to _apps: _servers[i] is the server named by the i-th ApplicationInfo's server id.
     */
    protected Server[] _servers;
    protected String interfaceID;
    /**
     * Written into each generated column element's type attribute to mark its value as a string.
     */
    private static String STRING_TYPE = "java.lang.String";
    private static String DATE_TYPE = "java.sql.Date";
    private static String NUMBER_TYPE = "java.math.BigDecimal";
    /**
     * APPLICATIONTYPE value written for every application built by registerAsApplication.
     */
    private static String WEB_APP = "W";
    /**
     * Compared with WService.getServiceType() in registerAsService to choose the WEBSERVICE
     * branch.
     */
    protected static String SERVICE_WS = "W";
    /**
     * Service type that selects the SAPSERVICE branch in registerAsService.
     */
    protected static String SERVICE_SAP = "P";
    /**
     * Value written to LASTUPDATEUSER in every generated table element.
     */
    private static String ISM_USER="ism";

    /**
     * RULESTATUS value given to every row built here.
     */
    private static String DEFAULT_RULE_STATUS = "P";
    private static String DEFAULT_INTERFACE_TYPE = "I";
    private static String DEFAULT_SEND_RECEIVE_TYPE = "S";

    private static String LB_ROUND_ROBIN = "R";
    private static String USE_HEALTH = "Y";
    private static String USE_AUTO_RECOVERY="Y";
    private static String APP_IS_MASTER="Y";
	/**
	 * HEALTHCHECKSTATUS written into the APPLICATIONINFO row built by registerAsSystem.
	 */
	private static String APP_HEALTH_RUNNING = "R";

    /**
     * DATASTRUCTURETYPE value for every DATASTRUCTURE row built here.
     */
    private static String XML_DS="2";
    /**
     * Values for the datatype parameter of the data-structure builders, matching their 1 (input)
     * and 2 (output) documentation.
     */
    protected static int INPUT_DATA=1;
    protected static int OUTPUT_DATA=2;
    /**
     * Raw JDBC connection taken from db in connect; getMax runs its ID queries on it.
     */
    private Connection _conn;
    protected CommonDatabase db;
    private DBCommon ruleDB;

    /**
     * db에 연결함
     *
     * @exception Exception 접속 실패 시 발생
     */
    protected void connect()
            throws Exception{
        // connect DB
        ruleDB = Common.getResourceDB(Common.getProperty("rule.db.resource"));

        // The database implementation is chosen by the resource's _DB_TYPE.
        db = DatabaseFactory.getDatabase(ruleDB._DB_TYPE, ruleDB, false);
        db.init(ruleDB);
        db.connect();
        // Throws only when the database reports both that it is not connected and that it holds a
        // stored exception; otherwise the method continues and takes whatever connection db
        // returns.
        if (!db.isConnected() && db.getException() != null) {
            throw db.getException();
        }
        // Must be set before any registerAs method that generates an ID, because getMax uses this
        // connection directly.
        _conn=db.getConnection();
   }

    /**
     *  db 접속을 종료함
     */
   protected void close() {
       // Safe to call before connect or after a failed connect, since db stays null until the
       // factory returns.
       if( db != null ) {
           db.close();
       }
   }

   /**
    *  대상 시스템을 설정하는 함수
    *
    *  @param  systemId 시스템을 구분하는 id
    * @exception ISMException ISM 시스템에서 사용하는 exception처리
    */
   public void getSystem( String systemId ) throws ISMException  {
	    // Requires connect to have run, since every DAO here is built on db.
	    try{
            //  Application System 정보 취득
	        AppSystemDAO appSystemDAO = new AppSystemDAO(db);
            // The system record is fetched first so that the ApplicationInfo list read next can be
            // attached to it.
            _target = appSystemDAO.getSystem(systemId);

			//  시스템에 포함된 App 정보 조회
            ApplicationInfoDAO appInfoDAO = new ApplicationInfoDAO( db );
            // Each ApplicationInfo pairs an application id with a server id; these pairs decide
            // the size and order of _apps and _servers.
            ApplicationInfo [] appInfos = appInfoDAO.getApp( systemId  );
            // 참조용
            _target.setAppInfos(appInfos);
            // Both arrays are sized from the same info list so index i refers to the same pairing
            // in each.
            _apps = new Application[appInfos.length];
            _servers = new Server[appInfos.length];

            //  Application 정보 취득
            for( int i = 0 ; i < appInfos.length ; i++ ) {
                // A new DAO is built on each pass; all of them share the same db.
                ApplicationDAO appDAO = new ApplicationDAO(db);
                _apps[i] = appDAO.getApp( appInfos[i].getAppId()  );

				// Application Type 별로 기본 정보 이외의 정보 취득
                int appType = _apps[i].getApplicationType();
                // Only SAP applications get the extra SAP details; other types keep just the base
                // Application fields.
                if( _apps[i].getApplicationType() == Constants.SAP_APP ) {
                    SAPApplicationDAO sapDAO = new SAPApplicationDAO(db);
                    SAPApplication sapApp = sapDAO.getApp(appInfos[i].getAppId());
                    _apps[i].setSAPApplication( sapApp );
                }
				// Server 정보 취득
                ServerDAO serverDAO = new ServerDAO(db);
                // The server is looked up by the info entry's server id, not by anything read from
                // the application.
                _servers[i] = serverDAO.getApp( appInfos[i].getSvrId()  );
            }
        } catch(SQLException sqle) {
            // Only SQLException is wrapped; it becomes an ISMException with DB_FETCH_DATA_ERROR
            // and the original as cause, and the fields may then be partly filled.
            throw new ISMException( ErrorCode.DB_FETCH_DATA_ERROR, "failed to get system information", sqle );
        }
   }

    /**
     * reference java object를 실제 sql 명령에 필요한 application정보로 변경함
     *
     *  @param  xmlDocument 생성할 document
     *  @param  root 등록할 위치
     *  @param  app 등록할 application reference
     *  @return 생성된 application id
     */
    public String registerAsApplication( Document xmlDocument, Element root, WApplication app ) {
        // The APPLICATION container element takes no type, key flag or text; the column elements
        // below are its children.
        Element dom = createElement( xmlDocument, root, "APPLICATION", null, null, null );
        // Allocates the next free W-prefixed ID; see getMax for how it is derived.
        String appID = createApplicationId();

        // APPLICATIONID and VERSION are flagged iskey="true"; the remaining columns are "false".
        createElement( xmlDocument, dom, "APPLICATIONID", STRING_TYPE, "true", appID );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
        createElement( xmlDocument, dom, "APPLICATIONNAME", STRING_TYPE, "false", app.getName()  );
        // The description column repeats the application name.
        createElement( xmlDocument, dom, "APPLICATIONDESC", STRING_TYPE, "false", app.getName() );
        // The port number is turned into text by string concatenation.
        createElement( xmlDocument, dom, "PORTNUMBER", NUMBER_TYPE, "false", app.getPort()+""  );
        createElement( xmlDocument, dom, "APPLICATIONTYPE", STRING_TYPE, "false", WEB_APP  );
        createElement( xmlDocument, dom, "APPUSERID", STRING_TYPE, "false", app.getUserid()  );
        try {
            // The password column is written only for a non-blank password, so an empty or
            // whitespace-only password leaves APPUSERPWD out.
            if( app.getPassword() != null && app.getPassword().trim().length() > 0 ){
                // The stored value is the password after SeedManager.applPassword with the "e"
                // argument; if that throws, the error is logged and the element is skipped while
                // the rest of the application is still built.
                createElement( xmlDocument, dom, "APPUSERPWD", STRING_TYPE, "false", SeedManager.applPassword("e",app.getPassword()));
            }
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to encrypt password");
        }
        // Only the calendar date is kept, in yyyy-MM-dd form.
        createElement( xmlDocument, dom, "LASTUPDATETIME", DATE_TYPE, "false", Utility.formatDate("yyyy-MM-dd", new Date())  );
        try {
            // Records the local host name; if it cannot be resolved the error is logged and
            // LASTUPDATEIP is omitted instead of aborting the build.
            createElement( xmlDocument, dom, "LASTUPDATEIP", STRING_TYPE, "false", InetAddress.getLocalHost().getHostName() );
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get host name");
        }
        createElement( xmlDocument, dom, "LASTUPDATEUSER", STRING_TYPE, "false", ISM_USER  );
        createElement( xmlDocument, dom, "RULESTATUS", STRING_TYPE, "false", DEFAULT_RULE_STATUS  );

        // Callers pass this ID on, for example to registerAsSystem, to link the application into a
        // system.
        return appID;
    }

    /**
     * reference java object를 실제 sql 명령에 필요한 server 정보로 변경함
     *
     *  @param  xmlDocument 생성할 document
     *  @param  root 등록할 위치
     *  @param  svr 등록할 server reference
     *  @return 생성된 server id
     */
     public String registerAsServer( Document xmlDocument, Element root, WServer svr ) {
        // Builds a SERVER row in the same layout as registerAsApplication: key columns first, then
        // name, IP and the common audit columns.
        Element dom = createElement( xmlDocument, root, "SERVER", null, null, null );
        // S-prefixed ID with a three-wide numeric part, derived by getMax from existing server IDs
        // plus the SERVER counter.
        String svrID = createServerId();

        createElement( xmlDocument, dom, "SERVERID", STRING_TYPE, "true", svrID );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
        createElement( xmlDocument, dom, "SERVERNAME", STRING_TYPE, "false", svr.getName()  );
        // The description column repeats the server name.
        createElement( xmlDocument, dom, "SERVERDESC", STRING_TYPE, "false", svr.getName() );
        createElement( xmlDocument, dom, "IPADDRESS", STRING_TYPE, "false", svr.getIp()  );
        createElement( xmlDocument, dom, "LASTUPDATETIME", DATE_TYPE, "false", Utility.formatDate("yyyy-MM-dd", new Date())  );
        try {
            // A host-name lookup failure is logged and LASTUPDATEIP is left out; the SERVER
            // element is still returned.
            createElement( xmlDocument, dom, "LASTUPDATEIP", STRING_TYPE, "false", InetAddress.getLocalHost().getHostName() );
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get host name");
        }
        createElement( xmlDocument, dom, "LASTUPDATEUSER", STRING_TYPE, "false", ISM_USER  );
        createElement( xmlDocument, dom, "RULESTATUS", STRING_TYPE, "false", DEFAULT_RULE_STATUS  );

        // Returned so the caller can pass it to registerAsSystem together with the application ID.
        return svrID;
    }

    /**
     *  cirtical한 정보인 APPSYSTEM 테이블을 위한 정보등록
     *
     *  @param	xmlDocument 생성할 document
     *  @param	root 등록할 위치
     *	@param	systemID 시스템 이름
     *  @param	serverID server 이름
     *  @param	appID application 이름
     */
	public void registerAsSystem( Document xmlDocument, Element root, String systemID, String serverID, String appID ) {
        // Builds two sibling elements under root: the APPSYSTEM row and one APPLICATIONINFO row
        // that binds the given server and application to the system.
        Element dom = createElement( xmlDocument, root, "APPSYSTEM", null, null, null );

        createElement( xmlDocument, dom, "SYSTEMID", STRING_TYPE, "true", systemID );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
        // The system ID doubles as its name and description.
        createElement( xmlDocument, dom, "SYSTEMNAME", STRING_TYPE, "false", systemID  );
        createElement( xmlDocument, dom, "SYSTEMDESC", STRING_TYPE, "false", systemID  );
        createElement( xmlDocument, dom, "LOADBALANCETYPE", STRING_TYPE, "false", LB_ROUND_ROBIN  );
        createElement( xmlDocument, dom, "USEHEALTH", STRING_TYPE, "false", USE_HEALTH  );
        createElement( xmlDocument, dom, "AUTORECOVERY", STRING_TYPE, "false", USE_AUTO_RECOVERY  );
        // CHECKGID reuses the same "Y" constant as AUTORECOVERY.
        createElement( xmlDocument, dom, "CHECKGID", STRING_TYPE, "false", USE_AUTO_RECOVERY  );
        // CALLLIMIT is always written as "0".
        createElement( xmlDocument, dom, "CALLLIMIT", NUMBER_TYPE, "false", "0"  );
        createElement( xmlDocument, dom, "LASTUPDATETIME", DATE_TYPE, "false", Utility.formatDate("yyyy-MM-dd", new Date())  );
        try {
            createElement( xmlDocument, dom, "LASTUPDATEIP", STRING_TYPE, "false", InetAddress.getLocalHost().getHostName() );
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get host name");
        }
        createElement( xmlDocument, dom, "LASTUPDATEUSER", STRING_TYPE, "false", ISM_USER  );
        createElement( xmlDocument, dom, "RULESTATUS", STRING_TYPE, "false", DEFAULT_RULE_STATUS  );

        // dom is reused for the second element, which is appended to root itself rather than
        // nested inside APPSYSTEM.
        dom = createElement( xmlDocument, root, "APPLICATIONINFO", null, null, null );

        createElement( xmlDocument, dom, "SYSTEMID", STRING_TYPE, "true", systemID  );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0"  );
        // The app index is written as "1.0" and forms part of the key together with SYSTEMID and
        // VERSION.
        createElement( xmlDocument, dom, "APPINDEX", NUMBER_TYPE, "true", "1.0"  );
        createElement( xmlDocument, dom, "ISMASTER", STRING_TYPE, "false", APP_IS_MASTER  );
        // The single application built here receives a call weight of "100".
        createElement( xmlDocument, dom, "CALLWEIGHT", STRING_TYPE, "false", "100"  );
        createElement( xmlDocument, dom, "HEALTHCHECKSTATUS", STRING_TYPE, "false", APP_HEALTH_RUNNING  );
        createElement( xmlDocument, dom, "HEALTHCHECKINTERVAL", STRING_TYPE, "false", "0"  );
		// BACKUPAPPINDEX is written as -1.
		createElement( xmlDocument, dom, "BACKUPAPPINDEX", NUMBER_TYPE, "false", "-1"  );
        // These two columns point to the IDs returned earlier by registerAsServer and
        // registerAsApplication.
        createElement( xmlDocument, dom, "SERVERID", STRING_TYPE, "false", serverID );
        createElement( xmlDocument, dom, "APPLICATIONID", STRING_TYPE, "false", appID );

    }

    /**
     * Builds a SERVICE row and, depending on the service type, one extra WEBSERVICE or SAPSERVICE
     * row with the same service ID; the structure IDs are placed in the row as given and are
     * typically those returned by the data-structure builders.
     */
    public String registerAsService( Document xmlDocument, Element root, WApplication webservice,
                                        WService s, String inputstructureid,
                                            String outputstructureid, String exceptionname ) {


        // exceptionname is not written anywhere; the error structure column below is always an
        // empty string.
        Element dom = createElement( xmlDocument, root, "SERVICE", null, null, null );
        // WSVC-prefixed ID with a six-wide numeric part; see getMax.
        String serviceID = createServiceId();

        createElement( xmlDocument, dom, "SERVICEID", STRING_TYPE, "true", serviceID );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
        createElement( xmlDocument, dom, "SERVICENAME", STRING_TYPE, "false", s.getName()  );
        createElement( xmlDocument, dom, "SERVICEDESC", STRING_TYPE, "false", s.getName() );
        createElement( xmlDocument, dom, "SERVICEBLOCKFLAG", STRING_TYPE, "false", "N"  );
        createElement( xmlDocument, dom, "INPUTDATASTRUCTUREID", STRING_TYPE, "false", inputstructureid  );
        createElement( xmlDocument, dom, "OUTPUTDATASTRUCTUREID", STRING_TYPE, "false", outputstructureid  );
        createElement( xmlDocument, dom, "ERRORDATASTRUCTUREID", STRING_TYPE, "false", ""  );
        // The service type is copied as-is, and the same value picks the extra row below.
        createElement( xmlDocument, dom, "SERVICETYPE", STRING_TYPE, "false", s.getServiceType()  );
        createElement( xmlDocument, dom, "INTERFACETYPE", STRING_TYPE, "false", DEFAULT_INTERFACE_TYPE  );
        createElement( xmlDocument, dom, "SENDRECEIVETYPE", STRING_TYPE, "false", DEFAULT_SEND_RECEIVE_TYPE  );
        createElement( xmlDocument, dom, "LASTUPDATETIME", DATE_TYPE, "false", Utility.formatDate("yyyy-MM-dd", new Date())  );
        try {
            createElement( xmlDocument, dom, "LASTUPDATEIP", STRING_TYPE, "false", InetAddress.getLocalHost().getHostName() );
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get host name");
        }
        createElement( xmlDocument, dom, "LASTUPDATEUSER", STRING_TYPE, "false", ISM_USER  );
        createElement( xmlDocument, dom, "RULESTATUS", STRING_TYPE, "false", DEFAULT_RULE_STATUS  );

        // Comparing through the constant means a null service type matches neither branch, so only
        // the SERVICE row is produced.
        if( SERVICE_WS.equals( s.getServiceType() ) ) {

            dom = createElement( xmlDocument, root, "WEBSERVICE", null, null, null );

            createElement( xmlDocument, dom, "SERVICEID", STRING_TYPE, "true", serviceID  );
            createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0"  );
            // FINDTYPE is written as "W".
            createElement( xmlDocument, dom, "FINDTYPE", STRING_TYPE, "false", "W" );
            createElement( xmlDocument, dom, "WSDLFILENAME", STRING_TYPE, "false", s.getWsdlURL() );
            // For a web service the operation name is the service name.
            createElement( xmlDocument, dom, "OPERATIONNAME", STRING_TYPE, "false", s.getName() );
            createElement( xmlDocument, dom, "PORTTYPE", STRING_TYPE, "false", s.getPortType() );
            createElement( xmlDocument, dom, "TNS", STRING_TYPE, "false", s.getTns() );
            // Style and path come from the WApplication argument, not from the service.
            createElement( xmlDocument, dom, "STYLE", STRING_TYPE, "false", webservice.getStyle() );
			createElement( xmlDocument, dom, "PATH", STRING_TYPE, "false", webservice.getUrl() );
        } else  if( SERVICE_SAP.equals( s.getServiceType() ) ) {
            dom = createElement( xmlDocument, root, "SAPSERVICE", null, null, null );

            createElement( xmlDocument, dom, "SERVICEID", STRING_TYPE, "true", serviceID  );
            createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0"  );
            createElement( xmlDocument, dom, "SERVICENAME", STRING_TYPE, "false", s.getName() );
            createElement( xmlDocument, dom, "RECVTYPE", STRING_TYPE, "false", s.getServiceType() );
        }
        // Returned whether or not a type-specific row was added.
        return serviceID;
    }


	/**
	 *  데이터 정보에는 다음과 같음
	 *		DATASTRUCTURE			: 생성된 data structure id 등록
	 *		XMLMESSAGE				: 데이터의 각 항목 등록
	 *
	 *  복잡한 구조의 경우도 순환 호출하는 방식으로 구성
	 *
	 *  @param xmlDocument 생성할 document
	 *  @param  root 등록할 위치
	 * @param  datatype type : 1 (input), 2(output)
	 * @param  paramName 해당 파라미터의 이름
	 * @param  structure 등록할 데이터 구조
	 *  @return DataStructure의 ID
	 */
	public String registerAsDataStructure( Document xmlDocument,
                    Element root, int datatype, String paramName, WElement [] structure ) {

        // A new FWST-prefixed ID is allocated on every call, even for an empty structure.
        String structureID = createDataStructureId();
        // Name and description stay empty unless the first element exists.
        String message_name="";

		// The first element's name labels the whole structure; a null or empty array leaves the
		// label empty.
		if( structure != null && structure.length > 0 && structure[0] != null ) {
			message_name = structure[0].getName();
        }

        Element dom = createElement( xmlDocument, root, "DATASTRUCTURE", null, null, null );

        createElement( xmlDocument, dom, "DATASTRUCTUREID", STRING_TYPE, "true", structureID );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
        createElement( xmlDocument, dom, "DATASTRUCTURENAME", STRING_TYPE, "false", message_name  );
        createElement( xmlDocument, dom, "DATASTRUCTUREDESC", STRING_TYPE, "false", message_name );
        createElement( xmlDocument, dom, "DATASTRUCTURETYPE", STRING_TYPE, "false", XML_DS  );
        createElement( xmlDocument, dom, "LASTUPDATETIME", DATE_TYPE, "false", Utility.formatDate("yyyy-MM-dd", new Date())  );
        try {
            createElement( xmlDocument, dom, "LASTUPDATEIP", STRING_TYPE, "false", InetAddress.getLocalHost().getHostName() );
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get host name");
        }
        createElement( xmlDocument, dom, "LASTUPDATEUSER", STRING_TYPE, "false", ISM_USER  );
        createElement( xmlDocument, dom, "RULESTATUS", STRING_TYPE, "false", DEFAULT_RULE_STATUS  );

        DataValue [] values=null;

        // Each top-level element is flattened into slash paths by getWFields; a null result, as
        // for an element that is neither complex nor simple, adds no rows.
        for( WElement sub : structure) {
            if( ( values = getWFields( null, sub)) != null ) {


                // The field index restarts at 0 for every top-level element, so it numbers the
                // paths within that element only.
                int index_count = 0;
                for( DataValue val : values ) {
                    // The level is checked first so the log string is only built in verbose mode.
                    if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                        DefaultLogger.logV( "["+val.value+"]" + "[" + index_count + "]" );
                    // Each XMLMESSAGE row is appended directly to root, as a sibling of
                    // DATASTRUCTURE, and tied to it only through DATASTRUCTUREID.
                    dom = createElement( xmlDocument, root, "XMLMESSAGE", null, null, null );
                    createElement( xmlDocument, dom, "DATASTRUCTUREID", STRING_TYPE, "true", structureID );
                    createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
                    // Example: a complex Order with simple children id and qty gives rows 0
                    // "/Order", 1 "/Order/id", 2 "/Order/qty".
                    createElement( xmlDocument, dom, "FIELDINDEX", NUMBER_TYPE, "true", index_count+"" );
                    // values[index_count] is the same element as val, since the counter advances
                    // once per loop pass.
                    createElement( xmlDocument, dom, "PATH", STRING_TYPE, "false", values[index_count].value  );
                    createElement( xmlDocument, dom, "FIELDTYPE", STRING_TYPE, "false", 0+""  );
                    // Concatenating null with "" yields the text "null", which is what this column
                    // holds.
                    createElement( xmlDocument, dom, "FIELDFORMAT", STRING_TYPE, "false", null+""  );
                    index_count++;
                }
            }
        }

        // The returned ID is what callers pass into registerAsService as the input or output
        // structure ID.
        return structureID;
    }
    /**
	 *  데이터 정보에는 다음과 같음
	 *		DATASTRUCTURE			: 생성된 data structure id 등록
	 *		XMLMESSAGE				: 데이터의 각 항목 등록
	 *
	 *  복잡한 구조의 경우도 순환 호출하는 방식으로 구성
	 *
	 *  @param	xmlDocument 생성할 document
	 *  @param  root 등록할 위치
	 *	@param  datatype type : 1 (input), 2(output)
	 *	@param  paramName 해당 파라미터의 이름
	 *	@param  structure 등록할 데이터 구조
	 *  @return	DataStructure의 ID
     */
    public String registerAsISMDataStructure( Document xmlDocument,
                    Element root, int datatype, String paramName, WElement [] structure ) {

        // Produces the same DATASTRUCTURE and XMLMESSAGE rows as registerAsDataStructure, but its
        // guard checks only for a null array before reading the first element.
        String structureID = createDataStructureId();
        String message_name="";


        // For a non-empty array whose first entry is non-null, the label is that entry's name.
        if( structure != null &&  structure[0] != null ) {
            message_name = structure[0].getName();
         }

        Element dom = createElement( xmlDocument, root, "DATASTRUCTURE", null, null, null );

        createElement( xmlDocument, dom, "DATASTRUCTUREID", STRING_TYPE, "true", structureID );
        createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
        createElement( xmlDocument, dom, "DATASTRUCTURENAME", STRING_TYPE, "false", message_name  );
        createElement( xmlDocument, dom, "DATASTRUCTUREDESC", STRING_TYPE, "false", message_name );
        createElement( xmlDocument, dom, "DATASTRUCTURETYPE", STRING_TYPE, "false", XML_DS  );
        createElement( xmlDocument, dom, "LASTUPDATETIME", DATE_TYPE, "false", Utility.formatDate("yyyy-MM-dd", new Date())  );
        try {
            createElement( xmlDocument, dom, "LASTUPDATEIP", STRING_TYPE, "false", InetAddress.getLocalHost().getHostName()  );
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get host name");
        }
        createElement( xmlDocument, dom, "LASTUPDATEUSER", STRING_TYPE, "false", ISM_USER  );
        createElement( xmlDocument, dom, "RULESTATUS", STRING_TYPE, "false", DEFAULT_RULE_STATUS  );

        DataValue [] values=null;

        // The loop has no braces; its body is the single if statement below, which encloses the
        // row loop.
        for( WElement sub : structure)
            if( ( values = getWFields( null, sub)) != null ) {


                // As in registerAsDataStructure, FIELDINDEX counts from 0 within each top-level
                // element.
                int index_count = 0;
                for( DataValue val : values ) {
                    if( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE )
                        DefaultLogger.logV( "["+val.value+"]" + "[" + index_count + "]" );
                    // Rows go to root, not inside the DATASTRUCTURE element, and link back only by
                    // DATASTRUCTUREID.
                    dom = createElement( xmlDocument, root, "XMLMESSAGE", null, null, null );
                    createElement( xmlDocument, dom, "DATASTRUCTUREID", STRING_TYPE, "true", structureID );
                    createElement( xmlDocument, dom, "VERSION", NUMBER_TYPE, "true", "1.0" );
                    createElement( xmlDocument, dom, "FIELDINDEX", NUMBER_TYPE, "true", index_count+""  );
                    createElement( xmlDocument, dom, "PATH", STRING_TYPE, "false", values[index_count].value  );
                    createElement( xmlDocument, dom, "FIELDTYPE", STRING_TYPE, "false", 0+""  );
                    createElement( xmlDocument, dom, "FIELDFORMAT", STRING_TYPE, "false", null+""  );

                    // Incremented last so the logged index and the written FIELDINDEX match for
                    // each row.
                    index_count++;
                }
            }

        return structureID;
    }

    /**
     * 요소와 그 하위 요소들의 경로를 순환 호출로 수집함
     */
    public DataValue[] getWFields( String parentpath, WElement element ) {
        // Stays null for an element that is neither WComplex nor WSimple, and callers skip null
        // results.
        DataValue [] return_value=null;
        // A complex element contributes its own path first, then all of its descendants' paths in
        // child order (depth-first, pre-order).
        if( element instanceof WComplex ) {
            WComplex sub = (WComplex)element;
            WElement [] wsNodes = sub.getChildren();
            // 최상단
            String current_path="";
            // A null parentpath marks the top level, where the path starts with a single slash.
            if( parentpath != null ) {
                current_path = parentpath + "/" + sub.getName();
            } else {
                current_path = "/"+sub.getName();
            }
            DataValue ds = new DataValue();
            ds.value = current_path;

            // Starting with a one-element array means the length check inside the loop always
            // finds at least one entry, so each pass takes the grow-and-copy branch.
            return_value = new DataValue[1];
            return_value[0] = ds;

            DataValue [] temp;
            for( WElement ele : wsNodes) {
                // Recursion passes this element's path as the parent so nested names build up,
                // e.g. "/Order/Line/price".
                temp=getWFields( current_path,ele );
                if( return_value.length <=0 ) {
                    return_value = new DataValue[temp.length];
                } else {
                    // The array is grown by the child's result length and the old entries are
                    // copied to the front.
                    DataValue [] temp_value = new DataValue[return_value.length+temp.length];
                    System.arraycopy( return_value, 0, temp_value, 0, return_value.length );
                    return_value = temp_value;
                }
                // The child's paths fill the tail of the grown array, keeping earlier paths ahead
                // of later ones.
                System.arraycopy( temp, 0, return_value, return_value.length - temp.length, temp.length  );
            }
        } else if( element instanceof WSimple ) {

            WSimple sub = (WSimple)element;
            // A simple element with no parent yields just "/" plus its name.
            String parent_path = parentpath != null ? parentpath : "";
            String field_name = sub.getName() ;
            return_value = new DataValue[1];
            return_value[0] = new DataValue();
            return_value[0].value = parent_path + "/"+ field_name;
            // The max length is read but its result is not used, so it has no effect on the
            // returned path.
            sub.getMaxLength();
        }
        return return_value;
    }


  	/**
     * new 요소 생성
     * @param	xmlDocument 대상 document
     * @param	root element (시작점)
     * @param	key 생성할 element 이름 (key)
     * @param	keyType 값의 타입
     * @param	iskey key 인지 여부
     * @param	value 값
     * @return	생성된 element
 	  */
    private Element createElement(Document xmlDocument, Node root,
    				String key, String keyType, String iskey, String value ) {
       // Builds one element named after a table or column; null arguments leave out the matching
       // attribute or text, which is how the container elements are made.
       Element dom = xmlDocument.createElement( key );
       if( keyType != null )
           dom.setAttribute("type", keyType );
       if( iskey != null )
           dom.setAttribute("iskey", iskey);
       // Text is set through XMLUtil.setValue, so a null value gives an element with no content.
       if( value != null )
           XMLUtil.setValue( xmlDocument, dom, value );

       // The new element is always appended as the last child of the given node, so call order
       // decides element order in the document.
       root.appendChild( dom );
       return dom;
    }

    /**
     * Per-importer counters keyed by "APPLICATION", "SERVICE", "SERVER" and "DS"; each holds the
     * offset given to the last getMax call of its kind.
     */
    private Hashtable currentGenCount = new Hashtable();

    private String createApplicationId() {
        String prefix = "W";
        String sql = "select applicationid from application where applicationid like 'W%' order by applicationid";

        // The first call for a kind uses offset 0, and each later call adds 1, giving 0, 1, 2 and
        // so on.
        Integer gen = (Integer) currentGenCount.get("APPLICATION");
        Integer key;
        if( gen == null )
            key = new Integer(0);
        else
            key = gen+1;
        currentGenCount.put("APPLICATION",key);

        // W prefix with a three-wide number; the offset keeps IDs from one run apart even though
        // the table is read again each time.
        return getMax( sql,prefix,3,key );
    }

    /**
     * Scans the IDs returned by sql, removes prefix from each, keeps the largest number that
     * parses, and returns prefix plus Utility.formatPaddedInt(max + offset + 1, paddingCount).
     */
    public String getMax( String sql,
                            String prefix, int paddingCount, int offset ) {
        Statement stmt = null;
        ResultSet rs = null;
        int max=0;
        try {
            // Needs connect to have run; if the query fails the error is logged and max stays 0,
            // so the result then depends on the offset alone.
            stmt = _conn.createStatement();
            rs = stmt.executeQuery( sql );
            while( rs.next() ) {
                String full_id =    rs.getString( 1 );
                // The prefix is cut by length alone, so the SQL's LIKE pattern must use the same
                // prefix for the remainder to be the number.
                String id = full_id.substring( prefix.length() );
                try {
                    // Entries whose remainder is not an integer are logged and ignored rather than
                    // ending the scan.
                    int num_id = Integer.parseInt( id );
                    if( num_id > max )
                        max = num_id;
                } catch(Exception e) {
                    DefaultLogger.logE(e, e.getMessage());
                }
            }
        } catch(Exception e) {
            DefaultLogger.logE(e, "failed to get max application id ");
        } finally {
            // The result set and statement are closed on every path, with close errors ignored;
            // the connection stays open for later calls.
            if( rs != null )
                try { rs.close(); } catch (Exception e){}
            if( stmt != null )
                try { stmt.close(); } catch (Exception e){}
        }

        // Example: existing W001 and W007 give max 7; offset 0 yields number 8 and the next call
        // in the same run, offset 1, yields 9.
        return prefix + Utility.formatPaddedInt( max+(offset+1), paddingCount );
    }


    /**
     * Same counter scheme as createApplicationId under the "SERVICE" key, with six digits for the
     * number.
     */
    private String createServiceId() {
        String prefix = "WSVC";
        String sql = "select serviceid from service where serviceid like 'WSVC%' order by serviceid";

        Integer gen = (Integer) currentGenCount.get("SERVICE");
        Integer key;
        if( gen == null )
            key = new Integer(0);
        else
            key = gen+1;
        currentGenCount.put("SERVICE",key);

        return getMax( sql,prefix,6,key );

    }

    /**
     * Server IDs use prefix S and three digits, counted under "SERVER".
     */
    private String createServerId() {
        String prefix = "S";
        String sql = "select serverid from server where serverid like 'S%' order by serverid";
        Integer gen = (Integer) currentGenCount.get("SERVER");
        Integer key;
        if( gen == null )
            key = new Integer(0);
        else
            key = gen+1;
        currentGenCount.put("SERVER",key);

        return getMax( sql, prefix,3, key );

    }

    /**
     * Data structure IDs use prefix FWST and six digits, counted under "DS"; both data-structure
     * builders call this once each time.
     */
    private String createDataStructureId() {
        String prefix = "FWST";
        String sql = "select datastructureid from datastructure where datastructureid like 'FWST%' order by datastructureid";
        Integer gen = (Integer) currentGenCount.get("DS");
        Integer key;
        if( gen == null )
            key = new Integer(0);
        else
            key = gen+1;
        currentGenCount.put("DS",key);

        return getMax( sql, prefix,6, key );
    }

    /**
     * Implemented by subclasses; they are expected to fill a document using the registerAs methods
     * above.
     */
    public abstract String importSchema( String lib, String serviceid ) throws Exception;
    public abstract void save( String destination, String filename ) throws Exception;
    public abstract String searchAsXml( String serviceid, String searchCriteria, String algorithm, String param ) throws Exception ;
}
