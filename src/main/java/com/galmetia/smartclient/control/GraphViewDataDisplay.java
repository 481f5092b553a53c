/*
 * Draws one data curve, either straight or as a smoothed Bezier line, with optional shading under
 * it, a dot on the last plotted point and a horizontal center line. setAttribute stores a
 * GraphStyle and builds the paints. addPoint or addTimedPoint then append values, and each call
 * also replaces the vertical min and max. Drawing is lazy. needsLayout, set by setAttribute and
 * size changes, makes onDraw recompute the scale, horizontal extent and shaders. needsData makes
 * it rebuild the line path, fill polygon and Bezier points from dataPoints. dataRange starts at 0,
 * and nothing is plotted until updateDataRange or setDataRange gives it a value.
 */
package com.galmetia.smartclient.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import app.log.AppLog;

import com.galmetia.smartclient.control.graph.BitmapOptions;
import com.galmetia.smartclient.control.graph.FadeOptions;
import com.galmetia.smartclient.control.graph.ImageOptions;
import com.galmetia.smartclient.control.graph.PaintOptions;
import com.galmetia.smartclient.control.graph.ScaleOptions;
import com.galmetia.smartclient.control.graph.ScrollOptions;

import java.util.ArrayList;

/**
 * GraphView for displaying a data curve.
 */
public class GraphViewDataDisplay extends View
{
    /**
     * Graph Style.
     * Graph Built from Bitmap or Colors
     */
    public static final class GraphStyle
    {
        /**
         * In updateLayout, size 22 uses ratio and offset as fractions of the view width. Size 20
         * uses the full width starting at x 0. Any other value leaves plotWidth and originX as
         * they were.
         */
        public ScaleOptions shaderStyle;//horizontal layout of the plot
        /**
         * index 1 gives a top-to-bottom gradient and index 0 a left-to-right one. Any other index
         * stretches the bitmap over the plot area. The shader goes to the line and to the dot
         * outline.
         */
        public BitmapOptions clipStyle;//line shader, gradient or bitmap
        /**
         * repeat 2 selects the bitmap. smooth decides whether the fill polygon reaches down to the
         * bottom of the view or stops at the plot baseline.
         */
        public ImageOptions fillStyle;//area fill below the line
        /**
         * speed is the stroke width, and it is also used as the top margin and as the margin
         * subtracted twice from the plot height. duration 11 switches to rounded joins.
         */
        public ScrollOptions axisStyle;//line width, color and join
        /**
         * enabled creates the dot paints and filled creates the center-line paint. width is the
         * dot radius.
         */
        public PaintOptions pointStyle;//last point dot and center line
        /**
         * alpha is the fraction of the view height used for the plot. animated centres the plot
         * vertically instead of placing it one stroke width from the top.
         */
        public FadeOptions lineStyle;//vertical extent of the plot
    }

    /**
     * Data Point For Draw Plot.
     */
    public static final class DataPoint
    {
        public DataPoint(float Value,long timestamp)
        {
            value=Value;
        }
        public DataPoint(float Value,float secondaryValue,long timestamp,boolean isSkipped)
        {
            value=Value;
            this.secondaryValue=secondaryValue;
            skipped=isSkipped;
        }
        public float value;
        public float secondaryValue;
        /**
         * A skipped point adds no vertex, but the x position still moves on, so the line runs
         * straight to the next plotted point.
         */
        public boolean skipped;
    }

    public GraphViewDataDisplay(Context context,AttributeSet attrs) {
        super(context,attrs);
    }

    protected GraphStyle style;
    protected Paint strokePaint;
    protected Paint baseFillPaint;

    protected Paint dotFillPaint;
    protected Paint dotStrokePaint;
    protected Paint clipPaint;
    protected Paint centerLinePaint;

    protected Path plotPath;
    protected  boolean needsLayout;
    protected  boolean needsData;
    /**
     * The last index to plot. 0 means the loop stops before its first point and nothing is drawn.
     */
    protected int dataRange;
    protected ArrayList<DataPoint> dataPoints;
    protected boolean drawCenterLine=true;

    /**
     * Set by every add call for the whole series. computeScale turns their difference into pixels
     * per unit.
     */
    protected float minValue=0.0f,maxValue=0.0f;
    /**
     * plotPosX and plotPosY end on the last plotted point, which is where the dot is drawn.
     * originX and originY are the top-left corner of the plot area.
     */
    protected float plotPosX=0.0f,originX=0.0f,plotWidth=0.0f;
    protected float originY=0.0f,plotInterval = 0.0f,plotHeight=0.0f,plotPosY=0.0f;
    protected float dataValue=0.0f;

    //bezier related
    protected  Path bezierPath = new Path();
    protected ArrayList<PointF> bezierPoints = new ArrayList<>(); // X and Y position list for Bezier curve
    protected boolean bezierEnabled=false;


    protected  ArrayList<PointF> fillPoints = new ArrayList<>(); // For fill the gradient path
    /**
     * BezierUtil returns one pair of control points per segment, and each pair becomes one
     * cubicTo. For example, 4 points give 3 segments. With fewer than 2 points, or a count
     * mismatch, the path stays empty after the reset.
     */
    protected void prepareBezierPath(){

        bezierPath.reset();
        int size = bezierPoints.size();
        if(size < 2){
            return;
        }
        PointF[] arrayPoints = new PointF[size];
        arrayPoints = bezierPoints.toArray(arrayPoints);

        ArrayList<PointF> ctrl1 = new ArrayList<>();
        ArrayList<PointF> ctrl2 = new ArrayList<>();

        BezierUtil.computeControlPoints(arrayPoints, ctrl1, ctrl2);
        if(size != ctrl1.size() + 1 || size != ctrl2.size() + 1){
            AppLog.error("GraphViewDataDisplay ctrl1 or ctrl2 size is not same:"+(size - 1));
            return;
        }

        // Build Bezier Path
        bezierPath.moveTo(bezierPoints.get(0).x, bezierPoints.get(0).y);
        for(int i = 0; i < ctrl1.size(); i++) {
            bezierPath.cubicTo(ctrl1.get(i).x, ctrl1.get(i).y,ctrl2.get(i).x, ctrl2.get(i).y, bezierPoints.get(i+1).x, bezierPoints.get(i+1).y);
        }
    }

    //prepare datapoints for draw
    protected void prepareDataPoints()
    {
        // At least two points are needed to set the spacing. With fewer, the method returns before
        // clearing anything, so the previous paths remain.
        final int plotCount =dataPoints.size();
        if(plotCount<=1)
        {
            AppLog.error("GraphViewDataDisplay prepareDataPoints plotCount less than 1:"+plotCount);
            return;
        }

        // Example: a 300 px plot width with 4 points gives a 100 px step, so the points sit at
        // originX, +100, +200 and +300.
        final float plotStep=plotWidth/(float)(plotCount-1);
        // This is the baseline at the bottom of the plot area, and values are drawn upward from
        // it.
        float plotStartPosY=originY+plotHeight;
        fillPoints.clear();
        bezierPoints.clear();

        if(plotPath==null) {
            plotPath=new Path();
        }
        plotPath.reset();

        plotPosX=originX;
        plotPosY=0.0f;

        // Set fill point at leftTop or leftBottom depends on fill style
        if(style.fillStyle != null && !style.fillStyle.smooth){
            fillPoints.add(new PointF(plotPosX, getMeasuredHeight())); //At (plotPosX, rootViewHeight)
        }
        fillPoints.add(new PointF(plotPosX, plotStartPosY)); //At (plotPosX, plotStartPosY)

        for(int i=0;i<plotCount;i++) {
            DataPoint item=dataPoints.get(i);

            if(dataRange==0) break;

            if(item.skipped) {
                // If the first point is skipped, the path starts on the baseline, so the line
                // rises from there to the next plotted point.
                if(i==0) {
                    plotPath.moveTo(plotPosX,plotStartPosY);
                }
                // If the last point is skipped, the loop ends without adding the closing fill
                // corners.
                if((plotCount-1) == i) {
                    break;
                }
            }
            else {
                dataValue=item.value;
                // Example: with a baseline at 190, a value of 5 and an interval of 10, y is 140.
                // minValue is not subtracted here.
                plotPosY=plotStartPosY-(dataValue*plotInterval); // Y value when add to the curve.
                if(i==0) {
                    plotPath.moveTo(plotPosX,plotPosY);//set start point at left top

                    fillPoints.add(new PointF(plotPosX, plotPosY));
                    bezierPoints.add(new PointF(plotPosX, plotPosY));
                } else {
                    plotPath.lineTo(plotPosX, plotPosY);

                    fillPoints.add(new PointF(plotPosX, plotPosY));
                    bezierPoints.add(new PointF(plotPosX, plotPosY));
                }

                // For a non-smooth fill with no skipped points, this gives exactly
                // bezierPoints.size() + 4 fill points, which is the count drawPathFill checks for.
                if((plotCount-1) == i) {
                    // Set fill point at the bottom of the last point
                    fillPoints.add(new PointF(plotPosX, plotStartPosY));

                    // Set fill point at rightBottom depends on fill style
                    if(style.fillStyle != null && !style.fillStyle.smooth){
                        fillPoints.add(new PointF(plotPosX , getMeasuredHeight())); //At (plotPosX, rootViewHeight)
                    }
                    break;
                }

                // Stops after index dataRange is plotted, so dataRange 2 plots points 0 to 2. When
                // dataRange equals the point count, the last-index check above always ends the
                // loop first.
                if(dataRange==i) {
                    // Set fill point at the bottom of the last point
                    fillPoints.add(new PointF(plotPosX, plotStartPosY));

                    // Set fill point at rightBottom depends on fill style
                    if(style.fillStyle != null && !style.fillStyle.smooth){
                        fillPoints.add(new PointF(plotPosX , getMeasuredHeight())); //At (plotPosX, rootViewHeight)
                    }
                    break;
                }
            }
            // The step is taken for skipped points too, so the x positions of later points do not
            // depend on skips.
            plotPosX=plotPosX+plotStep;
        }
    }
    protected final int getDataRange() { return dataRange; }
    public float getDataValue() { return dataValue; }
    public float getPlotInterval() { return plotInterval; }
    public float getPlotPosX() { return plotPosX; }
    /**
     * Returns the last point's y moved down by half of the top offset.
     */
    public float getPlotPosY()
    {
        return plotPosY+originY/2.0f;
    }
    /**
     * Plots every current point and requests a redraw. setDataRange sets needsData.
     */
    public void updateDataRange() {
        setDataRange(dataPoints.size()); //total number of data point
        invalidate();
    }
    /**
     * Does nothing, so plotWidth and originX keep their previous values, which start at 0.
     */
    private void layoutHook(int width, int height){}
    private void layoutOffsetX(int width, int height) {
        // Example: width 400, ratio 0.8 and offset 0.1 give plotWidth 320 starting at x 40.
        plotWidth=width*style.shaderStyle.ratio;
        originX=width*style.shaderStyle.offset;
    }
    private void layoutDefaultX(int width, int height) {
        plotWidth=width;
        originX=0.0f;
    }
    /**
     * Example: a view height of 200 with alpha 0.9 gives 180, minus 2 × speed 4 gives 172. With
     * max − min of 10, that is 17.2 px per unit. maxValue must be greater than minValue, because
     * equal values give an infinite scale.
     */
    public void computeScale()//compute vertical scale, origin and plot height
    {
        float height=(float)getMeasuredHeight()*style.lineStyle.alpha;

        height=height-(style.axisStyle.speed*2);
        plotInterval =height/(maxValue-minValue);

        //if curved line enabled
        if(this.bezierEnabled){
            // The data scope will be expanded if set the bezier curve(keeping a small space)
            float scope = (maxValue - minValue) + (maxValue / 5);
            plotInterval = height/scope;
        }

        if(style.lineStyle.animated) {
            // Example: a 200 px view with a 172 px plot height gives 100 × 0.96 − 86 = 10.
            originY=(float)getMeasuredHeight()/2.0f;
            originY=originY*0.96f;
            originY=originY-(height/2.0f);
        } else {
            originY=style.axisStyle.speed;
        }
        plotHeight=height;
    }
    @SuppressLint("DrawAllocation")
    private void applyGradientShader(int width, int height, int[] colors, float[] positions) {
        Shader shader;
        if(1 == style.clipStyle.index) {
            shader=new LinearGradient(originX,originY,originX,(originY+height),colors,positions, Shader.TileMode.CLAMP);
        }
        else if(0 == style.clipStyle.index){
            shader=new LinearGradient(originX,originY,originX+width,originY,colors,positions, Shader.TileMode.CLAMP);
        }
        else {
            Bitmap bitmap = style.clipStyle.bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);  // 設定Shader的模式
            Matrix matrix = new Matrix();
            float scaleX = (float) width / bitmap.getWidth();
            float scaleY = (float) height / bitmap.getHeight();
            matrix.setScale(scaleX, scaleY); // 設定縮放比例
            float dy = originY;
            float dx = originX;
            matrix.postTranslate(dx, dy); // 設定位移
            shader.setLocalMatrix(matrix);
        }

        if(dotStrokePaint != null) {
            dotStrokePaint.setShader(shader);
        }

        strokePaint.setShader(shader);
    }
    @SuppressLint("DrawAllocation")
    private void applyFillShader(int width, int height, int[] colors, float[] positions) {
        Shader shader;
        if(2!=style.fillStyle.repeat) {
            float sx=originX,sy=originY;
            float dx=0.0f,dy=0.0f;
            if(1==style.fillStyle.repeat) {
                if(style.fillStyle.smooth) {
                    dy = dy + height;
                }
                else {
                    dy = dy +this.getMeasuredHeight();
                }
                dx=originX;
            }
            else {
                if(style.fillStyle.smooth) {
                    dx=dx+width;
                }
                else {
                    dx=dx+width;
                }
                dy=originY;
            }
            shader=new LinearGradient(sx,sy,dx,dy,colors,positions, Shader.TileMode.CLAMP);
        }
        else {
            Bitmap bitmap = style.fillStyle.bitmap;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);  // 設定Shader的模式
            Matrix matrix = new Matrix();
            float scaleX = (float) width / bitmap.getWidth();
            float scaleY = (float) height / bitmap.getHeight();
            matrix.setScale(scaleX, scaleY); // 設定縮放比例

            float dy = originY-style.axisStyle.speed;
            float dx = originX;
            matrix.postTranslate(dx, dy); // 設定位移
            shader.setLocalMatrix(matrix);
        }

        baseFillPaint.setShader(shader);
    }
    /**
     * Only marks the data as dirty. The caller has to invalidate for a redraw.
     */
    protected final void setDataRange(int value) {
        dataRange=value;
        needsData=true;
    }

    /**
     * The order matters. The shaders read originY from computeScale and plotWidth and originX from
     * the horizontal layout, so both must run first.
     */
    private void updateLayout() {
        final int width=getMeasuredWidth();
        final int height=getMeasuredHeight();

        computeScale();
        if(style.shaderStyle.size==22) {
            layoutOffsetX(width,height);
        }
        else if (style.shaderStyle.size==20){
            layoutDefaultX(width,height);
        }
        else {
            layoutHook(width,height);
        }

        if(style.clipStyle!=null) {
            applyGradientShader((int)plotWidth,(int)plotHeight
                    ,style.clipStyle.colors,style.clipStyle.positions);
        }
        if(style.fillStyle !=null) {
            applyFillShader((int)plotWidth,(int)plotHeight
                    ,style.fillStyle.colors,style.fillStyle.positions);
        }
    }

    /**
     * Builds a closed polygon from the fill points. When Bezier mode is on and the fill point
     * count matches, the stretch between data points follows the same cubic segments as
     * bezierPath, so the shading stays under the drawn curve. Otherwise every edge is a straight
     * line.
     */
    private void drawPathFill(Canvas canvas, ArrayList<PointF> points, Paint paint){
        if(paint == null){
            AppLog.error("GraphViewDataDisplay  drawPathFill: paint is null");
            return;
        }

        final int pointCount = points.size();
        if(2 > pointCount){
            AppLog.error("GraphViewDataDisplay drawPathFill:pointCount is less than 2");
            return;
        }

        ArrayList<PointF> ctrl1 = new ArrayList<>();
        ArrayList<PointF> ctrl2 = new ArrayList<>();

        PointF bezierStartPoint = null;
        if(bezierEnabled){
            PointF[] arrayPoints = new PointF[bezierPoints.size()];
            arrayPoints = bezierPoints.toArray(arrayPoints);
            // Use Bezier Util to get correct control points
            BezierUtil.computeControlPoints(arrayPoints, ctrl1, ctrl2);

            // The extra 4 are the two view-bottom corners and the two baseline corners, which only
            // a non-smooth fill with no skipped points produces. In any other case
            // bezierStartPoint stays null.
            if((bezierPoints.size() + 4) == pointCount){
                bezierStartPoint = bezierPoints.get(0);
            }else{
                AppLog.warn("drawPathFill: points' count dif is not 4 (BezierPoint,PlotFillPoints)="+bezierPoints.size()+","+pointCount);
            }

        }

        Path path = new Path();
        PointF pointLineTo;
        int pointsIdx = 0;
        boolean isBezierCurve = false;
        for(int i=0;i<pointCount;i++) {
            pointLineTo = points.get(i);
            // Check if it is Bezier shape section or not.
            // -> "true" means starting to draw Bezier Curve.
            if(bezierEnabled && bezierStartPoint != null){
                if(pointLineTo.x == bezierStartPoint.x && pointLineTo.y == bezierStartPoint.y){
                    isBezierCurve = true;
                }
            }

            //moveTo
            if(i == 0){
                path.moveTo(pointLineTo.x, pointLineTo.y);
            }else{
                //bezier points
                if(isBezierCurve) {
                    if(pointsIdx < bezierPoints.size()){
                        if(pointsIdx == 0){
                            // Set the first point here for connecting BezierStartPoint,
                            // because BezierStartPoint is out of the shape for the first line.
                            path.lineTo(bezierPoints.get(pointsIdx).x, bezierPoints.get(pointsIdx).y);
                            pointsIdx++;
                        }else{
                            path.cubicTo(ctrl1.get(pointsIdx - 1).x, ctrl1.get(pointsIdx - 1).y,
                                    ctrl2.get(pointsIdx - 1).x, ctrl2.get(pointsIdx - 1).y,
                                    bezierPoints.get(pointsIdx).x, bezierPoints.get(pointsIdx).y);

                            pointsIdx++;
                        }
                    }else{
                        // Once every Bezier point has been used, the remaining corners are joined
                        // with straight lines.
                        path.lineTo(pointLineTo.x, pointLineTo.y);
                    }
                }else{
                    path.lineTo(pointLineTo.x, pointLineTo.y);
                }
            }
        }
        // Closing the path joins the last corner back to the first, which completes the shaded
        // area.
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn until a style is set and at least one point exists.
        if(style==null) return;
        if(dataPoints==null || dataPoints.size()==0) return;

        if(needsLayout || needsData) {
            // The layout has to be updated before the points are prepared, because
            // prepareDataPoints reads plotWidth, originY, plotHeight and plotInterval.
            if(needsLayout) {
                updateLayout();
            }
            needsLayout=false;

            if(needsData) {
                prepareDataPoints();
            }

            // The Bezier path is rebuilt whenever either flag was set. Turning on Bezier mode by
            // itself waits for the next such rebuild.
            if(bezierEnabled){
                prepareBezierPath();
            }

            needsData=false;
        }

        // An empty path, for example with dataRange 0, also skips the dot, the center line and
        // drawExtra.
        if(plotPath!=null && (!plotPath.isEmpty())) {
            if(style.fillStyle!=null) {
                drawPathFill(canvas, fillPoints, baseFillPaint);
            }

            if(bezierEnabled){
                canvas.drawPath(bezierPath, strokePaint);
            }else{
                canvas.drawPath(plotPath,strokePaint);
            }

            if(style.pointStyle!=null) {
                if(dotFillPaint!=null && dotStrokePaint!=null) {
                    // Drawn at the last plotted point, with the fill first so the outline stays on
                    // top.
                    canvas.drawCircle(plotPosX,plotPosY,style.pointStyle.width,dotFillPaint);
                    canvas.drawCircle(plotPosX,plotPosY,style.pointStyle.width,dotStrokePaint);
                }

                if(drawCenterLine) {
                    if (centerLinePaint != null) {
                        Path centerLine = new Path();
                        // Horizontal line at the vertical middle of the plot area, running across
                        // its full width.
                        float centerY = originY + (plotHeight) / 2.0f;
                        centerLine.moveTo(originX,centerY);
                        centerLine.lineTo(originX + plotWidth, centerY);
                        canvas.drawPath(centerLine, centerLinePaint);
                    }
                }
            }

            // A hook for subclasses. It runs after the curve is drawn and only when there is a
            // non-empty path.
            drawExtra(canvas);
        }
    }
    protected void drawExtra(Canvas canvas){}
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the scale, the origin and the x spacing, so both the layout and the
        // data have to be rebuilt.
        needsLayout=true;
        needsData=true;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the spec sizes as they are and ignores the mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width,height);
    }
    /**
     * Must be called before anything is drawn. It marks the layout and data dirty but does not
     * invalidate.
     */
    public final void setAttribute(GraphStyle graphStyle)
    {
        style=graphStyle;
        strokePaint=new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);//line cap
        strokePaint.setColor(graphStyle.axisStyle.mode);//line color
        strokePaint.setStrokeWidth(graphStyle.axisStyle.speed);//line width

        //Round corners for join mode 11
        if(11==style.axisStyle.duration) {
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            CornerPathEffect cornerEffect = new CornerPathEffect(style.axisStyle.speed);
            strokePaint.setPathEffect(cornerEffect);
        } else {
            strokePaint.setStrokeJoin(Paint.Join.MITER);//line join
        }


        if(graphStyle.clipStyle != null) {
            clipPaint = new Paint();
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        }

        if (graphStyle.pointStyle != null) {
            if (graphStyle.pointStyle.enabled) {
                dotFillPaint = new Paint();
                dotFillPaint.setAntiAlias(true);
                dotFillPaint.setDither(true);
                dotFillPaint.setColor(graphStyle.pointStyle.startColor);
                dotFillPaint.setStyle(Paint.Style.FILL);

                dotStrokePaint = new Paint();
                dotStrokePaint.setAntiAlias(true);
                dotStrokePaint.setDither(true);
                dotStrokePaint.setColor(graphStyle.pointStyle.color);
                dotStrokePaint.setStyle(Paint.Style.STROKE);
                // The dot outline uses the same width as the line.
                dotStrokePaint.setStrokeWidth(graphStyle.axisStyle.speed);
            }
            if (graphStyle.pointStyle.filled) {
                centerLinePaint = new Paint();
                centerLinePaint.setAntiAlias(true);
                centerLinePaint.setDither(true);
                centerLinePaint.setColor(style.pointStyle.endColor);
                centerLinePaint.setStrokeWidth(style.pointStyle.strokeWidth);
                centerLinePaint.setStyle(Paint.Style.STROKE);
            }
        }

        if (graphStyle.fillStyle != null) {
            baseFillPaint = new Paint();
            baseFillPaint.setAntiAlias(true);
            baseFillPaint.setDither(true);
        }
        needsLayout=true;
        needsData=true;
    }

    /**
     * Enable/Disable Bezier Curve
     *
     * @param enable true to draw the plot as a Bezier curve
     */
    public void setBezierCurve(boolean enable){
        // Does not set a dirty flag, so the change shows once the data or layout is next rebuilt.
        this.bezierEnabled=enable;
    }

    /**
     * volume becomes the plotted value and speed is stored as secondaryValue. min and max replace
     * the scale for the whole series. dataRange is not changed.
     */
    public void addPoint(float volume, float speed, float min, float max, boolean isSkipped, boolean autoRefresh)
    {
        if(dataPoints==null)
        {
            dataPoints=new ArrayList<>();
        }
        dataPoints.add(new DataPoint(volume,speed,0L,isSkipped));
        minValue=min;
        maxValue=max;
        needsData=true;

        if(autoRefresh) {
            invalidate();
        }
    }

    /**
     * Adds a point that is never skipped. min and max replace the scale for every point.
     */
    public void addTimedPoint(float volume, float min, float max,long timestamp, boolean autoRefresh)
    {
        if(dataPoints==null)
        {
            dataPoints=new ArrayList<>();
        }
        dataPoints.add(new DataPoint(volume,timestamp));

        minValue=min;
        maxValue=max;
        needsData=true;

        if(autoRefresh) {
            invalidate();
        }
    }



    /**
     * dataRange is left as it is. Without autoRefresh no flag is set, and onDraw then returns
     * early because the list is empty.
     */
    public void clearData(boolean autoRefresh)
    {
        if(dataPoints!=null) {
            dataPoints.clear();
        }
        if(autoRefresh) {
            needsData = true;
            invalidate();
        }
    }

    public void setCenterPos(float length) {

    }

    /**
     * Only has an effect when pointStyle is set and its filled option created the center-line
     * paint.
     */
    public void setDrawCenterLine(boolean isDrawCenterLine) {
        this.drawCenterLine = isDrawCenterLine;
    }


}
