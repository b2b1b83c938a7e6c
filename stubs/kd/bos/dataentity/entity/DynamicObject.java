/*
 * Stand-in for the host's data record: named values. A name "x_id" that the record does not hold
 * reads the id of the record (or the plain id) held under "x"; a name "x.y" reads "y" of the record
 * held under "x".
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
    }

    public DynamicObject(Map<String, ?> values) {
        this.values.putAll(values);
    }

    public DynamicObject(DynamicObject source) {
        this(source.values);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /**
     * Any name is accepted in this stub, and a name matching none of the forms below gives null;
     * the platform's record checks names against its entity type and throws for an unknown one.
     */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id")) {
            Object base = get(name.substring(0, name.length() - 3));
            return base instanceof DynamicObject ? ((DynamicObject) base).getPkValue() : base;
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object base = get(name.substring(0, dot));
            return base instanceof DynamicObject ? ((DynamicObject) base).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    /**
     * This stub stores any name, while the platform's record sets only properties that its type
     * declares.
     */
    public void set(String name, Object value) {
        values.put(name, value);
    }

    /**
     * This stub always reads the key from "id", where the platform's record reads the primary key
     * property named by its type.
     */
    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
