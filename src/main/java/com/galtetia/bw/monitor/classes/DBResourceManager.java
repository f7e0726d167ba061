/*
 * Runs a console menu loop that reads a number and acts on it until the user confirms exit.
 */
package com.galtetia.bw.monitor.classes;

import com.galtetia.common.util.Utility;

/**
 * <p>DB 리소스 관리 메뉴</p>
 *
 */
public class DBResourceManager {
	
	public DBResourceManager() {
	}

	public static void main(String[] args) {
		DBResourceManager dbRm = new DBResourceManager();
		String inputCommand = null;
		int selectedCommand = -1;
		boolean readyToExit = false;
		
		String border      = Utility.formatString("+", 80, (short) 0, '+');
		String viewDb      = "+ " + Utility.formatString(" 1. view database", 78, (short) 0, ' ');
		String changePwd   = "+ " + Utility.formatString(" 2. change password", 78, (short) 0, ' ');
		String exit        = "+ " + Utility.formatString("99. Exit", 78, (short) 0, ' ');
		
		while(!readyToExit) {
			
			// create commend menu
			System.out.println(border);
			System.out.println(viewDb); 
			System.out.println(changePwd);
			System.out.println(exit); 
			System.out.println(border);
			System.out.print("Select menu");

			// Read commend
			inputCommand = Utility.getCommand();

			try {
				// Input that is not a number becomes -1 and falls to the error branch, as does any
				// number not listed; choices 1 to 4 are accepted but do nothing.
				selectedCommand = Integer.parseInt(inputCommand);
			} catch(Exception e) {
				selectedCommand = -1;
			}
			
			switch(selectedCommand) {
			case 1:
				break;
			case 2:
				break;				
			case 3:
				break;
			case 4:
				break;
			case 99:
				// The loop ends only when the exit confirmation is accepted; declining shows the
				// menu again.
				readyToExit = Utility.showConfirmMessage("do you really want to exit?");
				break;
				
			default:
				Utility.showErrorMessage("input menu number is invalid " + inputCommand);
			}
		}
	}
}
