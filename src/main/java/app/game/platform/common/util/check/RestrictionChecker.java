/*
 * A single check for whether the implementer is in restricted mode.
 */
package app.game.platform.common.util.check;

/**
 * Something that can be in the SDK's restricted mode.
 */
public interface RestrictionChecker {
    boolean isRestricted();
}
