/*
 * Holds a list of tags; TagItem is static nested, so PagedPostResult can use it as
 * TagListResult.TagItem without an outer instance.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import java.io.Serializable;
import java.util.ArrayList;

public class TagListResult extends BaseResponse {

    public ArrayList<TagItem> tags_list;
    public static class TagItem implements Serializable {
        public String tags;
        public String content;
        public String background_pic;
        public String tags_pic;
        public String post_num;
    }

}
