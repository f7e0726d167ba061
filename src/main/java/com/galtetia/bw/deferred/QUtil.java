/*
 * Finds a queue under the directory path given by the "bw_root" parameter by matching a name
 * against normalized queue paths. It returns the first queue whose last path segment equals the
 * lookup's last segment, or null when there is none.
 */
package com.galtetia.bw.deferred;

import com.vitria.fc.bversion.DeploymentConstants;
import com.vitria.fc.directory.DirLib;
import com.vitria.roi.javanative.XportNative;

import java.util.List;

public class QUtil{

	public static String findQueue(String lookupQName) throws Exception{

		String bw_BDDIPath = XportNative.getParam("bw_root");

		List qList = null;
		if ((qList = DirLib.listQueues(bw_BDDIPath)) == null)
		{
			System.out.println("LIST is null");
			return null;
		}


		String[] full_queue = new String[qList.size()];
		for (int i = 0 ; i < qList.size() ; i++)
		{
			full_queue[i] = (String)qList.get(i);
			full_queue[i] = normalizePath(full_queue[i]);
			// The substring test is only a prefilter: lookup "ord" is found in "/x/orders", but
			// the segment check below rejects it because "ord" differs from "orders".
			if (full_queue[i].indexOf(lookupQName) != -1){

				// match only when the last path segments are equal
				int lookUpIdx = lookupQName.lastIndexOf("/");
				int fullQdx   = full_queue[i].lastIndexOf("/");
				String l_queue = lookupQName;
				if(lookUpIdx != -1){
					l_queue = lookupQName.substring(lookUpIdx + 1);
				}

				String f_queue = full_queue[i];
				if(fullQdx != -1){
					 f_queue = full_queue[i].substring(fullQdx + 1);
				}

				if(l_queue.equals(f_queue)){
					return full_queue[i];
				}
			}
		}

		return null;
	}

	/**
	 * Turns backslashes into slashes, adds a leading slash when the path has a slash after its
	 * first character, and removes one slash from a leading "//"; for example a\b becomes /a/b.
	 * Null and empty paths are returned unchanged.
	 */
	public static String normalizePath(String as_path)
	{
		if(as_path==null || as_path.length()==0)
			return as_path;

		if ( as_path.indexOf("\\") >= 0 )
			as_path = as_path.replace('\\', '/');

		if ( as_path.indexOf('/') > 0 && as_path.charAt(0) != '/' )
			as_path = "/"+as_path;

		if ( as_path.startsWith("//") )
			as_path = as_path.substring(1, as_path.length());

		as_path = DeploymentConstants.convertRDN(as_path);
		return as_path;
	}
}
