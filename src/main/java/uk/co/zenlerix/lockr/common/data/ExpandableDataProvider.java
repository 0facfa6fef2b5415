package uk.co.zenlerix.lockr.common.data;

/**
 * Position-based contract for an expandable list: groups at the top level, with children indexed
 * inside each group. Removal methods store state that undoLastRemoval restores.
 */
public abstract class ExpandableDataProvider
{
	public abstract int getGroupCount();

	public abstract int getChildCount(int groupPosition);

	public abstract SafeItem getGroupItem(int groupPosition);

	public abstract SafeItem getChildItem(int groupPosition, int childPosition);

	public abstract void moveGroupItem(int fromGroupPosition, int toGroupPosition);

	public abstract void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition);

	public abstract SafeItem removeGroupItem(int groupPosition);

	public abstract SafeItem removeChildItem(int groupPosition, int childPosition);

	/**
	 * Returns the packed position of the restored item, or -1 when nothing could be restored.
	 */
	public abstract long undoLastRemoval();
}
