/*
 * Button whose background is drawn in code as a left-pointing tab: a small triangle at the left
 * edge joined to a rounded rectangle, with up to three gray arcs nested around a shared center.
 * Each background rebuild creates two ShapeDrawables that both draw through drawArrow, one in the
 * normal color and one in the pressed color. These are wrapped in a StateListDrawable that chooses
 * between them by button state. setLevel rebuilds that background for a new arc count and queues a
 * redraw.
 */
package com.pgyersdk.feedback.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.widget.Button;
import com.pgyersdk.utils.DisplayUtil;

public class BackArrowButton extends Button{
    
    private Context context;
    
    private ShapeDrawable normalDrawable;
    private Shape normalShape;
    private ShapeDrawable pressedDrawable;
    private Shape pressedShape;
    
    /**
     * Both strings go to Color.parseColor on every draw, so a value it cannot parse would throw
     * IllegalArgumentException while drawing.
     */
    private String normalColor = "#f2f2f2";
    private String pressedColor = "#e0e0e0";
    
    public BackArrowButton(Context context) {
        super(context);
        this.context = context;
        setPadding(DisplayUtil.dpToPx(context, 20), 0, 0, 0);
        // Starts at level 3, so all three arcs show until setLevel is called.
        setBackground(3);
        setTextSize(16);
        // This call sets all four padding values, so the button ends with 10dp of right padding
        // and none on the left.
        setPadding(0, 0, DisplayUtil.dpToPx(context, 10), 0);
    }
    
    /**
     * The drawables are rebuilt rather than changed in place because each Shape captures its level
     * when created; postInvalidate may be called from a non-UI thread.
     */
    public void setLevel(int level) {
        setBackground(level);
        postInvalidate();
    }
    
    private void drawArrow(Context context, Canvas canvas, String color, int level) {
        Paint paint = new Paint();
        Path path = new Path();
        // The triangle's tip is at x = 0 on the vertical middle, and its 8dp-high base (4dp above
        // and below) sits at x = 10dp, where the rounded body begins.
        path.moveTo(0, getHeight() / 2);
        path.lineTo(DisplayUtil.dpToPx(context, 10), getHeight() / 2 - DisplayUtil.dpToPx(context, 4));
        path.lineTo(DisplayUtil.dpToPx(context, 10), getHeight() / 2 + DisplayUtil.dpToPx(context, 4));
        path.lineTo(0, getHeight() / 2);
        path.close();
        paint.setColor(Color.parseColor(color));
        canvas.drawPath(path, paint);
        // The body runs from 10dp to the full width with 5dp corner radii and uses the triangle's
        // paint, so both parts share one fill color.
        canvas.drawRoundRect(new RectF(DisplayUtil.dpToPx(context, 10), 0, getWidth(), getHeight()), 
                DisplayUtil.dpToPx(context, 5), DisplayUtil.dpToPx(context, 5), paint);
        
        Paint arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Style.STROKE);
        arcPaint.setStrokeWidth(2);
        arcPaint.setColor(Color.GRAY);
        // All arc rectangles share the center ((height - 2*baseOff)/2, height/2); the outer one is
        // a square of side height - 2*baseOff, and the middle and inner ones are inset 4dp and 8dp
        // on every side. Example with 1dp as 1px and height 40: outer (0,5,30,35) has radius 15,
        // middle radius 11, inner radius 7.
        int baseOff = DisplayUtil.dpToPx(context, 5);
        // Levels are cumulative: level 2 draws the inner and middle arcs, 0 or less draws none,
        // and anything above 3 draws the same as 3.
        if(level>=1) {
            RectF innerArc = new RectF(DisplayUtil.dpToPx(context, 8), baseOff + DisplayUtil.dpToPx(context, 8),
                    getHeight() - 2 * baseOff -DisplayUtil.dpToPx(context, 8),
                    getHeight() - baseOff -DisplayUtil.dpToPx(context, 8));
            // Start -30 with sweep 60 covers 30 degrees either side of 3 o'clock, so each arc
            // opens to the right; useCenter false strokes only the curve.
            canvas.drawArc(innerArc, -30, 60, false, arcPaint);
        }
        if(level>=2) {
            RectF middleArc = new RectF(DisplayUtil.dpToPx(context, 4), baseOff + DisplayUtil.dpToPx(context, 4),
                    getHeight() - 2 * baseOff -DisplayUtil.dpToPx(context, 4),
                    getHeight() - baseOff -DisplayUtil.dpToPx(context, 4));
            canvas.drawArc(middleArc, -30, 60, false, arcPaint);
        }
        if(level>=3) {
            RectF outerArc = new RectF(0, baseOff,
                    getHeight() - 2 * baseOff,
                    getHeight() - baseOff);
            canvas.drawArc(outerArc, -30, 60, false, arcPaint);
        }
    }
    
    private void setBackground(final int level) {
        normalShape = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                drawArrow(context, canvas, normalColor, level);
            }
        };
        normalDrawable = new ShapeDrawable(normalShape);
        normalDrawable.getPaint().setColor(Color.parseColor(normalColor));
        normalDrawable.getPaint().setStyle(Style.FILL_AND_STROKE);

        pressedShape = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                drawArrow(context, canvas, pressedColor, level);
            }
        };
        pressedDrawable = new ShapeDrawable(pressedShape);
        pressedDrawable.getPaint().setColor(Color.parseColor(pressedColor));
        pressedDrawable.getPaint().setStyle(Style.FILL_AND_STROKE);
        // Pressed and focused states show the pressed drawable; the default and window-focused
        // states show the normal one.
        setBackgroundDrawable(createStateDrawable(context, normalDrawable, pressedDrawable, pressedDrawable,
                normalDrawable));
    }
    
    /**
     * StateListDrawable uses the first entry whose required states all match, so order matters:
     * pressed-and-enabled is tested before focused, and the empty set added last matches any state
     * as the fallback. An enabled, focused, unpressed view skips entry one and gets
     * onFocusDrawable from entry two.
     */
    public static StateListDrawable createStateDrawable(Context context, Drawable defDrawable,
            Drawable pressDrawable, Drawable onFocusDrawable,
            Drawable onWindowFocusNoFocusDrawable) {

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, pressDrawable);
        listDrawable.addState(new int[] { android.R.attr.state_enabled,
                android.R.attr.state_focused }, onFocusDrawable);
        listDrawable.addState(new int[] { android.R.attr.state_enabled },
                defDrawable);
        listDrawable.addState(new int[] { android.R.attr.state_focused },
                onFocusDrawable);
        listDrawable.addState(new int[] { android.R.attr.state_window_focused },
                onWindowFocusNoFocusDrawable);
        listDrawable.addState(new int[] {}, defDrawable);

        return listDrawable;
    }
}
