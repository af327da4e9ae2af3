/*
 * Draws an unfilled green rectangle centred in its bounds to mark the area read in picklist mode.
 */
package com.example.zin.owal_dano_mobile.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// 카메라 미리보기 위의 선택 영역 상자 (picklist 모드: 상자 안의 바코드만 읽음)
public class PicklistView extends View {

    private final Paint paint = new Paint();

    public PicklistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The box spans half the view's width and a quarter of its height: an 800x1200 view gets
        // corners (200,450) and (600,750).
        float width = getWidth() / 4f;
        float height = getHeight() / 8f;
        canvas.drawRect(getWidth() / 2f - width, getHeight() / 2f - height,
                getWidth() / 2f + width, getHeight() / 2f + height, paint);
    }
}
