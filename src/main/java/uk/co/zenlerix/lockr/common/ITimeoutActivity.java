package uk.co.zenlerix.lockr.common;

/**
 * Timeout contract for activities. SetTimeOut and UnsetTimeOut are meant to be called as a pair,
 * and the order between them is left to implementers.
 */
public interface ITimeoutActivity {
	void SetTimeOut();

	void UnsetTimeOut();

}
