/*
 * Draws a circular percentage gauge: a gradient arc for the current progress, a faint arc for the
 * rest, and the number with a percent sign inside. Target values wait in a queue and play one
 * after another through a single reused Animation. Its frames write the progress field and request
 * a redraw, and its end listener pulls the next target. The animating flag tells enqueueProgress
 * whether to start that chain or only append to it.
 */
package com.talmelor.antivirus.boost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class CircleProgress extends View {
    private int progress = 0;
    /**
     * Inset of the arc's box from each edge in pixels; the 30-pixel stroke is centred on that box,
     * so 15 pixels of it fall outside and 15 remain before the view edge.
     */
    private int arcInset = 30;
    private Paint strokePaint = null;
    private Paint ghostPaint = null;
    private Paint textPaint = null;
    private Paint percentPaint = null;
    private Rect textBounds = new Rect();
    private Rect percentBounds = new Rect();
    
    private boolean animating = false;
    private Queue<Integer> pendingProgress = new LinkedList<Integer>();

    /**
     * Centred at the origin; onDraw moves it to the view centre and rotates it by -90 so the
     * colour sweep begins at the top, where the arcs start.
     */
    Shader sweepGradient = new SweepGradient(0f, 0f,
            new int[] {Color.parseColor("#00ff00"), Color.parseColor("#FFFF00"),
            Color.parseColor("#FF0000")}, null);
    Matrix gradientMatrix = new Matrix();
    
    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffffffff);
        percentPaint = new Paint(textPaint);
        
        strokePaint = new Paint();
        strokePaint.setColor(0xffffffff);
        strokePaint.setStrokeWidth(30f);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setShader(sweepGradient);
        
        // Copies the stroke settings, gradient included, and lowers alpha to 36 of 255 so the
        // unfilled part shows as a faint version of the same colours.
        ghostPaint = new Paint(strokePaint);
        ghostPaint.setAlpha(36);

        // startNextAnimation replaces this duration before every run.
        progressAnimation.setDuration(1000);
        progressAnimation.setAnimationListener(animationListener);
    }

    private int startProgress;
    private int endProgress;
    private Animation progressAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // A frame at 0 leaves progress unchanged. Later frames write it, truncated toward zero
            // by the int cast; the last one, at 1, writes the target itself.
            if (interpolatedTime <= 0.0f) {
                //pass
            } else {
                progress = (int) (startProgress + (endProgress - startProgress) * interpolatedTime);
                postInvalidate();
            }
        }
    };
    
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {   
        @Override  
        public void onAnimationStart(Animation animation) { }   

        @Override  
        public void onAnimationRepeat(Animation animation) { }   

        @Override  
        public void onAnimationEnd(Animation animation) {  
            startNextAnimation();
        }   
    };

    /**
     * Resets the shared animation, then polls the next target; with none left it clears animating
     * and returns false, ending the chain. Otherwise it animates from the current, possibly
     * mid-run, progress at 10 ms per point, e.g. 20 to 80 takes 600 ms and equal values take 0 ms.
     */
    private boolean startNextAnimation() {
        animating = true;
        progressAnimation.reset();
        Integer nextProgress = pendingProgress.poll();
        if (nextProgress == null) {
            animating = false;
            return false;
        }
        else {
            startProgress = progress;
            endProgress = nextProgress;
            progressAnimation.setDuration(Math.abs(startProgress-endProgress)*3600/360);
            startAnimation(progressAnimation);
            return true;
        }
    }

    /**
     * Appends the targets in order and starts playback only when no chain is running, because a
     * running chain reaches new entries through onAnimationEnd.
     */
    public void enqueueProgress(Integer... items) {
        pendingProgress.addAll(Arrays.asList(items));
        if (!animating)
            startNextAnimation();
    }

    public boolean isAnimating()
    {
        return animating;
    }

    public int getProgress() {
        return progress;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        // Half the smaller side; it sizes only the text, while the arc box spans the full width
        // and height minus the inset.
        int radius = Math.min(width, height) / 2;
        final RectF rectF = new RectF(arcInset, arcInset, width-arcInset, height-arcInset);
        
        gradientMatrix.setRotate(-90, 0, 0);
        gradientMatrix.postTranslate(centerX, centerY);
        sweepGradient.setLocalMatrix(gradientMatrix);
        // Maps 0..100 to degrees, e.g. 25 gives 90; the filled arc starts at -90, the top, and the
        // ghost arc covers the remaining 270 from where it ends.
        float progressArc = progress/100f*360f;
        canvas.drawArc(rectF, -90, progressArc, false, strokePaint);
        canvas.drawArc(rectF, -90+progressArc, 360-progressArc, false, ghostPaint);

        String progressText = String.valueOf(progress);
        // Text is measured at size 50 and then scaled so its height is a quarter of the radius:
        // with radius 200 and a measured height of 36, the size becomes 50/36*50, about 69.
        textPaint.setTextSize(50);
        textPaint.getTextBounds(progressText, 0, progressText.length(), textBounds);
        float targetHeight = radius * 0.25f;
        float textSize = 50f/textBounds.height() * targetHeight;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(progressText,0, progressText.length(), textBounds);
        percentPaint.setTextSize(textSize/2);
        percentPaint.getTextBounds("%", 0, 1, percentBounds);
        // The number's x leaves room for 1.3 percent-sign widths, and the half-size sign then
        // starts about half a sign width past the number's right edge.
        canvas.drawText(progressText, (width-textBounds.width()-1.3f*percentBounds.width())/2f,
                (textBounds.height()+width)/2, textPaint);
        canvas.drawText("%", (width-textBounds.width()-percentBounds.width())/2+textBounds.width()+0.3f*percentBounds.width(),
                (textBounds.height()+width)/2, percentPaint);
    }
    
    /**
     * Clamps to 0..100, e.g. 130 becomes 100 and -5 becomes 0; it sets the field directly, and the
     * next frame of a running animation overwrites it.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.progress = Math.min(100, this.progress);
        this.progress = Math.max(0, this.progress);
    }
}
