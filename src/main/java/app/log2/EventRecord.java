/*
 * A mutable record whose fields map one-to-one onto LogStore's event columns.
 */
package app.log2;

/**
 * One app-log event as AppLogManager builds it; LogStore keeps it until it is sent. id is the store's row id.
 */
public class EventRecord {
    public String category;
    public String tag;
    public String label;
    public long value;
    public long extValue;
    /** The event's extra fields as a JSON object string (with "nt"), or null. */
    public String extra;
    /**
     * Stored as a number; LogStore turns it into the upload's "datetime" text through
     * AppLogManager.formatTime.
     */
    public long time;
    /**
     * Filled from the store's _id; removeEvents uses it to delete the event after an upload.
     */
    public long id;
    /** A deferred event is not stored; it only asks for a flush. */
    public boolean deferred;
}
