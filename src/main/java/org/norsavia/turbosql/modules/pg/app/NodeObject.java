package org.norsavia.turbosql.modules.pg.app;

/**
 * Interface class, parent-node of all node classes.
 */
public interface NodeObject {
}
