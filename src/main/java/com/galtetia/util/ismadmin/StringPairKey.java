/*
 * Serializable key pairing two strings with value equality over both, so a pair of names can index
 * a hash table as one key.
 */
package com.galtetia.util.ismadmin;

import java.io.Serializable;

final class StringPairKey implements Serializable {

	private String first;

	private String second;

	public StringPairKey(RuleController controller, String first, String second) {
		this.first = first;
		this.second = second;
	}

	/**
	 * Computes 31 * (31 + hash(second)) + hash(first), with a null field counting as 0, consistent
	 * with equals comparing both fields by value and exact class.
	 */
	public final int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((second == null) ? 0 : second.hashCode());
		result = PRIME * result + ((first == null) ? 0 : first.hashCode());
		return result;
	}

	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		StringPairKey other = (StringPairKey) obj;
		if (second == null) {
			if (other.second != null)
				return false;
		} else if (!second.equals(other.second))
			return false;
		if (first == null) {
			if (other.first != null)
				return false;
		} else if (!first.equals(other.first))
			return false;
		return true;
	}

}
