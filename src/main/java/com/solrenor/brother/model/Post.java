/*
 * Serializable post record that extends BaseResponse. It carries author, text, cover, location,
 * counts, per-viewer flags, and lists of attachments, likes and comments.
 */
package com.solrenor.brother.model;

import com.solrenor.brother.api.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class Post extends BaseResponse implements Serializable {

    private static final long serialVersionUID = 8049207467529544767L;

    public String id;
    public int userid;
    public String title;
    public String content;
    public String covername;
    public String coverpath;
    public String status;
    public String privacy;
    public String courseid;
    public String picurl;
    public String addip;
    public String addtime;
    public String lastip;
    public String lasttime;
    public int likenum;
    public int commentnum;
    public String longitude;
    public String latitude;

    public String nickname;
    public String course_name;
    public String city_name;
    public String distance;

    public String mini_shop_url;

    public List<Attachment> attachs;
    /**
     * likes is typed as Comment while comms is typed as Comment2, so the two lists hold different
     * record types.
     */
    public List<Comment> likes;
    public List<Comment2> comms;

    /**
     * These flags are ints rather than booleans, so callers compare them to numbers.
     */
    public int isliked;
    public int iscmted;
    public int isfollow;

    public boolean deleted = false;

    public int is_have_delete_jurisdiction;
}
