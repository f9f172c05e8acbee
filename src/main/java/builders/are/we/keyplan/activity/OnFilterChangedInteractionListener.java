package builders.are.we.keyplan.activity;

/**
 * Interface for notifying a listener that the filter changed
 */
public interface OnFilterChangedInteractionListener
{
    /**
     * modelId is a boxed Long and may be null. The boolean result is returned to the caller.
     */
    public boolean onFilterChanged( int resourceId, Long modelId );
}
