/*
 * PlayerConfig holds what is needed to open one device stream: device identity, mode, channel and
 * stream, credentials for the private server and for the device, plus play size and playback
 * times. A config is built through the constructor and adjusted with setters. createJSONStr saves
 * it as JSON, and parase rebuilds many configs at once from a "playerlist" array. setDefaultStream
 * asks the native layer for the device's stream states, and setStreamNum or streamNum turn
 * HD/BD/Fluent availability into a stream number.
 */
package com.pellarel.perfect.view.playMode.player;

import android.text.TextUtils;

import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.utils.JniRequestUtils;
import com.pellarel.perfect.utils.LogUtil;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 视频的配置 */
public class PlayerConfig implements Serializable{

	private static final long serialVersionUID = 3620323167943438881L;
	/** 是IPC 还是 NVR*/
	private final int mode;
	/** 设备id*/
	private final String deviceId;
	/** 码流号*/
	private int stream = 1;
	/** 通道号*/
	private int channel;
	/** 最大通道号*/
	private final int maxChannel;
	/** 播放款*/
	private int width = -1;
	/** 播放高*/
	private int height = -1;
	/**  设备的url*/
	private String url;
	/**  是否还可以播放的标志*/
	private boolean isCanRunThread = true;
	
	private int tMode;
	
	private final String userName;
	
	private final String privateName;
	
	private final String privatePWD;
	
	private String privateServer;
	
	private int privatePort;
	
	private String deviceName;
	
	private String localName;
	
	private String localPwd;
	
	private boolean isDirect = false;
	
	private String typeString = "";
	
	private boolean isPlayback = false;

	private long startTime;

	private long endTime;
	
	private long currentBuffStream = 0L;
	
	

	public long getCurrentBuffStream() {
		return currentBuffStream;
	}

	public void setCurrentBuffStream(long currentBuffStream) {
		this.currentBuffStream = currentBuffStream;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public boolean isPlayback() {
		return isPlayback;
	}

	public void setPlayback(boolean isPlayback) {
		this.isPlayback = isPlayback;
	}

	

	public void setPrivatePort(int privatePort) {
		this.privatePort = privatePort;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypeString() {
		return typeString;
	}


	public void setPrivateServer(String privateServer) {
		this.privateServer = privateServer;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setLocalPwd(String localPwd) {
		this.localPwd = localPwd;
	}

	public int gettMode() {
		return tMode;
	}

	public void settMode(int tMode) {
		this.tMode = tMode;
	}

	/**
	 * The device stream state is requested, but the result is only logged and the method always
	 * returns false.
	 */
	public boolean setDefaultStream(int playerId) {
		LogUtil.debugLog("PlayerConfig##setdefaultStream playerId = %d,mode = %d ,deviceId = %s",playerId, mode,deviceId);
		// JniRequestUtils converts the request map, and it is sent with deviceId to the native
		// layer. channel, localName and localPwd are read at call time, so they must be set first.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put( "cmd", "cmd_get_stream_info");
		map.put("device_id", deviceId);
		map.put("dev_username", localName);
		map.put("dev_passwd", localPwd);
		map.put("channel_id", channel);
		int temp = NativeMediaPlayer.JniGetDeviceStreamStates(
				deviceId, JniRequestUtils.getRequestToJni(map));
		LogUtil.debugLog("PlayerConfig##setdefaultStream faild temp = %d",temp);
		return false;
	}

	/**
	 * Maps availability flags to a stream number: 1/0/0 gives 0, 1/1/0 gives 1 and 1/1/1 gives 2.
	 * Any other combination, such as 0/0/0 or 1/0/1, falls back to 1.
	 */
	public void setStreamNum(int hd,int bd,int fl) {

		int defStream = 1;
		
		if (hd == 1 && bd == 0 && fl == 0) {
			defStream = 0;
		} else if (hd == 1 && bd == 1 && fl == 0) {
			defStream = 1;
		} else if (hd == 1 && bd == 1 && fl == 1) {
			defStream = 2;
		}
		setStream(defStream);
			
	}

	/**
	 * Uses the same mapping as setStreamNum, but reads the flags as strings under "HD", "BD" and
	 * "Fluent"; for example, {"HD":"1","BD":"1","Fluent":"1"} gives 2. A missing key, non-JSON
	 * input or a non-numeric value is caught and yields the default 1. The stream field is not
	 * changed.
	 */
	private int streamNum(String json) {

		int defStream = 1;
		JSONObject streamObj;
		try {
			streamObj = new JSONObject(
					json);
			int hd = Integer.parseInt(streamObj.getString("HD"));
			int bd = Integer.parseInt(streamObj.getString("BD"));
			int fl = Integer.parseInt(streamObj.getString("Fluent"));

			if (hd == 1 && bd == 0 && fl == 0) {
				defStream = 0;
			} else if (hd == 1 && bd == 1 && fl == 0) {
				defStream = 1;
			} else if (hd == 1 && bd == 1 && fl == 1) {
				defStream = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defStream;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getLocalName() {
		return localName;
	}

	public String getLocalPwd() {
		return localPwd;
	}

	public int getPrivatePort() {
		return privatePort;
	}

	public int getStream() {
		return stream;
	}

	public void setStream(int stream) {
		this.stream = stream;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getMode() {
		return mode;
	}

	public String getUrl() {
		return url;
	}

	public String getDeviceId() {
		return deviceId;
	}
	
	public int getMaxChannel() {
		return 0;
	}
	
	public String getUserName(){
		// Reads the user name from the application preference "userName" on each call.
		// createJSONStr and toString use the userName passed to the constructor instead.
		String userName = PfContext.application.getPreference(
				"userName");
		return userName;
	}
	
	public String getPrivateName(){
		return privateName;
	}
	
	public String getPrivatePWD(){
		return privatePWD;
	}
	
	public String getPrivateServer(){
		return privateServer;
	}
	
	/**
	 * 构造
	 * @param mode IPC 还是 NVR
	 * @param deviceId 设备Id
	 * @param maxChannel 最大通道号
	 * @param userName 登陆的用户名
	 * @param privateName 论城的名字
	 * @param privatePwd 调用论城时的密码
	 * @param privateServer 连接到论城（入口服务器）的地址
	 * @param privatePort 连接到论城的端口
	 */
	public PlayerConfig(int tMode,int mode, String deviceId, int maxChannel,
			String userName, String privateName, String privatePWD,
			String privateServer, int privatePort,String deviceName,String localName,String
			localPwd) {
		super();
		this.tMode = tMode;
		this.mode = mode;
		this.deviceId = deviceId;
		this.maxChannel = maxChannel;
		this.userName = userName;
		this.privateName = privateName;
		this.privatePWD = privatePWD;
		this.privateServer = privateServer;
		this.privatePort = privatePort;
		this.deviceName = deviceName;
		this.localName = localName;
		this.localPwd = localPwd;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object another) {
		
		if(another == null) return false;
		if(this == another) return true;
		if(!(another instanceof PlayerConfig)) return false;
		PlayerConfig cf = (PlayerConfig)another;
		
		// Equality uses only mode, deviceId, stream, channel, maxChannel, privateServer,
		// privatePort and tMode; url, size, names, credentials and playback fields don't take
		// part. deviceId and privateServer must be non-null on this side, or a
		// NullPointerException is thrown.
		return (this.mode == cf.getMode()) &&
				(this.deviceId.equals(cf.getDeviceId())) &&
				(this.stream == cf.getStream()) &&
				(this.channel == cf.getChannel()) &&
				(this.maxChannel == cf.getMaxChannel()) &&
				(this.privateServer.equals(cf.getPrivateServer())) &&
				(this.privatePort == cf.getPrivatePort()) &&
				(this.tMode == cf.gettMode());
	}

	/**
	 * Writes the keys that parase reads back, plus width and height, including the lower-case
	 * local_user, local_pwd, isdirect and typestring. startTime, endTime and isPlayback are not
	 * written. JSONObject.put drops a null field, and parase then reads the missing string as an
	 * empty one. Returns an empty string if building the JSON fails.
	 */
	public String createJSONStr(int mapKey){
		String result = "";
		try {
		JSONObject json = new JSONObject();
		json.put("mapKey", mapKey);
		json.put("tMode", this.tMode);
		json.put("deviceName", this.deviceName);
		json.put("mode", this.mode);
		json.put("url", this.url);
		json.put("deviceId", this.deviceId);
		json.put("stream", this.stream);
		json.put("channel", this.channel);
		json.put("maxChannel", this.maxChannel);
		json.put("width", this.width);
		json.put("height", this.height);
		json.put("userName", this.userName);
		json.put("privateName", this.privateName);
		json.put("privatePWD", this.privatePWD);
		json.put("privateServer", this.privateServer);
		json.put("privatePort", this.privatePort);
		json.put("local_user", this.localName);
		json.put("local_pwd", this.localPwd);
		json.put("isdirect", this.isDirect);
		json.put("typestring", this.typeString);
		result = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
		
		
	}
	/**
	 * Expects {"playerlist":[...]}, whose entries are createJSONStr outputs, and keys the result
	 * by each entry's mapKey. A null or empty string, or a missing playerlist, gives null.
	 * Malformed JSON is caught and gives the entries parsed so far, possibly none. Width and
	 * height are not read back, so parsed configs keep -1.
	 */
	public static Map<Integer, PlayerConfig> parase(String str){
		if(TextUtils.isEmpty(str)) return null;
		LogUtil.debugLog("PlayerConfig##parase str = %s",str);
		Map<Integer, PlayerConfig> resultMap = new HashMap<Integer, PlayerConfig>();
		try {
			JSONObject json = new JSONObject(str);
			if(json == null) return resultMap;
			JSONArray arr = json.optJSONArray("playerlist");
			if(arr == null) return null;
			
			int arrLength = arr.length();
			LogUtil.debugLog("PlayerConfig##parase arrLength = %d",arrLength);
			for (int i = 0; i < arrLength; i++) {
				// Entries that are not JSON objects are skipped. An entry without mapKey is stored
				// under 0, and a repeated mapKey replaces the earlier config.
				JSONObject js = arr.optJSONObject(i);
				PlayerConfig config = null;
				int mapKey = 0;
				if(js != null){
					mapKey = js.optInt("mapKey");
					config = new PlayerConfig(js.optInt("tMode"), js.optInt("mode"), js.optString("deviceId"), js.optInt("maxChannel"),
							js.optString("userName"),
							js.optString("privateName"),
							js.optString("privatePWD"),
							js.optString("privateServer"),
							js.optInt("privatePort"),
							js.optString("deviceName"),
							js.optString("local_user"), js.optString("local_pwd"));
					config.setDirect(js.optBoolean("isdirect"));
					config.setTypeString(js.optString("typestring"));
					config.setUrl(js.optString("url"));
					// optInt reads a missing key as 0, so an entry without "stream" gets stream 0
					// rather than the field default of 1.
					config.setStream(js.optInt("stream"));
					config.setChannel(js.optInt("channel"));
				}
				
				if(config != null)
					resultMap.put(mapKey, config);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}

	@Override
	public String toString() {
		return "PlayerConfig{" +
				"deviceName='" + deviceName + '\'' +
				", mode=" + mode +
				", url='" + url + '\'' +
				", deviceId='" + deviceId + '\'' +
				", stream=" + stream +
				", channel=" + channel +
				", maxChannel=" + maxChannel +
				", width=" + width +
				", height=" + height +
				", userName='" + userName + '\'' +
				", privateName='" + privateName + '\'' +
				", privatePWD='" + privatePWD + '\'' +
				", privateServer='" + privateServer + '\'' +
				", privatePort=" + privatePort +
				", localName='" + localName + '\'' +
				", localPwd='" + localPwd + '\'' +
				", isCanRunThread=" + isCanRunThread +
				", tMode=" + tMode +
				", isDirect=" + isDirect +
				", typeString='" + typeString + '\'' +
				", isPlayback=" + isPlayback +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", currentBuffStream=" + currentBuffStream +
				'}';
	}
}
