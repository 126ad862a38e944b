/*
 * Tree user object for one database, holding only its name.
 */
package org.norsavia.turbosql.modules.pg.app;

public class DatabaseNodeObject
	extends AbstractNodeObject
{
	public DatabaseNodeObject( String objectName ) {
		this.objectName = objectName;
	}
}
