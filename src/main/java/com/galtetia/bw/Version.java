/*
 * Describes the BW module's identity to the shared version base class. The constructor fills the
 * inherited module tag, reads the running version from the package manifest, and records a release
 * history in which each entry pairs a release date with a version number and a note.
 */
package com.galtetia.bw;

import com.galtetia.common.AIVersion;

public class Version extends AIVersion
{
	public Version()
	{
		// Fixed tag that identifies this module among the others that extend the same base class.
		module 		= "BW";
		// Read from the Implementation-Version attribute of the manifest in the jar holding this
		// package, so it is null when the classes run from a directory or from a jar without that
		// attribute.
		version		= getClass().getPackage().getImplementationVersion();

		//release date format : YYYY-MM-DD
		history		= new String[] { "(2012-12-20) 2.5.1.0    packaging"
								   , "(2013-01-13) 2.5.1.1    packaging"
								   , "(2013-01-29) 2.5.1.2    packaging"
								   , "(2013-05-06) 2.5.1.3    packaging"
								   , "(2013-05-19) 2.5.1.4    packaging"
								   , "(2013-05-25) 2.5.1.4.a  packaging"
								   , "(2013-06-30) 2.5.1.5    packaging"
								   , "(2013-09-22) 2.5.1.6    packaging"
								   , "(2013-10-13) 2.5.1.7    packaging"
								   , "(2013-11-24) 2.5.1.8    packaging"
								   , "(2013-12-01) 2.5.1.8.a  packaging"
								   , "(2013-12-15) 2.5.1.9    packaging"
								   , "(2014-01-12) 2.5.2.00   packaging"
								   , "(2014-01-19) 2.5.2.01   packaging"
								   , "(2014-01-26) 2.5.2.02   packaging"
								   , "(2014-02-09) 2.5.2.03   packaging"
								   , "(2014-02-23) 2.5.2.04   packaging"
								   , "(2014-03-01) 2.5.2.04.a packaging"
								   , "(2014-03-09) 2.5.2.05   packaging"
								   , "(2014-03-23) 2.5.2.06   packaging"
								   , "(2014-04-20) 2.5.2.07   packaging"
								   , "(2014-05-04) 2.5.2.08   packaging"
								   , "(2014-05-25) 2.5.2.09   packaging"
								   , "(2014-06-01) 2.5.2.09.a packaging"
								   , "(2014-06-04) 2.5.2.09.b packaging"
								   , "(2014-06-15) 2.5.2.10   packaging"
								   , "(2014-06-29) 2.5.2.10.a packaging"
								   , "(2014-06-30) 2.5.2.10.b packaging"
								   , "(2014-07-03) 2.5.2.10.c packaging"
								   , "(2014-07-09) 2.5.2.10.d packaging"
								   , "(2014-07-12) 2.5.2.10.e packaging"
								   , "(2014-07-13) 2.5.2.10.f packaging"
								   , "(2014-07-26) 2.5.2.11   packaging"
								   , "(2014-08-15) 2.5.2.12   packaging"};
	}
}
