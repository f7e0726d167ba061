/*
 * Holds the database handle that every subclass hands to its DAOs.
 */
package com.galtetia.rule.loader.local;

import com.galtetia.common.database.CommonDatabase;

public class LocalLoader  {
	protected CommonDatabase db;
	public LocalLoader(String name,CommonDatabase database) {
		this.db = database;
	}
}
