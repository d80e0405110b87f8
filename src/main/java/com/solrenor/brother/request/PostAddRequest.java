/*
 * A POST to post/add/ carrying text content, a video File, an array of photo Files, and tags,
 * courseid and city_name strings.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;
import java.io.File;

public class PostAddRequest extends ApiRequest {
    public PostAddRequest() {
        super("post/add/", "POST");
    }
    public String content;
    public File video;//视频
    public File[] photo;//图片文件数组
    public String tags;//动态标签
    public String courseid;//课程id
    public String city_name;//城市
}
