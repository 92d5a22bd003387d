/*
 * Holds constants shared by the control layer: request path templates paired with integer request
 * codes, two tables of error codes, DDNS status codes, live and playback video state values, and
 * codec bit flags. RequestList gives a path template through getURI and a code through getWhat;
 * the caller fills the %s slots in order and uses the code to tell requests apart. ErrorCode ties
 * each server error number to an Android string resource id for display, or -1 where none is set.
 * Only the public static non-final values at the top can change after loading, and any code can
 * reassign them.
 */
package com.samsung.techwin.ssm.control;

import com.garmelin.ssm.R;
import com.samsung.techwin.ssm.util.Utils;

public class CommonProperties {
	
	public static int PutSessionNotiId = 98765;
	/**
	 * Package, activity and service are held as plain strings of fully qualified names, not class
	 * references, so renaming or moving those classes does not update them; they must be edited by
	 * hand to match.
	 */
	public static String pakageName = "com.garmelin.ssm";
	public static String baseClassName = "com.garmelin.ssm.login.LoginActivity";
	public static String serviceName = "com.samsung.techwin.ssm.control.SessionUpdateService";
	
	/**
	 * Each constant pairs a host-less path starting with a slash with a request code. Paths carry
	 * %s slots filled by position, so arguments must follow slot order; e.g. MovePreset with uuid
	 * "abc" and preset "3" gives /cgihandle.aspx?msubmenu=preset&uuid=abc&preset=3.
	 */
	public enum RequestList {
		/**
		 * Motion commands fix speed=50 and delay=1000 and pair the action with a second stop
		 * action in the same query; the uuid is their only slot.
		 */
		MoveLeftAndStop("/cgihandle.aspx?msubmenu=pantilt&uuid=%s&move=left&move2=stop&speed=50&delay=1000",8001),
		MoveRightAndStop("/cgihandle.aspx?msubmenu=pantilt&uuid=%s&move=right&move2=stop&speed=50&delay=1000",8002),
		MoveUpAndStop("/cgihandle.aspx?msubmenu=pantilt&uuid=%s&move=up&move2=stop&speed=50&delay=1000",8003),
		MoveDownAndStop("/cgihandle.aspx?msubmenu=pantilt&uuid=%s&move=down&move2=stop&speed=50&delay=1000",8004),
		ZoomInAndStop("/cgihandle.aspx?msubmenu=zoom&uuid=%s&zoom=in&zoom2=stop&speed=50&delay=1000",8005),
		ZoomOutAndStop("/cgihandle.aspx?msubmenu=zoom&uuid=%s&zoom=out&zoom2=stop&speed=50&delay=1000",8006),
		FocusNearAndStop("/cgihandle.aspx?msubmenu=focus&uuid=%s&focus=near&focus2=stop&speed=50&delay=1000",8007),
		FocusFarAndStop("/cgihandle.aspx?msubmenu=focus&uuid=%s&focus=far&focus2=stop&speed=50&delay=1000",8008),	
		MovePreset("/cgihandle.aspx?msubmenu=preset&uuid=%s&preset=%s",8009),
		// QuadView 내에서 PTZ 명령 및 Preset 이동 명령 실행시 필요한 추가 파라미터 subviewidx 사용
		QVMoveLeftAndStop("/cgihandle.aspx?msubmenu=pantilt&subviewidx=%s&uuid=%s&move=left&move2=stop&speed=50&delay=1000",8001),
		QVMoveRightAndStop("/cgihandle.aspx?msubmenu=pantilt&subviewidx=%s&uuid=%s&move=right&move2=stop&speed=50&delay=1000",8002),
		QVMoveUpAndStop("/cgihandle.aspx?msubmenu=pantilt&subviewidx=%s&uuid=%s&move=up&move2=stop&speed=50&delay=1000",8003),
		QVMoveDownAndStop("/cgihandle.aspx?msubmenu=pantilt&subviewidx=%s&uuid=%s&move=down&move2=stop&speed=50&delay=1000",8004),
		QVZoomInAndStop("/cgihandle.aspx?msubmenu=zoom&subviewidx=%s&uuid=%s&zoom=in&zoom2=stop&speed=50&delay=1000",8005),
		QVZoomOutAndStop("/cgihandle.aspx?msubmenu=zoom&subviewidx=%s&uuid=%s&zoom=out&zoom2=stop&speed=50&delay=1000",8006),
		QVFocusNearAndStop("/cgihandle.aspx?msubmenu=focus&subviewidx=%s&uuid=%s&focus=near&focus2=stop&speed=50&delay=1000",8007),
		QVFocusFarAndStop("/cgihandle.aspx?msubmenu=focus&subviewidx=%s&uuid=%s&focus=far&focus2=stop&speed=50&delay=1000",8008),
		QVMovePreset("/cgihandle.aspx?msubmenu=preset&subviewidx=%s&uuid=%s&preset=%s",8009),
		/**
		 * Status and lookup entries use small codes 1–10, apart from the motion codes 8001–8009
		 * and the 9001–9019 codes below.
		 */
		SystemListInfo	("/cgihandle.aspx?msubmenu=status&uuid=%s",1),

		/**
		 * ProfileInfo takes a camera uuid then a profile, while ProfileList takes a component
		 * uuid, so the two are not filled the same way.
		 */
		ProfileInfo("/cgihandle.aspx?msubmenu=profile&camerauuid=%s&profile=%s",2),
		ProfileList("/cgihandle.aspx?msubmenu=profile&componentuuid=%s",3),

		CalendarInfo("/cgihandle.aspx?msubmenu=calendar&componentuuid=%s&camerauuid=%s&year=%s&mon=%s",4),
		/**
		 * Multi-password variants keep the base slots and append pw1, pw2 and pw3 after them;
		 * their codes 41 and 61 are the base codes 4 and 6 followed by 1.
		 */
		MultiPasswordCalendarInfo("/cgihandle.aspx?msubmenu=calendar&componentuuid=%s&camerauuid=%s&year=%s&mon=%s&pw1=%s&pw2=%s&pw3=%s",41),
		OverlapInfo("/cgihandle.aspx?msubmenu=overlapcount&componentuuid=%s&date=%s",5),
		/**
		 * Both timeline entries take six slots in the same order (component uuid, camera uuid,
		 * date, start time, end time, overlap) and differ only in msubmenu and code.
		 */
		TimeLineInfo1("/cgihandle.aspx?msubmenu=timeline&componentuuid=%s&camerauuid=%s&date=%s&stime=%s&etime=%s&overlap=%s",6),		
		MultiPasswordTimeLineInfo("/cgihandle.aspx?msubmenu=timeline&componentuuid=%s&camerauuid=%s&date=%s&stime=%s&etime=%s&overlap=%s&pw1=%s&pw2=%s&pw3=%s",61),		
		TimeLineInfo2("/cgihandle.aspx?msubmenu=timeline2&componentuuid=%s&camerauuid=%s&date=%s&stime=%s&etime=%s&overlap=%s",7),

		PresetListInfo("/cgihandle.aspx?msubmenu=presetlist&uuid=%s",8),
		FishEyeInfo("/cgihandle.aspx?msubmenu=fisheye&action=view&uuid=%s",9),
		/**
		 * Has no %s slot, so the template is already a complete path.
		 */
		MGConnectTest("/cgihandle.aspx?msubmenu=status",10),

		/**
		 * AddSession, PutSession and DeleteSession share one path, so only getWhat (9001, 9002,
		 * 9003) tells them apart.
		 */
		AddSession("/V1/Session",9001),
		PutSession("/V1/Session",9002),
		DeleteSession("/V1/Session",9003),
		GetUserGroup("/V1/Domain/UserGroup/%s",9004),
		GetSiteList("/V1/Domain/Site",9005),
		GetSiteChildrenList("/V1/Domain/Site/%s",9006),
		GetDeviceOrdering("/V1/Domain/Site/%s/ordering",9007),
		GetComponents("/v3/components",9008),
		GetComponentDetail("/v3/components/%s",9009),
		GetDeviceChannels("/v3/components/%s/channels",9010),
		GetCameraInfo("/v3/channels/%s",9011),
		GetInfomationStatus("/information/status",9012),
		GetLayout("/V1/Management/Preference/Layout/UserGroup/%s",9013),
		GetChildrenLayout("/V1/Management/Preference/Layout/%s",9014),
		GetMediaGatewayUID("/v3/servers?type=mediagateway",9015),
		GetMediaGatewayInfo("/v3/servers/%s",9016),
		GetUserGroupPermission("/V1/Domain/UserGroup/%s/Permission",9017),
		/**
		 * The permission lookups put the user group id in the path and the second value in the
		 * query string, in that order.
		 */
		GetUserGroupPermissionSite("/V1/Domain/UserGroup/%s/Permission?siteGuid=%s",9018),
		GetUserGroupPermissionComponentGuid("/V1/Domain/UserGroup/%s/Permission?componentGuid=%s",9019),
	
		/**
		 * Same template as GetMediaGatewayInfo (9016) but a different code, so responses are
		 * distinguished only by 9999.
		 */
		Temp("/v3/servers/%s",9999);



		private String URI;
		private int reqType;

		private RequestList(String _URI,int _reqType) {
			this.URI = _URI;
			this.reqType = _reqType;
		}

		/**
		 * Returns the template with its %s slots unfilled; it has to be formatted before use as a
		 * path.
		 */
		public String getURI() {
			return URI;
		}

		public int getWhat() {
			return this.reqType;
		}
	}

	/**
	 * Maps a numeric code to a group label and a short message. Numbers are not unique: 705 is
	 * both AUTHENTICATION_TEMPORARILY_BLOCKED and ALREADY_LOCKED_USER, so a number alone may match
	 * two constants.
	 */
	public enum ErrorCodeList {

		SUCCESS(0, "SUCCESS", "성공"),
		/**************************************************************************************************************************
		 *Hypertext Transfer Protocol Status Codes
		 **************************************************************************************************************************/
		BAD_REQUEST(400, "HTTP_CLIENT_ERROR", "잘못된 요구"),
		/**
		 * The 4xx and 5xx entries use HTTP status numbers, and 451–463, 506 and 551 use RTSP
		 * status numbers, all under the same group labels.
		 */
		UNAUTHORIZED(401, "HTTP_CLIENT_ERROR", "인증되지 않았음"),
		PAYMENT_REQUIRED(402, "HTTP_CLIENT_ERROR", "HTTP로 구현되지 않았습니다"),
		FORBIDDEN(403, "HTTP_CLIENT_ERROR", "금지되었음"),
		NOT_FOUND(404, "HTTP_CLIENT_ERROR", "찾을 수 없음"),
		METHOD_NOT_ALLOWED(405, "HTTP_CLIENT_ERROR", "Method를 사용할 수 없음"),
		NOT_ACCEPTABLE(406, "HTTP_CLIENT_ERROR", "접수할 수 없음"),
		PROXY_AUTHENTICATION_REQUIRED(407, "HTTP_CLIENT_ERROR", "프락시 인증 필요"),
		REQUEST_TIMEOUT(408, "HTTP_CLIENT_ERROR", "요구 시간 초과"),
		CONFLICT(409, "HTTP_CLIENT_ERROR", "충돌"),
		GONE(410, "HTTP_CLIENT_ERROR", "영구적으로 사용할 수 없음"),
		LENGTH_REQUIRED(411, "HTTP_CLIENT_ERROR", "Length가 필수적으로 필요함"),
		PRECONDITION_FAILED(412, "HTTP_CLIENT_ERROR", "사전 조건 충족 실패"),
		REQUEST_ENTITY_TOO_LARGE(413, "HTTP_CLIENT_ERROR", "요구 엔터티가 너무 큼"),
		REQUEST_URL_TOO_LONG(414, "HTTP_CLIENT_ERROR", "Request -URI가 너무 김"),
		UNSUPPORTED_MEDIA_TYPE(415, "HTTP_CLIENT_ERROR", "지원되지 않는 media type"),
		REQUEST_RANGE_NOT_SATISFIABLE(416, "HTTP_CLIENT_ERROR", "어떤 유효한 값도 포함하지 않은 Range 헤더를 발견"),
		EXPECTATION_FAILED(417, "HTTP_CLIENT_ERROR", "헤더에서 명시된 조건은 만족할 수 없음"),
		PARAMETER_NOT_UNDERSTOOD(451, "HTTP_CLIENT_ERROR", "파라미터를 이해할 수 없음"),
		CONFERENCE_NOT_FOUND(452, "HTTP_CLIENT_ERROR", "컨퍼런스를 찾을 수 없음"),
		NOT_ENOUGH_BANDWIDTH(453, "HTTP_CLIENT_ERROR", "대역이 충분하지 않음"),
		SESSION_NOT_FOUND(454, "HTTP_CLIENT_ERROR", "세션을 찾지 못함"),
		METHOD_NOT_VALID_IN_THIS_STATE(455, "HTTP_CLIENT_ERROR", "메소드가 현 상황에서는 유효하지 않음"),
		HEADER_FIELD_NOT_VALID_FOR_RESOURCE(456, "HTTP_CLIENT_ERROR", "헤더 필드가 자원에 유효하지 않음"),
		INVALID_RANGE(457, "HTTP_CLIENT_ERROR", "잘못된 범위"),
		PARAMETER_IS_READ_ONLY(458, "HTTP_CLIENT_ERROR", "읽기 전용 파라미터"),
		AGGREGATE_OPERATION_NOT_ALLOWED(459, "HTTP_CLIENT_ERROR", "Aggregate 작업이 허용되지 않음"),
		ONLY_AGGREGATE_OPERATION_ALLOWED(460, "HTTP_CLIENT_ERROR", "Aggregate 작업만 허용"),
		UNSUPPORTED_TRANSPORT(461, "HTTP_CLIENT_ERROR", "지원되지 않는 Transport"),
		DESTINATION_UNREACHABLE(462, "HTTP_CLIENT_ERROR", "목적한 곳에 도착할 수 없음"),
		KEY_MANAGEMENT_FAILURE(463, "HTTP_CLIENT_ERROR", "키 관리 실패"),

		NOT_IMPLEMENTED(501, "HTTP_SERVER_ERROR", "구현되지 않았음"),
		BAD_GATEWAY(502, "HTTP_SERVER_ERROR", "불량 게이트웨이"),
		SERVICE_UNAVAILABLE(503, "HTTP_SERVER_ERROR", "서비스를 사용할 수 없음"),
		GATEWAY_TIMEOUT(504, "HTTP_SERVER_ERROR", "게이트웨이 시간 초과"),
		HTTP_VERSION_NOT_SUPPORTED(505, "HTTP_SERVER_ERROR", "지원되지 않는 HTTP 버전"),
		RTSP_VERSION_NOT_SUPPORTED(506, "HTTP_SERVER_ERROR", "지원되지 않는 RTSP 버전"),
		OPTION_NOT_SUPPORTED(551, "HTTP_SERVER_ERROR", "지원되지 않는 옵션"),
		AUTHENTICATION_TEMPORARILY_BLOCKED(705, "HTTP_SERVER_ERROR", "일시적 인증 차단"),		

		/** Database Error @return <br> HTTP_TECHWIN_DEFINE_DATABASE_ERROR*/
		SESSION_CHECKING_FAILED(601, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Checking session is failed"),
		/**
		 * Database group codes run 601–613 with gaps; 613 here is a database connection failure
		 * while ErrorCode.MOBILEVIEWER_AUTH_FAIL also uses 613, so a number carries no shared
		 * meaning across the two enums.
		 */
		CANNOT_SELECT_DATABASE(602, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot select Database"),
		CANNOT_INSERT_DATABASE(603, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot insert Database"),
		CANNOT_UPDATE_DATABASE(604, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot update Database"),
		CANNOT_DELETE_DATABASE(605, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot delete Database"),
		CANNOT_IMPORT_DATABASE(606, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot import Database"),
		CANNOT_INITIALIZE_DATABASE(607, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot initialize Database"),
		UNAUTHORIZED_SSM(610, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Unauthorized SSM"),
		CANNOT_CONNET_TO_DATABASE(613, "HTTP_TECHWIN_DEFINE_DATABASE_ERROR", "Cannot connect to Database"),

		/** Login Error @return <br> HTTP_TECHWIN_DEFINE_LOGIN_ERROR*/
		NOT_FOUND_LOGIN_ID(700, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "Login ID is not found"),
		LOGIN_PASSWORD_MISMATCHES(701, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "Login password mismatches"),
		DOUBLE_LOGIN(702, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "Double login"),
		NOT_FOUND_UID_INFORMATION(703, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", " UID Information Is not Found"),
		LOCKED_USER(704, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "User is Locked"),
		ALREADY_LOCKED_USER(705, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "User is already lockedD"),
		UPDATE_USER_PASSWORD(706, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "Update User Password"),
		DIFFERENT_LOGIN_PARAMETER(707, "HTTP_TECHWIN_DEFINE_LOGIN_ERROR", "Lonin Parameter is different"),

		MAX_CONNECTION(901, "HTTP_MOBILE_WEB_ERROR", "Max connection"),

		/**RTSP Error @return <br> RTSP_CONNECT_FAIL*/
		DEVICE_NG(-10000,"DEVICE","지원하지 않는 Device"),

		/**NBERROR Error @return <br> NBERROR*/
		NBERR_NOT_DEFINED(-100000,"NBERROR","정의되지 않은 에러"),
		/**
		 * NBERROR codes are negative values from -100000 down to -100099, kept clear of the
		 * HTTP-range numbers and of DEVICE_NG's -10000.
		 */
		NBERR_NOT_CREATE(-100001,"NBERROR","미디어 처리 객체 생성되지 않음"),
		NBERR_NOT_INIT(-100010,"NBERROR","초기화 되지 않음"),
		NBERR_ALREADY_INIT(-100011,"NBERROR","이미 초기화 됨"),
		NBERR_INVAILD_PARA(-100012,"NBERROR","잘못된 파라미터"),
		NBERR_CHANNEL_NOT_OPEN(-100013,"NBERROR","채널이 열리지 않음"),
		NBERR_CHANNEL_ALREADY_OPEN(-100014,"NBERROR","이미 채널이 열림"),
		NBERR_CREATE_THREAD(-100015,"NBERROR","쓰레드 생성 실패"),
		NBERR_MEMALLOC_FAIL(-100016,"NBERROR","메모리 할당 실패"),
		NBERR_CHANNEL_CLOSING(-100017,"NBERROR","채널 종료중"),
		NBERR_OPEN_CONTEXT(-100020,"NBERROR","잘못된 Context"),
		NBERR_OPEN_MEDIA(-100021,"NBERROR","오디오 / 비디오 정보가 없음"),
		NBERR_OPEN_VIDEO_SIZE(-100022,"NBERROR","비디오 넓이 / 높이 정보가 없음"),
		NBERR_OPEN_MEDIA_OPEN(-100023,"NBERROR","오디오 / 비디오 코덱 열기 실패"),
		NBERR_CHANNEL_NOT_PLAYBACK(-100030,"NBERROR","채널이 playback 모드가 아님"),
		NBERR_CHANNEL_NOT_REALTIME(-100031,"NBERROR","채널이 live 모드가 아님"),
		NBERR_CHANNEL_NOT_STATE(-100032,"NBERROR","상태 오류"),
		NBERR_CHANNEL_NOT_PLAY(-100033,"NBERROR","채널이 실행되지 않음"),
		NBERR_CHANNEL_AUDIO_DISABLED(-100034,"NBERROR","채널 오디오가 비활성화됨"),
		NBERR_CHANNEL_VIDEO_DISABLED(-100035,"NBERROR","채널 비디오가 비활성화됨"),
		NBERR_CHANNEL_OPEN_STOP(-100090,"NBERROR","채널 열기 중지"),
		NBERR_NOT_SUPPORT(-100099,"NBERROR","지원되지 않는 function");

		private int codeNum;
		private String errorType;
		private String error;

		private ErrorCodeList(int codeNum, String errorType, String error) {
			this.codeNum = codeNum;
			this.errorType = errorType;
			this.error = error;
		}

		public int getCodeNum() {
			return this.codeNum;
		}

		public String getErrorType() {
			return this.errorType;
		}

		public String getError() {
			return this.error;
		}
	}

	/**
	 * Each constant holds a server error string such as "TSM-ERROR-701", its number, a type label,
	 * and an Android string resource id for a user message, or -1 when there is none; -1 is not a
	 * resource id, so it has to be checked before use as one.
	 */
	public enum ErrorCode {

		SUCCESS("SUCCESS",200, "SUCCESS",-1),

		/**************************************************************************************************************************
		 * TECHWIN DEFINE ERROR
		 **************************************************************************************************************************/

		/** Session Error @return <br> HTTP_TECHWIN_DEFINE_SESSION_ERROR*/
		SESSION_CREATE_FAIL("TSM-ERROR-600",600, "SESSION_CREATE_FAIL",-1),
		SESSION_CHECK_FAIL("TSM-ERROR-601",601, "SESSION_CHECK_FAIL",-1),
		/**
		 * Reuses the SESSION_CHECK_FAIL type label but has its own number 613 and a permission
		 * message, so matching by type label would not separate it from SESSION_CHECK_FAIL.
		 */
		MOBILEVIEWER_AUTH_FAIL("TSM-ERROR-613",613, "SESSION_CHECK_FAIL",R.string.No_Permission),

		/** Login Error @return <br> HTTP_TECHWIN_DEFINE_LOGIN_ERROR*/

		LOGIN_ID_ERROR("TSM-ERROR-700",700, "LOGIN_ID_ERROR", R.string.No_Match_Id),
		LOGIN_PASSWORD_ERROR("TSM-ERROR-701",701, "LOGIN_PASSWORD_ERROR",R.string.No_Match_Password),
		DUPLICATE_LOGIN("TSM-ERROR-702",702, "DUPLICATE_LOGIN",R.string.Already_Login_User),
		NOT_EXIST_UID_INFO("TSM-ERROR-703",703, "NOT_EXIST_UID_INFO",-1),
		USER_LOCK("TSM-ERROR-704",704, "USER_LOCK",R.string.Login_Fail),
		USER_ALREADY_LOCKED("TSM-ERROR-705",705, "USER_ALREADY_LOCKED",R.string.Login_Fail),
		NEED_PASSWORD_UPDATE("TSM-ERROR-706",706, "NEED_PASSWORD_UPDATE",R.string.Change_Your_Password),
		DIFFERENT_PARAMETER("TSM-ERROR-707",707, "DIFFERENT_PARAMETER",-1),
		NEED_PASSWORD_COMPLEXITY("TSM-ERROR-708",708, "NEED_PASSWORD_COMPLEXITY",-1),
		DUPLICATE_CONFIGMANAGER_LOGIN("TSM-ERROR-709",709, "DUPLICATE_CONFIGMANAGER_LOGIN",-1),
		ADMINISTRATOR_USE_CONFIGMANAGER("TSM-ERROR-710",710, "ADMINISTRATOR_USE_CONFIGMANAGER",-1),
        CONCURRENT_USER_LIMIT("TSM-ERROR-711",711, "CONCURRENT_USER_LIMIT", -1),
        

		/** Component Error @return <br> HTTP_TECHWIN_DEFINE_COMPONENT_ERROR*/

		COMPONENT_NOT_ACTIVE("TSM-ERROR-800",800, "COMPONENT_NOT_ACTIVE",-1),
		COMPONENT_INSERT_DUPLICATE_DEVICE("TSM-ERROR-801",801, "COMPONENT_INSERT_DUPLICATE_DEVICE",-1),
		COMPONENT_ALREADY_RELEASED("TSM-ERROR-802",802, "COMPONENT_ALREADY_RELEASED",-1),
		COMPONENT_ALREADY_AUTHENTICATION("TSM-ERROR-803",803, "COMPONENT_ALREADY_AUTHENTICATION",-1),
		COMPONENT_CERIFY_FAIL("TSM-ERROR-804",804, "COMPONENT_CERIFY_FAIL",-1),
		COMPONENT_NOT_CERTIFY("TSM-ERROR-805",805, "COMPONENT_NOT_CERTIFY",-1),
		COMPONENT_CONNECT_ERROR("TSM-ERROR-806",806, "COMPONENT_CONNECT_ERROR",-1),

		/** DDNS Error @return <br> HTTP_TECHWIN_DEFINE_DDNS_ERROR*/
		DDNS_ALREADY_ACTIVATE("TSM-ERROR-850",850, "DDNS_ALREADY_ACTIVATE",-1),
		DDNS_REGISTER_FAIL("TSM-ERROR-851",851, "DDNS_REGISTER_FAIL",-1),

		/** File Error @return <br> HTTP_TECHWIN_FILE_ERROR*/
		FILE_NOT_SUPPORT_TYPE("TSM-ERROR-860",860, "FILE_NOT_SUPPORT_TYPE",-1),
		FILE_IO_ERROR("TSM-ERROR-861",861, "FILE_IO_ERROR",-1),
		FILE_NOT_FOUND("TSM-ERROR-862",862, "FILE_NOT_FOUND",-1),

		/** WorkFlow Error @return <br> HTTP_TECHWIN_DEFINE_WORKFLOW_ERROR*/

		WORKFLOW_ILLEGAL_CRON_EXPRESSION("TSM-ERROR-2001",2001, "WORKFLOW_ILLEGAL_CRON_EXPRESSION",-1),
		WORKFLOW_NON_EXIST_JOB("TSM-ERROR-2002",2002, "WORKFLOW_NON_EXIST_JOB",-1),
		WORKFLOW_NOT_EXIST_INFO("TSM-ERROR-2003",2003, "WORKFLOW_NOT_EXIST_INFO",-1),
		WORKFLOW_CANNOT_CONNECT_MG("TSM-ERROR-2004",2004, "WORKFLOW_CANNOT_CONNECT_MG",-1),
		WORKFLOW_CANNOT_PARSING("TSM-ERROR-2005",2005, "WORKFLOW_CANNOT_PARSING",-1),
		WORKFLOW_CANNOT_SEND_TO_MG("TSM-ERROR-2006",2006, "WORKFLOW_CANNOT_SEND_TO_MG",-1),
		WORKFLOW_NOT_REGISTERED("TSM-ERROR-2007",2007, "WORKFLOW_NOT_REGISTERED",-1),
		WORKFLOW_ACTION_EXTERNAL_CONNECTION_ERROR("TSM-ERROR-2008",2008, "WORKFLOW_ACTION_EXTERNAL_CONNECTION_ERROR",-1),
		WORKFLOW_ACTION_FAIL("TSM-ERROR-2009",2009, "WORKFLOW_ACTION_FAIL",-1),

		/** Event Error @return <br> HTTP_TECHWIN_DEFINE_EVENT_ERROR*/
		EVENT_NOT_REGISTERED("TSM-ERROR-2202",2202, "EVENT_NOT_REGISTERED",-1),

		/** System Error @return <br> HTTP_TECHWIN_DEFINE_SYSTEM_ERROR*/
		SYSTEM_SSL_UPDATE_FAIL("TSM-ERROR-2501",2501, "SYSTEM_SSL_UPDATE_FAIL",-1),
		SYSTEM_SSL_GET_FAIL("TSM-ERROR-2502",2502, "SYSTEM_SSL_GET_FAIL",-1),
		SYSTEM_SSL_GET_CERT_FAIL("TSM-ERROR-2503",2503, "SYSTEM_SSL_GET_CERT_FAIL",-1),
		SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE("TSM-ERROR-2504",2504, "SYSTEM_SSL_UPDATE_NO_PUBLIC_CERT_FILE",-1),

		/**MultiPassword @return */
		MULTIPASSWORD("MULTIPASSWORD",994,"Multi Password",-1),

		/**Empty @return */
		EMPTYCAMERALIST("NODEVICE",-9998,"No Device",R.string.EmptyCameraList),
		MIDIAGATEWAYFAIL("MIDIAGATEWAYFAIL",-9999,"MediaGateway connect fail",R.string.EmptyMediaGateway),
		/**RTSP Error @return <br> RTSP_CONNECT_FAIL*/
		DEVICE_NG("DEVICE",-10000,"지원하지 않는 Device",R.string.Cannot_Connect_To_Server),

		/**
		 * CANCEL shares number 200 with SUCCESS, so CANCEL.isCodeSuccess() returns true; compare
		 * the constant or its code string when a cancel must not count as success.
		 */
		CANCEL("CANCEL",200,"동작 취소",R.string.Cancel);

		private String errorCode;
		private int errorNum;
		private String errorType;
		private int errorMessage;

		private ErrorCode(String exceptionCode,int exceptionNum,String exceptionType,int exceptionMessage) {
			this.errorCode = exceptionCode;
			this.errorNum = exceptionNum;
			this.errorType = exceptionType;
			this.errorMessage = exceptionMessage;		
		}

		public String getErrorType() {
			return this.errorType;
		}

		public int getErrorNum() {
			return this.errorNum;
		}

		public String getErrorCode() {
			return this.errorCode;
		}

		/**
		 * Calls Utils.dLog with the tag "ErrorCode" and the code string on each call before
		 * returning the id, the only getter here with a side effect.
		 */
		public int getErrorMessage() {
			Utils.dLog("ErrorCode", this.errorCode);
			return this.errorMessage;
		}

		/**
		 * Exact, case-sensitive match on the code string such as "TSM-ERROR-700"; a null argument
		 * gives false because String.equals returns false for null.
		 */
		public boolean isErrorCode(String err) {
			return this.errorCode.equals(err);
		}

		public boolean isErrorNum(int err) {
			return (this.errorNum == err);
		}

		/**
		 * Compares numbers, not identity, against SUCCESS's 200: SUCCESS and CANCEL give true,
		 * every other constant gives false.
		 */
		public boolean isCodeSuccess(){
			return isErrorNum(ErrorCode.SUCCESS.getErrorNum());
		}
	}

	/**
	 * Codes are stored explicitly, so getCode keeps its value if constants are reordered, unlike
	 * ordinal(); at present the two coincide, 0 through 4.
	 */
	public enum DDNSCode{
		DDNSOff(0),
		DDNSNotExist(1),
		DDNSServerError(2),
		DDNSNoHost(3),
		DDNSOn(4);

		private final int code;
		private DDNSCode(int code) {
			this.code = code;
		}
		public int getCode() {
			return this.code;
		}
	}

	/**
	 * LIVE_VIDEO_NONE (-1) has no playback counterpart, and playback values reuse 0–2, so a bare
	 * int does not show which set it came from; e.g. 2 is either LIVE_VIDEO_COVERT1 or
	 * PLAYBACK_VIDEO_COVERT.
	 */
	public static final int LIVE_VIDEO_NONE = -1;
	public static final int LIVE_VIDEO_OFF = 0;
	public static final int LIVE_VIDEO_ON = 1;
	public static final int LIVE_VIDEO_COVERT1 = 2;
	public static final int LIVE_VIDEO_COVERT2 = 3;
	public static final int PLAYBACK_VIDEO_OFF = 0;
	public static final int PLAYBACK_VIDEO_ON = 1;
	public static final int PLAYBACK_VIDEO_COVERT = 2;

	/**
	 * Every constant but NONE is one distinct bit, so codecs combine with | into an int mask and
	 * are tested with &; e.g. mask 0x00010040 holds H264 (0x40) and PCM (0x10000). Entries up to
	 * RAW_BGRA sit at or below 0x800 and those from PCM on at 0x10000 and above. NONE is 0, so
	 * mask & NONE.getBit() is always 0 and NONE can only be matched by comparing the whole mask to
	 * 0.
	 */
	public enum CodecList {
		NONE(0x00000000, "NONE"),
		JPEG(0x00000001, "JPEG"),
		MJPEG(0x00000002, "MJPEG"),
		MPEG(0x00000004, "MPEG4"),
		MPEG_ASP(0x00000008, "MPEG ASP"),
		MPEG_PENTA(0x00000010, "MPEG PENTA"),
		MPEG_SOLO(0x00000020, "MPEG SOLO"),
		H264(0x00000040, "H.264"),
		JP2K(0x00000080, "JP2K"),	
		H265(0x00000100, "H.265"),
		VP8(0x00000400, "VP8"),
		RAW_BGRA(0x00000800, "RAW BGRA"),
		PCM(0x00010000, "PCM"),
		IMA_ADPCM(0x00020000, "ADPCM"),
		G711_PENTA(0x00040000, "G.711"), 
		G711_IPCAM(0x00080000, "G.711"),
		G723_SOLO(0x00100000, "G.723"),
		G726_4XXX(0x00200000, "G.726"),
		G726_504X(0x00400000, "G.726"),	
		G723_SVR(0x00800000, "G.723"),
		PCM_WESP(0x01000000, "PCM"),
		G726_SNR(0x02000000, "G.726"),	
		DVI4_HISILICON(0x04000000, "DVI4"),
		G711U_HISILICON(0x08000000, "G711U"),	
		G726_VER(0x10000000, "G.726"), 
		G726_AAC(0x20000000, "AAC");

		private int typeBit;
		/**
		 * Display name, separate from Enum.name(): MPEG.getName() is "MPEG4" while MPEG.name() is
		 * "MPEG". Display names repeat (G.711, G.723, G.726, PCM), so one cannot be mapped back to
		 * a single constant.
		 */
		private String name;

		private CodecList(int typeBit, String name) {
			this.typeBit = typeBit;
			this.name = name;
		}

		public int getBit() {
			return typeBit;
		}

		public String getName() {
			return name;
		}
	}
}
