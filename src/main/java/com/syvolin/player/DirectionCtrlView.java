/*
 * Draws a round joystick and turns touches into four-way direction events. Touches inside the base
 * circle move the knob drawable, and the knob is pulled back onto the rim when it would stick out.
 * When a touch lies in one of the four outer thirds and mostly along that axis, the view reports
 * direction 0 to 3 once per change. Leaving every band or lifting the finger reports onTouchUp,
 * but only if a direction was active. lastDirection is shared by onTouchEvent, directionCtrl and
 * onDraw; onDraw overlays that direction's highlight across the view. All geometry comes from the
 * measured width, so the centre is (width/2, width/2).
 */
package com.syvolin.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvolin.log.AntsLog;

/**
 * 控制镜头转向的控件
 */
public class DirectionCtrlView extends FrameLayout {


    private static final String TAG = "DirectionCtrlView";
    private Drawable mCenterDragBitmap;  //中间
    private Drawable mLeftDragBitmap;  //左
    private Drawable mRightDragBitmap; //右
    private Drawable mTopDragBitmap;   //上
    private Drawable mBottomDragBitmap; //下

    /**
     * Knob centre in view pixels; reset to the centre on release and on measure while no drag is
     * active.
     */
    private int mCurrentX;
    private int mCurrentY;
    private int viewWidth;
    private DirectionListener mDirectionListener;
    private int centerX;
    private int centerY;
    private int bigRadius;
    private int smallRadius;
    private boolean isMoved;
    private boolean isCrossScreen;

    public DirectionCtrlView(Context context) {
        super(context);
        init();
    }

    public DirectionCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DirectionCtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width is used: centerY equals centerX and bigRadius, so the control is laid out
        // as a width-sided square.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        bigRadius = viewWidth / 2;
        centerX = centerY = viewWidth / 2;
        // Keeps the knob where it is if a measure pass happens mid-drag.
        if (!isMoved) {
            mCurrentX = centerX;
            mCurrentY = centerY;
        }

    }

    /**
     * 加载资源
     */
    private void init() {
        // Runs from the constructors and again from setCrossScreen, so the centre drawable
        // follows the current cross-screen mode.
        mCenterDragBitmap = getResources().getDrawable(isCrossScreen ? R.drawable.controller_h_center : R.drawable.controller_center);
        // Half the drawable's minimum width; 0 for a drawable with no intrinsic size, which makes
        // the knob zero-sized.
        smallRadius = mCenterDragBitmap.getMinimumWidth() / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float downX = event.getX();
        float downY = event.getY();

        // One third of the width; with a 300 px width, left needs x < 100 and right needs x > 200.
        float boundary = viewWidth / 3;

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                isMoved = true;
                // Touches outside the base circle change nothing: the knob stays put and
                // lastDirection keeps its value.
                double length = calculationLength(downX, downY, centerX, centerY);
                //找到underSideView底盘上被按下的点
                if (length <= bigRadius) {
                    //找到可以移动的距离 + 小图一半的长度(取整不精确)
                    double smartLength = length + smallRadius;
                    //判断移动的距离是否在底盘内
                    if (smartLength <= bigRadius) {
                        //把小图移动到触点位置
                        mCurrentX = (int) downX;
                        mCurrentY = (int) downY;
                    } else {
                        //把小图移动到底盘边界中的任意一点
                        mCurrentX = (int) (bigRadius + (bigRadius - smallRadius) * (downX - centerX) / length);
                        mCurrentY = (int) (bigRadius + (bigRadius - smallRadius) * (downY - centerY) / length);
                    }
                    directionCtrl(downX, downY, boundary);
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Release or cancel recentres the knob; the listener hears onTouchUp only if a
                // direction was active.
                isMoved = false;
                mCurrentX = centerX;
                mCurrentY = centerY;
                if (lastDirection != -1) {
                    mDirectionListener.onTouchUp();
                    lastDirection = -1;
                }
                invalidate();
                break;
            }

        }

        // Consumes every event, even those outside the circle, so later MOVE and UP events still
        // arrive.
        return true;
    }

    private void directionCtrl(float downX, float downY, float boundary) {
        int direction = -1;
        float deltaX = downX - centerX;
        float deltaY = downY - centerY;

        // The checks run in order, so a diagonal tie goes to the earlier one: with width 300, a
        // touch at (50,50) has dx = dy = −100 and counts as left, not up.
        if (downX < boundary && deltaX < 0 && Math.abs(deltaX) >= Math.abs(deltaY)) {
            direction = 0; //左
        } else if (downX > 2 * boundary && deltaX > 0 && deltaX >= Math.abs(deltaY) ) {
            direction = 1; //右
        } else if (downY < boundary && deltaY < 0 && Math.abs(deltaX) <= Math.abs(deltaY)) {
            direction = 2; //上
        } else if (downY > 2 * boundary && deltaY > 0 && Math.abs(deltaX) <= deltaY) {
            direction = 3; //下
        } else {
            if (lastDirection != -1) {
                mDirectionListener.onTouchUp();
                lastDirection = -1;
            }
            return;
        }
        //方向发生变化时
        if (direction == lastDirection) {
            return;
        }

        switch (direction) {
            case 0:
                AntsLog.d(TAG, "DirectionCtrlView : left");
                // Each highlight drawable is reloaded when its direction is entered, so it follows
                // the current cross-screen mode.
                mLeftDragBitmap = getResources().getDrawable(isCrossScreen ? R.drawable.controller_h_left : R.drawable.controller_left);
                //回调，发送命令
                mDirectionListener.onTouchDirection(0);
                break;
            case 1:
                AntsLog.d(TAG, "DirectionCtrlView : right");
                mRightDragBitmap = getResources().getDrawable(isCrossScreen ? R.drawable.controller_h_right : R.drawable.controller_right);
                mDirectionListener.onTouchDirection(1);
                break;
            case 2:
                AntsLog.d(TAG, "DirectionCtrlView : top");
                mTopDragBitmap = getResources().getDrawable(isCrossScreen ? R.drawable.controller_h_top : R.drawable.controller_top);
                mDirectionListener.onTouchDirection(2);
                break;
            case 3:
                AntsLog.d(TAG, "DirectionCtrlView : bottom");
                mBottomDragBitmap = getResources().getDrawable(isCrossScreen ? R.drawable.controller_h_bottom : R.drawable.controller_bottom);
                mDirectionListener.onTouchDirection(3);
                break;
        }
        lastDirection = direction;
    }

    /**
     * 计算2点间的长度
     *
     * @return length
     */
    private double calculationLength(float x1, float y1, float x2, float y2) {
        //直角相减
        float dx = (x1 - x2);
        float dy = (y1 - y2);

        //勾股定理算出结果
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The knob is drawn as a square of side 2 × smallRadius around the current point; the
        // highlight below covers the full width square.
        mCenterDragBitmap.setBounds(mCurrentX - smallRadius , mCurrentY - smallRadius , mCurrentX + smallRadius , mCurrentY + smallRadius);
        mCenterDragBitmap.draw(canvas);
        if (lastDirection > -1) {
            Rect r = new Rect(0, 0, viewWidth, viewWidth);
            switch (lastDirection) {
                case 0:
                    mLeftDragBitmap.setBounds(r);
                    mLeftDragBitmap.draw(canvas);
                    break;
                case 1:
                    mRightDragBitmap.setBounds(r);
                    mRightDragBitmap.draw(canvas);
                    break;
                case 2:
                    mTopDragBitmap.setBounds(r);
                    mTopDragBitmap.draw(canvas);
                    break;
                case 3:
                    mBottomDragBitmap.setBounds(r);
                    mBottomDragBitmap.draw(canvas);
                    break;
            }
        }
    }

    /**
     * Keeps one listener and replaces any earlier one. It must be set before touches arrive, since
     * directionCtrl and onTouchEvent call it without a null check.
     */
    public void addDirectionListener(DirectionListener listener) {
        this.mDirectionListener = listener;
    }

    private int lastDirection = -1;


    /**
     * Reloads the centre drawable and smallRadius at once; arrow highlights pick up the mode on
     * the next direction change.
     */
    public void setCrossScreen(boolean isCrossScreen) {
        this.isCrossScreen = isCrossScreen;
        init();
        invalidate();
    }

    /**
     * Directions are 0 left, 1 right, 2 up and 3 down.
     */
    public interface DirectionListener {
        /*
        * 返回dragView移动的方向值
        * */
        void onTouchDirection(int direction);

        void onTouchUp();
    }
}
