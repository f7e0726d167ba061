package com.galtetia.rule.entity;

import com.galtetia.rule.entity.service.BizService;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.service.EJBService;
import com.galtetia.rule.entity.service.FileService;
import com.galtetia.rule.entity.service.JMSService;
import com.galtetia.rule.entity.service.M3OService;
import com.galtetia.rule.entity.service.MQService;
import com.galtetia.rule.entity.service.SAPService;
import com.galtetia.rule.entity.service.WebService;

/**
 * Holds one service definition. The service type code chosen in the constructor decides which
 * protocol-specific setters take effect.
 */
public class Service extends Rule {
	private static final long serialVersionUID = 1L;
	private String id;
	private String svcName;
	private String inputDataStructureID;
	private String outputDataStructureID;
	private String errorInputDataStructureID;
	private boolean isBlocked = false;
	private int serviceType;
	private String interfaceType;
	private int sendRecvType;
	private DBService dbService;
	private FileService fileService;
	private M3OService m3oService;
	private WebService webService;
	private JMSService jmsService;
	private EJBService ejbService;
	private SAPService sapService;
	private MQService mqService;
	private BizService bizService;
	
	/**
	 * Service constructor
	 * @param id service id
	 * @param svcName service name
	 * @param isBlocked serivce status
	 * 					Blocked: True
	 * 					Opened   : False
	 * @param inputDataStructureID input schema
	 * @param outputDataStructureID output schema
	 * @param errorInputDataStructureID errInschema
	 * @param type service type
	 * 				  DB Service :D
	 * 				  FileService:F
	 * 				  M3O Service:M
	 * 				  WebService :W
	 * @param interfaceType interface type
	 * @param sendRecv send/receive type
	 * 				  Sync : S
	 * 				  Async: otherwise
	 */
	public Service(String id, String svcName, String isBlocked, String inputDataStructureID,
			String outputDataStructureID, String errorInputDataStructureID, String type, String interfaceType, String sendRecv) {
		// A null id stays null. Any other id is trimmed, so " S01 " and "S01" become the same id.
		if (id != null) {
			this.id = id.trim();
		}
		this.svcName = svcName;
		this.inputDataStructureID = inputDataStructureID;
		this.outputDataStructureID = outputDataStructureID;
		this.errorInputDataStructureID = errorInputDataStructureID;
		
		// Only "Y" or "y" blocks the service. Null or any other value leaves it open.
		if (isBlocked != null) {
			this.isBlocked = isBlocked.equalsIgnoreCase("Y") ? true : false;
		}
		
		// Type "O", a null type and any unknown letter all give type 0. A caller cannot tell these
		// three cases apart.
		serviceType = 0;
		
		// The codes are O=0, D=1, F=2, M=3, W=4, J=5, E=6, P=7, Q=8, B=9. The comparison is
		// case-sensitive, so "d" maps to 0.
		if (type != null) {
			if (type.equals("O")) {
				serviceType = 0;
			} else if (type.equals("D")) {
				serviceType = 1;
			} else if (type.equals("F")) {
				serviceType = 2;
			} else if (type.equals("M")) {
				serviceType = 3;
			} else if (type.equals("W")) {
				serviceType = 4;
			} else if (type.equals("J")) {
				serviceType = 5;
			} else if (type.equals("E")) {
				serviceType = 6;
			} else if (type.equals("P")) {
				serviceType = 7;
			} else if (type.equals("Q")) {
				serviceType = 8;
			} else if (type.equals("B")) {
				serviceType = 9;
			}
		}

		this.interfaceType = interfaceType;

		// "S" gives 0 and any other non-null value gives 1. A null sendRecv also leaves 0, so null
		// reads the same as "S".
		if(sendRecv != null){
			if(sendRecv.equals("S")){
				this.sendRecvType = 0;
			}else{
				this.sendRecvType = 1;
			}	
		}
	}

	/**
	 * 서비스 아이디
	 * @return
	 */
	public String getId() {
		return id;
	}

	/**
	 * Service Constructor를 참고한다.
	 * @return
	 */
	public String getInputDataStructureID() {
		return inputDataStructureID;
	}

	/**
	 * Service Constructor를 참고한다.
	 * @return
	 */
	public String getOutputDataStructureID() {
		return outputDataStructureID;
	}

	/**
	 * Service Constructor를 참고한다.
	 * @return
	 */
	public String getErrorInputDataStructureID() {
		return errorInputDataStructureID;
	}

	/**
	 * 적용 여부
	 * true : 적응이 차션 상태(연결이 되지 않는 상태)
	 * false : 적용 이 열린 상태
	 * @return
	 */
	public boolean isBlocked() {
		return isBlocked;
	}

	/**
	 * 서비스 명을 가져온다.
	 * @return
	 */
	public String getSvcName() {
		return svcName;
	}

	/**
	 * service type
	 * @return
	 */
	public int getServiceType() {
		return serviceType;
	}

	/**
	 * DB Service를 참고한다.
	 * @return
	 */
	public DBService getDbService() {
		return dbService;
	}
	
	/**
	 * DB service 설정
	 * @param dbService
	 */
	public void setDbService(DBService dbService) {
		// The DB service is kept only when the type is 1 (D). For any other type the call is
		// silently ignored and the getter keeps returning null.
		if (serviceType == 1) {
			this.dbService = dbService;
		}
	}

	/**
	 * File Service를 참고한다.
	 * @return
	 */
	public FileService getFileService() {
		return fileService;
	}

	/**
	 * File service 설정
	 * @param fileService
	 */
	public void setFileService(FileService fileService) {
		// The file service is kept only when the type is 2 (F). The remaining setters store their
		// argument whatever the type is.
		if (serviceType == 2) {
			this.fileService = fileService;
		}
	}

	public M3OService getM3OService() {
		return m3oService;
	}

	/**
	 * m3oService 를 설정한다.
	 * @param m3oService
	 */
	public void setM3OService(M3OService m3oService) {
		this.m3oService = m3oService;
	}

	/**
	 * Web Service를 참고한다.
	 * @return
	 */
	public WebService getWebService() {
		return webService;
	}

	/**
	 * Web service를 설정한다.
	 * @param webService
	 */
	public void setWebService(WebService webService) {
		this.webService = webService;
	}

	public String getInterfaceType() {
		return interfaceType;
	}

	public int getSendRecvType() {
		return sendRecvType;
	}

	/**
	 * This returns the same field as getM3OService.
	 */
	public M3OService getM3oService() {
		return m3oService;
	}
	
	public void setJMSService(JMSService jmsService) {
		this.jmsService = jmsService;
	}
	
	public JMSService getJMSService() {
		return jmsService;
	}
	
	public void setEJBService(EJBService ejbService) {
		this.ejbService = ejbService;
	}
	
	public EJBService getEjbService() {
		return ejbService;
	}
	
	public void setSAPService(SAPService sapService) {
		this.sapService = sapService;
	}
	
	public SAPService getSapService() {
		return sapService;
	}
	
	public void setMQService(MQService mqService) {
		this.mqService = mqService;
	}
	
	public MQService getMQService() {
		return mqService;
	}
	
	public void setBizService(BizService bizService) {
		this.bizService = bizService;
	}
	
	public BizService getBizService() {
		return bizService;
	}
}
