/*
 * Draws everything in onDraw. The two setters only change the icon or the paint colour and call
 * invalidate(), so each change shows on the next frame. The disc is the largest circle that fits
 * the view, with the icon centred over it.
 */
package com.priretia.app.beourguest.FloatinButton_Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round floating button of the menu screen: a filled circle in the fab colour with the icon drawn
 * centred inside it.
 */
public class FloatingActionButton extends View {

    private Paint paint;
    private Drawable fabIcon;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setFabIcon(Drawable fabIcon) {
        this.fabIcon = fabIcon;
        invalidate();
    }

    public void setFabColor(int fabColor) {
        paint.setColor(fabColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The radius is the smaller half-dimension. In a 120 by 80 view the disc is centred at
        // (60, 40) with radius 40 and touches the top and bottom edges.
        canvas.drawCircle(centerX, centerY, Math.min(centerX, centerY), paint);

        if (fabIcon != null) {
            // An icon with no intrinsic size, which reports -1, is drawn at half the view's width
            // and height.
            int iconWidth = fabIcon.getIntrinsicWidth() > 0 ? fabIcon.getIntrinsicWidth() : getWidth() / 2;
            int iconHeight = fabIcon.getIntrinsicHeight() > 0 ? fabIcon.getIntrinsicHeight() : getHeight() / 2;
            // Integer halves of the spare space centre the icon: a 100 px view and a 24 px icon
            // give left 38, and an odd remainder rounds down.
            int left = (getWidth() - iconWidth) / 2;
            int top = (getHeight() - iconHeight) / 2;
            fabIcon.setBounds(left, top, left + iconWidth, top + iconHeight);
            fabIcon.draw(canvas);
        }
    }
}
