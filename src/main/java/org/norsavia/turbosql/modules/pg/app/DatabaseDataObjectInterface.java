/*
 * Empty marker interface; declares no methods for implementors.
 */
package org.norsavia.turbosql.modules.pg.app;

public interface DatabaseDataObjectInterface {
}
