// Stand-in for android.support.animation.SpringAnimation (support-dynamic-animation), which Maven
// Central does not serve. Only the members MainActivity calls: it moves a view property towards
// its final position as a damped spring, stepped once per animation frame.
package android.support.animation;

import android.os.SystemClock;
import android.view.View;

public class SpringAnimation {

    /** A view property the spring drives. */
    public abstract static class ViewProperty {
        abstract float get(View view);

        abstract void set(View view, float value);
    }

    public static final ViewProperty TRANSLATION_Y = new ViewProperty() {
        @Override
        float get(View view) {
            return view.getTranslationY();
        }

        @Override
        void set(View view, float value) {
            view.setTranslationY(value);
        }
    };

    /** Stiffness and damping of the spring. */
    public static class SpringForce {
        private float stiffness = 1500f;
        private float dampingRatio = 0.5f;

        public SpringForce setStiffness(float stiffness) {
            if (stiffness <= 0) {
                throw new IllegalArgumentException("Spring stiffness constant must be positive.");
            }
            this.stiffness = stiffness;
            return this;
        }

        public SpringForce setDampingRatio(float dampingRatio) {
            if (dampingRatio < 0) {
                throw new IllegalArgumentException("Damping ratio must be non-negative");
            }
            this.dampingRatio = dampingRatio;
            return this;
        }
    }

    private static final float THRESHOLD = 0.5f;

    private final View view;
    private final ViewProperty property;
    private final float finalPosition;
    private final SpringForce spring = new SpringForce();
    private float velocity;
    private long lastFrame;
    private boolean running;

    public SpringAnimation(View view, ViewProperty property, float finalPosition) {
        this.view = view;
        this.property = property;
        this.finalPosition = finalPosition;
    }

    public SpringForce getSpring() {
        return spring;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        velocity = 0f;
        lastFrame = SystemClock.uptimeMillis();
        view.postOnAnimation(frame);
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float dt = Math.max(1, now - lastFrame) / 1000f;
            lastFrame = now;
            float x = property.get(view) - finalPosition;
            // Damped spring: a = -k x - c v, with c = 2 * ratio * sqrt(k) for unit mass; small
            // sub-steps keep the integration stable.
            float damping = 2f * spring.dampingRatio * (float) Math.sqrt(spring.stiffness);
            int steps = 8;
            float h = dt / steps;
            for (int i = 0; i < steps; i++) {
                float a = -spring.stiffness * x - damping * velocity;
                velocity += a * h;
                x += velocity * h;
            }
            if (Math.abs(x) < THRESHOLD && Math.abs(velocity) < THRESHOLD) {
                property.set(view, finalPosition);
                running = false;
                return;
            }
            property.set(view, finalPosition + x);
            view.postOnAnimation(this);
        }
    };
}
