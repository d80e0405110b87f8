package com.solrenor.brother.libaray.cropimage;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Builds the intent of the system image crop screen: crops the source image to the given aspect
 * and size and writes the result as JPEG to the output uri.
 */
public class CropImageIntent {

    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    private final int outputX;
    private final int outputY;
    private final Uri output;
    private Uri source;
    private int outlineColor;

    public CropImageIntent(int outputX, int outputY, Uri output) {
        this.outputX = outputX;
        this.outputY = outputY;
        this.output = output;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    public void setSourceImage(Uri uri) {
        this.source = uri;
    }

    public Intent getIntent(Context context) {
        Uri in = shareable(context, source);
        Uri out = shareable(context, output);
        Intent intent = new Intent(ACTION_CROP);
        intent.setDataAndType(in, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outlineColor", outlineColor);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // the crop screen may read the source and write the output
        ClipData clip = ClipData.newRawUri("", in);
        clip.addItem(new ClipData.Item(out));
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * file:// uris may not leave the app; they go out through the app's file provider.
     */
    private static Uri shareable(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath()));
        }
        return uri;
    }
}
