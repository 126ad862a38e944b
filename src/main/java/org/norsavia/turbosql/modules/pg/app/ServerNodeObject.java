package org.norsavia.turbosql.modules.pg.app;

/**  Tree node object representing the server, root of the tree.
 *   Holds the connection details that the nodes below it connect with.
 */
public class ServerNodeObject extends AbstractNodeObject {

    private String username, password, serverIP, serverPort;

    public ServerNodeObject(String objectName, String username, String password, String serverIP, String serverPort) {
	super();
	// Stores the given name in the inherited objectName field.
	this.objectName = objectName;
	this.username = username;
	this.password = password;
	this.serverIP = serverIP;
	this.serverPort = serverPort;
    }

    public String getUsername() {
	return username;
    }

    public String getPassword() {
	return password;
    }

    public String getServerIP() {
	return serverIP;
    }

    public String getServerPort() {
	return serverPort;
    }

}
