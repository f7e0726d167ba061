/*
 * Builds the save directory path basedir/progressId_progressType, creates it with any missing
 * parents, and returns its absolute path. If a plain file already holds that name, the suffix "_D"
 * is added and that directory is used instead.
 */
package com.galtetia.batch.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.File;

public class PathUtil
{
	/**
	 * Save Directory
	 * @param basedir
	 * @param progressId
	 * @param progressType
	 * @return String save directory
	 */
	public static String makeSaveDirectory(String basedir, String progressId, String progressType)
	{
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE)  DefaultLogger.logT("> PathUtil.makeSaveDirectory(String, String, String)");

		// Example: basedir "/data", progressId "P1" and progressType "02" give "/data/P1_02".
		String dirString = basedir  + "/" + progressId + "_" + progressType;
		
		File dirFile = new File(dirString);
		
		// An existing directory is reused as is; only a non-directory entry causes the "_D" name.
		if (dirFile.exists() && ! dirFile.isDirectory())
		{
			dirFile = new File(dirString + "_D");
		}

		// mkdirs returns false both when the directory already exists and when creation fails, and
		// both cases take the "already exists" log branch.
		boolean mkdirSuccess = dirFile.mkdirs();

		if ( DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
		{
			if (mkdirSuccess)
			{
				DefaultLogger.logN("Created directory[" + dirString + "]");
			}
			else
			{
				if ( DefaultLogger.getLevel() >= DefaultLogger.VERBOSE)
				{
					DefaultLogger.logV("Directory["+dirString+"] already exists. use that directory");
				}
			}
		}
		
		// The path is returned whatever mkdirs returned.
		String path = dirFile.getAbsolutePath();
		
		if ( DefaultLogger.getLevel() >= DefaultLogger.TRACE)  DefaultLogger.logT("< PathUtil.makeSaveDirectory(String, String, String) :" +  path);

		return path;
	}
}
