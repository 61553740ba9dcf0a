/*
 * Checks what two widgets draw by running their draw on a Recorder canvas that counts arcs and
 * lines and keeps the drawn texts and the colour of the last path, rather than reading pixels.
 * BackArrowButton is checked for one arc per level and for its pressed colour; CountBadgeView for
 * a count text, or a microphone with level lines.
 */
package com.pgyersdk.feedback.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /** A canvas that keeps what a widget draws on it. */
    static class Recorder extends Canvas {
        int arcs;
        int lines;
        /**
         * The paint colour of the last drawPath call; the tests read it as the colour of the
         * button's bubble.
         */
        int bubbleColor;
        List<String> texts = new ArrayList<>();

        Recorder() {
            // A real 300x300 bitmap backs the canvas; only the four overridden calls are
            // intercepted, and any other drawing still goes to the bitmap.
            super(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // None of the overrides call super, so these shapes are only counted, never drawn.
            arcs++;
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            lines++;
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            bubbleColor = paint.getColor();
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }
    }

    private static Recorder draw(View view) {
        // A view that was never laid out has zero width and height, so each draw first gives it a
        // 200x120 frame.
        view.layout(0, 0, 200, 120);
        Recorder canvas = new Recorder();
        // A fresh Recorder for each call keeps the counts to a single draw.
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void bubbleButtonDrawsOneArcPerLevelAndPressedColour() {
        BackArrowButton button = new BackArrowButton(RuntimeEnvironment.getApplication());
        // Before any setLevel the button draws three arcs, the same as level 3.
        assertEquals(3, draw(button).arcs);
        // Each level from 0 to 3 draws exactly that many arcs, so level 0 draws none.
        for (int level = 0; level <= 3; level++) {
            button.setLevel(level);
            assertEquals(level, draw(button).arcs);
        }
        // Unpressed, the last path is painted #f2f2f2; after setPressed(true) the next draw paints
        // it #e0e0e0.
        assertEquals(Color.parseColor("#f2f2f2"), draw(button).bubbleColor);
        button.setPressed(true);
        assertEquals(Color.parseColor("#e0e0e0"), draw(button).bubbleColor);
    }

    @Test
    public void badgeDrawsCountOrMicrophoneLevels() {
        CountBadgeView badge = new CountBadgeView(RuntimeEnvironment.getApplication());
        // A first argument of -1 gives the count face: the second argument is drawn as text, with
        // no lines.
        badge.update(-1, 7);
        Recorder count = draw(badge);
        assertTrue(count.texts.contains("7"));
        assertEquals(0, count.lines);
        // A negative count is drawn as 0.
        badge.update(-1, -4);
        assertTrue(draw(badge).texts.contains("0"));

        // A first argument of 0 or more switches to the microphone: two lines and one arc for its
        // shape, and one text, StringLookup's for 1076, which StringLookup gives as the number
        // itself.
        badge.update(0, 7);
        Recorder microphone = draw(badge);
        assertEquals(2, microphone.lines);
        assertEquals(1, microphone.arcs);
        assertEquals("[1076]", microphone.texts.toString());
        badge.update(3, 7);
        // Each level adds one line to the microphone's two, so 3 gives 5 lines; level 9 adds only
        // 7.
        assertEquals(2 + 3, draw(badge).lines);
        badge.update(9, 7);
        assertEquals(2 + 7, draw(badge).lines);
    }
}
