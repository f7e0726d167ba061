/*
 * Command-line entry point: initializes Common, parses arguments, sets the inherited type to
 * BATCH_TYPE, and runs a Clear on the batch.fetch.path directory.
 */
package com.galtetia.util.data;

import com.galtetia.common.Common;

public class BatchClear extends Clear
{
	public static void main(String[] args)
	{
		try
		{
			Common.init();
		}
		catch (Exception e)
		{
			// A failure to initialize is only printed, and the run goes on.
			e.printStackTrace();
		}

		parseArguments(args);
		
		type = BATCH_TYPE;

		BatchClear clear = new BatchClear();
		clear.execute();
	}
	public BatchClear()
	{
		super();
		super.path = Common.replaceEnv(Common.getProperty("batch.fetch.path"));
	}
}
