package com.galtetia.util.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.galtetia.common.Common;
import com.galtetia.common.TestSupport;

/**
 * BatchClear deletes files and folders under batch.fetch.path older than -d days and keeps
 * newer ones; DeferredClear does the same for the files under deferred.fetch.path.
 */
public class BatchClearTest {

	@Test
	public void deletesOnlyOldFiles() throws Exception {
		TestSupport.init();

		File root = new File(System.getProperty("java.io.tmpdir"), "ut-clear-" + System.nanoTime());
		File oldDir = new File(root, "job1");
		oldDir.mkdirs();
		File oldFile = new File(oldDir, "old.dat");
		File newFile = new File(root, "new.dat");
		oldFile.createNewFile();
		newFile.createNewFile();
		long threeDaysAgo = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
		oldFile.setLastModified(threeDaysAgo);
		oldDir.setLastModified(threeDaysAgo);
		Common.setProperty("batch.fetch.path", root.getPath());

		BatchClear.main(new String[] { "-d", "2" });

		assertFalse(oldFile.exists());
		assertFalse(oldDir.exists());
		assertTrue(newFile.exists());
	}

	@Test
	public void deferredClearDeletesOnlyOldFiles() throws Exception {
		TestSupport.init();

		File root = new File(System.getProperty("java.io.tmpdir"), "ut-dclear-" + System.nanoTime());
		root.mkdirs();
		File oldFile = new File(root, "old.dat");
		File newFile = new File(root, "new.dat");
		oldFile.createNewFile();
		newFile.createNewFile();
		oldFile.setLastModified(System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000);
		Common.setProperty(Common._KEY_DFD_FETCH_PATH, root.getPath());

		DeferredClear.main(new String[] { "-d", "2" });

		assertFalse(oldFile.exists());
		assertTrue(newFile.exists());
	}
}
