/*
 * Marker type shared by CompareField and CompareObject, making both serializable.
 */
package com.galtetia.rule.compare;

import java.io.Serializable;

public interface ICompareInterface extends Serializable {
}
