/*
 * Draws a crop box with thick corner marks. The user moves it by dragging inside it or resizes it
 * by dragging a corner, and resizing keeps a 320:240 aspect ratio. ACTION_DOWN picks an operation
 * mode from where the finger lands, ACTION_MOVE applies that mode, and ACTION_UP saves the box to
 * SharedPreferences under the key given to attachSharedPreferenceKey. A save happens only when the
 * box lies inside borderRect; otherwise the last saved box is reloaded. The location listener
 * receives the box on every draw, on a successful restore and on setSize. Touch input is handled
 * only after setEnable(true).
 */
package com.mitator.recognition.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private static final int ColorDisable = Color.GRAY;
    private static final int ColorEnable = Color.BLUE;
    /**
     * The mode values only need to be distinct; they are compared and never used in arithmetic.
     */
    private static final int MODE_POINT = 0xCC;  // 点模式
    private static final int MODE_INSIDE = 0xBB;  // 区域内模式
    private static final int MODE_OUTSIDE = 0xAA;  // 区域外模式
    private static final int MODE_ILLEGAL = 0xDD;  // 非法模式
    /**
     * Corner drags and setSize derive the box height from its width by 240/320.
     */
    private static final int ALGO_WIDTH = 320;  // 算法端图片长宽
    private static final int ALGO_HEIGHT = 240;
    private static final int RECT_CORNOR_LINE_WIDTH = 30;  // 矩形框四角线长度
    private static final int RECT_CORNOR_STROK_WIDTH = 10;  // 矩形框四角线宽度
    /**
     * The first box spans 50..370 horizontally and 50..290 vertically.
     */
    private static final int START_X = 50;
    private static final int START_Y = 50;
    /**
     * A touch within 20 px of a corner on both axes grabs that corner.
     */
    private static final int ACCURACY = 20; //点附近误差量
    private static final String SP_FILE_NAME = "sp_cropview";  // 保存手动选择位置
    /**
     * These fields are static, so setMinSize changes the limit for every CropImageView in the
     * process.
     */
    private static int MinWidth = 200;  // 剪裁最小长宽
    private static int MinHeight = 150;

    private Context mContext;
    /**
     * lastX and lastY hold the previous touch point: set on ACTION_DOWN, then moved along by
     * moveByRect so each drag step uses only the latest delta.
     */
    private int lastX;
    private int lastY;
    private SharedPreferences sharedPreferences;
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int coverWidth = ALGO_WIDTH;
    private int coverHeight = ALGO_HEIGHT;
    private int pressX;
    private int pressY;
    private int height;
    private int width;
    private Paint mPaintRect;
    private Paint mPaintLine;
    /**
     * 0 to 3 mean top-left, top-right, bottom-left and bottom-right, and 100 means no corner.
     */
    private int pointPosition;//点的位置情况
    private int operationMode; // 操作模式
    private boolean enable;
    private Rect borderRect;  // 框图活动边界
    private OnLocationListener onLocationListener;
    private String sharedPreferenceKey;  // 选框坐标保存
    private String sharedPreferenceKeyBorder;  // 外框坐标保存

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 矩形是否满足最小长度
     */
    private boolean checkLegalRect(int w, int h) {
        // Both comparisons are strict. With the default 200x150 limit, a width of 201 gives a
        // height of 150 (201*240/320 = 150.75) and fails, while 202 gives 151 and passes.
        return w > MinWidth && h > MinHeight;
    }

    /**
     * 根据操作模式处理移动
     */
    private void dealMoveAction(MotionEvent event) {
        // MODE_OUTSIDE reaches the default branch, so drags that start outside the box change
        // nothing until the next ACTION_DOWN. MODE_ILLEGAL never moves the box; it only checks
        // whether the finger has left the box.
        switch (operationMode) {
            case MODE_INSIDE: {
                if (isMoveValid()) {
                    moveByRect(pressX, pressY);
                }
                postInvalidate();
                break;
            }
            case MODE_ILLEGAL: // 非法弹回
            {
                recoverFromIllegal(pressX, pressY);
                postInvalidate();
                break;
            }
            case MODE_POINT: {
                // Green marks an active corner drag, and ACTION_UP turns the box blue again.
                mPaintRect.setColor(Color.GREEN);
                mPaintLine.setColor(Color.GREEN);
                if (isMoveValid()) {
                    moveByPoint(pressX, pressY);
                }
                postInvalidate();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 初始化画笔和初始框位置
     */
    private void init(Context context) {
        mContext = context;
        sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        startX = START_X;  // 框起点
        startY = START_Y;
        endX = startX + coverWidth;  // 框终点
        endY = startY + coverHeight;
        pressX = 0;
        pressY = 0;
        // borderRect starts at 20,20..MinWidth,MinHeight, which does not contain the starting
        // 50..370 box, so saves fall back to reloading until setBorder or restoreFromSp supplies a
        // larger border.
        borderRect = new Rect(ACCURACY, ACCURACY, MinWidth, MinHeight);
        mPaintRect = new Paint();
        mPaintRect.setStrokeWidth(3);
        mPaintRect.setStyle(Paint.Style.STROKE);
        mPaintLine = new Paint();
        mPaintLine.setStrokeWidth(RECT_CORNOR_STROK_WIDTH);
        mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        setEnable(false);
    }

    /**
     * 点向下移动，长度是否正确
     */
    private boolean isBottomMoveValid(int length) {
        if (endY + length <= borderRect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * 点向左移动，长度是否正确
     */
    private boolean isLeftMoveValid(int length) {
        if (startX - length >= borderRect.left) {
            return true;
        }
        return false;
    }

    /**
     * 边界检查的结果未被使用，始终允许移动
     */
    private boolean isMoveValid() {
        // Offsets are previous minus current, so a positive offsetX means the finger moved left
        // and a positive offsetY means it moved up. Equal offsets on both axes select neither
        // axis.
        int offsetX = lastX - pressX;
        int offsetY = lastY - pressY;
        boolean isMoveX = Math.abs(offsetX) > Math.abs(offsetY) ? true : false;  // x轴移动大 则x轴
        boolean isMoveY = Math.abs(offsetY) > Math.abs(offsetX) ? true : false;
        if (offsetX > 1 && isMoveX) {
            isLeftMoveValid(Math.abs(offsetX));
        }
        if (offsetX < -1 && isMoveX) {
            isRightMoveValid(Math.abs(offsetX));
        }
        if (offsetY > 1 && isMoveY) {
            isTopMoveValid(Math.abs(offsetY));
        }
        if (offsetY < -1 && isMoveY) {
            isBottomMoveValid(Math.abs(offsetY));
        }
        return true;
    }

    /**
     * 点向右移动，长度是否正确
     */
    private boolean isRightMoveValid(int length) {
        if (endX + length <= borderRect.right) {
            return true;
        }
        return false;
    }

    /**
     * 点向上移动，长度是否正确
     */
    private boolean isTopMoveValid(int length) {
        if (startY - length >= borderRect.top) {
            return true;
        }
        return false;
    }

    /**
     * 得到做的bitmap
     */
    private Bitmap makeBitmap(int w, int h, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRect(x, y, w, h, paint);
        return bitmap;
    }

    /**
     * The width runs from the finger to the fixed opposite side and the height follows the ratio.
     * For example, dragging the bottom-right corner of a box at (50,50) to x=450 gives a 400x300
     * box spanning 50..450 by 50..350. A box below the minimum keeps its previous size and
     * switches to MODE_ILLEGAL.
     */
    private void moveByPoint(int x, int y) {
        switch (pointPosition) {
            case 0://1区域
            {
                coverWidth = Math.abs(endX - x);
                coverHeight = (int) (coverWidth * 1f / ALGO_WIDTH * ALGO_HEIGHT);
                if (!checkLegalRect(coverWidth, coverHeight)) {
                    operationMode = MODE_ILLEGAL;
                } else {
                    refreshLocation(x, y, endX, endY);
                }
                break;
            }
            case 1://2
            {
                coverWidth = Math.abs(x - startX);
                coverHeight = (int) (coverWidth * 1f / ALGO_WIDTH * ALGO_HEIGHT);
                if (!checkLegalRect(coverWidth, coverHeight)) {
                    operationMode = MODE_ILLEGAL;
                } else {
                    refreshLocation(startX, y, x, endY);
                }
                break;
            }
            case 2://3
            {
                coverWidth = Math.abs(endX - x);
                coverHeight = (int) (coverWidth * 1f / ALGO_WIDTH * ALGO_HEIGHT);
                if (!checkLegalRect(coverWidth, coverHeight)) {
                    operationMode = MODE_ILLEGAL;
                } else {
                    refreshLocation(x, startY, endX, y);
                }
                break;
            }
            case 3://4
            {
                coverWidth = Math.abs(x - startX);
                coverHeight = (int) (coverWidth * 1f / ALGO_WIDTH * ALGO_HEIGHT);
                if (!checkLegalRect(coverWidth, coverHeight)) {
                    operationMode = MODE_ILLEGAL;
                } else {
                    refreshLocation(startX, startY, x, y);
                }
                break;
            }
        }
    }

    /**
     * 移动区域矩形
     */
    private void moveByRect(int x, int y) {
        // No border limit applies here; borderRect is checked only when the box is saved on
        // ACTION_UP.
        int moveOffsetX = x - lastX;
        int moveOffsetY = y - lastY;
        startX += moveOffsetX;
        startY += moveOffsetY;
        endX = startX + coverWidth;
        endY = startY + coverHeight;
        lastX = x;
        lastY = y;
    }

    /**
     * Corners are tested in the order top-left, top-right, bottom-left, bottom-right, so when
     * corners lie within 20 px of each other the earlier one wins. The result is also stored in
     * pointPosition for moveByPoint.
     */
    private int nearbyPoint(int x, int y) {
        int ret;
        if (Math.abs(startX - x) <= ACCURACY && Math.abs((y - startY)) <= ACCURACY) {
            ret = 0;
            pointPosition = ret;
            return ret;
        } else if (Math.abs(endX - x) <= ACCURACY && Math.abs((y - startY)) <= ACCURACY) {
            ret = 1;
            pointPosition = ret;
            return ret;
        } else if (Math.abs(startX - x) <= ACCURACY && Math.abs((y - endY)) <= ACCURACY) {
            ret = 2;
            pointPosition = ret;
            return ret;
        } else if (Math.abs(endX - x) <= ACCURACY && Math.abs((y - endY)) <= ACCURACY) {
            ret = 3;
            pointPosition = ret;
            return ret;
        } else {
            ret = 100;
            pointPosition = ret;
            return ret;
        }
    }

    /**
     * 矩形非法恢复操作
     */
    private void recoverFromIllegal(int x, int y) {
        // Strict comparisons place a finger on the edge outside. Back in MODE_POINT, resizing
        // resumes from the stored pointPosition corner.
        if (x > startX && y > startY && x < endX && y < endY) {
            operationMode = MODE_ILLEGAL;
        } else {
            operationMode = MODE_POINT;
        }
    }

    /**
     * 点移动的时候刷新点
     */
    private void refreshLocation(int x1, int y1, int x2, int y2) {
        // The end corner always follows from coverWidth and coverHeight, so only x1 and y1 place
        // the box.
        startX = x1;
        startY = y1;
        endX = x1 + coverWidth;
        endY = y1 + coverHeight;
    }

    /**
     * The value is read in Rect.flattenToString form, as saveBorderPointToSp writes it.
     */
    private boolean restoreBorderPointFromSp() {
        if (TextUtils.isEmpty(sharedPreferenceKeyBorder)) {
            return false;
        }
        String borderString = sharedPreferences.getString(sharedPreferenceKeyBorder, "");
        // A stored string that does not parse keeps the current border and returns false.
        Rect rect = Rect.unflattenFromString(borderString);
        if (rect != null) {
            borderRect = rect;
            return true;
        }
        return false;
    }

    /**
     * 从sp读取点的位置
     */
    private boolean restoreCropPointFromSp() {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return false;
        }
        String data = sharedPreferences.getString(sharedPreferenceKey, "");
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        // It expects exactly four space-separated numbers. A value that is not a number makes
        // parseFloat throw NumberFormatException out of this method.
        String[] result = data.split(" ");
        if (result.length != 4) {
            return false;
        }
        float x_start = Float.parseFloat(result[0]);
        float y_start = Float.parseFloat(result[1]);
        float x_width = Float.parseFloat(result[2]);
        float y_height = Float.parseFloat(result[3]);
        // A start above 1 is read as pixels, with the third value as the right edge; otherwise the
        // values are fractions of the view, the last two its width and height, e.g. "0.1 0.1 0.4
        // 0.6" in a 1000x500 view gives 400x300. In pixels the height follows the view's own
        // aspect ratio. Before layout, width and height are 0 and the box collapses to 0x0 at
        // (0,0).
        if (x_start > 1) {
            startX = (int) x_start;
            startY = (int) y_start;
            coverWidth = (int) (x_width - x_start);
            coverHeight = (int) ((float) height / width * coverWidth);
        } else {
            startX = (int) (x_start * width);
            startY = (int) (y_start * height);
            coverWidth = (int) (x_width * width);
            coverHeight = (int) (y_height * height);
        }
        endX = startX + coverWidth;
        endY = startY + coverHeight;
        return true;
    }

    private void saveBorderPointToSp() {
        if (TextUtils.isEmpty(sharedPreferenceKeyBorder)) {
            return;
        }
        String value = borderRect.flattenToString();
        sharedPreferences.edit().putString(sharedPreferenceKeyBorder, value).apply();
    }

    /**
     * 坐标点保存到sp
     */
    private void saveCropPointToSp() {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return;
        }
        // An inverted box, or one that leaves borderRect, is not saved; the last saved box
        // replaces it, which undoes the drag.
        if (startX > endX || startY > endY) {
            restoreCropPointFromSp();
            return;
        }
        Rect rect = new Rect(startX, startY, endX, endY);
        if (!borderRect.contains(rect)) {
            restoreCropPointFromSp();
            return;
        }
        // The box is stored as fractions of the view: left, top, width and height. For example, in
        // an 800x600 view the box 80,60..400,300 becomes "0.1 0.1 0.4 0.4".
        String left = String.valueOf((float) startX / width);
        String top = String.valueOf((float) startY / height);
        float w = endX - startX;
        String right = String.valueOf(w / width);
        float h = endY - startY;
        String bottom = String.valueOf(h / height);
        sharedPreferences.edit().putString(sharedPreferenceKey, left + " " + top + " " + right + " " + bottom).apply();
    }

    private void updateOperationMode(int x, int y) {
        //确认点触摸的区域
        if (nearbyPoint(x, y) < 4) {
            operationMode = MODE_POINT;
            mPaintRect.setColor(Color.GREEN);
            mPaintLine.setColor(Color.GREEN);
        } else if (x > startX && x < endX && y > startY && y < endY)// 在框区域内
        {
            operationMode = MODE_INSIDE;
        } else {
            operationMode = MODE_OUTSIDE;
        }
    }

    public void attachSharedPreferenceKey(String key) {
        sharedPreferenceKey = key;
        // The border key is this key plus "border". Until this is called, every save and restore
        // returns without doing anything.
        sharedPreferenceKeyBorder = key + "border";
    }

    public String getSharedPreferenceKey() {
        return sharedPreferenceKey;
    }

    @Override
    protected void onDraw(Canvas canvas) {  //画图需要的位置
        super.onDraw(canvas);
        // The listener runs on each redraw, so a drag reports the box once for every
        // postInvalidate it triggers.
        if (onLocationListener != null) {
            onLocationListener.locationRect(new Rect(startX, startY, endX, endY));
        }
        canvas.drawRect(startX, startY, endX, endY, mPaintRect);
        // Each corner mark is two thick lines that reach 30 px along the edges and 10 px past the
        // corner, so the strokes cover the corner point.
        canvas.drawLine(startX - RECT_CORNOR_STROK_WIDTH, startY, startX + RECT_CORNOR_LINE_WIDTH, startY, mPaintLine);
        canvas.drawLine(startX, startY + RECT_CORNOR_LINE_WIDTH, startX, startY - RECT_CORNOR_STROK_WIDTH, mPaintLine);
        canvas.drawLine(startX, endY + RECT_CORNOR_STROK_WIDTH, startX, endY - RECT_CORNOR_LINE_WIDTH, mPaintLine);
        canvas.drawLine(startX - RECT_CORNOR_STROK_WIDTH, endY, startX + RECT_CORNOR_LINE_WIDTH, endY, mPaintLine);
        canvas.drawLine(endX + RECT_CORNOR_STROK_WIDTH, startY, endX - RECT_CORNOR_LINE_WIDTH, startY, mPaintLine);
        canvas.drawLine(endX, startY - RECT_CORNOR_STROK_WIDTH, endX, startY + RECT_CORNOR_LINE_WIDTH, mPaintLine);
        canvas.drawLine(endX + RECT_CORNOR_STROK_WIDTH, endY, endX - RECT_CORNOR_LINE_WIDTH, endY, mPaintLine);
        canvas.drawLine(endX, endY - RECT_CORNOR_LINE_WIDTH, endX, endY + RECT_CORNOR_STROK_WIDTH, mPaintLine);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These sizes are used for the fraction conversions and stay 0 until the first layout.
        width = right - left;
        height = bottom - top;
    }

    /**
     * 根据点的击，记录点的位置
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so touches reach the views beneath it. An enabled view
        // consumes every event, including ones that match no case, such as unmasked multi-touch
        // pointer actions.
        if (!enable) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                updateOperationMode(lastX, lastY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                pressX = (int) event.getX();
                pressY = (int) event.getY();
                dealMoveAction(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                mPaintRect.setColor(Color.BLUE);
                mPaintLine.setColor(Color.BLUE);
                // Saving can reload the stored box, and postInvalidate then draws whichever box
                // survived.
                saveCropPointToSp();
                postInvalidate();
                break;
            }
        }
        return true;
    }

    public boolean restoreFromSp() {
        // && skips the border restore when the crop restore fails. Success also requires the box
        // to lie inside the border. The box fields may already be overwritten when false is
        // returned.
        boolean restoreSuccess = restoreCropPointFromSp() && restoreBorderPointFromSp();
        Rect rect = new Rect(startX, startY, endX, endY);
        if (restoreSuccess) {
            restoreSuccess = borderRect.contains(rect);
        }
        if (onLocationListener != null && restoreSuccess) {
            onLocationListener.locationRect(rect);
        }
        postInvalidate();
        return restoreSuccess;
    }

    public void setBorder(Rect rect) {
        // The new border is saved at once, but the box is not moved into it.
        this.borderRect = rect;
        saveBorderPointToSp();
        postInvalidate();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (enable) {
            mPaintRect.setColor(ColorEnable);
            mPaintLine.setColor(ColorEnable);
        } else {
            mPaintRect.setColor(ColorDisable);
            mPaintLine.setColor(ColorDisable);
        }
        postInvalidate();
    }

    public void setMinSize(int minWidth, int minHeight) {
        this.MinWidth = minWidth;
        this.MinHeight = minHeight;
    }

    void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }

    /**
     * Only the left, top and width of rect are used; for example, Rect(0,0,400,100) gives a
     * 400x300 box at (0,0). Saving may reload the stored box, so the listener receives whichever
     * box remains.
     */
    public void setSize(Rect rect) {
        startX = rect.left;
        startY = rect.top;
        coverWidth = rect.right - rect.left;
        coverHeight = (int) (coverWidth * 1f / ALGO_WIDTH * ALGO_HEIGHT);
        endX = startX + coverWidth;
        endY = startY + coverHeight;
        lastX = pressX;
        lastY = pressY;
        saveCropPointToSp();
        postInvalidate();
        if (onLocationListener != null) {
            onLocationListener.locationRect(new Rect(startX, startY, endX, endY));
        }
    }

    interface OnLocationListener {
        void locationRect(Rect rect);
    }
}
