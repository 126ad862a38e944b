package org.norsavia.turbosql.modules.pg.app;

/**
 * Parent of the tree's node objects. JTree shows a node by its user object's toString(), which
 * is the objectName that each subclass sets.
 */
public abstract class AbstractNodeObject implements NodeObject {

    protected String objectName;

    public String getObjectName() {
	return objectName;
    }

    public String toString() {
	return objectName;
    }

}
