/*
 * Draws a touch-editable rectangle over the view. A press near a corner resizes it and a press
 * inside moves it. Releasing the finger saves it as fractions of the view size, under a caller-set
 * key in SharedPreferences. onLayout records the view size and the border rectangle that moves,
 * saves and restores are checked against, so saving and restoring need layout to have run first.
 * Every draw reports the rectangle to the location listener, and editing stays off until
 * setEnable(true).
 */
package com.mitator.cameralibrary.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitator.cameralibrary.config.SFCameraMethods;

public class SFCameraCropView extends View {
    /**
     * Static, so a setMinSize call on any instance changes the limit for every crop view.
     */
    private static int minHeight = 150;
    private static int minWidth = 150;
    private Paint borderPaint;
    private Rect border;
    private int cropWidth;
    private int cropHeight;
    /**
     * 0 is top-left, 1 top-right, 2 bottom-left, 3 bottom-right; 100 means the press hit no
     * corner.
     */
    private int dragHandle;
    private int endX;
    private int endY;
    private boolean enabled;
    private Paint handlePaint;
    // 170: touch outside the frame, 187: moving the frame, 204: resizing from a corner, 221: resizing paused
    private int mode;
    private OnLocationListener locationListener;
    private SharedPreferences prefs;
    private int startX;
    private int startY;
    /**
     * Latest move position; downX and downY hold the point of the last applied step, so each move
     * uses only the distance since that step.
     */
    private int touchX;
    private int touchY;
    private int viewWidth;
    private int viewHeight;
    private int downX;
    private int downY;
    private String sharedPreferenceKey;
    private boolean dishMode;
    private Context context;

    public SFCameraCropView(Context context) {
        super(context);
        initView(context);
    }

    public interface OnLocationListener {
        void locationRect(Rect rect);
    }

    public SFCameraCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SFCameraCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    public void setOnLocationListener(OnLocationListener listener) {
        this.locationListener = listener;
    }


    private void initView(Context context) {
        // Default rectangle is 320 by 320 at (50, 50), giving corners (50, 50) and (370, 370).
        this.cropWidth = 320;
        this.cropHeight = 320;
        this.context = context;
        prefs = context.getSharedPreferences("sp_cropview", Context.MODE_PRIVATE);

        this.startX = 50;
        this.startY = 50;
        this.endX = cropWidth + startX;
        this.endY = cropHeight + startY;
        this.touchX = 0;
        this.touchY = 0;
        this.borderPaint = new Paint();
        this.borderPaint.setStrokeWidth(3);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.handlePaint = new Paint();
        this.handlePaint.setStrokeWidth(10);
        this.handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Starts disabled, and gray because dishMode is still false here.
        setEnable(false);
    }

    /**
     * Saved text must be four space-separated numbers, or nothing is restored; a non-numeric part
     * makes Float.parseFloat throw.
     */
    private boolean restoreCropPointFromSp() {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return false;
        }
        String cropRect = prefs.getString(sharedPreferenceKey, "");
        SFCameraMethods.printLogPrivate("crop image view restoreCropPointFromSp :" + cropRect);
        if (TextUtils.isEmpty(cropRect)) {
            return false;
        }
        String[] rect = cropRect.split(" ");
        if (rect.length != 4) {
            return false;
        }
        float startX = Float.parseFloat(rect[0]);
        float startY = Float.parseFloat(rect[1]);
        float endX = Float.parseFloat(rect[2]);
        float endY = Float.parseFloat(rect[3]);
        // A first value above 1 is read as pixels: start and end corners. The height is then
        // derived from the width by the view's aspect ratio. For example, width 400 in a 1000 by
        // 500 view gives height 200.
        if (startX > 1) {
            this.startX = (int) startX;
            this.startY = (int) startY;
            float w = endX - startX;
            float h = endY - startY;
            this.cropWidth = (int) w;
            this.cropHeight = (int) ((float) this.viewHeight / this.viewWidth * this.cropWidth);
            SFCameraMethods.printLogPrivate("crop image view restoreCropPointFromSp startX:"+this.startX + ", startY:"+
                    this.startY+", w:" + (w / this.viewWidth) + ", h:" + (h/this.viewHeight)+", coverWidth:"+this.cropWidth
                    +", coverHeight:"+this.cropHeight);
        } else {
            // Fraction format, as written by saveCropPointToSp: the third and fourth values are
            // width and height fractions, not end corners. In a 1000 by 800 view, "0.1 0.2 0.5
            // 0.4" gives start (100, 160), size 500 by 320 and end (600, 480).
            this.startX = (int) (startX * this.viewWidth);
            this.startY = (int) (startY * this.viewHeight);
            this.cropWidth = (int) (endX * this.viewWidth);
            this.cropHeight = (int) (endY * this.viewHeight);
        }
        this.endX = this.startX + this.cropWidth;
        this.endY = this.startY + this.cropHeight;
        return true;
    }

    private void saveCropPointToSp() {
        SFCameraMethods.printLogPrivate("crop image view saveCropPointToSp :");
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return;
        }
        // An inverted rectangle is not saved; the last saved value is reloaded instead.
        if (startX > endX ||  startY > endY) {
            restoreCropPointFromSp();
            return;
        }
        Rect rect = new Rect(startX, startY, endX, endY);
        // Only a rectangle lying fully within the border is stored. For example, (100, 160)-(600,
        // 480) in a 1000 by 800 view is saved as "0.1 0.2 0.5 0.4". Any other rectangle is
        // replaced by the saved one.
        if (border.contains(rect)) {
            String cropRect = String.valueOf((float) startX / this.viewWidth) + " " +
                    (float) startY / this.viewHeight + " " +
                    (float) (endX - startX) / this.viewWidth + " " +
                    (float) (endY - startY) / this.viewHeight;
            prefs.edit().putString(sharedPreferenceKey, cropRect).apply();
            SFCameraMethods.printLogPrivate("crop image view saveCropPointToSp cropRect:"+cropRect);
        } else {
            restoreCropPointFromSp();
            SFCameraMethods.printLogPrivate("crop image view saveCropPointToSp restoreCropPointFromSp");
        }
    }

    public void attachSharedPreferenceKey(String key) {
        sharedPreferenceKey = key;
    }

    // keep the parent from intercepting the gesture while a finger is down
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(event);
    }


    public String getSharedPreferenceKey() {
        return sharedPreferenceKey;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The listener hears the current rectangle on every redraw, not only after an edit.
        if (locationListener != null) {
            locationListener.locationRect(new Rect(startX, startY, endX, endY));
        }
        canvas.drawRect(startX, startY, endX, endY, borderPaint);
        // Eight short strokes, two per corner, each reaching 10 px outside the corner and 30 px
        // along the edge; dish mode shows only the outline.
        if (!dishMode) {
            canvas.drawLine(startX - 10, startY, startX + 30, startY, handlePaint);
            canvas.drawLine(startX, startY + 30, startX, startY - 10, handlePaint);
            canvas.drawLine(startX, endY + 10, startX, endY - 30, handlePaint);
            canvas.drawLine(startX - 10, endY, startX + 30, endY, handlePaint);
            canvas.drawLine(endX + 10, startY, endX - 30, startY, handlePaint);
            canvas.drawLine(endX, startY - 10, endX, startY + 30, handlePaint);
            canvas.drawLine(endX + 10, endY, endX - 30, endY, handlePaint);
            canvas.drawLine(endX, endY - 30, endX, endY + 10, handlePaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;
        // The border is the whole view area, so moves and saves are limited to the view's own
        // bounds.
        setBorder(new Rect(0, 0, viewWidth, viewHeight));
        SFCameraMethods.printLogPrivate("crop image view onLayout width:"+viewWidth + ", height:"+viewHeight);
    }

    private boolean canMoveCrop() {
        boolean flag = true;
        // The offset is down minus touch, so a positive offsetX means the finger moved left. For
        // example, startX 50, down 60 and touch 20 give offset 40, and 50 - 40 = 10 stays inside a
        // border starting at 0. Only the dominant axis is checked, and steps of one pixel or less,
        // or equal on both axes, always pass.
        int offsetX = downX - touchX;
        int offsetY = downY - touchY;
        boolean horizontal = Math.abs(offsetX) > Math.abs(offsetY);
        boolean vertical = Math.abs(offsetY) > Math.abs(offsetX);
        if (offsetX > 1 && horizontal) {
            flag = startX - Math.abs(offsetX) >= border.left;
        }
        if (offsetX < -1 && horizontal) {
            flag = endX + Math.abs(offsetX) <= border.right;
        }
        if (offsetY > 1 && vertical) {
            flag = startY - Math.abs(offsetY) >= border.top;
        }
        if (offsetY < -1 && vertical) {
            flag = endY + Math.abs(offsetY) <= border.bottom;
        }
        return flag;
    }

    private void setCropPosition(int x, int y) {
        startX = x;
        startY = y;
        endX = x + cropWidth;
        endY = y + cropHeight;
    }

    private boolean isValidSize(int width, int height) {
        // Strict comparison: a side exactly equal to the minimum is rejected.
        return height > minHeight && width > minWidth;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            // Returning false while disabled leaves the gesture unconsumed, so the view receives
            // no further events of it.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                dragHandle = 100;
                // can be changed depending on how big you want the touch area for the corner handles to be
                int checkTouchSize = 20;
                // Each corner has a 40 by 40 px hit square, 20 px either side. Corners are tested
                // top-left, top-right, bottom-left, bottom-right, and the first match wins if the
                // squares overlap.
                if (Math.abs(startX - downX) <= checkTouchSize && Math.abs(downY - startY) <= checkTouchSize) {
                    dragHandle = 0;
                } else if (Math.abs(endX - downX) <= checkTouchSize && Math.abs(downY - startY) <= checkTouchSize) {
                    dragHandle = 1;
                } else if (Math.abs(startX - downX) <= checkTouchSize && Math.abs(downY - endY) <= checkTouchSize) {
                    dragHandle = 2;
                } else if (Math.abs(endX - downX) <= checkTouchSize && Math.abs(downY - endY) <= checkTouchSize) {
                    dragHandle = 3;
                }
                if (dragHandle < 4) {
                    mode = 204;
                    borderPaint.setColor(Color.GREEN);
                    handlePaint.setColor(Color.GREEN);
                } else if (downX > startX && downX < endX && downY > startY && downY < endY) {
                    mode = 187;
                } else {
                    mode = 170;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                switch (mode) {
                    case 187:
                        if (canMoveCrop()) {
                            // The shift is measured from the last applied point, which is then
                            // reset. A press at x 100 followed by a move to 110 shifts the
                            // rectangle by 10 and makes 110 the new reference.
                            int offsetX = touchX - downX;
                            int offsetY = touchY - downY;
                            startX = startX + offsetX;
                            startY = startY + offsetY;
                            endX = startX + cropWidth;
                            endY = startY + cropHeight;
                            downX = touchX;
                            downY = touchY;
                        }
                        postInvalidate();
                        break;
                    case 204:
                        borderPaint.setColor(Color.GREEN);
                        handlePaint.setColor(Color.GREEN);
                        if (canMoveCrop()) {
                            switch (dragHandle) {
                                case 0:
                                    // The size is measured from the fixed opposite corner to the
                                    // finger. With the bottom-right corner at (370, 370) and the
                                    // finger at (100, 120), the size is 270 by 250, which is
                                    // valid, so the top-left moves to (100, 120).
                                    cropWidth = endX - touchX;
                                    cropHeight = endY - touchY;
                                    if (isValidSize(cropWidth, cropHeight)) {
                                        setCropPosition(touchX, touchY);
                                    } else {
                                        // A too-small size pauses resizing instead of shrinking
                                        // the rectangle below the minimum.
                                        mode = 221;
                                    }
                                    break;
                                case 1:
                                    cropWidth = touchX - startX;
                                    cropHeight = endY - touchY;
                                    if (isValidSize(cropWidth, cropHeight)) {
                                        // The left edge stays put; setCropPosition recomputes endX
                                        // from startX plus the new width, which puts the right
                                        // edge at the finger.
                                        setCropPosition(startX, touchY);
                                    } else {
                                        mode = 221;
                                    }
                                    break;
                                case 2:
                                    cropWidth = endX - touchX;
                                    cropHeight = touchY - startY;
                                    if (isValidSize(cropWidth, cropHeight)) {
                                        setCropPosition(touchX, startY);
                                    } else {
                                        mode = 221;
                                    }
                                    break;
                                case 3:
                                    cropWidth = touchX - startX;
                                    cropHeight = touchY - startY;
                                    if (isValidSize(cropWidth, cropHeight)) {
                                        setCropPosition(startX, startY);
                                    } else {
                                        mode = 221;
                                    }
                                    break;
                            }
                            // Recomputing from the corners undoes the trial width and height when
                            // the size was rejected and no corner moved.
                            cropWidth = endX - startX;
                            cropHeight = endY - startY;
                            downX = touchX;
                            downY = touchY;
                        }
                        postInvalidate();
                        break;
                    case 221:
                        // A paused resize continues with the same corner once the finger leaves
                        // the rectangle's interior.
                        if (touchX <= startX || touchY <= startY || touchX >= endX || touchY >= endY) {
                            mode = 204;
                        } else {
                            mode = 221;
                        }
                        postInvalidate();
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                borderPaint.setColor(Color.BLUE);
                handlePaint.setColor(Color.BLUE);
                // Release restores the enabled colour, then saves the rectangle, or reverts to the
                // saved one if it is inverted or outside the border.
                saveCropPointToSp();
                postInvalidate();
                break;
        }
        // Every event is consumed while enabled, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public boolean restoreFromSp() {
        SFCameraMethods.printLogPrivate("crop image view restoreFromSp width:"+viewWidth + ", height:"+viewHeight);
        // A parsed saved value updates the rectangle even if it then fails the border check; only
        // the return value and listener call depend on that check.
        boolean isSaved = restoreCropPointFromSp();
        Rect rect = new Rect(startX, startY, endX, endY);
        if (isSaved) {
            isSaved = border.contains(rect);
        }
        SFCameraMethods.printRect(" crop image view restoreFromSp", rect);
        if (locationListener != null && isSaved) {
            locationListener.locationRect(rect);
        }
        postInvalidate();
        return isSaved;
    }

    public void setBorder(Rect rect) {
        this.border = rect;
        postInvalidate();
    }

    public void setDishMode(boolean dishMode) {
        this.dishMode = dishMode;
    }

    public void setEnable(boolean enable) {
        enabled = enable;
        if (enabled) {
            borderPaint.setColor(Color.BLUE);
            handlePaint.setColor(Color.BLUE);
        } else {
            // dishMode is read only here, so setDishMode must come before setEnable(false) to get
            // green instead of gray.
            if (dishMode) {
                this.borderPaint.setColor(Color.GREEN);
                this.handlePaint.setColor(Color.GREEN);
            }else {
                this.borderPaint.setColor(Color.GRAY);
                this.handlePaint.setColor(Color.GRAY);
            }
        }
        postInvalidate();
    }

    public void setMinSize(int w, int h) {
        minWidth = w;
        minHeight = h;
    }

    public void setSize(Rect r) {
        startX = r.left;
        startY = r.top;
        cropWidth = r.right - r.left;
        cropHeight = r.bottom - r.top;
        endX = startX + cropWidth;
        endY = startY + cropHeight;
        // Resetting the down point keeps a drag in progress from jumping when the next move is
        // measured.
        downX = touchX;
        downY = touchY;
        // Saving may replace the given rectangle with the saved one, so the listener receives the
        // rectangle that was finally kept.
        saveCropPointToSp();
        postInvalidate();
        if (locationListener != null) {
            locationListener.locationRect(new Rect(startX, startY, endX, endY));
        }
    }
}
