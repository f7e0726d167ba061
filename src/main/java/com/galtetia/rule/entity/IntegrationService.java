/*
 * Holds one integration service's settings as a rule entity. The constructor decodes its flags and
 * integration type from one-letter strings. The system ids, parser names, SystemEntity entries and
 * the real-time, batch and deferred service objects stay null until their setters are called. Both
 * getServiceTempleteId and getSvcTempleteId return the same template id.
 */
package com.galtetia.rule.entity;

import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.integration.BatchService;
import com.galtetia.rule.entity.integration.DeferredService;
import com.galtetia.rule.entity.integration.RealTimeService;
import com.galtetia.rule.entity.integration.SystemEntity;

/**
 * FEPS에서 제공하는 연계 서비스를 관리하기 위한 객체
 */
public class IntegrationService extends Rule
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String systemIds[];
	private String parserNames[];
	private String svcTempleteId;
	private SystemEntity[] systems;
	
	private RealTimeService rSvc;
	private BatchService bSvc;
	private DeferredService dSvc;


	private boolean isTwoPhaseCommit = false;
	private boolean messageValidate = false;
	private int integrationType;
	private String workCode;
	
	/*
	 * 연계서비스 그룹의  실질적인 데이터 값을 관리함
	 * 
	 */
	public IntegrationService ( String id, String svcTempleteId, String isTwoPhaseCommit, String msgValidate
		                      , String integrationType, String workCode)
	{
		// Unlike most other rule entities here, the id is stored without trimming, so surrounding
		// spaces are kept.
		this.id = id;
		this.svcTempleteId = svcTempleteId;
		
		// Each flag is true only for an exact "Y"; null leaves it false.
		if ( isTwoPhaseCommit != null )
			this.isTwoPhaseCommit = isTwoPhaseCommit.equals("Y")?true:false;
		if ( msgValidate != null )
			this.messageValidate = msgValidate.equals("Y")?true:false; 
		
		// D gives DEFERRED_INF, B gives BATCH_INF and any other non-null text gives ONLINE_INF; a
		// null argument leaves the field at 0.
		if ( integrationType != null )
		{
			if ( integrationType.equals("D"))
				this.integrationType = Constants.DEFERRED_INF;
			else if ( integrationType.equals("B"))
				this.integrationType = Constants.BATCH_INF;
			else
				this.integrationType = Constants.ONLINE_INF;
		}
		this.workCode = workCode;
	}

	public SystemEntity[] getSystems() {
		return systems;
	}

	public void setSystems(SystemEntity[] systems) {
		this.systems = systems;
	}

	public String getId ( )
	{
		return id;
	}
	
	public boolean isMessageValidate ()
	{
		return this.messageValidate;
	}
	
	public RealTimeService getRealTimeSvc ()
	{
		return rSvc;
	}

	public BatchService getBatchSvc ()
	{
		return bSvc;
	}

	public DeferredService getDeferredSvc()
	{
		return dSvc;
	}
	
	public String[] getSystemIds()
	{
		return systemIds;
	}

	public String getServiceTempleteId()
	{
		return svcTempleteId;
	}
	
	public boolean isTwoPhaseCommit()
	{
		return isTwoPhaseCommit;
	}

	/**
	 * Returns the array passed to setParserNames, or null if it was never set.
	 */
	public String[] getParserName()
	{
		return parserNames;
	}
	
	public void setSystemIds ( String systemIds[] )
	{
		this.systemIds = systemIds;
	}
	
	public void setParserNames ( String parserNames[] )
	{
		this.parserNames = parserNames;
	}
	

	public String getSvcTempleteId() {
		return svcTempleteId;
	}

	public int getIntegrationType ( )
	{
		return integrationType;
	}

	public String getWorkCode() {
		return workCode;
	}
	
	public void setBatchSvc( BatchService bSvc ) {
		this.bSvc = bSvc;
	}

	public void setDeferredSvc( DeferredService dSvc ) {
		this.dSvc = dSvc;
	}
	
	public void setRealTimeSvc( RealTimeService rSvc ) {
		this.rSvc = rSvc;
	}
	
}
