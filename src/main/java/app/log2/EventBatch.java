/*
 * Holds one set of JSON events to upload as a single request.
 */
package app.log2;

import org.json.JSONArray;

public class EventBatch {

    public JSONArray events;
}
