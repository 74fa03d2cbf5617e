/*
 * Turns touches on the ring drawn by SeekCircleBase into progress changes and reports them to one
 * optional listener. A press within the ring's stroke starts a drag. Moves and the release then
 * map the touch angle to a progress between min and max, and updateTurns keeps a drag past either
 * end of the 300-degree arc pinned at that end. Changes made by touch are reported with fromUser
 * true, and those from the base class setters with false; listeners also hear when a drag starts
 * and ends.
 */
package dorlario.dorlario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SeekCircle extends SeekCircleBase {
    /**
     * True from an ACTION_DOWN inside the ring until the release or cancel; moves are handled only
     * while it is set.
     */
    private boolean dragging = false;
    /**
     * Net crossings of the top of the ring during the current drag, kept between -1 and 1.
     */
    private int turns = 0;
    /**
     * The previous event's x relative to the centre, used to tell which side of the top a crossing
     * started from.
     */
    private float lastX;
    /**
     * Own enabled flag, read by isEnabled and onTouchEvent.
     */
    private boolean enabled;
    private OnSeekCircleChangeListener listener;

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTracking(SeekCircle seekCircle);

        void onStopTracking(SeekCircle seekCircle);
    }

    public SeekCircle(Context context) {
        super(context);
        this.enabled = true;
    }

    public SeekCircle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.enabled = true;
    }

    public SeekCircle(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.enabled = true;
    }

    // Counts crossings of the top of the ring so that dragging past either end clamps instead of wrapping around.
    private void updateTurns(float x, float y) {
        int crossedForward = 0;
        // Backward means the touch went from x >= 0 to x < 0 while above the centre, that is
        // leftward over the top; forward is the rightward case. Crossings below the centre are
        // ignored because the bottom of the ring lies mid-span.
        Object crossedBackward = (y <= 0.0f || this.lastX < 0.0f || x >= 0.0f) ? null : 1;
        if (y > 0.0f && this.lastX <= 0.0f && x > 0.0f) {
            crossedForward = 1;
        }
        if (crossedBackward != null) {
            this.turns--;
        } else if (crossedForward != 0) {
            this.turns++;
        }
        // With the clamp, one crossing back over the top always returns turns to 0, however many
        // extra circles were made past an end.
        this.turns = Math.max(-1, Math.min(1, this.turns));
    }

    private void notifyProgressChanged(int progress) {
        // Calls the base method directly, bypassing the override below, so a touch change is
        // reported once, with fromUser true.
        if (super.applyProgress(progress) && this.listener != null) {
            this.listener.onProgressChanged(this, progress, true);
        }
    }

    @Override
    protected boolean applyProgress(int progress) {
        // The base setters (setProgress, setMin, setMax) reach this override, so their changes are
        // reported with fromUser false; an unchanged value reports nothing.
        boolean changed = super.applyProgress(progress);
        if (changed && this.listener != null) {
            this.listener.onProgressChanged(this, progress, false);
        }
        return changed;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!this.enabled) {
            // A disabled circle returns false, leaving the event unconsumed.
            return false;
        }
        // Coordinates are relative to the centre with y pointing up; e.g. a touch straight above
        // the centre has x 0 and y > 0.
        float x = event.getX() - this.centerX;
        float y = this.centerY - event.getY();
        // A touch counts if its distance from the centre lies within radius (the stroke width) of
        // the ring line; e.g. with ringRadius 138.75 and radius 22.5, distances from 116.25 to
        // 161.25 qualify.
        boolean inRing = Math.abs((float) Math.sqrt((x * x) + (y * y)) - this.ringRadius) <=
                             this.radius;
        boolean handled = false;
        switch (event.getAction()) {
            // Actions 0 to 3 are MotionEvent ACTION_DOWN, ACTION_UP, ACTION_MOVE and
            // ACTION_CANCEL.
            case 0:
                // Only a press on the ring starts a drag, and turns restart at 0 for each drag.
                if (inRing) {
                    this.dragging = true;
                    this.lastX = x;
                    this.turns = 0;
                    handled = true;
                    break;
                }
                break;
            case 1:
                handled = this.dragging;
                this.dragging = false;
                break;
            case 2:
                // Once a drag has started, moves are followed even when they leave the ring.
                if (this.dragging) {
                    handled = true;
                    break;
                }
                break;
            case 3:
                // Cancel ends the drag without a final progress update or onStopTracking.
                this.dragging = false;
                break;
        }
        // Span in internal units, e.g. 120 for min 0 and max 120.
        int delta = this.max - this.min;
        if (handled) {
            // Fraction of the ticks' 300-degree span, measured clockwise from the top of the ring.
            float angleFraction = (float) ((Math.atan2(-x, -y) + Math.PI) /
                                               Math.toRadians(300));
            // Top of the ring gives fraction 0 (approaching 1.2 from the left side), right 0.3,
            // bottom 0.6, left 0.9. With delta 120 the right side gives 36.
            int angleProgress = Math.round(delta * angleFraction);
            // No turn is counted on the press itself; a press in the gap, with a fraction between
            // 1.0 and 1.2, is left for applyProgress to clamp: fraction 1.1 with delta 120 gives
            // 132, which is stored as 120 when min is 0 and max is 120.
            if (event.getAction() != 0) {
                updateTurns(x, y);
                // A full turn is 1.2 of the span.
                angleFraction += 1.2f * this.turns;
                // Whenever turns is not 0, the shifted fraction lies outside 0 to 1, so progress
                // stays at that end. Dragging rightward over the top from the left side gives
                // turns 1 and a fraction above 1.2, so progress pins at delta; dragging leftward
                // from the right side gives turns -1 and a fraction below 0, so progress pins at
                // 0.
                if (angleFraction < 0.0f) {
                    angleProgress = 0;
                } else if (angleFraction > 1.0f) {
                    angleProgress = delta;
                }
            }
            // Saved after updateTurns so that the next event compares against this one.
            this.lastX = x;
            // Moves back into the min-based range; clamping and the fromUser true report happen in
            // notifyProgressChanged.
            notifyProgressChanged(this.min + angleProgress);
            // onStartTracking comes after the press's progress update, and onStopTracking after
            // the release's final update.
            if (event.getAction() == 0 && this.listener != null) {
                this.listener.onStartTracking(this);
            } else if (event.getAction() == 1 && this.listener != null) {
                this.listener.onStopTracking(this);
            }
            return true;
        }
        // Events not handled here, such as a press off the ring, go to the default View handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops the reports.
     */
    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener onSeekCircleChangeListener) {
        this.listener = onSeekCircleChangeListener;
    }
}
