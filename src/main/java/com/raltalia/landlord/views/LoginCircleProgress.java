package com.raltalia.landlord.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.raltalia.landlord.utils.LoginCircleProgressControl;

/**
 * Countdown ring shown while an SMS code is on its way: a grey circle over which a coloured arc
 * shrinks from full to nothing in the given number of seconds. The seconds left are written to
 * the TextView given by setText, and the listener is told when the time is up.
 */
public class LoginCircleProgress extends View {

    private static final int TICK_MILLIS = 100;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler();

    private LoginCircleProgressControl.DisplayViewListener displayViewListener;
    private TextView tvLeftTime;
    private long totalMillis;
    private long endTime;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (getLeftMillis() <= 0) {
                stopCartoom();
                if (displayViewListener != null) {
                    displayViewListener.displayView();
                }
                return;
            }
            showLeftTime();
            invalidate();
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public LoginCircleProgress(Context context) {
        this(context, null);
    }

    public LoginCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(2 * density);
        backgroundPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.rgb(0xff, 0x66, 0x00));
    }

    /**
     * Starts the countdown of the given length; a countdown already running starts over.
     */
    public void startCartoom(int seconds) {
        handler.removeCallbacks(tick);
        totalMillis = seconds * 1000L;
        endTime = SystemClock.elapsedRealtime() + totalMillis;
        running = true;
        showLeftTime();
        invalidate();
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /**
     * Stops the countdown without calling the listener.
     */
    public void stopCartoom() {
        running = false;
        handler.removeCallbacks(tick);
        invalidate();
    }

    public void setDisplayViewListener(LoginCircleProgressControl.DisplayViewListener listener) {
        this.displayViewListener = listener;
    }

    /**
     * The label that shows the whole seconds left, rounded up (60 right after the start).
     */
    public void setText(TextView tvLeftTime) {
        this.tvLeftTime = tvLeftTime;
        showLeftTime();
    }

    private long getLeftMillis() {
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }

    private void showLeftTime() {
        if (tvLeftTime != null && running) {
            tvLeftTime.setText(String.valueOf((getLeftMillis() + 999) / 1000));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A countdown still running when the view comes back resumes its ticks.
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = backgroundPaint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        if (running && totalMillis > 0) {
            float sweep = 360f * getLeftMillis() / totalMillis;
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}
