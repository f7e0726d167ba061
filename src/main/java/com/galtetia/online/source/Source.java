/*
 * Receives one request, either raw bytes or a SapMessage, and relays it through the hops defined
 * by its integration rule, then returns the final reply to the caller. The public action overloads
 * feed _action, which runs initialize, the parser's inUserProcess hook, messageParse and
 * validation, and then send. send walks the service template's entities in turn, using targeting,
 * transform and then domainRouting, sendToTarget or sendMultiMessage for each hop. Asynchronous
 * replies arrive through asyncReturn and are handed to the waiting thread through the shared
 * TemporaryReturnBuffer or a ResponseWaiter. Any failure is turned into a SourceException and then
 * into an error reply built by the parser.
 */
package com.galtetia.online.source;

import com.galtetia.common.Common;
import com.galtetia.common.exception.ErrorCode;
import com.galtetia.common.exception.ErrorMessage;
import com.galtetia.common.exception.ExUtil;
import com.galtetia.common.exception.ISMException;
import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.message.Message;
import com.galtetia.common.message.SapMessage;
import com.galtetia.common.message.parser.IParser;
import com.galtetia.common.message.parser.IParser2;
import com.galtetia.common.message.parser.IParserExt;
import com.galtetia.common.message.parser.exception.InputParseException;
import com.galtetia.common.route.Router;
import com.galtetia.common.route.exception.RouteException;
import com.galtetia.common.util.ISMClassLoader;
import com.galtetia.common.util.Utility;
import com.galtetia.common.validate.exception.ValidateException;
import com.galtetia.online.OnlineUtil;
import com.galtetia.online.log.LogAgent;
import com.galtetia.online.source.response.ResponseWaiter;
import com.galtetia.online.source.validation.FieldValidator;
import com.galtetia.online.source.exception.DDRException;
import com.galtetia.online.source.exception.MessageParseException;
import com.galtetia.online.source.exception.SourceException;
import com.galtetia.online.source.gid.GIDChecker;
import com.galtetia.online.source.gid.exception.GIDCheckException;
import com.galtetia.online.source.longmsg.LongMessage;
import com.galtetia.online.source.simuteneous.SimultaneousCaller;
import com.galtetia.online.source.simuteneous.TemporaryReturnBuffer;
import com.galtetia.online.source.threadPool.ThreadPool;
import com.galtetia.rule.cache.RuleCacheManager;
import com.galtetia.rule.cache.DatabaseRuleCacheManager;
import com.galtetia.rule.entity.AppSystem;
import com.galtetia.rule.entity.DataStructure;
import com.galtetia.rule.entity.FieldGroup;
import com.galtetia.rule.entity.IntegrationService;
import com.galtetia.rule.entity.Service;
import com.galtetia.rule.entity.ServiceMappingRule;
import com.galtetia.rule.entity.ServiceTemplete;
import com.galtetia.rule.entity.constant.Constants;
import com.galtetia.rule.entity.data.Data;
import com.galtetia.rule.entity.data.Detail;
import com.galtetia.rule.entity.data.FieldGroupMap;
import com.galtetia.rule.entity.data.FieldValidate;
import com.galtetia.rule.entity.integration.SimultaneousSystem;
import com.galtetia.rule.entity.service.DBService;
import com.galtetia.rule.entity.servicemap.InputService;
import com.galtetia.rule.entity.servicemap.RouteInput;
import com.galtetia.rule.entity.servicemap.ServiceEntity;
import com.galtetia.rule.entity.servicemap.ServiceRoute;
import com.galtetia.rule.entity.servicemap.SimulRouteInput;
import com.galtetia.rule.entity.servicemap.SimultaneousService;
import com.galtetia.rule.exception.RuleInterfaceException;
import com.galtetia.rule.matcher.route.IRoutingMatcher;
import com.galtetia.transformer.MessageToDBTransformer;
import com.galtetia.transformer.MessageTransformer;
import com.galtetia.transformer.MessageXMLTransformer;
import com.galtetia.transformer.common.ArrayInput;
import com.galtetia.transformer.common.SQLOutput;
import com.galtetia.transformer.exception.TransformerException;
import com.galtetia.transformer.parser.Parser;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Most instance fields are filled lazily by the first request and then reused: parser, rule cache,
 * router, log agent and GID checker. _iSvc, _svc, _obj and _msgIndex are overwritten for every
 * message, so each later step reads the values of the message currently being handled.
 */
public class Source {
	/**
	 * Prefix for performance log lines; _action and send add the start time and the thread name to
	 * it to build perfomePrefix.
	 */
	private static final String PERFOME = "[perfome]";
	/**
	 * Class name of the fallback parser, read once when the class loads; each loadParser variant
	 * creates it when no project or target parser can be loaded.
	 */
	private static final String GLOBAL_PARSER = Common.getProperty("online.parser.class");
	/**
	 * Chooses the asynchronous reply channel, ResponseWaiter when true and the shared TRB when
	 * false; asyncReturn and domainRouting both read it, so the completing side and the waiting
	 * side always use the same channel.
	 */
	private static final boolean ASYNC_NEWRETURN = Common.getPropertyBoolean("online.async.returnNew");
	/**
	 * Extra seconds (default 5) added to a rule timeout before getTimeout is called, and
	 * subtracted again for the timeout stored on the message; for example a rule of 30 gives 35
	 * for the router and 30 on the message.
	 */
	private static final int ADD_TIMEOUT = Common.getPropertyInt("online.timeout.addValue", 5);
	
	/**
	 * When true, _action and send write elapsed-time checkpoints prefixed with perfomePrefix.
	 */
	private static final boolean IS_PERFORM_LOG = Common.getPropertyBoolean("online.perfomlog");
	
	/**
	 * Static, so a reply delivered by asyncReturn on one Source instance can be picked up by a
	 * thread polling in another; entries are keyed by GID, or by a sequenced GID for simultaneous
	 * calls.
	 */
	private static TemporaryReturnBuffer TRB = TemporaryReturnBuffer
			.getInstance();
	
	/**
	 * Integration service for the current message's rule id, replaced by every messageParse call;
	 * it supplies the system ids, parser names, timeouts and flags that are indexed by service
	 * entity position.
	 */
	private IntegrationService _iSvc = null;
	/**
	 * Message index read from the parser in _action; the values 2, 3 and 4 send a target hop
	 * through sendMultiMessage and also keep a non-send message off the async-response branch.
	 */
	private int _msgIndex;
	/**
	 * Opaque object handed to Router.loadDomain and to every SimultaneousCaller; the action
	 * overloads overwrite it on each call, while asyncReturn only fills it when it is still null.
	 */
	private Object _obj = null;
	/**
	 * Local parser, loaded on first use by initialize or asyncReturn unless setParser supplied
	 * one; per-target parsers used inside send are separate and are not stored here.
	 */
	private IParser _parser = null;
	/**
	 * Value of the ism.process system property, captured only in loadParser; isUseMsgTimeout,
	 * domainRouting and transformToSQL read it, so it stays empty when setParser replaced the
	 * loading step.
	 */
	private String _processName = "";
	/**
	 * Rule cache, created once by the first messageParse and kept for the life of this instance.
	 */
	private RuleCacheManager _rMgr = null;
	/**
	 * Service template for the current integration service; entity 0 describes the incoming side
	 * and the later entries are target hops, which is why _action requires at least two.
	 */
	private ServiceTemplete _svc = null;
	/**
	 * Context values such as project, system and service ids that ErrorMessage.getMessage uses to
	 * build error text; it is never cleared, so a key keeps its value from an earlier message
	 * until overwritten.
	 */
	private Hashtable eInfo = new Hashtable();
	private String perfomePrefix = null;
	
	/**
	 * Created by initialize from the online.log.class property and reused for every log record of
	 * this instance.
	 */
	protected LogAgent _logAgent = null;
	/**
	 * Loaded on first need by createSender, requestToSource or domainRouting; loadDomain runs only
	 * at that first load.
	 */
	protected Router _router = null;
	
	/**
	 * Global ID 체크용.
	 */
	private GIDChecker _gidChecker = null;

	/**
	 * Source 생성자
	 * <p>
	 * Common 객체 초기화 시 Exception이 발생될경우 콘솔에 메세지만 출력한다.
	 */
	public Source() {
		// A failed Common.init is only printed, so the object is still built and later property
		// reads depend on whatever state Common was left in.
		try {
			Common.init();
		} catch (Exception e) {
			System.err.println("ISM initialize failed.");
			e.printStackTrace();
		}
	}

	/**
	 * Same as the four-argument form with an empty process unique number.
	 */
	public byte[] action(byte[] data, String procName, Object obj) {
		return this.action(data, procName, obj, "");
	}

	public byte[] action(byte[] data, String procName, Object obj,
			String procUno) {

		// The object is stored before the call because the router and the simultaneous callers
		// read it from the field during the same request.
		_obj = obj;

		return this.action(data, procName, procUno);
	}

	/**
	 * SapMessage counterpart of the byte form; it returns the whole reply Message, not only its
	 * bytes.
	 */
	public Message action(SapMessage msg, String procName, Object obj) {

		return this.action(msg, procName, obj, "");
	}

	/**
	 * Stores obj for later routing calls, then continues through the private SapMessage action
	 * with a trimmed process name.
	 */
	public Message action(SapMessage msg, String procName, Object obj,
			String procUno) {

		_obj = obj;

		return this.action(msg, procName, procUno);
	}
	
	/**
	 * 비동기 거래 완료 처리
	 * @param data
	 * @param procName
	 * @param obj
	 * @throws SourceException
	 */
	public void asyncReturn(byte[] data, String procName, Object obj) throws SourceException {
		
		// Only fills _obj when unset, so an instance already used by action keeps its original
		// domain object.
		if(_obj == null) {
			_obj = obj;
		}
		
		// The bytes are expected to be a serialized Message, the same form that domainRouting and
		// waitAsyncReturn deserialize.
		Message sourceMessage = (Message) Utility.getObject(data);

		Message tmpMsg = null;

		try {
			// An instance that has never run action has no parser yet, so one is loaded here
			// before messageParse needs it.
			if (_parser == null) {
				_parser = loadParser();
			}

			String gid = sourceMessage.getGid();

			// messageParse updates the same Message object and also refreshes _rMgr, _iSvc and
			// _svc for this message's rule id.
			if ((tmpMsg = messageParse(sourceMessage)) == null) {
				DefaultLogger.logE("[" + gid + "] message is null.");
				return;
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[" + gid + "] received async return message. ["+ new String(tmpMsg.getMessage()) +"]");
			} else if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + gid + "] received async return message.");
			}

			// gid was read before messageParse replaced it with the parser's global id; the
			// waiting thread registered the GID it originally sent, so that value is restored
			// before delivery.
			if (!tmpMsg.getGid().equals(gid)) {
				DefaultLogger.logW("[" + gid + "] gid not equals ["+ tmpMsg.getGid() + "]");
				tmpMsg.setGid(gid);
			}

            if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
                DefaultLogger.logV(tmpMsg.toString());

			// The waiting side deserializes these bytes back into a Message.
			byte[] returnData = Utility.getBytes(tmpMsg);
			
			if(ASYNC_NEWRETURN) {
				// This waiter only delivers the bytes to whichever thread is blocked in
				// waitAsyncReturnNew on the same gid; a failure there becomes a SourceException.
				ResponseWaiter dp = new ResponseWaiter(120000L);
				try {
					dp.complete(gid, returnData);
				} catch (Exception e) {
					DefaultLogger.logE(e,e.getMessage());
					throw new SourceException(ErrorCode.ONL_ROUTE_COMMON, "SessionControl Exception", e);
				}
			} else {
				// A false result hands the message to the parser's skip hook, and only when the
				// parser implements IParserExt.
				boolean retVal = TRB.setReturn(gid, returnData);
	
				if (retVal == false) {
					if (_parser != null && (_parser instanceof IParserExt) == true) {
						((IParserExt) _parser).skipAsyncReturnMessage(tmpMsg);
					}
				}
			}

		} catch (ISMException e) {
			DefaultLogger.logE(e,e.getMessage());
			// RuleInterfaceException and error code 7 are logged and swallowed; every other
			// ISMException is rethrown with its own code.
			if ((e instanceof RuleInterfaceException) == false && e.getErrorCode() != 7) {
				throw new SourceException(e.getErrorCode(), e);
			}
		}
	}
	
	/**
	 * 온라인 처리
	 * @param message
	 * @param procName
	 * @param procUno
	 * @return
	 */
	private Message _action(Message message, String procName, String procUno) {
	    // actionSt is the start time used by every log record of this request and is copied onto
	    // the message before send.
	    long actionSt = System.currentTimeMillis();
	    
	    if(IS_PERFORM_LOG) { perfomePrefix = PERFOME + actionSt + "|" +Thread.currentThread().getName()+"|"; }
		
	    if(IS_PERFORM_LOG) { DefaultLogger.log(perfomePrefix +"|action start."); }
	    
		// Declared outside the try so that the finally block can see them; if processing fails
		// before they are set, they stay false and the finally block takes the non-request,
		// non-real-time path.
		boolean isRequest = false;
		boolean isRealTime = false;
		boolean isLog = false;
		
		Message returnMessage = null;
		
		// Records the project name first so that any error text built later can include it.
		errorInfoSet(ErrorMessage.TYPE_PROJ_NAME, procName);

		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) { 
		    Runtime rt = Runtime.getRuntime();
		    long freeMem = rt.freeMemory();
		    long totalMem = rt.totalMemory();
		    
		    DefaultLogger.logV(new StringBuilder().append("Free: ").append(freeMem/1024).append("KB total : ").append(totalMem/1024).append("KB").toString());
		}
		
		try {
			// initialize loads the parser, sets its header and checks the run-mode switches; its
			// SourceException skips the inner catch and goes straight to the outer one.
			initialize(message);

			int nodeIndex=0;
			
			try {
				boolean isSend = false;
				// isSend is true for a new request and false for a message the parser marks as a
				// return.
				if (_parser.isReturn(message) == false) {
					isSend = true;
				}

				Exception _iexce = null;
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) { DefaultLogger.logV(new StringBuilder().append("[").append(message.getGid()).append("] before inUserProcess [{}] {}").toString(), isSend, OnlineUtil.trimToMaxString(message.getMessage())); }
				try {
					// If inUserProcess throws, message keeps its value from before the hook and
					// the exception is held in _iexce.
					message = _parser.inUserProcess(message, isSend);
				} catch (Exception e) {
					_iexce = e;
				}
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) { DefaultLogger.logV(new StringBuilder().append("[").append(message.getGid()).append("] after inUserProcess [{}] {}").toString(), isSend, OnlineUtil.trimToMaxString(message.getMessage())); }

				// Must run before the checks below, because it sets _iSvc and _svc from the rule
				// id.
				message = messageParse(message);
				
				// isRequest comes from template entity 0 and decides how the finally block
				// delivers and logs the reply.
				if(_svc.getServices()[0].isRequest()) {
					isRequest = true;
				}
				
				if (_iSvc.getRealTimeSvc() == null) {
					// A non-real-time service is logged with R01 unconditionally, whatever its log
					// flags, and then rejected with its type label: BATCH, DEFERRED or UNKNOWN.
					_logAgent.send(message.getIntegrationServiceId(), true, true, message.getGid(), procUno,
							"", actionSt, System.currentTimeMillis(), "R01", 0,
							_iSvc.getSystemIds()[0], message.getMessage(), message.getE(), -1, "", eInfo);

					String type = "UNKNOWN";

					if (_iSvc.getIntegrationType() == Constants.BATCH_INF)
						type = "BATCH";
					else if (_iSvc.getIntegrationType() == Constants.DEFERRED_INF)
						type = "DEFERRED";

					throw new ISMException(ErrorCode.RULE_TYPE_UNMATCH, "integration service is not a realtime service:" + type);
				}
				
				/*
				 * inUserProcess 오류는 실시간 서비스 확인 후 처리한다.
				 */
				if(_iexce != null) throw _iexce;
				
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) { DefaultLogger.logN(new StringBuilder().append("[").append(message.getGid()).append("][").append(procUno).append("] start.").toString()); }
				
				// These two real-time flags gate every later log record of this request.
				isRealTime = _iSvc.getRealTimeSvc().isProcessLog();
				isLog = _iSvc.getRealTimeSvc().isMsgLog();

				_msgIndex = _parser.getMessageIndex(message);

				// **************************************
				//
				// 비동기 응답메세지 처리 로직
				//
				// **************************************
				if (!isSend && _msgIndex != 2 && _msgIndex != 3 && _msgIndex != 4) {
					if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("[" + message.getGid() + "] received async response msg.");
					}
					
					String cd = "";
					// 비동기 응답 수신 로그
					if (isRealTime) {
						if(_parser instanceof IParser2) {
							cd = ((IParser2)_parser).getBizErrorCode(message);
						}						
						// The business error code is taken only from parsers that implement
						// IParser2; for any other parser it stays empty.
						_logAgent.send(message.getIntegrationServiceId(), isLog, isRealTime, 
						               message.getGid(), procUno, "", actionSt, System.currentTimeMillis(),
									  "R03", 1, _iSvc.getSystemIds()[0], message.getMessage(),
									  message.getE(), -1, cd, eInfo);
					}

					try {
						// Messages already flagged as errors skip validation, so their original
						// error is forwarded unchanged.
						if (message.isError() == false) {
							_parser.validate(message, false);
						}
					} catch (Throwable t) {
						DefaultLogger.logE(t, t.getMessage());

						message.setErrMessage(_parser.getErrorMessage(t));

						if (t instanceof ISMException) {
							message.setException((ISMException) t);
						} else {
							message.setException(new ISMException(ErrorCode.VALIDATE_FAIL, new String[] { t.getMessage() }));
						}
					}

					requestToSource(message, _parser.getNodeIndex(message));
				} else {
					if (isRealTime) {
						_logAgent.send(message.getIntegrationServiceId(), isLog, isRealTime, message.getGid(),
								procUno, "", actionSt, System.currentTimeMillis(), "R01", 0,
								_iSvc.getSystemIds()[0], message.getMessage(), message.getE(), -1, "", eInfo);
					}

					// Unlike the async branch, a failure here propagates and turns into an error
					// reply.
					_parser.validate(message, true);

					// AppSystem 의 checkGid 설정이 true 일 경우 수신한 ID의 중복 체크를 한다.				
					AppSystem tmpAppSys = _rMgr.getAppSystem(_iSvc.getSystemIds()[0]);
					errorInfoSet(ErrorMessage.TYPE_SYS_ID, _iSvc.getSystemIds()[0]);
					// Runs the duplicate-GID check only when the source system's AppSystem enables
					// it.
					checkGlobalID(message, tmpAppSys.checkGid());

					ServiceEntity[] svc = _svc.getServices();

					// The template needs at least the incoming entity and one target entity.
					if (svc.length < 2) {
						throw new SourceException(ErrorCode.RULE_INVALID_SVC_ENTITY_COUNT);
					}

					if (_iSvc.isMessageValidate()) {
						if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - actionSt)+" ms] message validate start.");}
						// Field validation uses entity 0's output data structure; see validate.
						validate(_svc.getServices()[0], message);
						
						if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - actionSt)+" ms] message validate end.");}
					}
					
					if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - actionSt)+" ms] message send start.");}
					message.setStartTime(actionSt);
					
					// send performs every hop and returns the reply meant for the caller, or null
					// when entity 0 has no routes.
					returnMessage = send(message, procName);
					
					if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - actionSt)+" ms] message send end.");}
					if (returnMessage != null) {
						// Carries the temporary object table from the request over to the reply.
						returnMessage.setTempObjTable(message.getTempObjTable());

						if (isRequest == true) {
							if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							{
								DefaultLogger.logV("[" + message.getGid() + "] before outUserProcess [{}] {}" ,isSend, OnlineUtil.trimToMaxString(returnMessage.getMessage()));
							}
		 
							// The outgoing user hook runs only for request templates, after a
							// successful send.
							returnMessage = _parser.outUserProcess(returnMessage, false);
							if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
							{
								DefaultLogger.logV("[" + message.getGid() + "] after outUserProcess [{}] {}", isSend, OnlineUtil.trimToMaxString(returnMessage.getMessage()));

							}
						}
					} else {
						DefaultLogger.logW("[" + message.getGid() + "] return from send is null ");
					}
				}
				
				if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - actionSt)+" ms] action end.");}
			} catch (Exception e) {
				DefaultLogger.logE(e,"failed to execute message. Exception : ");

				if (e instanceof ISMException) {
					throw new SourceException(((ISMException) e).getErrorCode(), ExUtil.params(e.getMessage()), e);
				}

				throw new SourceException(ErrorCode.ONL_SOURCE_COMMON, ExUtil.params(e.getMessage()), e);
			}
		} catch (SourceException ex) {
			DefaultLogger.logE(ex,"failed to execute message.");
	
			// Builds readable error text from the code, the eInfo context and the parameters; trim
			// is applied only when the text is not null.
			String errMsg = ErrorMessage.getMessage(ex.getErrorCode(), eInfo, ex.getParams());
			DefaultLogger.logE("[" + message.getGid() + "] ErrorMessage : " + errMsg);
	
			SourceException sex = new SourceException(ex.getErrorCode(),
					(errMsg == null ? errMsg : errMsg.trim()), ex.getCause());
	
			// No reply exists yet, so an error reply is built from the parser's error bytes with
			// the request's rule id and GID, and the root ISMException is attached when one is
			// found.
			if (returnMessage == null) {
				byte[] errorMessage = _parser.getErrorMessage(sex);
				returnMessage = new Message(errorMessage, procName);
				returnMessage.setErrMessage(errorMessage);
				returnMessage.setIntegrationServiceId(message.getIntegrationServiceId());
				returnMessage.setGid(message.getGid());
	
				Throwable cause = Utility.findCause(sex);
	
				DefaultLogger.logE(cause, "SourceException cause ");
	
				if (cause instanceof ISMException) {
					DefaultLogger.logE("Cause is ISMException.");
	
					ISMException ie = (ISMException) cause;
					sex = new SourceException(ie.getErrorCode(), new String[] { ie.getMessage() }, ie);
				} else {
					DefaultLogger.logE("Cause is not ISMException.["+ cause.getClass().getName() + "]");
					sex = new SourceException(sex.getErrorCode(), new String[] { sex.getMessage() }, sex);
				}
	
				returnMessage.setException(sex);
	
				// For request templates whose entity 0 has a non-zero sync type, the error reply
				// is marked for async return, so the finally block routes it to entity 0's
				// service.
				if (_svc != null
						&& _svc.getServices()[0].getSyncType() != 0) {
					if (_svc.getServices()[0].isRequest() == true) {
						returnMessage.setAsyncReturn(true);
						returnMessage.setTgtSvcId(_svc.getServices()[0].getServiceId());
					}
				}
			} else {
				// send already produced a reply, so only the exception, the root ISMException if
				// one exists, and the parser's error bytes are attached to it.
				ISMException cause = sex;
				Throwable temp = Utility.findCause(sex);
				if(temp instanceof ISMException) cause = (ISMException) temp;
				
				returnMessage.setException(cause);
				returnMessage.setErrMessage(_parser.getErrorMessage(sex));
			}
		} finally {
			// Delivery and logging: non-request templates log E01 only for replies carrying an
			// exception; request templates either route an async reply or reset the sync type and
			// log a sync reply.
			if (returnMessage != null) {
				if (isRequest == false) {
					if(returnMessage.getE() != null)
					{
						String cd = "";
						if(_parser instanceof IParser2) {
							cd = ((IParser2)_parser).getBizErrorCode(returnMessage);
						}
						
						if (returnMessage.getMessage() != null && _iSvc != null) {
							if (_iSvc.getRealTimeSvc() == null) {
								_logAgent.send(returnMessage.getIntegrationServiceId(), true, true, returnMessage.getGid(),
										procUno, "", actionSt, System.currentTimeMillis(), "E01", 0,
										_iSvc.getSystemIds()[0], returnMessage.getMessage(),
										returnMessage.getE(), -1, cd, eInfo);
							} else if (isRealTime) {
								_logAgent.send(returnMessage.getIntegrationServiceId(), isLog, isRealTime,
										returnMessage.getGid(), procUno, "", actionSt, System.currentTimeMillis(),
										"E01", 0, _iSvc.getSystemIds()[0],
										returnMessage.getMessage(), returnMessage.getE(), -1, cd, eInfo);
							}
						}
					}
				}

				if (isRequest == true) {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						if (returnMessage.getMessage() != null) {
							DefaultLogger.logN("[" + message.getGid()
									+ "] return message : "
									+ returnMessage.getMessage().length);
						} else {
							DefaultLogger.logN("[" + message.getGid()
									+ "] return is not null, but no message is included");
						}
					}

					if (returnMessage.isAsyncReturn() == true) {
						try {
							returnMessage.setStartTime(actionSt);
							returnMessage.setSyncType(1);
							returnMessage.setSerial(false);
							returnMessage.setSend(true);
							// Routes to index 0 with route timeout 30 and message timeout 30;
							// getTimeout(30, 35) returns 30 unless the project ignores message
							// timeouts, in which case it returns 35. Failures are only logged.
							domainRouting(returnMessage, 0, 30, 30, false);
						} catch (ISMException e) {
							DefaultLogger.logE(e,"Failed to send async return to target model.");
						}
					} else {
						try {
							// Resets the sync type inside the reply bytes to 0 before the reply
							// goes back to the caller.
							byte[] setData = _parser.setSyncType(returnMessage
									.getMessage(), 0);
							returnMessage.setMessage(setData);
						} catch (Exception e) {
							DefaultLogger.logE(e,"failed set sync type");
						}

						String cd = "";
						if(_parser instanceof IParser2) {
							cd = ((IParser2)_parser).getBizErrorCode(returnMessage);
						}
						if (returnMessage.getMessage() != null && _iSvc != null) {
							// A missing real-time service logs E01 even on this success path; a
							// real-time service logs S04 when process logging is on.
							if (_iSvc.getRealTimeSvc() == null) {
								_logAgent.send(returnMessage.getIntegrationServiceId(), true, true,
										returnMessage.getGid(), procUno, "", actionSt, System.currentTimeMillis(),
										"E01", 0, _iSvc.getSystemIds()[0],
										returnMessage.getMessage(), returnMessage.getE(), -1, cd, eInfo);
							} else if (isRealTime) {
								_logAgent.send(returnMessage.getIntegrationServiceId(), isLog, isRealTime,
										returnMessage.getGid(), procUno, "", actionSt, System.currentTimeMillis(),
										"S04", 0, _iSvc.getSystemIds()[0],
										returnMessage.getMessage(), returnMessage.getE(), -1, cd, eInfo);
							}
						}
					}

					if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + message.getGid()
								+ "] End of process!!!");
					}
				}
			} else {
				DefaultLogger.logW("[" + message.getGid()+ "] Return message is null.");
			}
		}

		if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - actionSt)+" ms] action end.");}
		// Logged at every level, including after failures, because the outer catch does not
		// rethrow.
		DefaultLogger.log("[" + message.getGid() + "] Action Process Time : "+(System.currentTimeMillis() - actionSt));
		
		return returnMessage;
	}
	
	/**
	 * 거래 요청 receive
	 * 
	 * @param data
	 * @param procName
	 */
	private byte[] action(final byte[] data, String procName, String procUno) {
		// The Message gets the trimmed process name, while the untrimmed name reaches _action for
		// error replies; a null reply yields null bytes.
		Message tmpMsg = _action(new Message(data, procName.trim()), procName, procUno);
		
		if( tmpMsg == null) {
			return null;
		} else {
			return tmpMsg.getMessage();
		}
	}

	/**
	 * 거래 요청 receive
	 * 
	 * @param msg
	 * @param procName
	 */
	private Message action(SapMessage msg, String procName, String procUno) {
		return this._action(new Message(msg, procName.trim()), procName, procUno);
	}

	/**
	 * Creates the checker once from online.globalID.checker. A blank property skips the check, and
	 * a load failure is logged and retried on the next call because the field stays null.
	 */
	private void checkGlobalID(Message message, boolean isCheck)
			throws GIDCheckException {
		if (isCheck) {
			if (_gidChecker == null) {
				String cls = Common.getProperty("online.globalID.checker");
				if (cls == null || cls.trim().length() == 0) {
					DefaultLogger
							.logV("["
									+ message.getGid()
									+ "] Global id checker class is null. Skip gid check.");
					return;
				}

				try {
					_gidChecker = (GIDChecker) ISMClassLoader.newInstance(cls);
				} catch (ISMException e1) {
					DefaultLogger.logE(e1, "Fail to init gidchecker");
					return;
				}
			}

			try {
				if (_gidChecker != null) {
					// Reads the id with mode 1, whereas messageParse uses mode 0; an empty or null
					// id skips the check with a warning.
					String id = _parser.getGlobalID(message, 1);
					if (id != null && id.length() != 0) {
						long st = System.currentTimeMillis();
						_gidChecker.checkGID(id);
						long res = System.currentTimeMillis() - st;

						if (res > 500) {
							DefaultLogger.logW("["+ message.getGid()+ "] [" + id+ "] global id total check time - "+ res);
						}
					} else {
						DefaultLogger.logW("["
								+ message.getGid()
								+ "] parser returned null. skip.");
					}
				} else {
					DefaultLogger.logE("[" + message.getGid()
							+ "] GidChecker is null.");
				}
			} catch (GIDCheckException e) { 
			    // Only ONL_GID_CHECK_FAIL aborts the request; any other GIDCheckException drops
			    // the checker so that it is recreated next time, and parse errors are only logged.
			    if(e.getErrorCode() == ErrorCode.ONL_GID_CHECK_FAIL) throw e; 
			    _gidChecker = null; 
			    DefaultLogger.logE(e, "GID check fail with exception ");
			} catch (InputParseException e) {
				DefaultLogger.logE(e, "GID check fail with exception ");
			}
		}
	}

	/**
	 * Tells the router about a saved long message: the payload is just the GID bytes, sent to the
	 * LONGMESSAGE queue with timeout 30, so the receiver reads the stored file by GID.
	 */
	private void createSender(String ruleId, String gid, Message message, boolean isRequest)
			throws RouteException {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("Create sender for [{}]", gid);
		}

		if (_router == null) {
			_router = OnlineUtil.loadRouter();
			_router.loadDomain(message.getProcName(), _obj);
		}

		String qName = "LONGMESSAGE";

		_router.request(message.getIntegrationServiceId(), message.getGid()
				.getBytes(), qName, 30, false, 1, false, isRequest);	
	}

	/**
	 * Ignores null or blank values, so an earlier non-blank value for the same key is kept.
	 */
	private void errorInfoSet(String type, String value) {
		if (value != null && value.trim().length() > 0) {
			if (eInfo == null) {
				eInfo = new Hashtable();
			}

			eInfo.put(type, value);
		}
	}

	/**
	 * Field에 Validate가 있을 경우 Validate를 수행한다.
	 * 
	 * @param validator
	 * @param input
	 * @throws ValidateException
	 */
	private void fieldValidate(FieldValidator[] validator, ArrayInput input)
			throws ValidateException {
		// Stops at the first validator that throws; later validators do not run.
		for (int i = 0; i < validator.length; i++) {
			validator[i].validate(input);
		}
	}

	/**
	 * ServiceEntity에 정의된 InputField 정보를 추출하여 설정한다.
	 * 
	 * @param message
	 * @param inf
	 * @return
	 * @throws DDRException
	 * @throws MessageParseException
	 * @throws RuleInterfaceException
	 */
	private String[] getRoutingInputs(Message message, ServiceEntity inf)
			throws DDRException, MessageParseException, RuleInterfaceException {
		// Reads routing keys from the output data structure of the entity's service;
		// getSimRoutingInputs uses the input structure instead.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("Get routing input list of {}.", inf
					.getServiceId());
		}

		Service svc = _rMgr.getService(inf.getServiceId());
		errorInfoSet(ErrorMessage.TYPE_SVC_ID, inf.getServiceId());

		String dataStructID = svc.getOutputDataStructureID();
		DataStructure dataStruct = _rMgr.getDataStructure(dataStructID);

		ArrayInput input = msgParse(message, dataStruct);

		// Message type 2 is addressed by path rather than by index, so the indexed dump below only
		// applies to the other types.
		if (dataStruct.getMessageType() != 2) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				byte[][][] data = input.getData();
				for (int i = 0; data != null && i < data.length; i++) {
					for (int j = 0; data[i] != null && j < data[i].length; j++) {
						DefaultLogger.logV("[{}][{}]", j, new String(data[i][j]));
					}
				}
			}
		}

		/**
		 * 입력 Field Group을 확인한다.
		 */
		RouteInput[] inputs = inf.getRouteInputs();
		// An entity with no route inputs cannot be matched, so the request fails instead of
		// falling back.
		if (inputs == null) {
			throw new DDRException(ErrorCode.DDR_ROUTING_INPUT_NOT_DEFINED);
		}

		ArrayList al = new ArrayList();

		for (int i = 0; i < inputs.length; i++) {
			if (dataStruct.getMessageType() != 2) {
				if (inputs[i] == null) {
					throw new DDRException(ErrorCode.DDR_ROUTING_INVALID_ROUTING_INPUT, ExUtil.params(i));
				}

				// A fixed value in the rule is used as-is and no message field is read.
				if (inputs[i].getValue() != null) {
					/**
					 * 값이 설정되어 있으면 값만 세팅한다.
					 */
					al.add(inputs[i].getValue());
				} else {
					byte[] temp = null;
					byte[][] tmp = null;

					// Position rules: a negative dataIndex means the header, a negative
					// detailIndex means the master record, and otherwise row 0 of that detail is
					// read. For example data 1, detail 0, field 2 reads getDetail()[1][0][0][2].
					int dataIndex = inputs[i].getDataIndex();
					int detailIndex = inputs[i].getDetailIndex();
					int fieldIndex = inputs[i].getFieldIndex();

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("Routing input field position data - "+ dataIndex + " detail - " + detailIndex+ " column - " + fieldIndex);
					}

					/**
					 * Inputfiedl 의 유효성 체크
					 */
					if (dataIndex < 0) { // Header
						tmp = input.getHeader();
					} else {
						if (dataIndex >= input.getData().length) {
							throw new DDRException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX, ExUtil.params(input.getData().length, dataIndex));
						}
						if (detailIndex < 0) { // Master
							tmp = input.getData()[dataIndex];
						} else {
							if (dataIndex >= input.getDetail().length) {
								throw new DDRException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX, ExUtil.params(input.getDetail().length, dataIndex));
							}
							if (detailIndex >= input.getDetail()[dataIndex].length) {
								throw new DDRException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DETAIL_INDEX, ExUtil.params(input.getDetail()[dataIndex].length,detailIndex));
							}

							tmp = input.getDetail()[dataIndex][detailIndex][0];
						}
					}
					if (fieldIndex >= 0 && tmp.length > fieldIndex) {
						temp = tmp[fieldIndex];
					} else {
						throw new DDRException(ErrorCode.DDR_INVALID_ROUTING_INPUT_COLUMN_INDEX, ExUtil.params(fieldIndex));
					}

					// Bytes become text with the platform default charset; targeting later joins
					// every entry of the result into one key.
					al.add(new String(temp));
				}
			} else {
				// Type 2 inputs read by path, and a path with no value contributes an empty string
				// rather than failing.
				byte[] tmp = input.getXmlValue(inputs[i].getPath());

				/**
				 * 배열체에는 정상적으로 추가되었는데 null인 경우에러 처리해야 되나?
				 */
				if (tmp == null) {
					al.add("");
				} else {
					al.add(new String(tmp));
				}
			}
		}

		return (String[]) al.toArray(new String[0]);
	}

	/**
	 * Same index rules as getRoutingInputs, but it uses the service's input data structure, has no
	 * path branch, and always prints the parsed input.
	 */
	private String[] getSimRoutingInputs(Message message, ServiceEntity inf)
			throws DDRException, MessageParseException, RuleInterfaceException {
		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("Get routing input list of {}", 
				inf.getServiceId());
		}

		Service svc = _rMgr.getService(inf.getServiceId());
		errorInfoSet(ErrorMessage.TYPE_SVC_ID, inf.getServiceId());

		String dataStructID = svc.getInputDataStructureID();

		DataStructure dataStruct = _rMgr.getDataStructure(dataStructID);

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("GetSimRoutingInputs : [{}]", dataStructID);
		}

		ArrayInput input = msgParse(message, dataStruct);
		/**
		 * 수신 받은 MasterDetail 데이터를 확인한다.
		 */
		input.printArrayInput();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			byte[][][] data = input.getData();
			for (int i = 0; i < data.length; i++) {
				for (int j = 0; j < data[i].length; j++) {
					DefaultLogger.logV("[{}][{}]", j, new String(data[i][j]));
				}
			}
		}

		/**
		 * 입력 Field Group을 확인한다.
		 */
		SimulRouteInput[] inputs = inf.getSimInputs();
		if (inputs == null) {
			throw new DDRException(ErrorCode.DDR_ROUTING_INPUT_NOT_DEFINED);
		}

		ArrayList al = new ArrayList();

		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] == null) {
				throw new DDRException(ErrorCode.DDR_ROUTING_INVALID_ROUTING_INPUT, ExUtil.params(i));
			}

			if (inputs[i].getValue() != null) {
				/**
				 * 값이 설정되어 있으면 값만 세팅한다.
				 */
				al.add(inputs[i].getValue());
			} else {
				byte[] tmp = null;
				byte[][] temp = null;

				int dataIndex = inputs[i].getDataIndex();
				int detailIndex = inputs[i].getDetailIndex();
				int fieldIndex = inputs[i].getFieldIndex();

				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("Simultaneous routing input field position " + dataIndex + ":" + detailIndex + ":" + fieldIndex);
				}

				/**
				 * Inputfiedl 의 유효성 체크
				 */
				if (dataIndex < 0) { // Header
					temp = input.getHeader();
				} else {
					if (dataIndex >= input.getData().length) {
						throw new DDRException(
								ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX,
								ExUtil.params(input.getData().length, dataIndex));
					}
					if (detailIndex < 0) { // Master
						temp = input.getData()[dataIndex];
					} else {
						if (dataIndex >= input.getDetail().length) {
							throw new DDRException(
									ErrorCode.DDR_INVALID_ROUTING_INPUT_DATA_INDEX,
									ExUtil.params(input.getDetail().length,
											dataIndex));
						}
						if (detailIndex >= input.getDetail()[dataIndex].length) {
							throw new DDRException(ErrorCode.DDR_INVALID_ROUTING_INPUT_DETAIL_INDEX, ExUtil
									.params(
											input.getDetail()[dataIndex].length,
											detailIndex));
						}

						temp = input.getDetail()[dataIndex][detailIndex][0];
					}
				}
				// Rejects negative or out-of-range columns; for example, fieldIndex 3 on a
				// 3-column row throws DDR_INVALID_ROUTING_INPUT_COLUMN_INDEX.
				if (fieldIndex < 0 || temp.length <= fieldIndex) {
					throw new DDRException(
							ErrorCode.DDR_INVALID_ROUTING_INPUT_COLUMN_INDEX,
							ExUtil.params(fieldIndex));
				}
				tmp = temp[fieldIndex];

				al.add(new String(tmp));
			}
		}

		return (String[]) al.toArray(new String[0]);
	}

	/**
	 * Source 초기화 처리
	 * <ul>
	 * <li>ProcessLoger 초기화 - 사용자 지정 Logger
	 * <li>Parser 초기화 - 로컬 전문 파서
	 * </ul>
	 * 
	 * @param message
	 * @throws SourceException
	 */

	private void initialize(Message message) throws SourceException {
		// The parser header is set before the run-mode checks, so even a rejected request has gone
		// through setHeader.
		try {
			if (_parser == null) {
				_parser = loadParser();
			}

			_parser.setHeader(message);

			String val = Common.getProperty("online.run");
			if (val != null) {
				// The global switch is compared case-insensitively against false; any other value,
				// or no value, lets processing continue.
				if (val.toLowerCase().equals("false")) {
					throw new SourceException(3, "online service run mode is false.");	
				}
			}

			// The per-node key is built without a dot before run: node n1 reads online.n1run.
			String node = System.getProperty("ism.node");
			if(node != null && node.trim().length() > 0){
				val = Common.getProperty("online." + node + "run");
				if(val != null){
					if (val.toLowerCase().equals("false")) {
						throw new SourceException(ErrorCode.ONL_SB_COMMON, "online service run mode is false. - " + node);	
					}
				}
			}
			
			// Created once per instance; setModelInfo receives the process name of the first
			// message handled.
			if(_logAgent == null){
				if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) { DefaultLogger.logV("initialize log agent : " + Common.getProperty("online.log.class")); }
				
				_logAgent = (LogAgent)ISMClassLoader.newInstance(Common.getProperty("online.log.class"));
				_logAgent.setModelInfo(message.getProcName());
			}
		} catch (ISMException e) {
			throw new SourceException(e.getErrorCode(), e.getMessage(), e);
		}
	}
	
    /**
     * Returns false when ism.process appears in the comma list online.ignoreMsgTimeout.projects.
     * Entries are compared case-insensitively but not trimmed, so in "A, B" the entry " B" does
     * not match B.
     */
    private boolean isUseMsgTimeout() {
    	boolean val = true;
    	
        String dontUseProc = Common.getProperty("online.ignoreMsgTimeout.projects");
        
        if(dontUseProc != null && dontUseProc.trim().length() > 0){
        	if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) { DefaultLogger.logV("online.ignoreMsgTimeout.projects: [" + dontUseProc + "] _processName [" + _processName+ "]"); }
        	
            String[] tmp = dontUseProc.split(",");
            
            for(int idx = 0 ; idx < tmp.length ; idx++) {
            	if(tmp[idx].equalsIgnoreCase(_processName)) {
            		val = false;
            		break;
            	}
            }
        }
        return val;
    }

	/**
	 * 파서로드
	 * 
	 * @return
	 * @throws ISMException 
	 */
	private IParser loadParser() throws ISMException {
		// Tries the project parser first, using the property named by Common.getLocalParser for
		// ism.process; if that is missing or fails to load, it uses GLOBAL_PARSER, whose load
		// failure is thrown.
		IParser parser = null;
		String cls = null;

		/**
		 * ism.process 속성에 설정 된 프로젝트명 으로 parser를 로드해 본다.
		 */
		_processName = System.getProperty("ism.process");
		if (_processName != null && _processName.trim().length() != 0) {

			cls = Common.getProperty(Common.getLocalParser(_processName));

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("load process parser :" + cls);	
			}

			if (cls != null) {
				try {
					parser = (IParser) ISMClassLoader.newInstance(cls);
				} catch (ISMException e) {
					DefaultLogger.logE(e,"fail to load parser :" + cls);
				}
			}
		}

		/**
		 * ism.process 속성으로 Parser를 로드하지 못했을 경우 공통 Parser를 로드한다.
		 */
		if (parser == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("load common parser : "+ GLOBAL_PARSER);
			}

			parser = (IParser) ISMClassLoader.newInstance(GLOBAL_PARSER);
		}

		if (parser != null) {
			parser.setProjectName(_processName);
		}

		return parser;
	}

	/**
	 * 지정된 클래스명의 Parser를 로드한다.
	 * 
	 * @return
	 * @throws ISMException 
	 */
	private IParser loadParser(String cls) throws ISMException {
		// Used for the error replies of simultaneous systems; a blank or failing class name falls
		// back to GLOBAL_PARSER, and the project name is not set on the result.
		IParser parser = null;

		try {
			if (cls != null && cls.trim().length() > 0) {
				parser = (IParser) ISMClassLoader.newInstance(cls);
			}
		} catch (ISMException e) {
			DefaultLogger.logE(e,"Fail to load parser :" + cls);
		}

		/**
		 * 지정된 Parser를 로드하지 못했을 경우 공통 Parser를 로드한다.
		 */
		if (parser == null) {
			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) { DefaultLogger.logV("Load common parser : "+ GLOBAL_PARSER); }
			parser = (IParser) ISMClassLoader.newInstance(GLOBAL_PARSER);
		}

		return parser;
	}

	/**
	 * Target에 정의 된 파서 또는 글로벌 파서를 로드한다.
	 * 
	 * @param index
	 * @return
	 * @throws ISMException 
	 */
	private IParser loadParserTgt(int index) throws ISMException {
		// The parser name list is indexed the same way as the template's service entities, so
		// index n picks the parser of target n.
		String cls = _iSvc.getParserName()[index];
		IParser parser = null;

		try {
			if (cls != null && cls.trim().length() > 0) {
				parser = (IParser) ISMClassLoader.newInstance(cls);
			}
		} catch (ISMException e) {
			DefaultLogger.logE(e,"Fail to load parser : " + cls);
		}

		/**
		 * Target Parser를 로드하지 못했을 경우 공통 Parser를 로드한다.
		 */
		if (parser == null) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("load common parser : "+ GLOBAL_PARSER);
			}

			parser = (IParser) ISMClassLoader.newInstance(GLOBAL_PARSER);
		}

		return parser;
	}

	/**
	 * 수신된 메세지의 연계 정보를 설정한다.
	 * 
	 * @param msg
	 * @return Message
	 * @throws InputParseException
	 * @throws RuleInterfaceException
	 */
	private Message messageParse(Message msg)
			throws InputParseException, RuleInterfaceException {

		// The order matters: the rule id must be set on the message first, because the GID,
		// connector id and targeting method lookups come after it.
		String id = _parser.getRuleID(msg);
		msg.setIntegrationServiceId(id);

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(new StringBuilder().append("[").append(id).append("] parse message ").toString());
		}

		msg.setGid(_parser.getGlobalID(msg, 0));
		msg.setIndex(_parser.getConnectorID(msg));
		msg.setMethod(_parser.getTargetingMethod(msg));

		if (_rMgr == null) {
			// The rule cache source is chosen only once: RULEDIRECT=Y creates a database-backed
			// manager, otherwise the shared cache for the process name is used.
			if (System.getProperty("RULEDIRECT", "N").equals("Y")) {
				_rMgr = DatabaseRuleCacheManager.create(msg.getProcName());
			} else {
				_rMgr = RuleCacheManager.getInstance(msg.getProcName());
			}
		}
		_iSvc = _rMgr.getIntegrationService(id);
		_svc = _rMgr.getServiceTemplete(_iSvc.getServiceTempleteId());

		// Stamps the node index of the current process; requestToSource later derives the queue
		// suffix from it.
		msg.setNodeIndex(Common._nodeIndex);
		
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("[" + msg.getGid() + "] Common._nodeIndex : "+ Common._nodeIndex);
			DefaultLogger.logV("[" + msg.getGid() + "] isRequest : "+ _svc.getServices()[0].isRequest());
		}

		errorInfoSet(ErrorMessage.TYPE_INF_ID, id);

		return msg;
	}

	/**
	 * DataStruct 정보에 따라 전문을 객체화 한다.
	 * 
	 * @param msg
	 * @param dataStruct
	 * @return
	 * @throws MessageParseException
	 * @throws RuleInterfaceException
	 */
	private ArrayInput msgParse(Message msg, DataStructure dataStruct)
			throws MessageParseException, RuleInterfaceException {
		// A new Parser is built on every call. Type 3 returns the SapMessage content, type 2 wraps
		// the raw bytes, and any other type is parsed field by field using the data structure.
		Parser pst = null;

		try {
			pst = new Parser(msg.getProcName(), _rMgr);
		} catch (TransformerException e) {
			throw new MessageParseException(
					ErrorCode.DDR_PARSER_INIT_FAIL, e);
		}

		try {
			if (dataStruct.getMessageType() != 0) {
				if (dataStruct.getMessageType() == 3) {
					return msg.getSAPMessage();
				} else if (dataStruct.getMessageType() == 2) {
					return new ArrayInput(msg.getMessage());
				}
			}
			ArrayInput input = pst.parse(msg.getMessage(), dataStruct);

			return input;
		} catch (TransformerException e) {
			int code = e.getErrorCode();
			// A data length error is ignored, and null is returned, when the integration service
			// turns message validation off; every other transformer error becomes a
			// MessageParseException with the same code.
			if (code == ErrorCode.TRNS_INVALID_DATA_LENGTH) {
				IntegrationService svc = _rMgr.getIntegrationService(msg
						.getIntegrationServiceId());

				if (svc.isMessageValidate() == false)
					return null;

				throw new MessageParseException(code, e);
			} else {
				throw new MessageParseException(code, e);
			}
		}
	}

	/**
	 * 응답 메세지를 소스 시스템에 전달한다.
	 * 
	 * @param msg
	 * @param nodeIndex
	 */
	private void requestToSource(Message msg, int nodeIndex) {
		// Forwards an asynchronous reply back to the source system. Lookup and routing failures
		// are only logged, so the caller's flow continues.
		try {
			if (msg == null) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("Message is null. No message will be sent to source");
				}

				return;
			}

			if (_router == null) {
				_router = OnlineUtil.loadRouter();
				_router.loadDomain(msg.getProcName(), _obj);
			}

			byte[] data = Utility.getBytes(msg);

			String str = _iSvc.getSystemIds()[0];
			AppSystem appSystem = null;
			try {
				appSystem = _rMgr.getAppSystem(str);
			} catch (RuleInterfaceException e) {
				DefaultLogger.logE(e,"failed to find target system info ["	+ str + "]");
				return;
			}

			// A configured source proxy system replaces the source system id in the queue name.
			String tmpProxy = appSystem.getOnlineSourceProxySystem();
			if (tmpProxy != null && tmpProxy.length() > 0) {
				str = tmpProxy;
			}

			// The tens digit of the node index selects a queue suffix: source S1 with node index
			// 23 goes to SRC_S1_2, and node index 7 goes to SRC_S1.
			int temp = nodeIndex / 10;

			if (temp != 0) {
				str += "_" + temp;
			}

			_router.request(msg.getIntegrationServiceId(), data, "SRC_" + str,
					100, false, 0, nodeIndex, false, true);
		} catch (RouteException e) {
			DefaultLogger.logE(e, e.getMessage());
		}
	}

	/**
	 * Writes one long-message segment to a file named gid.msgIndex.sequence in the configured
	 * directory; synchronized, and guarded by a file lock during the write.
	 */
	private synchronized void saveToFile(String gid, Message returnMessage,
			int msgIndex, int sequence, String sender, String id) {
		RandomAccessFile raf = null;
		FileChannel fc = null;
		FileLock fl = null;

		try {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Save data to file [{}][{}][{}]", gid, msgIndex, sequence);
			}
			
			String file = Common.replaceEnv(Common.getProperty("online.longMessage.sender.dir"));

			File f = new File(file + File.separatorChar + gid + "." + msgIndex	+ "." + sequence);

			// An existing file is left untouched, so a given GID, index and sequence is written at
			// most once.
			if (f.exists()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("File exists !!! File will not be processed.[{}][{}][{}]", gid, msgIndex, sequence);
				}

				return;
			}

			raf = new RandomAccessFile(f, "rw");

			fc = raf.getChannel();
			fl = fc.lock();

			long fl_sz = f.length();
			ByteBuffer byteBuffer = null;

			try {
				raf.seek(0);

				if (returnMessage != null) {
					DefaultLogger.logN(returnMessage.toString());
				} else {
					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN("Message is null.");
					}
				}

				// The file holds a serialized LongMessage that wraps the serialized reply together
				// with the sender system and the rule id.
				LongMessage lm = new LongMessage(sequence, msgIndex, Utility
						.getBytes(returnMessage), sender, id);

				byte[] rmsg = Utility.getBytes(lm);

				byteBuffer = ByteBuffer.allocate(rmsg.length);
				byteBuffer.put(rmsg);
				byteBuffer.flip();
				fc.write(byteBuffer);
			} catch (Exception e) {
				DefaultLogger.logE(e, e.getMessage());
			}

			fl.release();
			fc.close();
			raf.close();
		} catch (Exception e) {
			DefaultLogger.logE(e, e.getMessage());
		} finally {
			try {
				if (raf != null) {
					raf.close();
				}

				if (fc != null) {
					fc.close();
				}

				if (fl != null) {
					fl.release();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 전문을 전송한다.
	 * 
	 * @param message
	 * @param procName
	 */
	private Message send(Message message, String procName) throws ISMException {
		// Walks the template hop by hop: each pass adds the current message to al, picks routes
		// for entity currentIndex, transforms and sends, then moves on to the target index of the
		// last route handled.
		long sendSt = System.currentTimeMillis();
		
		if(IS_PERFORM_LOG) {
			if(perfomePrefix == null) perfomePrefix = PERFOME + sendSt + "|"+Thread.currentThread().getName()+"|"; 			
		}
		
		ArrayList al = new ArrayList();

		boolean isMove = true;

		Message returnMessage = null;

		int currentIndex = 0;

		// The message's own timeout is read once from the request bytes and reused for every hop.
		int timeout = _parser.getTimeout(message.getMessage());

		while (isMove) {
			/**
			 * source로 부터 수신된 응답 메세지 정보를 배열에 추가한다.
			 */
			al.add(message);

			if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
				DefaultLogger.logT("OutMessge[{}][{}]:", currentIndex, OnlineUtil.trimToMaxString(message.getMessage()));			
			}
			ServiceEntity inf = _svc.getServices()[currentIndex];

			/**
			 * 대상 시스템별로 별도로 지정된 파서로 교체
			 */
			IParser parser = loadParserTgt(currentIndex);

			/**
			 * 이전 결과가 오류인지 확인
			 */
			if (currentIndex != 0 && parser.isSuccess(message) == false) {
				if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) { DefaultLogger.logN("Error message is returned from target system index "+ currentIndex); }
				returnMessage = transformErr(message, al, inf);
				isMove = false;
				break;
			}

			/**
			 * 대상 시스템 설정 정보가 없을경우 null 을 반환한다.
			 */
			if (inf.getServiceRoutes() == null
					|| inf.getServiceRoutes().length == 0) {
				returnMessage = null;
				isMove = false;
				break;
			}

			/**
			 * 대상 시스템 정보를 기반으로 타겟을 검색한다.
			 */
			ServiceRoute[] infs = targeting(inf, message);

			// **************************************
			//
			// 대상 서비스 관리
			//
			// **************************************
			for (int i = 0; i < infs.length; i++) {
				// Within one pass, message is replaced by each route's reply, so a later route in
				// infs is transformed from the previous route's reply.
				message.setServiceRoute(infs[i]);
				message.setSend(!inf.isRequest());
			
			    if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - sendSt)+" ms] message transform start.");}
				returnMessage = transform(message, al);
				if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - sendSt)+" ms] message transform end.");}
				
				returnMessage.setSend(!inf.isRequest());

				returnMessage.setIntegrationServiceId(message.getIntegrationServiceId());

				// Replies are marked serial whenever the template is not concurrent.
				returnMessage.setSerial(_svc.isConcurrent() == false ? true	: false);

				int tgtIndex = infs[i].getTargetServiceIndex();
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
						DefaultLogger.logV("[" + message.getGid() + "] Target service index : " + tgtIndex);
				}

				returnMessage.setSyncType(_svc.getServices()[tgtIndex]
						.getSyncType());
				returnMessage.setCurrentIndex(tgtIndex);
				returnMessage.setNodeIndex(Common._nodeIndex);
				returnMessage.setStartTime(message.getStartTime());

				// A route back to entity 0 means the transformed message is the caller's reply, so
				// the walk ends here.
				if (tgtIndex == 0) {
					/**
					 * 대상 시스템 정보가 request MSH일 경우 응답 메세지를 그대로 전달
					 */
					isMove = false;
					break;
				}

				// Long-message indexes save the segment to a file instead of routing it. The
				// timeout here is getTimeout(message timeout, rule timeout + ADD_TIMEOUT), and
				// ADD_TIMEOUT is subtracted again on the message.
				if (_msgIndex == 2
						|| _msgIndex == 4
						|| _msgIndex == 3) {
					AppSystem targetSystem = _rMgr.getAppSystem(_iSvc.getSystemIds()[tgtIndex]);

					String sysId = targetSystem.getSystemID();

					errorInfoSet(ErrorMessage.TYPE_TGT_SYS_ID, sysId);
					errorInfoSet(ErrorMessage.TYPE_TGT_SYS_NAME, targetSystem.getSystemName());

					returnMessage.setTgtSysId(sysId);

					String tmpProxy = targetSystem.getOnlineTargetProxySystem();
					if (tmpProxy != null && tmpProxy.length() > 0) {
						sysId = tmpProxy;
					}

					int inftime = _iSvc.getSystems()[tgtIndex].getTimeout();

					int totalTimeout = getTimeout(timeout, inftime
							+ ADD_TIMEOUT);

					if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
						DefaultLogger.logN(new StringBuilder().append("Timeout : message - ").append(timeout).append(", rule - ").append(inftime).append(", added - ").append(ADD_TIMEOUT).append(", final timeout - ").append(totalTimeout).toString());
					}

					returnMessage.setStartTime(message.getStartTime());
					returnMessage.setTimeout(totalTimeout - ADD_TIMEOUT);

					sendMultiMessage(returnMessage, _msgIndex, _parser.getMessageSequence(returnMessage), sysId, inf.isRequest());
				} else {
					// Simultaneous entities fan out through sendToTarget, and two-phase commit is
					// refused for them; every other entity goes through domainRouting with that
					// system's rule timeout.
					if(_svc.getServices()[tgtIndex].isSimultaneous()) {						
						// Simultaneous 호출은 2PC를 지원하지 않는다.
						if(_iSvc.isTwoPhaseCommit()) {
							throw new ISMException(ErrorCode.ONL_XA_NOT_SUPPORTED_IN_SIMULCALL);
						}
						
	                    if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - sendSt)+" ms] message sendToTarget start.");}		
						message = sendToTarget(returnMessage, tgtIndex, timeout);
	                    if(IS_PERFORM_LOG) {DefaultLogger.log(perfomePrefix +"["+(System.currentTimeMillis() - sendSt)+" ms] message sendToTarget end.");}
					} else {	
						message = domainRouting(returnMessage, tgtIndex, _iSvc.getSystems()[tgtIndex].getTimeout(), timeout, inf.isRequest());
					}
				}

				currentIndex = tgtIndex;
			}
		}

		// The final reply always returns with index 0, and its async-return flag follows entity
		// 0's sync type.
		if (returnMessage != null) {
			boolean isAsyncReturn = false;

			isAsyncReturn = _svc.getServices()[0].getSyncType() != 0;

			if (isAsyncReturn && DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + returnMessage.getGid()	+ "] AsyncReturn true");
			}

			returnMessage.setCurrentIndex(0);
			returnMessage.setAsyncReturn(isAsyncReturn);
		}

		return returnMessage;
	}

	/**
	 * Every segment is saved, but only message index 2 also notifies the router through
	 * createSender.
	 */
	private void sendMultiMessage(Message returnMessage, int msgIndex,
			int seq, String sysId, boolean isreq) throws RouteException {
		saveToFile(returnMessage.getGid(), returnMessage, msgIndex, seq, sysId,
				returnMessage.getIntegrationServiceId());

		if (msgIndex == 2) {
			createSender(returnMessage.getIntegrationServiceId(), returnMessage
					.getGid(), returnMessage, isreq);
		}
	}

	/**
	 * Simultaneous Call type의 메세지를 전송한다.
	 * 
	 * @param inmsg
	 * @param index
	 * @param timeout
	 * @return
	 * @throws ISMException
	 */
	private Message sendToTarget(Message inmsg, int index, int timeout)
			throws ISMException {
		// Sends the message to every selected simultaneous system in parallel, polls the shared
		// buffer for their replies, and merges the results with the local parser's aggMessages.
		Message[] outputs = null;
		SimultaneousService[] svcs = simTargeting(
				_svc.getServices()[index], inmsg);
		
		ThreadPool tp = ThreadPool.getInstance();

		boolean[] isReturn = new boolean[svcs.length];
		Object[] returnObj = new Object[svcs.length];
		
		int timeOut = 0;
		int ruleTimeout = 0;
		
		// The overall wait uses the largest rule timeout among the selected systems: rule timeouts
		// 10 and 20 with ADD_TIMEOUT 5 give getTimeout(message timeout, 25).
		for (int i = 0; i < svcs.length; i++) {
			ruleTimeout = _iSvc.getSystems()[index].getSimuSystems()[svcs[i].getIndex()].getTimeOut();

			if(timeOut < ruleTimeout) timeOut = ruleTimeout;
		}

		int totalTimeout = getTimeout(timeout, timeOut + ADD_TIMEOUT);
		
        SimultaneousCaller[] simCallers = new SimultaneousCaller[svcs.length];
        
        /**
         * 동시 전송 send
         */
		for (int i = 0; i < svcs.length; i++)
		{
			isReturn[i] = false;
			
			SimultaneousSystem sys = _iSvc.getSystems()[index].getSimuSystems()[svcs[i].getIndex()];
			
			Message msg = transformForSim(inmsg, svcs[i]);

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Targets:{}", sys);
			}

			// Each caller gets its own timeout from that system's rule, less ADD_TIMEOUT.
			ruleTimeout = getTimeout(timeout, sys.getTimeOut() + ADD_TIMEOUT);
			msg.setTimeout(ruleTimeout );

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Timeout : message - {}, rule - {}, added - {}, final timeout - {}"
					,timeout, sys.getTimeOut(), ADD_TIMEOUT, ruleTimeout);
			}
			
			/**
			 * 사용할 SimiltaneousReturns 의 GID를 설정한다.
			 */ 
			TRB.setGlobalID(SimultaneousCaller.makeSeqGID(inmsg.getGid(), i));
            
			if(Common.getProperty("online.useSimCallPool", "N").equalsIgnoreCase("Y")) {
				simCallers[i] = SimultaneousCaller.getInstance(_obj, msg, sys, svcs[i], ruleTimeout - ADD_TIMEOUT, i, _parser);
			} else {
				simCallers[i] = new SimultaneousCaller(_obj, msg, sys, svcs[i], ruleTimeout - ADD_TIMEOUT, i, _parser);
			}
			
			tp.assign(simCallers[i]);
		}

		boolean isInTime = false;

		/**
		 * Return 을 기다린다.
		 */
		try {
			long currentTime = 0;
			// Timeouts are in seconds, so 25 gives 25000 ms of polling at about 50 ms a step.
			int waitTime = totalTimeout * 1000;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + inmsg.getGid() + "] wait started.. timeout : " + waitTime);
			}

			int slpTime = 50;
		    boolean[] isBinded = new boolean[svcs.length];
		    long startTime = System.currentTimeMillis();
		    boolean isContinue;
		    
			do {
				if (DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("[" + inmsg.getGid() + "] sleep : " + slpTime);
				}
				
				Thread.sleep(slpTime);

				currentTime = (int) (System.currentTimeMillis() - startTime);

				boolean isAllReturned = true;

				// Only entries still outstanding affect isAllReturned, so the loop ends as soon as
				// every reply has arrived or the time runs out.
				for (int i = 0; i < svcs.length; i++) {
					if(isBinded[i]) break;
					
					if (isReturn[i] == false) {
						boolean tmp = TRB.hasReturn(SimultaneousCaller.makeSeqGID(inmsg.getGid(), i));
						
						isAllReturned = isAllReturned & tmp;

						if (tmp == true) {
					           if(Common.getProperty("online.useSimCallPool","N").equalsIgnoreCase("Y")) {
	                               if(simCallers[i] != null) {
	                                   simCallers[i].release();
	                                   simCallers[i] = null;
	                               }
					           }
							   isReturn[i] = true;
							   returnObj[i] = TRB.getReturnObj(SimultaneousCaller.makeSeqGID(inmsg.getGid(), i));
						}
					}
				}

				isInTime = waitTime >= currentTime;
				isContinue = !isAllReturned && isInTime;

		        if (DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                    DefaultLogger.logT("Sleep : " + slpTime + " : " + currentTime + " : " + isContinue + " : " + isAllReturned + " : " + isInTime);
			} while (isContinue);

		} catch (InterruptedException e) {
			DefaultLogger.logE(e, "Wait Return Interrupted");
		} finally {
            // Pooled callers still held at the end are released here, including after an
            // interruption.
            if(Common.getProperty("online.useSimCallPool","N").equalsIgnoreCase("Y")) {
                for(int i = 0; i < simCallers.length;i++) {
                    if(simCallers[i] != null) {
                        simCallers[i].release();
                        simCallers[i] = null;
                    }
                } 
            }
        }
		   if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
	        	DefaultLogger.logN("Wait Ended : for {}", inmsg.getGid());
		   }

		/**
		 * Return 값이 타임아웃이거나 null인경우 타임아웃 설정
		 */
		if(!isInTime) {
			for (int i = 0; i < svcs.length; i++) {
				if (returnObj[i] == null) {
					returnObj[i] = new RouteException(ErrorCode.ONL_SA_WAIT_TIMEOUT, ExUtil.params("No return until timeout"));
				}
			}
		}
		
		for (int i = 0; i < svcs.length; i++) {
			if (returnObj[i] == null) {
				returnObj[i] = new RouteException(ErrorCode.ONL_ROUTE_COMMON,	ExUtil.params( "Return value is NULL"));
			}			
		}
		
		outputs = new Message[svcs.length];
		for (int i = 0; i < svcs.length; i++) {
			/**
			 * return 값은 반드시 확인 되어야 한다.
			 */
			if (returnObj[i] instanceof Exception) {
				/**
				 * TRB 에서 전달 된 값이 예외 값일경우 - 타임아웃 또는 RouteException - 미처리 예외 로그를 남긴다.
				 */
				DefaultLogger.logE((Exception) returnObj[i], "");
				
				// An ISMException is rewritten with readable text from eInfo before the target
				// system's parser turns it into an error reply.
				if (returnObj[i] instanceof ISMException) {
					ISMException ie = (ISMException) returnObj[i];
					String errMsg = ErrorMessage.getMessage(ie.getErrorCode(),
							eInfo, ie.getParams());

					returnObj[i] = new SourceException(ie.getErrorCode(),
							(errMsg == null ? errMsg : errMsg.trim()),
							ie.getCause());
				}

				// Uses that simultaneous system's own parser, set up with the same transformed
				// message, so the error reply matches what that system would send.
				IParser parser = loadParser(_iSvc.getSystems()[index].getSimuSystems()[svcs[i].getIndex()].getParserName());
				parser.setHeader(transformForSim(inmsg, svcs[i]));
				outputs[i] = new Message(parser.getErrorMessage((Throwable)returnObj[i]), inmsg.getProcName());
			} else {
				/**
				 * 정상 return 값일 경우 return 값을 배열에 저장한다.
				 */
				outputs[i] = (Message) returnObj[i];
			}

			if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
                DefaultLogger.logN("## returns Obj[" + i + "][" + new String(outputs[i].getMessage()) + "]");
			}
		}

		return _parser.aggMessages(inmsg, outputs);
	}

	/**
	 * Field Group에 지정된 Validator를 목록에 추가한다.
	 * 
	 * @param field
	 * @param validator
	 */
	private void setValidator(FieldGroup field,	ArrayList validator, int type, int dataIndex, int detailIndex) throws RuleInterfaceException {
		// Adds one FieldValidator for each validate entry that has a validator, using field
		// position i within the group and the length from the field definition.
		FieldGroupMap[] fieldMap = field.getFields();

		for (int i = 0; i < fieldMap.length; i++) {
			FieldValidate[] vali = fieldMap[i].getValidates();

			for (int j = 0; j < vali.length; j++) {
				if (vali[j].getValidator() != null) {
					FieldValidator fieldValidator = new FieldValidator(type,
							dataIndex, detailIndex, i, vali[j].getValidator(),
							_rMgr.getField(fieldMap[i].getFieldId()).getLength());

					validator.add(fieldValidator);
				}
			}
		}
	}

	/**
	 * Target Routing을 설정한다.
	 * 
	 * @param inf
	 * @param message
	 * @return
	 * @throws DDRException
	 * @throws MessageParseException
	 * @throws RuleInterfaceException
	 */
	private SimultaneousService[] simTargeting(ServiceEntity inf, Message message)
			throws DDRException, MessageParseException, RuleInterfaceException {
		// Selects the simultaneous services for an entity. Method 0 takes all of them and requires
		// at least one; otherwise a single default entry is returned directly without reading
		// inputs.
		SimultaneousService[] infs = inf.getSimServices();

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("Simultaneous call targeting for service entity : {}", inf.getId());
		}

		if (inf.getSimulRouteMethod() == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Routing method type is all");
			}

			if (infs == null || infs.length == 0) {
				throw new DDRException(	ErrorCode.DDR_NO_MAP_MATCHED,ExUtil.params("No SimultaneousService entry defined."));
			}
			return infs;
		} else {
			if (infs.length == 1 && infs[0].isDefault()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("Routing map count is 1 and it's default.");
				}

				return infs;
			}

			// The routing inputs are joined into one key: inputs A and 01 give A01.
			String[] str = getSimRoutingInputs(message, inf);

			String temp = "";
			for (int i = 0; i < str.length; i++) {
				temp += str[i];
			}
			
			String[] input = new String[1];
			input[0] = temp;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Routing Map Counts {} with :[{}", infs.length,temp);
			}

			ArrayList al = new ArrayList();
			for (int i = 0; i < infs.length; i++) {
				// Default entries are always selected. Method 2 loads a matcher class named by
				// each entry's pattern and gives it the separate inputs, ignoring load failures;
				// the other methods match the joined key.
				if (infs[i].isDefault()) {
					al.add(infs[i]);
				} else {
					if (inf.getSimulRouteMethod() == 2) {
						String pattern = infs[i].getRoutePattern();

						try {
							IRoutingMatcher ipt = null;

							if (pattern != null) {
								ipt = (IRoutingMatcher) ISMClassLoader.newInstance(pattern);
							}

							if (ipt != null && ipt.matches(str) == true) {
								al.add(infs[i]);
							}
						} catch (ISMException e) {
						}
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("Match type is value or pattern. check with {}:{}", infs[i].getRoutePattern(), input[0]);
						}

						if (infs[i].matches(input)) {
							DefaultLogger.logN("Match {}:{}",infs[i].getRoutePattern(), input[0]);
							al.add(infs[i]);
						} else {
							DefaultLogger.logN("Not match {}:{}",infs[i].getRoutePattern(), input[0]);
						}
					}
				}
			}

			// Unlike targeting, finding no match here is an error and there is no fallback to the
			// first entry.
			if (al.size() == 0) {
				throw new DDRException(ErrorCode.DDR_NO_MAP_MATCHED, ExUtil.params(temp));
			}

			return (SimultaneousService[]) al.toArray(new SimultaneousService[0]);
		}
	}

	/**
	 * Target Routing을 설정한다.
	 * 
	 * @param inf
	 * @param message
	 * @return
	 * @throws DDRException
	 * @throws MessageParseException
	 * @throws RuleInterfaceException
	 */
	private ServiceRoute[] targeting(ServiceEntity inf, Message message)
			throws DDRException, MessageParseException, RuleInterfaceException {
		// Selects the routes for an entity with the same rules as simTargeting, but method 0
		// returns the route list without checking it and finding no match falls back to the first
		// route.
		ServiceRoute[] infs = inf.getServiceRoutes();

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("Targeting for service entity : {}", inf.getId());
		}

		if (inf.getRouteMethod() == 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Routing method type is all");
			}

			return infs;
		} else {
			if (infs.length == 1 && infs[0].isDefault()) {
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV("Routing map count is 1 and it's default");
				}

				return infs;
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("routing input {}", inf.getId());
			}

			String[] str = getRoutingInputs(message, inf);

			String temp = "";
			for (int i = 0; i < str.length; i++) {
				temp += str[i];
			}
			
			String[] input = new String[1];
			input[0] = temp;

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("Routing Map Counts " + infs.length
						+ " with :[" + temp + "]");
			}

			ArrayList al = new ArrayList();
			for (int i = 0; i < infs.length; i++) {
				if (infs[i].isDefault()) {
					al.add(infs[i]);
				} else {
					if (inf.getRouteMethod() == 2) {
						String pattern = infs[i].getMatchPattern();

						try {
							IRoutingMatcher ipt = null;

							if (pattern != null) {
								ipt = (IRoutingMatcher) ISMClassLoader.newInstance(pattern);
							}

							if (ipt != null && ipt.matches(str) == true) {
								al.add(infs[i]);
							}
						} catch (ISMException e) {
						}
					} else {
						if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
							DefaultLogger.logN("match type is value or pattern. check with "
											+ infs[i].getMatchPattern()	+ ":" + input[0]);
						}

						if (infs[i].matches(input)) {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("match "+ infs[i].getMatchPattern() + ":"	+ input[0]);
							}

							al.add(infs[i]);
						} else {
							if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
								DefaultLogger.logN("not match "+ infs[i].getMatchPattern()+ ":" + input[0]);
							}
						}
					}
				}
			}

			if (al.size() == 0) {
				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("No map is matched with ["+ str	+ "]. use first map info");
				}
				
				// Fallback to the first route when nothing matched; an empty route list raises
				// DDR_NO_MAP_MATCHED with the joined key.
				if (infs.length > 0) {
					al.add(infs[0]);
				} else {
					throw new DDRException(ErrorCode.DDR_NO_MAP_MATCHED, input);
				}
			}

			return (ServiceRoute[]) al.toArray(new ServiceRoute[0]);
		}
	}

	/**
	 * 메세지 변환 처리
	 * 
	 * @param al
	 * @param mapRuleID
	 * @return
	 * @throws RuleInterfaceException
	 * @throws TransformerException
	 */
	private Message transform(ArrayList al, String mapRuleID)
			throws RuleInterfaceException, TransformerException {
		// Applies a mapping rule to the collected hop messages: each input service of the rule
		// gives its data structure, and the null positions in al are marked inactive.
		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV("transform with service mapping rule id : " + mapRuleID);
		}

		ServiceMappingRule mapRule = _rMgr.getServiceMappingRule(mapRuleID);

		InputService[] inputs = mapRule.getInputServices();

		Message[] messages = (Message[]) al.toArray(new Message[0]);

		boolean[] active = new boolean[messages.length];

		for (int i = 0; i < messages.length; i++) {
			if (messages[i] != null) {
				active[i] = true;
			} else {
				active[i] = false;
			}
		}

		DataStructure[] dataStructs = new DataStructure[inputs.length];

		String idsBef = "";
		for (int i = 0; i < inputs.length; i++) {
			dataStructs[i] = _rMgr.getDataStructure(inputs[i].getDataStructureId());
			idsBef += inputs[i].getDataStructureId();
			if (i != inputs.length - 1) {
				idsBef += ",";
			}
		}
		DataStructure dataStruct = _rMgr.getDataStructure(mapRule.getOutDataStructureId());

		for (int i = 0; i < inputs.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("before Transform["+ i+ "] : "+ OnlineUtil.trimToMaxString(messages[i].getMessage()));
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(idsBef + ":" + mapRule.getId() + ":"	+ dataStruct.getId());
		}

		Message output = null;

		// An output structure of type 2 goes through the path-based transformer; any other type
		// uses MessageTransformer.
		if (dataStruct.getMessageType() == 2) {
			MessageXMLTransformer transformer = new MessageXMLTransformer();

			output = transformer.transform(messages, dataStructs, mapRule, dataStruct, "", active, _rMgr);
		} else {
			MessageTransformer transformer = new MessageTransformer();
			/**
			 * data binding을 위해 추가 됨.
			 */
			
			Message[] modifyMessages = new Message[messages.length];
			
			for(int i=0; i<modifyMessages.length;i++){
				// An IParserExt parser may supply a replacement message under the MAP_DATA key; a
				// null result keeps the original message.
				if(_parser != null && (_parser instanceof IParserExt) == true) {
				    try {
				    	modifyMessages[i] = (Message) ((IParserExt)_parser).get(messages[i], "MAP_DATA");
				    } catch(ISMException e) {
				    	if(e instanceof TransformerException){
				    		throw (TransformerException) e;
				    	}
				    	
				    	throw new TransformerException(e.getErrorCode(), e.getMessage(), e); 
				    }
				}
				
				if(modifyMessages[i] == null) modifyMessages[i] = messages[i]; 
			}
			
			output = transformer.transform(modifyMessages, dataStructs, mapRule, dataStruct, "", active, _rMgr);

			// The transformed bytes are stored back under MAP_DATA. ISMExceptions are rethrown as
			// TransformerException with their original code.
			if(_parser != null && (_parser instanceof IParserExt) == true) {
				try {
					((IParserExt)_parser).set(output, "MAP_DATA", output.getMessage());
			    } catch(ISMException e) {
			    	if(e instanceof TransformerException){
			    		throw (TransformerException) e;
			    	}
			    	
			    	throw new TransformerException(e.getErrorCode(), e.getMessage(), e); 
			    }

			}
		}

		return output;
	}

	/**
	 * 메세지 변환 처리
	 * 
	 * @param message
	 * @param al
	 * @return
	 * @throws RuleInterfaceException
	 * @throws TransformerException
	 */
	private Message transform(Message message, ArrayList al)
			throws RuleInterfaceException, TransformerException {
		// Chooses the mapping for the route's target entity: without a mapping rule id the message
		// is copied; service type 1 builds SQL; any other type uses transform.
		ServiceEntity inf = _svc.getServices()[message.getServiceRoute()
				.getTargetServiceIndex()];

		errorInfoSet(ErrorMessage.TYPE_SVT_ID, inf.getId());

		Service svc = _rMgr.getService(inf.getServiceId());

		String id = message.getServiceRoute().getServiceMappingRuleId();

		Message output = null;

		if (svc.getServiceType() == 1) {
			if (id == null || id.trim().length() == 0) {
				output = new Message(message);
			} else {
				DBService dbsvc = svc.getDbService();

				if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
					DefaultLogger.logN("Target service is db type. - "	+ svc.getId());
				}
				
				// The SQL output comes back with the original message body restored, so the target
				// receives both the statements and the original bytes.
				output = transformToSQL(al, id, dbsvc);

				DefaultLogger.logN("Set original message to transferred data -"+ output.getMessage().length);
				// 변환 결과에 원본 메세지를 설정한다.
				output.setMessage(message.getMessage());
			}
		} else {
			if (id == null || id.trim().length() == 0) {
				output = new Message(message);
			} else {
				output = transform(al, id);
				
				if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
					DefaultLogger.logV(new StringBuilder().append("[").append(message.getGid()).append("] after transform [").append(new String(output.getMessage())).append("]").toString());

				}
			}
		}
		
		/**
		 * 대상 시스템이 db 노드일 경우 등의 처리
		 */
		if (svc.getServiceType() == 9) {
			// Service types 9 and 1 also receive the full hop list as inputs.
			output.setInputs((Message[]) al.toArray(new Message[0]));
		} else if (svc.getServiceType() == 1) {
			output.setInputs((Message[]) al.toArray(new Message[0]));
		}

		// Routing data such as GID, method, connector index and temp table is copied from the
		// source message onto the transformed output.
		output.setGid(message.getGid());
		output.setTgtSvcId(svc.getId());
		output.setMethod(message.getMethod());
		output.setIndex(message.getIndex());


		output.setTempObjTable(message.getTempObjTable());
		
		return output;
	}

	/**
	 * Builds the reply for a failed hop: without an error mapping the failed reply itself is
	 * returned, otherwise the mapping is applied over the whole hop list.
	 */
	private Message transformErr(Message message, ArrayList al,
 ServiceEntity svc)
			throws RuleInterfaceException, TransformerException {
		String id = svc.getErrorMappingId();

		if (id == null || id.trim().length() <= 0) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(new StringBuilder().append("[").append(message.getGid()).append("] Error mapping rule is not defined. just return").toString());
			}
			
			return message;
		}
		
		Message output = transform(al, svc.getErrorMappingId());

		if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
			DefaultLogger.logN("[" + output.getGid() + "][" + id
					+ "] after error transform ["
					+ new String(output.getMessage()) + "]");
		}
		
		output.setIntegrationServiceId(message.getIntegrationServiceId());
		output.setGid(message.getGid());

		return output;
	}

	/**
	 * Simultaneous call을 수행하기 위해 메세지를 변환한다.
	 * 
	 * @param message
	 * @param svc
	 * @return
	 * @throws RuleInterfaceException
	 * @throws TransformerException
	 */
	private Message transformForSim(Message message, SimultaneousService svc)
			throws RuleInterfaceException, TransformerException {
		// Starts from a copy of the message and replaces only its body, mapped from this one
		// message when the service has a mapping id, so GID and routing data carry over.
		Message returnMessage = new Message(message);

		Message output = null;

		String id = svc.getMappingId();

		if (id != null && id.trim().length() != 0) {
			ArrayList al = new ArrayList();
			al.add(message);

			output = transform(al, svc.getMappingId());

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("After Transform :"+OnlineUtil.trimToMaxString(output.getMessage()));
			}
		} else {
			output = new Message(message.getMessage(), message.getProcName());
		}

		returnMessage.setMessage(output.getMessage());
		returnMessage.setGid(message.getGid());
		returnMessage.setTgtSvcId(svc.getServiceId());
		returnMessage.setTempObjTable(message.getTempObjTable());

		return returnMessage;
	}

	/**
	 * SQL을 처리하기 위한 Common Style Transform
	 * 
	 * @param al
	 * @param mapRuleID
	 * @param svc
	 * @return
	 * @throws RuleInterfaceException
	 * @throws TransformerException
	 */
	private Message transformToSQL(ArrayList al, String mapRuleID,
			DBService svc) throws RuleInterfaceException, TransformerException {
		// Builds a Message that carries the SQL output; every active hop message's bytes are
		// passed to MessageToDBTransformer.
		ServiceMappingRule mapRule = _rMgr.getServiceMappingRule(mapRuleID);

		InputService[] inputs = mapRule.getInputServices();

		MessageToDBTransformer transformer = new MessageToDBTransformer();

		Message[] messages = (Message[]) al.toArray(new Message[0]);

		byte[][] byts = new byte[messages.length][];
		boolean[] active = new boolean[messages.length];

		for (int i = 0; i < messages.length; i++) {
			if (messages[i] != null) {
				byts[i] = messages[i].getMessage();
				active[i] = true;
			} else {
				active[i] = false;
			}
		}

		DataStructure[] dataStructs = new DataStructure[inputs.length];

		String idsBef = "";
		for (int i = 0; i < inputs.length; i++) {
			dataStructs[i] = _rMgr.getDataStructure(inputs[i]
					.getDataStructureId());
			idsBef += inputs[i].getDataStructureId();
			if (i != inputs.length - 1) {
				idsBef += ",";
			}
		}
		DataStructure dataStruct = _rMgr.getDataStructure(mapRule
				.getOutDataStructureId());

		for (int i = 0; i < inputs.length; i++) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("Before Transform["+ i+ "] :"+ OnlineUtil.trimToMaxString(messages[i].getMessage()));
			}
		}

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(idsBef + ":" + mapRule.getId() + ":"
					+ dataStruct.getId());
		}

		SQLOutput[] output = transformer.transform(byts, dataStructs, mapRule,
				dataStruct, "", active, svc, _rMgr);

		if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
            DefaultLogger.logV("Transform result query : "+(output == null ? " is null" : output[0].getSql()));
		}

		if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
			Object[][] params = output[0].getValues();

			if (params != null) {
				DefaultLogger.logT("transformed values size "+ params.length);
				for (int i = 0; params != null && i < params.length; i++) {
					DefaultLogger.logT("transformed values["+ i+ "] size "+ params[i].length);

					for (int j = 0; j < params[i].length; j++) {
						DefaultLogger.logT("params[" + i + "][" + j + "]"+ params[i][j]);
					}
				}
			} else {
				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("Transformed params is null");
				}
			}
		}

		// The body is set to the first message in al, the original request, and _processName is
		// used as the process name.
		Message org = new Message(output, _processName);
		org.setMessage(((Message) al.get(0)).getMessage());

		return org;
	}

	/**
	 * Validate 설정여부 확인
	 * <p>
	 * Group에 지정된 Field의 Validate가 설정되어있을경우 Validate 처리를 한다.
	 * 
	 * @param inf
	 * @param message
	 * @throws ValidateException
	 * @throws MessageParseException
	 * @throws RuleInterfaceException
	 */
	private void validate(ServiceEntity inf, Message message)
			throws ValidateException, MessageParseException,
			RuleInterfaceException {
		/**
		 * Field Validate가 지정된 Field를 배열에 추가하기 위한 배열체
		 */
		ArrayList validateField = new ArrayList();

		// Collects validators from the master group and every detail group of each data block of
		// entity 0's output structure.
		Service svc = _rMgr.getService(inf.getServiceId());

		String dataStructID = svc.getOutputDataStructureID();

		DataStructure dataStruct = _rMgr.getDataStructure(dataStructID);

		Data[] rules = dataStruct.getData();

		/**
		 * 서비스가 가지고 있는 모든 데이터 정보를 확인한다.
		 */
		for (int dataCount = 0; dataCount < rules.length; dataCount++) {
			setValidator(rules[dataCount].getMaster(), validateField, -1,
					dataCount, -1);

			Detail[] detailRules = rules[dataCount].getDetail();

			for (int detailCount = 0; detailCount < detailRules.length; detailCount++) {
				setValidator(detailRules[detailCount].getDetail(),
						validateField, -1, dataCount, detailCount);
			}
		}

		// The message is parsed before the empty check, so a parse failure still aborts the
		// request even when no field has validators.
		ArrayInput input = msgParse(message, dataStruct);

		if (validateField.isEmpty()) {
			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("No Field Validate is set");
			}

			return;
		}

		fieldValidate((FieldValidator[]) validateField
				.toArray(new FieldValidator[0]), input);
	}

	/**
	 * 비동기 응답을 기다린다.
	 * <p>
	 * 루프 돌면서 응답 값이 있는지 확인한다. Thread가 sleep()으로 인해 실제 타임아웃은 별도 계산한다.
	 * 
	 * @param timeout
	 * @param gid
	 * @return Message
	 * @throws RouteException
	 */
	private Message waitAsyncReturn(int timeout, String gid)
			throws RouteException {
		// Polls the shared buffer every 50 ms for up to timeout seconds; 30 gives 30000 ms.
		// Running out of time raises a timeout error before the null-reply check.
		byte[] returnBytes = null;

		boolean isInTime = false;

		try {
			long startTime = System.currentTimeMillis();
			long sleepTime = 0, currentTime = 0;
			int waitTime = timeout * 1000;

			int sleep = 50;
			boolean isContinue;

			// If the thread is interrupted before the first check, isInTime stays false and a
			// timeout error is raised.
			do {
				Thread.sleep(sleep);

				boolean result = TRB.hasReturn(gid);

				currentTime = System.currentTimeMillis();
				sleepTime = (currentTime - startTime);

				isInTime = waitTime >= sleepTime;

				isContinue = result == false && isInTime;

				if(DefaultLogger.getLevel() >= DefaultLogger.TRACE) {
					DefaultLogger.logT("[" + gid + "] sleep : " + sleep
						+ " : "	+ sleepTime + " : " + isContinue
							+ " : " + (result == false) + " : " + isInTime);
				}
			} while (isContinue);

			if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV("[{}] wait ended : elapsed time {} ms", gid, sleepTime);				
			}			
			
			returnBytes = TRB.getReturn(gid);

		} catch (InterruptedException e) {
			DefaultLogger.logE(e,"[" + gid + "] wait return interrupted");
		}

		if (isInTime == false) {
			throw new RouteException(ErrorCode.ONL_SA_WAIT_TIMEOUT, ExUtil.params("No return until timeout"));
		}

		if (returnBytes == null) {
			throw new RouteException(ErrorCode.ONL_ROUTE_COMMON, ExUtil.params("Return value is NULL"));
		}

		return (Message) Utility.getObject(returnBytes);
	}
	
	/**
	 * Blocks on the ResponseWaiter for timeout seconds; both a wait failure and a null reply raise
	 * ONL_SA_WAIT_TIMEOUT.
	 */
	private Message waitAsyncReturnNew(int timeout, String gid)
			throws RouteException {
		
		ResponseWaiter dp = new ResponseWaiter(timeout*1000);
		byte[]  returnBytes ;
				
		try {
			returnBytes = (byte[])dp.await(gid);
		} catch (Exception e) {
			DefaultLogger.logE(e,"SessionControl wait reply failed.");
			throw new RouteException(ErrorCode.ONL_SA_WAIT_TIMEOUT, ExUtil.params("SessionControl wait reply failed."));
		}
		
		if (returnBytes == null) {
			IllegalStateException ex = new IllegalStateException("No return until timeout.");
			
			DefaultLogger.logE(ex,"No return until timeout.");
			throw new RouteException(ErrorCode.ONL_SA_WAIT_TIMEOUT, ExUtil.params("No return until timeout"));
		}
		
		return (Message) Utility.getObject(returnBytes);
	}

	/**
	 * Routes one message to the system at index and returns its reply. For a request entity after
	 * index 0 with sync type 1 or 2, it then also waits for the asynchronous reply.
	 */
	protected Message domainRouting(Message message, int index,	int routeTimeout, int timeout, boolean isRequest) throws ISMException {
		Message tmpMessage = null;

		String asyncID = message.getGid();

		String[] ids = _iSvc.getSystemIds();
		if (ids.length <= index || index < 0) {
			throw new RouteException(ErrorCode.DDR_INVALID_TARGET_SYSTEM_INDEX, ExUtil.params(ids.length, index));
		}

		boolean wasReq = _svc.getServices()[index].isRequest();
		int wasSync = _svc.getServices()[index].getSyncType();

		try {
			/**
			 * 비동기 수신 메세지의 응답 수신을 위한 GID 설정
			 */
			if (index != 0 && wasReq && (wasSync == 1 || wasSync == 2) && asyncID != null) {
					TRB.setGlobalID(asyncID);
			}

			/*
			 * ID Type 에 따른 시스템 정보 확인
			 */
			AppSystem targetSystem = _rMgr.getAppSystem(ids[index]);

			/**
			 * Router 로드
			 */
			if (_router == null) {
				// Unlike the other lazy router loads, this one loads the domain with _processName
				// rather than the message's process name.
				_router = OnlineUtil.loadRouter();
				_router.loadDomain(_processName, _obj);
			}

			boolean isTranscation = _iSvc.isTwoPhaseCommit();

			String sysid = targetSystem.getSystemID();

			errorInfoSet(ErrorMessage.TYPE_TGT_SYS_ID, sysid);
			errorInfoSet(ErrorMessage.TYPE_TGT_SYS_NAME, targetSystem.getSystemName());

			message.setTgtSysId(sysid);
			
			// With no message timeout and a rule timeout of 30, the router gets 35 and the message
			// carries 30.
			int totalTimeout = getTimeout(timeout, routeTimeout
					+ ADD_TIMEOUT);
			message.setTimeout(totalTimeout - ADD_TIMEOUT);

			if (DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
				DefaultLogger.logV(message.toString());
			}

			byte[] data = Utility.getBytes(message);

			String tmpProxy = targetSystem.getOnlineTargetProxySystem();
			if (tmpProxy != null && tmpProxy.length() > 0) {
				sysid = tmpProxy;
			}

			if (DefaultLogger.getLevel() >= DefaultLogger.NORMAL) {
				DefaultLogger.logN("[" + asyncID + "]["
						+ message.getIntegrationServiceId() + "] route ["
						+ index + "]" + sysid + " Timeout ["
						+ timeout + ":" + routeTimeout + ":" + ADD_TIMEOUT
						+ ":" + totalTimeout + "]");
			}
			
        	    byte[] returnBytes = _router
			    .request(message.getIntegrationServiceId(),	 data, sysid, totalTimeout, isTranscation,
				    message.getSyncType(), message.isSerial(), isRequest);
        	
			if (returnBytes == null) {
				//
				// Return 이 null 일경우 RouteException을 발생시킨다.
				//
				throw new RouteException(ErrorCode.ONL_ROUTE_COMMON, ExUtil.params("route return value is null. check target project."));
			} else {
				tmpMessage = (Message) Utility.getObject(returnBytes);
			}

			if (index != 0 && wasReq) {
				// Sync type 1 always waits for the asynchronous reply; type 2 waits only when the
				// immediate reply is not an error. Both waits use routeTimeout, not totalTimeout.
				if (wasSync == 1) {
					
					if(ASYNC_NEWRETURN) {
						tmpMessage = waitAsyncReturnNew(routeTimeout, asyncID);
					} else {
						tmpMessage = waitAsyncReturn(routeTimeout, asyncID);
					}

				} else if (wasSync == 2) {
					if (tmpMessage == null || tmpMessage.isError() == false) {
						
						if(ASYNC_NEWRETURN) {
							tmpMessage = waitAsyncReturnNew(routeTimeout, asyncID);
						} else {
							tmpMessage = waitAsyncReturn(routeTimeout, asyncID);
						}
					}
				}
			}
		} catch (RuleInterfaceException ie) {
			// Rule lookup errors are converted to RouteException with the same code.
			throw new RouteException(ie.getErrorCode());
		} finally {
			if (index != 0 && wasReq && (wasSync == 1 || wasSync == 2) && asyncID != null) {
						TRB.remove(asyncID);
			}
		}

		return tmpMessage;
	}

	/**
	 * A positive message timeout wins unless the project is listed in
	 * online.ignoreMsgTimeout.projects. Otherwise the rule timeout, which already includes
	 * ADD_TIMEOUT, must exceed ADD_TIMEOUT: a rule of 0 gives 5, which fails and reports 0.
	 */
	protected int getTimeout(int msgTimeout, int ruleTimeout) throws SourceException {
		if(DefaultLogger.getLevel() >= DefaultLogger.VERBOSE) {
			DefaultLogger.logV(new StringBuilder().append("timeout in message [").append(msgTimeout).append("] rule timeout [").append(ruleTimeout).append("]").toString());
		}
		
		boolean isUseMsgTimeout = isUseMsgTimeout();		
		if (msgTimeout > 0 && isUseMsgTimeout) {
			if (msgTimeout > 0) {
				return msgTimeout;
			}

			throw new SourceException(ErrorCode.ONL_TIMEOUT_INVALID_VALUE, ExUtil.params( " Timeout in TTL " + msgTimeout));
		}

		if (ruleTimeout > ADD_TIMEOUT) {
			return ruleTimeout;
		} else {
			throw new SourceException(ErrorCode.ONL_TIMEOUT_INVALID_VALUE, ExUtil.params(" Timout in Rule " + (ruleTimeout - ADD_TIMEOUT)));
		}
	}
        
	/**
	 * parser를 설정한다.
	 * 
	 * @param parser
	 */
	public void setParser(IParser parser) {
		// A parser set here stops initialize and asyncReturn from loading one, so _processName
		// stays empty.
		_parser = parser;
		
	}
}
