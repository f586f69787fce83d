package ly.img.android.pesdk.backend.model.chunk;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;

/** A pooled affine transformation (a Matrix) between image, world and screen coordinates. */
public class Transformation extends Matrix implements Recyclable {
    private static final ConcurrentLinkedQueue<Transformation> POOL = new ConcurrentLinkedQueue<>();

    /** Interpolates each matrix value, for animating from one transformation to another. */
    public static final TypeEvaluator<Transformation> EVALUATOR = new TypeEvaluator<Transformation>() {
        private final float[] from = new float[9];
        private final float[] to = new float[9];

        @Override
        public synchronized Transformation evaluate(float fraction, Transformation startValue, Transformation endValue) {
            startValue.getValues(from);
            endValue.getValues(to);
            for (int i = 0; i < 9; i++) {
                to[i] = from[i] + (to[i] - from[i]) * fraction;
            }
            Transformation result = Transformation.obtain();
            result.setValues(to);
            return result;
        }
    };

    private boolean permanent = false;
    @Nullable
    private Recyclable alsoRecyclable = null;

    protected Transformation() {
        super();
    }

    public static Transformation obtain() {
        Transformation transformation = POOL.poll();
        if (transformation == null) {
            transformation = new Transformation();
        }
        transformation.reset();
        return transformation;
    }

    /** A pooled copy of the source, or the identity when it is null. */
    public static Transformation obtain(@Nullable Matrix source) {
        Transformation transformation = obtain();
        if (source != null) {
            transformation.set(source);
        }
        return transformation;
    }

    /** A transformation that stays out of the pool. */
    public static Transformation permanent() {
        Transformation transformation = new Transformation();
        transformation.permanent = true;
        return transformation;
    }

    /**
     * Scales by scale (mirrored horizontally when flipHorizontal) and rotates by rotation degrees
     * around sourcePos, then moves sourcePos onto destinationPos. A null position is the origin.
     */
    public Transformation setTo(float scale, float rotation, boolean flipHorizontal,
                                @Nullable float[] sourcePos, @Nullable float[] destinationPos) {
        float sourceX = sourcePos != null ? sourcePos[0] : 0f;
        float sourceY = sourcePos != null ? sourcePos[1] : 0f;
        float destinationX = destinationPos != null ? destinationPos[0] : 0f;
        float destinationY = destinationPos != null ? destinationPos[1] : 0f;
        reset();
        postTranslate(-sourceX, -sourceY);
        postScale(flipHorizontal ? -scale : scale, scale);
        postRotate(rotation);
        postTranslate(destinationX, destinationY);
        return this;
    }

    @Nullable
    @Override
    public Recyclable getAlsoRecyclable() {
        return alsoRecyclable;
    }

    @Override
    public void setAlsoRecyclable(@Nullable Recyclable recyclable) {
        this.alsoRecyclable = recyclable;
    }

    @Override
    public void recycle() {
        Recyclable next = alsoRecyclable;
        alsoRecyclable = null;
        if (!permanent) {
            POOL.add(this);
        }
        if (next != null) {
            next.recycle();
        }
    }
}
