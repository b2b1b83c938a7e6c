/* Stand-in for the host's data set row. */
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
    private final DynamicObject values;

    public Row(DynamicObject values) {
        this.values = values;
    }

    /**
     * A null value reads as 0 in this stub, where the platform's row gives a null Long.
     */
    public long getLong(String field) {
        return values.getLong(field);
    }

    public String getString(String field) {
        return values.getString(field);
    }
}
