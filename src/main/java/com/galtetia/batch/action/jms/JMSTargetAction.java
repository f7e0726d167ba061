package com.galtetia.batch.action.jms;

import com.galtetia.batch.action.AbstractAction;
import com.galtetia.batch.action.ActionContext;
import com.galtetia.batch.exception.BatchException;
import com.galtetia.batch.exception.BatchTargetException;
import com.galtetia.batch.job.JobResult;
import com.galtetia.batch.util.PathUtil;
import com.galtetia.batch.util.RuleUtil;
import com.galtetia.batch.util.TempFileParser;
import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.handler.JMSHandler;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;
import com.galtetia.common.util.Utility;
import com.galtetia.jms.JmsSender;
import com.galtetia.rule.entity.Application;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Server;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.application.JMSApplication;
import com.galtetia.rule.entity.service.JMSService;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.mapper.StringMapper;

import java.util.Hashtable;

/**
 * 타겟 어플리케이션의 메시지 queue에 전송하는 Action 수행 클래스<br>
 *
 */
public class JMSTargetAction extends AbstractAction {

    private ServiceMappingRule _mapping; // 필드매핑정보
    private JMSService _service; // JMS 서비스 정보
    private DataStructure _source, _target; // 원본 / 타겟 필드정보

    /**
     * Handler class names loaded by reflection in sendToJMS, chosen by the JMS type of the target
     * application.
     */
    private final String activeMQHandler = "com.galtetia.jms.JmsSender";
    private final String jboss5MQHandler = "com.galtetia.jms.JmsMessageSender";
    private final String jboss7MQHandler = "com.galtetia.jms.JBoss7MQHandler";
    private final String sonicMQHandler = "com.galtetia.jms.SonicMQHandler";
    private final String weblogicMQHandler = "com.galtetia.jms.JmsSender3";
    private final String websphereMQHandler = "com.galtetia.jms.WSMQHandler";

    /**
     * 생성된 ActionContext정보로 JMSTargetAction을 생성한다.<br>
     * @param ctx ActionContext
     */
    public JMSTargetAction(ActionContext ctx) {
        super(ctx);
        // Action type 5 is copied into the JobResult returned by execute.
        actionType = 5;
    }

    /**
     * JMSTargetAction을 수행한다.<br>
     * source 연계데이터를 target DataStructure로 변환후 <br>
     * target app의 JMS queue에 전송하고 성공건수와 실패건수를 반환한다.<br>
     * @throws BatchTargetException - 메시지 전송 오류시 발생
     */
    public JobResult execute() throws BatchTargetException{
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JMSTargetAction.execute()");

        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
            DefaultLogger.logN("current file index = " + _ctx.getCurrentFileIndex());

        try{
            RuleUtil ruleUtil = RuleUtil.getInstance(_projectName);
            Object[][] targetData = null;
            byte[] fetchData = null;
            String filename = "";
            String fetchpath = Common.replaceEnv(Common.getProperty("batch.fetch.path"));

            //원본파일 또는 DB에서 읽은 데이터를 TARGET rule로 변환해 JMS로 전송한다.

            //데이터가 파일에서 온 것인지 여부 파악
            boolean isReadFromFile = ruleUtil.isFromFile(_intf, _index);

            // The data is read from the job- and interface-specific folder under batch.fetch.path.
            // The file must already have been saved there under the context filename.
            String s_path = PathUtil.makeSaveDirectory(fetchpath, _ctx.getJobID(),_intf.getId());
            filename = s_path +"/"+ _ctx.getFilename();

            fetchData = readFile(filename);

            if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                 if(isReadFromFile)
                     DefaultLogger.logN("file from file. File-> JMS transformer will be used.");
                 else
                     DefaultLogger.logN("file from database. DB-> JMS transformer will be used.");
             }
             // Source data is parsed from the file or the DB format first, then mapped to the
             // target structure.
             targetData = transform(fetchData, _ctx.getCurrentFileIndex(), isReadFromFile);

            if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                for(int i = 0; targetData != null && i < targetData.length; i++)
                    for(int j = 0; j < targetData[i].length; j++)
                        DefaultLogger.logT("transformed  data :[" + targetData[i][j] + "]");
             // sentCount[0] is the number of messages sent and sentCount[1] the number that
             // failed, as returned by the handler.
             long[] sentCount = sendToJMS(targetData);

            JobResult result = new JobResult();
             result.setType(this.actionType);
             result.setSuccess(true);
             result.setSuccessCount(sentCount[0]);
             result.setFailCount(sentCount[1]);
             result.setProperties(_ctx.getContextProperties());

             if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
                 DefaultLogger.logN("success : " + sentCount[0]);
            if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                DefaultLogger.logT("< JMSTargetAction.execute()");

            return result;
        }catch(Exception e){
            // Any failure, whether reading, transforming or sending, is reported as a
            // BatchTargetException with code 4116, with the cause kept.
            throw new BatchTargetException(ErrorCode.FTP_PUT_ERROR,
                    ErrorMessage.getMessage(ErrorCode.FTP_PUT_ERROR,e.toString()),e);
        }
    }//end of method

    /**
     * target app 및 전송 메시지 정보를 넘겨받아 초기화를 수행한다.
     * @param projectName 프로젝트명
     * @param intf 연계서비스정보 - IntegrationService
     * @param sgID 서버그룹 ID
     * @param service 전송 메시지정보 - JMSService
     * @param source  원본 데이터 구조 - DataStructure
     * @param mapping server집합별 매핑정보 - ServiceMappingRule
     * @param target  대상 데이터 구조 - DataStructure
     * @throws BatchException target app 정보가 없을 경우
     */

    public void init(String projectName, IntegrationService intf, String sgID,
            JMSService service, DataStructure source,ServiceMappingRule mapping, DataStructure target) throws BatchException{

        setActionInfo(projectName, intf, sgID, _ctx.getTargetIndex() );

        // At least one target application is required. Without one, no host properties could be
        // built for sending.
        if(_appInfos==null||_appInfos.length == 0)
            throw new BatchException(ErrorCode.DB_NO_SERVER_INFO,
                    ErrorMessage.getMessage(ErrorCode.DB_NO_SERVER_INFO));

        this._service = service;
        this._source = source;
        this._target = target;
        this._mapping = mapping;
    }//end of method

    /**
     * appInfo 객체 및 jms정보등을 이용해 <br>
     * 지정된 타겟 queue로 메시지를 전송한다.
     * @param values
     * @return long[] 성공건수, 실패건수
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private long[] sendToJMS(Object[][] values) throws Exception {
        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JMSTargetAction.sendToJMS(Object[][])");

        // This handler is used when the JMS type matches none of the types below.
        JMSHandler sender = new JmsSender();
        Hashtable<String, Object> props = new Hashtable<String, Object>();
        JMSApplication appJMS = null;

        // Per-host settings are stored under keys suffixed by the host index, such as HOST0,
        // PORT0, HOST1 and PORT1. HOSTCOUNT tells the handler how many indexes to read.
        for(int i = 0; i < _appInfos.length; i++) {
            //AppInfo에서 얻은 정보로 JMS 접속에 필요한 Properties설정
            String appID = _appInfos[i].getAppId();
            String svrID =_appInfos[i].getSvrId();

            //HealthCheck에서 얻어온 상태를 STATUS로 설정해서 MQHandler로 넘김.
            int healthCheckLevel = _appInfos[i].getHealthStatus();
            Application app = _rMgr.getApplicatgion(appID);

            // appJMS is overwritten on each pass, so the handler class is chosen from the last
            // application's JMS type.
            appJMS = app.getJMSApplication();
            Server server = _rMgr.getServer(svrID);

            props.put("HOST"+ i, server.getIpAddress());
            props.put("PORT"+ i, new Integer(app.getPort()));
            // The health-check status of each host is passed to the handler as STATUSn.
            props.put("STATUS"+ i, new Integer(healthCheckLevel));

            //USER, PASS 설정 (PASS는 SEED 처리)
            if(app.getAppUserID() != null && app.getAppUserID().trim().length() > 0)
                props.put("USER"+ i, app.getAppUserID());
            
            if(app.getAppUserPwd() != null && app.getAppUserPwd().trim().length() > 0)
                props.put("PASS" + i, SeedManager.applPassword("d", app.getAppUserPwd()));
        }

        props.put("HOSTCOUNT", new Integer(_appInfos.length));
        props.put("SENDTYPE", new Integer(_service.getSendtype()));
        props.put("MESSAGETYPE", new Integer(_service.getMessageType()));
        props.put("QUEUENAME", _service.getQueueName());
        

        String queueCfName = _service.getQueueCfName();
        // The queue connection factory name is optional and is added only when it is present.
        if(queueCfName != null && queueCfName.length()>0)
            props.put("QUEUECFNAME", queueCfName);

        if(appJMS.getJmsType() == 2)
            sender = (JMSHandler)Class.forName(activeMQHandler).newInstance();
        else if(appJMS.getJmsType() == 3)
            sender = (JMSHandler)Class.forName(jboss5MQHandler).newInstance();
        else if(appJMS.getJmsType() == 5)
            sender = (JMSHandler)Class.forName(jboss7MQHandler).newInstance();
        else if(appJMS.getJmsType() == 4)
            sender = (JMSHandler)Class.forName(weblogicMQHandler).newInstance();
        else if(appJMS.getJmsType() == 7)
            sender = (JMSHandler)Class.forName(websphereMQHandler).newInstance();
        else if(appJMS.getJmsType() == 6)
            sender = (JMSHandler)Class.forName(sonicMQHandler).newInstance();

        // The handler needs all properties before sending, so init must come before sendObject.
        sender.init(props);

        long[] result = sender.sendObject(_target, values);

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< JMSTargetAction.sendToJMS(Object[][])");

        return result;
    }//end of method

    /**
     * 원본데이터를 파일 또는 DB 형식에 맞게 파싱한 후 <br>
     * ServiceMappingRule을 이용하여 Target DataStructure로 매핑된 정보를 생성한다.
     * @param values
     * @param fileIndex
     * @param isReadFromFile 파일에서 읽은 데이터인지 여부
     * @return Object[][]
     * @throws TransformerException
     */
    private Object[][] transform(byte[] values, int fileIndex, boolean isReadFromFile) throws TransformerException, BatchTargetException {

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("> JMSTargetAction.transform(byte[], int, boolean)");
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) printMemory("transform", false);

        TempFileParser parser = new TempFileParser(_projectName);
        String[][] temp = null;
        if(isReadFromFile)
            temp = parser.parseFromFile(_source, values);
        else {
            //DB에서 읽어 들인 데이터는 CRLF를 다시 복원시켜 줌.
            values = Utility.revertCRLF(values);
            temp = parser.parseFromDB(_source, values);
        }
        
        // The "<__NULL__>" marker from parsing is turned back into a real null before mapping.
        for(int i=0;i<temp.length;i++){
            String[] s = temp[i];
            for(int j=0;j<s.length;j++){
                if(s[j] != null && new String(s[j]).equals("<__NULL__>"))
                    s[j]=null;
            }
        }
        
        StringMapper mapper = new StringMapper(_projectName);
        // The file index is passed to the mapper as a string, for example 3 becomes "3".
        String[][] value = mapper.mapping(temp, _source, _target, _mapping,fileIndex+"");
        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) printMemory("transform", true);

        if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            DefaultLogger.logT("< JMSTargetAction.transform(byte[], int, boolean)");
        return value;
    }
}//end of class
