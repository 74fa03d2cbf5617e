// Stand-in for MPAndroidChart's LineChart: a View that draws its LineData as lines (a circle at
// each point, values and fill as each data set asks), a left and a right value axis and an x axis
// with labels from their formatters, granularity, colours, enabled flags, position, label angle and
// first/last clipping, and the legend; without data it shows the no-data text in its colour.
// Dragging pans and pinching zooms (as the touch, pinch-zoom and scale flags allow), reported to
// the OnChartGestureListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LineChart extends View {
    private static final int LABEL_COUNT = 6;
    private static final int MAX_VALUES_DRAWN = 100;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private boolean touchEnabled = true;
    private boolean pinchZoom = false;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private OnChartGestureListener gestureListener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private MotionEvent currentEvent;

    // Full data range (y with 10 % space above and below) and the part of it in view.
    private float xMin, xMax, yMin, yMax;
    private float viewXMin, viewXMax, viewYMin, viewYMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) return true;
                lastGesture = ChartGesture.DRAG;
                float dx = distanceX * (viewXMax - viewXMin) / Math.max(content.width(), 1);
                float dy = -distanceY * (viewYMax - viewYMin) / Math.max(content.height(), 1);
                setViewport(viewXMin + dx, viewXMax + dx, viewYMin + dy, viewYMax + dy);
                if (viewXMax - viewXMin < xMax - xMin || viewYMax - viewYMin < yMax - yMin) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (gestureListener != null) gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap only records the gesture and calls the listener here, whereas
                // MPAndroidChart, with highlight per tap on by default, also highlights the entry
                // nearest the tap.
                lastGesture = ChartGesture.SINGLE_TAP;
                if (gestureListener != null) gestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap only records the gesture and calls the listener in this stub, whereas
                // MPAndroidChart's chart, with double tap zoom on by default, also zooms in around
                // the tap point.
                lastGesture = ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                if (gestureListener != null) gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling only records the gesture and calls the listener here, whereas
                // MPAndroidChart, with drag deceleration on by default, keeps panning the view
                // after the finger lifts.
                lastGesture = ChartGesture.FLING;
                if (gestureListener != null) gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float sx = 1f, sy = 1f;
                if (pinchZoom) {
                    sx = sy = detector.getScaleFactor();
                    lastGesture = ChartGesture.PINCH_ZOOM;
                } else {
                    if (scaleXEnabled && detector.getPreviousSpanX() > 10) sx = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                    if (scaleYEnabled && detector.getPreviousSpanY() > 10) sy = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                    lastGesture = Math.abs(sx - 1) >= Math.abs(sy - 1) ? ChartGesture.X_ZOOM : ChartGesture.Y_ZOOM;
                }
                if (!scaleXEnabled) sx = 1f;
                if (!scaleYEnabled) sy = 1f;
                float fx = viewXMin + (detector.getFocusX() - content.left) / Math.max(content.width(), 1) * (viewXMax - viewXMin);
                float fy = viewYMin + (content.bottom - detector.getFocusY()) / Math.max(content.height(), 1) * (viewYMax - viewYMin);
                setViewport(fx - (fx - viewXMin) / sx, fx + (viewXMax - fx) / sx,
                        fy - (fy - viewYMin) / sy, fy + (viewYMax - fy) / sy);
                if (gestureListener != null) gestureListener.onChartScale(currentEvent, sx, sy);
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
        if (data == null || data.getEntryCount() == 0) {
            invalidate();
            return;
        }
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
        float space = (yMax - yMin) * 0.1f;
        yMin -= space;
        yMax += space;
        viewXMin = xMin;
        viewXMax = xMax;
        viewYMin = yMin;
        viewYMax = yMax;
        invalidate();
    }

    /**
     * The description is ignored in this stub, so nothing is drawn for it, whereas MPAndroidChart
     * draws the description text in the chart's lower right corner while it is enabled.
     */
    public void setDescription(Description description) {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        scaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public float getLowestVisibleX() {
        return viewXMin;
    }

    public float getHighestVisibleX() {
        return viewXMax;
    }

    private boolean hasData() {
        return data != null && data.getEntryCount() > 0;
    }

    /** Keeps the view inside the data range and no smaller than a twentieth of it. */
    private void setViewport(float x0, float x1, float y0, float y1) {
        // The cap at a twentieth of the range is this stub's own, since MPAndroidChart's default
        // maximum zoom is unbounded.
        float w = Math.max(Math.min(x1 - x0, xMax - xMin), (xMax - xMin) / 20);
        float h = Math.max(Math.min(y1 - y0, yMax - yMin), (yMax - yMin) / 20);
        viewXMin = Math.max(xMin, Math.min(x0, xMax - w));
        viewXMax = viewXMin + w;
        viewYMin = Math.max(yMin, Math.min(y0, yMax - h));
        viewYMax = viewYMin + h;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        currentEvent = event;
        if (action == MotionEvent.ACTION_DOWN) {
            lastGesture = ChartGesture.NONE;
            if (gestureListener != null) gestureListener.onChartGestureStart(event, lastGesture);
        }
        if (scaleXEnabled || scaleYEnabled) scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (gestureListener != null) gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }

    /** Label positions: about LABEL_COUNT steps of one significant digit over min..max, no step below the granularity. */
    private static float[] labelValues(float min, float max, AxisBase axis) {
        double range = (double) max - min;
        if (!(range > 0) || Double.isInfinite(range)) return new float[0];
        double interval = range / LABEL_COUNT;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        interval = Math.max(1, Math.round(interval / magnitude)) * magnitude;
        if (axis.isGranularityEnabled() && axis.getGranularity() > 0 && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        if (interval / magnitude > 5) interval = Math.floor(10 * magnitude);
        double first = Math.ceil(min / interval) * interval;
        List<Float> values = new ArrayList<Float>();
        for (double v = first; v <= max + interval * 1e-6 && values.size() <= 2 * LABEL_COUNT; v = first + values.size() * interval) {
            values.add((float) v);
        }
        float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = values.get(i);
        return result;
    }

    private static String[] labels(float[] values, AxisBase axis) {
        String[] labels = new String[values.length];
        double step = values.length > 1 ? Math.abs(values[1] - values[0]) : 1;
        int digits = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        for (int i = 0; i < values.length; i++) {
            labels[i] = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getFormattedValue(values[i], axis)
                    : String.format(Locale.getDefault(), "%." + digits + "f", values[i]);
        }
        return labels;
    }

    private float maxWidth(String[] labels) {
        float width = 0;
        for (String label : labels) width = Math.max(width, paint.measureText(label));
        return width;
    }

    private float px(float x) {
        return content.left + (x - viewXMin) / (viewXMax - viewXMin) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - viewYMin) / (viewYMax - viewYMin) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        if (!hasData()) {
            if (noDataText != null && noDataText.length() > 0) {
                paint.setColor(noDataTextColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        float gap = 4 * density;
        float textHeight = paint.getTextSize();
        float[] yValues = labelValues(viewYMin, viewYMax, axisLeft);
        String[] leftLabels = labels(yValues, axisLeft);
        float[] yValuesRight = labelValues(viewYMin, viewYMax, axisRight);
        String[] rightLabels = labels(yValuesRight, axisRight);
        float[] xValues = labelValues(viewXMin, viewXMax, xAxis);
        String[] xLabels = labels(xValues, xAxis);
        double angle = Math.toRadians(xAxis.getLabelRotationAngle());
        float xLabelHeight = (float) (Math.abs(Math.sin(angle)) * maxWidth(xLabels) + Math.abs(Math.cos(angle)) * textHeight);
        boolean xBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;

        content.set(getPaddingLeft() + gap, getPaddingTop() + gap,
                getWidth() - getPaddingRight() - gap, getHeight() - getPaddingBottom() - gap);
        if (axisLeft.isEnabled()) content.left += maxWidth(leftLabels) + gap;
        if (axisRight.isEnabled()) content.right -= maxWidth(rightLabels) + gap;
        if (xAxis.isEnabled()) {
            if (xBottom) content.bottom -= xLabelHeight + gap;
            else content.top += xLabelHeight + gap;
        }
        if (legend.isEnabled()) content.bottom -= textHeight + gap;
        if (content.width() <= 0 || content.height() <= 0) return;

        // Grid and axis labels.
        paint.setStrokeWidth(density / 2);
        if (axisLeft.isEnabled() || axisRight.isEnabled()) {
            float[] gridValues = axisLeft.isEnabled() ? yValues : yValuesRight;
            paint.setColor(Color.GRAY);
            for (float v : gridValues) canvas.drawLine(content.left, py(v), content.right, py(v), paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < yValues.length; i++) {
                canvas.drawText(leftLabels[i], content.left - gap, py(yValues[i]) + textHeight / 3, paint);
            }
        }
        if (axisRight.isEnabled()) {
            paint.setColor(axisRight.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < yValuesRight.length; i++) {
                canvas.drawText(rightLabels[i], content.right + gap, py(yValuesRight[i]) + textHeight / 3, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(Color.GRAY);
            for (float v : xValues) canvas.drawLine(px(v), content.top, px(v), content.bottom, paint);
            paint.setColor(xAxis.getTextColor());
            float y = xBottom ? content.bottom + gap + textHeight * (float) Math.abs(Math.cos(angle)) : content.top - gap;
            float rotation = xAxis.getLabelRotationAngle();
            paint.setTextAlign(rotation == 0 ? Paint.Align.CENTER
                    : (rotation < 0) == xBottom ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float cos = (float) Math.abs(Math.cos(angle));
            float sin = (float) Math.abs(Math.sin(angle));
            for (int i = 0; i < xValues.length; i++) {
                float x = px(xValues[i]);
                if (xAxis.isAvoidFirstLastClippingEnabled() && (i == 0 || i == xValues.length - 1)) {
                    // Shifts the first and last labels back inside the view.
                    float width = paint.measureText(xLabels[i]) * cos + textHeight * sin;
                    float left = paint.getTextAlign() == Paint.Align.CENTER ? x - width / 2
                            : paint.getTextAlign() == Paint.Align.RIGHT ? x - width : x;
                    if (left < 0) x -= left;
                    else if (left + width > getWidth()) x -= left + width - getWidth();
                }
                canvas.save();
                canvas.rotate(rotation, x, y);
                canvas.drawText(xLabels[i], x, y, paint);
                canvas.restore();
            }
        }

        // Lines, fill, circles and values.
        float legendX = content.left;
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            if (legend.isEnabled()) {
                paint.setColor(set.getColor());
                paint.setStyle(Paint.Style.FILL);
                float legendY = getHeight() - getPaddingBottom() - gap;
                canvas.drawRect(legendX, legendY - textHeight * 0.8f, legendX + textHeight * 0.8f, legendY, paint);
                legendX += textHeight + gap;
                if (set.getLabel() != null && set.getLabel().length() > 0) {
                    paint.setColor(legend.getTextColor());
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(set.getLabel(), legendX, legendY, paint);
                    legendX += paint.measureText(set.getLabel()) + 2 * gap;
                }
            }
            if (entries.isEmpty()) continue;
            canvas.save();
            canvas.clipRect(content);
            Path line = new Path();
            line.moveTo(px(entries.get(0).getX()), py(entries.get(0).getY()));
            for (int i = 1; i < entries.size(); i++) line.lineTo(px(entries.get(i).getX()), py(entries.get(i).getY()));
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px(entries.get(entries.size() - 1).getX()), content.bottom);
                fill.lineTo(px(entries.get(0).getX()), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            // The line is always 1 dp wide here, since no width is read from the data set, whereas
            // MPAndroidChart draws it at the set's line width, 2.5 dp by default.
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            int visible = 0;
            for (Entry e : entries) if (e.getX() >= viewXMin && e.getX() <= viewXMax) visible++;
            for (Entry e : entries) {
                // Every entry gets a solid circle of radius 4 dp in the line colour here, whereas
                // MPAndroidChart's LineDataSet defaults to circles of radius 8 dp with a hole in
                // the middle.
                canvas.drawCircle(px(e.getX()), py(e.getY()), 4 * density, paint);
                if (set.isDrawValuesEnabled() && visible <= MAX_VALUES_DRAWN) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(String.format(Locale.getDefault(), "%.1f", e.getY()),
                            px(e.getX()), py(e.getY()) - 5 * density, paint);
                }
            }
            canvas.restore();
        }
    }
}
