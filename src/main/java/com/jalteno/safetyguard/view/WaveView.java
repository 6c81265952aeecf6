/*
 * Paints a translucent white sine wave whose mean line rises from the bottom as the progress goes
 * from 0 to 100, and fills the area beneath it.
 */
package com.jalteno.safetyguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波视图：a wave that fills the view from the bottom up to the progress, in percent.
 */
public class WaveView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progress = 0;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.argb(0x80, 0xff, 0xff, 0xff));
        wavePaint.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int progress) {
        // Clamps to the range 0 to 100, so 150 draws as full and -5 as empty.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Example: with a height of 400 and a progress of 25, the mean line sits at y 300, a
        // quarter of the way up.
        float level = height * (100 - progress) / 100f;
        // The crest is a fortieth of the height, 10 px for a height of 400, so full and empty
        // levels still show a wave.
        float amplitude = height / 40f;
        wavePath.reset();
        wavePath.moveTo(0, height);
        wavePath.lineTo(0, level);
        // One full sine period across the width.
        for (int x = 0; x <= width; x += 4) {
            // Points fall every 4 px. When the width is not a multiple of 4, the last point falls
            // short of the right edge, and the line to the bottom-right corner closes the gap.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width));
        }
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
