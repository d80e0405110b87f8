/*
 * Holds a java.io.File in its file field for the post/change_post_background_img/ path, sent with
 * POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;
import java.io.File;

public class ChangePostBackgroundRequest extends ApiRequest{
    public File file;

    public ChangePostBackgroundRequest() {
        super("post/change_post_background_img/", "POST");
    }
}
