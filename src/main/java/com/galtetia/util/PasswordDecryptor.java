/*
 * Prints the result of SeedManager.applPassword in mode "d" for a string taken from the first
 * argument or, when there is none, from the console.
 */
package com.galtetia.util;

import com.galtetia.common.logger.DefaultLogger;
import com.galtetia.common.util.SeedManager;

public class PasswordDecryptor
{
	public static void main(String[] args)
	{
		String passwd;
		if(args.length > 0)
		{
			passwd = args[0];
		}
		else
		{
			boolean isRead = false;
			passwd = "";

			// Repeats until readConsoleLine returns a non-null, non-empty line. The prompt has no
			// newline, so the input follows it on the same line.
			while(!isRead)
			{
				System.out.print("Enter password string to decrypt");
				passwd = Utility.readConsoleLine();
				if (passwd == null || passwd.length() <= 0)
				{
					System.out.println("Enter correct password string");
				}
				else
				{
					isRead = true;
				}
			}
		}

		try
		{
			//decrypt
			String result = SeedManager.applPassword("d", passwd);
			System.out.println(result);
		}
		catch(Exception e)
		{
			// Failures are logged rather than printed, so nothing reaches standard output on
			// error.
			DefaultLogger.logE(e, e.getMessage());
		}
	}

}
