package org.norsavia.turbosql.modules.pg.app;

import javax.swing.JWindow;

/**  
 * @description Splash window for starting the application.
 */
public class SplashWindow extends JWindow{
}
