package app.math.constants;

public abstract class LogConstants {
    public static final double LN2;

    static {
        // Natural logarithm of 2, about 0.6931.
        LN2 = Math.log(2.0);
    }

    static {
        // The result is computed but not kept.
        Math.sqrt(Math.sqrt(Math.ulp(1.0)));
    }
}
