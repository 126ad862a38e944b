package org.norsavia.turbosql.modules.pg.app.sqlanalyzer;

import java.util.Vector;

/**
 * The rows of a result that were edited: for each, its data as read, its data as changed, and its
 * index in the model. The three are kept in step.
 */
public class OriginalRowsContainer {

    Vector originalRows = new Vector();
    Vector changedRows = new Vector();
    Vector changedRowsIndex = new Vector();

    /**
     * Records a row once; later edits reach the changed RowBean, which holds the row's own array.
     */
    public void addRow(int index, Object[] rowData) {
	if (changedRowsIndex.contains(Integer.valueOf(index))) return;
	originalRows.add(new RowBean((Object[]) rowData.clone()));
	changedRows.add(new RowBean(rowData));
	changedRowsIndex.add(Integer.valueOf(index));
    }

    public int size() {
	return changedRowsIndex.size();
    }

    public Object[] getOriginalRowsAllArray() {
	return originalRows.toArray();
    }

    public Object[] getChangedRowsAllArray() {
	return changedRows.toArray();
    }

    public int[] getChangedRowsIndexArray() {
	int[] indexArray = new int[changedRowsIndex.size()];
	for (int i = 0; i < indexArray.length; i++) {
	    indexArray[i] = ((Integer) changedRowsIndex.get(i)).intValue();
	}
	return indexArray;
    }

    public void removeAllElements() {
	originalRows.removeAllElements();
	changedRows.removeAllElements();
	changedRowsIndex.removeAllElements();
    }

}
