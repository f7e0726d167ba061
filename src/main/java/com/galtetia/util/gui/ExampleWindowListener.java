/*
 * Ends the whole JVM with status zero when the user closes any window this listener is attached
 * to.
 */
package com.galtetia.util.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 /**
 * 창을 닫으면 프로그램을 종료한다.
 */
final class ExampleWindowListener extends WindowAdapter {

    ExampleWindowListener(TreeTableExample example) {
    	
    }
    
    @Override
    public final void windowClosing(WindowEvent e) {
	    System.exit(0);
	}

}
