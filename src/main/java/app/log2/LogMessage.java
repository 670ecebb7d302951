/*
 * Common base type for messages placed on the sender thread's queue.
 */
package app.log2;

public abstract class LogMessage {
}
