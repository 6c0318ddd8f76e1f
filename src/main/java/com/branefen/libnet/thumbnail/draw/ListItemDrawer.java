/*
 * Draws one thumbnail cell per FileItem onto a Canvas at a given offset. The bitmap comes from
 * ThumbnailManager, scaled to fill the cell; if none is available, the default bitmap is centred
 * in the cell instead. The selected index is then outlined with the shared stroke paint.
 */
package com.branefen.libnet.thumbnail.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;

import com.branefen.commonres.collection.FileItem;
import com.branefen.commonres.util.BitmapUtils;
import com.branefen.libnet.thumbnail.manager.ThumbnailManager;

import java.util.ArrayList;

public class ListItemDrawer extends AbstractItemDrawer {

    private Bitmap currentBitmap;
    private Bitmap defaultBitmap;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    private Handler handler;

    private ArrayList<FileItem> items;

    private Context context;


    public ListItemDrawer(Context context, int width, int height) {
        super(width, height);
        this.context = context;
        initPaint();
    }

    public Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }

    public void setDefaultBitmap(Bitmap defaultBitmap) {
        this.defaultBitmap = defaultBitmap;
    }

    /**
     * One Paint is used for both the bitmap draws and the selection outline; its 3-pixel stroke
     * style only affects drawRect.
     */
    void initPaint() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20.0f);

        paint.setColor(Color.rgb(0, 153, 204));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
    }

    /**
     * Returns zero when setItems was never called or was given null.
     */
    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Expects setItems to have been called with a list containing index; the list is read without
     * a null check.
     */
    @Override
    public void drawItem(int index, Canvas canvas,
                  float x, float y, float viewWidth, float viewHeight) {

        final int pos = selectedPosition;

        String imageSource = items.get(index).getSource();
        String path = items.get(index).getPath();
        // Any source that starts with "http", including "https", is loaded with mode 2; every
        // other source uses mode 3.
        if (imageSource.startsWith("http")) {
            currentBitmap = ThumbnailManager.getInstance().loadBitmap(imageSource, path, 2);
        } else {
            currentBitmap = ThumbnailManager.getInstance().loadBitmap(imageSource, path, 3);
        }

        // A null result or the shared empty bitmap counts as missing; a real bitmap is stretched
        // over the whole width by height cell.
        if (null != currentBitmap && !currentBitmap.equals(BitmapUtils.emptyBitmap)) {
            srcRect.set(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            dstRect.set(0 + x, 0 + y,
                    width + x, height + y);
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
        } else {
            // Requires setDefaultBitmap to have been called. Centring uses integer division: with
            // a width of 200 and an 80-pixel bitmap, it is drawn at x + 60.
            currentBitmap = defaultBitmap;
            canvas.drawBitmap(currentBitmap, 0 + x + (width - currentBitmap.getWidth()) / 2, 0 + y + (height - currentBitmap.getHeight()) / 2, paint);
        }
        // The outline is inset by 1 pixel at the top and left and by 2 pixels at the right and
        // bottom, so it stays just inside the cell.
        if (selectedPosition == index) {
            canvas.drawRect(new RectF(1 + x, 1 + y,
                    width - 2 + x, height - 2 + y), paint);
        }
    }
}
