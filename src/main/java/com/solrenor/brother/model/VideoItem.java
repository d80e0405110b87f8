/*
 * Plain video entry: path, id, view count and cover, all strings.
 */
package com.solrenor.brother.model;

public class VideoItem {
    public String videopath;
    public String id;
    public String viewnum; //播放数量
    public String cover; //视频封面
}
