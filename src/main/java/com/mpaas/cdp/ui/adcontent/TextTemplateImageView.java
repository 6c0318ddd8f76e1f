/*
 * Draws styled text runs on top of the image this view shows. onSizeChanged stores the view's
 * size, and onDraw then places each DrawItem at a fraction of that size. Each item's text pieces
 * are drawn left to right, and each piece starts where the measured width of the one before it
 * ended.
 */
package com.mpaas.cdp.ui.adcontent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import com.alipay.multimedia.widget.APMGifView;
import com.mpaas.cdp.biz.model.DrawItem;
import com.mpaas.cdp.impl.AdContent;
import com.mpaas.cdp.util.AdLog;

import java.util.List;

public class TextTemplateImageView extends APMGifView{
	private List<DrawItem> drawTask;
	private int bitmapWidth;
	private int bitmapHeight;

	public TextTemplateImageView(Context context, List<DrawItem> drawTask) {
		super(context);
		this.drawTask = drawTask;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// onDraw reads these sizes. They stay 0 until the first size change, so any text drawn
		// before then lands at the origin.
		this.bitmapWidth = w;
		this.bitmapHeight = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawTask == null) {
			return;
		}
		try {
			TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			for (DrawItem drawItem : drawTask) {
				if (drawItem == null || drawItem.textInfos == null) {
					continue;
				}
				
				// x and y are fractions of the view size. For example, a width of 300 with x of
				// 0.5 gives an xStart of 150.
				int xStart = (int) (this.bitmapWidth * drawItem.x) ;
				int baselineY = (int) (this.bitmapHeight * drawItem.y);
				
				for (DrawItem.TextInfo textInfo : drawItem.textInfos) {
					textPaint.setFakeBoldText(textInfo.bold);
					textPaint.setTextSize(AdContent.dip2px(this.getContext(), textInfo.size / 3));
					textPaint.setColor(Color.parseColor(textInfo.color));
					// Moves the baseline up by the font's bottom metric, so descenders end at
					// baselineY and don't hang below it.
					int ytemp =  (int) (baselineY - Math.abs(textPaint.getFontMetrics().bottom));
					canvas.drawText(textInfo.text, xStart, ytemp, textPaint);
					// The next piece starts right after this one, so pieces with different sizes
					// or colours join into one line.
					xStart += textPaint.measureText(textInfo.text);
				}
				
			}
		} catch (Exception e) {
			// An exception from any piece, such as an unparsable colour string, stops the rest of
			// this frame's drawing and is only logged.
			AdLog.e("TextTemplateImageView onDraw ", e);
		}
	}
}
