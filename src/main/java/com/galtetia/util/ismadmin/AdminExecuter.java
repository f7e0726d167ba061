/*
 * Contract for admin subcommands: each receives the raw command-line arguments.
 */
package com.galtetia.util.ismadmin;

public interface AdminExecuter {
	void execute(String[] args);
}
