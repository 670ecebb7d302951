/*
 * Uses begin 10, change 20 and duration 4, so every curve runs from 10 to 30.
 */
package app.anim.easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CubicEasingTest {

    @Test
    public void curvesRunFromBeginToBeginPlusChange() {
        Easing easing = new CubicEasing();
        assertEquals(10, easing.easeOut(0, 10, 20, 4), 1e-9);
        // easeOut at t = 2: (2/4 − 1)³ + 1 = 0.875, times 20 plus 10 gives 27.5.
        assertEquals(27.5, easing.easeOut(2, 10, 20, 4), 1e-9);
        assertEquals(30, easing.easeOut(4, 10, 20, 4), 1e-9);
        assertEquals(10, easing.easeInOut(0, 10, 20, 4), 1e-9);
        // easeInOut's first half at t = 1: 10 × 0.5³ + 10 = 11.25; the second half mirrors it to
        // 28.75.
        assertEquals(11.25, easing.easeInOut(1, 10, 20, 4), 1e-9);
        assertEquals(20, easing.easeInOut(2, 10, 20, 4), 1e-9);
        assertEquals(28.75, easing.easeInOut(3, 10, 20, 4), 1e-9);
        assertEquals(30, easing.easeInOut(4, 10, 20, 4), 1e-9);
    }
}
