/*
 * Draws a burst of white dots that fly outward from a centre point and shrink away. start builds a
 * fresh list of particles between the start and end radii, then runs a 0-to-1 animator. Each
 * animator update stores the eased fraction in progress and invalidates the given view. draw
 * places each particle on the canvas it is handed by that fraction, and it draws only while
 * running is true. running follows the animator's start, end and cancel callbacks, and the
 * FinishListener passed to start is called from the animator's end callback.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 粒子爆散效果
 */
public class ParticleBurstView {
    /** 粒子圆心x */
    private int centerX;
    /** 粒子圆心y */
    private int centerY;
    /** 开始 溅起半径 */
    private int startRadius;
    /** 溅起粒子结束半径 */
    private int endRadius;
    /** 粒子半径 */
    private int particleRadius;
    /** 粒子数量 */
    private int particleCount = 100;
    /** 是否正在执行 */
    private boolean running = false;

    /**
     * This view is invalidated on each frame; the dots appear only when a canvas is passed to
     * draw.
     */
    private View view;

    private Paint paint;

    /**
     * Rebuilt by every start. It can hold fewer than particleCount entries, because spawnParticles
     * drops some.
     */
    private List<Particle> particles;

    /**
     * The animated fraction from 0 to 1 after the DecelerateInterpolator, so particles move fast
     * at first and slow down near the end.
     */
    private float progress;

    private ValueAnimator animator;

    private FinishListener listener;

    public ParticleBurstView(Context context, View view) {
        this.view = view;
        // Defaults: particles start at the centre (0 dp), end within 150 dp, and have a dot radius
        // of up to 5 dp, each converted through DisplayUtils.dpToPx.
        this.startRadius = DisplayUtils.dpToPx(context, 0.0f);
        this.endRadius = DisplayUtils.dpToPx(context, 150.0f);
        this.particleRadius = DisplayUtils.dpToPx(context, 5.0f);

        particles = new ArrayList();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(10);

        // Uses the static ofFloat inherited from ValueAnimator. The animator has no target and
        // only feeds progress.
        animator = ObjectAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = animation.getAnimatedFraction();
                ParticleBurstView.this.view.invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                running = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onFinish();
                running = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                running = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * 开始爆散效果
     */
    public void start(FinishListener listener) {
        // Ignored while a burst runs, because running turns true once the animator reports its
        // start.
        if (!running) {
            spawnParticles(startRadius, endRadius);
            animator.start();
            this.listener = listener;
        }
    }

    public void draw(Canvas canvas) {
        if (running) {
            for (Particle p : particles) {
                // Moves each particle linearly from start to end by progress. At progress 0.5, a
                // particle going from (100,100) to (200,40) is at (150,70).
                float x = p.startX + (p.endX - p.startX) * progress;
                float y = p.startY + (p.endY - p.startY) * progress;
                // The radius shrinks linearly to zero. For example, radius 4 at progress 0.8 gives
                // 0.8 px, which is below 1, so that dot is skipped.
                float radius = p.radius * (1 - progress);
                if (radius >= 1) {//小于1不画 节约处理gpu效率
                    canvas.drawCircle(x, y, radius, paint);
                }
            }
        }
    }

    private void spawnParticles(float startRadius, float endRadius) {
        particles.clear();
        Random random = new Random();
        for (int i = 0; i < particleCount; i++) {
            Particle p = new Particle();
            float endX, endY;
            // nextInt(10001) gives 0 to 10000 (5001 even values against 5000 odd). An even draw
            // puts the end on the positive side of the axis, and an odd draw puts it on the
            // negative side.
            if (random.nextInt(10000 + 1) % 2 == 0) {
                // Each axis offset is up to endRadius, so end points fill a square around the
                // centre and can lie up to endRadius×√2 away from it.
                endX = centerX + (random.nextFloat() * endRadius);
            } else {
                endX = centerX - (random.nextFloat() * endRadius);
            }
            if (random.nextInt(10000 + 1) % 2 == 0) {
                endY = centerY + (random.nextFloat() * endRadius);
            } else {
                endY = centerY - (random.nextFloat() * endRadius);
            }

            //圆心到终点的距离
            float dist = distance(centerX, centerY, endX, endY);
            //起始半径加上 0到14 的随机偏移，换算成圆心到终点连线上的比例
            float scale = (startRadius + random.nextInt(15)) / dist;
            //起点取在圆心到终点的连线上
            p.startX = centerX + (endX - centerX) * scale;
            // Example: centre (0,0), end (60,80), dist 100, startRadius 0 and a random value of 10
            // give scale 0.1, so the start point is (6,8).
            p.startY = centerY + scale * (endY - centerY);

            p.endX = endX;
            p.endY = endY;
            //圆心到起点的距离大于圆心到终点的距离时丢弃该粒子
            if (distance(centerX, centerY, p.startX, p.startY) > distance(centerX, centerY, p.endX, p.endY))
                continue;

            // A particle is kept only when dist exceeds startRadius plus the random offset. Its
            // radius is a whole number from 0 to particleRadius − 1 px, and Random.nextInt
            // requires particleRadius to be above 0.
            p.radius = random.nextInt(particleRadius);

            particles.add(p);
        }
    }

    /**
     * 计算两点间距离
     *
     * @param x1 点1x
     * @param y1 点1y
     * @param x2 点2x
     * @param y2 点2y
     * @return 间距
     */
    private float distance(float x1, float y1, float x2, float y2) {
        // Plain Euclidean distance; for example, (0,0) to (3,4) gives 5.
        return ((float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
    }

    /**
     * 设置扩散的中心点
     *
     * @param x 中心x
     * @param y 中心y
     */
    public void setCenter(int x, int y) {
        // Read by the next start; a burst already running keeps its current particles.
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * 设置半径开始位置
     *
     * @param radius 起始半径像素
     */
    public void setStartRadius(int radius) {
        this.startRadius = radius;
    }

    /**
     * 设置半径结束位置
     *
     * @param radius 结束半径像素
     */
    public void setEndRadius(int radius) {
        this.endRadius = radius;
    }

    /**
     * 设置粒子数量
     * @param particleCount 粒子数量
     */
    public void setParticleCount(int particleCount) {
        // Zero or negative counts fall back to the default of 100.
        this.particleCount = particleCount <= 0 ? 100 : particleCount;
    }

    /**
     * 设置动画时间
     *
     * @param duration 时间
     */
    public void setDuration(int duration) {
        // Zero or negative durations fall back to 1000 ms on the shared animator.
        duration = duration <= 0 ? 1000 : duration;
        animator.setDuration(duration);
    }

    /**
     * Holds one dot's start point, end point and base radius in pixels. The private constructor
     * limits creation to the enclosing class.
     */
    static class Particle {

        public float startX, startY;
        public float endX, endY;
        public float radius;

        private Particle() {
        }
    }

}
