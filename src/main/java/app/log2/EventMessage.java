/*
 * Queue message that carries an event batch for direct upload.
 */
package app.log2;

public class EventMessage extends LogMessage {
    public EventBatch batch;
}
