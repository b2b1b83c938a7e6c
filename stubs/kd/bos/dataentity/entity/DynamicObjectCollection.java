/* Stand-in for the host's list of records. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }
}
