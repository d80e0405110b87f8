/*
 * Serializable record of an uploaded file. It holds owner type and id, stored path and name, type
 * and extension, size, upload address and time, status, original name, two picture URLs, pixel
 * size and optional video details. Apart from width and height, every scalar here is a String, so
 * filesize and idx must be parsed before doing arithmetic.
 */
package com.solrenor.brother.model;

import java.io.Serializable;

public class Attachment implements Serializable {
    /**
     * A fixed id, so changing it stops previously serialized instances from being read back.
     */
    private static final long serialVersionUID = -3994246153981112359L;
    public String             id;
    public String             objecttype;
    public String             objectid;

    public String             description;

    public String             savepath;

    public String             savename;

    public String             filetype;

    public String             fileext;

    public String             filesize;

    public String             addip;

    public String             addtime;

    public String             status;

    public String             orignname;

    public String             idx;

    public String             dapicurl;

    public String             xiaopicurl;

    public int                width;
    
    public int                height;
    /**
     * Null until assigned; only video attachments are expected to carry it.
     */
    public VideoInfo              video;
    
    /**
     * A non-static inner class, so each VideoInfo holds a reference to an enclosing Attachment.
     * Serializing a VideoInfo also writes that Attachment.
     */
    public class VideoInfo implements Serializable{
    	private static final long serialVersionUID = -7544443934813255493L;
    	public int width;
    	public int height;
    	public String thumbname;
    	public String video_path;
    	public boolean isVideoError; //视频是否错误
    	
    }

}
