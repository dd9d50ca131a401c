/*
 * Shows a draggable four-corner crop frame and stores the corners in SharedPreferences as
 * fractions of the view's width and height. Touches pass through dispatchTouchEvent to
 * onTouchEvent. On press it picks a corner within DRAG_BUFFER or the inside of the frame; on move
 * it shifts one corner or all four, keeping each inside its quadrant hot zone set in onLayout; on
 * release it calls validateAndSaveCropPoints. Pixel corners live in leftTop, rightTop, leftBottom
 * and rightBottom, which onDraw paints and steadyRestoreTask fills by scaling stored ratios.
 * attachSharedPreferenceKey must come before saving or restoring, since each entry is keyed by
 * preferenceKey plus a corner suffix, and restoring scales by the size from the last onLayout.
 */
package com.mitator.cameralibrary.camera.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.barcode.util.RectHitTest;
import com.google.gson.Gson;
import com.mitator.cameralibrary.bean.SFCameraCropPoint;
import com.mitator.cameralibrary.bean.SFPoint;
import com.mitator.cameralibrary.config.SFCameraMethods;
import com.mitator.cameralibrary.utils.LogUtils;

/**
 * 裁切点View，负责四个角点的拖动及绘制
 * 内部像素值使用的是px，并未使用dp或者sp
 * 四角坐标按视图宽高换算为比例后保存在SP中
 */
public class SFCameraPointCropView extends View {

    /**
     * Suffixes appended to preferenceKey so each corner gets its own string entry; saving, reading
     * and restoring all build keys the same way.
     */
    private static final String LEFT_TOP = "lt";
    private static final String RIGHT_TOP = "rt";
    private static final String LEFT_BOTTOM = "lb";
    private static final String RIGHT_BOTTOM = "rb";

    /**
     * Serves both as the drawn handle radius and as the margin by which the quadrant hot zones
     * reach past the view edges, so a dragged corner can reach the edge itself.
     */
    private static final int HANDLE_EXPAND_SIZE = 15; //手柄热区扩展大小及手柄绘制半径，单位px
    // 四角比例坐标
    static final SFPoint topLeftRatio = new SFPoint(0.046296295f, 0.061728396f);
    static final SFPoint bottomLeftRatio = new SFPoint(0.046296295f, 0.9382716f);
    static final SFPoint topRightRatio = new SFPoint(0.9537037f, 0.061728396f);
    static final SFPoint bottomRightRatio = new SFPoint(0.9537037f, 0.9382716f);

    /**
     * Current corner positions in view pixels: onDraw paints them, touch handling moves them, and
     * steadyRestoreTask replaces them with scaled stored ratios.
     */
    final SFPoint leftTop = new SFPoint();
    final SFPoint leftBottom = new SFPoint();
    final SFPoint rightTop = new SFPoint();
    final SFPoint rightBottom = new SFPoint();
    /**
     * Fallback corners from setInitPoints. steadyRestoreTask uses them only when a stored entry is
     * missing, scales them by the view size like stored ratios, and needs all four to be non-null.
     */
    SFPoint defaultLeftTop = null;
    SFPoint defaultLeftBottom = null;
    SFPoint defaultRightTop = null;
    SFPoint defaultRightBottom = null;

    int viewWidth = 0; //视图宽，像素
    int viewHeight = 0; //视图高，像素
    /**
     * Latest move position, tested against the quadrant rects during a single-corner drag.
     */
    private int touchX, touchY;
    /**
     * Press position. During a whole-frame drag it advances to each accepted move position, so
     * each offset is measured from the last accepted step; after a rejected step the offset keeps
     * growing from that point.
     */
    private int lastDownX, lastDownY;

    private static final int IDLE_ACTION = 0xaa;    //空闲
    private static final int SINGLE_TOTAL_DRAG_ACTION = 0xbb;    //整体拖动标识
    private static final int SINGLE_PART_DRAG_ACTION = 0xcc;    //部分拖动标识
    /**
     * Holds one of the *_ACTION values once a press occurs; until then it is 0, which a move
     * handles like IDLE_ACTION.
     */
    private int touchState;    //按压动作状态
    /**
     * One of the CORNER_* values, chosen on press and read only while touchState is
     * SINGLE_PART_DRAG_ACTION.
     */
    private int pressedCorner;//  按压的角

    // 按压的角的取值
    private static final int CORNER_NONE = 0x10;
    private static final int CORNER_LEFT_TOP = 0x11;
    private static final int CORNER_LEFT_BOTTOM = 0x22;
    private static final int CORNER_RIGHT_TOP = 0x33;
    private static final int CORNER_RIGHT_BOTTOM = 0x44;

    private final Rect viewRect = new Rect();//描述viewWidth*viewHeight的Rect
    /**
     * Each handle rect covers one quadrant of the view, extended by HANDLE_EXPAND_SIZE past the
     * outer edges. onLayout recomputes them, and drags keep each corner inside its own quadrant,
     * so corners can never cross the view's centre lines.
     */
    private final Rect topLeftHandleRect = new Rect();  //左上手柄的点击热区，单位：px
    private final Rect bottomLeftHandleRect = new Rect();//左下手柄的点击热区
    private final Rect topRightHandleRect = new Rect();  //右上手柄的点击热区
    private final Rect bottomRightHandleRect = new Rect();//右下手柄的点击热区

    String preferenceKey; //SP存储key，调用方需在使用前通过attachSharedPreferenceKey配置
    SharedPreferences prefs; //配置裁切坐标SharedPreference
    private Context context;


    OnLocationListener locationListener;
    /**
     * Starts false because initPaints calls setEnable(false); while it is false, onTouchEvent
     * returns false and no drag can begin.
     */
    private boolean enabled;//手柄拖动开关，默认关闭（灰色手柄），开启时为蓝色手柄

    /**
     * All three constructors go through initPaints, so prefs, paints and the posted reset task are
     * set up however the view is created.
     */
    public SFCameraPointCropView(Context context) {
        super(context);
        initPaints(context);
    }

    public SFCameraPointCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);

    }

    public SFCameraPointCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private Paint pointPaint; //手柄填充
    private Paint linePaint;  //边框线
    private Paint highlightPaint; //高亮选框，未使用
    private Paint guidePaint; //引导线（辅助线），未使用

    //配置SP Key
    public void attachSharedPreferenceKey(String key) {
        // Only stores the key and does not reload corners; saved corners appear only after
        // restoreFromSp runs.
        preferenceKey = key;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps parents such as scroll containers from taking the move events of a drag; the
        // request lasts from press until release.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //请求父控件不要拦截事件以保证本控件能正常处理拖动事件
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            //放手后关闭拦截
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }

    //读取SP中保存的四角比例坐标
    public SFCameraCropPoint getCurrentSavedPoints() {
        // Reading fails with a RuntimeException rather than a fallback when the key is unset, an
        // entry is missing, or the points cannot be parsed, so callers must be ready to catch it.
        if (TextUtils.isEmpty(preferenceKey)) {
            SFCameraMethods.printLogI("get save points failed sp key is empty");
            throw new RuntimeException("请先调用attachSharedPreferenceKey进行关联");
        }
        // The values are the stored fractions of width and height, not pixels, so a caller needs
        // the view size to place them.
        String lStr = prefs.getString(preferenceKey + LEFT_TOP, "");
        String rStr = prefs.getString(preferenceKey + RIGHT_TOP, "");
        String l2Str = prefs.getString(preferenceKey + LEFT_BOTTOM, "");
        String r2Str = prefs.getString(preferenceKey + RIGHT_BOTTOM, "");

        if (TextUtils.isEmpty(lStr) || TextUtils.isEmpty(l2Str) || TextUtils.isEmpty(rStr) || TextUtils.isEmpty(r2Str)) {
            SFCameraMethods.printLogI("get save points from sp failed 1 lt:" + lStr + ", rt:" + rStr + ", lb:" + l2Str + ", rb:" + r2Str);
            throw new RuntimeException("坐标点读取为空");
        }
        SFPoint lPoint = SFPoint.convertFromString(lStr);
        SFPoint l2Point = SFPoint.convertFromString(l2Str);
        SFPoint rPoint = SFPoint.convertFromString(rStr);
        SFPoint r2Point = SFPoint.convertFromString(r2Str);
        // Throws only when every one of the four parsed points is invalid; if just some are
        // invalid, the result is returned as parsed.
        if (SFPoint.isInvalid(lPoint) && SFPoint.isInvalid(l2Point) && SFPoint.isInvalid(rPoint) && SFPoint.isInvalid(r2Point)) {
            SFCameraMethods.printLogI("【Exception】restore crop point from sp failed 3 lt:" + lStr + ", rt:" + rStr + ", lb:" + l2Str + ", rb:" + r2Str + ", do reset");
            throw new RuntimeException("坐标点无效");
        }
        SFCameraCropPoint sf = new SFCameraCropPoint();
        sf.leftTopPoint = lPoint;
        sf.leftBottomPoint = l2Point;
        sf.rightTopPoint = rPoint;
        sf.rightBottomPoint = r2Point;
        return sf;
    }

    public CharSequence getSharedPreferenceKey() {
        return preferenceKey;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn first so the filled handle circles sit over the corner joins. The paint
        // colours come from the current touch state, set in onTouchEvent and setEnable.
        super.onDraw(canvas);
        //线
        canvas.drawLine(leftTop.x, leftTop.y, rightTop.x, rightTop.y, linePaint);
        canvas.drawLine(leftTop.x, leftTop.y, leftBottom.x, leftBottom.y, linePaint);
        canvas.drawLine(rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, linePaint);
        canvas.drawLine(leftBottom.x, leftBottom.y, rightBottom.x, rightBottom.y, linePaint);
        //点
        canvas.drawCircle(leftTop.x, leftTop.y, HANDLE_EXPAND_SIZE, pointPaint);
        canvas.drawCircle(rightTop.x, rightTop.y, HANDLE_EXPAND_SIZE, pointPaint);
        canvas.drawCircle(leftBottom.x, leftBottom.y, HANDLE_EXPAND_SIZE, pointPaint);
        canvas.drawCircle(rightBottom.x, rightBottom.y, HANDLE_EXPAND_SIZE, pointPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //更新layout后的宽、高相关数据
        super.onLayout(changed, left, top, right, bottom);
        //更新数据
        viewWidth = (right - left);
        viewHeight = (bottom - top);
        //设置拖拽热点边界区域
        topLeftHandleRect.set(-HANDLE_EXPAND_SIZE, -HANDLE_EXPAND_SIZE, viewWidth / 2, viewHeight / 2);
        bottomLeftHandleRect.set(-HANDLE_EXPAND_SIZE, viewHeight / 2, viewWidth / 2, viewHeight + HANDLE_EXPAND_SIZE);
        topRightHandleRect.set(viewWidth / 2, -HANDLE_EXPAND_SIZE, viewWidth + HANDLE_EXPAND_SIZE, viewHeight / 2);
        bottomRightHandleRect.set(viewWidth / 2, viewHeight / 2, viewWidth + HANDLE_EXPAND_SIZE, viewHeight + HANDLE_EXPAND_SIZE);
        //更新整页的边界区域
        viewRect.set(0, 0, viewWidth, viewHeight);
        SFCameraMethods.printLogI("crop point view layout viewWidth:" + viewWidth + ", viewHeight:" + viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the press means the view gets no more events for that gesture.
        if (!enabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获得按压点相对原点的位置
                lastDownX = (int) event.getX();
                lastDownY = (int) event.getY();
                int corner = CORNER_NONE;
                //如果在左上热点内，显示左上为活动区域
                if (Math.abs(leftTop.x - lastDownX) <= DRAG_BUFFER
                        && Math.abs(leftTop.y - lastDownY) <= DRAG_BUFFER) {
                    corner = CORNER_LEFT_TOP;
                } else if (Math.abs(rightTop.x - lastDownX) <= DRAG_BUFFER //如果在右上热点内,显示右上为活动区域
                        && Math.abs(rightTop.y - lastDownY) <= DRAG_BUFFER) {
                    corner = CORNER_RIGHT_TOP;
                } else if (Math.abs(leftBottom.x - lastDownX) <= DRAG_BUFFER //如果在左下热点内,显示左下为活动区域
                        && Math.abs(leftBottom.y - lastDownY) <= DRAG_BUFFER) {
                    corner = CORNER_LEFT_BOTTOM;
                } else if (Math.abs(rightBottom.x - lastDownX) <= DRAG_BUFFER //如果在右下热点内,显示右下为活动区域
                        && Math.abs(rightBottom.y - lastDownY) <= DRAG_BUFFER) {
                    corner = CORNER_RIGHT_BOTTOM;
                }
                pressedCorner = corner;
                // Green marks an active drag; it lasts until a move or the release sets another
                // colour.
                if (corner != CORNER_NONE) {
                    touchState = SINGLE_PART_DRAG_ACTION;
                    pointPaint.setColor(0xff00ff00);
                    linePaint.setColor(0xff00ff00);
                } else {
                    // No corner was hit, so test whether the press lies inside the quadrilateral,
                    // taking the corners in the order lt, rt, rb, lb.
                    float pointX1 = leftTop.x;
                    float pointY1 = leftTop.y;
                    float pointX2 = rightTop.x;
                    float pointY2 = rightTop.y;
                    float pointX3 = rightBottom.x;
                    float pointY3 = rightBottom.y;
                    float pointX4 = leftBottom.x;
                    float pointY4 = leftBottom.y;
                    // Each e is the cross product of one edge vector with the vector from that
                    // edge's start to the press. If all four have the same sign, the press is on
                    // the same side of every edge, whichever way the corners wind. Example:
                    // lt(0,0), rt(10,0), rb(10,10), lb(0,10) and press (5,5) give e1=e2=e3=e4=-50,
                    // so inside; a press on an edge gives 0 and counts as outside.
                    float e1 = (lastDownX - pointX1) * (pointY2 - pointY1) - (lastDownY - pointY1) * (pointX2 - pointX1);
                    float e2 = (lastDownX - pointX2) * (pointY3 - pointY2) - (lastDownY - pointY2) * (pointX3 - pointX2);
                    float e3 = (lastDownX - pointX3) * (pointY4 - pointY3) - (lastDownY - pointY3) * (pointX4 - pointX3);
                    float e4 = (lastDownX - pointX4) * (pointY1 - pointY4) - (lastDownY - pointY4) * (pointX1 - pointX4);
                    // 按压点在四条边的同一侧时，即在四边形内
                    boolean isInside = ((e1 > 0 && e2 > 0 && e3 > 0 && e4 > 0)
                            || (e1 < 0 && e2 < 0 && e3 < 0 && e4 < 0));

                    // A press outside both the corners and the frame becomes IDLE_ACTION. Moves
                    // are then ignored, but the release still runs validateAndSaveCropPoints.
                    touchState = isInside ? SINGLE_TOTAL_DRAG_ACTION : IDLE_ACTION;
                    if (isInside) {
                        pointPaint.setColor(0xff00ff00);
                        linePaint.setColor(0xff00ff00);
                    }
                }

                postInvalidate();
                break;

            case MotionEvent.ACTION_MOVE: {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                boolean sizeChanged = false;
                switch (touchState) {
                    case SINGLE_PART_DRAG_ACTION:
                        // A corner moves only if the touch point, shifted by HANDLE_EXPAND_SIZE
                        // both ways on each axis, stays inside that corner's quadrant rect.
                        // Otherwise the corner stays put and the frame turns red.
                        switch (pressedCorner) {
                            case CORNER_RIGHT_BOTTOM:
                                //拖动热点在手柄内
                                if (bottomRightHandleRect.contains(touchX + HANDLE_EXPAND_SIZE, touchY + HANDLE_EXPAND_SIZE)
                                        && bottomRightHandleRect.contains(touchX - HANDLE_EXPAND_SIZE, touchY - HANDLE_EXPAND_SIZE)) {
                                    rightBottom.x = touchX;
                                    rightBottom.y = touchY;
                                    sizeChanged = true;
                                }
                                break;
                            case CORNER_RIGHT_TOP:
                                //拖动热点在手柄内
                                if (topRightHandleRect.contains(touchX + HANDLE_EXPAND_SIZE, touchY - HANDLE_EXPAND_SIZE)
                                        && topRightHandleRect.contains(touchX - HANDLE_EXPAND_SIZE, touchY + HANDLE_EXPAND_SIZE)) {
                                    rightTop.x = touchX;
                                    rightTop.y = touchY;
                                    sizeChanged = true;
                                }
                                break;
                            case CORNER_LEFT_TOP:
                                //拖动热点在手柄内
                                if (topLeftHandleRect.contains(touchX - HANDLE_EXPAND_SIZE, touchY - HANDLE_EXPAND_SIZE)
                                        && topLeftHandleRect.contains(touchX + HANDLE_EXPAND_SIZE, touchY + HANDLE_EXPAND_SIZE)) {
                                    sizeChanged = true;
                                    leftTop.x = touchX;
                                    leftTop.y = touchY;
                                }
                                break;
                            case CORNER_LEFT_BOTTOM:
                                //拖动热点在手柄内
                                if (bottomLeftHandleRect.contains(touchX - HANDLE_EXPAND_SIZE, touchY + HANDLE_EXPAND_SIZE)
                                        && bottomLeftHandleRect.contains(touchX + HANDLE_EXPAND_SIZE, touchY - HANDLE_EXPAND_SIZE)) {
                                    sizeChanged = true;
                                    leftBottom.x = touchX;
                                    leftBottom.y = touchY;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case SINGLE_TOTAL_DRAG_ACTION:
                        // The frame moves as one block only when RectHitTest accepts all eight
                        // shifted tests, two per corner with the handle margin added and
                        // subtracted, each against that corner's own quadrant rect. If any test
                        // fails, nothing moves.
                        int touchOffsetX = touchX - lastDownX;
                        int touchOffsetY = touchY - lastDownY;
                        //四个角移动后均不越出各自热区时，才允许整体移动
                        if (RectHitTest.isInsideRectDiff((int) leftTop.y, touchOffsetY, HANDLE_EXPAND_SIZE, topLeftHandleRect, (int) leftTop.x + touchOffsetX - HANDLE_EXPAND_SIZE)
                                && RectHitTest.isInsideRectSum((int) leftTop.y, touchOffsetY, HANDLE_EXPAND_SIZE, topLeftHandleRect, (int) leftTop.x + touchOffsetX + HANDLE_EXPAND_SIZE)
                                //左下角满足触碰边界限制
                                && RectHitTest.isInsideRectSum((int) leftBottom.y, touchOffsetY, HANDLE_EXPAND_SIZE, bottomLeftHandleRect, (int) leftBottom.x + touchOffsetX - HANDLE_EXPAND_SIZE)
                                && RectHitTest.isInsideRectDiff((int) leftBottom.y, touchOffsetY, HANDLE_EXPAND_SIZE, bottomLeftHandleRect, (int) leftBottom.x + touchOffsetX + HANDLE_EXPAND_SIZE)
                                //右上角满足触碰边界限制
                                && RectHitTest.isInsideRectDiff((int) rightTop.y, touchOffsetY, HANDLE_EXPAND_SIZE, topRightHandleRect, (int) rightTop.x + touchOffsetX + HANDLE_EXPAND_SIZE)
                                && RectHitTest.isInsideRectSum((int) rightTop.y, touchOffsetY, HANDLE_EXPAND_SIZE, topRightHandleRect, (int) rightTop.x + touchOffsetX - HANDLE_EXPAND_SIZE)
                                //右下角满足触碰边界限制
                                && RectHitTest.isInsideRectSum((int) rightBottom.y, touchOffsetY, HANDLE_EXPAND_SIZE, bottomRightHandleRect, (int) rightBottom.x + touchOffsetX + HANDLE_EXPAND_SIZE)
                                && RectHitTest.isInsideRectDiff((int) rightBottom.y, touchOffsetY, HANDLE_EXPAND_SIZE, bottomRightHandleRect, (int) rightBottom.x + touchOffsetX - HANDLE_EXPAND_SIZE)
                        ) {
                            leftTop.x += touchOffsetX;
                            leftTop.y += touchOffsetY;
                            rightTop.x += touchOffsetX;
                            rightTop.y += touchOffsetY;
                            leftBottom.x += touchOffsetX;
                            leftBottom.y += touchOffsetY;
                            rightBottom.x += touchOffsetX;
                            rightBottom.y += touchOffsetY;
                            // Re-basing here makes the next offset incremental; without it each
                            // move would add the whole distance since the press again.
                            lastDownX = touchX;
                            lastDownY = touchY;
                            sizeChanged = true;
                        }
                        break;
                    // IDLE_ACTION and the initial 0 end here, skipping both the colour change and
                    // the redraw.
                    default:
                        //空闲时不处理拖动
                        return true;
                }
                // Red shows that a move was refused by the bounds checks, green that it was
                // applied.
                if (sizeChanged) {
                    pointPaint.setColor(0xff00ff00);
                    linePaint.setColor(0xff00ff00);
                } else {
                    pointPaint.setColor(0xffff0000);
                    linePaint.setColor(0xffff0000);
                }

                postInvalidate();
                break;
            }

            case MotionEvent.ACTION_UP: {
                // The release turns the frame blue and tries to save the corners as they are now,
                // in every touch state, including IDLE_ACTION.
                pointPaint.setColor(0xff0000ff);
                linePaint.setColor(0xff0000ff);
                validateAndSaveCropPoints();
                postInvalidate();
                break;
            }
        }
        return true;
    }

    //按下时命中手柄的距离阈值
    static final float DRAG_BUFFER = 35;

    private void initPaints(Context context) {
        this.context = context;
        // Every instance opens this same file, so two views with the same preferenceKey read and
        // write the same corners.
        prefs = context.getSharedPreferences("sp_" + "point_cropview", Context.MODE_PRIVATE);
        touchX = 0;
        touchY = 0;
        //标识点画笔
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStrokeWidth(3);
        pointPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //矩形边框
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //高亮画笔
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStrokeWidth(6);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setColor(0xffffff00);
        //辅助线画笔
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xffff0000);
        // post puts the task on the UI thread queue, so it runs after construction; viewWidth and
        // viewHeight stay 0 until onLayout runs.
        post(new DefaultPointsResetTask(this));
        // This must come after the paints are created, because setEnable sets their colours.
        setEnable(false);
    }

    /**
     * steadyRestoreTask scales these by viewWidth and viewHeight, so they are expected as
     * fractions. They are only stored here and take effect when a restore finds an entry missing.
     */
    public void setInitPoints(SFPoint lt, SFPoint rt, SFPoint lb, SFPoint rb) {
        defaultLeftTop = lt;
        defaultRightTop = rt;
        defaultLeftBottom = lb;
        defaultRightBottom = rb;
    }


    /**
     * Callbacks from validateAndSaveCropPoints after a release: locationPoints with pixel
     * coordinates on success, locationSaveFailed with a reason otherwise.
     */
    public interface OnLocationListener {

        void locationPoints(SFCameraCropPoint point);

        void locationSaveFailed(String reason);
    }

    public void setOnLocationListener(OnLocationListener listener) {
        this.locationListener = listener;
    }

    /**
     * 将当前四角像素坐标回调给监听器
     */
    final void notifyLocationPoints() {
        // Sends pixel positions, while the preferences hold ratios; with no listener set, nothing
        // is sent.
        if (locationListener != null) {
            SFCameraCropPoint point = new SFCameraCropPoint(new SFPoint(leftTop), new SFPoint(leftBottom), new SFPoint(rightTop), new SFPoint(rightBottom));
            locationListener.locationPoints(point);
        }
    }

    //按视图宽高换算为比例坐标后保存到SP
    final void saveCropPoints() {
        //获得基于自身视图宽高的比例坐标
        SFPoint realLT = new SFPoint(leftTop.x / viewWidth, leftTop.y / viewHeight);
        // Example: leftTop.x of 50 in a 1080 px wide view is stored as 50/1080 ≈ 0.0463. This is
        // float division, so with viewWidth still 0 before layout it yields infinity or NaN
        // instead of throwing.
        SFPoint realLB = new SFPoint(leftBottom.x / viewWidth, leftBottom.y / viewHeight);
        SFPoint realRT = new SFPoint(rightTop.x / viewWidth, rightTop.y / viewHeight);
        SFPoint realRB = new SFPoint(rightBottom.x / viewWidth, rightBottom.y / viewHeight);
        String lStr = SFPoint.convertToString(realLT);
        String l2Str = SFPoint.convertToString(realLB);
        String rStr = SFPoint.convertToString(realRT);
        String r2Str = SFPoint.convertToString(realRB);

        // An empty string from convertToString stops the save before any entry is written, so the
        // stored corners are replaced all together or not at all.
        if (TextUtils.isEmpty(lStr) || TextUtils.isEmpty(l2Str) || TextUtils.isEmpty(rStr) || TextUtils.isEmpty(r2Str)) {
            locationListener.locationSaveFailed("绘制框无效(save-empty)");
            return;
        }
        // All four entries go through one editor; apply() updates the in-memory values at once and
        // writes them to disk in the background.
        prefs.edit().putString(preferenceKey + LEFT_TOP, lStr).putString(preferenceKey + RIGHT_TOP, rStr)
                .putString(preferenceKey + RIGHT_BOTTOM, r2Str).putString(preferenceKey + LEFT_BOTTOM, l2Str).apply();
        SFCameraMethods.printLogI("camera point do save crop lt:" + lStr + ", rt:" + rStr + ", lb:" + l2Str + ", rb:" + r2Str);
    }

    /**
     * Writes the given points straight into the preferences with no scaling, no redraw and no
     * change to the pixel corners. steadyRestoreTask later multiplies them by the view size, so
     * they should be fractions like those from getCurrentSavedPoints. A null argument throws.
     */
    public void resetCropPoint(SFCameraCropPoint cameraCropPoints) {
        if (cameraCropPoints == null) {
            throw new RuntimeException("输入参数为空");
        }
        SFCameraMethods.printLogI("配置标签重置cameraCropPoint===" + new Gson().toJson(cameraCropPoints));
        SFPoint lt = cameraCropPoints.leftTopPoint;
        SFPoint rt = cameraCropPoints.rightTopPoint;
        SFPoint lb = cameraCropPoints.leftBottomPoint;
        SFPoint rb = cameraCropPoints.rightBottomPoint;
        prefs.edit().putString(preferenceKey + LEFT_TOP, SFPoint.convertToString(lt)).putString(preferenceKey + RIGHT_TOP, SFPoint.convertToString(rt))
                .putString(preferenceKey + RIGHT_BOTTOM, SFPoint.convertToString(rb)).putString(preferenceKey + LEFT_BOTTOM, SFPoint.convertToString(lb)).apply();
        // Reads the entries back only for logging; apply() has already updated the in-memory
        // values, so the log shows the new strings.
        SFCameraMethods.printLogI("=配置标签重置====后:" + prefs.getString(preferenceKey + LEFT_TOP, "") + ", rt:" + prefs.getString(preferenceKey + RIGHT_TOP, "")
                + ", lb:" + prefs.getString(preferenceKey + LEFT_BOTTOM, "") + ", rb:" + prefs.getString(preferenceKey + RIGHT_BOTTOM, ""));
    }

    /**
     * Queues DefaultPointsResetTask on the UI thread, as initPaints does, instead of running it at
     * once.
     */
    public void resetCropPoint() {
        post(new DefaultPointsResetTask(this));
    }

    // 从SP恢复裁切点
    public void restoreFromSp() {
        // Queues PointCropSaveTask; the scaling uses whatever size the last onLayout recorded.
        post(new PointCropSaveTask(this));
    }

    // 从SP读取比例坐标并换算为像素坐标，SP为空时使用默认点，默认点也为空时重置
    static boolean steadyRestoreTask(SFCameraPointCropView view) {
        // Returns true when the corners were set or a reset was queued, and false when the key is
        // empty or the points cannot be used.
        if (TextUtils.isEmpty(view.preferenceKey)) {
            SFCameraMethods.printLogI("restore crop point from sp failed sp key is empty");
            return false;
        }
        String lStr = view.prefs.getString(view.preferenceKey + LEFT_TOP, "");
        String rStr = view.prefs.getString(view.preferenceKey + RIGHT_TOP, "");
        String l2Str = view.prefs.getString(view.preferenceKey + LEFT_BOTTOM, "");
        String r2Str = view.prefs.getString(view.preferenceKey + RIGHT_BOTTOM, "");

        boolean useDefault;
        // Stored values are used only if all four entries are present; if any one is missing, the
        // four defaults replace all of them.
        if (!TextUtils.isEmpty(lStr) && !TextUtils.isEmpty(l2Str) && !TextUtils.isEmpty(rStr) && !TextUtils.isEmpty(r2Str)) {
            useDefault = false;
        } else {
            SFCameraMethods.printLogI("restore crop point from sp failed 1 lt:" + lStr + ", rt:" + rStr + ", lb:" + l2Str + ", rb:" + r2Str);
            // If any default is missing, a reset is queued and true is returned without changing
            // the corners.
            if (view.defaultLeftTop == null || view.defaultLeftBottom == null || view.defaultRightTop == null || view.defaultRightBottom == null) {
                SFCameraMethods.printLogI("restore crop point default is null, do reset");
                view.resetCropPoint();
                return true;
            }
            SFCameraMethods.printLogI("restore crop point use default");
            lStr = SFPoint.convertToString(view.defaultLeftTop);
            l2Str = SFPoint.convertToString(view.defaultLeftBottom);
            rStr = SFPoint.convertToString(view.defaultRightTop);
            r2Str = SFPoint.convertToString(view.defaultRightBottom);
            useDefault = true;
        }
        SFPoint lPoint = SFPoint.convertFromString(lStr);
        SFPoint l2Point = SFPoint.convertFromString(l2Str);
        SFPoint rPoint = SFPoint.convertFromString(rStr);
        SFPoint r2Point = SFPoint.convertFromString(r2Str);

        // One unparseable point rejects the whole set and leaves the corners unchanged.
        if (SFPoint.isInvalid(lPoint) || SFPoint.isInvalid(l2Point) || SFPoint.isInvalid(rPoint) || SFPoint.isInvalid(r2Point)) {
            SFCameraMethods.printLogI("【Exception】restore crop point from sp failed 2 lt:" + lStr + ", rt:" + rStr + ", lb:" + l2Str + ", rb:" + r2Str);
            return false;
        }
        // When all four points are invalid or zero, a reset is queued and false is returned.
        if (SFPoint.isInvalidOrZero(lPoint) && SFPoint.isInvalidOrZero(l2Point) && SFPoint.isInvalidOrZero(rPoint) && SFPoint.isInvalidOrZero(r2Point)) {
            SFCameraMethods.printLogI("【Exception】restore crop point from sp failed 3 lt:" + lStr + ", rt:" + rStr + ", lb:" + l2Str + ", rb:" + r2Str + ", do reset");
            view.resetCropPoint();
            return false;
        }

        // Example: ratio (0.5, 0.25) in a 1080x1620 view becomes (540, 405). The parsed points are
        // scaled in place and then passed to set() on the corner fields.
        lPoint.x *= view.viewWidth;
        lPoint.y *= view.viewHeight;

        l2Point.x *= view.viewWidth;
        l2Point.y *= view.viewHeight;

        rPoint.x *= view.viewWidth;
        rPoint.y *= view.viewHeight;

        r2Point.x *= view.viewWidth;
        r2Point.y *= view.viewHeight;

        view.leftTop.set(lPoint);
        view.leftBottom.set(l2Point);
        view.rightTop.set(rPoint);
        view.rightBottom.set(r2Point);
        SFCameraMethods.printLogI("restore crop point from sp lt:" + view.leftTop + ", rt:" + view.rightTop + ", lb:" + view.leftBottom
                + ", rb:" + view.rightBottom + ", width:" + view.viewWidth + ", height:" + view.viewHeight);
        // Defaults are written back as ratios through saveCropPoints, so the next restore finds
        // stored entries and does not fall back again.
        if (useDefault) {
            view.saveCropPoints();
        }
        return true;
    }

    /**
     * Gray while disabled, blue while enabled and idle; onTouchEvent switches to green or red
     * during a drag.
     */
    public void setEnable(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            pointPaint.setColor(0xff0000ff);
            linePaint.setColor(0xff0000ff);
        } else {
            pointPaint.setColor(Color.GRAY);
            linePaint.setColor(Color.GRAY);
        }
        postInvalidate();
    }

    //校验裁切点，有效时保存并回调，否则通知保存失败
    void validateAndSaveCropPoints() {
        // Each failure path reports through locationSaveFailed when a listener is set and leaves
        // the stored corners as they were.
        if (TextUtils.isEmpty(preferenceKey)) {
            if (locationListener != null) locationListener.locationSaveFailed("保存key为空");
            return;
        }
        // A single invalid corner blocks the save, whereas getCurrentSavedPoints rejects only when
        // all four are invalid.
        boolean invalid = SFPoint.isInvalid(leftTop) || SFPoint.isInvalid(leftBottom)
                || SFPoint.isInvalid(rightTop) || SFPoint.isInvalid(rightBottom);
        if (invalid) {
            LogUtils.print("sf camera point crop, save to sp, invalid");
            if (locationListener != null) locationListener.locationSaveFailed("绘制框无效(invalid)");
            return;
        }
        // The preferences receive ratios, and the listener then gets the same corners in pixels.
        saveCropPoints();
        notifyLocationPoints();
    }
}
