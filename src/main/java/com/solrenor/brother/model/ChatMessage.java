/*
 * Serializable chat message used both from the server and from a local table. It carries ids,
 * sender, body or file path, content type, send status, timing, chat scope and media size, plus
 * string and int constants for the coded fields. The last two booleans hold playback and error
 * state and are written out with the rest when serialized.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final  String BEFROM = "来自android客户端";
    /**
     * Values for status, matching its doc: 0 sent, 1 failed.
     */
    public static final int STATUES_SUCCESS = 0;
    public static final int STATUS_FAIL = 1;
    //消息类型
    public static final String OBJ_TYPE_TEXT = "text";
    /**
     * Values for objtype. Compare them with equals, since objtype is a String.
     */
    public static final String OBJ_TYPE_PIC = "pic";
    public static final String OBJ_TYPE_AUDIO = "audio";
    public static final String OBJ_TYPE_EMOTION = "emotion";
    public static final String OBJ_TYPE_SYS = "sys";
    public static final String OBJ_TYPE_GAMECARD = "gamecard";
    public static final String OBJ_TYPE_VIDEO = "video";
    
    /**
     * 消息聊天类型 0 为个人 1为团队 2为球队,3为比赛,4比赛群聊
     */
    public static final int CHAT_TYPE_USER = 0;
    /**
     * Values for chattype. This set runs to 4, one more than the chattype field's own doc lists.
     */
    public static final int CHAT_TYPE_GROUP = 1;
    public static final int CHAT_TYPE_TEAM = 2;
    public static final int CHAT_TYPE_GAME =3;
    public static final int CHAT_TYPE_GAMEGROUP =4;
    /**
     * Values for type. These overlap numerically with the status and chattype codes, so an int
     * alone does not show which set it belongs to.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SYSTEM = 1;
    		
    /**
     * Kept apart from id. _id is the local row key and id comes from elsewhere, so the two can
     * differ for the same message.
     */
    public int _id; //由于是本地表别名 _id
    public int id;
    public int chatid; //在群中的id
    public int userid;
    public String nickname;
    public String pic; //语音或视频或图片路径
    public String note; //消息正文保存到本地的是保存文件路径
    public String objtype;
    public String objid;
    /**
     * 0 发送成功 ，1，发送失败
     */
    public int status;
    public String befrom;
    /**
     * An int timestamp, like lasttime, not a long.
     */
    public int addtime;
    /**
     * 语音时长
     */
    public int tm;
    /**
     * 消息聊天类型 0 为个人 1为团队 2为球队,3为比赛
     */
    public int chattype;
    public int type;
    public int lasttime;
    public int size; 
    /**
     * 图片，视频的宽高
     */
    public int width; 
    public int height;
    public String userCover;
    /**
     * Filled on the client for display, not read from the message data.
     */
    public String timeStr; //时间显示 规则根据本地消息列表显示本条消息时间
    /**语音消息是否在播放*/
    public boolean voiceIsPlaying;
    public boolean isVideoError;
}
