/*
 * Draws a score celebration: coin bitmaps flung from a point at 40% of the view height, a pulsing
 * radial glow, and an outlined score number with an optional win caption. playScoreAnimation takes
 * one of two paths. With flakes, flakeAnimator runs on a private HandlerThread and moves each
 * CoinFlake by the clock. It also counts displayedScore up, fades the flakes once the count is
 * reached, and posts scoreAnimator to the UI thread when none remain. Without flakes,
 * scoreAnimator bounces the text in and out directly. The end or cancel of scoreAnimator, or a
 * detach during the burst, clears running and reports onFinished, so only one play runs at a time.
 */
package com.daldato.lazyswipe.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.daldato.lazyswipe.R;

import android.view.animation.BounceInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoinFlakeView extends View {

    // Listener for coin flake view events
    public interface CoinFlakeListener {
        void onStart();

        void onFinished(boolean bFullFlakes);

        void onScoreChanged(int score, int finalScore);
    }

    private CoinFlakeListener flakeListener;

    // Coin Flake info
    private class CoinFlake {
        /**
         * A play sets 1, and update drops it back to 0 until the delayed start. beginFadeOut moves
         * it to 2, and update retires a fading flake to 3 once its cycle wraps. onDraw skips 0 and
         * 3, and the animator stops updating 3.
         */
        int state; // 0 = waiting, 1 = active, 2 = fadeout, 3 = inactive
        /**
         * Random wait below FLAKE_ANIM_DURATION ms added to the play start, so flakes launch
         * staggered.
         */
        int delay;
        long startTime;
        /**
         * Cycle time from the previous update; starting at Integer.MIN_VALUE keeps the first
         * comparison from reading as a wrap.
         */
        int lastTime = Integer.MIN_VALUE;
        /**
         * Pixel displacement from the launch point for the current cycle time, recomputed by
         * update.
         */
        int offsetX;
        int offsetY;
        /**
         * Launch speed components in px/s, set by setVelocity.
         */
        int velocityX;
        int velocityY;
        /**
         * Fixed random shift of the launch point, set once in createFlake.
         */
        int jitterX;
        int jitterY;
        float scale;
        int alpha;
        int rotation;

        /**
         * Sets the intializial velocity for a coin flake.
         * @param angle The angle in degrees of projection.
         * @param velocity Initial velocity
         */
        public void setVelocity(int angle, int velocity) {
            // Because y uses cos, angle 0 launches along +y, which is downward on screen; angle 90
            // with velocity 1000 gives velocityX 1000 and velocityY 0 after the int cast.
            double rads = Math.toRadians(angle);
            velocityX = (int)(velocity * Math.sin(rads));
            velocityY = (int)(velocity * Math.cos(rads));
        }

        /**
         * Computes the alpha value for a coin flake for
         * the given time in ms.  This is done to fade in
         * and fade out a flake.
         * @param time The time in ms
         * @return The coin flake alpha F [0-255]
         */
        private int alphaForTime(int time) {
            // Linear ramp up over the first FADE_TIME ms and down over the last FADE_TIME ms of
            // the 800 ms cycle: t=60 gives 127, t=400 gives 255, t=740 gives 255*60/120 = 127.
            int nAlpha = 255;
            if (time < FADE_TIME) {
                nAlpha = (255 * time)/FADE_TIME;
            }
            else if (time > (FLAKE_ANIM_DURATION - FADE_TIME)) {
                nAlpha = (255 * (FLAKE_ANIM_DURATION - time))/FADE_TIME;
            }
            return nAlpha;
        }

        /**
         * Updates the cooin flake
         * state for the given time
         * @param curTime Time in ms
         */
        public void update(long curTime) {
            // Time within the flake's current 800 ms cycle; a flake whose delayed start is still
            // 300 ms away gets -300, since Java's remainder keeps the sign.
            curTime = (int)(curTime - startTime) % FLAKE_ANIM_DURATION;

            // Before its delayed start a flake waits in state 0, except a fading flake, which goes
            // straight to inactive.
            if (curTime < 0) {
                state = state == 2 ? 3 : 0;
                return;
            }

            // A fading flake finishes its current cycle: when the cycle time drops below the last
            // one, the remainder has wrapped, and the flake retires instead of relaunching.
            if (state == 2 && lastTime > curTime) {
                state = 3;
                return;
            }

            lastTime = (int)curTime;

            // A waiting flake becomes visible once its start time has passed.
            if (state == 0) {
                state = 1;
            }

            // offset = v*t  +  1/2  a*t*t
            offsetX = (velocityX*(int)curTime)/1000;
            // Gravity of 1500 px/s² enters as v + a*t/2, then times t; with velocityY 0 and t 400
            // ms this is (0 + 300)*400/1000 = 120 px.
            offsetY = (velocityY +
                    (1500*(int)curTime)/(1000*2))*
                    (int)curTime/1000;

            alpha = alphaForTime((int)curTime);
        }
    }

    // Bitmap used for single animating flake
    private BitmapDrawable flakeBitmap;

    // Paint used for flakes
    private Paint flakePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Stroke paint for the score and win text
    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Fill paint for the score and win text
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //glow paint
    private Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Convenience matrix used for transforming
    private Matrix flakeMatrix = new Matrix();

    /**
     * Repeating 0 to 1 animator used only as a frame tick; its value is ignored.
     */
    private ValueAnimator flakeAnimator;
    /**
     * Pulses the glow's alpha.
     */
    private ValueAnimator textAlphaAnimator;
    /**
     * Scales the score and win text by its value; its end or cancel finishes the play.
     */
    private ValueAnimator scoreAnimator;

    // Animation flakes
    private List<CoinFlake> flakes = new ArrayList<CoinFlake>();

    // Random position spread of the flakes
    private int flakeSpread;

    // Start animation time
    private long startTime;

    // Duration of flake animation
    private long animDuration;

    // Max scale of score text
    private int scoreTextMaxSize;
    
    // Text scale around score animation
    private int scoreTextSize;

    // Current score
    private int score;

    // Score displayed during animation
    private int displayedScore;

    // Displayed score at end of text animation
    private int endScore;

    // Last alpha setting for text animation;
    private float lastProgress;

    // Flag to indicate that the flakes are active
    private boolean flakesActive;

    // Flag indicating flakes are in fade out mode
    private boolean fadingOut;

    // Density used in pixel & dp conversion
    private float density;

    /**
     * Runs flakeAnimator off the UI thread; created on the first play and quit on detach.
     */
    private Handler handler;

    /**
     * Flake launch point and the centre of the glow and score text, set in onSizeChanged.
     */
    private int centerX;
    private int centerY;
    private int glowRadius;
    /**
     * Set by playScoreAnimation and cleared in onAnimationFinished; while it is set, further plays
     * are ignored.
     */
    private boolean running;
    private int winTextSize;
    private boolean win; //is player win this mission
    private int winTextMaxSize;
    private String winText;
    /**
     * How far the win caption's baseline sits above the score's.
     */
    private int winTextOffset;

    /**
     * Adds 0.5 before truncating to round to nearest: 5 dp at density 1.5 is 7.5 + 0.5, giving 8.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Begins the fadeout process for coin flakes
     */
    private void beginFadeOut() {
        // Flakes are fading out
        if (flakesActive && !fadingOut) {
            // Set first so later ticks, which keep calling this after the count completes, change
            // nothing.
            fadingOut = true;

            // Set the flakes to fade out
            for (int i = 0; i < flakes.size(); i++) {
                CoinFlake flake = flakes.get(i);

                // Only set for flakes that aren't done yet
                if (flake.state != 3) {
                    flake.state = 2;
                }
            }
        }
    }

    private void initFlakeAnimator() {
        flakeAnimator = ValueAnimator.ofFloat(0f, 1f);
        flakeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Positions come from the elapsed clock, not the animated fraction, so flakes move
                // at real speed whatever the frame rate or repeat boundary.
                long curTime = SystemClock.elapsedRealtime();

                // Number of flakes not yet inactive.
                int count = 0;

                // Update the state of the flakes
                for (int i = 0; i < flakes.size(); i++) {
                    CoinFlake flake = flakes.get(i);

                    if (flake.state != 3) {
                        count++;
                        flake.update(curTime);
                    }
                }

                // Once every flake is inactive, or the list is empty, the burst ends. The shrink
                // is posted because this callback runs on the handler thread, not the UI thread.
                if (count <= 0) {
                    // Flakes are no longer active
                    flakesActive = false;

                    // All of the flakes are out
                    flakeAnimator.cancel();

                    // Set up the start score end animation
                    post(shrinkScoreRunnable);
                }
                // The score counts linearly up to score over animDuration: at 1500 ms of 3000 with
                // score 200 it shows 1500*200/3000 = 100.
                long dt = curTime - startTime;
                if (dt >= animDuration) {
                    displayedScore = score;
                } else {
                    displayedScore = (int) (dt * score / animDuration);
                }

                // Reaching the full score starts the flake fade, so the burst winds down only
                // after the count completes.
                if (displayedScore >= score) {
                    beginFadeOut();
                }

                // Posting moves onScoreChanged to the UI thread, once per frame.
                if (flakeListener != null) {
                    post(scoreTickRunnable);
                }

                // Uses postInvalidate because this thread cannot call invalidate.
                postInvalidate();
            }
        });

        // One repeat equals one flake cycle; the infinite repeat keeps the tick alive until the
        // cancel above.
        flakeAnimator.setDuration(FLAKE_ANIM_DURATION);
        flakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Reads displayedScore when it runs, so the listener sees the latest value.
     */
    private Runnable scoreTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (flakeListener != null) {
                flakeListener.onScoreChanged(displayedScore, endScore);
            }
        }
    };
    /**
     * Starts the text shrink on the UI thread when the flakes are done.
     */
    private Runnable shrinkScoreRunnable = new Runnable() {
        @Override
        public void run() {
            scoreAnimator.start();
        }
    };

    private void init(Context context) {
        DisplayMetrics metricsB = new DisplayMetrics();
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);

        // Display density drives every dp size below.
        wm.getDefaultDisplay().getMetrics(metricsB);

        density = metricsB.density;
        animDuration = SCORE_ANIM_DURATION;
        winTextOffset = dpToPx(70);
        winTextMaxSize = dpToPx(48);
        scoreTextMaxSize = dpToPx(80);
        flakeSpread = dpToPx(FLAKE_SPREAD_DP);

        // The animators are built once here; playScoreAnimation only reconfigures and starts them.
        initFlakeAnimator();
        initTextAnimator();
        initScoreAnimator();
        initPaints(context);
    }

    private void initTextAnimator() {
        // Goes 0 → 1.2 → 0; the overshoot is clamped to 1 below, so the glow holds full brightness
        // around the peak.
        textAlphaAnimator = ValueAnimator.ofFloat(0f, 1.2f, 0f);
        textAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                // In a win play the infinite pulse stops near a dark point once flakes fade, so
                // the glow ends without a visible jump.
                if (win && fadingOut && alpha < 0.1f) {
                    alpha = 0;
                    textAlphaAnimator.cancel();
                }
                if (alpha > 1f) {
                    alpha = 1f;
                }
                glowPaint.setAlpha((int) (255 * alpha));
            }
        });
        textAlphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        textAlphaAnimator.setDuration(1000);
    }

    private void initPaints(Context context) {
        // Text is drawn twice, stroke then fill, giving an outline 5 dp wide.
        strokePaint.setStrokeWidth(dpToPx(5));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFFD68E0F);
        strokePaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setColor(0xFFFFFF2C);
        textPaint.setTextAlign(Paint.Align.CENTER);

        winText = context.getString(R.string.slot_score_text_win);
    }

    private void initScoreAnimator() {
        // Values, duration and interpolator are set per play in playScoreAnimation.
        scoreAnimator = new ValueAnimator();
        scoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curProgress = (Float) animation.getAnimatedValue();
                // Alpha changes only while the value is falling and below 1, the shrink phase: in
                // the win curve 1.0 → 1.05 → 0 the text stays opaque while growing and fades as it
                // shrinks.
                if (lastProgress > curProgress && curProgress < 1.0f) {
                    int alpha = (int) (255 * curProgress);
                    strokePaint.setAlpha(alpha);
                    textPaint.setAlpha(alpha);
                }
                // A value of 0.5 gives half of scoreTextMaxSize; at 0 onDraw skips the text.
                scoreTextSize = (int) (scoreTextMaxSize * curProgress);
                if (win) {
                    winTextSize = (int) (winTextMaxSize * curProgress);
                }
                lastProgress = curProgress;
                invalidate();
            }
        });
        scoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationFinished();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void onAnimationFinished() {
        // Clearing running here is what lets the next playScoreAnimation call proceed.
        running = false;
        if (flakeListener != null) {
            flakeListener.onFinished(win);
        }
    }

    private CoinFlake createFlake() {
        CoinFlake flake = new CoinFlake();
        // Gives a random launch angle, a speed below FLAKE_INIT_VELOCITY_BASE px/s, rotation, a
        // delay below one cycle, a scale and a jitter.
        Random random = new Random();
        flake.setVelocity((int) (360 * random.nextFloat()),
                (int) (FLAKE_INIT_VELOCITY_BASE * new Random().nextFloat()));
        flake.rotation = (int)(360*random.nextFloat());
        flake.delay = (int)(FLAKE_ANIM_DURATION*random.nextFloat());
        flake.scale = 1.0f*random.nextFloat();
        // Lifting small values by 0.4 keeps scale in [0.4, 1.0).
        if (flake.scale < 0.4f) {
            flake.scale += 0.4f;
        }
        // Centred on zero: a spread of 160 px gives offsets from -80 up to 80.
        flake.jitterX = (int)(random.nextFloat() * flakeSpread - flakeSpread / 2);
        flake.jitterY = (int)(random.nextFloat() * flakeSpread - flakeSpread / 2);
        return flake;
    }

    /**
     * Plays the score animation.
     * @param displayedScore The score to display in the animation
     * @param displayedFinalScore Score to display at the end of the animation
     * @param bFullFlakes Indicates whether flakes are animated or not (true -> yes)
     */
    public void playScoreAnimation(final int displayedScore, final int displayedFinalScore, boolean bFullFlakes) {
        if (running) {
            return;
        }
        running = true;
        // The background thread is created once and reused; detaching quits it and clears the
        // handler, so the next play makes a fresh one.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("CoinFlakeView");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        this.win = bFullFlakes;
        score = displayedScore;
        fadingOut = false;
        strokePaint.setAlpha(255);
        textPaint.setAlpha(255);
        endScore = displayedFinalScore;
        if (bFullFlakes) {
            // The score starts full-size, swells slightly, then shrinks to nothing in 400 ms, once
            // the flakes have finished.
            scoreAnimator.setFloatValues(1.0f, 1.05f, 0.0f);
            scoreAnimator.setDuration(400);
            textAlphaAnimator.setDuration(1000);
            // The glow pulses until the fade-out check in the text animator stops it.
            textAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

            flakesActive = true;
            startTime = SystemClock.elapsedRealtime();

            for (int i = 0; i < flakes.size(); i++) {
                CoinFlake flake = flakes.get(i);
                // Each flake launches after its own delay; update sets it back to state 0 until
                // then.
                flake.startTime = startTime + flake.delay;
                flake.state = 1;
            }
            // Score and caption show at full size while the count runs.
            scoreTextSize = scoreTextMaxSize;
            winTextSize = winTextMaxSize;
            // Starting on the handler thread makes all the flake callbacks run there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    flakeAnimator.start();
                }
            });
        } else {
            // Without flakes the text bounces in, holds, and bounces out over 1500 ms, while the
            // glow pulses once over the same time.
            scoreAnimator.setFloatValues(0.0f, 1.1f, 1.0f, 1.0f, 1.0f, 1.1f, 0.0f);
            scoreAnimator.setInterpolator(new BounceInterpolator());
            scoreAnimator.setDuration(1500);
            textAlphaAnimator.setDuration(1500);
            textAlphaAnimator.setRepeatCount(0);
            scoreTextSize = 0;
            if (flakeListener != null) {
                // The score is final from the start, so it is reported once.
                flakeListener.onScoreChanged(displayedScore, displayedFinalScore);
            }
            scoreAnimator.start();
        }

        // The glow pulse runs in both paths.
        textAlphaAnimator.start();

        if (flakeListener != null) {
            flakeListener.onStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flakeAnimator != null) {
            flakeAnimator.cancel();
        }
        // Flakes cut short never start the score shrink, so the play ends here, as a cancelled
        // shrink does, and a later play is accepted.
        if (flakesActive) {
            flakesActive = false;
            onAnimationFinished();
        }
        if (textAlphaAnimator != null) {
            textAlphaAnimator.cancel();
        }
        // Quitting the looper ends the background thread.
        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flakesActive) {
            // Render the flakes
            for (int i = 0; i < flakes.size(); i++) {
                CoinFlake flake = flakes.get(i);

                // Waiting and retired flakes are not drawn.
                if (flake.state == 0 || flake.state == 3) {
                    continue;
                }

                canvas.save();
                // The bitmap is scaled and rotated about its top-left corner, then moved to the
                // launch point plus jitter and flight offset.
                flakeMatrix.setScale(flake.scale, flake.scale);
                flakeMatrix.postRotate(flake.rotation);
                flakeMatrix.postTranslate(flake.offsetX + centerX + flake.jitterX,
                        flake.offsetY + centerY + flake.jitterY);
                flakePaint.setAlpha(flake.alpha);

                canvas.drawBitmap(flakeBitmap.getBitmap(), flakeMatrix, flakePaint);

                canvas.restore();
            }
        }
        // The glow shows during a flake burst and throughout a play without flakes.
        if (flakesActive || !win) {
            canvas.save();
            // Stretching 1.5 times horizontally around the centre turns the circle into an
            // ellipse.
            canvas.scale(1.5f, 1.0f, centerX, centerY);
            canvas.drawCircle(centerX, centerY, glowRadius, glowPaint);
            canvas.restore();
        }
        if (scoreTextSize > 0) {
            int displayScore;
            String strScore;
            // Without flakes the full score shows; with flakes the counting value does.
            if (!win) {
                displayScore = score;
                strScore = "+" + displayScore;
            } else {
                displayScore = displayedScore;
                strScore = "+" + displayScore;
            }

            strokePaint.setTextSize(scoreTextSize);
            textPaint.setTextSize(scoreTextSize);
            canvas.drawText(strScore, centerX, centerY, strokePaint);
            canvas.drawText(strScore, centerX, centerY, textPaint);
        }

        // The caption appears only in flake plays and shrinks along with the score.
        if (winTextSize > 0 && win) {
            strokePaint.setTextSize(winTextSize);
            textPaint.setTextSize(winTextSize);
            canvas.drawText(winText, centerX, centerY - winTextOffset, strokePaint);
            canvas.drawText(winText, centerX, centerY - winTextOffset, textPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        // The launch and text point sits at 40% of the height, above the vertical middle.
        centerY = (int) (h * 0.4f);
        glowRadius = dpToPx(100);
        // Fades from opaque white at the centre to transparent at glowRadius; it is rebuilt
        // because the centre depends on the size.
        RadialGradient shader = new RadialGradient(centerX, centerY, glowRadius,
                new int[] {0xFFFFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP);
        glowPaint.setShader(shader);
    }

    // Constructors
    public CoinFlakeView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets the listener to be notified of Coin Flake events.
     */
    public void setCoinFlakeListener(CoinFlakeListener listener) {
        flakeListener = listener;
    }

    /**
     * Sets the drawable used for the flakes
     */
    public void setFlakeDrawable(Drawable drawable) {
        // The type is required because onDraw draws flakeBitmap.getBitmap().
        if (drawable == null || !(drawable instanceof BitmapDrawable)) {
            throw new IllegalArgumentException
                    ("drawable should be a instance of" +
                            "BitmapDrawable");
        }

        flakeBitmap = (BitmapDrawable)drawable;
    }

    /**
     * Set the number of flakes to animate.
     */
    public void setFlakesNum(int nNumFlakes) {
        // Replaces all flakes with new random ones; zero or a negative count leaves the list
        // empty, and a flake play then ends on its first tick.
        flakes.clear();

        while (nNumFlakes > 0) {
            flakes.add(createFlake());
            nNumFlakes--;
        }
    }

    //Constants
    private static final int FLAKE_INIT_VELOCITY_BASE = 1200;
    /**
     * Times are in ms; FLAKE_INIT_VELOCITY_BASE caps launch speed in px/s, and FLAKE_SPREAD_DP
     * sets the jitter width in dp.
     */
    private static final int FADE_TIME = 120;
    private static final int FLAKE_ANIM_DURATION = 800;
    private static final long SCORE_ANIM_DURATION = 3000;
    private static final int FLAKE_SPREAD_DP = 80;
}
