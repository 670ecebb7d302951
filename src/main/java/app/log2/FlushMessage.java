/*
 * Queue message that triggers upload of stored events unless marked immediate.
 */
package app.log2;

public class FlushMessage extends LogMessage {
    public volatile boolean immediate = false;
}
