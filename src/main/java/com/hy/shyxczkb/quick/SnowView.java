/*
 * Animates the snow by keeping each flake's position and motion in flakes. onSizeChanged scatters
 * all flakes over the new size. Each onDraw then paints them, moves each one step and posts the
 * next frame while the view is still shown.
 */
package com.hy.shyxczkb.quick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

/**
 * A transparent view on which white flakes fall and drift a little, frame after frame, for as long
 * as it is shown. A flake that leaves the bottom comes back at the top.
 */
public class SnowView extends View {

    private static final int FLAKE_COUNT = 60;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // x, y, radius, fall speed and drift of each flake, in pixels and pixels per frame.
    private final float[][] flakes = new float[FLAKE_COUNT][5];

    public SnowView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (float[] flake : flakes) {
            // Each flake starts at a random height over the whole view, so the snow fills the
            // screen at once instead of starting from the top.
            reset(flake, w, random.nextFloat() * h);
        }
    }

    /**
     * Sizes scale with screen density: radius 1.5 to 4 dp, fall 1 to 3 dp per frame, and drift
     * -0.5 to 0.5 dp per frame. With density 2 and nextFloat 0.5, the radius is (1.5 + 1.25) × 2 =
     * 5.5 px.
     */
    private void reset(float[] flake, int width, float y) {
        float density = getResources().getDisplayMetrics().density;
        flake[0] = random.nextFloat() * width;
        flake[1] = y;
        flake[2] = (1.5f + random.nextFloat() * 2.5f) * density;
        flake[3] = (1f + random.nextFloat() * 2f) * density;
        flake[4] = (random.nextFloat() - 0.5f) * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        for (float[] flake : flakes) {
            canvas.drawCircle(flake[0], flake[1], flake[2], paint);
            flake[0] += flake[4];
            flake[1] += flake[3];
            if (flake[1] - flake[2] > height) {
                // The flake restarts one radius above the top edge, so it slides into view instead
                // of popping in.
                reset(flake, width, -flake[2]);
            } else if (flake[0] < 0) {
                flake[0] += width;
            } else if (flake[0] > width) {
                flake[0] -= width;
            }
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
