/*
 * Starts the desktop application: main builds a window inset 50 pixels from each screen edge,
 * whose content pane is a desktop pane holding one MainInternalFrame, and closing the window ends
 * the whole process.
 */
package org.norsavia.turbosql.modules.pg.app;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class ConsoleFrame
	extends JFrame
{
	JDesktopPane desktop;
	public ConsoleFrame() {
		super("Database Browser");
		int inset = 50;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920x1080 screen the bounds are x=50, y=50, width 1820, height 980.
		setBounds(inset, inset,screenSize.width  - inset*2, screenSize.height - inset*2);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowHandler(this));
		desktop = new JDesktopPane();
		this.setContentPane(desktop);
		// Outline mode draws only a frame outline while an internal frame is dragged, instead of
		// repainting its contents.
		desktop.putClientProperty("JDesktopPane.dragMode", "outline");
		MainInternalFrame mainInternalFrame = new MainInternalFrame();
		mainInternalFrame.setVisible(true);
		desktop.add(mainInternalFrame);
		setVisible(true);
		show();
	}
	public static void main(String args[]) {
		new ConsoleFrame();
	}
	static class WindowHandler
		extends WindowAdapter
	{
		private final ConsoleFrame frame;
		WindowHandler(ConsoleFrame frame) {
			this.frame = frame;
		}
		@Override
		public void windowClosing(WindowEvent e) {
			frame.dispose();
			// Exiting after dispose stops the JVM even if other threads or windows are still
			// alive.
			System.exit(0);
		}
	}
}
