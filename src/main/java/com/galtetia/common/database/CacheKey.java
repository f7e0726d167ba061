/*
 * Wraps a string as a map key whose equality and hash follow that string, so a CacheKey also
 * equals a plain String holding the same text.
 */
package com.galtetia.common.database;

public final class CacheKey
{
	private String key = null;
	public  CacheKey(final String key)
	{
		this.key = key;
	}

	public final String  getKey()
	{
		return key;
	}

	@Override
	public final boolean equals(final Object o)
	{
		// A null key is equal to nothing, not even to itself.
		if (key == null) {
			return false;
		}
		if (o == null) {
			return false;
		}
		if (o instanceof String) {
			return o.equals(key);
		}
        if (o instanceof CacheKey) {
            CacheKey x = (CacheKey) o;
            return x.key.equals(this.key);
        }
        return false;
    }

	@Override
	public final int     hashCode()
	{
		if (key == null) return -1;
		return key.hashCode();
	}

	@Override
	public final String  toString()
	{
		return key;
	}
}
