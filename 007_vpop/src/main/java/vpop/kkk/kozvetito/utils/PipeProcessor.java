package vpop.kkk.kozvetito.utils;

/**
 * Callback for items passed along a pipe, one call per item.
 */
public interface PipeProcessor
{
	/**
	 * Processes the next item of the pipe.
	 */
	public void processNextItem(Object item);
}
