/*
 * Draws a red plus sign centred in its own bounds over the camera preview.
 */
package com.example.zin.owal_dano_mobile.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// 카메라 미리보기 위의 조준선 (일반 모드)
public class CrosshairsView extends View {

    private final Paint paint = new Paint();

    public CrosshairsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // Each arm reaches an eighth of the shorter side from the centre: an 800x1200 view has its
        // centre at (400,600), with lines from 300 to 500 across and 500 to 700 down.
        float size = Math.min(getWidth(), getHeight()) / 8f;
        canvas.drawLine(x - size, y, x + size, y, paint);
        canvas.drawLine(x, y - size, x, y + size, paint);
    }
}
