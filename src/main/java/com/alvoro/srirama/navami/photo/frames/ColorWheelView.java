/*
 * Draws an interactive HSV picker with three parts: a hue and saturation disc in the middle, a
 * right-half ring that sets value, and a left-half ring filled with the current color. The hsv
 * array is the shared state. Touches write to it, onDraw, drawMarker and getColor read it,
 * setColor overwrites its contents, and state restore swaps in a saved array. onSizeChanged must
 * run before drawing, since it derives every radius, the disc bitmap, the ring paths and the
 * gradient rotation from the width. Angles follow screen coordinates, where y grows downward, so
 * positive angles turn clockwise.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A color wheel.
 */
public class ColorWheelView extends View {

    private Paint shaderPaint, wheelPaint, fillPaint;
    private Paint thumbPaint, indicatorPaint, markerPaint;
    private Path fillPath;
    private Path sweepPath;
    private Path markerPath;
    private Bitmap hueBitmap;
    private RectF outerRect, innerRect, thumbRect;
    private static final int borderWidthPercent = 2;
    private int thumbMargin, borderWidth, ringWidth;
    private int colorRadius, innerRadius, outerRadius;
    private int ringGap;
    private static final int thumbMarginPercent = 5;
    private static final int ringGapPercent = 10;
    private static final int ringWidthPercent = 4;

    /**
     * The hue and saturation define a point on the wheel.
     * The value denotes the marker position.
     */
    private float[] hsv = new float[] { 0, 0, 1 };
    private Matrix rotationMatrix;

    public ColorWheelView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Renders the disc once per size into an offscreen bitmap, which onDraw then copies to the
     * canvas each frame.
     */
    private Bitmap createWheelBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Constructs a wheel to render.
        int[] colors = new int[13];
        float[] stopHsv = { 0, 1, 1 };
        for (int i = 0; i < colors.length; i++) {
            // Hue stops fall every 30 degrees starting at 180: i=0 gives 180, i=6 gives 0 and i=11
            // gives 150. SweepGradient starts at 3 o'clock and turns clockwise, so the right edge
            // shows hue 180 and the bottom shows 270, which matches the atan2 mapping in
            // onTouchEvent.
            int hue = (i * 30 + 180) % 360;
            stopHsv[0] = hue;
            colors[i] = Color.HSVToColor(stopHsv);
        }
        colors[12] = colors[0];  // repeat the color, for smoothing
        SweepGradient sweep = new SweepGradient(width / 2, height / 2, colors, null);

        // Draws the saturation gradient.
        RadialGradient radial = new RadialGradient(width / 2, height / 2, colorRadius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
        // The radial layer runs from opaque white at the centre to transparent white at the
        // rim and is drawn over the hues. Saturation therefore rises from 0 at the centre to 1 at
        // colorRadius.
        ComposeShader shader = new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER);
        shaderPaint.setShader(shader);

        // Renders the wheel.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(width / 2, height / 2, colorRadius, shaderPaint);

        return bitmap;
    }

    private void initPaints() {
        thumbPaint = new Paint();
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2);
        thumbPaint.setARGB(128, 0, 0, 0);

        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.STROKE);
        indicatorPaint.setStrokeWidth(2);

        markerPaint = new Paint();
        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setDither(true);

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);

        // Renders the path for the selected value.
        fillPath = new Path();

        // Renders the sweep gradient.
        sweepPath = new Path();

        markerPath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();

        thumbRect = new RectF();
    }

    /**
     * Draws a triangle marker over the indicator.
     */
    private void drawMarker(Canvas canvas) {
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;
        // Maps value 0..1 to -90..+90 degrees, so 0 points up, 0.5 points right and 1 points down.
        // The indicator line and ring touches use the same mapping.
        double valueAngle = (hsv[2] - 0.5f) * Math.PI;
        // The base corners sit PI/96 (1.875 degrees) either side of the tip angle and one
        // ringWidth further out, so the triangle points inward at the ring's outer edge.
        double sideAngle1 = valueAngle + Math.PI / 96;
        double sideAngle2 = valueAngle - Math.PI / 96;

        double tipX = Math.cos(valueAngle) * outerRadius;
        double tipY = Math.sin(valueAngle) * outerRadius;

        double corner1X = Math.cos(sideAngle1) * (outerRadius + ringWidth);
        double corner1Y = Math.sin(sideAngle1) * (outerRadius + ringWidth);

        double corner2X = Math.cos(sideAngle2) * (outerRadius + ringWidth);
        double corner2Y = Math.sin(sideAngle2) * (outerRadius + ringWidth);

        markerPath.reset();
        markerPath.moveTo((float) tipX + cx, (float) tipY + cy);
        markerPath.lineTo((float) corner1X + cx, (float) corner1Y + cy);
        markerPath.lineTo((float) corner2X + cx, (float) corner2Y + cy);
        markerPath.lineTo((float) tipX + cx, (float) tipY + cy);

        markerPaint.setColor(Color.HSVToColor(hsv));
        markerPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(markerPath, markerPaint);

        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeJoin(Paint.Join.ROUND);
        markerPaint.setColor(Color.BLACK);
        canvas.drawPath(markerPath, markerPaint);
    }

    /**
     * @return a color, expressed as an ARGB value.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    /**
     * Draws in layers: the disc bitmap, the left ring in the current color, the value ring, the
     * thumb, the indicator line and the marker. A new gradient is built each frame because its
     * middle stop follows the current hue and saturation.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;

        canvas.drawBitmap(hueBitmap, cx - colorRadius, cy - colorRadius, null);
        fillPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(fillPath, fillPaint);

        // Value is forced to 1 so the ring shades from black to the full-brightness color. With
        // three evenly spaced stops and the 270 degree rotation, black sits at the top and the
        // color at the bottom, while white falls on the undrawn left side.
        float[] h = { hsv[0], hsv[1], 1 };
        SweepGradient strokeShader = new SweepGradient(cx, cy, new int[] { Color.BLACK, Color.HSVToColor(h), Color.WHITE }, null);
        strokeShader.setLocalMatrix(rotationMatrix);
        wheelPaint.setShader(strokeShader);
        canvas.drawPath(sweepPath, wheelPaint);

        // Renders the thumb on the hue/saturation wheel.
        float angle = (float) Math.toRadians(hsv[0]);
        // Inverse of the touch mapping: hue h sits at screen angle h-180, so cos and sin are
        // negated. Example: hue 180 and saturation 1 give thumbX = cx + colorRadius, the right
        // edge.
        int thumbX = (int) (-Math.cos(angle) * hsv[1] * colorRadius) + cx;
        int thumbY = (int) (-Math.sin(angle) * hsv[1] * colorRadius) + cy;

        // The oval's width and height: 7.5% of colorRadius, centred on the thumb point.
        float thumbSize = colorRadius * 0.075f;
        int thumbLeft = (int) (thumbX - thumbSize / 2);
        int thumbTop = (int) (thumbY - thumbSize / 2);

        thumbRect.set(thumbLeft, thumbTop, thumbLeft + thumbSize, thumbTop + thumbSize);
        canvas.drawOval(thumbRect, thumbPaint);

        // A gray of brightness 1-value, so the line is light over the dark top of the ring and
        // dark over the bright bottom.
        indicatorPaint.setColor(Color.HSVToColor(new float[]{0, 0, 1 - hsv[2]}));
        double valueAngle = (hsv[2] - 0.5f) * Math.PI;
        float x = (float) Math.cos(valueAngle);
        float y = (float) Math.sin(valueAngle);
        canvas.drawLine(cx + innerRadius * x, cy + innerRadius * y,
                cx + outerRadius * x, cy + outerRadius * y,
                indicatorPaint);

        // Renders the indicator to show the current value.
        if (ringWidth > 0) {
            // Reached only when ringWidth is positive; a width under 25 pixels gives w*4/100 = 0
            // and a flat triangle.
            drawMarker(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getSize(heightSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Replaces the hsv array reference with the saved one, so later touches and draws use
            // the restored values.
            this.hsv = bundle.getFloatArray("color");
            super.onRestoreInstanceState(bundle.getParcelable("super"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putFloatArray("color", this.hsv);
        state.putParcelable("super", super.onSaveInstanceState());
        return state;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int cx, cy;
        cx = w / 2;
        cy = h / 2;
        // Example for w = 400: thumbMargin 20, borderWidth 8, ringWidth 16 and ringGap 40. That
        // gives outerRadius 176, innerRadius 136 and colorRadius 116, and a disc bitmap 232 pixels
        // square. Only w is used, since onMeasure makes the view square.
        thumbMargin = w * thumbMarginPercent / 100;
        borderWidth = w * borderWidthPercent / 100;
        ringWidth = w * ringWidthPercent / 100;
        ringGap = w * ringGapPercent / 100;

        outerRadius = w / 2 - borderWidth - ringWidth;
        innerRadius = outerRadius - ringGap;
        colorRadius = innerRadius - thumbMargin;

        outerRect.set(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
        innerRect.set(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);

        hueBitmap = createWheelBitmap(colorRadius * 2, colorRadius * 2);

        rotationMatrix = new Matrix();
        rotationMatrix.preRotate(270, w / 2, h / 2);

        fillPath.reset();
        sweepPath.reset();

        // Left half ring: the outer arc runs counterclockwise from the top to the bottom, then the
        // inner arc runs clockwise from the bottom back to the top. The sweep path below mirrors
        // this on the right.
        fillPath.arcTo(outerRect, 270, -180);
        fillPath.arcTo(innerRect, 90, 180);

        sweepPath.arcTo(outerRect, 270, 180);
        sweepPath.arcTo(innerRect, 90, -180);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move return true even when the touch hits neither control, so the view keeps
        // receiving the gesture.
        boolean handled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int touchX = (int) event.getX();
                int touchY = (int) event.getY();
                int cy = getHeight() / 2;
                int cx = getWidth() / 2;
                int x = touchX - cx;
                int y = touchY - cy;
                final double distance = Math.sqrt(x * x + y * y);
                // Touches between colorRadius and innerRadius, and touches on the left half
                // outside the disc, change nothing.
                if (distance <= colorRadius) {
                    // pick hue/saturation
                    hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180f);
                    // atan2 lies in -180..180 degrees, so the hue line above yields 0..360; for
                    // example, a touch straight below the centre gives 90+180 = 270. Saturation is
                    // the distance as a fraction of colorRadius.
                    hsv[1] = (float) (distance / colorRadius);
                    hsv[1] = Math.max(0f, Math.min(1f, hsv[1]));
                    invalidate();
                } else if (touchX >= getWidth() / 2 && distance >= innerRadius) {
                    // pick value on the right half of the ring
                    hsv[2] = (float) Math.max(0.0, Math.min(1.0, Math.atan2(y, x) / Math.PI + 0.5));
                    // On the right half, atan2 runs from -90 to 90 degrees, which the line above
                    // maps to value 0..1: straight up gives 0, straight right 0.5 and straight
                    // down 1. Clamping keeps boundary touches inside that range.
                    invalidate();
                }
                break;

            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public void setColor(int color) {
        // Writes into the existing hsv array in place; no redraw is requested here.
        Color.colorToHSV(color, hsv);
    }
}
