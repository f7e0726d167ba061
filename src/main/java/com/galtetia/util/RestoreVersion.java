/*
 * Rolls back an installation under the ISM_HOME environment variable to the files saved for the
 * last applied version. main reads the version text from the .patch.txt file in ISM_HOME and lists
 * everything under backup/<version> with listFilesRecursive. For each entry, it moves the current
 * file at the matching path aside with a ".<version>.bad" suffix and then moves the backup copy
 * into its place. log sends progress to standard output and, at NORMAL level, to DefaultLogger.
 */
package com.galtetia.util;

import com.galtetia.common.Common;
import com.galtetia.common.logger.DefaultLogger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class RestoreVersion
{
    private String patchSuffix = ".patch.txt";

    /**
     * Returns every file and directory below path, depth first, with each subdirectory's contents
     * placed before the subdirectory itself. For example, a path holding directory a with file x
     * gives [a/x, a].
     */
    private File[] listFilesRecursive(File path)
    {
        Vector v = new Vector();
        File[] files;

        files = path.listFiles();
        for(int i = 0; i < files.length; i++)
        {
            if(files[i].isDirectory())
            {
                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                {
                    DefaultLogger.logT("[D]" + files[i].getPath());
                }

                File[] list = listFilesRecursive(files[i]);

                for(int k = 0; list != null && k < list.length; k++)
                {
                    v.add(list[k]);
                }
            }
            else if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
            {
                DefaultLogger.logT("[F]" + files[i].getPath());
            }

            v.add(files[i]);
        }

        return (File[])(v.toArray(new File[0]));
    }

    private static void log(String str, boolean b)
    {
        // Writes to standard output every time, and to the logger as well when its level is NORMAL
        // or higher.
        System.out.println(str);

        if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL)
        {
            DefaultLogger.logN(str);
        }
    }

    public static void main(String args[])
    {
        try
        {
            Common.init();

            RestoreVersion util = new RestoreVersion();

            Vector v = new Vector();
            File[] files;

            String ismHome = System.getenv("ISM_HOME");
            String lastVersion;
            // Joins ISM_HOME and patchSuffix, so the version file is ".patch.txt" directly inside
            // the home directory.
            String versionFilePath = ismHome+"/"+util.patchSuffix;
            File versionFile = new File(versionFilePath);
            if(!versionFile.exists())
            {
                log("version file doesn't exist", true);
                return;
            }
            FileInputStream is = new FileInputStream(versionFile);
            byte[] bv = new byte[(int)versionFile.length()];
            is.read(bv);
            // The whole file, trimmed, is the version name. It picks the backup directory and
            // forms the suffix of the .bad files.
            lastVersion = (new String(bv)).trim();

            String backupPath = ismHome + "/backup/"+lastVersion;
            File f;

            log("last version is [" + lastVersion + "]", true);
            f = new File(backupPath);
            if(!f.exists())
            {
                log("backup file doesn't exist", true);
                return;
            }

            System.out.println("backup file is located in [" + f.getPath() + "]");

            // Repeats the traversal of listFilesRecursive for the top level, so v holds every
            // entry under the backup directory, with directories after their contents.
            files = f.listFiles();
            for(int i = 0; i < files.length; i++)
            {
                if(files[i].isDirectory())
                {
                    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                    {
                        DefaultLogger.logT("[D]" + files[i].getPath());
                    }

                    File[] list = util.listFilesRecursive(files[i]);

                    for(int k = 0; list != null && k < list.length; k++)
                    {
                        v.add(list[k]);
                    }
                }
                else if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                {
                    DefaultLogger.logT("[F]" + files[i].getPath());
                }

                v.add(files[i]);
            }

            for(int i = 0; i < v.size(); i++)
            {
                File sFile = (File)v.get(i);
                int index = sFile.getPath().indexOf(f.getPath());
                // Cuts the backup directory prefix to get the path relative to the home. For
                // example, for <home>/backup/2.1/lib/a.jar the part after f.getPath() is
                // "/lib/a.jar", which is appended after ismHome + "/".
                String restorePath = ismHome + "/" + sFile.getPath().substring(index + f.getPath().length());

                if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                {
                    DefaultLogger.logT("[T]" + restorePath);
                }

                File badFile = new File(restorePath + "." + lastVersion + ".bad");

                File tFile = new File(restorePath);
                // Directories that already exist are kept as they are; only the other entries go
                // through the two renames.
                if(tFile.isDirectory() && tFile.exists())
                {
                    if(DefaultLogger.getLevel() >= DefaultLogger.TRACE)
                    {
                        DefaultLogger.logT("directory already exists - " + restorePath);
                    }

                    continue;
                }

                boolean result;
                // The current file is moved aside first. If that rename fails, for example because
                // nothing exists at restorePath, the backup entry is skipped and stays in the
                // backup directory.
                result = tFile.renameTo(badFile);
                if(!result)
                {
                    log("failed to rename patch file - " + restorePath, true);
                    continue;
                }

                tFile = new File(restorePath);
                // renameTo moves the backup file itself, so each restored file leaves the backup
                // directory, and a second run cannot restore it again.
                result = sFile.renameTo(tFile);
                if(!result)
                {
                    log("failed to restore file - " + sFile.getPath(), true);
                }
            }

            log("restore to before version " + lastVersion + " finished ", true);
        }
        catch(Exception e)
        {
            // Any exception, including one from Common.init or from reading the version file,
            // stops the restore at that point and leaves earlier renames in place.
            DefaultLogger.logE(e, e.getMessage());
        }
    }
}
