/*
 * IPlayer is the contract for a player manager that drives several video players addressed by
 * integer ids. A player is created from a PlayerConfig under an id, its GLPlayView is returned,
 * and recording, voice, snapshots, scaling, reconnection and teardown are run per id. The constant
 * groups hold the codes for camera pan, tilt, zoom and focus commands, for scaling, and for
 * stream-change results.
 */
package com.pellarel.perfect.view.playMode.player;

import com.xc.hdscreen.view.GLPlayView;

import java.util.Map;

public interface IPlayer {
	/**按钮控制类型*/
/*    静态变量        值        说明
    PTZCONTROLTYPE_INVALID        0        无效操作
    PTZCONTROLTYPE_UP_START        1        上-启动
    PTZCONTROLTYPE_UP_STOP        2        上-停止
    PTZCONTROLTYPE_DOWN_START        3        下-启动
    PTZCONTROLTYPE_DOWN_STOP        4        下-停止
    PTZCONTROLTYPE_LEFT_START        5        左-启动
    PTZCONTROLTYPE_LEFT_STOP        6        左-停止
    PTZCONTROLTYPE_RIGHT_START        7        右-启动
    PTZCONTROLTYPE_RIGHT_STOP        8        右-停止
    PTZCONTROLTYPE_UPLEFT_START        9        左上-启动
    PTZCONTROLTYPE_UPLEFT_STOP        10        左上-停止
    PTZCONTROLTYPE_UPRIGHT_START        11        右上-启动
    PTZCONTROLTYPE_UPRIGHT_STOP        12        右上-停止
    PTZCONTROLTYPE_DOWNLEFT_START        13        左下-启动
    PTZCONTROLTYPE_DOWNLEFT_STOP        14        左下-停止
    PTZCONTROLTYPE_DOWNRIGHT_START        15        右下-启动
    PTZCONTROLTYPE_DOWNRIGHT_STOP        16        右下-停止
    PTZCONTROLTYPE_ZOOMWIDE_START        17        广角-启动
    PTZCONTROLTYPE_ZOOMWIDE_STOP        18        广角-停止
    PTZCONTROLTYPE_ZOOMTELE_START        19        远焦-启动
    PTZCONTROLTYPE_ZOOMTELE_STOP        20           远焦-停止
    PTZCONTROLTYPE_FOCUSNEAR_START        21        焦距(望远)-启动
    PTZCONTROLTYPE_FOCUSNEAR_STOP        22        焦距(望远)-停止
    PTZCONTROLTYPE_FOCUSFAR_START        23        焦距(广角)-启动
    PTZCONTROLTYPE_FOCUSFAR_STOP        24        焦距(广角)-停止
*/
	
	int PTZCONTROLTYPE_INVALID = 0;
	/**
	 * Each direction's start code is odd and its stop code is the next even number, so stop =
	 * start + 1. For example, UP is 1 and 2, and FOCUSFAR is 23 and 24.
	 */
	int PTZCONTROLTYPE_UP_START = 1;
	
	int PTZCONTROLTYPE_UP_STOP = 2;
	int PTZCONTROLTYPE_DOWN_START = 3;
	int PTZCONTROLTYPE_DOWN_STOP = 4;
	int PTZCONTROLTYPE_LEFT_START = 5;
	int PTZCONTROLTYPE_LEFT_STOP = 6;
	int PTZCONTROLTYPE_RIGHT_START = 7;
	int PTZCONTROLTYPE_RIGHT_STOP = 8;
	
	int PTZCONTROLTYPE_UPLEFT_START = 9;
	int PTZCONTROLTYPE_UPLEFT_STOP = 10;
	int PTZCONTROLTYPE_UPRIGHT_START = 11;
	int PTZCONTROLTYPE_UPRIGHT_STOP = 12;
	int PTZCONTROLTYPE_DOWNLEFT_START = 13;
	int PTZCONTROLTYPE_DOWNLEFT_STOP = 14;
	int PTZCONTROLTYPE_DOWNRIGHT_START = 15;
	int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16;
	/**广角*/
	int PTZCONTROLTYPE_ZOOMWIDE_START = 17;
	int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18;
	/**远焦*/
	int PTZCONTROLTYPE_ZOOMTELE_START = 19;
	int PTZCONTROLTYPE_ZOOMTELE_STOP = 20;

	int PTZCONTROLTYPE_FOCUSNEAR_START = 21;
	int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22;
	int PTZCONTROLTYPE_FOCUSFAR_START = 23;
	int PTZCONTROLTYPE_FOCUSFAR_STOP = 24;
	
	/**
	 * These scale codes reuse values from the PTZ set. For example, 2 means TURN_UP_SCALE here but
	 * PTZCONTROLTYPE_UP_STOP above, so a code only has meaning together with the method that
	 * receives it.
	 */
	int TURN_UP_SCALE = 2;
	int TURN_DOWN_SCALE = 3;
	int TURN_LEFT_SCALE = 4;
	int TURN_RIGHT_SCALE = 5;
	int SCALE_START = 0;
	int SCALE_STOP = 1;
	/**
	 * Upper bound of 16 on the number of screens.
	 */
	int MAX_SCREEN = 16;
	
	int EN_LARGE_SCALE=0;
	int EN_SMALL_SCALE=1;
	
	/**
	 * Result codes of a stream change: 0 for failure and 1 for success.
	 */
	int CHANGE_STREAM_FAILED = 0;
	int CHANGE_STREAM_SUCCESS = 1;
	
	public boolean isRecording(int playerId);
	public boolean startRecord(int playerId);
	public boolean stopRecord(int playerId);
	public boolean closeVoice(int playerId);
	public boolean openVoice(int playerId);
	public boolean takePhoto(int playerId);
	public void scale(int id, int action, int turn);
	public void closePlayer(int playerId);
	public void closeAll();
	/**
	 * The id given here is the key under which getPlayerView, getConfig and getViews later find
	 * this player.
	 */
	public void createPlayer(PlayerConfig config, int id);
	public GLPlayView getPlayerView(int Id);
	/**
	 * 获 PlayerConfig
	 * @param id 
	 * @return playerconfig
	 */
	public PlayerConfig getConfig(int id);
	
	public Map<Integer, GLPlayView> getViews();
	
	public void clear();
	
	
	/**
	 * Like the other per-player methods, reConnection and changScreenParams address a player by
	 * the id it was created under.
	 */
	void reConnection(int playerId);
	
	void changScreenParams(int playerId, PlayerConfig config);
}
