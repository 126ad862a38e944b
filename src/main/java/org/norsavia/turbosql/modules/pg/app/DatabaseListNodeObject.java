/*
 * Tree user object for a list node, holding only its display name.
 */
package org.norsavia.turbosql.modules.pg.app;

public class DatabaseListNodeObject
	extends AbstractNodeObject
{
	public DatabaseListNodeObject( String objectName ) {
		this.objectName = objectName;
	}
}
