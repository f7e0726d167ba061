/*
 * Serializable holder for one database error: a code, an error time as a long, a position and a
 * description, all public fields; the constructor takes position before description.
 */
package com.galtetia.batch.handler.db;

import java.io.Serializable;

public class DBError implements Serializable {
	private static final long serialVersionUID = 1L;

	public String _code;

	public long _errorTime;

	public String _description;

	public String _position;

	public DBError() {
		super();
	}

	public DBError(String code, long errorTime, String position,
			String description) {
		super();
		this._code = code;
		this._errorTime = errorTime;
		this._description = description;
		this._position = position;
	}
}
