package com.galtetia.common.file;

import com.galtetia.common.logger.DefaultLogger;

public class FTPReplyCode {
	/**
	 * 100 Series The requested action is being initiated, expect another reply
	 * before proceeding with a new command. (The user-process sending another
	 * command before the completion reply would be in violation of protocol;
	 * but server-FTP processes should queue any commands that arrive while a
	 * preceding command is in progress.) This type of reply can be used to
	 * indicate that the command was accepted and the user-process may now pay
	 * attention to the data connections, for implementations where
	 * simultaneous monitoring is difficult. The server-FTP process may send at
	 * most, one 1yz reply per command.
	 */
	public static final int POSITIVE_PRELIMINARY = 100;

	/**
	 * 200 Series The requested action has been successfully completed. A new
	 * request may be initiated.
	 */
	public static final int POSITIVE_COMPLETION_REPLY = 200;

	/**
	 * 300 Series The command has been accepted, but the requested action is
	 * being held in abeyance, pending receipt of further information. The user
	 * should send another command specifying this information. This reply is
	 * used in command sequence groups.
	 */
	public static final int POSITIVE_INTERMEDIATE_REPLY = 300;

	/**
	 * 400 Series The command was not accepted and the requested action did not
	 * take place, but the error condition is temporary and the action may be
	 * requested again. The user should return to the beginning of the command
	 * sequence, if any. It is difficult to assign a meaning to "retry," in the
	 * absence of any information about the error condition, but certain common
	 * occurrences are described below.
	 */
	public static final int TRANSIENT_NEGATIVE_COMPLETION_REPLY = 400;

	/**
	 * 500 Series The command was not accepted and the requested action did not
	 * take place. The User-process is discouraged from repeating the exact
	 * request (in the same sequence). Even some "permanent" error conditions
	 * can be corrected, so the human user may want to direct his User-process
	 * to reinitiate the command sequence by direct action at some point in the
	 * future (e.g., after the spelling has been changed, or the user has
	 * altered his directory status.) The following function groupings are
	 * encoded in the second digit:
	 */
	public static final int PERMANENT_NEGATIVE_COMPLETION_REPLY = 500;

	public static final int TENS_GROUP_00 = 0;
	public static final int TENS_GROUP_10 = 10;
	public static final int TENS_GROUP_20 = 20;
	public static final int TENS_GROUP_30 = 30;
	public static final int TENS_GROUP_40 = 40;
	
	/**
	 * Rows are {Integer code, String text}; getMessage casts both, so new rows must keep those
	 * types.
	 */
	public static Object[][] CODE_LIST = {
        {new Integer(125), "Data connection already open; transfer starting"},
        {new Integer(225), "Data connection open; no transfer in progress"},
        {new Integer(425), "Can't open data connection"},
        {new Integer(226), "Closing data connection; requested file action successful (for example, file transfer or file abort.)"},
        {new Integer(426), "Connection trouble, closed; transfer aborted."},
        {new Integer(227), "Entering [passive, active] mode"},
        {new Integer(230), "User logged on, proceed"},
        {new Integer(530), "Not logged in"},
        {new Integer(331), "User name okay, need password"},
        {new Integer(332), "Need account for login"},
        {new Integer(532), "Need account for storing files"},
        {new Integer(150), "File status okay; about to open data connection."},
        {new Integer(250), "completed."},
        {new Integer(350), "pending further information"},
        {new Integer(450), "file unavailable (e.g. file not found, no access)"},
        {new Integer(550), "file unavailable (e.g. file busy)"},
        {new Integer(451), "aborted: local error in processing"},
        {new Integer(452), "insufficient storage space in system"},
        {new Integer(552), "aborted:  exceeded storage allocation (for current directory or dataset)"},
        {new Integer(553), "file name not allowed"},
        {new Integer(354), "Start mail input; end with <CR><LF>.<CR><LF>"}
    };
	
    /**
     * Only the hundreds digit decides: 1xx, 2xx and 3xx count as success, 4xx and 5xx as failure.
     * For 550, rply is 5 and digit is 5; the digit is only logged.
     */
    public static boolean isSuccess(int replycode){
    	int rply = replycode/100;
    	int digit= (replycode % 100)/10;
    	
    	// Any code of 400 or more fails, including values past 599.
    	if(rply >= 4){
    		if(DefaultLogger.getLevel() >= DefaultLogger.NORMAL){
    			StringBuilder bb = new StringBuilder();
    			bb.append("reply code is greater than 400 [").append(replycode).append("]")
    			.append("[").append(rply).append("]")
    			.append("[").append(digit).append("]");
    			DefaultLogger.logN(bb.toString());
    		}
    		return false;
    	}
    	return true;
    }
    
    /**
     * Returns "" unless the system property ftp.showextra is "true"; with it set, unknown codes
     * also return "".
     */
    public static String getMessage(int code){
    	boolean extra = Boolean.getBoolean("ftp.showextra");
		if(!extra)
			return "";
		// Linear scan with the first match winning; each code appears once in the list.
		for (int i = 0; i < CODE_LIST.length; i++) {
			if (((Integer) CODE_LIST[i][0]).intValue() == code)
				return (String) CODE_LIST[i][1];
		}
		return "";
    }
}
