/*
 * Draws expanding, fading rings around the view centre to show sound level. addCircle queues a
 * ring that starts at minRadius, with a target radius scaled by the level. Each onDraw grows every
 * ring by ANIMATION_STEP, drops rings that reach their target, and draws the rest with alpha
 * falling as they near it. It then schedules the next frame 20 ms later. setImage supplies
 * minRadius and onMeasure supplies the centre and maxRadius. playAnimation starts the frame loop
 * and stopAnimation ends it.
 */
package ru.yandex.speechkit.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class CirclesAnimationView extends ImageView {
    private boolean isPlaying = false;
    private boolean startPlaying = false;

    private float maxRadius;
    private float minRadius;
    private long centerX;
    private long centerY;

    /**
     * Parallel lists: index i holds the target and current radius of the same ring, oldest first,
     * and every add or remove below touches both.
     */
    private ArrayList<Float> maxRadiuses = new ArrayList<Float>();
    private ArrayList<Float> currentRadiuses = new ArrayList<Float>();

    private static final long ANIMATION_DELAY = 20L;
    
    public static final int MAX_CIRCLES = 6;
    
    public static final int CIRCLES_PADDING = 10;
    public static final int CIRCLE_STROKE_WIDTH_DP = 2;

    private static final float ANIMATION_STEP = 4.0f;
    
    public static final int FAST_DELTA_DIVIDER = 6;
    public static final int SLOW_DELTA_DIVIDER = 5;
    
    private final Paint circlePaint = new Paint();

    private final int redStartColor;
    private final int greenStartColor;
    private final int blueStartColor;

    public CirclesAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ResourceRegistery R = ResourceRegistery.getInstance();
        // The colour is looked up by resource name; only its RGB is kept, since alpha is
        // recomputed per ring while drawing.
        int startColor = this.getResources().getColor(R.get("color", "bro_common_omnibox_speech_circles"));

        this.redStartColor = Color.red(startColor);
        this.greenStartColor = Color.green(startColor);
        this.blueStartColor = Color.blue(startColor);

        circlePaint.setStrokeWidth(convertToPixels(getContext(), CIRCLE_STROKE_WIDTH_DP));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
    }
    
    /**
     * Измеряем размеры и вычисляем точку центра всего круга, на основе которой будут рисоваться мелкие окружности.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Integer division truncates: a measured width of 301 gives centerX 150.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        
        // maxRadius is half the shorter side, so the largest ring fits inside the view.
        maxRadius = centerX < centerY ? centerX : centerY;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // The first frame after playAnimation only switches to playing and requests another pass;
        // nothing is drawn until the next frame.
        if (startPlaying) {
            startPlaying = false;
            isPlaying = true;
            postInvalidate();
        } else if (isPlaying) {
            for (int i = 0; i < currentRadiuses.size(); i++) {
                // Removing at i and then decrementing i keeps the following ring from being
                // skipped. A ring at 96 with target 100 reaches 100 and is dropped.
                float newRadius = currentRadiuses.get(i) + ANIMATION_STEP;
                if (newRadius >= maxRadiuses.get(i)) {
                    currentRadiuses.remove(i);
                    maxRadiuses.remove(i);
                    i--;
                } else {
                    currentRadiuses.set(i, newRadius);
                }
            }
            drawCurrentState(canvas);
        }
    }
    
    private void drawCurrentState(Canvas canvas) {
        for (int i = 0; i < currentRadiuses.size(); i++) {
            Float currentRadius = currentRadiuses.get(i);
            Float currentMaxRadius = maxRadiuses.get(i);            
            // Ratio is 1 at minRadius and 0 at the target. For min 50, target 90 and current 70
            // the ratio is 0.5, giving alpha 127.
            float opacityRatio = (currentMaxRadius - currentRadius) / (currentMaxRadius - minRadius);
            
            int curColor = Color.argb((int)(255 * opacityRatio), redStartColor, greenStartColor, blueStartColor);
            circlePaint.setColor(curColor);
            
            canvas.drawCircle(centerX, centerY, currentRadius, circlePaint);
        }

        // The next frame is scheduled only from here, which onDraw reaches only while isPlaying.
        // After stopAnimation the next onDraw posts nothing and the loop ends.
        postInvalidateDelayed(ANIMATION_DELAY);
    }

    public void playAnimation() {
        startPlaying = true;
        postInvalidate();
    }

    public void stopAnimation() {
        startPlaying = false;
        // Rings already queued remain in the lists and resume on the next playAnimation.
        isPlaying = false;
    }

    private float average = 0.0f;

    public void addCircle(float scale) {
        // minRadius is 0 until the runnable posted by setImage has run, so levels reported before
        // then add no rings.
        if(minRadius == 0) {
            return;
        }
        // A zero level resets the running average and gives a ring whose target equals minRadius.
        // Otherwise the average moves halfway to the raw level, and the level is raised by 0.5 and
        // capped at 1: 0.3 becomes 0.8 and 0.7 becomes 1.0.
        if(scale == 0.0f) {
            average = 0.0f;
        } else {
            average = (average + scale) / 2;
            scale += .5f;
            if(scale > 1f) {
                scale = 1.0f;
            }
        }

        // Target radius, for example min 60, max 120 and scale 0.8 gives 108.
        float cRadius = minRadius + (maxRadius - minRadius) * scale;
        cRadius = (cRadius > maxRadius) ? maxRadius : cRadius;
        
        // The boosted scale is compared with the average of raw levels. With a range of 60, the
        // required gap is 10 when louder than average and 12 otherwise. For example, average 0.2
        // and level 0.4 give a new average of 0.3; the boosted scale 0.9 is above it, so the gap
        // is 10.
        float minDelta = (scale > average) ? (maxRadius - minRadius)/FAST_DELTA_DIVIDER : (maxRadius - minRadius)/SLOW_DELTA_DIVIDER; 
        
        // смотрим последний добавленный элемент в очереди для проверки
        float firstRadius = currentRadiuses.isEmpty() ?
                minRadius : currentRadiuses.get(currentRadiuses.size() - 1);
        
        float delta = firstRadius - minRadius;
        
        // если не набрали нужный отступ, не добавляем
        if(!currentRadiuses.isEmpty() &&
                ( delta < minDelta)) {
            return;
        }
        currentRadiuses.add(minRadius);
        maxRadiuses.add(cRadius);
        
        // если достигли числа запас кружков, то удаляем старые
        if(currentRadiuses.size() > MAX_CIRCLES) {
            currentRadiuses.remove(0);
            maxRadiuses.remove(0);
        }
    }
    
    /**
     * Converts dp to pixels using the display density.
     */
    private float convertToPixels(Context context, int nDP) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, nDP, r.getDisplayMetrics());
    }
    
    /**
     * Posting to the view delays the work until it has been measured. minRadius is then the
     * half-diagonal with CIRCLES_PADDING added per axis in raw pixels, truncated. A 100x60 view
     * gives x 60, y 40 and sqrt(5200), which is 72.
     */
    public void setImage(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                long x = view.getMeasuredWidth()/2 + CIRCLES_PADDING;
                long y = view.getMeasuredHeight()/2 + CIRCLES_PADDING;
                minRadius = (long)Math.sqrt(x*x + y*y);
            }
        });
    }
}
