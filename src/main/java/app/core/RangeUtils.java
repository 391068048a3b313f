/*
 * Half-open range test: true when min <= source < max.
 */
package app.core;

public abstract class RangeUtils {
    public static boolean isInRange(double source, double min, double max) {
        if (source >= min && source < max)
            return true;
        return false;
    }
}
