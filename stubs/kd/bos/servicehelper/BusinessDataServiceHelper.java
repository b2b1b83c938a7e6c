/* Stand-in for the host's record loading service, on the in-memory store. */
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return EntityStore.find(entity, pk);
    }

    /**
     * The fields list is ignored here and the whole stored record comes back, while the host loads
     * only the named fields.
     */
    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return EntityStore.find(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return EntityStore.find(entity, pk);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
        return EntityStore.find(entity, pk);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        EntityStore.query(entity, filters).forEach(r -> result.put(r.getPkValue(), r));
        return result;
    }
}
