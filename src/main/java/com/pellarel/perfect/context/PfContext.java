/*
 * Global constants and the shared application reference. It holds storage sub-paths, preference
 * file names and keys, and handler and status codes. It also holds command strings sent to the
 * native player, stream and data-mode selectors, and camera pan-tilt-zoom codes. Server endpoint
 * addresses are all built from one configurable base.
 */
package com.pellarel.perfect.context;

public class PfContext {
	/**
	 * Assigned in PfApplication.onCreate and read by BaseActivity; it stays null until the
	 * application object has been created.
	 */
	public static PfApplication application=null;
	/**
	 * Each path fragment starts and ends with a slash, ready to be appended to a storage root and
	 * followed by a file name.
	 */
	public static final String VIDEOPATH="/p2p/video/";
	public static final String FILEPATH="/p2p/image/";
	public static final String VIDEOSTREAM="/p2p/h264/";
	public static final String APKPATH="/p2p/apk/";
	public static final String DEMODEVICEIMG="/p2p/demoimg/";
	/**
	 * Name of the main private preference file opened by PfApplication; DEMODHARE names the
	 * second, separate demo file.
	 */
	public static final String SHAREDPREFENCE="pfdata";
	public static final String DEMODHARE="demodevice";
	public static final String USERNAME="userName";
	public static final String discoverUserName="demo.viewer@mail.example";
	public static final String PRESHARE="predevice";
	public static final String IPKEY="ip";
	public static final int EQUPS=1005;
	public static final int NO_THIS_EQUP=1006;
	public static final int EQUP_HAS_BIND=1007;
	public static final int EQUP_SUCCED=1008;
	public static final int UNBIND_SUCCED=1011;
	public static final int DEVICE_DELETEED=1012;
	public static final int RESETNAME_SUCCED=1013;
	public static final int LOAD_MORE=1014;
	/**
	 * Equal to Action.actionSuccess.
	 */
	public static final int RESPONSE_RIGHT=200;
	public static final int REQUEST_FAILED=1002;
	public static final int THREE_TIMES_FAILES=1003;
	//鉴权失败， 
	public static final int SESSIONTIMEOUT=800;
	
	public static final int SESSIONOUT=800;
	
	public static final int PLAYNEXTVIDEO=1414;
	
	/**
	 * Device-type values here differ from Action: VR is 2 in this class but VRDEVICETYPE is 1
	 * there, so values from the two classes cannot be mixed in comparisons.
	 */
	public static final int VRDEVICE=2;
	
	public static final int NOMALDEVICE=0;
	public static final int ELSEDEVICE=3;
	
	/**
	 * Stream selectors run 0, 1, 2 for the main, sub and third stream.
	 */
	public static final int MAINSTREAM=0;
	public static final int SUBSTREAM=1;
	public static final int MAXPLAYER=4;
	public static final int MAXPREPLAYER=16;
	public static final int THRSTREAM=2;
	
	public static final int GUESTVR=4;
	
	/**
	 * Codes from here through POSTFRAMESIZE are all distinct from one another and from the 1002 to
	 * 1014 codes above.
	 */
	public static final int CONNECT_ERROR=1010;
	public static final int SERVER_ERROR=7514;
	public static final int CONNECTION_OUT_TIME=7515;
	public static final int DB_ERRO=7519;
	public static final int CUTSUCCESS=7524;
	public static final int CUTFAILED=7525;
	public static final int THUMBSUCCESS=7526;
	public static final int DECODESUCC=7650;
	public static final int CONNFILURE=7651;
	
	public static final int GETRECORDTIME=2759;
	public static final int NORECORDINFO=2760;
	public static final int GETRECODINFOERROR=2761;
	public static final int PLAYRECORDSTREAM=2762;
	public static final int CHANGESTREAMSUCC=1922;
	public static final int CHANGESTREAMFAILED=1924;
	public static final int GETCURRTIME=4615;
	public static final int NOTSUPPORT=4616;
	public static final int GETRECORDOVER=7825;
	public static final int PLAYNEXTRECORD=7824;
	public static final int JNIRESPONSECODE=7827;
	public static final int POSTFRAMESIZE=7826;
	
	
	/**
	 * Messages to the native layer carry their command under this key; JNITypeRecordInfo has the
	 * same text as JNIRequestRearchRecordCmd, so both match the same string.
	 */
	public static final String JNIRequestKey="cmd";
	public static final String JNITypeRecordInfo="cmd_start_record_search";// 返回记录
	public static final String JNITypeSession="session_status";//会话状态
	public static final String JNITypeFileEnd="file_end";//文件结束
	public static final String JNITypeStreamInfo="stream_info";//帧格式
	
	/**
	 * Live video, live audio and record streams each have a play command and a stop command;
	 * record streams also have continue and skip commands.
	 */
	public static final String JNIRequestPlayAliveCmd = "cmd_play_live_video";
	public static final String JNIRequestPlayAliveAudioCmd = "cmd_play_live_audio";
	public static final String JNIRequestStopAliveCmd = "cmd_stop_live_video";
	public static final String JNIRequestStopAliveAudioCmd = "cmd_stop_live_audio";
	public static final String JNIRequestRearchRecordCmd= "cmd_start_record_search";
	public static final String JNIRequestStreamInfoCmd= "cmd_get_stream_info";
	public static final String JNIRequestPlayRecordStreamCmd= "cmd_play_record_stream";
	public static final String JNIRequestStopRecordStreamCmd= "cmd_stop_record_stream";
	public static final String JNIRequestContinueplayStreamCmd= "cmd_continue_record_stream";
	public static final String JNIRequestPTZControlCmd= "cmd_ptz_control";
	public static final String JNIRequestSkipRecordStreamCmd = "cmd_skip_record_stream";
	
	/**
	 * Data modes are numbered 1 for RTSP, 2 for P2P and 3 for the private protocol.
	 */
	public static final int P2P_DATA_MODE = 2;
	public static final int RTSP_DATA_MODE = 1;
	public static final int PRIVATE_DATA_MODE = 3;
	
	/*dvr 控制定义*/
	public static final int PTZCONTROLTYPE_INVALID = 0;
	/**
	 * Every start code is odd and its stop code is the next even number, so stop equals start plus
	 * one for all twelve pairs.
	 */
	public static final int PTZCONTROLTYPE_UP_START = 1;
	public static final int PTZCONTROLTYPE_UP_STOP = 2;
	public static final int PTZCONTROLTYPE_DOWN_START = 3;
	public static final int PTZCONTROLTYPE_DOWN_STOP = 4;
	public static final int PTZCONTROLTYPE_LEFT_START = 5;
	public static final int PTZCONTROLTYPE_LEFT_STOP = 6;
	public static final int PTZCONTROLTYPE_RIGHT_START = 7;
	public static final int PTZCONTROLTYPE_RIGHT_STOP = 8;
	public static final int PTZCONTROLTYPE_UPLEFT_START = 9;
	public static final int PTZCONTROLTYPE_UPLEFT_STOP = 10;
	public static final int PTZCONTROLTYPE_UPRIGHT_START = 11;
	public static final int PTZCONTROLTYPE_UPRIGHT_STOP = 12; 
	public static final int PTZCONTROLTYPE_DOWNLEFT_START = 13;
	public static final int PTZCONTROLTYPE_DOWNLEFT_STOP = 14; 
	public static final int PTZCONTROLTYPE_DOWNRIGHT_START = 15;
	public static final int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16; 
	public static final int PTZCONTROLTYPE_ZOOMWIDE_START = 17; //拉远start
	public static final int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18; //拉远stop
	public static final int PTZCONTROLTYPE_ZOOMTELE_START = 19; //拉近start
	public static final int PTZCONTROLTYPE_ZOOMTELE_STOP = 20; //拉近stop	 
	public static final int PTZCONTROLTYPE_FOCUSNEAR_START = 21; //焦距近start
	public static final int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22; //焦距近stop
	public static final int PTZCONTROLTYPE_FOCUSFAR_START = 23; //焦距远start 
	public static final int PTZCONTROLTYPE_FOCUSFAR_STOP = 24; //焦距远stop
	
	/**
	 * Read once when the class is initialized; setting the freeip.server system property after
	 * that leaves every endpoint below unchanged.
	 */
	public static final String totalURL=System.getProperty("freeip.server", "https://www.cloudcam.example/as/");
	
	//请求注册
	public static final String  actionSignupAddUrl   = totalURL+"account/signupAdd";
	/**
	 * Every endpoint is the base address plus a relative path, so the base must end with a slash.
	 */
	public static final String  actionLoginUrl       = totalURL+"account/login";
	public static final String  actionReauthUrl      = totalURL+"account/reAuthority";
	//获取用户信息
	public static final String  actionGetUserInfoUrl = totalURL+"user/getUserInfo";
	
	//登出
	public static final String  actionLogoutUrl = totalURL+"account/logout";
	
	//获取所有局域网设备
	public static final String actionGetLocalDeviceUrl=totalURL+"device/getLocaleDevices";
	//通过DID获取设备信息 
	public static final String actionGetDeviceInfoByDidUrl=totalURL+"snDevice/getDeviceInfoByDid";
	public static final String actionGetVrDeviceUrl=totalURL+"device/getVrDevices";
	public static final String actionGetAllDevicesUrl=totalURL+"device/getAllDevices";
	public static final String actionGetFenzuUrl=totalURL+"deviceCate/getFenZuList";
	public static final String actionSaveFenZuUrl=totalURL+"deviceCate/saveFenzu";
	public static final String actionUpdateFenzuUrl=totalURL+"deviceCate/updateFenZu";
	public static final String actionDeleteFenZuRul=totalURL+"deviceCate/deleteFenZu";
	public static final String actionChangedAccountUrl=totalURL+"device/checkDeviceLocalUserPwd";
	public static final String actionCheckUsernameUrl=totalURL+"account/checkUsername";
	public static final String actionGetCookieUrl=totalURL+"account/getCookie";
	//绑定设置信息
	public static final String actionSetDeviceNameAndTypeUrl=totalURL+"device/setDeviceNameAndType";
	//绑定设置信息
	public static final String actionBindDeviceUrl=totalURL+"device/bindDevice";
	//解绑 
	public static final String actionBreakDeviceUrl=totalURL+"device/breakDevice";
	//重置
	public static final String actionSetDeviceNameUrl=totalURL+"device/setDeviceName";
	//设置 用户昵称
	public static final String actionSetNickNameUrl=totalURL+"user/setNickName";
	//设置 用户真实姓名
	public static final String actionSetRealNameUrl=totalURL+"user/setRealName";
	//设置 用户头像
	public static final String actionSetUserImgUrl=totalURL+"user/SetUserImg";
	//设置 用户密码
	public static final String actionSetPasswordUrl=totalURL+"user/setPassword";
	public static final String actionresetPwdUrl=totalURL+"account/resetPwd";
	public static final String actionSendForgetPwdMailUrl=totalURL+"account/sendForgetPwdMail";
	//演示
	public static final String actionAddDemoPlaySumUrl=totalURL+"testDevice/ScanDeviceByName";
	public static final String actionGetCapthaUrl=totalURL+"account/getCaptcha";
	
	public static final String actionGetDemoDeviceUrl=totalURL+"testDevice/getDeviceVideo";
	public static final String actionGetDemoDeviceParamsUrl=totalURL+"testDevice/getDeviceList";
	public static final String actionChangeDeviceCateUrl=totalURL+"deviceCate/changDeviceCate";
	public static final String actiongetServerVersionUrl=totalURL+"version/pro";
	
	/**
	 * Not final, so it can be reassigned at run time; its default also comes from a system
	 * property, freeip.p2p.
	 */
	public static  String reginPlatform=System.getProperty("freeip.p2p", "rpcregion.cloudcam.example");

}
