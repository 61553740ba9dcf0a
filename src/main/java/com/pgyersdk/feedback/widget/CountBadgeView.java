/*
 * Custom view that paints a translucent rounded panel holding either a large number or a line
 * figure with up to seven level bars, plus a caption along the bottom. update stores the mode and
 * count that onDraw reads and queues a redraw. Mode -1 selects the number; any other mode selects
 * the figure with that many bars. The density name is read once at construction and only picks the
 * caption's text size.
 */
package com.pgyersdk.feedback.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.view.View;
import com.pgyersdk.strings.StringLookup;
import com.pgyersdk.device.DensityInfo;
import com.pgyersdk.utils.DisplayUtil;

public class CountBadgeView extends View{
    
    private Context context;
    private String density;
    /**
     * -1 shows count as text; any other value draws the figure with min(mode, 7) bars, none when
     * mode is 0 or below.
     */
    private int mode = 0;
    /**
     * Read only when mode is -1.
     */
    private int count = 10;
    
    public CountBadgeView(Context context) {
        super(context);
        this.context = context;
        density = DensityInfo.getDensityName(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint framePaint = new Paint();
        // ARGB with alpha 0x5f over black gives a partly transparent dark backdrop.
        framePaint.setColor(Color.parseColor("#5f000000"));

        Paint linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Style.STROKE);
        linePaint.setStrokeWidth(2);
        linePaint.setAntiAlias(true);
        
        // These serve below as positions, not sizes: offset is the head's top edge, ballWidth its
        // left edge and ballHeight the left edge of the cradle arc.
        int offset = DisplayUtil.dpToPx(context, 15);
        int ballWidth = DisplayUtil.dpToPx(context, 18);
        int ballHeight = DisplayUtil.dpToPx(context, 13);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), DisplayUtil.dpToPx(context, 10), DisplayUtil.dpToPx(context, 10), framePaint);

        if(mode == -1) {
            String num = "" + count;
            // Zero or negative counts display as 0 and the field is reset to 0, so this draw pass
            // also changes state.
            if(count<=0) {
                num = "0";
                count = 0;
            }
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            // 80 is in raw pixels, not scaled by density like the other measurements here.
            textPaint.setTextSize(80);
            float textWidth = textPaint.measureText(num);
            FontMetrics mFontMetrics = textPaint.getFontMetrics();
            float textHeight = mFontMetrics.bottom - mFontMetrics.top;
            // (height - textHeight)/2 is the gap around a vertically centered text box;
            // subtracting the descent from that box's lower edge gives its baseline, and the extra
            // 5dp lifts the number above center.
            float baseline = getHeight() - (getHeight() - textHeight) / 2 - mFontMetrics.bottom - DisplayUtil.dpToPx(context, 5);
            canvas.drawText(num, (getWidth() - textWidth) / 2, baseline, textPaint);
        } else {
            Paint ballPainting = new Paint();
            ballPainting.setColor(Color.WHITE);
            ballPainting.setStyle(Style.FILL_AND_STROKE);
            ballPainting.setStrokeWidth(2);
            ballPainting.setAntiAlias(true);
            // Head, cradle arc and stem share the center line x = 23dp: the head spans 18dp to
            // 28dp, the arc rectangle 13dp to 33dp, and the stem is drawn at 23dp.
            RectF headRect = new RectF(ballWidth, offset, ballWidth + DisplayUtil.dpToPx(context, 10),
                    offset + DisplayUtil.dpToPx(context, 24));
            canvas.drawRoundRect(headRect, DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5), ballPainting);
            
            RectF cradleRect = new RectF(ballHeight, DisplayUtil.dpToPx(context, 25), 
                    ballHeight + DisplayUtil.dpToPx(context, 20), DisplayUtil.dpToPx(context, 45));
            // Start 0 with sweep 180 runs clockwise from 3 o'clock through 6 o'clock, stroking
            // only the lower half; its lowest point at y = 45dp is where the stem begins.
            canvas.drawArc(cradleRect, 0, 180, false, linePaint);
            
            canvas.drawLine(DisplayUtil.dpToPx(context, 23), DisplayUtil.dpToPx(context, 45), DisplayUtil.dpToPx(context, 23), DisplayUtil.dpToPx(context, 53), linePaint);
            canvas.drawLine(DisplayUtil.dpToPx(context, 18), DisplayUtil.dpToPx(context, 53), DisplayUtil.dpToPx(context, 28), DisplayUtil.dpToPx(context, 53), linePaint);

            // one bar per level, each higher and longer than the previous
            int startY = DisplayUtil.dpToPx(context, 6);
            // Bar k (1 to 7) starts at x = 40dp, sits (k-1)*startY above 53dp and ends
            // (k-1)*startX past 45dp. For mode 3 the bars lie at 53, 47 and 41dp, with lengths 5,
            // 7.5 and 10dp, each step rounded to whole pixels by dpToPx.
            int startX = DisplayUtil.dpToPx(context, 2.5f);
            int xOffset = DisplayUtil.dpToPx(context, 5);
            // The checks are cumulative, so any mode of 7 or more draws the same seven bars.
            if(mode>=1)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53), DisplayUtil.dpToPx(context, 40)+xOffset, DisplayUtil.dpToPx(context, 53), linePaint);
            if(mode>=2)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53)-startY, DisplayUtil.dpToPx(context, 40)+startX+xOffset, DisplayUtil.dpToPx(context, 53)-startY, linePaint);
            if(mode>=3)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53) - 2 * startY, DisplayUtil.dpToPx(context, 40) + 2 * startX+xOffset,
                        DisplayUtil.dpToPx(context, 53) - 2 * startY, linePaint);
            if(mode>=4)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53) - 3 * startY, DisplayUtil.dpToPx(context, 40) + 3 * startX+xOffset, 
                        DisplayUtil.dpToPx(context, 53) - 3 * startY, linePaint);
            if(mode>=5)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53) - 4 * startY, DisplayUtil.dpToPx(context, 40) + 4 * startX+xOffset, 
                        DisplayUtil.dpToPx(context, 53) - 4 * startY, linePaint);
            if(mode>=6)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53) - 5 * startY, DisplayUtil.dpToPx(context, 40) + 5 * startX+xOffset, 
                        DisplayUtil.dpToPx(context, 53) - 5 * startY, linePaint);
            if(mode>=7)
                canvas.drawLine(DisplayUtil.dpToPx(context, 35)+xOffset, DisplayUtil.dpToPx(context, 53) - 6 * startY, DisplayUtil.dpToPx(context, 40) + 6 * startX+xOffset,
                        DisplayUtil.dpToPx(context, 53) - 6 * startY, linePaint);
        }
        Paint captionPaint = new Paint();
        captionPaint.setColor(Color.WHITE);
        // Sizes are raw pixels chosen by density name; any other name, including null, gets 17.
        if("mdpi".equals(density)) {
            captionPaint.setTextSize(13);
        } else if("hdpi".equals(density)) {
            captionPaint.setTextSize(14);
        } else {
            captionPaint.setTextSize(17);
        }
        String caption = StringLookup.get(1076);
        float captionWidth = captionPaint.measureText(caption);
        FontMetrics captionMetrics = captionPaint.getFontMetrics();
        float captionHeight = captionMetrics.bottom - captionMetrics.top;
        // With FontMetrics top negative, the text box's lower edge lands at height + top + 2dp, so
        // the caption ends about one ascent above the bottom edge.
        float captionBaseline = getHeight() - captionHeight + DisplayUtil.dpToPx(context, 2);
        canvas.drawText(caption, (getWidth() - captionWidth) / 2, captionBaseline, captionPaint);
    }
    
    /**
     * Values are stored without validation; postInvalidate works from any thread, and onDraw later
     * uses whatever values are current then.
     */
    public void update(int mode, int count) {
        this.mode = mode;
        this.count = count;
        postInvalidate();
    }
    
}
