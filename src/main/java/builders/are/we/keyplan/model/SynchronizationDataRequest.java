/*
 * Outgoing sync payload that adds setters for the insert, delete and update collections held by
 * the base class.
 */
package builders.are.we.keyplan.model;

public class SynchronizationDataRequest extends SynchronizationData {
    public SynchronizationDataRequest() {
    }

    public void setInsert(final SynchronizationEntityCollection insert) {
        this.insert = insert;
    }

    public void setDelete(final SynchronizationEntityCollectionDelete delete) {
        this.delete = delete;
    }

    public void setUpdate(final SynchronizationEntityCollection update) {
        this.update = update;
    }
}
