/*
 * Paints each node of a database tree with an icon chosen by the class of its user object: server,
 * database and table objects get their own image, and any other object gets the closed-folder
 * icon. The same renderer component is reconfigured and returned for every cell, and disabled
 * trees set the disabled icon instead of the normal one.
 */
package org.norsavia.turbosql.modules.pg.app;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DBTreeCellRenderer
	extends DefaultTreeCellRenderer
{
	/**
	 * Kept from the last paint call; overwritten each time a cell is rendered.
	 */
	private JTree tree;
	private URL[] urls;
	private ClassLoader urlClassLoader = getClass().getClassLoader();
	/**
	 * Image locations are resolved once per renderer instance from the classpath, relative to the
	 * loader that loaded this class.
	 */
	private URL serverNodeImageURL = urlClassLoader.getResource("org/norsavia/turbosql/modules/pg/app/images/servernode.gif");
	private URL databaseNodeImageURL = urlClassLoader.getResource("org/norsavia/turbosql/modules/pg/app/images/databasenode.gif");
	private URL tableNodeImageURL = urlClassLoader.getResource("org/norsavia/turbosql/modules/pg/app/images/tablenode.gif");
	private URL viewNodeImageURL = urlClassLoader.getResource("org/norsavia/turbosql/modules/pg/app/images/viewnode.gif");
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
		// Assumes every node in the tree is a DefaultMutableTreeNode; any other node type fails
		// this cast.
		Object nodeObject = ((DefaultMutableTreeNode)value).getUserObject();
		this.tree = tree;
		// hasFocus and selected are inherited fields read by the parent class when it paints the
		// focus border and selection background.
		this.hasFocus = hasFocus;
		setText(stringValue);
		if (sel) {
			setForeground(getTextSelectionColor());
		} else {
			setForeground(getTextNonSelectionColor());
		}
		// Swing shows the disabled icon when the label is disabled, so only that icon needs
		// setting in this branch.
		if (!tree.isEnabled()) {
			setEnabled(false);
			if (nodeObject instanceof ServerNodeObject) {
				setDisabledIcon(new ImageIcon(serverNodeImageURL));
			} else if (nodeObject instanceof DatabaseNodeObject) {
				setDisabledIcon(new ImageIcon(databaseNodeImageURL));
			} else if (nodeObject instanceof TableNodeObject) {
				setDisabledIcon(new ImageIcon(tableNodeImageURL));
			} else {
				// Any other user object, such as the placeholder String root or a list node, falls
				// back to the closed-folder icon.
				setDisabledIcon(getClosedIcon());
			}
		} else {
			setEnabled(true);
			if (nodeObject instanceof ServerNodeObject) {
				setIcon(new ImageIcon(serverNodeImageURL));
			} else if (nodeObject instanceof DatabaseNodeObject) {
				setIcon(new ImageIcon(databaseNodeImageURL));
			} else if (nodeObject instanceof TableNodeObject) {
				setIcon(new ImageIcon(tableNodeImageURL));
			} else {
				setIcon(getClosedIcon());
			}
		}
		setComponentOrientation(tree.getComponentOrientation());
		// Set last so the inherited paint code draws the selection background for this cell.
		selected = sel;
		return this;
	}
}
