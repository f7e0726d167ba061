/*
 * Supplies Korean error-message texts keyed by numeric error code. A static initializer fills the
 * inherited default_messages table with rows of {Integer code, String text}, and handleGetObject
 * parses a string key into a code and scans that table for the matching text. Codes are loosely
 * grouped by range: the 100s cover the rule cache and repository, the 300s data conversion and
 * layout, the 500s validation, the 1000s routing, health checks and receiving services, the 2000s
 * and 3000s data transfer and batch jobs, the 4100s FTP and the 4200s database access. The rows
 * are not kept in numeric order. Many texts carry %S placeholders that the caller must fill in the
 * order they appear.
 */
package com.galtetia.common.exception;

/**
 * Holds no instance state of its own. handleGetObject reads only its key argument and the static
 * table, so every instance returns the same text for the same key.
 */
public class ErrorMessage_ko extends AbstractErrorMessage  {  
    static {
        // Runs once, when the class is initialized, so the table is in place before any instance
        // can call handleGetObject. Each row must be exactly {Integer, String}, because the lookup
        // casts column 0 to Integer and column 1 to String; a row of any other shape would throw
        // ClassCastException once the scan reaches it. Row order matters only for codes that
        // appear more than once. Codes 0, 100, 200, 300, 400, 1000, 3000, 4000, 4100 and 4200 each
        // have two empty rows, and 2024 has two identical rows, so the first copy is the one
        // returned. Before adding a code, check that no earlier row already uses it, or the new
        // row will never be reached. Rows with "" yield an empty string, not the not-found text.
        // In java.util.Formatter syntax, %S upper-cases its argument. The 1268 row also uses %g, a
        // floating-point conversion, so its first argument must be numeric if it is formatted that
        // way.
        default_messages = new Object[][]{
		{new Integer(-1),			"기타 오류가 발생하였습니다."},

		{new Integer(0), 			""},
		{new Integer(0), 			""},
		{new Integer(1), 			"속성 파일이 잘못되었습니다..[%S]"},
		{new Integer(2), 			"속성 파일을 읽어들이는 데 실패했습니다..[%S]"},
		{new Integer(3), 			"속성 파일의 태그가 잘못되었습니다..[%S]"},
		{new Integer(4), 			"속성을 읽는 데 실패했습니다.[%S]"},
		{new Integer(5), 			""},
		{new Integer(6), 			"클래스가 존재하지 않습니다..[%S]"},
		{new Integer(7), 			"클래스 초기화에 실패했습니다..[%S]"},
		{new Integer(8), 			"프로세스 호출에 실패했습니다.[%S]"},

		{new Integer(100), 			""},
		{new Integer(100), 			""},
		{new Integer(101), 			"룰 캐쉬 초기화에 실패했습니다."},
		{new Integer(102), 			"룰 캐쉬 접속에 실패했습니다."},
		{new Integer(103), 			"룰 캐쉬 정보가 존재하지 않습니다."},
		{new Integer(104), 			"룰 리파지터리 연결에 실패했습니다."},
		{new Integer(105), 			"룰이 존재하지 않습니다.[%S:%S]"},
		{new Integer(106), 			"룰 조회 시 DB 오류가 발생했습니다.[%S]"},
		{new Integer(107), 			"리파지터리에서 룰을 찾을 수 없습니다.[%S:%S]"},
        {new Integer(108), 			"룰 정보가 잘못되었습니다.[%S]"},
        {new Integer(109), 			"수신 시스템이 존재하지 않습니다."},
        {new Integer(110), 			"서비스 맵이 존재하지 않습니다."},
        {new Integer(111), 			"DB 타입은 데이터 구조가 필요합니다."},
        {new Integer(112), 			"오류코드 초기화에 실패했습니다.[%S]"},
        {new Integer(113), 			"룰 타입이 맞지 않습니다.[%S]"},
        {new Integer(114), 			"서비스 타입이 맞지 않습니다.[%S]"},
        
		{new Integer(200), 			""},
		{new Integer(200), 			""},
		{new Integer(201), 			""},
		{new Integer(202), 			""},
		{new Integer(203), 			""},
		
		{new Integer(300), 			""},
		{new Integer(300), 			""},
		{new Integer(301), 			""},
		{new Integer(302), 			"입력데이터의 갯수가 룰에 등록된 갯수보다 작습니다.[룰=%S][입력=%S]"},
		{new Integer(303), 			"길이필드 정보 설정이 잘못되었습니다.[%S][%S][%S][%S]"},
		{new Integer(304), 			"길이필드 정보 설정이 잘못되었습니다.[컬럼위치=%S][길이=%S]"},
		
		{new Integer(305), 			"마스터 데이터 구조가 없습니다.[%S]"},
		{new Integer(306), 			"데이터 구조 내에 필드가 존재하지 않습니다.[%S]"},
		{new Integer(307), 			"변환된 데이터의 결과가 존재하지 않거나 데이터 반복횟수가 잘못되었습니다. [%S]"},
		{new Integer(308), 			"가변길이 데이터의 길이 위치 정보[마스터]가 잘못되었습니다."},
		{new Integer(309), 			"가변길이 데이터의 길이 위치 정보[디테일]가 잘못되었습니다."},
		{new Integer(310), 			"지정된 컬럼에 데이터가 존재하지 않습니다.[%S]"},
		{new Integer(311), 			"입력데이터의 위치 정보가 잘못되었습니다.[%S]"},
		{new Integer(312), 			"데이터 복사 중 오류 발생.입력데이터길이[%S]복사시작위치[%S]복사대상길이[%S]"},
		{new Integer(313), 			"CRUD 타입이 잘못되었습니다.[%S]"},
		{new Integer(314), 			"SQL 쿼리 생성에 필요한 Key 필드가 정의되어 있지 않습니다."},
		{new Integer(315), 			"SQL 파라미터 생성 오류. 일자 형식과 데이터가 일치하지 않습니다. 형식[%S]값[%S]"},
		{new Integer(316), 			"SQL 파라미터 생성 시 Binary 타입 변환은 지원되지 않습니다.[%S]"},
		{new Integer(317), 			"변환에 필요한 데이터 구조가 존재하지 않습니다."},
		{new Integer(318), 			"변환에 필요한 데이터가 존재하지 않습니다.[%S]"},

		{new Integer(319), 			""},
		{new Integer(320), 			"필드정보 조회에 실패하였습니다."},
		{new Integer(321), 			""},
		{new Integer(322), 			"데이터 반복 횟수 지정 위치와 실제 데이터의 위치가 다릅니다.(데이터)"},
		{new Integer(323), 			"데이터 반복 횟수 지정 위치와 실제 데이터의 위치가 다릅니다.(필드)"},
		{new Integer(324), 			"반복횟수 값이 숫자가 아닙니다."},
		{new Integer(325), 			"반복횟수 값이 0보다 작습니다."},
		{new Integer(326), 			"변환함수 클래스를 찾을 수 없습니다.[%S]"},
		{new Integer(327), 			"변환함수 클래스 호출에 실패하였습니다.[%S]"},
		{new Integer(328), 			"변환함수 객체 생성에 실패하였습니다.[%S]"},
		{new Integer(329), 			"변환함수 수행에 실패하였습니다.[%S]"},
		{new Integer(330), 			"0으로 나눌 수 없습니다."},
		{new Integer(331), 			"사칙 연산 수행에 실패하였습니다.[%S]"},
		{new Integer(332), 			"변환함수 설정이 잘못되었습니다.[%S]"},
		{new Integer(333), 			"변환함수 설정이 잘못되었습니다.[%S]"},
		{new Integer(334), 			"입력데이터길이와 룰에 등록된 길이가 다릅니다.[%S][%S]"},
		{new Integer(335), 			""},
		{new Integer(336), 			""},
		{new Integer(337), 			""},
		{new Integer(338), 			"데이터[마스터] 위치 정보(offset)가 존재하지 않습니다.[%S]"},
		{new Integer(339), 			"데이터[마스터] 위치 정보가 잘못되었습니다.[입력데이터=%S][룰데이터=%S]"},
		{new Integer(340), 			"데이터[디테일] 위치 정보(offset)가 존재하지 않습니다.[%S]"},
		{new Integer(341), 			"데이터[디테일] 위치 정보(offset)가 존재하지 않습니다.[디테일필드위치=%S]"},
		{new Integer(342), 			"데이터[디테일] 위치 정보(offset)가 존재하지 않습니다.[마스터필드위치=%S][필드위치=%S]"},
		{new Integer(343), 			"%S 번째 데이터의  %S번째 디테일의 반복횟수 오류 입니다. 실제 반복횟수 [%S], 요구되는 반복횟수 [%S]"},
		{new Integer(344), 			"변환된 데이터 객체가 Null 입니다."},
		{new Integer(345), 			"변환된 데이터[마스터필드그룹]의 결과가 NULL입니다."},
		{new Integer(346), 			"변환된 데이터[마스터필드그룹] 길이 값들이 존재하지 않습니다."},
		{new Integer(347), 			"변환된 데이터[마스터필드그룹] 길이필드의 위치가 룰의 길이 필드 위치보다 작습니다.[결과=%S][룰=%S]"},
		{new Integer(348), 			"변환된 데이터[디테일필드그룹] 길이 값들이 존재하지 않습니다."},
		{new Integer(349), 			"변환된 데이터[디테일필드그룹] 길이필드의 위치가 룰의 길이 필드 위치보다 작습니다.[결과=%S][룰=%S]"},
		
		{new Integer(350), 			"확인 필요"},
		{new Integer(351), 			"확인 필요"},
		{new Integer(352), 			"확인 필요"},
		{new Integer(353), 			"확인 필요"},
		{new Integer(354), 			"확인 필요"},
		{new Integer(355), 			"확인 필요"},
		{new Integer(356), 			"확인 필요"},
		{new Integer(357), 			"확인 필요"},
		{new Integer(358), 			"확인 필요"},
		{new Integer(359), 			"확인 필요"},
		
		{new Integer(360), 			"룰 캐쉬 초기화에 실패했습니다."},
		{new Integer(361), 			"지원되지 않는 XML 인코딩 값입니다."},
		 
        {new Integer(400), 			""},
		{new Integer(400), 			""},
		{new Integer(401), 			"데이터 검증에 실패했습니다."},
		{new Integer(402), 			"데이터 파서 생성에 실패했습니다."},
		{new Integer(403), 			"데이터 라우팅 입력값이 지정되어 있지 않습니다."},
		{new Integer(404), 			"데이터 라우팅 입력값이 잘못되었습니다.[%S]"},
		{new Integer(405), 			"데이터 라우팅 입력값의 위치(DATA)가 잘못되었습니다.[%S]"},
		{new Integer(406), 			"데이터 라우팅 입력값의 위치(DETAIL)가 잘못되었습니다.[%S]"},
		{new Integer(407), 			"데이터 라우팅 입력값의 컬럼 번호가 잘못되었습니다.[%S]"},
		{new Integer(408), 			"라우팅 대상이 존재하지 않습니다."},
		{new Integer(409), 			"라우팅 대상 시스템 번호가 잘못되었습니다.[%S]"},
		{new Integer(410), 			""},
        {new Integer(411), 			""},
        {new Integer(412), 			""},

		{new Integer(500), 			""},
		{new Integer(501), 			"데이터 검증에 실패했습니다.[%S]"},
		{new Integer(502), 			"데이터 검증 중 NULL이 허용되지 않는 필드에 NULL값을 만났습니다.[%S]"},
		{new Integer(503), 			"데이터 검증 중 입력 데이터 형식이 잘못되었습니다.[%S]"},
		{new Integer(504), 			"데이터 검증 중 NULL이 허용되지 않는 필드에 NULL값을 만났습니다.[%S]"},
		{new Integer(505), 			"Validator에서 사용할 수 없는 연산 유형입니다."},
		{new Integer(506), 			"데이터 검증 중 입력 데이터 개수가 잘못되었습니다.[%S]"},
		{new Integer(507), 			"데이터 검증 중 입력 데이터의 길이가 룰에 지정된 길이보다 큽니다.[%S]"},
        
        {new Integer(1000), 		""},
		{new Integer(1000), 		""},
		{new Integer(1001), 		""},
		{new Integer(1002), 		"거래 키 중복 식별자 클래스가 존재하지 않습니다."},
		{new Integer(1003), 		"거래 키 중복 식별자 프로세스 연결에 실패했습니다."},
		{new Integer(1004), 		"알 수 없는 거래 키 중복 식별자 유형입니다.[%S][%S]"},
		{new Integer(1005), 		"거래 키 중복 식별자 클래스를 불러오지 못했습니다.[%S]"},
		{new Integer(1006), 		"거래 키 중복 식별자 초기화에 실패했습니다.[%S]"},
		{new Integer(1007), 		"거래 키 중복 확인 작업에 실패했습니다.[%S]"},
		{new Integer(1008), 		""},
 
        {new Integer(1009), 		"도메인 목록 파일이 존재하지 않습니다.[%S][%S]"},
		{new Integer(1010), 		"도메인 목록 파일을 읽는데 실패했습니다.[%S][%S]"},
	    {new Integer(1011), 		"도메인 목록을 생성하지 못했습니다. [%S]"},
		{new Integer(1012), 		"도메인 연결에 실패했습니다.[%S][%S]"},
		{new Integer(1013), 		"모든 도메인 연결에 실패했습니다."},
		{new Integer(1014), 		"라우터 클래스가 정의되어 있지 않습니다."},
		{new Integer(1015), 		"라우터 클래스가 존재하지 않습니다.[%S]"},
		{new Integer(1016), 		""},
		{new Integer(1017), 		"타임아웃이 발생하였습니다."},
		{new Integer(1018), 		""},

		{new Integer(1019), 		"서비스가 존재하지 않습니다."},
		{new Integer(1020), 		"해당 서비스는 호출이 중지된 상태입니다.[%S]"},
		{new Integer(1021), 		""},
		{new Integer(1022), 		""},

		{new Integer(1023), 		"시스템의 상태 정보를 불러오는 데 실패했습니다.[%S]"},
		{new Integer(1024), 		"시스템 상태 정보 갱신에 실패했습니다.[%S][%S][%S]"},
		{new Integer(1025), 		"시스템 상태 정보 전달(publish)에 실패했습니다.[%S][%S][%S][%S]"},
		{new Integer(1026), 		"헬스체크 프로세스 연결에 실패했습니다."},
		{new Integer(1027), 		"시스템의 상태 정보를 불러오는 데 실패했습니다.[%S]"},
		{new Integer(1028), 		"시스템 상태 정보 갱신에 실패했습니다.[%S][%S][%S]"},
		{new Integer(1029), 		"상태 정보 목록에 해당 시스템이 없습니다.[%S]"},
		{new Integer(1030), 		"상태 체크 결과 호출 가능한 서버가 존재하지 않습니다.[%S]"},
		{new Integer(1031), 		"상태 체크 결과 모든 서버가 장애 상태이거나 작업 중입니다.[%S]"},
		{new Integer(1032), 		"상태 체크 결과 값이 서버 목록 보다 큽니다.[결과값=%S][서버갯수=%S]"},
		{new Integer(1033), 		"대상 시스템 번호가 잘못되었습니다.[%S]"},
		
		{new Integer(1034), 		"시스템 아이디에 해당하는 시스템 정보를 찾지 못했습니다.[%S]"},
		{new Integer(1035), 		"시스템 아이디에 해당하는 어플리케이션/서버 정보가 없습니다.[%S]"},
		
		{new Integer(1036), 		"수신 시스템 호출 타임아웃이 발생했습니다."},
		{new Integer(1037), 		"수신 서비스 프로세스를 찾지 못했습니다.-NULL"},
		{new Integer(1038), 		"수신 서비스 프로세스가 존재하지 않습니다.[%S]"},
		{new Integer(1039), 		"웹 또는 웹 서비스 호출 결과가 정상(200)이 아닙니다."},
		
		{new Integer(1040), 		""},
		{new Integer(1041), 		"계산된 타임아웃 값이 0초보다 작습니다.[%S]"},
		{new Integer(1042), 		"비동기 응답 대기 타임아웃이 발생했습니다."},
	
		{new Integer(1043), 		""},
		{new Integer(1044), 		""},
		{new Integer(1045), 		""},
        {new Integer(1046), 		"수신 EJB 서비스가 존재하지 않습니다."},
        
        {new Integer(1047), 		"입력 메시지가 너무 짧습니다.[%S]"},
        
        {new Integer(1048), 		"리턴전문이 Null입니다."},

		{new Integer(2000), 		""},
		{new Integer(2001), 		""},
		{new Integer(2002), 		"수신 시스템에 파일을 전송하지 못했습니다.[%S]"},
		{new Integer(2003), 		"송신 시스템의 마스터 서버 정보가 없습니다."},
		{new Integer(2004), 		"조회 쿼리 파라미터 치환에 실패했습니다."},
		{new Integer(2005), 		"데이터 조회에 실패했습니다.[%S]"},
		{new Integer(2006), 		"송신 시스템 DB 연결에 실패했습니다.[%S]"},
		{new Integer(2007), 		"테이블 정보 관리 테이블에 송신 테이블 정보를 저장하는 데 실패했습니다.[%S]"},
		{new Integer(2008), 		"테이블 정보 관리 테이블에 수신 테이블 정보를 저장하는 데 실패했습니다.[%S]"},
		{new Integer(2009), 		"테이블 정보 관리 테이블의 정보를 삭제하는 데 실패했습니다.[%S]"},
		{new Integer(2010), 		"테이블 정보 관리 테이블에서 송신 테이블 정보를 가져오는 데 실패했습니다.[%S]"},
		{new Integer(2011), 		"테이블 정보 관리 테이블에서 수신 테이블 정보를 가져오는 데 실패했습니다.[%S]"},
		{new Integer(2012), 		"송신/수신 프로세스 호출에 실패했습니다.[%S]"},
		{new Integer(2013), 		"데이터 조회 결과를 저장할 fetch directory가 정의되어 있지 않습니다."},
		{new Integer(2014), 		"송신/수신 테이블명 조작에 실패했습니다."},
		{new Integer(2015), 		"송신/수신 테이블명 관리 클래스 수행에 실패했습니다. [%S]"},
		{new Integer(2016), 		"롤백에 실패했습니다."},
		{new Integer(2017), 		"수신 테이블 명 파라미터 치환에 실패했습니다."},
		{new Integer(2018), 		""},
		{new Integer(2019), 		"데이터 조회 결과 파일이 존재하지 않습니다.[%S]"},
		{new Integer(2020), 		"데이터 변환에 실패했습니다.[%S]"},
		{new Integer(2021), 		"데이터 반영 작업에 실패했습니다.[%S]"},
		{new Integer(2022), 		"작업에 실패하여 모든 데이터를 롤백합니다."},
		{new Integer(2023), 		"오류 상세[%S]"},
		{new Integer(2024), 		"디퍼드 형식으로 처리할 수 없는 룰입니다.[%S]"},
		{new Integer(2024), 		"디퍼드 형식으로 처리할 수 없는 룰입니다.[%S]"},
		{new Integer(2025), 		"커밋 테이블 처리 대기 중 타임아웃이 발생했습니다."},
		{new Integer(2026), 		"동시처리 서비스의 처리결과 응답 대기 타임아웃이 발생했습니다.[%S]"},
		{new Integer(2027), 		"커밋 테이블 처리 대기 중 타임아웃이 발생했습니다."},
        
        {new Integer(3000), 		""},
        {new Integer(3000), 		""},
        {new Integer(3001), 		"배치 로그 DB 리소스 키가 존재하지 않습니다."},
        {new Integer(3002), 		"배치 로그 DB 리소스가 존재하지 않습니다."},
        {new Integer(3003), 		"알 수 없는 작업요청입니다.[%S]"},
        {new Integer(3004), 		""},
        {new Integer(3005), 		"파일이 존재하지 않습니다.[%S]"},
        {new Integer(3006), 		"데이터 조회 결과가 없습니다.[%S]"},
        {new Integer(3007), 		""},
        {new Integer(3008), 		"지원되지 않는 CRUD 타입입니다.[%S]"},
        {new Integer(3009), 		"알 수 없는 CRUD 타입입니다.[%S]"},
        {new Integer(3010), 		"데이터 조회 결과 파일이 없습니다.[%S]"},
        {new Integer(3011), 		""},
        {new Integer(3012), 		""},
        {new Integer(3013), 		"파일 태스크 임시 파일 생성에 실패했습니다.[%S]"},
        {new Integer(3043), 		"파일 경로가 잘못되었습니다.[%S]"},
        
        {new Integer(3014), 		""},
        {new Integer(3015), 		""},
        {new Integer(3016), 		""},
        {new Integer(3017), 		""},
        {new Integer(3018), 		"수행을 요청한 메서드가 존재하지 않습니다.[%S]"},
        {new Integer(3019), 		"이미 처리 완료된 작업입니다."},
        
        {new Integer(3020), 		""},
        
        {new Integer(3021), 		"작업 ID가 지정되지 않았습니다.[%S]"},
        {new Integer(3022), 		"작업 정보가 존재하지 않습니다.[%S]"},
        {new Integer(3023), 		""},
        {new Integer(3024), 		"작업 수행 결과가 NULL입니다.[%S]"},
        {new Integer(3025), 		"작업 요청 전달에 실패했습니다[매니저]"},
        {new Integer(3026), 		"데이터 건수 조회에 실패했습니다.[%S]"},
        {new Integer(3027), 		"데이터 조회에 실패했습니다.[%S]"},
        {new Integer(3028), 		"데이터 조회 결과 파일이 존재하지 않습니다.[%S]"},
        {new Integer(3029), 		"데이터 반영 작업에 실패했습니다.[%S]"},
        {new Integer(3030), 		"선/후처리 작업에 실패했습니다.[%S]"},
        {new Integer(3031), 		"작업에 실패했습니다.[%S]"},
        {new Integer(3032), 		"서비스 태스크 호출에 실패했습니다.[%S]"},
        {new Integer(3033), 		"데이터 건수 조회에 실패했습니다.[%S]"},
        
        {new Integer(3034), 		"사용자 파라미터를 가져오는 데 실패했습니다.[%S]"},
        {new Integer(3035), 		"사용자 파라미터를 저장하는 데 실패했습니다.[%S]"},
        {new Integer(3036), 		"선처리에 실패했습니다.[%S]"},
        {new Integer(3037), 		"후처리에 실패했습니다.[%S]"},
        {new Integer(3038), 		"데이터 조회에 실패했습니다.[%S]"},
        {new Integer(3039), 		"작업은 취소되었습니다.[%S]"},
        
        {new Integer(3040), 		"직접전송이 허용되지 않는 서비스입니다.[%S]"},
        {new Integer(3041), 		"작업 ID가 지정되지 않았습니다.[%S]"},

        {new Integer(3045), 		"데이터 조회 결과가 임계값을 초과하였습니다.[%S]"},
        
        {new Integer(4000), 		""},
		{new Integer(4000), 		""},
		{new Integer(4001), 		"소켓 연결에 실패했습니다.[%S]"},
        
        {new Integer(4100), 		""},
        {new Integer(4100), 		""},
		{new Integer(4101), 		"시스템 아이디에 해당하는 어플리케이션/서버 정보가 없습니다.[%S]"},
		{new Integer(4102), 		"패스워드 복호화에 실패했습니다.[%S]"},
		{new Integer(4103), 		"연결에 실패했습니다.[%S]"},
		{new Integer(4104), 		"지정한 사용자로 로그인에 실패했습니다.[%S]"},
		{new Integer(4105), 		"FTP Active / Binary 모드 설정에 실패했습니다.[%S]"},
		{new Integer(4106), 		"FTP 파일 전송 타입 설정에 실패했습니다.[%S]"},
		{new Integer(4107), 		"FTP 디렉토리 변경에 실패했습니다.[%S]"},
		{new Integer(4108), 		"처리대상 파일 건수 조회에 실패했습니다.[%S]"},
		{new Integer(4109), 		"FTP 파일 가져오기에 실패했습니다.[%S]"},
		{new Integer(4110), 		"FTP 파일 가져오기에 실패했습니다.[%S]"},
		{new Integer(4111), 		"파일이 존재합니다. 덮어쓰기로 설정하십시오.[%S]"},
		{new Integer(4112), 		"파일이 존재합니다. 덮어쓰기로 설정하십시오."},
		{new Integer(4113), 		"파일 전송에 실패했습니다.[%S]"},
		{new Integer(4114), 		"원본 파일과 전송한 파일의 크기가 다릅니다. [%S]"},
		{new Integer(4115), 		"파일 권한 설정에 실패했습니다.[%S]"},
		{new Integer(4116), 		"파일 전송에 실패했습니다.[%S]"},
		{new Integer(4117), 		"전송한 파일 삭제에 실패했습니다.[%S]"},
		{new Integer(4118), 		"파일 권한 설정에 실패했습니다.[%S]"},
		{new Integer(4119), 		"파일이 존재하지 않습니다.[%S]"},
		{new Integer(4120), 		"임시 파일 저장 디렉토리 생성에 실패했습니다.[%S]"},
		{new Integer(4121), 		"파일 데이터 분할에 실패했습니다.[%S]"},
		{new Integer(4122), 		"파일명 변경을 실패했습니다.[%S]"},
		
		{new Integer(4131), 		"FTP 파일 전송 타입 설정에 실패했습니다.[%S]"},
		{new Integer(4132), 		"FTP 파일 전송 타입 설정에 실패했습니다.[%S]"},
		{new Integer(4133), 		"FTP 파일 목록을 가져오는데 실패했습니다.[%S]"},
		{new Integer(4134), 		"FTP 디렉토리 변경에 실패했습니다.[%S]"},
		{new Integer(4135), 		"FTP 디렉토리 변경에 실패했습니다.[%S]"},
		
		{new Integer(4151), 		"FTP 파일 전송 타입 설정에 실패했습니다.[%S]"},
		{new Integer(4152), 		"FTP 파일 전송 타입 설정에 실패했습니다.[%S]"},
		{new Integer(4153), 		"FTP 파일 목록을 가져오는데 실패했습니다.[%S]"},
		{new Integer(4154), 		"FTP 디렉토리 변경에 실패했습니다.[%S]"},
		{new Integer(4155), 		"FTP 디렉토리 변경에 실패했습니다.[%S]"},
		{new Integer(4156), 		"임시 파일명 변경을 실패했습니다.[%S]"},
		{new Integer(4157), 		"임시 파일명 변경을 실패했습니다.[%S]"},
		{new Integer(4158), 		"파일 권한 설정에 실패했습니다.[%S]"},
		{new Integer(4159), 		"파일 권한 설정에 실패했습니다.[%S]"},
		
		{new Integer(4171), 		"전송 완료 파일 작업에 실패했습니다.[%S]"},
        
        {new Integer(4200), 		""},
        {new Integer(4200), 		""},
		{new Integer(4201), 		"시스템 정보가 존재하지 않습니다.[%S]"},
		{new Integer(4202), 		"DB 명이 룰에 등록되어 있지 않습니다."},
		{new Integer(4203), 		"DB 사용자 ID가 룰에 등록되어 있지 않습니다."},
		{new Integer(4204), 		"DB 사용자 패스워드가 룰에 등록되어 있지 않습니다."},
		{new Integer(4205), 		"DB 사용자 패스워드 복호화에 실패했습니다.[%S]"},
		{new Integer(4206), 		"DB 사용자 패스워드 복호화에 실패했습니다.- NULL[%S]"},
		{new Integer(4207), 		"DB 서버 호스트가 등록되어 있지 않습니다."},
		{new Integer(4208), 		"DB 서버 포트가 등록되어 있지 않습니다."},
		{new Integer(4209), 		"데이터베이스 타입이 지정되어 있지 않습니다."},
		{new Integer(4210), 		"지원되지 않는 데이터베이스 타입입니다.[%S]"},
		{new Integer(4211), 		""},
		
		{new Integer(4212), 		"DB 연결 정보가 존재하지 않거나 잘못되었습니다."},
		{new Integer(4213), 		"DB 연결에 실패했습니다.[%S]"},
		{new Integer(4214), 		"DB 재연결 시도 최대값을 초과하였습니다."},
		{new Integer(4215), 		"데이터 건수 조회에 실패하였습니다.[%S]"},
		{new Integer(4216), 		"데이터 조회 쿼리가 없습니다."},
		{new Integer(4217), 		"DB 에 연결되어 있지 않습니다."},
		{new Integer(4218), 		"데이터 조회에 실패했습니다.[%S]"},
		{new Integer(4219), 		"데이터 조회에 실패했습니다.[%S]"},
		{new Integer(4220), 		""},
		{new Integer(4221), 		""},
		{new Integer(4222), 		""},
		{new Integer(4223), 		""},
		{new Integer(4224), 		"쿼리핸들러 생성에 실패했습니다.[%S]"},
		{new Integer(4225), 		"조회 결과 파일이 너무 큽니다.[%S]"},
		
		{new Integer(5300), 		""},
		{new Integer(5301), 		"텔넷 사용자 ID 가 잘못되었습니다.[%S]"},
		{new Integer(5302), 		"텔넷 사용자 패스워드가 잘못되었습니다.[%S]"},
		{new Integer(5303), 		""},
		{new Integer(5304), 		"텔넷 호스트 정보가 없거나 잘못되었습니다.[%S]"},
		{new Integer(5305), 		"텔넷 프롬프트가 잘못되었습니다.[%S]"},
		
		{new Integer(10000), 		""},
		{new Integer(10001), 		"타임아웃이 발생하였습니다."},
		{new Integer(10002), 		""},
	    
	    {new Integer(3042),         "입력 파라미터[%S]와 등록된 쿼리 파라미터[%S]가 서로 다릅니다."},
	    {new Integer(6001),         "최대 서비스 수에 도달했습니다[%S]."},
	    
	    {new Integer(1049),         "Async응답의 node인덱스가 올바르지 않음[%S]."},
	    {new Integer(1050),         "전문 파싱중 오류, 잘못된 필드 [%S]"},
	    
	    {new Integer(1151),         "서비스 수행에 실패했습니다[%S]"},
        {new Integer(1152),         "서비스가 존재하지 않습니다[%S]"},
	    {new Integer(1153),         "서비스 수행 오류가 발생하였습니다.[%S]"},
	    {new Integer(1154),         "서비스 타임아웃이 발생하였습니다.[%S]"},
	    {new Integer(1155),         "수신 시스템이 다운되었습니다.[%S]"},
	    {new Integer(1156),         "수신 시스템이 다운되었습니다.[%S]"},
	    {new Integer(1157),         "잘못된 트랜잭션 호출입니다.[%S]"},
	    {new Integer(1158),         ""},
	    {new Integer(1159),         "수신 서비스 프로세스가 다운되었습니다.[%S]"},
	    {new Integer(1160),         "수신 서비스의 큐가 꽉 찼습니다.[%S]"},
	    {new Integer(1161),         "수신 서비스가 준비되어 있지 않습니다[%S]"},
	    {new Integer(1162),         ""},
	    {new Integer(1163),         "프로토콜이 맞지 않습니다.[%S]"},
	    {new Integer(1164),         "기타 에러 발생.[%S]"},
	    
	    {new Integer(1251),         "서비스 수행에 실패했습니다[%S]"},
        {new Integer(1252),         "서비스가 존재하지 않습니다[%S]"},
        {new Integer(1253),         "서비스 수행 오류가 발생하였습니다.[%S]"},
        {new Integer(1254),         "서비스 타임아웃이 발생하였습니다.[%S]"},
        {new Integer(1255),         "수신 시스템이 다운되었습니다.[%S]"},
        {new Integer(1256),         "수신 시스템이 다운되었습니다.[%S]"},
        {new Integer(1257),         "잘못된 트랜잭션 호출입니다.[%S]"},
        {new Integer(1258),         ""},
        {new Integer(1259),         "수신 서비스 프로세스가 다운되었습니다.[%S]"},
        {new Integer(1260),         "수신 서비스의 큐가 꽉 찼습니다.[%S]"},
        {new Integer(1261),         "수신 서비스가 준비되어 있지 않습니다[%S]"},
        {new Integer(1262),         ""},
        {new Integer(1263),         "프로토콜이 맞지 않습니다.[%S]"},
        {new Integer(1264),         "기타 에러 발생.[%S]"},
	    
        {new Integer(1051),         "수신모델이 비정상적으로 Down되었으므로 담당자에게 연락하시기 바랍니다.[%S]"},
        {new Integer(1052),         "수신모델이 거래를 처리할 여력이 없습니다. 나중에 다시 시도하세요.[%S]"},
        
        {new Integer(1268),         "수신 시스템 동시 처리 제한을 초과하였습니다[%g] call limit : [%S]"},
        {new Integer(1269),         "수신 시스템 ASYNC 재시도 제한을 초과하였습니다. limit : [%S]"},
	    {new Integer(1053),         "수신 DB 서비스는 매핑이 필요합니다."}};
    }

	/**
	 * Resolves a key by first turning it into an int code, then doing a linear scan of the table.
	 * For this table the result is always a String and never null, because every row holds a
	 * string literal and the last line returns a literal. Unknown or unparseable keys therefore
	 * yield some message rather than no value. Each call walks the rows from the top, so its cost
	 * grows with the size of the table.
	 */
	@Override
	public Object handleGetObject(String key)  {
		
		// -1 is the fallback code, chosen so that keys that cannot be parsed land on the -1 row,
		// which means "an unspecified error occurred". For example, "abc", "", or a null key all
		// make parseInt throw NumberFormatException; the empty catch leaves code at -1, and the
		// method returns that row's text.
		int code = -1;
		// The catch deliberately swallows the parse failure. Without it, a non-numeric key would
		// propagate NumberFormatException out of the bundle lookup instead of resolving to the
		// generic -1 message.
		try	{
			// parseInt accepts only an optional sign followed by decimal digits. So "105" gives
			// 105 and "-1" gives -1, the same result as a failed parse. A key with surrounding
			// spaces, such as " 105", fails and falls back to -1. So does a number outside the int
			// range.
			code = Integer.parseInt(key);
		}
		catch (Exception e)	{
		}
		 
		// the first entry with a matching code wins
		for (int i = 0; i < default_messages.length; i++)	{
			// Holds the unboxed code of the current row. It is compared as a primitive int so the
			// test is by value.
			int codeInArray;
			// intValue() is needed because the rows hold separately constructed Integer objects.
			// Comparing them to one another with == would compare references, but comparing the
			// unboxed int with code compares numbers. Example: key "105" parses to 105, the scan
			// passes the -1, 0 … 104 rows, and it stops at the first row whose value is 105.
			if ((codeInArray = ((Integer)default_messages[i][0]).intValue()) == code)	{
				// Returns immediately on the first match, so later duplicates are never consulted.
				// An empty text is returned as-is: key "201" yields "", not the not-found message.
				// Callers that need a visible message must handle a blank result themselves.
				return (String)default_messages[i][1];
			}
		}
		// Reached only when the key parsed to a number that no row carries, for example "9999" or
		// "1265". An unparseable key never gets here, because it becomes -1 and the -1 row always
		// matches first. The returned text means "no error message", and it is a literal, so
		// callers get a non-null String.
		return "오류 메시지 없음";
	}
	
	
}
