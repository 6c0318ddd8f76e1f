/*
 * Shows an image scaled to fit the view and lets the user drag a crop rectangle of fixed aspect
 * ratio over it, then cuts that area from the full-size image. onDraw decodes the source lazily
 * once the view has a size, fits it into the view with BitmapUtils.fitBitmap and calls setScale(1)
 * for an initial square crop. cropRect holds the crop as fractions of the bitmap, so the same
 * values apply to the preview and, in getCroppedBitmap, to the re-decoded original. matrix maps
 * bitmap pixels to view pixels; clearing it makes the next onDraw rebuild it, and onTouchEvent
 * inverts it to turn touches into bitmap fractions.
 */
package com.branefen.aicar.ui.fragment.travels.ui.cutview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CutView extends View {
    /**
     * A String is decoded as a file path and an Integer as a resource id; any other value leaves
     * the view empty.
     */
    public Object source;
    /**
     * Preview copy already fitted to the view; getCroppedBitmap does not cut from it.
     */
    public Bitmap bitmap;
    public int bitmapWidth;
    public int bitmapHeight;
    /**
     * Offsets that center the preview inside the view, in view pixels.
     */
    public int offsetX;
    public int offsetY;
    public Matrix matrix;
    public CropRect cropRect;
    private float[] screenRect;
    public int rotation = 0;
    private float scaleX = 1;
    private float scaleY = 1;
    /**
     * Width-to-height ratio of the crop in pixels; 100 marks free mode, in which setScale leaves
     * the full-bitmap crop unchanged.
     */
    public float aspectRatio = 100;
    // Crop area, expressed as fractions of the bitmap size.
    public class CropRect {
        /**
         * Defaults cover the whole bitmap; dragging keeps left + width and top + height within
         * 0..1.
         */
        public float left = 0, top = 0, width = 1, height = 1;
    }
    private boolean showOverlay = true;
    
    private Paint paint = new Paint();
    private float[] srcPoints = new float[4];
    private float[] dstPoints = new float[4];
    private PointF downPoint = new PointF();
    private PointF movePoint = new PointF();
    /**
     * Crop position at touch-down and drag offset, both as bitmap fractions.
     */
    private float cropStartX, cropStartY, dragDeltaX, dragDeltaY;
    private final int modeNone = 0, modeMove = 1;
    private int dragMode = modeNone;
    
    public CutView(Context context) {
        super(context);
    }
    
    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Resets all view state for the new source; decoding waits for onDraw because the view may not
     * be measured yet.
     */
    public void setSource(Object source) {
        this.bitmap = null;
        this.matrix = null;
        this.rotation = 0;
        this.scaleX = 1;
        this.scaleY = 1;
        this.showOverlay = true;
        this.source = source;
        this.cropRect = new CropRect();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Decodes once, and only after layout, since fitting needs the view size.
        if (this.bitmap == null && this.getWidth() > 0 && this.getHeight() > 0) {
            if (source instanceof String) {
                bitmap = BitmapFactory.decodeFile((String) source);
            } else if (source instanceof Integer) {
                bitmap = BitmapFactory.decodeResource(getResources(), (Integer)source);
            } else {
                bitmap = null;
            }
            if (bitmap != null)
            {
                // The view size is the only limit, with no aspect crop or rotation, so the preview
                // is the largest downscaled copy that fits; a smaller image keeps its own size.
                bitmap = BitmapUtils.fitBitmap(bitmap, getWidth(), getHeight(), -1, 0, Bitmap.Config.ARGB_8888);
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
                offsetX = (this.getWidth() - bitmap.getWidth()) / 2;
                offsetY = (this.getHeight() - bitmap.getHeight()) / 2;
                paint.setStrokeJoin(Paint.Join.BEVEL);
                paint.setStrokeCap(Paint.Cap.SQUARE);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
            }
            if (bitmap != null) {
                // Applies the default square crop now that bitmap sizes are known; setScale also
                // clears matrix, which is rebuilt just below.
                setScale(1);
            }
        }
        if (bitmap != null) {
            // Places the preview at its centering offset, then scales and rotates it about its own
            // center in view coordinates.
            if (matrix == null) {
                matrix = new Matrix();
                matrix.postTranslate(offsetX, offsetY);
                matrix.postScale(scaleX, scaleY, offsetX + bitmap.getWidth()/2, offsetY + bitmap.getHeight()/2);
                matrix.postRotate(rotation, offsetX + bitmap.getWidth()/2, offsetY + bitmap.getHeight()/2);
            }
            canvas.drawBitmap(bitmap, matrix, null);

            // Crop corners in bitmap pixels, top-left then bottom-right, mapped to view pixels
            // next.
            srcPoints[0] = bitmapWidth * cropRect.left;
            srcPoints[1] = bitmapHeight * cropRect.top;
            srcPoints[2] = srcPoints[0] + bitmapWidth * cropRect.width;
            srcPoints[3] = srcPoints[1] + bitmapHeight * cropRect.height;
            matrix.mapPoints(dstPoints, srcPoints);
            // Normalises the mapped corners, which rotation or a negative scale can flip, into
            // left, top, right, bottom.
            screenRect = boundsOf(dstPoints);
            if (showOverlay) {
                // Dims everything outside the crop with four semi-transparent black bands: above,
                // left, right and below it.
                paint.setColor(0x88000000);
                canvas.drawRect(0, 0, this.getWidth(), (int) screenRect[1], paint);
                canvas.drawRect(0, (int) screenRect[1], (int) screenRect[0], (int) screenRect[3], paint);
                canvas.drawRect((int) screenRect[2], (int) screenRect[1], this.getWidth(), (int) screenRect[3], paint);
                canvas.drawRect(0, (int) screenRect[3], this.getWidth(), this.getHeight(), paint);

                // Draws an L-shaped 20 px green mark at each crop corner, one horizontal and one
                // vertical stroke per corner.
                paint.setColor(0xFF13EB4B);
                paint.setStrokeWidth(5.0f);
                canvas.drawLine(dstPoints[0], dstPoints[1], screenRect[0] + 20, dstPoints[1], paint);
                canvas.drawLine(dstPoints[0], dstPoints[1], screenRect[0], dstPoints[1] + 20, paint);
                canvas.drawLine(dstPoints[2], dstPoints[1], screenRect[2] - 20, dstPoints[1], paint);
                canvas.drawLine(dstPoints[2], dstPoints[1], screenRect[2], dstPoints[1] + 20, paint);
                canvas.drawLine(dstPoints[0], dstPoints[3], screenRect[0] + 20, dstPoints[3], paint);
                canvas.drawLine(dstPoints[0], dstPoints[3], screenRect[0], dstPoints[3] - 20, paint);
                canvas.drawLine(dstPoints[2], dstPoints[3], screenRect[2] - 20, dstPoints[3], paint);
                canvas.drawLine(dstPoints[2], dstPoints[3], screenRect[2], dstPoints[3] - 20, paint);
            }
        }
    }

    /**
     * Reads two points as x1, y1, x2, y2 and returns their bounding box as left, top, right,
     * bottom; (50, 80, 10, 20) gives (10, 20, 50, 80).
     */
    float[] boundsOf(float[] points) {
        float minX = points[0] > points[2] ? points[2] : points[0];
        float minY = points[1] > points[3] ? points[3] : points[1];
        float maxX = points[0] < points[2] ? points[2] : points[0];
        float maxY = points[1] < points[3] ? points[3] : points[1];
        return new float[]{minX, minY, maxX, maxY};
    }

    private float[] srcCorners = new float[8];
    private float[] dstCorners = new float[8];
    private Matrix inverseMatrix = new Matrix();
    private final float halfScale = 0.5f;
    float touchX=0,touchY=0;
    /**
     * A single-finger drag moves the crop rectangle without resizing it. Returning true keeps MOVE
     * and UP events coming after DOWN; with no bitmap or crop the gesture is declined.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(bitmap == null || cropRect == null) return false;
        switch (event.getPointerCount()){
            case 1:
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        srcCorners[0] = cropRect.left * bitmap.getWidth(); srcCorners[1] = cropRect.top * bitmap.getHeight();
                        srcCorners[2] = (cropRect.left + cropRect.width) * bitmap.getWidth(); srcCorners[3] = cropRect.top * bitmap.getHeight();
                        srcCorners[4] = cropRect.left * bitmap.getWidth(); srcCorners[5] = (cropRect.top + cropRect.height) * bitmap.getHeight();
                        srcCorners[6] = (cropRect.left + cropRect.width) * bitmap.getWidth(); srcCorners[7] = (cropRect.top + cropRect.height) * bitmap.getHeight();
                        matrix.mapPoints(dstCorners, srcCorners);
                        // Inverting the draw matrix maps the touch from view pixels back to
                        // preview pixels, which are then divided by the bitmap size to get the
                        // same fractions as cropRect.
                        inverseMatrix.reset(); matrix.invert(inverseMatrix);
                        srcPoints[0] = event.getX(); srcPoints[1] = event.getY();
                        inverseMatrix.mapPoints(dstPoints, srcPoints);
                        dstPoints[0] = dstPoints[0] / bitmap.getWidth(); dstPoints[1] = dstPoints[1] / bitmap.getHeight();
                        // Saves where the crop started so each MOVE places it from the drag's
                        // start rather than adding up deltas.
                        downPoint.set(dstPoints[0], dstPoints[1]); cropStartX = cropRect.left; cropStartY = cropRect.top;
                        // Start dragging only when the touch lands inside the crop area
                        if (dstPoints[0] >= cropRect.left && dstPoints[1] >= cropRect.top && dstPoints[0] <= cropRect.left + cropRect.width && dstPoints[1] <= cropRect.top + cropRect.height) {
                            dragMode = modeMove;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Recomputes the inverse because matrix may have been replaced since DOWN.
                        inverseMatrix.reset();
                        matrix.invert(inverseMatrix);
                        srcPoints[0] = event.getX();
                        srcPoints[1] = event.getY();
                        inverseMatrix.mapPoints(dstPoints, srcPoints);
                        dstPoints[0] = dstPoints[0] / bitmap.getWidth();
                        dstPoints[1] = dstPoints[1] / bitmap.getHeight();
                        movePoint.set(dstPoints[0], dstPoints[1]);
                        dragDeltaX = movePoint.x - downPoint.x;
                        dragDeltaY = movePoint.y - downPoint.y;
                        if (dragMode == modeMove) {
                            cropRect.left = cropStartX + dragDeltaX;
                            cropRect.top = cropStartY + dragDeltaY;

                            // Clamps the crop inside the bitmap: left within 0..1 - width and top
                            // within 0..1 - height; with width 0.75, a drag to left 0.4 ends at
                            // 0.25.
                            if(cropRect.left <= 0)
                                cropRect.left=0;
                            if(cropRect.top <= 0)
                                cropRect.top=0;
                            if(cropRect.left + cropRect.width >= 1)
                                cropRect.left = 1 - cropRect.width;
                            if(cropRect.top + cropRect.height >= 1)
                                cropRect.top = 1 - cropRect.height;
                        }
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Ends the drag; later moves change nothing until a DOWN lands inside the
                        // crop again.
                        dragMode = modeNone;
                        invalidate();
                        break;
                }
                break;
            // Two-finger gestures are consumed but change nothing.
            case 2:
                event.getAction();
                break;
        }
        
        return true;
    }
    
    /**
     * Switches to free mode and forces a matrix rebuild; the current crop rectangle stays as it
     * is.
     */
    public void setFree() {
        aspectRatio = 100;
        this.matrix = null;
        this.invalidate();
    }
    
    /**
     * Resets the crop to the whole bitmap, keeps one side at 1 (width for portrait or square
     * bitmaps, height for landscape) and derives the other so the crop has ratio j in pixels, or
     * 1/j under a quarter-turn rotation. A 1080x1440 preview with j = 1 gives height 1080 / 1 /
     * 1440 = 0.75, a 1080x1080 pixel crop. Unlike setScale16_9, the derived side is not capped at
     * 1.
     */
    public void setScale(float j) {
        this.cropRect = new CropRect();
        
        if (this.rotation % 180 != 0) {
            aspectRatio = ( 1.0f / j);
            if(bitmap.getWidth() <= bitmap.getHeight()){
                this.cropRect.width = 1;
            }else{
                this.cropRect.height = 1;
            }
        } else {
            aspectRatio = ( j);
            if(bitmap.getWidth() <= bitmap.getHeight()){
                this.cropRect.width = 1;
            }else{
                this.cropRect.height = 1;
            }
        }

        this.showOverlay = true;

        // Free mode keeps the whole bitmap as the crop.
        if(aspectRatio != 100)
        {
            if(bitmap.getWidth() <= bitmap.getHeight()){
                this.cropRect.height = cropRect.width * bitmap.getWidth() / aspectRatio / bitmap.getHeight();
                maxAspectFactor = (0.5f * bitmap.getWidth()) / aspectRatio / bitmap.getHeight();
            }else{
                this.cropRect.width = cropRect.height * bitmap.getHeight() * aspectRatio / bitmap.getWidth();
            }
        }
        this.matrix = null;

        this.invalidate();
    }
    private float maxAspectFactor;
    /**
     * Like setScale, but when the derived side would pass 1 it is pinned at 1 and the other side
     * is derived from it, keeping the crop inside the bitmap. A 1920x1080 preview with j = 1.78
     * gives width 1080 * 1.78 / 1920 ≈ 1.001, so width becomes 1 and height 1920 / 1.78 / 1080 ≈
     * 0.999.
     */
    public void setScale16_9(float j) {
        this.cropRect = new CropRect();

        if (this.rotation % 180 != 0) {
            aspectRatio = ( 1.0f / j);
            if(bitmap.getWidth() <= bitmap.getHeight()){
                this.cropRect.width = 1;
            }else{
                this.cropRect.height = 1;
            }
        } else {
            aspectRatio = ( j);
            if(bitmap.getWidth() <= bitmap.getHeight()){
                this.cropRect.width = 1;
            }else{
                this.cropRect.height = 1;
            }
        }

        this.showOverlay = true;

        if(aspectRatio != 100)
        {
            if(bitmap.getWidth() <= bitmap.getHeight()){
                this.cropRect.height = cropRect.width * bitmap.getWidth() / aspectRatio / bitmap.getHeight();
                maxAspectFactor = (0.5f * bitmap.getWidth()) / aspectRatio / bitmap.getHeight();
                if(this.cropRect.height > 1)
                {
                    this.cropRect.height = 1;
                    this.cropRect.width = cropRect.height * bitmap.getHeight() * aspectRatio / bitmap.getWidth();
                }
            }else{
                this.cropRect.width = cropRect.height * bitmap.getHeight() * aspectRatio / bitmap.getWidth();
                if(this.cropRect.width > 1)
                {
                    this.cropRect.width = 1;
                    this.cropRect.height = cropRect.width * bitmap.getWidth() / aspectRatio / bitmap.getHeight();
                    maxAspectFactor = (0.5f * bitmap.getWidth()) / aspectRatio / bitmap.getHeight();
                }
            }
        }
        this.matrix = null;

        this.invalidate();
    }

    /**
     * Re-decodes the source at full size and applies the fractional crop to it, so the result has
     * the original's resolution, not the preview's. A 3000x4000 original with top 0.125 and height
     * 0.75 yields a 3000x3000 crop starting 500 px down. Returns null while no preview exists.
     */
    public Bitmap getCroppedBitmap(){
        if(bitmap == null) return null;
        Bitmap oldBitmap = null;

        if (source instanceof String) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            oldBitmap = BitmapFactory.decodeFile((String) source, options);
            options.inSampleSize = 1;
        } else if (source instanceof Integer) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            oldBitmap = BitmapFactory.decodeResource(getResources(), (Integer)source, options);
            options.inSampleSize = 1;
        } else {
            oldBitmap = null;
        }

        int left = (int) (oldBitmap.getWidth() * cropRect.left);
        int top = (int) (oldBitmap.getHeight() * cropRect.top);
        int width = (int) (oldBitmap.getWidth() * cropRect.width);
        int height = (int) (oldBitmap.getHeight() * cropRect.height);
        Bitmap resultBitmap;
        // A quarter-turn rotation swaps the output's sides.
        if (rotation % 180 != 0) {
            resultBitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
        }else{
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Matrix matrix = new Matrix();
        // Moves the crop's top-left to the origin, then rotates about the crop's center.
        matrix.postTranslate(-left, -top);
        matrix.postRotate(rotation, width/2f, height/2f);
        // Mirrors the result the same way the view does; under a quarter turn an extra half turn
        // is added, and a second one cancels it when both axes are mirrored.
        if (scaleX < 0 || scaleY < 0) {
            matrix.postScale(scaleX, scaleY, width/2f , height/2f);
            if (rotation % 180 != 0) {
                matrix.postRotate(180, width/2f , height/2f);
                if (scaleX < 0 && scaleY < 0) {
                    matrix.postRotate(180, width/2f , height/2f);
                }
            }
        }
        // After a quarter turn the content is centered on (width/2, height/2) while the output's
        // center is (height/2, width/2); this shift moves it there.
        if (rotation % 180 != 0) {
            matrix.postTranslate(height/2f -width/2f, width/2f -height/2f);
        }
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(oldBitmap, matrix, null);
        return resultBitmap;
    }

}
