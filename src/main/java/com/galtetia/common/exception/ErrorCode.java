package com.galtetia.common.exception;

/**
 * 이 interface는 LinkExceptionHandler에서 처리 가능한 error code를 제공한다. 각 error code는 ErrorType string을 parameter로 갖는 MessageFormat template로 이루어져 있으며, 여기서의 error code와 동일한 error type을 가질 경우 template의 적용이 가능하다. error type이 없는 template의 경우 int형 indexer를 parameter로 갖는다. template의 각 항목은 다음과 같은 형식을 갖는다.<br/>
 * [template index] msg description error_causes error_effects solutions
 * <table border="1" cellspacing="0" style="empty-cells:show">
 * 	<tr>
 * 		<td>_COMMON_BASE</td>
 * 		<td>Error code 설정을 위한 interface 작성시 base 선언부</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_RULE_BASE</td>
 * 		<td>_RULE_BASE는 RuleCache 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_SVCMAP_BASE</td>
 * 		<td>_SVCMAP_BASE는 ServiceMap 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_TRNS_BASE</td>
 * 		<td>_TRNS_BASE는 Transform 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_DDR_BASE</td>
 * 		<td>_DDR_BASE는 DDR관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_VALIDATE_BASE</td>
 * 		<td>_VALIDATE_BASE는 FISSValidator 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_BAT_DEF_BASE</td>
 * 		<td>_BAT_DEF_BASE는 SystemMapper(SM) 관련 Exception으로 Enterprise version에서만 사용</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_ONL_BASE</td>
 * 		<td>_ONL_BASE는 Intra Link의 Online processing 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_DFD_BASE</td>
 * 		<td>_DFD_BASE는 Intra Link의 Data Format Dictionary 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_BAT_BASE</td>
 * 		<td>_BAT_BASE는 Inter Link의 processing 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_SOC_BASE</td>
 * 		<td>_SOC_BASE는 Socket 처리 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_FTP_BASE</td>
 * 		<td>_FTP_BASE는 FTP 처리 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_DB_BASE</td>
 * 		<td>_DB_BASE는 DATABASE 처리 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_TELNET_BASE</td>
 * 		<td>_TELNET_BASE는 TELNET 처리 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * 	<tr>
 * 		<td>_LICENSE_BASE</td>
 * 		<td>_LICENSE_BASE는 LICENSE 처리 관련 Exception</td>
 * 		<td></td>
 * 		<td></td>
 * 		<td></td>
 * 	</tr>
 * </table>
 *
 */
public interface ErrorCode {

	/**
	 * _COMMON_BASE는 Error code 설정을 위한 interface 작성시 base 선언부.
	 */
	static final int _COMMON_BASE = 0;

	/**
	 * _RULE_BASE는 RuleCache 관련 Exception
	 */
	static final int _RULE_BASE = 100;

	/**
	 * _SVCMAP_BASE는 ServiceMap 관련 Exception
	 */
	static final int _SVCMAP_BASE = 200;

	/**
	 * _TRNS_BASE는 Transform 관련 Exception
	 */
	static final int _TRNS_BASE = 300;

	/**
	 * _DDR_BASE는 DDR관련 Exception
	 */
	static final int _DDR_BASE = 400;

	/**
	 * _VALIDATE_BASE는 FISSValidator 관련 Exception
	 */
	static final int _VALIDATE_BASE = 500;

	/**
	 * _BAT_DEF_BASE는 SystemMapper(SM) 관련 Exception으로 Enterprise version에서만 사용
	 */
	static final int _BAT_DEF_BASE = 900;

	/**
	 * _ONL_BASE는 Intra Link의 Online processing 관련 Exception
	 */
	static final int _ONL_BASE = 1000;
	
	/**
	 * _DFD_BASE는 Intra Link의 Data Format Dictionary 관련 Exception
	 */
	static final int _DFD_BASE = 2000;

	/**
	 * _BAT_BASE는 Inter Link의 processing 관련 Exception
	 */
	static final int _BAT_BASE = 3000;

	/**
	 * _SOC_BASE는 Socket 처리 관련 Exception
	 */
	static final int _SOC_BASE = 4000;

	/**
	 * _FTP_BASE는 FTP 처리 관련 Exception
	 */
	static final int _FTP_BASE = 4100;

	/**
	 * _DB_BASE는 DATABASE 처리 관련 Exception
	 */
	static final int _DB_BASE = 4200;

	/**
	 * _TELNET_BASE는 TELNET 처리 관련 Exception
	 */
	static final int _TELNET_BASE = 5300;

	/**
	 * _LICENSE_BASE는 LICENSE 처리 관련 Exception
	 */
	static final int _LICENSE_BASE = 6000;
	
	/**
	 * _WAS_BASE는 WAS 처리 관련 Exception
	 */
	static final int _WAS_BASE = 6300;

	/**
	 * _SAP_BASE는 SAP 처리 관련 Exception
	 */
	static final int _SAP_BASE = 7000;
	
	/**
	 * _WEB_BASE는 WEB 처리 관련 Exception
	 */
	static final int _WEB_BASE = 7500;

	/**
	 * [-1] Error code is not defined. [ErrorRuleEntity를 확인 바랍니다]
	 */
	static final int NOTDEFINED                                   = -1;

	/**
	 * [000] {0} Common Exception. {1}을 확인바랍니다.
	 */
	static final int FISS_COMMON                                  = 0;

	/**
	 * [001] Corrupted file due to invalid token: {0}
	 */
	static final int CONF_CORRUPTED_FILE                          = 1;

	/**
	 * [002] Config loading failed.
	 */
	static final int CONF_LOADING_FAIL                            = 2;

	/**
	 * [003] Unexpected config tag is detected : {0}
	 */
	static final int CONF_ILLEGAL_TAG                             = 3;

	/**
	 * [004] {0} : {1} is an invalid property.
	 */
	static final int CONF_PROPERTY_FAIL                           = 4;

	/**
	 * [005] Fail to load {0} class : {1}
	 */
	static final int CLASSLOADER_COMMON                           = 5;

	/**
	 * [006] {0} class is not found : {1}
	 */
	static final int CLASSLOADER_NOT_FOUND                        = 6;

	/**
	 * [007] Fail to initialize {0} : {1}
	 */
	static final int CLASSLOADER_INIT_FAIL                        = 7;

	/**
	 * [008] Fail to get routing target system. [RouteDomain 정보를 확인 바랍니다.]
	 */
	static final int ROUTING_TARGET_FAIL                          = 8;

	/**
	 * [009] Application can not be found.
	 */
	static final int INVALID_APP                                  = 9;

	/**
	 * [010] Fail to get {0} handler from intra server containing an application [{1}] which exception is occurred
	 */
	static final int EXCEPTION_HANDLER_FAIL                       = 10;

	/**
	 * [011] Not implemented.
	 */
	static final int NOT_IMPLEMENTED                              = 11;

	/**
	 * [012] Not supported.
	 */
	static final int NOT_SUPPORTED                                = 12;

	
	/**
	 * [400] {0} Common Exception. {1}을 확인바랍니다.
	 */
	static final int DDR_COMMON                                   = _DDR_BASE;

	/**
	 * [401] Fail to parse given {0} input as {1} format.
	 */
	static final int DDR_INPUT_PARSE_FAIL	                      = _DDR_BASE+1;

	/**
	 * [402] Fail to initialize {0} parser with the given input data.
	 */
	static final int DDR_PARSER_INIT_FAIL                         = _DDR_BASE+2;

	/**
	 * [403] RoutingInput is not defined.
	 */
	static final int DDR_ROUTING_INPUT_NOT_DEFINED                = _DDR_BASE+3;

	/**
	 * [404] Given routing input [{0}] is invalid. It should be a class implementing RoutingInput interface.
	 */
	static final int DDR_ROUTING_INVALID_ROUTING_INPUT            = _DDR_BASE+4;

	/**
	 * [405] Data index is invalid in given routing input. [{0}]. Index out of range while using 1 as an initial index
	 */
	static final int DDR_INVALID_ROUTING_INPUT_DATA_INDEX         = _DDR_BASE+5;
	
	/**
	 * [406] Detail index is invalid in given routing input. [{0}]. Index out of range while using 0 as an initial index
	 */
	static final int DDR_INVALID_ROUTING_INPUT_DETAIL_INDEX       = _DDR_BASE+6;
	
	/**
	 * [407] Column index is invalid in given routing input. [{0}]. Index out of range while using 1 as an initial index
	 */
	static final int DDR_INVALID_ROUTING_INPUT_COLUMN_INDEX       = _DDR_BASE+7;

	/**
	 * [408] Cannot get routing target system because there is no RouteMap matching rule defined in RouteDomain Rule [{0}, {1}]. [{2}]
	 */
	static final int DDR_NO_MAP_MATCHED                           = _DDR_BASE+8;

	/**
	 * [409] No target system index is found from defined RouteDomain Rule [{0}]
	 */
	static final int DDR_INVALID_TARGET_SYSTEM_INDEX              = _DDR_BASE+9;
	
	/**
	 * [410] No input index is found from ServiceMap Rule [{0}]
	 */
	static final int DDR_INVALID_INPUT_INDEX                      = _DDR_BASE+10;
	
	/**
	 * [411] No input data is given from ServiceMap [{0}]
	 */
	static final int DDR_INVALID_INPUT_DATA                       = _DDR_BASE+11;
	
	/**
	 * [412] Cannot load RouteDomain Rule [{0}]. expected RuleType is [{1}], but found RuleType is [{2}].
	 */
	static final int DDR_GET_RULE_FAIL                            = _DDR_BASE+12;
	
	
	/**
	 * [100] {0} Common exception. {1}을 확인 바랍니다.
	 */
	static final int RULE_CACHE_COMMON                            = _RULE_BASE;

	/**
	 * [101] {0} {1} {2} {3} Caching Failed. {4}을 확인 하십시오.
	 */
	static final int RULE_CACHE_INIT_FAIL                         = _RULE_BASE+1;

	/**
	 * [102] {0} {1} {2} {3} Caching Failed. RuleCache를 사용항 수 없습니다. {4}을 확인 하십시오.
	 */
	static final int RULE_CACHE_ACCESS_FAIL                       = _RULE_BASE+2;

	/**
	 * [103] {1} {2} Fail to find an interface Key from the RuleCache with a ruleID [{0}]
	 */
	static final int RULE_CACHE_INF_NOT_FOUND                     = _RULE_BASE+3;

	/**
	 * [104] {0} {1} {2} {3} Caching Failed. Rule Repository와 연결이 설정되지 않아 Rule Caching에 실패 했습니다.
	 */
	static final int RULE_CACHE_REPOSITORY_CONNECT_FAIL           = _RULE_BASE+4;

	/**
	 * [105] {0} {1} {2} {3} Caching Failed. 해당 AppSystem의 Rule 이 존재하지 않습니다. {4}을 확인 하십시오.
	 */
	static final int RULE_NOT_FOUND                               = _RULE_BASE+5;

	/**
	 * [106] {1} {2} {3} {4} Fail to find rule from RuleCache with {0}. [Rule Entity로 검색에 실패 했습니다.]
	 */
	static final int RULE_FIND_FAIL_WITH_DB_ERROR                 = _RULE_BASE+6;

	/**
	 * [107] {1} {2} {3} {4} 요청한 {0} Rule을 Repository에서 찾을 수 없습니다. 해당 정보를 확인 하십시오.
	 */
	static final int RULE_FIND_FAIL_IN_REPOSITORY                 = _RULE_BASE+7;

	/**
	 * [108] {0} {1} {2} {3} {4} 에서 요청한 Caching Type이 해당 Rule과 일치하지 않습니다.
	 */
	static final int RULE_CACHE_ILLEGAL_INTF                      = _RULE_BASE+8;

	/**
	 * [109] {1} {2} {3} {4} 해당 Rule 정보를 만족하는 TargetSystem이 존재하지 않습니다. TargetSystem Index : [{0}] [Service ID : {5}]
	 */
	static final int RULE_CACHE_NO_TARGET_SYSTEM                  = _RULE_BASE+9;

	/**
	 * [110] {1} {2} {3} {4} Fail to find a ServiceMap Rule from the RuleCache. Rule Type : [{0}].
	 */
	static final int RULE_NO_SERVICE_MAP                          = _RULE_BASE+10;

	/**
	 * [111] {1} {2} {3}  {4}{5}
	 */
	static final int RULE_NO_MASTER_INFO                          = _RULE_BASE+11;

	/**
	 * [112] {0} Error code initialize failed : {1}
	 */
	static final int RULE_ERRCODE_INIT_FAIL                       = _RULE_BASE+12;

	/**
	 * [113] Rule Type mismatches. (Expected : [{0}], Found : [{1}]
	 */
	static final int RULE_TYPE_UNMATCH                            = _RULE_BASE+13;

	/**
	 * [114] Service Type mismatches. (Expected : [{0}], Found : [{1}]
	 */
	static final int RULE_SVCTYPE_UNMATCH                         = _RULE_BASE+14;
	
	/**
	 * [115] Invalid ServiceEntity Cnt [{0}]
	 */
	static final int RULE_INVALID_SVC_ENTITY_COUNT                = _RULE_BASE+15;


	/*
	 * FISSValidator 관련 error code [501 ~ 507]
	 */
	static final int VALIDATE_FAIL                                = _VALIDATE_BASE+1;

	/**
	 * FISSValidator codes have no entry at _VALIDATE_BASE+0 (500). The series starts at 501 with
	 * VALIDATE_FAIL, and this constant resolves to 502.
	 */
	static final int VALIDATE_INPUT_IS_NULL                       = _VALIDATE_BASE+2;

	/**
	 * This resolves to _VALIDATE_BASE+3 = 503.
	 */
	static final int VALIDATE_INPUT_FORMAT_FAIL                   = _VALIDATE_BASE+3;

	/**
	 * This resolves to _VALIDATE_BASE+4 = 504.
	 */
	static final int VALIDATE_VALUE_IS_NULL                       = _VALIDATE_BASE+4;

	/**
	 * This resolves to _VALIDATE_BASE+5 = 505.
	 */
	static final int VALIDATE_UNSUPPORTED_OPERATION               = _VALIDATE_BASE+5;

	/**
	 * This resolves to _VALIDATE_BASE+6 = 506.
	 */
	static final int VALIDATE_INVALID_INPUT_COUNT                 = _VALIDATE_BASE+6;

	/**
	 * This is the last validator code: _VALIDATE_BASE+7 = 507, matching the 501 to 507 range
	 * stated in the header. Anything up to 599 stays inside the validator hundred-range.
	 */
	static final int VALIDATE_LENGTH_FAIL                         = _VALIDATE_BASE+7;


	/*
	 * Socket 처리 관련 error code [4000 ~ 4003]
	 */
	static final int SOC_COMMON                                   = _SOC_BASE;

	/**
	 * Socket codes are contiguous from _SOC_BASE (4000) through 4003, and this one resolves to
	 * 4001. The free values 4004 to 4099 lie below _FTP_BASE (4100).
	 */
	static final int SOC_CONNECT_FAIL                             = _SOC_BASE+1;

	/**
	 * This resolves to _SOC_BASE+2 = 4002.
	 */
	static final int SOC_CONNECT_TIMEOUT                          = _SOC_BASE+2;

	/**
	 * This resolves to 4003. It is the last socket code and matches the 4000 to 4003 range in the
	 * header.
	 */
	static final int SOC_CONNECT_RECEIVE_TIMEOUT                  = _SOC_BASE+3;


	/*
	 * FTP 처리 관련 error code [4100 ~ 4171]
	 */
	static final int FTP_COMMON                                   = _FTP_BASE;

	/**
	 * FTP codes start at offset 1, so this resolves to 4101. The plain series runs to 4122 before
	 * the gap at 4123.
	 */
	static final int FTP_NO_SERVER_INFO                           = _FTP_BASE+1;

	/**
	 * This resolves to _FTP_BASE+2 = 4102.
	 */
	static final int FTP_PWD_DECRYPT_FAIL                         = _FTP_BASE+2;

	/**
	 * This resolves to _FTP_BASE+3 = 4103.
	 */
	static final int FTP_CONNECT_FAIL                             = _FTP_BASE+3;

	/**
	 * This resolves to _FTP_BASE+4 = 4104.
	 */
	static final int FTP_LOGIN_FAIL                               = _FTP_BASE+4;

	/**
	 * This resolves to _FTP_BASE+5 = 4105.
	 */
	static final int FTP_SET_ACTIVE_MODE_FAIL                     = _FTP_BASE+5;

	/**
	 * This resolves to _FTP_BASE+6 = 4106. It is the transfer-type code without a source or target
	 * prefix; the prefixed variants are 4131 and 4151.
	 */
	static final int FTP_SET_TRANSFER_TYPE_FAIL                   = _FTP_BASE+6;

	/**
	 * This resolves to 4107. The source and target change-directory variants are at 4134/4135 and
	 * 4154/4155.
	 */
	static final int FTP_CHANGE_DIRECTORY_FAIL                    = _FTP_BASE+7;

	/**
	 * This resolves to _FTP_BASE+8 = 4108.
	 */
	static final int FTP_FETCH_COUNT_FAIL                         = _FTP_BASE+8;

	/**
	 * This resolves to _FTP_BASE+9 = 4109.
	 */
	static final int FTP_GET_FAIL                                 = _FTP_BASE+9;

	/**
	 * This resolves to _FTP_BASE+10 = 4110.
	 */
	static final int FTP_GET_ERROR                                = _FTP_BASE+10;

	/**
	 * This resolves to _FTP_BASE+11 = 4111.
	 */
	static final int FTP_ONLY_OVERWRITE                           = _FTP_BASE+11;

	/**
	 * This resolves to _FTP_BASE+12 = 4112.
	 */
	static final int FTP_FILE_ALREADY_EXIST                       = _FTP_BASE+12;

	/**
	 * This resolves to _FTP_BASE+13 = 4113.
	 */
	static final int FTP_PUT_FAIL                                 = _FTP_BASE+13;

	/**
	 * This resolves to _FTP_BASE+14 = 4114.
	 */
	static final int FTP_SIZE_NOT_SAME                            = _FTP_BASE+14;

	/**
	 * This resolves to 4115. The target-side access-mode codes are at 4158 and 4159.
	 */
	static final int FTP_SET_ACCESS_MODE_FAIL                     = _FTP_BASE+15;

	/**
	 * This resolves to _FTP_BASE+16 = 4116.
	 */
	static final int FTP_PUT_ERROR                                = _FTP_BASE+16;

	/**
	 * This resolves to _FTP_BASE+17 = 4117.
	 */
	static final int FTP_REMOVE_ERROR                             = _FTP_BASE+17;

	/**
	 * This resolves to _FTP_BASE+18 = 4118.
	 */
	static final int FTP_CHMOD_FAIL                               = _FTP_BASE+18;

	/**
	 * This resolves to _FTP_BASE+19 = 4119.
	 */
	static final int FTP_FILE_NOT_FOUND_ERROR                     = _FTP_BASE+19;

	/**
	 * This resolves to _FTP_BASE+20 = 4120.
	 */
	static final int FTP_FAIL_CREATE_LOCAL_DIR                    = _FTP_BASE+20;

	/**
	 * This constant is offset from _FTP_BASE even though its name has no FTP prefix. It resolves
	 * to 4121, and a handler checking the FTP range 4100 to 4171 will treat it as an FTP code.
	 */
	static final int FILE_SEP_ERROR                               = _FTP_BASE+21;

	/**
	 * This resolves to 4122, the last value before the free block 4123 to 4130.
	 */
	static final int FTP_RENAME_ERROR                             = _FTP_BASE+22;

	/**
	 * Source-side FTP codes start at offset 31, not right after 4122. _FTP_BASE+31 resolves to
	 * 4131, so 4123 to 4130 are left free. A new constant placed there must not reuse a value
	 * already taken in this block.
	 */
	static final int FTP_SET_SOURCE_TRANSFER_TYPE_FAIL            = _FTP_BASE+31;

	/**
	 * This resolves to _FTP_BASE+32 = 4132.
	 */
	static final int FTP_SET_SOURCE_TRANSFER_TYPE_ERROR           = _FTP_BASE+32;

	/**
	 * This resolves to _FTP_BASE+33 = 4133.
	 */
	static final int FTP_SOURCE_LIST_FILE_ERROR                   = _FTP_BASE+33;

	/**
	 * This resolves to _FTP_BASE+34 = 4134.
	 */
	static final int FTP_SOURCE_CHANGE_DIRECTORY_FAIL             = _FTP_BASE+34;

	/**
	 * This resolves to 4135, the last source-side code. Values 4136 to 4150 are free.
	 */
	static final int FTP_SOURCE_CHANGE_DIRECTORY_ERROR            = _FTP_BASE+35;

	/**
	 * Target-side FTP codes start at offset 51 (4151) and run to 4159. They mirror the source-side
	 * group at 4131 to 4135, so each source/target pair differs by exactly 20.
	 */
	static final int FTP_SET_TARGET_TRANSFER_TYPE_FAIL            = _FTP_BASE+51;

	/**
	 * This resolves to _FTP_BASE+52 = 4152.
	 */
	static final int FTP_SET_TARGET_TRANSFER_TYPE_ERROR           = _FTP_BASE+52;

	/**
	 * This resolves to _FTP_BASE+53 = 4153.
	 */
	static final int FTP_TARGET_LIST_FILE_ERROR                   = _FTP_BASE+53;

	/**
	 * This resolves to _FTP_BASE+54 = 4154.
	 */
	static final int FTP_TARGET_CHANGE_DIRECTORY_FAIL             = _FTP_BASE+54;

	/**
	 * This resolves to _FTP_BASE+55 = 4155.
	 */
	static final int FTP_TARGET_CHANGE_DIRECTORY_ERROR            = _FTP_BASE+55;

	/**
	 * This resolves to _FTP_BASE+56 = 4156.
	 */
	static final int FTP_TARGET_TEMPFILE_RENAME_FAIL              = _FTP_BASE+56;

	/**
	 * This resolves to _FTP_BASE+57 = 4157.
	 */
	static final int FTP_TARGET_TEMPFILE_RENAME_ERROR             = _FTP_BASE+57;

	/**
	 * This resolves to _FTP_BASE+58 = 4158.
	 */
	static final int FTP_TARGET_SET_ACCESS_MODE_FAIL              = _FTP_BASE+58;

	/**
	 * This resolves to 4159, the last target-side code. Values 4160 to 4170 are free.
	 */
	static final int FTP_TARGET_SET_ACCESS_MODE_ERROR             = _FTP_BASE+59;

	/**
	 * This is the highest FTP code: _FTP_BASE+71 = 4171. It must stay below _DB_BASE (4200), or it
	 * would share a value with a DB code. Nothing in Java stops two int constants from having the
	 * same value.
	 */
	static final int FTP_SOURCE_SENT_FILE_JOB_ERROR               = _FTP_BASE+71;


	/*
	 * DATABASE 처리 관련 error code [4200 ~ 4225]
	 */
	static final int DB_COMMON                                    = _DB_BASE;

	/**
	 * DB codes run contiguously from _DB_BASE+1 (4201). The block sits between the FTP range (up
	 * to 4171) and _TELNET_BASE (5300), so it can grow up to 4299 without meeting _TELNET_BASE.
	 * Codes above 4299 would leave this block's hundred-range.
	 */
	static final int DB_NO_SERVER_INFO                            = _DB_BASE+1;

	/**
	 * This resolves to _DB_BASE+2 = 4202.
	 */
	static final int DB_NO_DBNAME                                 = _DB_BASE+2;

	/**
	 * This resolves to _DB_BASE+3 = 4203.
	 */
	static final int DB_NO_USERID                                 = _DB_BASE+3;

	/**
	 * This resolves to _DB_BASE+4 = 4204.
	 */
	static final int DB_NO_USERPASSWORD                           = _DB_BASE+4;

	/**
	 * This resolves to _DB_BASE+5 = 4205.
	 */
	static final int DB_PASSWORD_DECRYPT_FAIL                     = _DB_BASE+5;

	/**
	 * This resolves to _DB_BASE+6 = 4206.
	 */
	static final int DB_PASSWORD_DECRYPT_ERROR                    = _DB_BASE+6;

	/**
	 * This resolves to _DB_BASE+7 = 4207.
	 */
	static final int DB_NO_HOST                                   = _DB_BASE+7;

	/**
	 * This resolves to _DB_BASE+8 = 4208.
	 */
	static final int DB_NO_PORT                                   = _DB_BASE+8;

	/**
	 * This resolves to _DB_BASE+9 = 4209.
	 */
	static final int DB_NO_DATABASE_TYPE                          = _DB_BASE+9;

	/**
	 * This resolves to _DB_BASE+10 = 4210.
	 */
	static final int DB_NOT_SUPPORTED_DB_TYPE                     = _DB_BASE+10;

	/**
	 * This resolves to _DB_BASE+11 = 4211.
	 */
	static final int DB_PROVIDER_ERROR                            = _DB_BASE+11;

	/**
	 * This resolves to _DB_BASE+12 = 4212.
	 */
	static final int DB_NO_PROPERTIES                             = _DB_BASE+12;

	/**
	 * This resolves to _DB_BASE+13 = 4213.
	 */
	static final int DB_CONNECT_FAIL                              = _DB_BASE+13;

	/**
	 * This resolves to _DB_BASE+14 = 4214.
	 */
	static final int DB_CONNECTION_RETRY_FAIL                     = _DB_BASE+14;

	/**
	 * This resolves to _DB_BASE+15 = 4215.
	 */
	static final int DB_FETCH_COUNT_FAIL                          = _DB_BASE+15;

	/**
	 * This resolves to _DB_BASE+16 = 4216.
	 */
	static final int DB_NO_QUERY                                  = _DB_BASE+16;

	/**
	 * This resolves to _DB_BASE+17 = 4217.
	 */
	static final int DB_NO_CONNECTION                             = _DB_BASE+17;

	/**
	 * This resolves to _DB_BASE+18 = 4218.
	 */
	static final int DB_FETCH_DATA_FAIL                           = _DB_BASE+18;

	/**
	 * This resolves to _DB_BASE+19 = 4219.
	 */
	static final int DB_FETCH_DATA_ERROR                          = _DB_BASE+19;

	/**
	 * This resolves to _DB_BASE+20 = 4220.
	 */
	static final int DB_DECOMPRESS_FAIL                           = _DB_BASE+20;

	/**
	 * This resolves to _DB_BASE+21 = 4221.
	 */
	static final int DB_NEGATIVE_INDEX                            = _DB_BASE+21;

	/**
	 * This resolves to _DB_BASE+22 = 4222.
	 */
	static final int DB_INDEX_ERROR                               = _DB_BASE+22;

	/**
	 * This resolves to _DB_BASE+23 = 4223.
	 */
	static final int DB_NO_RESULT                                 = _DB_BASE+23;

	/**
	 * This resolves to _DB_BASE+24 = 4224.
	 */
	static final int DB_QUERY_HANDLER                             = _DB_BASE+24;

	/**
	 * This is the last DB code: _DB_BASE+25 = 4225. The DB range header above names 4200 to 4225,
	 * so that header needs updating if a code is added here.
	 */
	static final int DB_FETCH_FILE_TOO_BIG                        = _DB_BASE+25;
	
	
	/**
	 * SVCMAP_Exception :{0} Common exception. {1}을 확인 바랍니다.
	 */
	static final int SVCMAP_COMMON                     = _SVCMAP_BASE;

	/**
	 * [201] {1} {2} {3} {4} Fail to get rule. Rule Type is [{0}.]
	 */
	static final int SVCMAP_GET_RULE_FAIL              = _SVCMAP_BASE+1;

	/**
	 * [202] {1} {2} {3} {4} Cannot proceed because no service is defined. Service Type is [{0}.]
	 */
	static final int SVCMAP_NO_SERVICE_DEFINED         = _SVCMAP_BASE+2;

	/**
	 * [203] {1} {2} {3} {4} Failed to instantiate [{0}] class with [{5}].
	 */
	static final int SVCMAP_MATCH_CLASS_INIT_FAIL      = _SVCMAP_BASE+3;
	
	
	
	/**
	 * [300] {0} Common exception. {1}을 확인 바랍니다.
	 */
	static final int TRNS_COMMON                           = _TRNS_BASE;
	
	/**
	 * [301] {1} {2} {3} {4} Illegal Data : [{0}]
	 */
	static final int TRNS_ILLEGAL_DATA                     = _TRNS_BASE+1;
	
	/**
	 * [302] {1} {2} {3} {4} Illegal col index : [{0}]
	 */
	static final int TRNS_ILLEGAL_COL_INDEX                = _TRNS_BASE+2;
	
	/**
	 * [303] {1} {2} {3} {4} Invalid data length. [{0}] < [{5}]
	 */
	static final int TRNS_LENGTH_PARSING_ERROR             = _TRNS_BASE+3;
	
	/**
	 * [304] {1} {2} {3} {4} Length data define fail. Data Length : [{0}], Index : [{5}]
	 */
	static final int TRNS_LENGTH_PARSING_FAIL              = _TRNS_BASE+4;
	
	/**
	 * [305] {1} {2} {3} {4} RuleMaster is Empty
	 */
	static final int TRNS_NO_MASTER                        = _TRNS_BASE+5;
	
	/**
	 * [306] {1} {2} {3} {4} No Field Exist
	 */
	static final int TRNS_NO_FIELD                         = _TRNS_BASE+6;
	
	/**
	 * [307] {1} {2} {3} {4} Illegal row index : [{0}]
	 */
	static final int TRNS_ILLEGAL_ROW_INDEX                = _TRNS_BASE+7;
	
	/**
	 * [308] {1} {2} {3} {4} Illegal data format : [{0}]
	 */
	static final int TRNS_ILLEGAL_DATA_FORMAT              = _TRNS_BASE+8;
	
	/**
	 * [309] {1} {2} {3} {4} Illegal detail index : [{0}]
	 */
	static final int TRNS_ILLEGAL_DETAIL_INDEX             = _TRNS_BASE+9;
	
	/**
	 * [310] {1} {2} {3} {4} No column data exist
	 */
	static final int TRNS_NO_COLUMN_DATA                   = _TRNS_BASE+10;
	
	/**
	 * [311] {1} {2} {3} {4} Illegal data index : [{0}]
	 */
	static final int TRNS_ILLEGAL_DATA_INDEX               = _TRNS_BASE+11;
	
	/**
	 * [312] {1} {2} {3} {4} ArrayCopy Fail
	 */
	static final int TRNS_ARRAY_COPY_ERROR                 = _TRNS_BASE+12;
	
	/**
	 * [313] {1} {2} {3} {4} Query QueryInfo CRUDType Field Error. QueryTag : [{0}], found crud info : [{5}], CRUD Input Type : [{6}]
	 */
	static final int TRNS_CRUD_TYPE_ERROR                  = _TRNS_BASE+13;
	
	/**
	 * [314] {1} {2} {3} {4} This Query has no Key Field
	 */
	static final int TRNS_NO_KEY_FIELD                     = _TRNS_BASE+14;
	
	/**
	 * [315] {1} {2} {3} {4} DateFormat conversion fail
	 */
	static final int TRNS_CONVERT_DATEFORMAT_ERROR         = _TRNS_BASE+15;
	
	/**
	 * [316] {1} {2} {3} {4} Failed to convert binary format
	 */
	static final int TRNS_CONVERT_BINARY_FAIL              = _TRNS_BASE+16;
	
	/**
	 * [317] {1} {2} {3} {4} There's no dataStructure.
	 */
	static final int TRNS_NO_DATASTRUCTURE                 = _TRNS_BASE+17;
	
	/**
	 * [318] {1} {2} {3} {4} There's no data.
	 */
	static final int TRNS_NO_DATA                          = _TRNS_BASE+18;
	
	/**
	 * [319] {1} {2} {3} {4} There's no header.
	 */
	static final int TRNS_NO_HEADER                        = _TRNS_BASE+19;
	
	/**
	 * [320] {1} {2} {3} {4} Fail to get rule
	 */
	static final int TRNS_FAIL_GET_RULE                    = _TRNS_BASE+20;
	
	/**
	 * [321] {1} {2} {3} {4} There's no errDataStructure.
	 */
	static final int TRNS_NO_ERR_DATASTRUCTURE             = _TRNS_BASE+21;
	
	/**
	 * [322] {1} {2} {3} {4} RepeatCount data index is invalid. Index out of bounds [{0}] >= [{5}]
	 */
	static final int TRNS_INVALID_REPEAT_COUNT_DATA_INDEX  = _TRNS_BASE+22;
	
	/**
	 * [323] {1} {2} {3} {4} RepeatCount data index is invalid. Index out of bounds [{0}] >= [{5}]
	 */
	static final int TRNS_INVALID_REPEAT_COUNT_FIELD_INDEX = _TRNS_BASE+23;
	
	/**
	 * [324] {1} {2} {3} {4} RepeatCount data format is invalid. value [{0}] is not number
	 */
	static final int TRNS_INVALID_REPEAT_COUNT_FORMAT      = _TRNS_BASE+24;
	
	/**
	 * [325] {1} {2} {3} {4} RepeatCount is Invalid value. RepeatCount [{0}]
	 */
	static final int TRNS_INVALID_REPEAT_COUNT_VALUE       = _TRNS_BASE+25;
	
	/**
	 * [326] {1} {2} {3} {4} Custom Function Class not found.
	 */
	static final int TRNS_CUSTOMFUCNTION_CLASS_NOT_FOUND = _TRNS_BASE+26;
	
	/**
	 * [327] {1} {2} {3} {4} Illegal Access Custom Function Class.
	 */
	static final int TRNS_CUSTOMFUCNTION_CLASS_ILLEGALACCESS = _TRNS_BASE+27;
	
	/**
	 * [328] {1} {2} {3} {4} Fail to instantiate Custom Function Class.
	 */
	static final int TRNS_CUSTOMFUCNTION_CLASS_INSTANTIATION_FAIL = _TRNS_BASE+28;
	
	/**
	 * [329] {1} {2} {3} {4} Custom Function Error. cause - [{0}]
	 */
	static final int TRNS_CUSTOMFUNCTION_CONVERT_FAIL = _TRNS_BASE+29;
	
	/**
	 * [330] {1} {2} {3} {4} ArithmeticException. divide by zero.
	 */
	static final int TRNS_CUSTOMFUNCTION_DIVIDE_BY_ZERO = _TRNS_BASE+30;
	
	/**
	 * [331] {1} {2} {3} {4} Illegal Access Custom Function Class operation.
	 */
	static final int TRNS_CUSTOMFUNCTION_OPERATION_FAIL = _TRNS_BASE+31;
	
	/**
	 * [332] {1} {2} {3} {4} Fail to parse custom function rule. {0}
	 */
	static final int TRNS_CUSTOMFUNCTION_RULE_PARSE_FAIL = _TRNS_BASE+32;
	
	/**
	 * [333] {1} {2} {3} {4} Fail to execute dynamic query. {0}
	 */
	static final int TRNS_CUSTOMFUNCTION_RULE_EXECUTE_FAIL = _TRNS_BASE+33;
	
	/**
	 * [334] {1} {2} {3} {4} Inappropriate data length. It is should be equal or longer than [{0}]. but actual data length is [{5}]
	 */
	static final int TRNS_INVALID_DATA_LENGTH = _TRNS_BASE+34;
	
	/**
	 * [335] {1} {2} {3} {4} Header map result is null
	 */
	static final int TRNS_HEADER_MAP_RESULT_NULL = _TRNS_BASE+35;
	
	/**
	 * [336] {1} {2} {3} {4} Header parsed result is null
	 */
	static final int TRNS_HEADER_PARSED_RESULT_NULL = _TRNS_BASE+36;
	
	/**
	 * [337] {1} {2} {3} {4} Header parsed count is not same.
	 */
	static final int TRNS_HEADER_PARSED_LENGTH_ERROR = _TRNS_BASE+37;
	
	/**
	 * [338] {1} {2} {3} {4} Master offset Info is null.
	 */
	static final int TRNS_MASTER_OFFSET_INFO_IS_NULL = _TRNS_BASE+38;
	
	/**
	 * [339] {1} {2} {3} {4} Index out of bounds : index [{0}] data key [{5}]. Please check max row. But current used index is initial data.
	 */
	static final int TRNS_INVALID_MASTER_OFFSET_INDEX = _TRNS_BASE+39;
	
	/**
	 * [340] {1} {2} {3} {4} Detail offset Info is null. index [{0}], device mapper name [{5}]
	 */
	static final int TRNS_DETAIL_OFFSET_INFO_IS_NULL = _TRNS_BASE+40;
	
	/**
	 * [341] {1} {2} {3} {4} Detail offset Info is null.
	 */
	static final int TRNS_DETAIL_OFFSET_INFO_IS_NULL_2 = _TRNS_BASE+41;
	
	/**
	 * [342] {1} {2} {3} {4} Detail offset Info is null.
	 */
	static final int TRNS_DETAIL_OFFSET_INFO_IS_NULL_3 = _TRNS_BASE+42;
	
	/**
	 * [343] {1} {2} {3} {4} Index out of bounds : index [{0}] data key [{5}]. Please check max row. But current used index is initial data.
	 */
	static final int TRNS_INVALID_DETAIL_OFFSET_INDEX = _TRNS_BASE+43;
	
	/**
	 * [344] {1} {2} {3} {4} Detail map result is null.
	 */
	static final int TRNS_DATA_MAP_RESULT_NULL = _TRNS_BASE+44;
	
	/**
	 * [345] {1} {2} {3} {4} Detail parse result is null.
	 */
	static final int TRNS_DATA_PARSED_RESULT_NULL = _TRNS_BASE+45;
	
	/**
	 * [346] {1} {2} {3} {4} Master offset data information is not initialized.
	 */
	static final int TRNS_DATA_PARSED_LENGTH_NULL = _TRNS_BASE+46;
	
	/**
	 * [347] {1} {2} {3} {4} Header offset information not matched.
	 */
	static final int TRNS_DATA_PARSED_LENGTH_ERROR = _TRNS_BASE+47;
	
	/**
	 * [348] {1} {2} {3} {4} Detail offset data information is not initialized. index [{0}], data mapper name [{5}]
	 */
	static final int TRNS_DETAIL_PARSED_LENGTH_NULL = _TRNS_BASE+48; 
	
	/**
	 * [349] {1} {2} {3} {4} Detail offset information not matched.
	 */
	static final int TRNS_DETAIL_PARSED_LENGTH_ERROR = _TRNS_BASE+49;
	
	/**
	 * [350] {1} {2} {3} {4} Detail offset data information is not initialized. index [{0}], data mapper name [{5}]
	 */
	static final int TRNS_DETAIL_PARSED_LENGTH_NULL_2 = _TRNS_BASE+50; 
	
	/**
	 * [351] {1} {2} {3} {4} Detail offset information not matched.
	 */
	static final int TRNS_DETAIL_PARSED_LENGTH_ERROR_2 = _TRNS_BASE+51;
	
	/**
	 * [352] {1} {2} {3} {4} Detail offset data information is not initialized. index [{0}], data mapper name [{5}]
	 */
	static final int TRNS_DETAIL_PARSED_LENGTH_NULL_3 = _TRNS_BASE+52; 
	
	/**
	 * [353] {1} {2} {3} {4} Detail offset information not matched.
	 */
	static final int TRNS_DETAIL_PARSED_LENGTH_ERROR_3= _TRNS_BASE+53;
	
	/**
	 * [354] {1} {2} {3} {4} Key field null or index error. key [{0}], field index [{5}]
	 */
	static final int TRNS_MAPPED_DATA_NULL= _TRNS_BASE+54;
	
	/**
	 * [355] {1} {2} {3} {4} Master offset data information is not initialized.
	 */
	static final int TRNS_MAPPED_DATA_LENGTH_ERROR= _TRNS_BASE+55;
	
	/**
	 * [356] {1} {2} {3} {4} Detail offset field value null or index error. index [{0}], field value [{5}]
	 */
	static final int TRNS_MAPPED_DETAIL_NULL= _TRNS_BASE+56;
	
	/**
	 * [357] {1} {2} {3} {4} Detail offset information not matched.
	 */
	static final int TRNS_MAPPED_DETAIL_LENGTH_ERROR= _TRNS_BASE+57;
	
	/**
	 * [358] {1} {2} {3} {4} FIELD LENGTH INFO ERROR, field index=[{0}] and field.length=[{5}] not match.
	 */
	static final int TRNS_MAPPED_FIELD_LENGTH_ERROR= _TRNS_BASE+58;
	
	/**
	 * [359] {1} {2} {3} {4} TRNS_VARIABLE_LENGTH_FIELD_VALUE_NULL
	 */
	static final int TRNS_VARIABLE_LENGTH_FIELD_VALUE_NULL= _TRNS_BASE+59;
	
	/**
	 * [360] {1} {2} {3} {4} TRNS_RULE_INIT_FAIL
	 */
	static final int TRNS_RULE_INIT_FAIL= _TRNS_BASE+60;
	
	/**
	 * [361] {1} {2} {3} {4} TRNS_ENCODING_FAIL
	 */
	static final int TRNS_ENCODING_FAIL= _TRNS_BASE+61;
	
	/**
	 * [362] {1} {2} {3} {4} TRNS_RECORDDELIMTER_NOT_DIFINED
	 */
	static final int TRNS_RECORDDELIMTER_NOT_DIFINED= _TRNS_BASE+62;

	
	
	/**
	 * [1000] {0} : {1} Common Exceptions
	 */
	static final int ONL_SOURCE_COMMON                            = _ONL_BASE;

	/**
	 * [1001] {0} {1} {2} Common Exception [{4}]
	 */
	static final int ONL_GID_COMMON                               = _ONL_BASE+1;

	/**
	 * [1002] {0} {1} {2} No Checker at Global ID Factory.
	 */
	static final int ONL_GID_NO_CHECKER                           = _ONL_BASE+2;

	/**
	 * [1003] {0} {1} {2} Error occured in connecting GID manager.
	 */
	static final int ONL_GID_MGR_CONNECT_FAIL                     = _ONL_BASE+3;

	/**
	 * [1004] {0} {1} {2} [{3}] Unknown tp exception Handler
	 */
	static final int ONL_GID_HANDLER_UNKNOWN                      = _ONL_BASE+4;

	/**
	 * [1005] {0} {1} {2} [{3}] {4} tp exception during loading {5} class.
	 */
	static final int ONL_GID_HANDLER_LOAD_FAIL                    = _ONL_BASE+5;

	/**
	 * [1006] {0} {1} {2} [{3}] {4} tp exception during init {5} class.
	 */
	static final int ONL_GID_HANDLER_INIT_FAIL                    = _ONL_BASE+6;

	/**
	 * [1007] {0} {1} {2} Fail to check GID.
	 */
	static final int ONL_GID_CHECK_FAIL                           = _ONL_BASE+7;

	/**
	 * [1008] {0} {1} {2} RouteComm : {3}
	 */
	static final int ONL_ROUTE_COMMON                             = _ONL_BASE+8;

	/**
	 * [1009] {0} {1} Can't find : [{2}], file does not exist.
	 */
	static final int ONL_ROUTE_NO_FILE                            = _ONL_BASE+9;

	/**
	 * [1010] {0} {1} {2} can not find Domain {3} : tp exception
	 */
	static final int ONL_ROUTE_LOAD_FAIL                          = _ONL_BASE+10;

	/**
	 * [1011] {0} {1} {2} {3} Service Domain {4} can not be found.
	 */
	static final int ONL_ROUTE_NO_DOMAIN                          = _ONL_BASE+11;

	/**
	 * [1012] {0} {1} {2} {3} {4} invalid {5} route target.
	 */
	static final int ONL_ROUTE_CONTEXT_FAIL                       = _ONL_BASE+12;

	/**
	 * [1013] {0} {1} {2} {3} [{4}] all routing target is down. {5}
	 */
	static final int ONL_ROUTE_ALL_TROUBLE                        = _ONL_BASE+13;

	/**
	 * [1014] {0} {1} {2} {3} [{4}] routing class is not defined.
	 */
	static final int ONL_ROUTE_CLASS_NOT_DEFINED                  = _ONL_BASE+14;

	/**
	 * [1015] {0} {1} {2} {3} {4} Routing class : {5}. {6}
	 */
	static final int ONL_ROUTE_CLASS_NOT_FOUND                    = _ONL_BASE+15;

	/**
	 * [1016] {0} {1} {2} {3} {4} Fail to initialize routing class for [{5}].
	 */
	static final int ONL_ROUTE_CLASS_INIT_FAIL                    = _ONL_BASE+16;

	/**
	 * [1017] {0} {1} {2} {3} {4} Server blocking is occurred. [smallcall]
	 */
	static final int ONL_ROUTE_INTERNAL_TIMEOUT                   = _ONL_BASE+17;

	/**
	 * [1018] {0} {1} {2} {3} Something is wrong in service request/response process. [{4}]
	 */
	static final int ONL_SB_COMMON                                = _ONL_BASE+18;

	/**
	 * [1019] {0} {1} {2} {3} {4} Cannot find request service info from message.
	 */
	static final int ONL_SB_NO_SERVICE_INFO                       = _ONL_BASE+19;

	/**
	 * [1020] {0} {1} {2} {3} {4} Server blocking error is occurred.
	 */
	static final int ONL_SB_BLOCKING                              = _ONL_BASE+20;

	/**
	 * [1021] {0} Common exception for Server Health Check Process. {1}
	 */
	static final int ONL_HC_COMMON                                = _ONL_BASE+21;

	/**
	 * [1022] {0} {1} {2} {3} {4} Cannot load target system list from rule cache. Check service mapped rule.
	 */
	static final int ONL_HC_FAIL_TO_LOAD_SYSTEMID                 = _ONL_BASE+22;

	/**
	 * [1023] {0} {1} {2} {3} {4} Cannot load target system health info. Check system info rule.
	 */
	static final int ONL_HC_FAIL_TO_LOAD_HEALTHINFO               = _ONL_BASE+23;

	/**
	 * [1024] {0} {1} {2} [{3}] Cannot update health status by corrupted health info.
	 */
	static final int ONL_HC_FAIL_TO_UPDATE_HEALTH_STATUS          = _ONL_BASE+24;

	/**
	 * [1025] {0} {1} {2} [{3}] Cannot broadcast health status info.
	 */
	static final int ONL_HC_FAIL_TO_BROADCAST_HEALTH_STATUS       = _ONL_BASE+25;

	/**
	 * [1026] {0} {1} {2} {3} Fail to connect to target server.
	 */
	static final int ONL_HC_CONNECT_FAIL                          = _ONL_BASE+26;

	/**
	 * [1027] {0} {1} {2} [{3}] Fail to get target system health info.
	 */
	static final int ONL_HC_FAIL_TO_GET_HEALTHINFO                = _ONL_BASE+27;

	/**
	 * [1028] {0} {1} {2} {3} Fail to get target system health info.
	 */
	static final int ONL_HC_FAIL_TO_SET_HEALTHINFO                = _ONL_BASE+28;

	/**
	 * [1029] {0} {1} {2} {3} {4} HealthEntity is empty.
	 */
	static final int ONL_HC_NO_HEALTHENTITY                       = _ONL_BASE+29;

	/**
	 * [1030] {0} {1} {2} {3} {4} Illegal SystemHealthInfo. {5}
	 */
	static final int ONL_HC_NO_HEALTHINFO                         = _ONL_BASE+30;

	/**
	 * [1031] {0} {1} {2} {3} {4} All target system is not running.
	 */
	static final int ONL_HC_ALL_TROUBLE                           = _ONL_BASE+31;

	/**
	 * [1032] {0} {1} {2} {3} {4} invlaid index : {5}
	 */
	static final int ONL_HC_INDEX_OUT_OF_BOUNDS                   = _ONL_BASE+32;

	/**
	 * [1033] {0} {1} {2} [{3}] routing target system not found. [{4}]
	 */
	static final int ONL_NO_TARGET_SYSTEM                         = _ONL_BASE+33;

	/**
	 * [1034] {0} {1} {2} [{3}] {4} no target application system info from global ID info field.
	 */
	static final int ONL_NO_TARGET_APPSYSTEM                      = _ONL_BASE+34;

	/**
	 * [1035] {0} {1} {2} [{3}] {4} [{5}] no target application info from global ID info field.
	 */
	static final int ONL_NO_TARGET_APPINFO                        = _ONL_BASE+35;

	/**
	 * [1036] {0} {1} {2} {3} {4} {5} - route target error :server is not running.
	 */
	static final int ONL_TARGET_TIMEOUT                           = _ONL_BASE+36;

	/**
	 * [1037] {0} {1} {2} [{3}] {4} {5} - route target error :target system is null.
	 */
	static final int ONL_TARGET_NULL                              = _ONL_BASE+37;

	/**
	 * [1038] {0} {1} {2} [{3}] {4} {5} - route target error :route target name error.
	 */
	static final int ONL_TARGET_NAME_ERROR                        = _ONL_BASE+38;

	/**
	 * [1039] {0} {1} {2} [{3}] {4} {5} - route target error :target system's interface not same.
	 */
	static final int ONL_TARGET_INTERFACE_ERROR                   = _ONL_BASE+39;

	/**
	 * [1040] Error occurred during routing invocation. [{0}]
	 */
	static final int ONL_TARGET_COMMON                            = _ONL_BASE+40;

	/**
	 * [1041] {0} {1} {2} [{3}] Invalid route transaction timeout value.
	 */
	static final int ONL_TIMEOUT_INVALID_VALUE                    = _ONL_BASE+41;

	/**
	 * [1042] {0} {1} {2} [{3}] Sourceadapter Wait Timeout. Deamon thread might be not working. [{4}]
	 */
	static final int ONL_SA_WAIT_TIMEOUT                          = _ONL_BASE+42;

	/**
	 * [1043] {0} {1} {2} {3} Socket Source Max Connection Fail.
	 */
	static final int ONL_SOC_SRC_MAX                              = _ONL_BASE+43;

	/**
	 * [1044] {0} {1} {2} {3} {4} Fail to execute a target service.
	 */
	static final int ONL_COMMON_BIZ_ERRORCODE                     = _ONL_BASE+44;

	/**
	 * [1045] {0} {1} {2} {3} [{4}] invalid return index
	 */
	static final int ONL_INVALID_RETURN_INDEX                     = _ONL_BASE+45;

	/**
	 * [1046] {0} {1} {2} {3} {4} Target Service [{5}] does not exist.
	 */
	static final int ONL_TGT_SVC_NOT_EXIST                        = _ONL_BASE+46;

	/**
	 * [1047] {0} {1} {2} {3} {4} message too short.
	 */
	static final int ONL_MESSAGE_TOO_SHORT                        = _ONL_BASE+47;

	/**
	 * [1048] {0} {1} {2} {3} {4} [{5}]
	 */
	static final int ONL_TARGET_RETURN_MSG_NULL                   = _ONL_BASE+48;

	/**
	 * [1049] {0} {1} {2} {3} [{4}] invalid node index
	 */
	static final int ONL_SA_INVALID_NODE_INDEX                    = _ONL_BASE+49;

	/**
	 * [1050] {0} {1} {2} {3} [{4}] invalid message
	 */
	static final int ONL_INVALID_MESSAGE                          = _ONL_BASE+50;
	
	/**
	 * [1051] {0} {1} {2} {3} [{4}] All target system is down. {5}
	 */
	static final int ONL_ROUTE_TARGET_DOWN                        = _ONL_BASE+51;

	/**
	 * [1052] {0} {1} {2} {3} [{4}] All target system is busy. {5}
	 */
	static final int ONL_ROUTE_TARGET_BUSY                        = _ONL_BASE+52;
	
	/**
	 * [1053] {0} {1} {2} {3} [{4}] Service does not match with the query table name in db handler.
	 */
	static final int ONL_DB_SERVICE_NOT_MATCH                     = _ONL_BASE+53;

	/**
	 * [1054] {0} {1} {2} {3} {4} Invalid Global ID
	 */
	static final int ONL_INVALID_GID                              = _ONL_BASE+54;
	
	/**
	 * [1055] {0} {1} {2} {3} {4} XA is not supported in simulcall
	 */
	static final int ONL_XA_NOT_SUPPORTED_IN_SIMULCALL            = _ONL_BASE+55;
	
	/**
	 * [1056] {0} {1} {2} {3} [{4}] Invalid Target Port Number. {5}
	 */
	static final int ONL_INVALID_TGT_PORT_NUMBER                  = _ONL_BASE+56;

	/**
	 * [1151] {0} {1} {2} {3} {4} failure
	 */
	static final int ONL_TMX_TPESVCFAIL                           = _ONL_BASE+151;

	/**
	 * [1152] {0} {1} {2} {3} {4} service name not found
	 */
	static final int ONL_TMX_TPENOENT                             = _ONL_BASE+152;

	/**
	 * [1153] {0} {1} {2} {3} {4} -application-error
	 */
	static final int ONL_TMX_TPESVCERR                            = _ONL_BASE+153;

	/**
	 * [1154] {0} {1} {2} {3} {4} - service is timedout. cannot process
	 */
	static final int ONL_TMX_TPETIME                              = _ONL_BASE+154;

	/**
	 * [1155] {0} {1} {2} {3} {4} - time out in the system. cannot process
	 */
	static final int ONL_TMX_TPESYSTEM                            = _ONL_BASE+155;

	/**
	 * [1156] {0} {1} {2} {3} {4} time out caused by FAL close
	 */
	static final int ONL_TMX_TPECLOSE                             = _ONL_BASE+156;

	/**
	 * [1157] {0} {1} {2} {3} {4} TP Transaction Error - transaction is in timeout mode
	 */
	static final int ONL_TMX_TPETRAN                              = _ONL_BASE+157;

	/**
	 * [1158] {0} {1} {2} {3} {4} Time out done in dequeueing
	 */
	static final int ONL_TMX_TPEBLOCK                             = _ONL_BASE+158;

	/**
	 * [1159] {0} {1} {2} {3} {4} cannot resolve route or invalid target or shutdowned
	 */
	static final int ONL_TMX_TPESVRDOWN                           = _ONL_BASE+159;

	/**
	 * [1160] {0} {1} {2} {3} {4} ACL Queue is in fullmessage can not be enqueued
	 */
	static final int ONL_TMX_TPEQFULL                             = _ONL_BASE+160;

	/**
	 * [1161] {0} {1} {2} {3} {4} server is not running. check system configuration
	 */
	static final int ONL_TMX_TPENOREADY                           = _ONL_BASE+161;

	/**
	 * [1162] {0} {1} {2} {3} {4} No available links, may have been dropped.
	 */
	static final int ONL_TMX_TPELIMIT                             = _ONL_BASE+162;

	/**
	 * [1163] {0} {1} {2} {3} {4} Event call not allowed on client.
	 */
	static final int ONL_TMX_TPEPROTO                             = _ONL_BASE+163;

	/**
	 * [1164] {0} {1} {2} {3} {4} other system error
	 */
	static final int ONL_TMX_OTHER                                = _ONL_BASE+164;

	/**
	 * [1165] Memory allocation failed.
	 */
	static final int ONL_TMX_TPEOS                                = _ONL_BASE+165;

	/**
	 * [1166] Fail to purge data from all of Queues.
	 */
	static final int ONL_TMX_TPEQPURGE                            = _ONL_BASE+166;

	/**
	 * [1251] {0} {1} {2} {3} {4} failure
	 */
	static final int ONL_TUX_TPESVCFAIL                           = _ONL_BASE+251;

	/**
	 * [1252] {0} {1} {2} {3} {4} service name not found
	 */
	static final int ONL_TUX_TPENOENT                             = _ONL_BASE+252;

	/**
	 * [1253] {0} {1} {2} {3} {4} -application-error
	 */
	static final int ONL_TUX_TPESVCERR                            = _ONL_BASE+253;

	/**
	 * [1254] {0} {1} {2} {3} {4} - service is timedout. cannot process
	 */
	static final int ONL_TUX_TPETIME                              = _ONL_BASE+254;

	/**
	 * [1255] {0} {1} {2} {3} {4} - time out in the system. cannot process
	 */
	static final int ONL_TUX_TPESYSTEM                            = _ONL_BASE+255;

	/**
	 * [1256] {0} {1} {2} {3} {4} time out caused by FAL close
	 */
	static final int ONL_TUX_TPECLOSE                             = _ONL_BASE+256;

	/**
	 * [1257] {0} {1} {2} {3} {4} TP Transaction Error - transaction is in timeout mode
	 */
	static final int ONL_TUX_TPETRAN                              = _ONL_BASE+257;

	/**
	 * [1258] {0} {1} {2} {3} {4} Time out done in dequeueing
	 */
	static final int ONL_TUX_TPEBLOCK                             = _ONL_BASE+258;

	/**
	 * [1259] {0} {1} {2} {3} {4} cannot resolve route or invalid target or shutdowned
	 */
	static final int ONL_TUX_TPESVRDOWN                           = _ONL_BASE+259;

	/**
	 * [1260] {0} {1} {2} {3} {4} ACL Queue is in fullmessage can not be enqueued
	 */
	static final int ONL_TUX_TPEQFULL                             = _ONL_BASE+260;

	/**
	 * [1261] {0} {1} {2} {3} {4} server is not running. check system configuration
	 */
	static final int ONL_TUX_TPENOREADY                           = _ONL_BASE+261;

	/**
	 * [1262] {0} {1} {2} {3} {4} No available links, may have been dropped.
	 */
	static final int ONL_TUX_TPELIMIT                             = _ONL_BASE+262;

	/**
	 * [1263] {0} {1} {2} {3} {4} Event call not allowed on client.
	 */
	static final int ONL_TUX_TPEPROTO                             = _ONL_BASE+263;

	/**
	 * [1264] {0} {1} {2} {3} {4} other system error
	 */
	static final int ONL_TUX_OTHER                                = _ONL_BASE+264;

	/**
	 * [1265] Memory allocation failed.
	 */
	static final int ONL_TUX_TPEOS                                = _ONL_BASE+265;

	/**
	 * [1266] Fail to purge data from all of Queues.
	 */
	static final int ONL_TUX_TPEQPURGE                            = _ONL_BASE+266;
	
	/**
	 * [1267] {0} {1} {2} {3} [{4}] Invalid service type is entered.
	 */
	static final int ONL_SVC_TYPE_NOT_MATCH                       = _ONL_BASE+267;
	
	/**
	 * [1268] {0} {1} {2} {3} [{4}] {5}
	 */
	static final int ONL_TGT_OVER_CALL_LIMIT                       = _ONL_BASE+268;
	
	/**
	 * [1269] {0} {1} {2} {3} [{4}] Asynchronous maxLimit occurrence
	 */
	static final int ONL_ASYNC_MAX_LIMIT                       		  = _ONL_BASE+269;

	/**
	 * [2001] {0} {1} {2} Byte Transformer error in /base/source/link.codec.file
	 */
	static final int DFD_TARGET_BYTE_TRANSFORMER_ERROR            = _DFD_BASE+1;

	/**
	 * [2002] {0} {1} {2} Failure in /base/target/link.ftp.FtpUploader
	 */
	static final int DFD_TARGET_FTP_UPLOAD_ERROR                  = _DFD_BASE+2;
	
	/**
	 * [2003] {0} {1} {2} Failure in /link.source.nas/SqlTordb to TPC or Custom Application
	 */
	static final int DFD_SOURCE_APPLICATION_ERROR                 = _DFD_BASE+3;
	
	/**
	 * [2004] {0} {1} {2} Failure in /link.source.nas/SqlTordb SQL Fail
	 */
	static final int DFD_SOURCE_SQL_PARSE_ERROR                   = _DFD_BASE+4;

	/**
	 * [2005] {0} {1} {2} Failure in /link.source.nas/SqlTordb Collect Fail
	 */
	static final int DFD_SOURCE_COLLECT_ERROR                     = _DFD_BASE+5;


	/**
	 * [2006] {0} {1} {2} DB Connection error in file /base/target/TargetHostDBTransformer.java
	 */
	static final int DFD_DB_CONNECT_ERROR                         = _DFD_BASE+6;
	
	/**
	 * [2007] {0} {1} {2} Failure in /link.source.nas/SqlTordb nas file save
	 */
	static final int DFD_SRC_SAVE_ERROR                           = _DFD_BASE+7;
	
	/**
	 * [2008] {0} {1} {2} Failure in /link.source.nas/SqlTordb tar file save
	 */
	static final int DFD_TGT_SAVE_ERROR                           = _DFD_BASE+8;
	
	/**
	 * [2009] {0} {1} {2} Failure in making tar file. can not remove after making tar file.
	 */
	static final int DFD_RULE_REMOVE_ERROR                        = _DFD_BASE+9;
	
	/**
	 * [2010] {0} {1} {2} Failure in /link.target/SqlToRdb get tar file error
	 */
	static final int DFD_SRC_GET_ERROR                            = _DFD_BASE+10;
	
	/**
	 * [2011] {0} {1} {2} Failure in /link.target/SqlToRdb get tar file error
	 */
	static final int DFD_TFT_GET_ERROR                            = _DFD_BASE+11;
	
	/**
	 * [2012] {0}|{1}|{2} Failure in routing targets. 
	 */
	static final int DFD_ROUTING_ERROR                            = _DFD_BASE+12;
	
	/**
	 * [2013] {0}|{1}|{2} Failure in file not found exception. 
	 */
	static final int DFD_SRC_FILE_NOT_FOUND                       = _DFD_BASE+13;
	
	/**
	 * [2014] {0}|{1}|{2} Failure in table not found exception in query.
	 */
	static final int DFD_TABLENAME_NOT_FOUND                      = _DFD_BASE+14;
	
	/**
	 * [2015] {0}|{1}|{2} Failure in table name parameter not found in mdb file.
	 */
	static final int DFD_TABLENAME_CALL_ERROR                     = _DFD_BASE+15;
	
	/**
	 * [2016] {0}|{1}|{2} Failure in Rollback Failed Count. 
	 */
	static final int DFD_ROLLBACK_ERROR                           = _DFD_BASE+16;
	
	/**
	 * [2017] {0}|{1}|{2} Failure in table name could not find. 
	 */
	static final int DFD_TABLENAME_PARSE_ERROR                    = _DFD_BASE+17;
	
	/**
	 * [2018] {0}|{1}|{2} Failure in Close Current JDBC Connection Error. 
	 */
	static final int DFD_TARGET_APPLICATION_ERROR                 = _DFD_BASE+18;
	
	/**
	 * [2019] {0}|{1}|{2} Failure in file not found error. 
	 */
	static final int DFD_TARGET_FILE_NOT_FOUND                    = _DFD_BASE+19;
	
	/**
	 * [2020] {0}|{1}|{2} Failure in Invalid file format Error. 
	 */
	static final int DFD_TARGET_SQL_TRANSFORMER_ERROR             = _DFD_BASE+20;
	
	/**
	 * [2021] {0}|{1}|{2} Failure in Error occured while processing service. 
	 */
	static final int DFD_TARGET_COMMON_PROCESS_ERROR              = _DFD_BASE+21;
	
	/**
	 * [2022] {0}|{1}|{2} Failure in  Rollback All resource.
	 */
	static final int DFD_TARGET_ROLLBACK_ALL_ERROR                = _DFD_BASE+22;
	
	/**
	 * [2023] {0}|{1}|{2} Failure in  DATA FORMAT ERROR.
	 */
	static final int DFD_TARGET_COMMON_PROCESS_DETAIL_ERROR       = _DFD_BASE+23;
	
	/**
	 * [2024] {1} {2} {3} {4} Count Fetch Fail. Rule=[{0}]
	 */
	static final int DFD_SOURCE_COUNT_ERROR                       = _DFD_BASE+24;

	/**
	 * [2025] {1} {2} {3} {4} timed out while waiting response from target system.
	 */
	static final int DFD_TGT_TIMEOUT_ERROR                      = _DFD_BASE+25;
	
	/**
	 * [2026] {1} {2} {3} {4} timed out while waiting response from the source system. check the source system status.(SA:N011300000100)
	 */
	static final int DFD_WAIT_TIMEOUT_ERROR                      = _DFD_BASE+26;

	/**
	 * [2027] {1} {2} {3} {4} Fail to produce result. check the souce and target system status.
	 */
	static final int DFD_RESULT_ERROR                      = _DFD_BASE+27;

	/**
	 * [2024] Invalid DFD rule. Shares its value with DFD_SOURCE_COUNT_ERROR.
	 */
	static final int DFD_INVALID_RULE                             = _DFD_BASE+24;
	
	
	/**
	 * [3000] {0} {1} {2} Common exceptions
	 */
	static final int BAT_COMMON                                   = _BAT_BASE;

	/**
	 * [3001] {0} {1} {2} Logging resource is not set
	 */
	static final int BAT_NO_LOG_RESOURCE_KEY                      = _BAT_BASE+1;
	
	/**
	 * [3002] {0} {1} {2} Logging resource is not found. [{3}]
	 */
	static final int BAT_NO_LOG_RESOURCE                          = _BAT_BASE+2;

	/**
	 * [3003] {0} {1} {2} Unknown procType is configured in Configuration File. ProcType : [{3}]
	 */
	static final int BAT_UNKNOWN_PROC_TYPE                        = _BAT_BASE+3;

	/**
	 * [3004] {0} {1} {2} Common exceptions for source
	 */
	static final int BAT_SOURCE_COMMON                            = _BAT_BASE+4;

	/**
	 * [3005] {0} {1} {2} {3} {4} No source file.
	 */
	static final int BAT_SOURCE_NO_FILE                           = _BAT_BASE+5;

	/**
	 * [3006] {0} {1} {2} {3} {4} No query result.
	 */
	static final int BAT_SOURCE_NO_QUERY_RESULT                   = _BAT_BASE+6;

	/**
	 * [3007] {0} {1} {2} Common exceptions for target
	 */
	static final int BAT_TARGET_COMMON                            = _BAT_BASE+7;

	/**
	 * [3008] {0} {1} {2} {3} {4} [{5}] is not supported crud type.
	 */
	static final int BAT_NOT_SUPPORTED_CRUD                       = _BAT_BASE+8;

	/**
	 * [3009] {0} {1} {2}  The given CRUD type is unknown.
	 */
	static final int BAT_UNKNOWN_CRUD                             = _BAT_BASE+9;

	/**
	 * [3010] {0} {1} {2} {3} {4} No data file for apply. [{5}]
	 */
	static final int BAT_TARGET_NO_DATA_FILE                      = _BAT_BASE+10;

	/**
	 * [3011] {0} {1} {2} Common exceptions for BatchTask
	 */
	static final int BAT_TASK_COMMON                              = _BAT_BASE+11;

	/**
	 * [3012] {0} {1} {2} An exception occurred in BatchTask [{3}] and the message from query was "[{4}]".
	 */
	static final int BAT_TASK_EXECUTE_QUERY_FAIL                  = _BAT_BASE+12;

	/**
	 * [3013] {0} {1} {2} Failed to create temporary file for batch task executing query.
	 */
	static final int BAT_TASK_CREATE_TEMP_FILE_FAIL               = _BAT_BASE+13;
	
	/**
	 * [3014] {0} {1} {2} Common exceptions for BatchLogging
	 */
	static final int BLOG_COMMON                                  = _BAT_BASE+14;

	/**
	 * [3015] {0} {1} {2} {3} Job information does not exist. jobId : [{4}]
	 */
	static final int BLOG_FIND_JOB_INFO_FAIL                     = _BAT_BASE+15;

	/**
	 * [3016] {0} {1} {2} {3} Unexpected job information exists. Job information which has NEXEAN_SEQNO : 0 must be only one.
	 */
	static final int BLOG_GET_JOB_INFO_FAIL                      = _BAT_BASE+16;

	/**
	 * [3017] {0} {1} {2} Common exceptions for JobRequest
	 */
	static final int JOB_REQ_COMMON                               = _BAT_BASE+17;

	/**
	 * [3018] {0} {1} {2} Unknown JobRequest method : [{3}] method is defined.
	 */
	static final int JOB_REQ_UNKNOWN_METHOD                       = _BAT_BASE+18;

	/**
	 * [3019] {0} {1} {2} {3} JobRequest already processed. JOBID : [{4}], JOB_REQ_STAT : [{5}]
	 */
	static final int JOB_REQ_ALREADY_DONE                         = _BAT_BASE+19;

	/**
	 * [3020] {0} {1} {2} {3} JobRequest regist fail. JOBID : [{4}], JOB_REQ_STAT : [{5}]
	 */
	static final int JOB_REQ_REGIST_FAIL                          = _BAT_BASE+20;

	/**
	 * [3021] {0} {1} {2} {3} {4} There is no jobRequest id.
	 */
	static final int JOB_REQ_NO_JOB_ID                            = _BAT_BASE+21;

	/**
	 * [3022] {0} {1} {2} {3} {4} There is no jobRequest info.
	 */
	static final int JOB_REQ_NO_JOB_INFO                          = _BAT_BASE+22;

	/**
	 * [3023] {0} {1} {2} Common exceptions for JobProcStatusDelegator
	 */
	static final int JOB_PROC_COMMON                              = _BAT_BASE+23;

	/**
	 * [3024] {0} {1} {2} Unknown Procedure method : [{3}] method is defined.
	 */
	static final int JOB_PROC_UNKNOWN_METHOD                      = _BAT_BASE+24;

	/**
	 * [3025] {0} {1} {2} {3} {4} Fail to send job info.
	 */
	static final int JOB_SEND_FAIL                                = _BAT_BASE+25;

	/**
	 * [3026] {0} {1} {2} {3} {4} Fail to count data.
	 */
	static final int JOB_PROC_COUNT_FAIL                          = _BAT_BASE+26;

	/**
	 * [3027] {0} {1} {2} {3} Fail to collect data.
	 */
	static final int JOB_PROC_COLLECT_FAIL                        = _BAT_BASE+27;

	/**
	 * [3028] {0} {1} {2} {3} No source file for load. [{4}]
	 */
	static final int JOB_PROC_NO_SOURCE_FILE                      = _BAT_BASE+28;

	/**
	 * [3029] {0} {1} {2} {3} Fail to update status.
	 */
	static final int JOB_PROC_UPDATE_FAIL                         = _BAT_BASE+29;

	/**
	 * [3030] {0} {1} {2} JOB task does not finish normally.
	 */
	static final int JOB_PROC_TASK_FAIL                           = _BAT_BASE+30;

	/**
	 * [3031] {0} {1} {2} {3} {4} Job process failed.
	 */
	static final int JOB_PROC_FAIL                                = _BAT_BASE+31;

	/**
	 * [3032] {0} {1} {2} JOB task (A0013700001) does not finish normally.
	 */
	static final int JOB_PROC_TASK_SERVICE_FAIL                   = _BAT_BASE+32;
	
	/**
	 * [3033] {0} {1} {2} {3} {4} Error occurred while gathering the count data.
	 */
	static final int JOB_COUNT_DATA_ERROR                         = _BAT_BASE+33;
	
	/**
	 * [3034] {0} {1} {2} Fail to get JobInfo Param from Bundle/Manager.
	 */
	static final int JOB_GET_PARAM_FAIL                           = _BAT_BASE+34;
	
	/**
	 * [3035] {0} {1} {2} Fail to put JobInfo set from JobRequest Param to Bundle/Manager.
	 */
	static final int JOB_PUT_PARAM_FAIL                           = _BAT_BASE+35;

	/**
	 * [3036] {0} {1} {2} Batch preTask failed. JobClassName : [{3}]
	 */
	static final int JOB_PRE_TASK_FAIL                            = _BAT_BASE+36;
	/**
	 * [3037] {0} {1} {2} Batch postTask failed. JobClassName : [{3}]
	 */
	static final int JOB_POST_TASK_FAIL                            = _BAT_BASE+37;

	/**
	 * [3038] {0} {1} {2} {3} Fail to get result when collect in JobCollectHandler.
	 */
	static final int JOB_COLLECT_FAIL                           = _BAT_BASE+38;
	
	
	/**
	 * [3039] {0} {1} {2} {3} Job was canceled. rcvrId : [{4}]
	 */
	static final int JOB_CANCELED                           = _BAT_BASE+39;

	
	/**
	 * [3040] {0} {1} {2} {3} rcvrId of Job is not allowed to execute Directly. rcvrId is [{4}]
	 */
	static final int JOB_DIRECT_NOT_ALLOWED                           = _BAT_BASE+40;
	
	/**
	 * [3041] {0} {1} {2} {3} Source File corrupted. [{a}]
	 */
	static final int BAT_SOURCE_FILE_CORRUPTED                    = _BAT_BASE+41;
	
	
	/**
	 * [3042] {0} {1} {2} {3} Sql Parameter is not match with input. CRUDType is UPDATE, and sql input parameter cnt [{0}], input cnt [{a}]
	 */
	static final int BAT_SQL_INPUT_PARAM_NOT_MATCH                    = _BAT_BASE+42;

	
	/**
	 * [3043] {0} {1} {2} {3} Invalid File Path. ArchivePath : [{a}], JobInfo.JOB_ID : [{b}]
	 */
	static final int BAT_INVALID_FILE_PATH                    = _BAT_BASE+43;

	
	/**
	 * [3044] {0}|{1}|{2} Failure in routing batch job. routingRule=[{3}]
	 */
	static final int BAT_ROUTING_ERROR                            = _BAT_BASE+44;
	
	
	/**
	 * [3045] {0} {1} {2} {3} Get Count Limit error. JobInfo.JOB_ID : [{a}], Count=[{b}], SQL=[{c}]
	 */
	static final int BAT_GET_COUNT_LIMIT                    = _BAT_BASE+45;
	
	
	/**
	 * [10000] {0} {1} {2} {3} Internal Timeout
	 */
	static final int _DEPRECATED_BASE                             = _COMMON_BASE+10000;

	/**
	 * [10001] {0} Ntb Timeout
	 */
	static final int INTERNAL_TIMEOUT                             = _COMMON_BASE+10001;

	/**
	 * [10002] {0} Error code initialize failed : {1}
	 */
	static final int ERRCODE_INIT_FAIL                            = _COMMON_BASE+10002;

	/**
	 * [5303] Fail to execute the telnet target service : {0}
	 */
	static final int TELNET_CONNECT_ERROR                         = _TELNET_BASE+3;

	/**
	 * [5304] Fail to Source Host Error(UnknownHost) <{0}>
	 */
	static final int TELNET_HOST_ERROR                            = _TELNET_BASE+4;

	/**
	 * [5305] Fail to find prompt status : {0}
	 */
	static final int TELNET_PROMPT_ERROR                          = _TELNET_BASE+5;

	/**
	 * [5301] Invalid User name. user[{0}] is invaild.
	 */
	static final int TELNET_USER_ERROR                            = _TELNET_BASE+1;

	/**
	 * [5302] Invalid User password.
	 */
	static final int TELNET_PASSWORD_ERROR                        = _TELNET_BASE+2;

	/**
	 * [901] {0} {1} {2} [{3}] {4} {5} {6}
	 */
	static final int FETCH_FILE_PATH_ERROR                        = 901;

	/**
	 * [6001] LicenseManager :: Invalid Service number.
	 */
	static final int LICENSE_SERVICE_MAX                          = _LICENSE_BASE+1;

	/**
	 * [6002] LicenseManager :: Verification Error.
	 */
	static final int LICENSE_VALIDATION_FAIL                      = _LICENSE_BASE+2;

	
	/**
	 * [6301] The JNDI lookup of the WAS is not found.
	 */
	static final int WAS_JNDI_NOT_FOUND                           = _WAS_BASE+1;

	/**
	 * [6302] The WAS type is invalid.
	 */
	static final int WAS_TYPE_INVALID                             = _WAS_BASE+2;
	
	/**
	 * [6303] The WAS provider to use for connection is not specified.
	 */
	static final int WAS_PROVIDER_NOT_SPECIFIED                   = _WAS_BASE+3;
	
	/**
	 * [6304] The WAS properties to use for connection are not specified.
	 */
	static final int WAS_PROPERTIES_NOT_SPECIFIED                 = _WAS_BASE+4;
	
	
	
	/**
	 * [6351] The connection to the WAS is failed.
	 */
	static final int WAS_CONNECITON_FAILED                         = _WAS_BASE+51;
	
	
	
	
	
	
	/**
	 * [7001] {0} {1} {2} {3} The Number of input parameters does not match expected number[{4}]
	 */
	static final int SAP_IN_PARAM_COUNT_NOT_MATCH                   = _SAP_BASE+1;
	
	/**
	 * [7002] {0} {1} {2} {3} The Number of out parameters does not match expected number[{4}]
	 */
	static final int SAP_OUT_PARAM_COUNT_NOT_MATCH                  = _SAP_BASE+2;
	
	/**
	 * [7003] {0} {1} {2} {3} SAP function does not exist
	 */
	static final int SAP_FUNCTION_NOT_EXIST                   		  = _SAP_BASE+3;
	
	/**
	 * [7004] {0} {1} {2} {3} SAP connection failed
	 */
	static final int SAP_GW_CONNECTION_FAIL                   		  = _SAP_BASE+4;
	
	/**
	 * [7005] {0} {1} {2} {3} SAP function execution failed
	 */
	static final int SAP_FUNCTION_EXECUTION_FAIL                     = _SAP_BASE+5;
	
	/**
	 * [7501] {0} {1} {2} {3} Invalid complete url 
	 */
	static final int WEB_INVALID_URL                   		  = _WEB_BASE+1;
	
	/**
	 * [7502] {0} {1} {2} {3} WSDL version is not ~1.1
	 */
	static final int WEB_WSDL_VERSION_NOT_1_1             	  = _WEB_BASE+2;
	
	/**
	 * [7503] {0} {1} {2} {3} WSDL version is not ~2.0
	 */
	static final int WEB_WSDL_VERSION_NOT_2_0                 = _WEB_BASE+3;

}
