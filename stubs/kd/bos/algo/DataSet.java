/* Stand-in for the host's data set: the rows of a finished query. */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row> {
    private final List<DynamicObject> rows;

    public DataSet(List<DynamicObject> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).iterator();
    }

    public void close() {
        rows.clear();
    }
}
