/*
 * Holds the insert, delete and update collections of a sync payload; the fields are protected so
 * the request subclass can set them and the response subclass can add its own fields.
 */
package builders.are.we.keyplan.model;

public class SynchronizationData {
    protected SynchronizationEntityCollection insert;
    protected SynchronizationEntityCollectionDelete delete;
    protected SynchronizationEntityCollection update;

    public SynchronizationEntityCollection getInsert() {
        return insert;
    }

    public SynchronizationEntityCollectionDelete getDelete() {
        return delete;
    }

    public SynchronizationEntityCollection getUpdate() {
        return update;
    }
}
