/*
 * Describes the common module for the AIVersion base class. It sets the module name, takes the
 * version string from the package's Implementation-Version manifest attribute, and fills history
 * with one packaging note per release, oldest first.
 */
package com.galtetia.common;

@Deprecated
public class Version extends AIVersion {
	
	public Version() {
        module = "common";
        // getImplementationVersion returns null when the manifest has no such attribute or the
        // package information is unavailable, so version can be null.
        version = getClass().getPackage().getImplementationVersion();
        // Entries are plain display strings and nothing here parses them.
        history = new String[] {
			"ver 2.5 (2012-11-20) 2.5.1.0    packaging.",
			"ver 2.5 (2013-01-13) 2.5.1.1    packaging.",
			"ver 2.5 (2013-01-29) 2.5.1.2    packaging.",
			"ver 2.5 (2013-05-06) 2.5.1.3    packaging.",
			"ver 2.5 (2013-05-19) 2.5.1.4    packaging",
			"ver 2.5 (2013-05-25) 2.5.1.4.a  packaging",
			"ver 2.5 (2013-06-30) 2.5.1.5    packaging",
			"ver 2.5 (2013-09-22) 2.5.1.6    packaging",
			"ver 2.5 (2013-10-13) 2.5.1.7    packaging",
			"ver 2.5 (2013-11-24) 2.5.1.8    packaging",
			"ver 2.5 (2013-12-01) 2.5.1.8.a  packaging",
			"ver 2.5 (2013-12-15) 2.5.1.9    packaging",
	        "ver 2.5 (2014-01-12) 2.5.2.00   packaging",
	        "ver 2.5 (2014-01-19) 2.5.2.01   packaging",
	        "ver 2.5 (2014-01-26) 2.5.2.02   packaging",
	        "ver 2.5 (2014-02-09) 2.5.2.03   packaging",
	        "ver 2.5 (2014-02-23) 2.5.2.04   packaging",
	        "ver 2.5 (2014-03-01) 2.5.2.04.a packaging",
	        "ver 2.5 (2014-03-09) 2.5.2.05   packaging",
	        "ver 2.5 (2014-03-23) 2.5.2.06   packaging",
	        "ver 2.5 (2014-04-20) 2.5.2.07   packaging",
	        "ver 2.5 (2014-05-04) 2.5.2.08   packaging",
	        "ver 2.5 (2014-05-25) 2.5.2.09   packaging",
	        "ver 2.5 (2014-06-01) 2.5.2.09.a packaging",
	        "ver 2.5 (2014-06-04) 2.5.2.09.b packaging",
	        "ver 2.5 (2014-06-15) 2.5.2.10   packaging",
	        "ver 2.5 (2014-06-29) 2.5.2.10.a packaging",
	        "ver 2.5 (2014-07-26) 2.5.2.11   packaging",
	        "ver 2.5 (2014-08-15) 2.5.2.12   packaging",
        };
	}

}
