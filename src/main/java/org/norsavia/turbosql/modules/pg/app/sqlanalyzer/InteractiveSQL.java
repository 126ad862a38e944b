/*
 * A Swing window that runs SQL typed into its command area over one JDBC connection and shows
 * query results in an editable table. Edits, added rows and deletions are written back to a single
 * table, one row at a time. The constructor builds the layout and opens the connection with
 * auto-commit off. executeSQL runs the command, loads any result set into the ResultsModel, saves
 * the column names and the table name parsed from the query, and commits or rolls back.
 * SQLBtnAction handles the four buttons; update and delete then call executeSQL again, which
 * reloads the table and shows and clears the status text gathered in statusAppendText.
 */
package org.norsavia.turbosql.modules.pg.app.sqlanalyzer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.norsavia.turbosql.modules.pg.app.PostgreSQLDataObject;

/**
 * Listens to its own menu items through actionPerformed and to its results model through
 * tableChanged.
 */
public class InteractiveSQL extends JFrame implements ActionListener, TableModelListener
{
    JTextArea command = new JTextArea(3, 1);
    JTextArea status = new JTextArea(6,1);
    /**
     * Shows "Executed" after the execute button runs, to the right of the four buttons.
     */
    JTextField buttonStatus = new JTextField();	//show button status at the right location
        JScrollPane resultsPane;//for the results table
    JMenuBar menuBar = new JMenuBar();
    JMenuItem clearQueryItem = new JMenuItem("Clear query");
    JMenuItem exitItem = new JMenuItem("Exit");
    /**
     * SQLBtnAction tells the buttons apart by comparing the event source with these four fields.
     */
    JButton executeButton = new JButton(new SQLBtnAction(this,"execute"));
    JButton updateButton = new JButton(new SQLBtnAction(this,"update"));
    JButton addButton = new JButton(new SQLBtnAction(this,"add"));
    JButton deleteButton = new JButton(new SQLBtnAction(this,"delete"));
    /**
     * Both stay null if loading the driver or connecting fails; executeSQL checks statement for
     * that case.
     */
    Connection connection;
    Statement statement;
    JTable table;
    ResultsModel model;
	/**
	 * Parsed from the last query that returned rows; every update, insert and delete statement is
	 * built for this table.
	 */
	String tableName = "";
	/**
	 * Column names of the last result set, in model order; row values are paired with them by
	 * index.
	 */
	String[] columnNames;
	/**
	 * Messages waiting for the status area; button actions add to it, and executeSQL adds its own,
	 * shows the whole text and empties it.
	 */
	String statusAppendText = "";
	ChangeListener tableVerticalScrollBarChangeListener;
	/**
	 * Set when the model reports changed data and cleared only when executeSQL finishes without an
	 * exception; delete refuses to run while it is set.
	 */
	boolean hasUpdateData = false;
	
	public InteractiveSQL(String driver, String url, String user, String password)
	{
		super("InteractiveSQL");
		this.setBounds(0,0,400,300);
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowHandler(this));
		JMenu fileMenu = new JMenu("File");
		fileMenu.add(clearQueryItem);
		fileMenu.add(exitItem);
		menuBar.add(fileMenu);
		setJMenuBar(menuBar);
		clearQueryItem.addActionListener(this);
		exitItem.addActionListener(this);
		command.setToolTipText("Key SQL command and press the execute button");
		JPanel commandPanel = new JPanel();
		commandPanel.setLayout(new BorderLayout());
		commandPanel.add(new JScrollPane(command), BorderLayout.NORTH);
		JPanel buttonPanel = new JPanel();
		// Add and delete become usable once a query returns rows, and update once a cell is
		// changed or a row is added.
		updateButton.setEnabled(false);
		addButton.setEnabled(false);
		deleteButton.setEnabled(false);
		buttonPanel.add(executeButton);
		buttonPanel.add(updateButton);
		buttonPanel.add(addButton);
		buttonPanel.add(deleteButton);
		commandPanel.add(buttonPanel, BorderLayout.CENTER);
		buttonStatus.setBackground(new Color(204, 204, 204));
		buttonStatus.setEditable(false);
		buttonStatus.setPreferredSize(new Dimension(200,21));
		buttonStatus.setBorder(BorderFactory.createEmptyBorder());
		buttonPanel.add(buttonStatus);
		getContentPane().add(commandPanel, BorderLayout.NORTH);
		status.setWrapStyleWord(true);
		status.setBackground(new Color(204, 204, 204));
		status.setEditable(false);
		getContentPane().add(new JScrollPane(status), BorderLayout.SOUTH);
		// If loading the driver or connecting fails, the error is shown in the status area and the
		// window still opens without a results table; execute then does nothing.
		try
		{			
			// Loading the driver class by name registers it, so DriverManager can find a driver
			// for the URL.
			Class.forName(driver);
			// Text parameters reach the server untyped, so that it compares them with date and
			// other columns as their own types.
			Properties info = new Properties();
			info.setProperty("user", user);
			info.setProperty("password", password);
			info.setProperty("stringtype", "unspecified");
			connection = DriverManager.getConnection(url, info);
			statement = connection.createStatement();
			//turn on transaction support: executeSQL commits or rolls back each statement
			connection.setAutoCommit(false);
			// Prints the connection's isolation level next to the JDBC constants, so the number
			// can be matched to a level.
			System.out.println("Transaction isolation level: "+connection.getTransactionIsolation());
			System.out.println("TRANSACTION_NONE: "+Connection.TRANSACTION_NONE);
			System.out.println("TRANSACTION_READ_COMMITTED: "+Connection.TRANSACTION_READ_COMMITTED);
			System.out.println("TRANSACTION_READ_UNCOMMITTED: "+Connection.TRANSACTION_READ_UNCOMMITTED);
			System.out.println("TRANSACTION_REPEATABLE_READ: "+Connection.TRANSACTION_REPEATABLE_READ);
			System.out.println("TRANSACTION_SERIALIZABLE: "+Connection.TRANSACTION_SERIALIZABLE);
			model = new ResultsModel();
			model.addTableModelListener(this);
			table = new JTable(model);
			resultsPane = new JScrollPane(table);
			// Columns keep their own widths, and the pane scrolls sideways when they are wider
			// than the window.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Typing into a selected cell moves focus into its editor.
			table.setSurrendersFocusOnKeystroke(true);
			getContentPane().add(resultsPane, BorderLayout.CENTER);
		}
		catch(ClassNotFoundException cnfe)
		{
			System.err.println(cnfe);
			status.setText(cnfe.toString());
		}
		catch(SQLException sqle)
		{
			System.err.println(sqle);
			status.setText(sqle.getMessage());
		}
		pack();
		setVisible(true);
	}

	/**
	 * Opens the window with the query in the command area and runs it as the execute button does.
	 */
	public InteractiveSQL(String driver, String url, String user, String password, String query)
	{
		this(driver, url, user, password);
		command.setText(query);
		// Going through the button runs the same action as a real click, so buttonStatus is
		// updated too.
		executeButton.doClick();
	}
	
	public static void main(String[] args)
	{
		String driver = "org.postgresql.Driver";
		String url = "jdbc:postgresql://203.0.113.73:5432/shop_db_1";
		String user = "postgres";
		String password = "<password>";
		String dataTypeMapper = "PostgreSQLDataTypeMapper";
		// The cases have no break, so each argument count also sets everything below it. With
		// three arguments, user, driver and url come from args[2], args[1] and args[0], and
		// password keeps its default.
		switch (args.length)
		{
			case 5:
				dataTypeMapper = args[4];
			case 4:
				password = args[3];
			case 3:
				user = args[2];
			case 2:
				driver = args[1];
			case 1:
				url = args[0];
		}
		new InteractiveSQL(driver,url,user,password);
	}
	
	/**
	 * Runs the whole command text as one statement. A result set is loaded into the model and
	 * enables add and delete; an update count is reported and clears the model. The transaction is
	 * then committed and update disabled. An SQLException adds every chained message and rolls
	 * back instead, and in every case the pending status text is shown and then emptied.
	 */
	public void executeSQL()
	{			
		String query = command.getText();
		// statement is set only after a successful connect, so without a connection the call does
		// nothing.
		if(query==null || statement==null)
		{
			return;
		}		
		try
		{
			if(statement.execute(query))
			{	
		    	ResultSet rs = statement.getResultSet();
				model.setResultSet(rs);
				columnNames = model.getColumnNames();
				StatementMetaData dataObject = PostgreSQLDataObject.parseSQLStatement(query);		
				this.tableName = dataObject.getTableName();
				this.statusAppendText+="Resultset has "+model.getRowCount()+" row(s)."+"\nNote: Only data from a single table can be modified.\nViews and data from multiple tables cannot be modified.";
				this.addButton.setEnabled(true);
				this.deleteButton.setEnabled(true);
			}else
			{				
				model.setResultSet(null);
				this.statusAppendText+="Affected "+this.statement.getUpdateCount()+" row(s).";
				this.addButton.setEnabled(false);
				this.deleteButton.setEnabled(false);
			}
			// Auto-commit is off, so even a plain query leaves a transaction open until this
			// commit.
			connection.commit();
			this.updateButton.setEnabled(false);
			this.hasUpdateData = false;
		}catch(SQLException e)
		{				
			SQLException sqle = e;
			String errorInfo = "";
			// The first exception is always reported, then each one linked by getNextException,
			// each with its own "Exception occured" header.
			do
			{		
			errorInfo+="Exception occured:\nMessage: "+sqle.getMessage();
			
			}while((sqle=sqle.getNextException())!=null);
			this.statusAppendText+=errorInfo;
			rollback();
		}
		this.status.setText(this.statusAppendText);
		this.statusAppendText = "";		
	}

	/**
	 * After a failed statement PostgreSQL refuses every later one until a rollback.
	 */
	void rollback()
	{
		try
		{
			connection.rollback();
		}catch(SQLException rollbackException)
		{
			System.err.println(rollbackException);
		}
	}
	
	/**
	 * Clear query empties the command area but keeps the results; Exit disposes the window, after
	 * which WindowHandler closes the connection.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source==command)
		{	executeSQL();
		}else if(source==clearQueryItem)
		{
			command.setText("");
		}else if(source==exitItem)
		{
			dispose();
		}
	}
	
	public void tableChanged(TableModelEvent tableModelEvent){
		// Every model event arrives here, but update is enabled only while the model's own
		// data-changed flag is set.
		if(model.getDataChanged())
		{
			this.updateButton.setEnabled(true);
			this.hasUpdateData = true;
		}
	}
	
	/**
	 * Builds text that names a row in error messages: each column becomes name IS NULL or
	 * name='value', joined by AND. Columns id and name with values 7 and null give " id='7' AND
	 * name IS NULL". rowData needs at least as many entries as columnNames.
	 */
	public String formatRowDataToString(Object[] rowData,String[] columnNames)
	{
		String temp_condition = "";
		String formatedString = "";
		for(int i =0;i<columnNames.length;i++)
		{				
			if(rowData[i]==null)
			{
				temp_condition = columnNames[i]+" IS NULL";
			}else
			{
				temp_condition = columnNames[i]+"='"+rowData[i].toString()+"'";	//add single quote to handle multiple types of data, such as date
			}
			if(i==0)
			{
				formatedString+=(" "+temp_condition);
			}else
			{
				formatedString+=(" AND "+temp_condition);
			}
		}
		return formatedString;
	}

static class WindowHandler extends WindowAdapter 
{
    private final InteractiveSQL owner;
    
    WindowHandler(InteractiveSQL owner)
    {
    	this.owner = owner;
    }
    
public void windowClosing(WindowEvent e) 
{ 	
	// Disposing the window leads to windowClosed, where the connection is closed.
	owner.dispose();
}	

/**
 * The close box and Exit both dispose the window; its connection goes with it.
 */
public void windowClosed(WindowEvent e) 
{ 	
	try
	{
		if(owner.connection!=null)
			owner.connection.close();
	}catch(SQLException sqle)
	{
		System.err.println(sqle);
	}
}	
}

/**
 * One class serves all four buttons. The name becomes the button text, and the handler picks its
 * work by which of the owner's buttons fired.
 */
static class SQLBtnAction extends AbstractAction{
	private final InteractiveSQL owner;
	
	SQLBtnAction(InteractiveSQL owner, String name) {
		this(owner, name, null);
	}
SQLBtnAction(InteractiveSQL owner, String name, String tooltip) {
	super(name);
	this.owner = owner;
	if (tooltip != null)
		putValue(SHORT_DESCRIPTION, tooltip);
}

@Override
public void actionPerformed(ActionEvent actionEvent){
	Object source = actionEvent.getSource();
	if(source == owner.executeButton){
		owner.buttonStatus.updateUI();
		owner.executeSQL();
		owner.buttonStatus.setText("Executed");
	}else if(source == owner.updateButton){
		//stop editing first if any cell is being edited
		if(owner.table.getEditingColumn()!=-1 && owner.table.getEditingRow()!=-1)
		{
			// A cell still open in its editor holds a value the model has not yet received. Only a
			// DefaultCellEditor is stopped here, and a value it rejects cancels the whole update.
			TableCellEditor tableCellEditor = owner.table.getCellEditor(owner.table.getEditingRow(), owner.table.getEditingColumn());
			if(tableCellEditor!=null)
			{
				if(tableCellEditor instanceof DefaultCellEditor)
				{
					if(tableCellEditor.stopCellEditing()==false)
					{
						return;
					}
				}
			}
		}
		OriginalRowsContainer rowsContainer = owner.model.getOriginalRows();
		// With no recorded changes, the count text replaces anything pending, and the query is
		// still rerun to refresh the table.
		if(rowsContainer==null)
		{
			owner.statusAppendText = "Updated "+0+" row(s).\n";
			owner.executeSQL();
			owner.updateButton.setEnabled(false);
			return;
		}
		// The loop reads all three arrays at the same index i: the row before the edit, the row
		// after it, and its row index in the model.
		Object[] originalRows = rowsContainer.getOriginalRowsAllArray();
		Object[] changedRows = rowsContainer.getChangedRowsAllArray();
		int[] changedRowsIndex = rowsContainer.getChangedRowsIndexArray();
		int changedRowsCount = changedRows.length;
		PreparedStatement pStatement = null;
		int updatedCount = 0;
		int addedCount = 0;
		boolean hasAddedRows = false;
		for(int i = 0;i<changedRowsCount;i++)
		{
			Object[] originalRowData = ((RowBean)originalRows[i]).getRowData();
			Object[] changedRowData = ((RowBean)changedRows[i]).getRowData();
			try
			{
				//compare the index with original rows count so we know the changed row is from original resultset or newly added
				if(changedRowsIndex[i]<(owner.model.getOriginalRowsCount()))
				{
					// A null statement from the builder is skipped and adds nothing to the count.
					pStatement = PostgreSQLDataObject.getPreparedStatementForUpdate(owner.connection, owner.tableName, owner.columnNames, null, null, originalRowData, changedRowData);
					if(pStatement!=null)
						updatedCount+=pStatement.executeUpdate();
				}else{
					hasAddedRows = true;
					pStatement = PostgreSQLDataObject.getPreparedStatementForInsert(owner.connection, owner.tableName, owner.columnNames, null, null, originalRowData, changedRowData);
					if(pStatement!=null)
						addedCount+=pStatement.executeUpdate();
				}
				if(pStatement!=null)
					pStatement.close();
				// Each row is committed alone, so a row that the server refuses loses no other.
				owner.connection.commit();
			}catch(SQLException e)
			{
				SQLException sqle = e;
				String errorInfo = "";
				do
				{		
					// The row named in the message is read from the model at its current index, so
					// it shows the edited values, not the original ones.
					errorInfo+="Exception occured:"+"at"+
								owner.formatRowDataToString(owner.model.getRowDataAtIndex(changedRowsIndex[i]),owner.columnNames)+
								"\n"+"Message: "+sqle.getMessage();

				}while((sqle=sqle.getNextException())!=null);
				owner.statusAppendText+=errorInfo;
				// Rolling back clears the failed transaction, so the loop goes on with the next
				// row.
				owner.rollback();
			}
		}

		owner.statusAppendText+="Updated "+updatedCount+" row(s).\n";
		if(hasAddedRows)
		{
			owner.statusAppendText+="Added "+addedCount+" row(s).\n";
		}
		// Reruns whatever is in the command area, reloading the table from the database and
		// showing the counts; clearing the container afterwards discards the recorded edits.
		owner.executeSQL();
		rowsContainer.removeAllElements();
	}else if(source == owner.addButton){
		// The new row is appended at the end, and selection moves to its first column so it can be
		// typed into.
		owner.model.addNewRow();
		owner.updateButton.setEnabled(true);
		int newRowIndex = owner.table.getRowCount()-1;
		owner.table.changeSelection(newRowIndex, 0, false, false);

	}else if(source == owner.deleteButton)
	{
		int[] selectedRows = owner.table.getSelectedRows();
		PreparedStatement pStatement = null;
		int deleteCount = 0;
		// Rows are deleted by their loaded values, so unsaved edits or added rows, seen as a row
		// count that differs from the loaded one, block the delete.
		if(owner.hasUpdateData || owner.model.getCurrentRowsCount()!=owner.model.getOriginalRowsCount())
		{
			JOptionPane.showConfirmDialog(owner.table,
		    		"Please update any changes made to the table first.",
		    		"Data Changed",
		    		JOptionPane.DEFAULT_OPTION,
		    		JOptionPane.WARNING_MESSAGE);
			return;
		}
		if(selectedRows.length==0)
		{
			JOptionPane.showConfirmDialog(owner.table,
		    		"Please select row to delete.",
		    		"No rows selected",
		    		JOptionPane.DEFAULT_OPTION,
		    		JOptionPane.WARNING_MESSAGE);
			return;
		}else
		{
			int buttonIndex = JOptionPane.showConfirmDialog(owner.table,
		    		"Delete "+selectedRows.length+" row(s)?",
		    		"Delete Rows",
		    		JOptionPane.YES_NO_OPTION,
		    		JOptionPane.WARNING_MESSAGE);
			// No or closing the dialog cancels the delete.
			if(JOptionPane.YES_OPTION!= buttonIndex)
			{
				return;
			}
		}
		for(int i =0;i<selectedRows.length;i++)
		{
			// No row sorter is set on the table, so selected view rows are also model row indexes.
			Object[] rowData = owner.model.getRowDataAtIndex(selectedRows[i]);
			try
			{
				pStatement = PostgreSQLDataObject.getPreparedStatementForDelete(owner.connection, owner.tableName, owner.columnNames, null, null, rowData, null);
				if(pStatement!=null)
				{
					deleteCount+=pStatement.executeUpdate();
					pStatement.close();
				}
				// Each deleted row is committed on its own, so a failure on one row keeps the
				// deletes before it.
				owner.connection.commit();
			}catch(SQLException e)
			{
				SQLException sqle = e;
				String errorInfo = "";
				do
				{		
					errorInfo+="Exception occured:"+"at"+
								owner.formatRowDataToString(owner.model.getRowDataAtIndex(selectedRows[i]),owner.columnNames)+
								"\n"+"Message: "+sqle.getMessage();

				}while((sqle=sqle.getNextException())!=null);
				owner.statusAppendText+=errorInfo;
				owner.rollback();
			}

		}
		owner.statusAppendText+="Deleted "+deleteCount+" row(s).\n";
		// Reloading shows which rows remain, together with the delete count.
		owner.executeSQL();
}
}
}
}
