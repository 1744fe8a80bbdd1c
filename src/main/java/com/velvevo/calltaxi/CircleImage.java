/*
 * Image view that clips its drawing to a rounded rectangle covering its full bounds before the
 * normal image drawing runs.
 */
package com.velvevo.calltaxi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImage extends AppCompatImageView
{
    /**
     * Corner radius in pixels; because it is static, changing it affects every instance on its
     * next draw.
     */
    public static float radius =18.0f;
    public CircleImage(Context context) {
        super(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        Path savePath= new Path();
        RectF rectF=new RectF(0,0,this.getWidth(),this.getHeight());
        savePath.addRoundRect(rectF,radius,radius, Path.Direction.CW);
        // The clip must be applied before super.onDraw so that the image is drawn inside it.
        canvas.clipPath(savePath);
        super.onDraw(canvas);


    }
}
