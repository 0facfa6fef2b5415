package uk.co.zenlerix.lockr.common.enums;

/**
 * Three states so an unset value can be told apart from an explicit false.
 */
public enum eThreeState {
    True,
    False,
    NotSet,
}
