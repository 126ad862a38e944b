/*
 * Builds a resizable, closable, maximizable and iconifiable internal frame titled turbosql that
 * holds a DatabasePanel and sizes itself from the screen.
 */
package org.norsavia.turbosql.modules.pg.app;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JInternalFrame;

/**
     * @description Internal frame holding the database panel.
     */ 

public class MainInternalFrame extends JInternalFrame{
    static int openFrameCount = 0;
    static final int xOffset = 30, yOffset = 30;

    static final Dimension screenSize
            = java.awt.Toolkit.getDefaultToolkit().getScreenSize();

    public MainInternalFrame() {
        super("turbosql",
            true, //resizable
            true, //closable
            true, //maximizable
            true);//iconifiable

        // The screen size is read once when the class loads, so a 1920 by 1080 screen gives a 1900
        // by 980 frame placed at 10,10.
        setSize(screenSize.width-20, screenSize.height-100);
        //Set the window's location.
        setLocation(10,10);
	getContentPane().add(new DatabasePanel());
    }

    /**
     * Always returns 0 and takes no other action.
     */
    public int exitApplication () {
	return 0;
    }
}
