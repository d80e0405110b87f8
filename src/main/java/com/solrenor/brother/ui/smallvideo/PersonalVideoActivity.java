/*
 * Shows the cover, nickname and signature stored in UserPrefs above a three-column grid of video
 * tiles, and offers a sheet for recording or picking a video to upload. onCreate builds the
 * picker, title bar and grid, then fills the grid. The upload button opens the sheet, and every
 * result, from the recorder, the picker or the trimming screen, comes back through
 * onActivityResult, which routes it to VideoEditActivity or VideoPublishActivity. Videos longer
 * than 35 seconds go through the editor first, and the editor's returned path is then sent on to
 * publishing.
 */
package com.solrenor.brother.ui.smallvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.binding.UserVideoListBaseBinding;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.model.VideoItem;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;
import com.solrenor.brother.video.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;

public class PersonalVideoActivity extends BaseTitleActivity implements LoadMoreListener {

    /**
     * Set by createContentView; initViews reads it, so the content view has to be inflated before
     * initViews runs.
     */
    UserVideoListBaseBinding binding;
    /**
     * Holds the tiles built by loadVideos; the whole list is passed to the adapter at once.
     */
    ArrayList<VideoItem> videos = new ArrayList<>();
    VideoAdapter videoAdapter;
    /**
     * Wraps videoAdapter so the grid can carry a footer; this wrapper, not videoAdapter, is the
     * RecyclerView's adapter.
     */
    HeaderFooterAdapter headerAdapter;
    /**
     * Registered as the list's footer and also handed to the load-more scroll listener.
     */
    FooterView headerView;
    /**
     * Created first in onCreate because onActivityResult passes every result to it before any
     * other check.
     */
    private PhotoPicker videoPicker;


    /**
     * Adds ten tiles, each with the same fixed cover URL, an empty video path and a view count of
     * "10", then hands the whole list to the adapter in one call.
     */
    private void loadVideos() {
        for (int i = 0; i < 10; i++) {
            VideoItem videoItem = new VideoItem();
            videoItem.cover = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1566813954565&di=400998097d15153091e81cd70934a6ee&imgtype=0&src=http%3A%2F%2Fb-ssl.duitang.com%2Fuploads%2Fitem%2F201607%2F13%2F20160713110827_vyiPR.thumb.700_0.png";
            videoItem.videopath = "";
            videoItem.viewnum = "10";
            videos.add(videoItem);
        }
        videoAdapter.addAll(videos);
    }

    private void initViews() {
        ImageLoader.load(binding.userCover, UserPrefs.getCover(PersonalVideoActivity.this), R.drawable.defuserlogo);
        binding.nickname.setText(UserPrefs.getNickname(PersonalVideoActivity.this));
        binding.sign.setText(UserPrefs.getSign(PersonalVideoActivity.this));
        videoAdapter = new VideoAdapter(this, R.layout.personal_video_item_layout);
        binding.videoList.setLayoutManager(new GridLayoutManager(PersonalVideoActivity.this, 3));
        headerAdapter = new HeaderFooterAdapter(videoAdapter);
        binding.videoList.setAdapter(headerAdapter);
        // The column index is the adapter position modulo the span count. Items in columns 0 and 1
        // get a 2 dp gap on the right and bottom; items in column 2 get no offsets. With three
        // spans, position 4 gives 4 % 3 = 1 and gets the gap, while position 5 gives 2 and gets
        // none.
        binding.videoList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                int spanCount = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 0;
                if (position % spanCount != 2) {
                    outRect.top = 0;
                    outRect.left = 0;
                    outRect.right = outRect.bottom = DensityUtil.dip2px(PersonalVideoActivity.this, 2.0F);
                } else {
                    outRect.bottom = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.left = 0;
                }
            }
        });

        // Builds the load-more footer at full width and wrap height, attaches it to the list, and
        // gives it to a scroll listener that reports back to this activity through
        // LoadMoreListener.
        headerView = new FooterView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(lp);

        HeaderFooterHelper.setFooterView(binding.videoList, headerView);
        LoadMoreScrollListener loadMoreScrollListener = new LoadMoreScrollListener();
        loadMoreScrollListener.setLoadMoreListener(this);
        loadMoreScrollListener.setFooterView(headerView);
        binding.videoList.addOnScrollListener(loadMoreScrollListener);

    }

    /**
     * The right slot gets both a 35 dp message icon and the upload text, and the status bar and
     * title bar are given the same colour.
     */
    private void initToolbar() {
        setTitle("视频名片");
        setRightImageResource(R.drawable.me_func_message);
        setRightImageSize(DensityUtil.dip2px(this, 35.0F));
        setRightText("上传");
        TitleBarUtil.setStatusBarColor(this, R.color.color_333333);
        setTitleBarColor(R.color.color_333333);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is asked first; if it returns no usable file, the request code decides
        // between the recorder and editor branches below.
        File videoFile = videoPicker.handleResult(requestCode, resultCode, data);
        if (videoFile != null && videoFile.exists() && FileUtils2.isValidFile(videoFile.getAbsolutePath())) {
            // Duration is compared in milliseconds, and a negative value means it could not be
            // read, so the user gets a toast. A 40-second clip gives 40000 > 35000 and opens the
            // editor with request code 2; a 20-second clip goes straight to publishing.
            int duration = MediaUtils.getVideoDuration(videoFile.getPath());
            if (duration < 0) {
                ToastUtil.showMessage(PersonalVideoActivity.this, "获取视频失败，或视频格式不支持！");
                return;
            }
            if (duration > 35 * 1000) {
                Intent intent = new Intent(PersonalVideoActivity.this, VideoEditActivity.class);
                intent.putExtra("videopath", videoFile.getPath());
                startActivityForResult(intent, 2);
            } else {
                Intent intent = new Intent(PersonalVideoActivity.this, VideoPublishActivity.class);
                intent.putExtra("videopath", videoFile.getPath());
                startActivity(intent);
            }
        } else if (1 == requestCode && data != null) {
            //通过Activity拍摄视频
            String videoPath = data.getStringExtra("result");

            // Reached for request code 1, the recorder started from onRightButtonClick; this
            // branch checks only that data is present, not the result code, and forwards the
            // recorder's "result" path to publishing.
            Intent intent = new Intent(PersonalVideoActivity.this, VideoPublishActivity.class);
            intent.putExtra("videopath", videoPath);
            startActivity(intent);

        } else if (2 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            //从视频编辑界面返回
            String videoPath = data.getStringExtra("result");

            // Reached only when the editor finished with RESULT_OK; its "result" extra is the
            // trimmed file's path, which is published.
            Intent intent = new Intent(PersonalVideoActivity.this, VideoPublishActivity.class);
            intent.putExtra("videopath", videoPath);
            startActivity(intent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the picker must exist before any result arrives, and loadVideos calls
        // into the adapter that initViews creates.
        videoPicker = new PhotoPicker(this);
        initToolbar();
        initViews();
        loadVideos();
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent; the returned root becomes the activity's content and the
        // binding is kept for initViews.
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.personal_video_layout, null, false);
        return binding.getRoot();
    }


    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // Item ids drive the listener below: 1 starts the recorder with request code 1, 2 opens
        // the picker whose result videoPicker.handleResult reads, and 3 matches neither branch, so
        // nothing is started.
        final ArrayList<ListPopupWindow.Item> selectItems = new ArrayList<>();
        selectItems.add(new ListPopupWindow.Item(1, "拍摄视频"));
        selectItems.add(new ListPopupWindow.Item(2, "从手机相册选择视频"));
        selectItems.add(new ListPopupWindow.Item(3, "取消"));
        ListPopupWindow popup = new ListPopupWindow(PersonalVideoActivity.this, selectItems, Gravity.BOTTOM);
        popup.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int idx, int itemid) {
                if (itemid == 1) {
                    Intent intent = new Intent(PersonalVideoActivity.this, VideoRecorderActivity.class);
                    startActivityForResult(intent, 1);
                } else if (itemid == 2) {
                    videoPicker.pickVideo();
                }
            }
        });
        popup.show();
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
    }

    @Override
    public void onLoadNextPage(View view) {

    }
}
