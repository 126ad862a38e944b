package org.norsavia.turbosql.modules.pg.app;

import java.io.IOException;

/**
 * Opens a URL in the desktop's web browser through xdg-open, which honours $BROWSER.
 */
public class BrowserLauncher {

    /**
     * Throws IOException when xdg-open cannot be started.
     */
    public static void openURL(String url) throws IOException {
	new ProcessBuilder("xdg-open", url).inheritIO().start();
    }

}
