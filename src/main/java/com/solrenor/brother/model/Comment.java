/*
 * Serializable comment on some object, with author, text, count, time and address fields. It also
 * has an int userid, nickname and cover for showing the writer. It carries a clientid used for
 * comments added locally before the server returns them.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class Comment implements Serializable {
    private static final long serialVersionUID = -4601355228485651643L;
    public String             id;
    public String             objecttype;                      
    public String             objectid;                        
    /**
     * A String, while userid below is an int, so matching the two needs a conversion.
     */
    public String             authorid;                        
    public String             remark;                          
    public String             num;                             
    public String             addtime;                         
    public String             addip;
    /**
     * 用户id，表示这条评论是Ta写的。（评论后立刻添加到客户端显示的评论中时使用）
     */
    public int             userid;
    /**
     * 用户名
     */
    public String             nickname;
    
    public String             cover;
    /**
     * 用于本地临时添加评论时，作为每一条消息的唯一标志，及标志符。
     */
    public String             clientid;
}
