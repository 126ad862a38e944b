package org.norsavia.turbosql.modules.pg.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The program's window as a user meets it: ConsoleFrame with its DatabasePanel, connected to the
 * test server. Actions run on the event thread, as the user's clicks do; modal dialogs they open
 * are answered from another thread with answer().
 */
public class Browser {

    public final ConsoleFrame frame;
    public final DatabasePanel panel;
    public final JTree tree;

    public Browser() throws Exception {
        ConsoleFrame[] created = new ConsoleFrame[1];
        SwingUtilities.invokeAndWait(() -> created[0] = new ConsoleFrame());
        frame = created[0];
        panel = find(frame, DatabasePanel.class, 0);
        tree = find(panel, JTree.class, 0);
    }

    /** Fills the fields (server, port, user, password) and presses Connect. */
    public void connect(String host, String port, String user) throws Exception {
        onEdt(() -> {
            find(panel, JTextField.class, 0).setText(host);
            find(panel, JTextField.class, 1).setText(port);
            find(panel, JTextField.class, 2).setText(user);
            panel.connectButton.doClick();
        });
    }

    public void connect() throws Exception {
        connect(Server.HOST, Server.PORT, "postgres");
    }

    public String status() {
        return find(panel, javax.swing.JTextArea.class, 0).getText();
    }

    /** The path below the root through the nodes of these names, or null where one is missing. */
    public TreePath path(String... names) {
        TreeModel model = tree.getModel();
        TreePath path = new TreePath(model.getRoot());
        for (String name : names) {
            Object child = null;
            for (int i = 0; i < model.getChildCount(path.getLastPathComponent()); i++) {
                Object candidate = model.getChild(path.getLastPathComponent(), i);
                if (candidate.toString().equals(name)) child = candidate;
            }
            if (child == null) return null;
            path = path.pathByAddingChild(child);
        }
        return path;
    }

    /** The names of the children of the node at that path. */
    public List<String> children(String... names) {
        TreeModel model = tree.getModel();
        Object node = path(names).getLastPathComponent();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < model.getChildCount(node); i++) {
            result.add(model.getChild(node, i).toString());
        }
        return result;
    }

    public void select(String... names) throws Exception {
        onEdt(() -> {
            tree.makeVisible(path(names));
            tree.setSelectionPath(path(names));
        });
    }

    /** Right-clicks the node as DatabasePanel's mouse handler does; returns the popup's items. */
    public List<String> popup(String... names) throws Exception {
        List<String> items = new ArrayList<>();
        onEdt(() -> {
            tree.makeVisible(path(names));
            int row = tree.getRowForPath(path(names));
            Rectangle bounds = tree.getRowBounds(row);
            panel.treePopupTrigger(row, tree, bounds.x + 5, bounds.y + 5);
            MenuElement[] selected = MenuSelectionManager.defaultManager().getSelectedPath();
            for (Component item : ((JPopupMenu) selected[0]).getComponents()) {
                items.add(((JMenuItem) item).getText());
            }
        });
        return items;
    }

    /** Right-clicks the node and clicks the popup's item of that name, as a user does. */
    public void perform(String action, String... names) throws Exception {
        popup(names);
        onEdt(() -> {
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            for (Component item : menu.getComponents()) {
                if (((JMenuItem) item).getText().equals(action)) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    ((JMenuItem) item).doClick();
                    return;
                }
            }
            throw new AssertionError("no item " + action);
        });
    }

    public void close() throws Exception {
        onEdt(frame::dispose);
    }

    public static void onEdt(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    /** The window of that type that is showing, such as one that an action opened. */
    public static <T extends Window> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) return type.cast(window);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showing");
    }

    /** The index-th component of that type below the container, depth first. */
    public static <T> T find(Container container, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        collect(container, type, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static <T> void collect(Container container, Class<T> type, List<T> found) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) found.add(type.cast(child));
            if (child instanceof Container) collect((Container) child, type, found);
        }
    }

    private static final Set<Window> answered = Collections.synchronizedSet(
        Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Answers the next modal dialog that opens: types the text (unless null) into its first text
     * field, chooses the choice (unless null) in its first combo box, then presses the button, or
     * Enter in the text field when the button is null. Completes with the dialog's message.
     */
    public static CompletableFuture<String> answer(String text, String choice, String button) {
        return CompletableFuture.supplyAsync(() -> {
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing() && answered.add(window)) {
                        JOptionPane pane = find((JDialog) window, JOptionPane.class, 0);
                        SwingUtilities.invokeLater(() -> press((JDialog) window, text, choice, button));
                        Object message = pane.getMessage();
                        return message instanceof Object[] ? String.valueOf(((Object[]) message)[0]) : String.valueOf(message);
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            throw new AssertionError("no dialog opened");
        });
    }

    public static CompletableFuture<String> answer(String button) {
        return answer(null, null, button);
    }

    private static void press(JDialog dialog, String text, String choice, String button) {
        JTextField field = find(dialog, JTextField.class, 0);
        if (text != null) field.setText(text);
        if (choice != null) find(dialog, JComboBox.class, 0).setSelectedItem(choice);
        if (button == null) {
            field.postActionEvent();
            return;
        }
        List<JButton> buttons = new ArrayList<>();
        collect(dialog, JButton.class, buttons);
        for (JButton candidate : buttons) {
            if (candidate.getText().equals(button)) {
                candidate.doClick();
                return;
            }
        }
        throw new AssertionError("no button " + button);
    }
}
