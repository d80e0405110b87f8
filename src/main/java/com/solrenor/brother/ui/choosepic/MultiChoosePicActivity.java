package com.solrenor.brother.ui.choosepic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

/**
 * Picks up to "max" pictures from the gallery, newest first; the paths in "alreadySelected" start
 * checked. The whole selection goes back as "selectImagePaths".
 */
public class MultiChoosePicActivity extends BaseTitleActivity implements PermissionHelper.PermissionCallback {

    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> selected;
    private int max;
    private int cellSize;
    private PicAdapter adapter;
    private final PermissionHelper permissionHelper = new PermissionHelper();
    private final String readPermission = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        max = getIntent().getIntExtra("max", 9);
        selected = getIntent().getStringArrayListExtra("alreadySelected");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        setTitleText("选择图片");
        updateConfirmText();
        View view = getLayoutInflater().inflate(R.layout.multi_choose_pic_layout, null);
        GridView grid = (GridView) view.findViewById(R.id.multi_choose_pic_grid);
        adapter = new PicAdapter();
        grid.setAdapter(adapter);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three columns with 2dp gaps.
        cellSize = (screenWidth - DensityUtil.dip2px(this, 2) * 2) / 3;
        permissionHelper.setCallback(this);
        if (permissionHelper.hasPermission(this, readPermission)) {
            loadImages();
        } else {
            permissionHelper.requestPermission(this, readPermission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(boolean granted, String permission) {
        if (granted) {
            loadImages();
        } else {
            ToastUtil.showMessage(this, "没有读取相册的权限");
        }
    }

    private void loadImages() {
        TaskRunner.getInstance().execute(new TaskRunner.Job<Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> paths = new ArrayList<>();
                Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (c != null) {
                    while (c.moveToNext()) {
                        if (c.getString(0) != null) {
                            paths.add(c.getString(0));
                        }
                    }
                    c.close();
                }
                return paths;
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                images.clear();
                images.addAll(result);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateConfirmText() {
        setRightText("完成(" + selected.size() + "/" + max + ")");
    }

    @Override
    protected void onRightButtonClick() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("selectImagePaths", selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = new FrameLayout(MultiChoosePicActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
            ImageView image = new ImageView(MultiChoosePicActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final String path = images.get(position);
            image.setImageBitmap(BitmapUtil.decodeFile(path, cellSize, cellSize));
            cell.addView(image, new FrameLayout.LayoutParams(cellSize, cellSize));
            final CheckBox check = new CheckBox(MultiChoosePicActivity.this);
            check.setChecked(selected.contains(path));
            check.setClickable(false);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.contains(path)) {
                        selected.remove(path);
                    } else if (selected.size() >= max) {
                        ToastUtil.showMessage(MultiChoosePicActivity.this, "最多选择" + max + "张图片");
                        return;
                    } else {
                        selected.add(path);
                    }
                    check.setChecked(selected.contains(path));
                    updateConfirmText();
                }
            });
            return cell;
        }
    }
}
