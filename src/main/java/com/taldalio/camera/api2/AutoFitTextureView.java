/*
 * A TextureView that, once given a width-to-height ratio, shrinks one measured side so the view
 * keeps that ratio inside the size its parent offers. Until setAspectRatio gets two non-zero
 * values, it measures like a plain TextureView.
 */
package com.taldalio.camera.api2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that measures itself to a given aspect ratio within the space it is offered.
 */
public class AutoFitTextureView extends TextureView {

    /**
     * 0 in either field means no ratio is set.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0)
            return;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer math. Example: offered 1080x1920 with ratio 3:4, 1080 is less than 1920*3/4 =
        // 1440, so the view measures 1080x1440.
        if (width < height * ratioWidth / ratioHeight)
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        else
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
    }
}
