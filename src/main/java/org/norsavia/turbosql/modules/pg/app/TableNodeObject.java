package org.norsavia.turbosql.modules.pg.app;

/**  Tree node object representing a table.
 */
public class TableNodeObject extends AbstractNodeObject {

    public TableNodeObject(String objectName) {
	super();
	// Stores the given name in the inherited objectName field.
	this.objectName = objectName;
    }

}
