/*
 * Builds the browser panel: connection inputs and buttons at the top, a status area at the bottom,
 * and a split pane with the database tree on the left and an HTML property view on the right.
 * Connecting reads the inputs, asks PostgreSQLDataObject for a connection, fills a fresh tree
 * under a ServerNodeObject root and then closes the connection. Refreshing does the same but first
 * records the visible rows so it can re-expand their parents afterwards. Tree selection fills the
 * property view once a tree has loaded, and right-clicks build context menus from action names
 * that PostgreSQLDataObject supplies.
 */
package org.norsavia.turbosql.modules.pg.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Panel that shows the structure of a PostgreSQL server in a JTree
 * together with the properties of the selected node.
 */
public class DatabasePanel
   extends JPanel
   implements ActionListener, TreeSelectionListener {

   //
   // Variables
   //
   private ClassLoader urlClassLoader;
	private String username = "postgres";
   /**
    * Holds the typed password only during a connection attempt; it is set back to null after
    * openConnection returns.
    */
   private String password = "";
   private String serverIP = "127.0.0.1";
   private String serverPort = "5432";
   /**
    * Built from server IP and port by PostgreSQLDataObject each time a connection is requested;
    * also used as the tree's border title.
    */
   private String url = "";
	/**
	 * Stays false until a tree has been built, so TreeSelectionHandler ignores selection of the
	 * placeholder root.
	 */
	private boolean isDBTreeLoaded = false;
   private JTextField serverIPInput = new JTextField(serverIP);
   private JTextField serverPortInput = new JTextField(serverPort);
   private JTextField usernameInput = new JTextField(username);
   private JPasswordField passwordInput = new JPasswordField(password);
   private JTextArea status = new JTextArea(3, 30);
   private DefaultMutableTreeNode serverNode;
   private DefaultTreeModel dbTreeModel;
   private JTree dbTree;
   private JScrollPane treePane;
   JScrollPane infoPane;
	JEditorPane editorPane;
   private JScrollPane statusPane;
   /**
    * Each class named here is loaded in the constructor so the JDBC driver is registered before
    * the first connection attempt.
    */
   private String[] drivers = {
		"org.postgresql.Driver"
   };
   /**
    * Shared across openConnection calls; the next call closes it before opening a new one, and
    * closing an already closed Connection is a no-op under JDBC.
    */
   Connection conn;
   Statement statement;
	private PopupMenuContainer popupMenuContainer;
	//
	// Menus
	//
	private JPopupMenu defaultPanelPopup=new JPopupMenu("General");
	//
   // Buttons
   //
   JButton connectButton = new JButton("Connect");
   JButton refreshButton = new JButton("Refresh");
   /**
    * Handed to every GenericAction so a node action can trigger a full refresh of the tree.
    */
   ActionListener refreshListener = new RefreshAction(this);
   /**
    * Constructs the panel
    */
   public DatabasePanel() {
		urlClassLoader = getClass().getClassLoader();
	   setLayout(new BorderLayout());
      JLabel serverIPLabel = new JLabel("Server IP: ");
      JLabel serverPortLabel = new JLabel("Port: ");
      JLabel usernameLabel = new JLabel("User ID: ", SwingConstants.RIGHT);
      JLabel passwordLabel = new JLabel("Password: ");
      // The panel itself dispatches both buttons and the four text fields in actionPerformed, so
      // pressing Enter in any field connects.
      connectButton.addActionListener(this);
      refreshButton.addActionListener(this);
      //
      // Setup the input pane
      //
      Box dbPane = Box.createHorizontalBox();
      dbPane.add(serverIPLabel);
      dbPane.add(serverIPInput);
      dbPane.add(serverPortLabel);
      dbPane.add(serverPortInput);
      Box loginPane = Box.createHorizontalBox();
      loginPane.add(usernameLabel);
      loginPane.add(usernameInput);
      loginPane.add(passwordLabel);
      loginPane.add(passwordInput);
      Box buttonPane = Box.createVerticalBox();
      buttonPane.add(connectButton);
      buttonPane.add(refreshButton);
      Box inputPane2 = Box.createVerticalBox();
      inputPane2.add(dbPane);
      inputPane2.add(loginPane);
      Box inputPane = Box.createHorizontalBox();
      inputPane.add(inputPane2);
      inputPane.add(buttonPane);
      add(inputPane, "North");
      //
      // Setup the status message pane
      //
      status.setText("Enter a database URL and/or press Enter");
      status.setEditable(false);
      status.setLineWrap(true);
      status.setWrapStyleWord(true);
      status.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      statusPane = new JScrollPane(status);
      statusPane.setBorder(BorderFactory.createLineBorder(Color.darkGray));
      add(statusPane, "South");
      //
      // Setup the display pane
      //
      serverNode = new DefaultMutableTreeNode("No database");
      dbTreeModel = new DefaultTreeModel(serverNode);
      dbTree = new JTree(dbTreeModel);
      treePane = new JScrollPane(dbTree);
      treePane.setBorder(BorderFactory.createLineBorder(Color.darkGray));
      treePane.setPreferredSize(new Dimension(400, 100));
		String fileContentsStr = null;
      String tempFileName = null;
      // The welcome page is chosen by default locale: "ja" gets the Japanese file, every other
      // language the default one.
      if (java.util.Locale.getDefault().getLanguage().equals("ja"))
		{
      	tempFileName = "dbwelcome_ja.html";
		}
      else
		{
      	tempFileName = "dbwelcome.html";
		}
      fileContentsStr = getContentsStringFromFile("org/norsavia/turbosql/modules/pg/app/html/" + tempFileName
			,java.util.Locale.getDefault().getLanguage());
      editorPane = new JEditorPane();
		editorPane.addHyperlinkListener(new HyperlinkHandler());
		editorPane.setEditorKit(new HTMLEditorKit());
      editorPane.setEditable(false);
      editorPane.setText(fileContentsStr);
      infoPane = new JScrollPane(editorPane);
      infoPane.setPreferredSize(new Dimension(500, 100));
		infoPane.setBorder(BorderFactory.createLineBorder(Color.darkGray));
      JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT
		  ,true
		  ,treePane
		  ,infoPane);
      add(splitPane, "Center");
		// Set after the split pane is added so the 200-pixel divider position applies to the
		// laid-out pane.
		splitPane.setDividerLocation(200);
      //
      // Setup listeners
      //
      serverIPInput.addActionListener(this);
      serverPortInput.addActionListener(this);
      usernameInput.addActionListener(this);
      passwordInput.addActionListener(this);
      // Two selection listeners are registered: the panel itself, and TreeSelectionHandler, which
      // fills the property view.
      dbTree.addTreeSelectionListener(this);
      //
      // Mouse Listeners
      //
      dbTree.addMouseListener( new TreeMouseHandler( this ) );
      dbTree.addTreeSelectionListener(new TreeSelectionHandler());
		GenericMouseHandler mouseHandler = new GenericMouseHandler( this );
		editorPane.addMouseListener(mouseHandler);
		status.addMouseListener(mouseHandler);
      //
      // Show the panel and build the popup menu
      //
      setVisible(true);
      passwordInput.requestFocus();
		defaultPanelPopup.add( new GenericAction( this, "No action" ) );
		popupMenuContainer = new PopupMenuContainer();
      //
      // Load the drivers
      //
      for (int i=0; i < drivers.length; i++) {
         try {
            Class.forName(drivers[i]);
         } catch (ClassNotFoundException cnfe) {
            System.err.println(cnfe);
				status.setText("Driver load failed: "
					+ cnfe.getMessage());
         }
      }
   }
   //{{{ openConnection ...
	/**
		* Opens a new connection to the database
    */
	public void openConnection() {
		try {
			// A previous session is torn down first: the tree goes back to the "No database"
			// placeholder so a failed attempt below leaves no stale server tree.
			if (conn != null) {
				conn.close();
				infoPane.setBorder(BorderFactory.createLineBorder(Color.darkGray));
				serverNode = new DefaultMutableTreeNode("No database");
				dbTreeModel.setRoot(serverNode);
				dbTree.setRootVisible(true);
				treePane.setBorder(BorderFactory.createLineBorder(Color.darkGray));
				dbTreeModel.reload();
			}
			// A null result means the connection could not be made; the placeholder tree set above
			// stays visible.
			conn = PostgreSQLDataObject.getConnection( url, username, password );
			if (conn == null) {
				status.setText( "Connection failed. Check"
					+ " that the hostname, port, user ID and password are correct, and that the"
					+ " postmaster is running with the -i flag, which enables TCP/IP networking." );
				return;
			}
			status.setText("Database connection established");
			serverNode = new DefaultMutableTreeNode( new ServerNodeObject
				( serverIP, username, password, serverIP, serverPort ) );
			dbTreeModel.setRoot( serverNode );
			// The custom renderer is installed only after a successful connect, so the placeholder
			// tree keeps the default look.
			dbTree.setCellRenderer( new DBTreeCellRenderer() );
			// The whole tree is filled here while the connection is open; it is closed at the end,
			// so later node views cannot rely on this connection.
			PostgreSQLDataObject.buildServerNode( serverNode, conn );
			treePane.setBorder( BorderFactory.createTitledBorder
				( BorderFactory.createLineBorder( Color.darkGray ), url,
					TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION ) );
			isDBTreeLoaded = true;
			// reload must follow buildServerNode so the JTree picks up the nodes added directly to
			// the root.
			dbTreeModel.reload();
			editorPane.setText("");
			conn.close();
		} catch (SQLException sqle) {
			status.setText(sqle.getMessage());
			// Only the first message goes to the status area; the loop walks the whole chained
			// exception list and prints each entry to stderr.
			do {
				System.err.println("Exception occured:" + "\nMessage: " + sqle.getMessage());
				System.err.println("SQL state: " + sqle.getSQLState());
				System.err.println("Vendor code: " + sqle.getErrorCode()
				+ "\n----------------------------");
			} while ((sqle = sqle.getNextException()) != null);
		}
	}
	//}}}
	//{{{ refreshConnection ...
	/**
	 * Refresh the database browser connection
	 */
	public void refreshConnection() {
		TreePath[] visibleTreePaths = null;
		// Paths are captured before openConnection replaces every node, because afterwards these
		// rows no longer exist.
		visibleTreePaths = new TreePath[dbTree.getRowCount()];
		for (int i = 0; i < visibleTreePaths.length; i++) {
			visibleTreePaths[i] = dbTree.getPathForRow(i);
		}
		serverIP = serverIPInput.getText();
		serverPort = serverPortInput.getText();
		// Reads the inputs exactly as actionPerformed does, so Refresh also applies any edited
		// host, port or user.
		url = PostgreSQLDataObject.getDefaultDBURL( serverIP, serverPort );
		username = usernameInput.getText();
		final char[] pw = passwordInput.getPassword();
		if (pw != null) {
			password = new String ( pw );
		}
		if (url == null || url.length() == 0) {
			status.setText("Please specify a database URL ");
			return;
		}
		openConnection();
		// Cleared after use; the next connection reads it again from the password field.
		password = null;
		// Re-expand the rows that were visible before the reload
		for (int i = 0; i < visibleTreePaths.length; i++) {
			int inParentListRow = getParentRowToExpand( visibleTreePaths[i] );
			if (inParentListRow != -1 && !dbTree.isExpanded(inParentListRow)) {
				dbTree.expandRow(inParentListRow);
			}
		}
	}
	//}}}
	//{{{ getParentRowToExpand ...
	public int getParentRowToExpand(TreePath treePath) {
		TreePath parentPath = treePath.getParentPath();
		if ( parentPath == null ) return -1;
		int returnValue = -1;
		final String pathString = parentPath.toString();
		for (int i = 0; i < dbTree.getRowCount(); i++) {
			if (pathString.equals(dbTree.getPathForRow(i).toString())) {
				returnValue = i;
				break;
			}
		}
		return returnValue;
	}
	//}}}
	//{{{ actionPerformed ...
	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The four text fields and Connect share one code path; Refresh also restores expanded
		// rows, and any other source is ignored.
		if (source == serverIPInput
			|| source == serverPortInput
			|| source == usernameInput
			|| source == passwordInput
			|| source == connectButton) {
			serverIP = serverIPInput.getText();
			serverPort = serverPortInput.getText();
			url = PostgreSQLDataObject.getDefaultDBURL( serverIP, serverPort );
			username = usernameInput.getText();
			final char[] pw = passwordInput.getPassword();
			if (pw != null) {
				password = new String ( pw );
			}
			if (url == null || url.length() == 0) {
				status.setText("Please specify a database URL ");
				return;
			}
			openConnection();
			password  = null;
		} else if (source == refreshButton) {
			refreshConnection();
		}
	}
	//}}}
	//{{{ valueChanged ...
	/**
	 * Called when the tree selection changes.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		TreePath[] paths = dbTree.getSelectionPaths();
		if (paths == null)
			return;
		String message = null;
		if (message != null) {
			status.setText(message);
		}
	}
	//}}}
	//{{{ isHomogeneousNodeSelection ...
	/**
	 * Check to see if all the nodes the user has selected are
	 * of the same type (class)
	 *
	 * @param treePaths the selected paths
	 */
	public boolean isHomogeneousNodeSelection( TreePath[] treePaths ) {
		boolean isHomogeneous = true;
		Object firstClass = ((DefaultMutableTreeNode)treePaths[0].getLastPathComponent()).getUserObject().getClass();
		for ( int i=1; i<treePaths.length; i++ ) {
			if ( ! firstClass.equals( ( (DefaultMutableTreeNode)treePaths[i].getLastPathComponent() )
				.getUserObject().getClass() ) ) {
				isHomogeneous = false;
			}
		}
		return isHomogeneous;
	}
	//}}}
	//{{{ treeSingleClick ...
	public void treeSingleClick( int row, TreePath path ) {}
	//}}}
	//{{{ treeDoubleClick ...
	public void treeDoubleClick( int row, TreePath path ) {}
	//}}}
	//{{{ treeSingleSelect ...
	public void treeSingleSelect( int row, TreePath path ) {
		// The HTML is built from the tree's current selection, not from the row and path
		// arguments; a null result leaves the previous page in place.
		String htmlStr = PostgreSQLDataObject.getNodePropertyInHTML( this, dbTree );
		if (htmlStr != null) {
			editorPane.setText(htmlStr);
		}
	}
	//}}}
	//{{{ treePopupTrigger ...
	public void treePopupTrigger( int row, Component comp, int x, int y ) {
		int[] selectedRows = dbTree.getSelectionRows();
		boolean rowSelected = false;
		JPopupMenu popup = new JPopupMenu();
		if (row != -1) {
			if (selectedRows != null) {
				for (int i=0; i<selectedRows.length; i++) {
					// A right-click inside an existing multi-selection keeps it; a right-click on
					// an unselected row replaces the selection with that row. Example: rows 2 and
					// 5 selected, right-click on 5 keeps both, right-click on 3 leaves only 3.
					if (selectedRows[i] == row) {
						rowSelected = true;
						break;
					}
				}
				if (!rowSelected) {
					dbTree.setSelectionRow(row);
				}
			} else {
				dbTree.setSelectionRow(row);
			}
			// Re-read because setSelectionRow may have just changed the selection.
			selectedRows = dbTree.getSelectionRows();
			if (selectedRows.length == 1) {
				TreePath treePath = dbTree.getPathForRow(row);
				Object userObject = ((DefaultMutableTreeNode)
            	treePath.getLastPathComponent()).getUserObject();
				// String user objects, such as the "No database" placeholder, get the default
				// popup; every other user object must implement NodeObject for this cast.
				if (!(userObject instanceof String)) {
					NodeObject nodeObject = (NodeObject)userObject;
					String[] actionList = PostgreSQLDataObject.getPopupMenuNodeActionList( nodeObject );
					for (int i=0; i<actionList.length; i++) {
						// The literal name "JSeparator" in an action list becomes a menu
						// separator; every other name becomes a GenericAction with that name as
						// label and command.
						if (actionList[i].equals("JSeparator")) {
							popup.add(new JSeparator());
						} else {
							popup.add(new GenericAction( this, actionList[i] ));
						}
					}
					popup.show(comp, x, y);
					return;
				}
				defaultPanelPopup.show(comp, x, y);
			} else if (isHomogeneousNodeSelection(dbTree.getSelectionPaths())) {
				TreePath treePath = dbTree.getPathForRow(row);
				Object userObject = ((DefaultMutableTreeNode)
            	treePath.getLastPathComponent()).getUserObject();
				if (!(userObject instanceof String)) {
					NodeObject nodeObject = (NodeObject)userObject;
					String[] actionList =
						PostgreSQLDataObject.getPopupMenuMultipleNodeActionList
							( nodeObject );
					for (int i=0; i<actionList.length; i++) {
						if (actionList[i].equals("JSeparator")) {
							popup.add(new JSeparator());
						} else {
							popup.add(new GenericAction( this, actionList[i] ));
						}
					}
					popup.show(comp, x, y);
					return;
				}
				defaultPanelPopup.show(comp, x, y);
			} else {
				defaultPanelPopup.show(comp, x, y);
			}
		} else {
			defaultPanelPopup.show(comp, x, y);
		}
	}
	//}}}
	//{{{ getContentsStringFromFile ...
	public String getContentsStringFromFile(String url, String language) {
		String fileContentsStr = "";
		try {
			BufferedReader buffReader;
			if (language.equals("ja")) {
				buffReader =  new BufferedReader(new
				InputStreamReader(urlClassLoader.getResource(url).openStream(),"JISAutoDetect"));
				}
				else {
				buffReader = new BufferedReader(new
				InputStreamReader(urlClassLoader.getResource(url).openStream()));
				}
			
			String s;
			// Content is read only if the reader reports data available right now; otherwise the
			// empty string is returned.
			if ( buffReader.ready() ) {
				while ((s = buffReader.readLine()) != null) {
					fileContentsStr += s + "\n";
				}
				buffReader.close();
			} else {
				buffReader.close();
				return fileContentsStr;
			}
		} catch (IOException ioe) {
			return fileContentsStr;
		}
		return fileContentsStr;
	}
	//}}}
	//{{{ TreeMouseHandler ...
	static class TreeMouseHandler extends MouseAdapter {
		private Point start;
		private final DatabasePanel panel;
		TreeMouseHandler( DatabasePanel panel ) {
			this.panel = panel;
		}
		public void mousePressed(MouseEvent e) {
			int selRow = panel.dbTree.getRowForLocation(e.getX(), e.getY());
	      TreePath selPath = panel.dbTree.getPathForLocation(e.getX(), e.getY());
	      // The popup trigger is checked on both press and release because platforms differ on
	      // which event carries it.
	      if (e.isPopupTrigger()) {
	          start = e.getPoint();
	          panel.treePopupTrigger( selRow, (Component) e.getSource(), start.x, start.y);
	          start = null;
	      } else if (selRow != -1) {
	         if (e.getClickCount() == 1) {
	            panel.treeSingleClick( selRow, selPath);
	         } else if (e.getClickCount() == 2) {
	            panel.treeDoubleClick( selRow, selPath);
	         }
	      }
	   }
		
	   public void mouseReleased(MouseEvent e) {
       	if (e.isPopupTrigger()) {
				start = e.getPoint();
				int selRow = panel.dbTree.getRowForLocation(e.getX(), e.getY());
				panel.treePopupTrigger(selRow, (Component) e.getSource(), start.x, start.y);
				start = null;
			}
		}
	}
	//}}}
	//{{{ GenericAction ...
	static class GenericAction
		extends AbstractAction
	{
		/**
		 * actionType is stored but stays null when the two-argument constructor is used.
		 */
		String name, actionType;
		private final DatabasePanel panel;
		public GenericAction( DatabasePanel panel, String name, String actionType ) {
			super( name );
			this.panel = panel;
			this.name = name;
			this.actionType = actionType;
		}
		public GenericAction( DatabasePanel panel, String name ) {
			this( panel, name, null );
		}
		public String getName() {
			return this.name;
		}
		public void actionPerformed( ActionEvent actionEvent ) {
			// The panel's RefreshAction is passed along; firing it calls refreshConnection to
			// rebuild the tree.
			PostgreSQLDataObject.performAction( (Component) actionEvent.getSource(),
				name, panel.dbTree, panel.refreshListener );
		}
	}
	//}}}
	//{{{ RefreshAction ...
	static class RefreshAction
		extends AbstractAction
	{
		private final DatabasePanel panel;
		RefreshAction( DatabasePanel panel ) {
			this.panel = panel;
		}
		public void actionPerformed(ActionEvent actionEvent) {
			panel.refreshConnection();
		}
	}
	//}}}
	//{{{ TreeSelectionHandler ...
	class TreeSelectionHandler
		implements TreeSelectionListener
	{
		public void valueChanged(TreeSelectionEvent e) {
			int[] selRows = dbTree.getSelectionRows();
			// Ignored before the first successful load and when the selection is empty; one row
			// shows its properties, several rows clear the view.
			if (isDBTreeLoaded && selRows != null) {
				if (selRows.length == 1) {
					treeSingleSelect( selRows[0], dbTree.getSelectionPath() );
				}
				else { editorPane.setText(""); }
			}
		}
	}
	//}}}
	//{{{ HyperlinkHandler ...
	class HyperlinkHandler
		implements HyperlinkListener
	{
		public HyperlinkHandler() {
		}
		public void hyperlinkUpdate(HyperlinkEvent e) {
			if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {
				if (e.getURL() == null) return;
				if (e.getURL().getProtocol().equals("http")) {
					try {
						BrowserLauncher.openURL(e.getURL().toString());
					} catch (IOException ioe) {
						// A failure to launch the browser is only printed; the property view stays
						// unchanged.
						System.out.println("Cannot Launch Browser: " +
							ioe.getMessage());
					}
				}
			}
		}
	}
	//}}}
	//{{{ GenericMouseHandler ...
	static class GenericMouseHandler extends MouseAdapter {
		private final DatabasePanel panel;
		GenericMouseHandler( DatabasePanel panel ) {
			this.panel = panel;
		}
		public void mousePressed(MouseEvent e) {
			if(e.isPopupTrigger())
		    	popupTrigger( (Component)e.getSource(), e.getX(), e.getY() );
	   }
		
	   public void mouseReleased(MouseEvent e) {
	      if(e.isPopupTrigger())
	         popupTrigger( (Component)e.getSource(), e.getX(), e.getY() );
	   }
		
	   public void popupTrigger(Component comp, int x, int y) {
	   	panel.defaultPanelPopup.show(comp, x, y);
	   }
	}
	//}}}
}
