/*
 * Holds a post list with counters and header data, and can copy one delete-permission flag onto
 * each post.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.model.Post;
import java.util.List;

public class PagedPostResult extends BaseResponse {
	public int total;
	public int idx;
	public int size;
	public int count;
    public List<Post> vs;
    public String op;
    public String order;
    public UserInfoResponse user_info;
    public Course course_title_info;
    public TagListResult.TagItem tags_title_info;
    public String post_background;
    public String success;

    public int is_have_delete_jurisdiction;   // 是否有删帖权限
    /**
     * Call this once vs and the flag are set; a null or empty vs is skipped, otherwise each post's
     * own value is overwritten.
     */
    public void applyDeleteJurisdiction() {
        // 刷入帖子的删帖权限
        if (vs != null && vs.size() != 0) {
            for (int i = 0; i < vs.size(); i++) {
                vs.get(i).is_have_delete_jurisdiction = is_have_delete_jurisdiction;
            }
        }
    }
}
