/*
 * Full-screen viewer for one or more images named in the launching intent. onCreate reads either a
 * single large/small path pair or the two path lists, plus a start index and optional source
 * rectangles, and passes them to ImageViewPager. Gestures on the pager come back through
 * WatchGestureListener: a single tap closes the viewer, a double tap toggles zoom, and a long
 * press offers to save the image. Saving goes through a confirmation dialog and a
 * storage-permission check, then hands the page's tagged path to MediaSaver. The pager calls
 * updatePageIndicator whenever it reports a new current page.
 */
package com.solrenor.brother.ui.imagewatch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.PermissionUtils;
import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util2.MediaSaver;
import com.solrenor.brother.util2.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 大图浏览界面
 *
 */
public class ImageWatchActivity extends FragmentActivity implements View.OnClickListener {

    private ArrayList<String> imagePaths;
    private ArrayList<String> smallImagePaths;
	private ArrayList<Rect> sourceRects;
    private int startIndex = 0;
    private ImageViewPager pager = null;
    private LinearLayout pageIndicator = null;
    private ImageView downloadButton = null;

	/**
	 * Dots are built only when both lists have the same size and there is more than one image.
	 * Otherwise the indicator stays empty, and updatePageIndicator then loops over no children.
	 * The first dot starts selected until the pager reports a page.
	 */
	private void initPageIndicator() {
		pageIndicator = (LinearLayout) findViewById(R.id.image_watch_pageIndexControl);

		if (imagePaths.size() != smallImagePaths.size() || imagePaths.size() <= 1) {
			return;
		}
		
		for (int i = 0; i < imagePaths.size(); i++) {
			ImageView view = new ImageView(this);
			if (i == 0) {
				view.setImageResource(R.drawable.android_page_point_select);
			}
			else {
				view.setImageResource(R.drawable.android_page_point_normal);
			}
			view.setScaleType(ImageView.ScaleType.CENTER);
			view.setPadding(5, 0, 5, 0);
			pageIndicator.addView(view);
		}
	}
	
	class WatchGestureListener extends GestureDetector.SimpleOnGestureListener {
		
    	@Override
    	public void onLongPress(MotionEvent e) {
    		super.onLongPress(e);
    		promptSaveImage();
    	}

		/**
		 * Closes only when the current page has a bitmap and its progress bar is hidden, so a tap
		 * while loading does nothing. With source rectangles, the image animates into the
		 * rectangle for the current index and the activity finishes with no window animation;
		 * otherwise it finishes with watch_activity_out_anim.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
            View childView = pager.getCurrentChildView();
            if(childView != null) {
                final View progress = childView.findViewById(R.id.picture_view_item_progress);
                final MyImageView imageView = (MyImageView)childView.findViewById(R.id.picture_view_item_image);
                if (imageView != null && imageView.bitmap != null
                        && progress != null && progress.getVisibility() == View.GONE) {

                	if (sourceRects != null) {
						pager.playExitAnimation(
								sourceRects.get(pager.getCurrentItem()),
								new Runnable() {
									@Override
									public void run() {
										finish();
										overridePendingTransition(0, 0);

									}
								});
					} else {
						finish();
						overridePendingTransition(0,
								R.anim.watch_activity_out_anim);
					}

                }
            }
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			
			View childView = pager.getCurrentChildView();
            if(childView != null) {
                final MyImageView imageView = (MyImageView)childView.findViewById(R.id.picture_view_item_image);
                if (imageView != null && imageView.bitmap != null) {
                	
                	// Toggles zoom: a zoomed-in image returns to the minimum zoom, and one at or
                	// below the minimum jumps to the maximum.
                	if (imageView.getScale()>imageView.getMiniZoom()) {
                		imageView.zoomTo(imageView.getMiniZoom());
					}
                	else {
                		imageView.zoomTo(imageView.getMaxZoom());
					}
                }
            }
			return true;
		}
    }

	private void saveWithPermission(final MyImageView imageView,
                                    final DialogInterface dialog, int which) {

        // The path is read before the permission request, so the callback saves the image that was
        // current when the dialog was confirmed. After a grant or a denial, the dialog is
        // dismissed.
        final String path = (String) imageView.getTag();

        // 检查是否已授权
        if(PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            dialog.dismiss();
            saveImage(path);
        } else {
            // 授权申请
            PermissionUtils permissionUtils = PermissionUtils.permission("STORAGE");
            permissionUtils.callback(new PermissionUtils.SimpleCallback() {
                @Override
                public void onGranted() {
                    try {
                        dialog.dismiss();
                        saveImage(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDenied() {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            permissionUtils.request();
        }
	}

	private void saveImage(String path) {
        // An http path is replaced by the local cache file path from ImageLoader2. Success is
        // reported only when that file exists and MediaSaver returns true.
        if (path.startsWith("http")) {
            path = ImageLoader2.getCacheFilePath(this, path);
        }

        final File file = new File(path);
        if (file.exists() && MediaSaver.saveImage(file))
            ToastUtil.showMessage(this, "保存图片成功");
        else
            ToastUtil.showMessage(this, "保存图片失败, 请重试...");
    }

	/**
	 * Returns false without prompting when no page is current, the image has no bitmap or no
	 * tagged path, or external storage is not mounted; returns true once the dialog is shown.
	 */
	private boolean promptSaveImage() {
		final View childView = pager.getCurrentChildView();
		if (childView == null) {
			return false;
		}
		final MyImageView imageView = (MyImageView) childView
				.findViewById(R.id.picture_view_item_image);

		if (imageView == null) {
			return false;
		}
		if (imageView.bitmap == null) {
			return false;
		}
        if (imageView.getTag() == null || imageView.getTag().equals(""))
            return false;

		// 判断sd card 是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
		builder.setMessage("确定要保存这张图片吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", (dialog, which) -> saveWithPermission(imageView, dialog, which));
		builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
		AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}

    @Override
    public void onBackPressed() {
        View view = pager.getCurrentChildView();
        if (view != null) {
            MyImageView imageView = (MyImageView)view.findViewById(R.id.picture_view_item_image);
            if (imageView != null) {
                // Back is ignored while the current image has no bitmap yet; otherwise the viewer
                // closes the same way as on a single tap.
                if (imageView.bitmap == null) {
                    return;
                }
            }
        }

		if (sourceRects != null) {
			pager.playExitAnimation(sourceRects.get(pager.getCurrentItem()),
					new Runnable() {
						@Override
						public void run() {
							finish();
							overridePendingTransition(0, 0);

						}
					});
		} else {
			finish();
			overridePendingTransition(0, R.anim.watch_activity_out_anim);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_watch_layout);
		
    	String imagePath = getIntent().getStringExtra("imagepath");
        String smallImagePath = getIntent().getStringExtra("smalliamgepath");
        // The single-path extras take priority over the list extras. Each list falls back on its
        // own, so a single large path can be paired with a small-path list. The extra keys must be
        // used exactly as spelled here.
        if (imagePath != null) {
        	imagePaths = new ArrayList<String>();
        	imagePaths.add(imagePath);
        }
        if (smallImagePath != null) {
        	smallImagePaths = new ArrayList<String>();
        	smallImagePaths.add(smallImagePath);
        }
        if (imagePaths == null) {
        	imagePaths = getIntent()
                    .getStringArrayListExtra("imagepaths");
        }
        if (smallImagePaths == null) {
        	smallImagePaths = getIntent()
                    .getStringArrayListExtra("smalliamgepaths");
        }

        // The index defaults to 0, and sourceRects is read at this index, so a supplied rectangle
        // list must cover it.
        startIndex = getIntent().getIntExtra("index", 0);

		sourceRects = getIntent().getParcelableArrayListExtra("sourcerects");
		downloadButton = (ImageView) findViewById(R.id.image_download_btn);
		downloadButton.setOnClickListener(this);

		pager = (ImageViewPager) findViewById(R.id.image_watch_viewpager);
		// The source rectangle is handed over before setCurrentItem, so the start page can pick it
		// up when it is first built.
		pager.setImagesWithSource(imagePaths, smallImagePaths, startIndex, sourceRects == null ? null
				: sourceRects.get(startIndex));
		pager.setCurrentItem(startIndex);

		initPageIndicator();

		// The detector is installed last; until then the pager skips gesture detection because the
		// detector is still null.
		pager.setDetector(new GestureDetector(this, new WatchGestureListener()));
    }

	public void updatePageIndicator(int position) {
		// Selects the dot whose index matches position and resets all the others.
		for (int i = 0; i < pageIndicator.getChildCount(); i++) {
			ImageView view = (ImageView) pageIndicator.getChildAt(i);
			if (i == position) {
				view.setImageResource(R.drawable.android_page_point_select);
			}
			else {
				view.setImageResource(R.drawable.android_page_point_normal);
			}
		}
	}

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_download_btn) {
            promptSaveImage();
        }

    }
}
