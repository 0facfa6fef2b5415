package uk.co.zenlerix.lockr.common;

import uk.co.zenlerix.lockr.common.data.SafeItem;

/**
 * The clipboard entry of a cut or copied item, kept in Keep until it is pasted or cancelled.
 */
public class CutCopyItem {

	public enum eMode {
		Cut,
		Copy
	}

	private final eMode mode;
	private final SafeItem item;

	public CutCopyItem(eMode mode, SafeItem item) {
		this.mode = mode;
		this.item = item;
	}

	public eMode getMode() {
		return mode;
	}

	public SafeItem getItem() {
		return item;
	}
}
