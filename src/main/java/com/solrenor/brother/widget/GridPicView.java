/*
 * View that draws one to three bitmaps as a combined tile. loadBitmaps scales and transforms the
 * given bitmaps on a background thread into a private list, then swaps that list into `bitmaps` on
 * the UI thread and redraws. onDraw places the images according to how many there are.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.Logger;

import java.util.ArrayList;

public class GridPicView extends View {

    /**
     * Touched only on the UI thread, in onPreExecute, onPostExecute and onDraw.
     */
    ArrayList<Bitmap> bitmaps ;

    public GridPicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bitmaps = new ArrayList<>();
    }

    public void loadBitmaps(ArrayList<Bitmap> paths,final int size){
        new AsyncTask<Void,Integer,Void>(){
            final ArrayList<Bitmap> loaded = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                // The bitmaps from the previous call are recycled on the UI thread before new
                // loading starts. Each load fills its own list and hands it over on the UI
                // thread when done.
                for (Bitmap b:bitmaps) {
                    if(b != null && !b.isRecycled()){
                        b.recycle();
                    }
                }
                bitmaps.clear();
            }

            @Override
            protected Void doInBackground(Void... params) {
                if(paths != null && paths.size() > 0){
                    for (int i = 0; i < paths.size(); i++) {
                        // One image keeps the full size. Two or three each get half the size plus
                        // 1dp; for example, size 200 at density 2 gives 100 + 2 = 102. Four or
                        // more keep the full size.
                        int newSize = size;
                        if(paths.size() == 1){
                            newSize = size;
                        } else if(paths.size() == 2){
                            newSize = size/2 + DensityUtil.dip2px(getContext(),1f);
                        } else if(paths.size() == 3){
                            newSize = size/2 + DensityUtil.dip2px(getContext(),1f);
                        }

                        Bitmap bitmap = BitmapUtil.scaleBitmap(paths.get(i), newSize,newSize);
                        Bitmap bitmap1 = BitmapUtil.transformBitmap(bitmap);
                        // The intermediate scaled bitmap is freed once the transformed copy
                        // exists.
                        bitmap.recycle();
                        loaded.add(bitmap1);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This clears again because another load may have filled the list after this one's
                // onPreExecute.
                for (Bitmap b:bitmaps) {
                    if(b != null && !b.isRecycled()){
                        b.recycle();
                    }
                }
                bitmaps.clear();
                bitmaps.addAll(loaded);
                invalidate();
            }
        }.execute();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.info("onDraw bitmapsize = " + bitmaps.size());
        // With zero, or with more than three, bitmaps nothing is drawn.
        if(bitmaps.size() == 1){
            canvas.drawBitmap(bitmaps.get(0),0,0,null);
        } else if(bitmaps.size() == 2){
            //左右排列，垂直居中
            canvas.drawBitmap(bitmaps.get(0),0,(getHeight() - bitmaps.get(0).getHeight())/2.0F,null);
            // The second image is right-aligned and vertically centred, mirroring the first.
            canvas.drawBitmap(bitmaps.get(1),getWidth() - bitmaps.get(1).getWidth(),(getHeight() - bitmaps.get(1).getHeight())/2.0F,null);
        } else if(bitmaps.size() == 3){
            //上方居中一个，下方左右各一个
            canvas.drawBitmap(bitmaps.get(0),(getWidth() - bitmaps.get(0).getWidth())/2,0,null);
            // The bottom pair sits in the lower-left and lower-right corners.
            canvas.drawBitmap(bitmaps.get(1),0,getHeight() - bitmaps.get(1).getHeight(),null);
            canvas.drawBitmap(bitmaps.get(2),getWidth() - bitmaps.get(2).getWidth(),getHeight() - bitmaps.get(2).getHeight(),null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
