package org.norsavia.turbosql.modules.pg.app.dialogs;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.norsavia.turbosql.modules.pg.app.PostgreSQLDataObject;

/**
 * Option pane that asks for the name and encoding of a new database, with Ok and Cancel options.
 * The caller shows it with createDialog.
 */
public class DatabaseAddPane extends JOptionPane {

    /**
     * Connection settings, passed unchanged to PostgreSQLDataObject.createDatabase.
     */
    String serverIP, serverPort, username, password;
    JTextField nameField = new JTextField(10);
    JComboBox encodingComboBox = new JComboBox(PostgreSQLDataObject.getDBEncodings());

    /**
     * Called with a null event after a successful create.
     */
    ActionListener refreshListener;

    public DatabaseAddPane(String serverIP, String serverPort, String username, String password, ActionListener refreshListener) {
        super();
        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.username = username;
        this.password = password;
        this.refreshListener = refreshListener;

        Object[] array = {"Database name:", nameField, "Encoding:", encodingComboBox};
        Object[] options = {"Ok", "Cancel"};
        setMessage(array);
        setMessageType(JOptionPane.QUESTION_MESSAGE);
        setOptions(options);
        setInitialValue(options[0]);

        // Cancel, or closing the dialog, sets another value and creates nothing.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals(JOptionPane.VALUE_PROPERTY) && "Ok".equals(e.getNewValue())) {
                    createDatabase();
                }
            }
        });
    }

    /**
     * Shows any message the way performAction does; a refresh follows only a successful create.
     */
    private void createDatabase() {
        String dbName = nameField.getText();
        if (dbName.equals("")) {
            JOptionPane.showConfirmDialog(this, "Name not entered", "msg", JOptionPane.OK_CANCEL_OPTION);
            return;
        }
        String errorMSG = PostgreSQLDataObject.createDatabase(serverIP, serverPort, username, password,
            dbName, (String) encodingComboBox.getSelectedItem(), false, "");
        if (!errorMSG.equals("")) {
            JOptionPane.showConfirmDialog(this, errorMSG, "msg", JOptionPane.OK_CANCEL_OPTION);
        } else {
            refreshListener.actionPerformed(null);
        }
    }

}
