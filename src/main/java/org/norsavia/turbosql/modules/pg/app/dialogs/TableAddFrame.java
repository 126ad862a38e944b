/*
 * Lets the user define a new table's columns in a grid and then creates that table in a PostgreSQL
 * database. The grid is a RelationalTableColumnModel edited in place, while the selected row's
 * default value, description and numeric precision are edited in text fields below it;
 * processPreviousRowSelection copies those fields back into the row before the selection moves, on
 * Ok and after every model change. Ok gathers the changed rows into parallel arrays, asks for a
 * table name and passes everything with the connection settings to
 * PostgreSQLDataObject.createTable. Its returned text decides between showing a message and
 * closing after calling the refresh listener.
 */
package org.norsavia.turbosql.modules.pg.app.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.norsavia.turbosql.modules.pg.app.PostgreSQLDataObject;

// todo special columns eg. primary key, should have special icons.
// todo check for unique table name when adding new table.

/**
 * Frame for defining a table.
 * Used when adding a new table to database.
 */

public class TableAddFrame extends JFrame implements ActionListener, TableModelListener {

    /**
     * Connection settings, kept only to pass on to PostgreSQLDataObject.createTable.
     */
    String serverIP, serverPort, username, password, dbName;
    JTable table;
    RelationalTableColumnModel model;
    JScrollPane resultsPane;
    
    /** edit panel when single row selected */
    int singleSelectedRow = -1;
    /**
     * Set together with singleSelectedRow; while true, processPreviousRowSelection writes the text
     * fields into that row, and while false singleSelectedRow is -1.
     */
    boolean hasSingleSelectedRow = false;
    JLabel columnDefaultValueLabel;
    JTextField columnDefaultValueField;
    JLabel columnCommentLabel;
    JTextField columnCommentField;

    JLabel columnNumericPrecisionLabel;
    JTextField columnNumericPrecisionField;

    JButton okButton, cancelButton;

    /**
     * Called with a null event after a table is created, so the caller can reload; a null listener
     * is skipped.
     */
    ActionListener refreshListener;

    public TableAddFrame(final String serverIP,
        final String serverPort,
        final String username,
        final String password,
        final String dbName,
        ActionListener refreshListener){

        super("Add Table - " + dbName);

        this.serverIP = serverIP;
        this.serverPort = serverPort;
        this.username = username;
        this.password = password;
        this.dbName = dbName;
	this.refreshListener = refreshListener;

	setBounds(0, 0, 400, 300);
	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	// Closing the window disposes the frame without creating anything or calling the refresh
	// listener.
	addWindowListener(new WindowHandler(this));

        this.getContentPane().setLayout(new BorderLayout());
        model = new RelationalTableColumnModel();
        // The frame listens to its own model so that tableChanged runs after each cell edit.
        model.addTableModelListener(this);

        table = new JTable(model);
	resultsPane = new JScrollPane(table);

        // With auto-resize off, the preferred widths below are used as given and the grid scrolls
        // sideways instead of squeezing columns.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	// Typing into a cell starts its editor and moves focus into it at once.
	table.setSurrendersFocusOnKeystroke(true);

        // Column 2 holds the data type chosen from a combo box; columns 0 and 1 are the primary
        // key flag and name, the same indexes createTable reads.
        setUpColumnTypeColumn(table.getColumnModel().getColumn(2));
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(170);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);

	this.getContentPane().add(resultsPane, BorderLayout.CENTER);

        JTabbedPane tabbedPane = new JTabbedPane();
        // Three rows of label and field; adding at indexes 0 to 5 places each label left and its
        // field right.
        JPanel contentPanel = new JPanel(new GridLayout(3, 2));
        tabbedPane.setBounds(0, 0, 100, 40);

        Dimension panelSize = new Dimension(100, 60);
        contentPanel.setPreferredSize(panelSize);

        columnDefaultValueLabel = new JLabel("Default value: ");
        columnDefaultValueField = new JTextField();

        columnCommentLabel = new JLabel("Description: ");
        columnCommentField = new JTextField();

        columnNumericPrecisionLabel = new JLabel("Numeric Precision");
        columnNumericPrecisionField = new JTextField();

        contentPanel.add(columnDefaultValueLabel, 0);
        contentPanel.add(columnDefaultValueField, 1);
        contentPanel.add(columnCommentLabel, 2);
        contentPanel.add(columnCommentField, 3);

        contentPanel.add(columnNumericPrecisionLabel, 4);
        contentPanel.add(columnNumericPrecisionField, 5);


        tabbedPane.addTab("Column Properties", null, contentPanel,
                      "Properties");
        tabbedPane.setSelectedIndex(0);


        ListSelectionModel rowSM = table.getSelectionModel();
        // Every selection change first saves the fields into the previously selected row, then
        // either loads the newly selected single row or clears the fields when nothing or several
        // rows are selected.
        rowSM.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                //Ignore extra messages.
                if (e.getValueIsAdjusting()) return;

                ListSelectionModel lsm =
                    (ListSelectionModel)e.getSource();
                if (lsm.isSelectionEmpty()) {
                    processPreviousRowSelection();
                    hasSingleSelectedRow = false;
                    singleSelectedRow = -1;
                    columnDefaultValueField.setText("");
                    columnCommentField.setText("");
                    columnNumericPrecisionField.setText("");
                } else {
                    // Rows 3 to 3 count as one row and load its properties; rows 3 to 5 count as
                    // several, leaving the fields empty with no target row.
                    int minSelectedRow = lsm.getMinSelectionIndex();
                    int maxSelectedRow = lsm.getMaxSelectionIndex();
                    if ( minSelectedRow == maxSelectedRow ){
                        // Must run before singleSelectedRow changes, or the old row's typed text
                        // would be written to the new row or lost.
                        processPreviousRowSelection();

                        hasSingleSelectedRow = true;
                        singleSelectedRow = minSelectedRow;
                        columnDefaultValueField.setText ( (String) model.getPropertyValueAt (singleSelectedRow, 0) );
                        columnCommentField.setText ( (String) model.getPropertyValueAt (singleSelectedRow, 1) );
                        columnNumericPrecisionField.setText ( (String) model.getPropertyValueAt (singleSelectedRow, 2) );
                        // Precision can be typed only when the row object reports property 2 as
                        // editable.
                        columnNumericPrecisionField.setEditable(model.isPropertyCellEditable(singleSelectedRow, 2));
                    }else{
                        processPreviousRowSelection();
                        hasSingleSelectedRow = false;
                        singleSelectedRow = -1;
                        columnDefaultValueField.setText("");
                        columnCommentField.setText("");
                        columnNumericPrecisionField.setText("");
                    }
                }
            }
        });


	JPanel buttonPanel = new JPanel();
	okButton = new JButton("Ok");
	okButton.addActionListener(this);
	cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(this);
	buttonPanel.add(okButton);
	buttonPanel.add(cancelButton);

	JPanel southPanel = new JPanel(new BorderLayout());
	southPanel.add(tabbedPane, BorderLayout.NORTH);
	southPanel.add(buttonPanel, BorderLayout.SOUTH);
	getContentPane().add(southPanel, BorderLayout.SOUTH);

	// pack replaces the 400 by 300 bounds set earlier with the size the contents need, before the
	// frame is shown.
	pack();
	setVisible(true);
    }

    public void setUpColumnTypeColumn(TableColumn columnTypeColumn) {
        //Set up the editor for the drop down selection cells.
        JComboBox comboBox = new JComboBox();
	
	// Supported types come first, then a blank entry, a separator, an "unsupported*" label and
	// another separator, then the unsupported types; the four filler entries are plain items of
	// the same list.
	String[] supportedDataTypes =
	    RelationalTableColumnRowDataObject.getSupportedDataTypes();
	String[] unsupportedDataTypes =
	    RelationalTableColumnRowDataObject.getUnsupportedDataTypes();

	for ( int i = 0; i < supportedDataTypes.length; i++ ){
	    comboBox.addItem(supportedDataTypes[i]);
	}
	comboBox.addItem("");
	comboBox.addItem("----------");
	comboBox.addItem("unsupported*");
	comboBox.addItem("----------");
	for ( int i = 0; i < unsupportedDataTypes.length; i++ ){
	    comboBox.addItem(unsupportedDataTypes[i]);
	}

        //Set up type column
        columnTypeColumn.setCellEditor(new DefaultCellEditor(comboBox));

        //Set up tool tip for the type column cells.
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        // Tip shown over every cell of the type column.
        renderer.setToolTipText("Click for combo box");
        columnTypeColumn.setCellRenderer(renderer);

        //Set up tool tip for the type column header.
        TableCellRenderer headerRenderer = columnTypeColumn.getHeaderRenderer();
        // getHeaderRenderer returns only a renderer set on this column itself; when none is set it
        // returns null and the instanceof test skips the tip.
        if (headerRenderer instanceof DefaultTableCellRenderer)
            ((DefaultTableCellRenderer)headerRenderer).setToolTipText("Click the sport to see a list of choices");
    }

    /**
     * Writes the three text fields into the remembered row as properties 0, 1 and 2, all as
     * strings, and does nothing when no single row is remembered. These writes fire no model
     * event, so they never re-enter tableChanged.
     */
    private void processPreviousRowSelection() {
        if (!hasSingleSelectedRow) return;

        //set properties of previously selected row
        //from dialog field entries.

        model.setPropertyValueAt (
            columnDefaultValueField.getText(),
            singleSelectedRow, 0);

        model.setPropertyValueAt (
            columnCommentField.getText(),
            singleSelectedRow, 1);

        model.setPropertyValueAt (
            columnNumericPrecisionField.getText(),
            singleSelectedRow, 2);
    }

    /**
     * Returns the text for the user: a local message when nothing was edited or no name was given,
     * otherwise whatever PostgreSQLDataObject.createTable returns; actionPerformed treats an empty
     * string as success and null as staying open silently.
     */
    private String createTable () {
        Vector modifiedDataRows = model.getModifiedDataRows();
        int modSize = modifiedDataRows.size();

        if (modSize == 0) return "No columns to create table";

        String tableName = JOptionPane.showInputDialog(this,
            "Enter a name for the table:",
            "Add Table", JOptionPane.PLAIN_MESSAGE);

        // Cancel yields null and an empty entry yields ""; both stop before any column data is
        // gathered, while a name of only spaces passes.
        if (tableName == null) return "Name not entered";
        else if (tableName.equals("")) return "Name not entered";

	// Parallel arrays with one slot per modified row in table order, so index i in each describes
	// the same column.
	boolean[] relationalColumnPrimaryKeys = new boolean[modSize];
	String[] relationalColumnNames = new String[modSize];
	String[] relationalColumnTypes = new String[modSize];
	Integer[] relationalColumnLengths = new Integer[modSize];
	boolean[] relationalColumnAllowNullsArray = new boolean[modSize];
	String[] relationalColumnDefaultValues = new String[modSize];
	String[] relationalColumnComments = new String[modSize];
	Integer[] relationalColumnNumericPrecisions = new Integer[modSize];

	for ( int i = 0; i < modSize; i++ ){
	    RelationalTableColumnRowDataObject dataObject =
		(RelationalTableColumnRowDataObject) modifiedDataRows.get ( i );
	    // The casts rely on the row object giving Boolean in columns 0 and 4, String in 1 and 2
	    // and Integer in 3.
	    relationalColumnPrimaryKeys[i] = ((Boolean)dataObject.getValueAt(0)).booleanValue();
	    relationalColumnNames [i] = (String) dataObject.getValueAt(1);
	    relationalColumnTypes [i] = (String) dataObject.getValueAt(2);
	    // A length is passed only when the row says its length is editable; otherwise the slot is
	    // null.
	    if ( dataObject.isLengthEditable() ){
		relationalColumnLengths [i] = (Integer) dataObject.getValueAt(3);
	    }else{
		relationalColumnLengths [i] = null;
	    }
	    relationalColumnAllowNullsArray [i] = ((Boolean)dataObject.getValueAt(4)).booleanValue();
	    relationalColumnDefaultValues [i] = (String) dataObject.getPropertyValueAt(0);
	    relationalColumnComments [i] = (String) dataObject.getPropertyValueAt(1);
	    // Integer.valueOf turns "12" into 12, while "", "abc" or a null property throw
	    // NumberFormatException and leave the slot null.
	    try {
		relationalColumnNumericPrecisions [i] = Integer.valueOf((String) dataObject.getPropertyValueAt(2));
	    } catch (NumberFormatException nfe) {
		// precision stays null
	    }
	    //todo how to attach primary key flag info ???
	}
	return PostgreSQLDataObject.createTable (
	    serverIP, serverPort, username, password, dbName,
	    tableName, relationalColumnPrimaryKeys, relationalColumnNames,
	    relationalColumnTypes, relationalColumnLengths,
	    relationalColumnAllowNullsArray, relationalColumnDefaultValues,
	    relationalColumnComments, relationalColumnNumericPrecisions);
    }

    /**
     * Disposes the frame when its window is closing; nothing is saved or created.
     */
    static class WindowHandler extends WindowAdapter {

	private final TableAddFrame frame;

	WindowHandler(TableAddFrame frame) {
	    this.frame = frame;
	}

	public void windowClosing(WindowEvent e) {
	    frame.dispose();
	}

    }

    /**
     * Opens the frame on its own for a manual trial with fixed connection values and no refresh
     * listener.
     */
    public static void main (String args[]){
	new TableAddFrame ("192.168.168.235", "5432", "postgres", "<password>", "testdb3", null);
    }

    // actionPerformed, called when the dialog buttons are clicked.
    public void actionPerformed(ActionEvent e) {
        // Both buttons share this handler, which tells them apart by event source.
        if (e.getSource() == okButton) {

            // A cell still being edited is stored first; a value that its editor refuses keeps
            // the frame open.
            if (table.isEditing() && !table.getCellEditor().stopCellEditing()) return;

            // Saves the selected row's text fields, which would otherwise be stored only on the
            // next selection change.
            processPreviousRowSelection();

            // do create action for this object
	    String errorMSG = createTable();

	    // A null result keeps the frame open without any message.
	    if (errorMSG == null) return;

            // A non-empty message is shown and the frame stays open so the user can correct the
            // grid or name and press Ok again; an empty string means success, so the refresh
            // listener runs and the frame closes.
            if (!errorMSG.equals("")) {
		JOptionPane.showConfirmDialog(this, errorMSG, "msg", JOptionPane.OK_CANCEL_OPTION);
            } else {
		if (refreshListener != null) {
		    refreshListener.actionPerformed(null);
		}
		this.dispose();
            }
        } else if (e.getSource() == cancelButton) {
            this.dispose();
        }
    }

    // listener for the data model
    public void tableChanged(TableModelEvent e) {
        // Runs after every setValueAt: reapplies the type editor and widths, then stores and
        // reloads the selected row's property fields, so what was typed in them is kept.
        setUpColumnTypeColumn(table.getColumnModel().getColumn(2));
        table.getColumnModel().getColumn(0).setPreferredWidth(30);
        table.getColumnModel().getColumn(1).setPreferredWidth(170);
        table.getColumnModel().getColumn(2).setPreferredWidth(100);
        // The save must come before the reload, since the reload reads the model and would
        // otherwise put the row's older properties back in the fields.
        if (this.hasSingleSelectedRow) {
            processPreviousRowSelection();
            this.columnDefaultValueField.setText ( (String) this.model.getPropertyValueAt (this.singleSelectedRow, 0) );
            this.columnCommentField.setText ( (String) this.model.getPropertyValueAt (this.singleSelectedRow, 1) );
            this.columnNumericPrecisionField.setText ( (String) this.model.getPropertyValueAt (this.singleSelectedRow, 2) );
            // Rechecked because the cell edit may change whether the row object lets precision be
            // edited.
            this.columnNumericPrecisionField.setEditable(this.model.isPropertyCellEditable(this.singleSelectedRow, 2));
        }
    }

}
