/*
 * Draws the overlay for usage tips. For each ViewTip it draws a curve from the centre of the
 * description to the centre of the target view, trimmed so that it starts and stops at the edges
 * of the two views, adds a filled arrowhead at the target end, and then paints the target itself
 * on top. setViews(List) builds the paints, computes every path and triangle once and requests a
 * redraw, while onDraw only replays those stored shapes. Positions come from getViewX and
 * getViewY, so every target and description must already be laid out when setViews is called.
 * Point and MyCircle hold the small vector and circle maths that place the arrowhead.
 */
package pelrevo.smartlife.app.instructions.usage_tips;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import pelrevo.smartlife.app.R;
import pelrevo.smartlife.app.utils.ViewUtils;

public class InstructionCanvasView extends View {
    /**
     * Converted to pixels and used as the distance from the arrow tip back to the point where its
     * base is built.
     */
    private static final int ARROW_LENGTH_DP = 16;
    private static final int LINE_WIDTH_DP = 1;
    private static final String TAG = "INSTRUCTIONS";

    public static final int MODE_ONE_PAIR = 0;
    public static final int MODE_MANY_PAIRS = 1;

    /**
     * Null until setViews(List) is called; while null, onDraw draws nothing of its own.
     */
    private List<ViewTip> viewTips;
    private int dravingMode;
    private Paint linePaint;
    private Paint arrowPaint;
    private Path myPath;
    private View targetView;
    private View descriptionView;
    Paint paint;


    public InstructionCanvasView(Context context) {
        super(context);
    }

    public InstructionCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InstructionCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InstructionCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setViews(View targetView, View descriptionView, int lineGroveTime){
        this.targetView = targetView;
        this.descriptionView = descriptionView;
        invalidate();
    }

    /**
     * Paints must exist before onDraw runs, so initPainting comes first. The shapes are computed
     * here from the views' current positions, so moving a view later needs another call.
     */
    public void setViews(List<ViewTip> viewTips){
        initPainting(MODE_MANY_PAIRS);
        this.viewTips =viewTips;
        preparePaths(viewTips);
        invalidate();
    }

    /**
     * Every path is trimmed before the arrowhead is built, so the arrow tip lands on the target's
     * edge rather than its centre.
     */
    private void preparePaths(List<ViewTip> viewsAndDescriptions){
        for (ViewTip viewTip : viewsAndDescriptions) {
            Path originalPath = getOriginPath(viewTip.getView(), viewTip.getDescription());
            viewTip.setPath(getTrimedPath(originalPath, viewTip.getView(), viewTip.getDescription()));
            viewTip.setTriangle(getArrowTriangle(viewTip.getPath(), ViewUtils.dp2px(getContext(), ARROW_LENGTH_DP)));
        }
    }

    /**
     * Walks the curve one length unit at a time. From the start it finds the first point outside
     * the description rectangle, and from the end backwards the first point outside the target
     * rectangle. For example, with length 200, leaving the description at 30 and the target at 170
     * gives the segment 30 to 170. If the walks never leave a rectangle, or the range is empty or
     * as long as the whole curve, the untrimmed path is returned.
     */
    private Path getTrimedPath(Path originalPath, View target, View description  ) {
        Path trimedPath = originalPath;
        final PathMeasure pMeasure = new PathMeasure(originalPath, false);
        float length = pMeasure.getLength();
        float startLength = 0;
        float stopLenth = length;
        // The rectangle uses the same getViewX and getViewY coordinates as the path, so the
        // containment tests compare like with like.
        Rect descriptionRect = new Rect((int) getViewX(description), (int) getViewY(description), (int) (getViewX(description) + description.getWidth()), (int) (getViewY(description) + description.getHeight()));
        float posD[] = new float[2];
        for (float i = 0; i < length; i++) {
            pMeasure.getPosTan(i, posD, null);
            if (!descriptionRect.contains((int) posD[0], (int) posD[1])) {
                startLength = i;
                break;
            }
        }
        Rect targetRect = new Rect((int) getViewX(target), (int) getViewY(target), (int) (getViewX(target) + target.getWidth()), (int) (getViewY(target) + target.getHeight()));
        float posT[] = new float[2];
        for (float i = length; i > 0; i--) {
            pMeasure.getPosTan(i, posT, null);
            if (!targetRect.contains((int) posT[0], (int) posT[1])) {
                stopLenth = i;
                break;
            }
        }
        // The segment is copied into a new Path with moveTo set, so it begins with its own move to
        // the trimmed start point.
        if (stopLenth - startLength > 0 && stopLenth - startLength < length) {
            trimedPath = new Path();
            pMeasure.getSegment(startLength, stopLenth, trimedPath, true);
        }
        return trimedPath;
    }

    /**
     * The curve runs from the description towards the target. This direction is what lets
     * getArrowTriangle put the tip at the path's end.
     */
    private Path getOriginPath(View targetView, View description) {
        Path myPath = new Path();
        PointF targetMidPoint = getCenterPoint(targetView);
        PointF descriptionMidPoint = getCenterPoint(description);
        // Starts at the description centre and bends through a control point towards the target
        // centre with a single quadratic segment.
        myPath.moveTo(descriptionMidPoint.x, descriptionMidPoint.y);
        PointF controlPoint = getControlPoint(targetMidPoint, descriptionMidPoint);
        myPath.quadTo(controlPoint.x, controlPoint.y, targetMidPoint.x, targetMidPoint.y);
        return myPath;
    }

    /**
     * The line is a 1 dp antialiased white stroke and the arrowhead a white fill; per-tip colours
     * in onDraw are copies of these.
     */
    private void initPainting(int paintingMode) {
        dravingMode =paintingMode;
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtils.dp2px(getContext(), LINE_WIDTH_DP));
        linePaint.setColor(Color.WHITE);

        arrowPaint = new Paint();
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(Color.WHITE);


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(1);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint customLinePaint;
        Paint customArromPaint;

        // Tips with an arrow colour get fresh copies of the base paints recoloured through
        // Color.parseColor, so the shared paints stay white.
        if (viewTips != null) {
            for (ViewTip viewTip : viewTips) {
                Path trimedPath = viewTip.getPath();
                trimedPath.rLineTo(0, 0);
                if(!TextUtils.isEmpty(viewTip.getArrowColor())){
                     customLinePaint = new Paint(linePaint);
                    customLinePaint.setColor(Color.parseColor(viewTip.getArrowColor()));
                    customArromPaint = new Paint(arrowPaint);
                    customArromPaint.setColor(Color.parseColor(viewTip.getArrowColor()));
                    canvas.drawPath(trimedPath, customLinePaint);
                    canvas.drawPath(viewTip.getTriangle(), customArromPaint);
                }else {
                    canvas.drawPath(trimedPath, linePaint);
                    canvas.drawPath(viewTip.getTriangle(), arrowPaint);
                }
                // A positive icon resource is decoded and scaled to the target's current width and
                // height, then drawn over the target's position.
                if(viewTip.getInstructionIcon() > 0 ){
                    Bitmap  bitmap = BitmapFactory.decodeResource(getResources(),viewTip.getInstructionIcon());
                    Bitmap resizedBitmap  = Bitmap.createScaledBitmap(bitmap,viewTip.getView().getWidth(),viewTip.getView().getHeight(),false);
                    canvas.drawBitmap(resizedBitmap, getViewX(viewTip.getView()), getViewY(viewTip.getView()), null);
                }else {
                    // Without an icon, the canvas draws a snapshot of the target from its drawing
                    // cache. For a TextView, the text colour is switched to tip_text before the
                    // snapshot and restored right after. A null cache is skipped.
                    if(viewTip.getView() instanceof TextView){
                        TextView textView = ((TextView)viewTip.getView());
                        int originalColor = textView.getCurrentTextColor();
                        textView.setTextColor(getResources().getColor(R.color.tip_text));
                        viewTip.getView().setDrawingCacheEnabled(true);
                        Bitmap bitmap = viewTip.getView().getDrawingCache();
                        textView.setTextColor(originalColor);
                        if(bitmap!=null)
                            canvas.drawBitmap(bitmap, getViewX(viewTip.getView()), getViewY(viewTip.getView()), null);
                    }else {
                        viewTip.getView().setDrawingCacheEnabled(true);
                        Bitmap bitmap = viewTip.getView().getDrawingCache();
                        if(bitmap!=null)
                            canvas.drawBitmap(bitmap, getViewX(viewTip.getView()), getViewY(viewTip.getView()), null);
                    }
                }

            }
        }
    }

    /**
     * Finds the end point of the path, then steps back one unit at a time until a point lies at
     * least triangleCenterLength away in a straight line. If no such point exists, the path is too
     * short and an empty path is returned. Otherwise the two base corners are where a circle of
     * radius L/2 around the midpoint meets a circle of radius L/3 around the back point. For
     * example, with L = 48, back point (0,0) and tip (48,0), the corners come out near (5.33,
     * 15.08) and (5.33, -15.08).
     */
    public Path  getArrowTriangle(Path path, int triangleCenterLength) {
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        float length = pathMeasure.getLength();
        Point lastPoint = pointViaPathMeasure(pathMeasure, length);
        Point firstPoint = new Point(lastPoint.x, lastPoint.y);
        for (int i = (int) length; i > 0; i--) {
            final Point point = pointViaPathMeasure(pathMeasure, i);
            if (lastPoint.distance(point) >= triangleCenterLength) {
                firstPoint = point;
                break;
            }
        }
        Path trianglePath = new Path();
        if (!lastPoint.equals(firstPoint)) {
            Point middlePoint = firstPoint.middleTo(lastPoint);
            MyCircle outterCircle = new MyCircle(middlePoint.x, middlePoint.y, triangleCenterLength / 2);
            MyCircle innerCircle = new MyCircle(firstPoint.x, firstPoint.y, triangleCenterLength / 3);
            Pair<Point, Point> pointsPair = outterCircle.intersections(innerCircle);
            trianglePath.moveTo(pointsPair.first.x, pointsPair.first.y);
            trianglePath.lineTo(lastPoint.x, lastPoint.y);
            trianglePath.lineTo(pointsPair.second.x, pointsPair.second.y);
            trianglePath.close();
        }
        return trianglePath;
    }




    /**
     * Plain 2D float vector used for the arrowhead maths; equals compares exact coordinates.
     */
    class Point {
        private float x;
        private float y;

        public Point(float px, float py) {
            this.x = px;
            this.y = py;
        }

        public Point sub(Point p2) {
            return new Point(x - p2.x, y - p2.y);
        }

        public Point add(Point p2) {
            return new Point(this.x + p2.x, this.y + p2.y);
        }

        float distance(Point p2) {
            return (float) Math.sqrt(((this.x - p2.x) * (this.x - p2.x)) + ((this.y - p2.y) * (this.y - p2.y)));

        }

        /**
         * Unit vector in the same direction; a zero vector divides by zero and yields NaN
         * components.
         */
        public Point normal() {
            float length = (float) Math.sqrt(this.x * this.x + y * y);
            return new Point(this.x / length, this.y / length);
        }

        public Point scale(float s) {
            return new Point(this.x * s, this.y * s);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Point && ((Point) o).x == this.x && ((Point) o).y == this.y;
        }

        public Point middleTo(Point lastPoint) {
            return new Point((this.x + lastPoint.x) / 2, (this.y + lastPoint.y) / 2);
        }
    }

    class MyCircle {
        private float x;
        private float y;
        private float r;
        private float left;

        public MyCircle(float cx, float cy, float cr) {
            this.x = cx;
            this.y = cy;
            this.r = cr;
            left = this.x - r;
        }

        /**
         * Standard two-circle intersection. a is the distance from this centre along the line of
         * centres to the chord, h is half the chord, P2 is the chord's foot, and the two points
         * lie at plus and minus h perpendicular to that line. In getArrowTriangle the centres are
         * about L/2 apart, with radii L/2 and L/3, so the circles cross.
         */
        Pair<Point, Point> intersections(MyCircle c) {
            Point P0 = new Point(this.x, this.y);
            Point P1 = new Point(c.x, c.y);
            float d = P0.distance(P1);
            float a = (this.r * this.r - c.r * c.r + d * d) / (2 * d);
            float h = (float) Math.sqrt(this.r * this.r - a * a);
            Point P2 = P1.sub(P0).scale(a / d).add(P0);
            float x3 = P2.x + (h * (P1.y - P0.y) / d);
            float y3 = P2.y - (h * (P1.x - P0.x) / d);
            float x4 = P2.x - (h * (P1.y - P0.y) / d);
            float y4 = P2.y + (h * (P1.x - P0.x) / d);
            return new Pair<Point, Point>(new Point(x3, y3), new Point(x4, y4));
        }
    }

    /**
     * Position on the path at the given arc length, with the tangent ignored.
     */
    public Point pointViaPathMeasure(PathMeasure pathMeasure, float length) {
        float pointPos[] = new float[2];
        pathMeasure.getPosTan(length, pointPos, null);
        return new Point(pointPos[0], pointPos[1]);
    }

    /**
     * Uses getViewX and getViewY, so the centre is in the same coordinates as the rectangles in
     * getTrimedPath.
     */
    private PointF getCenterPoint(View view){
        return new PointF(getViewX(view) + (view.getWidth() / 2),getViewY(view) + (view.getHeight() / 2));
    }

    /**
     * Puts the control point 30% of the way along each axis from one end point, choosing per
     * quadrant which end each axis offset starts from, so the curve bows to one side. For example,
     * target (100,200) and description (0,0) take the first branch and give (30,140).
     */
    private PointF getControlPoint(PointF targetClosestPoint, PointF descriptionClosestPoint){
        float controlPointX;
        float controlPointY;
        float distanseX = 0.3f;
        float distanseY = 0.3f;
        if(targetClosestPoint.x >= descriptionClosestPoint.x){
            if(targetClosestPoint.y >= descriptionClosestPoint.y){
                controlPointX = descriptionClosestPoint.x + distanseX * (targetClosestPoint.x - descriptionClosestPoint.x);
                controlPointY = targetClosestPoint.y - distanseY * (targetClosestPoint.y - descriptionClosestPoint.y);
            }else{
                controlPointX = targetClosestPoint.x - distanseX * (targetClosestPoint.x - descriptionClosestPoint.x);
                controlPointY = descriptionClosestPoint.y - distanseY * (descriptionClosestPoint.y - targetClosestPoint.y);
            }
        }else{
            controlPointX = descriptionClosestPoint.x - distanseX * (descriptionClosestPoint.x - targetClosestPoint.x);
            if(targetClosestPoint.y >= descriptionClosestPoint.y){
                controlPointY = targetClosestPoint.y - distanseY * (targetClosestPoint.y - descriptionClosestPoint.y);
            }else{
                controlPointY = targetClosestPoint.y + distanseY * (descriptionClosestPoint.y - targetClosestPoint.y);
            }
        }
        return new PointF(controlPointX, controlPointY);
    }

    /**
     * Left edge in window coordinates; a null view gives 0.
     */
    public float getViewX(View view){
        float left = 0;
        if(view!=null){
            int location[] = new int[2];
            view.getLocationInWindow(location);
            left =location[0];
        }
        return left;
    }

    /**
     * Top edge relative to this canvas view, found by subtracting the canvas's own window top from
     * the view's window top; a null view gives 0.
     */
    public float getViewY(View view){
        int rootInWindow[] = new int[2];
        this.getLocationInWindow(rootInWindow);
        float top =0;
        if(view!=null){
            int location[] = new int[2];
            view.getLocationInWindow(location);
            top =(location[1] - rootInWindow[1]);
        }
        return top;
    }


}
