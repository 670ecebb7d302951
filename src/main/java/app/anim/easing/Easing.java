/*
 * Easing curves that take elapsed time, start value, total change and duration and return the
 * value at that time.
 */
package app.anim.easing;

public interface Easing {
    double easeOut(double time, double begin, double change, double duration);
    double easeInOut(double time, double begin, double change, double duration);
}
