/*
 * Cubic easing curves that map elapsed time to a value moving from begin by change over duration.
 */
package app.anim.easing;

public class CubicEasing implements Easing {
    @Override
    public double easeOut(double time, double begin, double change, double duration) {
        // Example: with time 0.5 and duration 1, t becomes -0.5 and -0.125 + 1 = 0.875, so 87.5%
        // of the change is reached at half time.
        return change * ((time = time / duration - 1) * time * time + 1) + begin;
    }

    @Override
    public double easeInOut(double time, double begin, double change, double duration) {
        // Time is scaled to halves. The first half grows as t cubed, and the second half shifts t
        // by 2 to mirror it. At half duration t is 1, giving begin + change / 2.
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time * time + begin;
        }
        return change / 2 * ((time -= 2) * time * time + 2) + begin;
    }
}
