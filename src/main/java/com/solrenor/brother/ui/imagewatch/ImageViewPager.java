/*
 * Pages through full-size images and adds pinch zoom, panning of a zoomed image, and an entry and
 * exit transition tied to a source rectangle. setImages or setImagesWithSource stores the path
 * lists and installs PictureAdapter. The adapter builds one page per entry in imagePaths and loads
 * either the large or the small path. Through setPrimaryItem it records the shown page in
 * currentChildView and tells the hosting ImageWatchActivity to update its indicator. onTouchEvent
 * works on that page's MyImageView to zoom or pan it, records a page key for long horizontal
 * drags, and on release pulls a zoomed image back toward the screen edges.
 */
package com.solrenor.brother.ui.imagewatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageCallback;
import com.solrenor.brother.image.ImageLoader;

import java.util.ArrayList;

/**
 * 可以放大缩小的pager
 */
public class ImageViewPager extends ViewPager {

	/**
	 * getCount takes the page count from imagePaths, so it must be non-null once the adapter is
	 * installed; smallImagePaths may be null or shorter, and then those pages have no small path.
	 */
	private ArrayList<String> imagePaths = null;
	private ArrayList<String> smallImagePaths = null;
	private Context context = null;
	/**
	 * The page last passed to setPrimaryItem. It stays null until the adapter has shown a page,
	 * and onTouchEvent and playExitAnimation both act on it.
	 */
	private View currentChildView = null;

	private GestureDetector detector = null;

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public View getCurrentChildView() {
		return currentChildView;
	}

	public void setImages(ArrayList<String> imagePaths,
			ArrayList<String> smallImagePaths) {
		context = getContext();

		this.imagePaths = imagePaths;

		this.smallImagePaths = smallImagePaths;

		// Keeps up to two pages on each side of the current one instantiated, so their images are
		// not reloaded on short back-and-forth swipes.
		this.setOffscreenPageLimit(2);
		
		setAdapter(new PictureAdapter());
	}

	private int startIndex = 0;
	private Rect sourceRect = null;
	/**
	 * Set once the start page has received the source rectangle, so the entry transition is
	 * applied only the first time that page is built, not when it is rebuilt after being scrolled
	 * out of the offscreen range.
	 */
	private boolean transitionDone = false;

	/**
	 * startIndex and the source rectangle are stored before setImages installs the adapter,
	 * because instantiateItem reads them as soon as pages are built.
	 */
	public void setImagesWithSource(ArrayList<String> imagePaths,
			ArrayList<String> smallImagePaths, int startIndex, Rect source) {
		this.startIndex = startIndex;
		this.sourceRect = source;
		setImages(imagePaths, smallImagePaths);
	}

	/**
	 * Runs the current page's animateEnter toward target. When no page is current yet, nothing
	 * runs and onEnd is not called.
	 */
	public void playExitAnimation(Rect target, Runnable onEnd) {
		if (currentChildView != null) {
			MyImageView imageView = (MyImageView) currentChildView
					.findViewById(R.id.picture_view_item_image);
			imageView.animateEnter(target, onEnd);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * startScale, startX and startY are captured at ACTION_DOWN. startX and startY also move
	 * forward on each single-finger move, so the distances computed from them cover only the span
	 * since the previous move event.
	 */
	float startScale;
	float startX = 0;
	float startY = 0;
	
	/**
	 * Once a two-finger move is seen, this stays true until the next ACTION_DOWN, so lifting one
	 * finger does not switch the gesture to panning or paging.
	 */
	private boolean isPinching = false;
	/**
	 * The finger spacing recorded at the first two-finger move; zero means no baseline has been
	 * recorded for this gesture yet.
	 */
	float pinchDistance = 0;
	
	float matrixValues[] = new float[9];
	
    /**
     * A key code chosen during a drag and replayed through onKeyDown on release; -1 means none is
     * pending.
     */
    int pendingKeyCode = -1;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The gesture detector gets every event first, so taps, double taps and long presses reach
		// the activity's listener even when this method returns early.
		if (detector!= null) {
			detector.onTouchEvent(ev);
		}
		MyImageView imageView = (MyImageView) currentChildView
				.findViewById(R.id.picture_view_item_image);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			pinchDistance = 0;
			startScale = imageView.getScale();
			startX = ev.getX();
			startY = ev.getY();
			isPinching = false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			
			if (ev.getPointerCount() == 2) {
				isPinching = true;

				float deltaX = ev.getX(0) - ev.getX(1);
				float deltaY = ev.getY(0) - ev.getY(1);

				float distance = (float) Math.sqrt(deltaX * deltaX + deltaY
						* deltaY);
				
				// The first two-finger move only records the baseline spacing. Later moves scale
				// startScale by the ratio: fingers 200px apart that spread to 300px, with
				// startScale 1.0, zoom to 1.5. The focus ev.getX(1)+deltaX equals ev.getX(0), the
				// first pointer's position.
				if (pinchDistance == 0) {
					pinchDistance = distance;
				}
				else {
					imageView.zoomToPoint(startScale * (distance/pinchDistance), ev.getX(1)+deltaX, ev.getY(1)+deltaY);
				}
			}
			else {
				if (!isPinching) {
					float deltaX = Math.abs(startX - ev.getX());
					// Despite its name, this holds a quarter of the display width. A move wider
					// than that selects KEYCODE_DPAD_LEFT when the finger goes right and
					// KEYCODE_DPAD_RIGHT when it goes left.
					float screenWidth = context.getResources().getDisplayMetrics().widthPixels / 4.0F;
					if (ev.getX() > startX) {
						if (deltaX > screenWidth) {
							pendingKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
						}
					}
					else {
						if (deltaX > screenWidth) {
							pendingKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
						}
					}
					
					deltaX = startX - ev.getX();
					float deltaY = startY - ev.getY();
					
					startX = ev.getX();
					startY = ev.getY();
					
					imageView.getImageMatrix().getValues(matrixValues);

					//缩放后的图片宽度和高度
					float realWidth = imageView.getScale() * imageView.getImageWidth();
					float realHeight = imageView.getScale() * imageView.getImageHeight();
					
					// Panning applies only when the scaled image is larger than the display in
					// either dimension; otherwise the move goes on to ViewPager paging. The scaled
					// size is getScale times the intrinsic size, so scale 2.0 on a 720px-wide
					// image gives 1440px, wider than a 1080px display.
					if ((int) realWidth > context.getResources().getDisplayMetrics().widthPixels || 
							(int) realHeight > context.getResources().getDisplayMetrics().heightPixels) {
						// In the image matrix, MTRANS_X and MTRANS_Y are the on-screen left and
						// top of the image; adding the scaled size gives its right and bottom.
						float top = matrixValues[Matrix.MTRANS_Y];    // 获取图片当前顶部Y
			            float bottom = top + realHeight;              // 获取图片当前底部Y
			            float left = matrixValues[Matrix.MTRANS_X];      // 左边X
			            float right = left + realWidth;           //右边X
			            Log.i("pager", "bottom = "+bottom+" top = "+top+" left = "+left+" right = "+right);
						//已经放大之后，图片左右范围超出了屏幕的宽度、或者高度超出了屏幕高度
						Rect imageRect = new Rect();
						Rect screenRect = new Rect();
						imageView.getGlobalVisibleRect(imageRect);
						imageView.getGlobalVisibleRect(screenRect);

						// A positive deltaX means the finger moved left. The image follows the
						// finger only while more image lies beyond the edge it moves toward. When
						// neither branch applies, the event goes to ViewPager so the drag can turn
						// the page, and vertical panning is skipped for that move.
						if (deltaX > 0 && imageRect.left <= 0 && (right > context.getResources().getDisplayMetrics().widthPixels)) {//图片在屏幕从左到右左移动,并且图片的实际右边在屏幕的宽度之外
							imageView.translateBy(-deltaX, 0);
						}
						else if (deltaX < 0 && imageRect.right >= context.getResources().getDisplayMetrics().widthPixels && (left <= 0)) {//图片在屏幕从右到左移动,并且图片的实际左边在屏幕的宽度之外
							imageView.translateBy(-deltaX, 0);
						}
						else{
							return super.onTouchEvent(ev);
						}
						// Vertical panning follows the same rule: an upward move pans only while
						// the bottom lies below the display, and a downward move only while the
						// top lies above it.
						if(deltaY > 0 && (bottom > context.getResources().getDisplayMetrics().heightPixels)) {//图片在屏幕从上到下移动,并且图片的底部超出屏幕的下边
							imageView.translateBy(0, -deltaY);
						}
						else if(deltaY < 0 && (top < 0)) {//图片在屏幕从下到上移动,并且图片的顶部超出屏幕上边
							imageView.translateBy(0, -deltaY);
						}
						// Returning without calling super keeps ViewPager from scrolling pages
						// while an image is being panned.
						return false;
					}
				}
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			
			// On release, a zoom above twice miniZoom is pulled back to exactly that: with
			// miniZoom 1.0, a pinch to 3.2 ends at 2.0.
			float scale = imageView.getScale();
			if (scale > 2*imageView.miniZoom) {
				imageView.zoomTo(2*imageView.miniZoom);
			}
			
			// Single-finger gestures then replay any pending key. If the image is still larger
			// than the display, a 200ms scroll closes any gap at an edge: with top -100, bottom
			// 1700 and a 1920px display, it scrolls down by 220 so the bottom meets the screen
			// edge.
			if (!isPinching) {
				if (pendingKeyCode != -1) {
					onKeyDown(pendingKeyCode, null);
					pendingKeyCode = -1;
				}

				//缩放后的图片宽度和高度
				float realWidth = imageView.getScale() * imageView.getImageWidth();
				float realHeight = imageView.getScale() * imageView.getImageHeight();
				if ((int) realWidth > context.getResources().getDisplayMetrics().widthPixels || 
						(int) realHeight > context.getResources().getDisplayMetrics().heightPixels) {
					float[] matrixValues = new float[9];
					imageView.getImageMatrix().getValues(matrixValues);
					float top = matrixValues[Matrix.MTRANS_Y];    // 获取图片当前顶部Y
		            float bottom = top + realHeight;              // 获取图片当前底部Y
		            float left = matrixValues[Matrix.MTRANS_X];      // 左边X
		            float right = left + realWidth;
					if (top < 0 && bottom < context.getResources().getDisplayMetrics().heightPixels) {
						imageView.animateVerticalScroll(context.getResources().getDisplayMetrics().heightPixels - bottom, 200);
					}
					if (top > 0 && bottom > context.getResources().getDisplayMetrics().heightPixels) {
						imageView.animateVerticalScroll(-top, 200);
					}
					if (left<0 && right < context.getResources().getDisplayMetrics().widthPixels) {
						imageView.animateHorizontalScroll(context.getResources().getDisplayMetrics().widthPixels-right, 200);
					}
					if (left>0 && right > context.getResources().getDisplayMetrics().widthPixels) {
						imageView.animateHorizontalScroll(-left, 200);
					}
				}
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	/**
	 * ViewPager的适配器
	 */
	class PictureAdapter extends PagerAdapter {

		@Override
		public int getCount() {

			return imagePaths.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			// Pages are identified by their root view, which instantiateItem returns as the key
			// object.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			// The view is removed from whatever parent currently holds it, and a view with no
			// parent is left alone.
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = LayoutInflater.from(context);
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
					R.layout.picture_view_item, null);
			MyImageView imageView = (MyImageView) relativeLayout
					.findViewById(R.id.picture_view_item_image);

			final ProgressBar progress = (ProgressBar) relativeLayout
					.findViewById(R.id.picture_view_item_progress);

			// Full-size layout parameters are set here because the page was inflated without a
			// parent and has none of its own.
			relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			String imagePath = null;
			String smallImagePath = null;
			
			if (imagePaths != null && position < imagePaths.size()) {
				imagePath = imagePaths.get(position);
			}
			if (smallImagePaths != null && position < smallImagePaths.size()) {
				smallImagePath = smallImagePaths.get(position);
			}
			// Only the first build of the start page receives the source rectangle, and only when
			// one was passed in.
			if (transitionDone == false && position == startIndex && sourceRect != null) {

				transitionDone = true;
				imageView.setSourceRect(true, sourceRect);
			}
			progress.setVisibility(View.VISIBLE);
	        try {
				// Sources are tried in order: an http large path, with the small path loaded
				// instead when no bitmap arrives; then an http small path; then a non-empty small
				// path; then a non-empty large path. Each non-empty local path is first tried as a
				// resource id and otherwise decoded as a file.
				if (imagePath != null && imagePath.startsWith("http")) {
					final String fallbackPath = smallImagePath;
					ImageLoader.loadImageWithCallback(imageView, imagePath, new ImageCallback() {
						@Override
						public void onLoaded(ImageView view, Bitmap bitmap,
								String imageKey, boolean cached) {

							if (bitmap == null) {
								
								ImageLoader.load(view, fallbackPath);
							}
							progress.setVisibility(View.GONE);
						}
					});
				}
				else if (smallImagePath != null && smallImagePath.startsWith("http")) {
					ImageLoader.loadImageWithCallback(imageView, smallImagePath, new ImageCallback() {
						@Override
						public void onLoaded(ImageView view, Bitmap bitmap,
								String imageKey, boolean cached) {
							
							progress.setVisibility(View.GONE);
						}
					});
				}
				else if (smallImagePath !=null && !smallImagePath.equals("") ) {
					// id stays 0 when the string does not parse as an integer. For example, a file
					// path such as /sdcard/a.jpg fails to parse and is decoded from the file.
					int id = 0;
					try {
						id = Integer.parseInt(smallImagePath);
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						if (id > 0) {
							imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), id));
							progress.setVisibility(View.GONE);
						}
						else {
							imageView.setImageBitmap(BitmapFactory.decodeFile(smallImagePath));
							progress.setVisibility(View.GONE);
						}
					} catch(Exception | OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
				else if (imagePath != null && !imagePath.equals("")) {
					int id = 0;
					try {
						id = Integer.parseInt(imagePath);
					} catch(Exception e) {
						e.printStackTrace();
					}
					try {
						if (id > 0) {
							imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), id));
							progress.setVisibility(View.GONE);
						}
						else {
							imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
							progress.setVisibility(View.GONE);
						}
					} catch(Exception | OutOfMemoryError e) {
						e.printStackTrace();
					}
				} else {
					progress.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				progress.setVisibility(View.GONE);
			}
	        // The tag prefers the large path. ImageWatchActivity later reads it to find the file
	        // to save.
	        if (imagePath != null && !imagePath.equals("")) {
	        	imageView.setTag(imagePath);
			} else if (smallImagePath != null && !smallImagePath.equals("")) {
				imageView.setTag(smallImagePath);
			}
			container.addView(relativeLayout);
			return relativeLayout;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			// Casting context requires this pager to be hosted directly by ImageWatchActivity.
			currentChildView = (View)object;
			((ImageWatchActivity)context).updatePageIndicator(position);
			
		}
	}
}
