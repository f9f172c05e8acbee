/*
 * Incoming sync payload that adds a version number and a timezone string.
 */
package builders.are.we.keyplan.model;

public class SynchronizationDataResponse extends SynchronizationData {
    protected int version;
    protected String timezone;

    public int getVersion() {
        return version;
    }

    public String getTimezone() {
        return timezone;
    }
}
