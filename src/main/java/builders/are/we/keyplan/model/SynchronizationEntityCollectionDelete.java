/*
 * Delete collection with all behaviour in its base class.
 */
package builders.are.we.keyplan.model;

import builders.are.we.keyplan.model.base.BaseSynchronizationEntityCollectionDelete;

public class SynchronizationEntityCollectionDelete extends BaseSynchronizationEntityCollectionDelete {

}
