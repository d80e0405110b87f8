/*
 * Lets the user compose a timeline post of text with up to nine photos or text with one video,
 * with an optional place and #topic# tags, and uploads it. createContentView reads the post type,
 * video path, preset place and preset tag from the launching intent, so it must have run before
 * onCreate branches on postType. Picked photos, the chosen place and topic text come back through
 * onActivityResult and are kept in fields. Pressing the title bar's right button validates the
 * input and hands uploadBlog to a TaskRunner background task; uploadBlog posts its dialog and
 * result handling back to the main thread.
 */
package com.solrenor.brother.ui.timeline;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.TagListResult;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.request.GetAllTagsRequest;
import com.solrenor.brother.request.PostAddRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.choosepic.MultiChoosePicActivity;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.LocationHelper;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.PinyinUtil;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.widget.VideoView;
import com.solrenor.brother.widget.tagflowlayout.TagAdapter;
import com.solrenor.brother.widget.tagflowlayout.TagClickListener;
import com.solrenor.brother.widget.tagflowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发动态界面
 */
public class PostBlogActivity extends BaseTitleActivity implements PermissionHelper.PermissionCallback {

    /**
     * Created only in onCreate when no place was preset and the device runs API 23 or later;
     * onPermissionResult and onRequestPermissionsResult both call it.
     */
    private PermissionHelper permissionHelper;

    GridView imageGrid;
    EditText contentEdit;

    /**
     * Holds image path Strings plus at most one Integer 1, which stands for the "add photo" cell
     * at the end of the grid. Because of that cell, "at least one real photo" is tested as size()
     * >= 2 elsewhere.
     */
    ArrayList<Object> photos = new ArrayList<Object>();
    PhotoAdapter photoAdapter;
    /**
     * Pixel height computed by updateImageGrid for the rows needed.
     */
    private int gridHeight = 0;
    /**
     * Side length in pixels of one square grid cell, set in onCreate for "textpic" posts.
     */
    private int photoSize = 0;
    private VideoView videoView;
    /**
     * "textpic" or "video", from the launching intent; any other value shows neither the grid nor
     * the video view.
     */
    private String postType;
    private String videoPath;

    private View addressRow, topicRow;
    private TextView addressText;
    private TagFlowLayout tagLayout;
    /**
     * The chosen place. A positive courseid is sent as courseid, otherwise its name is sent as the
     * city name.
     */
    private Course addressBean;
    /**
     * Running upload; submitBlog refuses a new upload while this is not done.
     */
    private Future<?> uploadTask;
    private TextView  addressTitle;

    private void showUploadDialog() {
        ProgressHelper.showDialog(PostBlogActivity.this);
    }

    /**
     * Runs on a TaskRunner worker thread, so the blocking getData call and image compression stay
     * off the UI thread. The lowered priority applies to that worker thread.
     */
    private void uploadBlog(String content) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final BaseResponse response;
        TaskRunner.getInstance().runOnMainThread(() -> showUploadDialog());
        PostAddRequest request = new PostAddRequest();
        request.content = content;
        if ("video".equals(postType) && !StringUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            request.video = new File(videoPath);
        }
        // The add cell is not a String, so only path entries are compressed; size() >= 2 means
        // there is at least one real path.
        if ("textpic".equals(postType) && photos.size() >= 2) {
            ArrayList<File> files = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                if (photos.get(i) instanceof String) {
                    try {
                        File file = new File(photos.get(i).toString());
                        File tempPath = new File(PinyinUtil.getStoragePath(getApplicationContext()) + "/pic/temp/");
                        if (!tempPath.exists())
                            tempPath.mkdirs();
                        String tempFile = tempPath.getPath() + "/" + file.getName();
                        // Each photo is compressed into the temp folder under its own file name,
                        // passing 800. A file that throws FileNotFoundException is left out and
                        // the others are still sent.
                        BitmapUtil.compressImage(photos.get(i).toString(), tempFile, 800);
                        File fileCopr = new File(tempFile);
                        files.add(fileCopr);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (files.size() > 0) {
                request.photo = new File[files.size()];
                for (int i = 0; i < files.size(); i++) {
                    request.photo[i] = files.get(i);
                }
            }
        }
        // Matches #...# topics made of digits, ASCII letters or CJK ideographs. Example: "hi #run#
        // and #swim#" yields tags "run,swim"; "#a#b#" yields only "a", because matches cannot
        // overlap.
        Pattern p = Pattern.compile("#[0-9a-zA-Z\\u4e00-\\u9fa5]+#");
        Matcher m = p.matcher(content);
        String tags = "";
        while (m.find()) {
            String group = m.group();
            group = group.toString().replaceAll("#", "");
            tags += group + ",";
        }
        // The trailing comma is cut off; with no match tags is null rather than an empty string.
        request.tags = tags.length() > 0 ? tags.substring(0, tags.length() - 1) : null;
        if (addressBean != null) {
            // A place with a positive numeric courseid is sent by id; a place with no usable id
            // but a name, such as the city from loadLocation, is sent as city_name.
            if (!StringUtils.isEmpty(addressBean.courseid) && NumberParser.parseInt(addressBean.courseid) > 0) {
                request.courseid = addressBean.courseid;
            } else {
                if (!StringUtils.isEmpty(addressBean.name)) {
                    request.city_name = addressBean.name;
                }
            }
        }
        response = apiClient.getData(request);

        TaskRunner.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ProgressHelper.dismissDialog();
                // The API reports success with error_code above zero; then RESULT_OK goes back to
                // the caller and the screen closes. Otherwise the server message is shown, or the
                // network error text if no response came back.
                if (response != null && response.error_code > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (response != null)
                        ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                    else
                        ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }
            }
        });

        // The compressed temporary copies are deleted once getData has returned, whether the
        // upload worked or not.
        if (request.photo != null && request.photo.length > 0) {

            for (File file : request.photo) {
                if (file != null && file.exists())
                    file.delete();
            }
        }
    }


    /**
     * Asks for the first page of ten tags. Each is wrapped as "#tag#" so it matches the same
     * pattern used for highlighting and for the upload's tags field. Failures are ignored and no
     * tags are shown.
     */
    private void loadTopics() {
        GetAllTagsRequest request = new GetAllTagsRequest();
        request.idx = 1;
        request.size = 10;
        apiClient.requestAsync(request, TagListResult.class, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                TagListResult tagListResult = (TagListResult) result;
                if (tagListResult.error_code > 0) {
                    if (tagListResult.tags_list != null && tagListResult.tags_list.size() > 0) {
                        ArrayList<String> topicList = new ArrayList<>();
                        for (int i = 0; i < tagListResult.tags_list.size(); i++) {
                            String s = "#" + tagListResult.tags_list.get(i).tags + "#";
                            topicList.add(s);
                        }
                        showTopicTags(topicList);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    /**
     * Puts the located city in the place row. The city becomes addressBean.name only when no
     * course id has been picked, so a course chosen earlier keeps its id.
     */
    private void loadLocation() {
        LocationHelper helper = new LocationHelper(PostBlogActivity.this);
        helper.requestLocation((locationInfo) -> {
            if (locationInfo != null && locationInfo.city != null) {
                addressText.setText(locationInfo.city);
                if (addressBean == null)
                    addressBean = new Course();
                if (StringUtils.isEmpty(addressBean.courseid)) {
                    addressBean.name = locationInfo.city;
                }
            }
        });
    }

    /**
     * A tap on a tag appends its "#tag#" text to the content and moves the cursor to the end.
     */
    private void showTopicTags(final ArrayList<String> tags) {
        TagAdapter mTagAdapter = new TagAdapter(PostBlogActivity.this);
        tagLayout.setAdapter(mTagAdapter);
        tagLayout.setTagCheckedMode(0);
        tagLayout.setOnTagClickListener(new TagClickListener() {
            @Override
            public void onTagClick(TagFlowLayout parent, View view, int position) {
                contentEdit.setText(contentEdit.getText().toString() + tags.get(position));
                contentEdit.setSelection(contentEdit.getText().toString().length());
            }
        });
        mTagAdapter.addItems(tags);
    }


    /**
     * Rows are the ceiling of items / 3. Height is rows of photoSize plus 15dp gaps between rows
     * and 15dp padding top and bottom. Example: 4 items (3 photos and the add cell) give 2 rows,
     * so 2*photoSize + 15dp + 30dp.
     */
    private void updateImageGrid() {
        int height;
        if (photos.size() % 3 == 0) {
            height = photos.size() / 3;
        } else
            height = photos.size() / 3 + 1;
        gridHeight = photoSize * height + DensityUtil.dip2px(this, 15f) * (height - 1) + DensityUtil.dip2px(this, 15f) * 2;
        imageGrid.getLayoutParams().width = screenWidth;
        imageGrid.getLayoutParams().height = gridHeight;
        imageGrid.setPadding(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15));
        // Must follow the size change so the adapter redraws with the current photos list.
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * The text is read here on the main thread; the background task only gets the copied string.
     */
    private void submitBlog() {
        String content = contentEdit.getText().toString();

        // Rejects a post with no real photo, no text and no existing video file.
        if (photos.size() < 2 && StringUtils.isEmpty(content) && (StringUtils.isEmpty(videoPath) || !new File(videoPath).exists())) {
            ToastUtil.showMessage(getApplicationContext(), "请编辑您要上传的内容");
            return;
        }
        // A video path whose file has disappeared is reported on its own instead of uploading
        // without the video.
        if (!StringUtils.isEmpty(videoPath) && !new File(videoPath).exists()) {
            ToastUtil.showMessage(getApplicationContext(), "选择视频出错");
            return;
        }
        Runnable task = () -> uploadBlog(content);
        // A second press while the upload future is still running only shows a wait message.
        if (uploadTask != null && !uploadTask.isDone())
            ToastUtil.showMessage(getApplicationContext(), "正在上传请稍等");
        else
            uploadTask = TaskRunner.getInstance().submit(task);
    }

    @Override
    public void onPermissionResult(boolean granted, String permission) {
        // Re-checks the permission itself instead of trusting the granted flag, and fetches the
        // location only when fine location is held.
        if (permissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            loadLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the place picker and 2 the topic picker, both started from onClick.
        // Code 4 is the photo chooser started by the grid's add cell.
        if (data != null && resultCode == RESULT_OK && 1 == requestCode) {
            Course bean = (Course) data.getSerializableExtra("addressbean");
            if (bean != null) {
                addressBean = bean;
                addressText.setText(bean.name);
            }
        } else if (data != null && resultCode == RESULT_OK && 2 == requestCode) {
            TagListResult.TagItem bean = (TagListResult.TagItem) data.getSerializableExtra("topicbean");
            if (bean != null) {
                // The topic's tags value is appended as returned, without adding # marks.
                contentEdit.setText(contentEdit.getText().toString() + bean.tags);
                contentEdit.setSelection(contentEdit.getText().toString().length());
            }
        } else if (data != null && requestCode == 4 && resultCode == RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("selectImagePaths");
            if (list == null || list.size() == 0)
                return;
            // The chooser returns the full selection, so the list is rebuilt rather than merged,
            // keeping at most nine paths. The add cell is appended only below nine. Example: 3
            // picked gives 3 paths plus the add cell; 9 picked gives no add cell.
            photos.clear();
            for (int i = 0; i < list.size(); i++) {
                if (photos.size() < 9)//最多添加9张图片
                    photos.add(list.get(i));
            }
            if (photos.size() < 9)
                photos.add(photos.size(), 1);//显示添加图片的按钮
            updateImageGrid();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.postblog_select_address) {
            Intent intent = new Intent(PostBlogActivity.this, SelectAddressActivity.class);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.postblog_select_topic) {
            Intent intent = new Intent(PostBlogActivity.this, SelectTopicActivity.class);
            intent.putExtra("type", "select");
            startActivityForResult(intent, 2);
        }
    }


    /**
     * postType and videoPath were filled by createContentView, so the type branch below relies on
     * that having run already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.friends);

        setRightText("发布");
        if ("textpic".equals(postType)) {
            imageGrid.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            photoAdapter = new PhotoAdapter();
            // Three columns across the screen minus five 15dp spacings. Example: a 1080px screen
            // at 3x density (15dp = 45px) gives (1080 - 225) / 3 = 285px.
            photoSize = (screenWidth - DensityUtil.dip2px(PostBlogActivity.this, 15) * 5) / 3;
            imageGrid.setAdapter(photoAdapter);
            // A fresh "textpic" post starts with only the add cell.
            photos.add(1);
            updateImageGrid();
        } else if ("video".equals(postType)) {
            videoView.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);

            int[] wh = MediaUtils.getVideoSize(videoPath);
            videoView.getLayoutParams().width = screenWidth / 3;
            // Width is a third of the screen and height keeps the ratio wh[1] / wh[0]. Example: a
            // 1080px screen with wh = {1920, 1080} gives 360 by 202.
            videoView.getLayoutParams().height = (int) (screenWidth / 3f / wh[0] * wh[1]);
            ((FrameLayout.LayoutParams) videoView.getLayoutParams()).leftMargin = DensityUtil.dip2px(getApplicationContext(), 10);
            ((FrameLayout.LayoutParams) videoView.getLayoutParams()).bottomMargin = DensityUtil.dip2px(getApplicationContext(), 10);
            videoView.requestFocus();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once prepared the preview plays muted and loops.
                    videoView.setVolume(0f);// 静音
                    videoView.setLooping(true);
                    videoView.start();
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the playback error as handled, so the preview just
                    // stays empty.
                    return true;
                }
            });
            // Setting the path is put off to a later pass through the view's message queue, after
            // the layout changes above.
            videoView.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoPath(videoPath);
                }
            });
        }
        // Location is only looked up when the intent did not preset a place. From API 23 the
        // runtime permission must be held or asked for first, and loadLocation then runs from
        // onPermissionResult.
        if (addressBean == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                permissionHelper = new PermissionHelper();
                permissionHelper.setCallback(this);
                if (!permissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    permissionHelper.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    loadLocation();
                }
            } else
                loadLocation();
        }
        loadTopics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to the helper, which then calls onPermissionResult on this
        // activity.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    @SuppressLint("InflateParams")
    public View createContentView() {
        // Intent extras are read here because onCreate needs postType and videoPath for its type
        // branch.
        postType = getIntent().getStringExtra("postType");
        videoPath = getIntent().getStringExtra("videoPath");
        View view = getLayoutInflater().inflate(R.layout.postblog, null);
        imageGrid = (GridView) view.findViewById(R.id.postblog_image_gridview);
        contentEdit = (EditText) view.findViewById(R.id.blogcontent);
        videoView = (VideoView) view.findViewById(R.id.postblog_video_view);
        addressTitle=(TextView) view.findViewById(R.id.postblog_select_address_title);
        Drawable drawable = getResources().getDrawable(R.drawable.ic_dingwei);
        // setCompoundDrawables uses the bounds as given, so the icon is sized explicitly to 16dp
        // square.
        drawable.setBounds(0, 0, DensityUtil.dip2px(this,16f), DensityUtil.dip2px(this,16f));
        addressTitle.setCompoundDrawables(drawable,null,null,null);
        addressRow = view.findViewById(R.id.postblog_select_address);
        topicRow = view.findViewById(R.id.postblog_select_topic);
        addressText = (TextView) view.findViewById(R.id.postblog_select_address_text);
        addressBean = (Course) getIntent().getSerializableExtra("addressbean");
        if (addressBean != null)
            addressText.setText(addressBean.name);
        tagLayout = (TagFlowLayout) view.findViewById(R.id.postblog_hot_tag);
        addressRow.setOnClickListener(this);
        topicRow.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Spans do not change the text, so setting them here does not alter what is uploaded.
            // Each #topic# gets a colored span with no underline; its onClick does nothing.
            @Override
            public void afterTextChanged(Editable s) {
                Pattern p = Pattern.compile("#[0-9a-zA-Z\\u4e00-\\u9fa5]+#");
                Matcher m = p.matcher(s.toString());
                while (m.find()) {
                    s.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(getResources().getColor(R.color.color_0099ff));
                            ds.setUnderlineText(false);
                        }
                    }, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        });
        String tag = getIntent().getStringExtra("tag");
        if (!StringUtils.isEmpty(tag)) {
            // A preset topic starts the text as "#tag#" with the cursor after it, so the upload
            // sends it as a tag.
            contentEdit.setText("#" + tag + "#");
            contentEdit.setSelection(contentEdit.getText().toString().length());
        }
        return view;
    }


    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // The title bar's right button ("发布", set in onCreate) is the only path to submitBlog.
        submitBlog();
    }

    /**
     * Shows one cell for each photos entry: a path renders as a photo with a delete badge, and the
     * Integer renders as the add cell.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new cell on every call and ignores convertView.
            RelativeLayout layout = new RelativeLayout(PostBlogActivity.this);	//返回的view
            ImageView image = new ImageView(PostBlogActivity.this);				//照片
            ImageView delete = new ImageView(PostBlogActivity.this);				//删除按钮
            delete.setImageResource(R.drawable.delete_red_btn);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if(photos.get(position) instanceof String){
                image.setImageBitmap(BitmapUtil.decodeFile(photos.get(position).toString(),photoSize,photoSize));
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing a photo from a full grid of nine leaves no add cell at the end,
                        // so it is appended again. Example: 9 paths, delete one, giving 8 paths
                        // plus the add cell. Rows are not recomputed here.
                        photos.remove(position);
                        if(!(photos.get(photos.size() - 1) instanceof Integer)){//如果没有添加自定义View的图片，显示带+号的按钮
                            photos.add(photos.size(), 1);//显示添加图片的按钮
                        }
                        notifyDataSetChanged();
                    }
                });

            }else if(photos.get(position) instanceof Integer){
                image.setImageResource(R.drawable.post_add_btn);
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the chooser with a limit of nine and the current paths
                        // preselected; its full selection replaces the list in onActivityResult
                        // under request code 4.
                        Intent intent = new Intent(PostBlogActivity.this, MultiChoosePicActivity.class);
                        intent.putExtra("max", 9);
                        ArrayList<String> al = new ArrayList<>();
                        for (int i = 0; i < photos.size(); i++) {
                            if (photos.get(i) instanceof String)
                                al.add((String) photos.get(i));
                        }
                        intent.putExtra("alreadySelected", al);
                        startActivityForResult(intent, 4);
                    }
                });
                delete.setVisibility(View.GONE);
            }
            layout.addView(image, new RelativeLayout.LayoutParams(photoSize, photoSize));
            // The delete badge is 20dp square, pinned to the top right of the photo.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(PostBlogActivity.this, 20), DensityUtil.dip2px(PostBlogActivity.this, 20));
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(delete, lp);
            return layout;
        }
    }
}
