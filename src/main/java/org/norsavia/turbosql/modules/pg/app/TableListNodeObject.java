package org.norsavia.turbosql.modules.pg.app;

/**  Tree node for listing the tables in current data source.
 * 
 */
public class TableListNodeObject extends AbstractNodeObject {

    public TableListNodeObject (String objectName) {
	super();
	// Stores the given name in the inherited objectName field.
	this.objectName = objectName;
    }

}
