/*
 * Draws a selector split into four tappable regions (left, top centre, right and bottom) and lets
 * the user toggle each one. onMeasure fixes the size from the screen. On the first onDraw, each
 * region's Path and icon position are built from that size and cached; they are not rebuilt later.
 * onTouchEvent hit-tests those same Paths, so the view must have drawn once before touches are
 * checked. The boolean array area is shared state: drawing reads it to pick fill alpha and icon,
 * touches flip its entries, and the listener receives that same array.
 */
package com.syvolin.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.syvolin.player.R;

public class DetectAreaView extends View {
    /**
     * Check and normal icons, rasterized once in the constructor at the drawables' intrinsic size;
     * the check icon's width sets the icon offsets in every region.
     */
    private Bitmap bitmap_check, bitmap_normal;
    private int mWidth, mHeight;
    /**
     * Selection flags: index 0 is the left region, 1 top, 2 right and 3 bottom. Any array given to
     * setArea needs at least four entries, since each region's draw reads its own index.
     */
    private boolean[] area = { false, false, false, false };
    private Path path1;
    private Paint paint1;
    /**
     * While true, onTouchEvent toggles nothing.
     */
    private boolean isEqual = false;
    /**
     * Top-left pixel of a region's icon, filled in together with that region's Path on first draw.
     */
    private int[] bitmap1_point = new int[2];
    private Path path2;
    private Paint paint2;
    private int[] bitmap2_point = new int[2];
    private Path path3;
    private Paint paint3;
    private int[] bitmap3_point = new int[2];
    private Path path4;
    private Paint paint4;
    private int[] bitmap4_point = new int[2];
    private Path path5;
    private Paint paint5;
    private Paint paint6;
    private Path path6;
    private Paint paint7;
    private Path path7;
    /**
     * Told after each toggle; when null, a toggle only redraws.
     */
    private IDetectAreaClickListener mIDetectAreaClickListener;

    public interface IDetectAreaClickListener {
        void onDetectArea(boolean[] area);
    }

    public DetectAreaView(Context context) {
        this(context, null);
    }

    public DetectAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Each drawable is rendered into its own ARGB_8888 bitmap so the draw methods can blit it with
     * drawBitmap and use its width for centring.
     */
    public DetectAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        Log.d("DetectAreaView", "------- DetectAreaView3");
        Drawable drawable_check = context.getDrawable(R.drawable.ic_choose_checked);
        bitmap_check = Bitmap.createBitmap(drawable_check.getIntrinsicWidth(), drawable_check.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas_check = new Canvas(bitmap_check);
        drawable_check.setBounds(0, 0, canvas_check.getWidth(), canvas_check.getHeight());
        drawable_check.draw(canvas_check);
        Drawable drawable_normal = context.getDrawable(R.drawable.ic_choose_normal);
        bitmap_normal = Bitmap.createBitmap(drawable_normal.getIntrinsicWidth(), drawable_normal.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas_normal = new Canvas(bitmap_normal);
        drawable_normal.setBounds(0, 0, canvas_normal.getWidth(), canvas_normal.getHeight());
        drawable_normal.draw(canvas_normal);
    }

    @Override
    protected void onMeasure(int wms, int hms) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int logicWidth = displayMetrics.widthPixels < displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
        mHeight = logicWidth * 160 / 375;
        mWidth = logicWidth;
        setMeasuredDimension(mWidth, mHeight);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        doDraw1(canvas);
        doDraw2(canvas);
        doDraw3(canvas);
        doDraw4(canvas);
        doDraw5(canvas);
        doDraw6(canvas);
    }
    /**
     * Two mirrored white wedges fill the gaps between the top region and the left and right ones.
     * Each gradient runs from opaque white at the midpoint of the short base to transparent at the
     * apex. With a 1080×460 view, the left apex is (259, 61) and its base runs from (302, 266) to
     * (331, 260).
     */
    private void doDraw6(Canvas canvas){
        if(paint6 == null){
            paint6 = new Paint();
            paint6.setAntiAlias(true);
            paint6.setColor(Color.WHITE);
        }
        if(path6 == null){
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            int[] point2 = new int[2];
            point0[0] = mWidth * 90 / 375;
            point0[1] = mHeight * 20 / 150;
            point1[0] = mWidth * 105 / 375;
            point1[1] = mHeight * 87 / 150;
            point2[0] = mWidth * 115 / 375;
            point2[1] = mHeight * 85  / 150;
            path6 = new Path();
            path6.moveTo(point0[0],point0[1]);
            path6.lineTo(point2[0],point2[1]);
            path6.lineTo(point1[0],point1[1]);
            path6.close();
            LinearGradient right = new LinearGradient((point1[0]+point2[0])/2,point1[1],point0[0],point0[1],0xffffffff,0x00000000, Shader.TileMode.REPEAT);
            paint6.setShader(right);
        }
        canvas.drawPath(path6,paint6);
        if(paint7 == null){
            paint7 = new Paint();
            paint7.setAntiAlias(true);
            paint7.setColor(Color.WHITE);
        }
        if(path7 == null){
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            int[] point2 = new int[2];
            // Same ratios as path6, with each x measured from the right edge.
            point0[0] = mWidth - mWidth * 90 /375;
            point0[1] = mHeight * 20 / 150;
            point1[0] = mWidth - mWidth * 105 / 375;
            point1[1] = mHeight * 87 / 150;
            point2[0] = mWidth - mWidth * 115 / 375;
            point2[1] = mHeight * 85  / 150;
            path7 = new Path();
            path7.moveTo(point0[0],point0[1]);
            path7.lineTo(point1[0],point1[1]);
            path7.lineTo(point2[0],point2[1]);
            path7.close();
            LinearGradient right = new LinearGradient((point1[0]+point2[0])/2,point1[1],point0[0],point0[1],0xffffffff,0x00000000, Shader.TileMode.REPEAT);
            paint7.setShader(right);
        }
        canvas.drawPath(path7,paint7);
    }

    /**
     * White strip between the bottom region and the rest. Its upper edge curves from 110/150 of
     * the height at both sides to 80/150 at mid-width. Its lower edge goes from 120/150 to 90/150
     * and is the same curve as path4's upper edge.
     */
    private void doDraw5(Canvas canvas) {
        if (path5 == null) {
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            int[] point2 = new int[2];
            int[] point3 = new int[2];
            point0[0] = 0;
            point0[1] = mHeight * 110 / 150;
            point1[0] = mWidth;
            point1[1] = mHeight * 110 / 150;
            point2[0] = mWidth;
            point2[1] = mHeight * 120 / 150;
            point3[0] = 0;
            point3[1] = mHeight * 120 / 150;
            path5 = new Path();
            path5.moveTo(point0[0], point0[1]);
            //先贝塞尔
            path5.quadTo(mWidth * 90 / 375, mHeight * 80 / 150, mWidth / 2, mHeight * 80 / 150);
            path5.quadTo(mWidth - mWidth * 90 / 375, mHeight * 80 / 150, point1[0], point1[1]);
            path5.lineTo(point2[0], point2[1]);
            //先贝塞尔
            path5.quadTo(mWidth - mWidth * 90 / 375, mHeight * 90 / 150, mWidth / 2, mHeight * 90 / 150);
            path5.quadTo(mWidth * 90 / 375, mHeight * 90 / 150, point3[0], point3[1]);
            path5.close();
        }
        if (paint5 == null) {
            paint5 = new Paint();
            paint5.setAntiAlias(true);
            paint5.setColor(Color.WHITE);
        }

        canvas.drawPath(path5, paint5);
    }

    /**
     * The bottom region's upper edge is two quadratic curves meeting at (mWidth/2, h), and the
     * rest runs down to the bottom corners. The icon is centred across the width and midway
     * between h and the bottom; with mHeight 460, h is 276 and the icon centre is y 368.
     */
    private void doDraw4(Canvas canvas) {
        if (path4 == null) {
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            point0[0] = 0;
            point0[1] = mHeight * 120 / 150;
            point1[0] = mWidth;
            point1[1] = mHeight * 120 / 150;

            int h = mHeight * 90 / 150;
            bitmap4_point[0] = (point1[0] ) / 2 - bitmap_check.getWidth() / 2;
            bitmap4_point[1] = (h + mHeight) / 2 - bitmap_check.getWidth() / 2;
            path4 = new Path();
            path4.moveTo(point0[0], point0[1]);
            //先贝塞尔
            path4.quadTo(mWidth * 90 / 375, h, mWidth / 2, h);
            path4.quadTo(mWidth - mWidth * 90 / 375, h, point1[0], point1[1]);
            path4.lineTo(mWidth,mHeight);
            path4.lineTo(0,mHeight);
            path4.close();

        }
        if (paint4 == null) {
            paint4 = new Paint();
            paint4.setAntiAlias(true);
            paint4.setColor(0xffa60132);
        }
        // Set on every draw because it follows area[3]: 70 of 255 tints a selected region, and 0
        // hides the fill while the Path still takes touches.
        paint4.setAlpha(area[3] ? 70 : 0);

        canvas.drawPath(path4, paint4);
        canvas.drawBitmap(area[3] ? bitmap_check : bitmap_normal, bitmap4_point[0], bitmap4_point[1], new Paint(Paint.ANTI_ALIAS_FLAG));


    }

    /**
     * Right region, built as the mirror of the left one with each x measured from the right edge.
     */
    private void doDraw3(Canvas canvas) {
        if (path3 == null) {
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            int[] point2 = new int[2];
            int[] point3 = new int[2];
            point3[0] = mWidth;
            point3[1] = mHeight * 55 / 150;
            point2[0] = mWidth - mWidth * 90 / 375;
            point2[1] = mHeight * 20 / 150;
            point1[0] = mWidth - mWidth * 105 / 375;
            point1[1] = mHeight * 87 / 150;
            point0[0] = mWidth;
            point0[1] = mHeight * 110 / 150;
            //选中图
            bitmap3_point[0] = mWidth - (mWidth - (point2[0] + point1[0]) / 2 - bitmap_check.getWidth())/2 - bitmap_check.getWidth();
            bitmap3_point[1] = (point2[1] + point0[1]) / 2 - bitmap_check.getWidth() / 2;

            path3 = new Path();

            path3.moveTo(point3[0], point3[1]);
            //先贝塞尔
            path3.quadTo((point3[0] + point2[0]) / 2, (point3[1] + point2[1]) / 2 - 20, point2[0], point2[1]);

            path3.lineTo(point1[0], point1[1]);
            path3.quadTo((point1[0] + point0[0]) / 2, (point1[1] + point0[1]) / 2 - 16, point0[0], point0[1]);
            path3.close();
        }
        if (paint3 == null) {
            paint3 = new Paint();
            paint3.setColor(0xffa60132);
            paint3.setAntiAlias(true);
        }
        paint3.setAlpha(area[2] ? 70 : 0);
        canvas.drawPath(path3, paint3);
        canvas.drawBitmap(area[2] ? bitmap_check : bitmap_normal, bitmap3_point[0], bitmap3_point[1], new Paint(Paint.ANTI_ALIAS_FLAG));


    }

    /**
     * Top-centre region between the left and right wedges. Its top edge uses a control point at y
     * -20, above the view, so it bows upward. Its bottom edge bends through a control at 75/150 of
     * the height between corners at 85/150. The icon is centred across the width and midway
     * between y 0 and those corners.
     */
    private void doDraw2(Canvas canvas) {
        if (path2 == null) {
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            int[] point2 = new int[2];
            int[] point3 = new int[2];
            point3[0] = mWidth * 90 / 375;
            point3[1] = mHeight * 20 / 150;
            point2[0] = mWidth - mWidth * 90 / 375;
            point2[1] = mHeight * 20 / 150;
            point1[0] = mWidth - mWidth * 115 / 375;
            point1[1] = mHeight * 85 / 150;
            point0[0] = mWidth * 115 / 375;
            point0[1] = mHeight * 85 / 150;
            //选中图
            bitmap2_point[0] = (mWidth ) / 2 - bitmap_check.getWidth() / 2;
            bitmap2_point[1] = (point0[1] ) / 2 - bitmap_check.getWidth() / 2;
            path2 = new Path();
            path2.moveTo(point3[0], point3[1]);
            //先贝塞尔
            path2.quadTo(mWidth / 2, -20, point2[0], point2[1]);

            path2.lineTo(point1[0], point1[1]);
            path2.quadTo(mWidth / 2, mHeight * 75 / 150, point0[0], point0[1]);
            path2.close();
        }
        if (paint2 == null) {
            paint2 = new Paint();
            paint2.setColor(0xffa60132);
            paint2.setAntiAlias(true);
        }
        paint2.setAlpha(area[1] ? 70 : 0);
        canvas.drawPath(path2, paint2);
        canvas.drawBitmap(area[1] ? bitmap_check : bitmap_normal, bitmap2_point[0], bitmap2_point[1], new Paint(Paint.ANTI_ALIAS_FLAG));


    }

    /**
     * Left region: a curve from (0, 55/150 height) to the top corner (90/375 width, 20/150), a
     * straight side down to (105/375, 87/150), then a curve back to (0, 110/150).
     */
    private void doDraw1(Canvas canvas) {
        if (path1 == null) {
            int[] point0 = new int[2];
            int[] point1 = new int[2];
            int[] point2 = new int[2];
            int[] point3 = new int[2];
            point3[0] = 0;
            point3[1] = mHeight * 55 / 150;
            point2[0] = mWidth * 90 / 375;
            point2[1] = mHeight * 20 / 150;
            point1[0] = mWidth * 105 / 375;
            point1[1] = mHeight * 87 / 150;
            point0[0] = 0;
            point0[1] = mHeight * 110 / 150;
            //选中图
            bitmap1_point[0] = (point2[0] + point1[0]) / 4 - bitmap_check.getWidth() / 2;
            // Vertical centre is midway between the top corner and the lower left point.
            bitmap1_point[1] = (point2[1] + point0[1]) / 2 - bitmap_check.getWidth() / 2;

            path1 = new Path();

            path1.moveTo(point3[0], point3[1]);
            //先贝塞尔
            path1.quadTo((point3[0] + point2[0]) / 2, (point3[1] + point2[1]) / 2 - 20, point2[0], point2[1]);

            path1.lineTo(point1[0], point1[1]);
            path1.quadTo((point1[0] + point0[0]) / 2, (point1[1] + point0[1]) / 2 - 16, point0[0], point0[1]);
            path1.close();
        }
        if (paint1 == null) {
            paint1 = new Paint();
            paint1.setColor(0xffa60132);
            paint1.setAntiAlias(true);
        }
        paint1.setAlpha(area[0] ? 70 : 0);
        canvas.drawPath(path1, paint1);
        canvas.drawBitmap(area[0] ? bitmap_check : bitmap_normal, bitmap1_point[0], bitmap1_point[1], new Paint(Paint.ANTI_ALIAS_FLAG));


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isEqual) {
            if (isClickArea(path1, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 1");
                area[0] = !area[0];
                onDetectArea();
            } else if (isClickArea(path2, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 2");
                area[1] = !area[1];
                onDetectArea();
            } else if (isClickArea(path3, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 3");
                area[2] = !area[2];
                onDetectArea();
            } else if (isClickArea(path4, event.getX(), event.getY())) {
                Log.d("DetectAreaView", "------- Click 4");
                area[3] = !area[3];
                onDetectArea();
            }


        }

        return super.onTouchEvent(event);
    }

    /**
     * Keeps the caller's array itself, so later toggles write into it and the listener receives
     * that same object.
     */
    public void setArea(boolean[] area)
    {
        this.area = area;
        invalidate();
    }

    /**
     * The redraw is requested before notifying, and the listener gets the live array, so edits it
     * makes show in the next draw.
     */
    private void onDetectArea() {
        invalidate();
        if (mIDetectAreaClickListener != null)
            mIDetectAreaClickListener.onDetectArea(area);
    }

    /**
     * Region.setPath needs a clip, and the Path's own bounds make it cover the whole shape. The
     * touch point is truncated to whole pixels before the test.
     */
    private boolean isClickArea(Path path, float x, float y) {

        // Path边界
        RectF rectF = new RectF();
        // 计算封闭区域的边界
        path.computeBounds(rectF, true);
        // 封闭边界的Path区域
        Region region = new Region();

        region.setPath(path, new Region((int) rectF.left,
                (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        return region.contains((int) x, (int) y);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setIDetectAreaClickListener(IDetectAreaClickListener IDetectAreaClickListener) {
        mIDetectAreaClickListener = IDetectAreaClickListener;
    }
}
