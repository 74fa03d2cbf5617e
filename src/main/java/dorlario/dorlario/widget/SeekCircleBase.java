/*
 * Draws a circular seek control as a ring of small ticks spread over 300 degrees, starting at the
 * top and running clockwise, one tick per internal unit between min and max. Values are kept as
 * integers in units of 1/precision, so the public setters and getters scale by precision while
 * subclasses work with the raw fields. Ticks between the progress and state markers are tinted
 * with an HSV blend from the start colour to the end colour, with the progress and state ticks
 * drawn larger; the rest are dim white. Geometry computed on measure and resize gives the ring
 * radius and tick shape that onDraw uses, and the touch tolerance that subclasses use.
 */
package dorlario.dorlario.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import dorlario.dorlario.chacon.R;

public class SeekCircleBase extends View {
    private final String logTag = getClass().getSimpleName();
    /**
     * Centre of the view, set by updateGeometry; SeekCircle measures touches from it.
     */
    protected float centerX;
    protected float centerY;
    private int colorBase;
    private int colorEnd;
    private int colorStart;
    protected int max;
    protected int min;
    private Paint paint;
    /**
     * Internal units per whole value: at 6, each whole value spans six ticks, so setProgress
     * accepts steps of 1/6.
     */
    protected int precision;
    protected int progress;
    /**
     * Stroke width, which SeekCircle uses as the allowed distance of a touch from the ring line.
     */
    protected float radius;
    /**
     * Distance from the centre to the middle of the ticks.
     */
    protected float ringRadius;
    /**
     * One tick in its own coordinates, centred on the origin, which onDraw places on the ring.
     */
    private RectF tickRect;
    private float strokeRatio;
    private float tickAspect;
    /**
     * Second marker, in internal units like progress; ticks between it and progress are coloured,
     * and setState does not clamp it to min and max.
     */
    protected int state;

    public SeekCircleBase(Context context) {
        super(context);
        this.strokeRatio = 0.15f;
        this.tickAspect = 5.0f;
        this.tickRect = new RectF();
        this.precision = 6;
        this.min = 0;
        // The default of 120 units is 20 whole values at precision 6.
        this.max = 120;
        this.progress = 0;
        this.state = 0;
        this.paint = new Paint();
        this.colorStart = Color.parseColor("#ff33b5e5");
        this.colorEnd = Color.parseColor("#ffff5900");
        this.colorBase = Color.parseColor("#ff404040");
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    public SeekCircleBase(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.strokeRatio = 0.15f;
        this.tickAspect = 5.0f;
        this.tickRect = new RectF();
        this.precision = 6;
        this.min = 0;
        this.max = 120;
        this.progress = 0;
        this.state = 0;
        this.paint = new Paint();
        this.colorStart = Color.parseColor("#ff33b5e5");
        this.colorEnd = Color.parseColor("#ffff5900");
        this.colorBase = Color.parseColor("#ff404040");
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        // Attributes can override the range, progress, colours and tick shape; the one-argument
        // constructor keeps the defaults.
        readAttributes(context, attributeSet);
    }

    public SeekCircleBase(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.strokeRatio = 0.15f;
        this.tickAspect = 5.0f;
        this.tickRect = new RectF();
        this.precision = 6;
        this.min = 0;
        this.max = 120;
        this.progress = 0;
        this.state = 0;
        this.paint = new Paint();
        this.colorStart = Color.parseColor("#ff33b5e5");
        this.colorEnd = Color.parseColor("#ffff5900");
        this.colorBase = Color.parseColor("#ff404040");
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        readAttributes(context, attributeSet);
    }

    private float lerp(float start, float end, float fraction) {
        // Linear interpolation: start 10, end 20 and fraction 0.25 give 12.5.
        return (end - start) * fraction + start;
    }

    private int blendColors(int from, int to, float fraction) {
        float[] color1 = new float[3];
        float[] color2 = new float[3];
        Color.colorToHSV(from, color1);
        Color.colorToHSV(to, color2);
        // Each HSV component is interpolated in a straight line, so hue moves directly between the
        // two hue numbers rather than round the shorter side of the colour circle; color2 is
        // reused to hold the result.
        color2[0] = lerp(color1[0], color2[0], fraction);
        color2[1] = lerp(color1[1], color2[1], fraction);
        color2[2] = lerp(color1[2], color2[2], fraction);
        // In the layout editor's preview the start colour is used unblended.
        return isInEditMode() ? from : Color.HSVToColor(color2);
    }

    private void updateGeometry(int width, int height) {
        this.centerX = width / 2.0f;
        this.centerY = height / 2.0f;
        // Integer halving of the shorter side: a 301 by 400 view gives 150, so stroke is 22.5 and
        // tick width 4.5 with the defaults.
        float halfSide = Math.min(width, height) / 2;
        float stroke = this.strokeRatio * halfSide;
        float tickWidth = stroke / this.tickAspect;
        float halfStroke = stroke / 2.0f;
        // Puts the ring's outer edge on the view's edge: 150 - 11.25 = 138.75.
        this.ringRadius = halfSide - halfStroke;
        // The tick is as tall as the stroke and centred on the ring line, 4.5 by 22.5 in the
        // example.
        this.tickRect.set((-tickWidth) / 2.0f, (-stroke) / 2.0f, tickWidth / 2.0f, halfStroke);
        this.radius = stroke;
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes =
            context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.SeekCircle,
                0,
                0);
        try {
            // Range from attributes: min is at least 0, max at least 1 (default 100), and progress
            // is clamped between 0 and max.
            this.min = Math.max(attributes.getInteger(R.styleable.SeekCircle_min, 0), 0);
            this.max = Math.max(attributes.getInteger(R.styleable.SeekCircle_max, 100), 1);
            this.progress = Math.max(Math.min(attributes.getInteger(R.styleable.SeekCircle_progress, 0),
                this.max),
                0);
            this.colorStart =
                attributes.getColor(R.styleable.SeekCircle_startColor, this.colorStart);
            this.colorEnd =
                attributes.getColor(R.styleable.SeekCircle_endColor, this.colorEnd);
            this.colorBase =
                attributes.getColor(R.styleable.SeekCircle_baseColor, Color.parseColor("#ff404040"));
            this.strokeRatio = attributes.getFloat(R.styleable.SeekCircle_strokeRatio, 0.15f);
            this.tickAspect = attributes.getFloat(R.styleable.SeekCircle_tickAspect, 5.0f);
        } finally {
            // recycle in finally releases the TypedArray even if a read throws.
            attributes.recycle();
        }
    }

    protected boolean applyProgress(int value) {
        // Clamps into the range, e.g. 130 with min 0 and max 120 becomes 120; the false return for
        // an unchanged value lets SeekCircle skip its listener calls.
        int clamped = Math.max(this.min, Math.min(this.max, value));
        if (clamped == this.progress) {
            return false;
        }
        this.progress = clamped;
        invalidate();
        return true;
    }

    public float getMax() {
        // Converts back from internal units: 120 at precision 6 gives 20.
        return this.max / this.precision;
    }

    public float getMin() {
        return this.min / this.precision;
    }

    public float getProgress() {
        // Float division keeps fractions: 15 units give 2.5.
        return ((float) this.progress) / ((float) this.precision);
    }

    public float getRatio() {
        // Position within the range from 0 to 1: progress 60 between 0 and 120 gives 0.5.
        return ((float) (this.progress - this.min)) / ((float) (this.max - this.min));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(this.centerX, this.centerY);
        // Ticks are indexed from 0 at min, so progress, span and state are all shifted by min.
        int progress = this.progress - this.min;
        int max = this.max - this.min;
        int state = this.state - this.min;
        // Spreads max + 1 ticks over 300 degrees: a span of 120 gives 2.5 degrees per tick, with
        // the last tick at 300.
        float angleStep = 300.0f / ((float) max);
        for (int i = 0; i <= max; i++) {
            // save and restore around each tick keep the rotations from adding up.
            canvas.save();
            canvas.rotate(((float) i) * angleStep);
            // Rotation is about the centre, so moving up by ringRadius after it places tick 0 at
            // the top and later ticks clockwise.
            canvas.translate(0.0f, -this.ringRadius);
            // Ticks outside the stretch between state and progress, whichever of the two is
            // smaller, are dim white.
            if (i < Math.min(state, progress) || i > Math.max(state, progress)) {
                this.paint.setColor(Color.WHITE);
                this.paint.setAlpha(69);
            } else {
                // The colour follows the tick's place on the whole arc, not within the coloured
                // stretch, so a given tick always gets the same shade.
                int blendColors = blendColors(this.colorStart,
                    this.colorEnd,
                    ((float) i) / ((float) max));
                this.paint.setColor(blendColors);
                this.paint.setAlpha(200);
                if (i == progress) {
                    // Scaling after the move enlarges the tick about its own place on the ring;
                    // when progress and state coincide, the progress size wins.
                    canvas.scale(2.0f, 2.0f);
                    this.paint.setAlpha(255);
                } else if (i == state) {
                    canvas.scale(1.5f, 1.5f);
                    this.paint.setAlpha(255);
                }
            }
            canvas.drawRect(this.tickRect, this.paint);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Passes the smaller spec for both sides, making the view square.
        if (measuredWidth > measuredHeight) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
        // getWidth and getHeight still hold the last laid-out size here (0 before the first
        // layout); onSizeChanged recomputes the geometry with the new size.
        updateGeometry(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGeometry(w, h);
    }

    public void setMax(int max) {
        // Converts a whole value to internal units, at least one whole value: setMax(20) gives
        // 120, and setMax(0) gives 6.
        int scaledMax = Math.max(max, 1) * this.precision;
        if (scaledMax != this.max) {
            this.max = scaledMax;
        }
        // Re-clamps the current progress into the new range, reporting it through applyProgress if
        // it moves; invalidate redraws with the new tick count.
        applyProgress(this.progress);
        invalidate();
    }

    public void setMin(int min) {
        // Negative values become 0; setMin(2) gives 12 units.
        int scaledMin = Math.max(0, min) * this.precision;
        if (scaledMin != this.min) {
            this.min = scaledMin;
        }
        applyProgress(this.progress);
        invalidate();
    }

    public void setProgress(float progress) {
        // Rounds to the nearest internal unit: 2.4 gives 14.4, stored as 14, so getProgress then
        // returns about 2.33.
        int round = Math.round(this.precision * progress);
        applyProgress(round);
    }

    public void setState(float state) {
        // Same scaling as setProgress, but with no clamping and no listener report.
        this.state = Math.round(this.precision * state);
        invalidate();
    }
}
