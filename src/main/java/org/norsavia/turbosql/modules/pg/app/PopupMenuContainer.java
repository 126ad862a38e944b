/*
 * Pairs node-type keys with popup menus in two parallel Vectors that stay the same length, so a
 * key's index in keys is its menu's index in menus.
 */
package org.norsavia.turbosql.modules.pg.app;

import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * Container for keeping pairs of node-type and popup menus.
 */

public class PopupMenuContainer {
    Vector menus;
    Vector keys;

    public PopupMenuContainer() {
        menus = new Vector();
        keys = new Vector();
    }

    public boolean hasMenu(Object key) {
        return keys.contains(key);
    }
    
    public void addMenu(Object key, Object menu) {
        keys.add(key);
        menus.add(menu);
    }

    /**
     * A key never added gives index -1 and the Vector call throws; with a duplicate key only the
     * first pair is found or removed.
     */
    public void removeMenu(Object key) {
        int index = keys.indexOf(key);
        menus.remove(index);
        keys.remove(index);
    }
    
    public JPopupMenu getPopupMenu(Object key) {
        int index = keys.indexOf(key);
        return (JPopupMenu) menus.get ( index );
    }
}
