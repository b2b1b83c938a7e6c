/*
 * Stand-in for the host's query service, on the in-memory store: the chosen fields of the records
 * that meet every filter, sorted by the order fields (ascending).
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public final class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        return new DataSet(query(entity, fields, filters, orderBy));
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = EntityStore.query(entity, filters);
        if (orderBy != null && !orderBy.isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String field : orderBy.split(",")) {
                // Every order field sorts ascending in this stub, which reads no direction word,
                // unlike the host, which takes asc or desc after a field.
                Comparator<DynamicObject> next = Comparator.comparing(r -> QFilter.valueOf(r, field.trim()), QFilter::compare);
                order = order == null ? next : order.thenComparing(next);
            }
            found.sort(order);
        }
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : found) {
            DynamicObject row = new DynamicObject();
            Arrays.stream(fields.split(",")).map(String::trim).forEach(f -> row.set(f, QFilter.valueOf(record, f)));
            result.add(row);
        }
        return result;
    }
}
