package uk.co.zenlerix.lockr.common;

import uk.co.zenlerix.lockr.common.data.SafeItem;
import uk.co.zenlerix.utils.ZenlerixActionMode;

/**
 * Holds the current selection, cut/copy item and action mode. Any of them may be null.
 */
public class Keep {
	private SafeItem selectedItem = null;
	private CutCopyItem cutCopy;
	private ZenlerixActionMode actionMode = null;

	public Keep() {
	}

	public SafeItem getSelectedItem(){
		return selectedItem;
	}

	public void setSelectedItem(SafeItem selectedItem){
		this.selectedItem = selectedItem;
	}

	public CutCopyItem getCutCopy(){
		return cutCopy;
	}

	public void setCutCopy(CutCopyItem cutCopy){
		this.cutCopy = cutCopy;
	}

	public ZenlerixActionMode getActionMode() {
		return actionMode;
	}

	public void setActionMode(ZenlerixActionMode actionMode) {
		this.actionMode = actionMode;
	}

}
