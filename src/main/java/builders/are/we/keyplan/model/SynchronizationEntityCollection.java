/*
 * Insert or update collection with all behaviour in its base class.
 */
package builders.are.we.keyplan.model;

import builders.are.we.keyplan.model.base.BaseSynchronizationEntityCollection;

public class SynchronizationEntityCollection extends BaseSynchronizationEntityCollection {

}
