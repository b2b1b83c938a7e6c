/*
 * Stand-in for the host's report filter: the filter panel's values by field name. A basedata item
 * holds its record, and reads as a long by the record's id.
 */
package kd.bos.entity.report;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterInfo {
    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public FilterItemInfo getFilterItem(String name) {
        return items.get(name);
    }

    public Collection<FilterItemInfo> getFilterItems() {
        return items.values();
    }

    public void addFilterItem(String name, Object value) {
        items.put(name, new FilterItemInfo(name, value));
    }

    private Object value(String name) {
        FilterItemInfo item = items.get(name);
        return item == null ? null : item.getValue();
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(value(name));
    }

    public long getLong(String name) {
        Object value = value(name);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public String getString(String name) {
        Object value = value(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) value(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) value(name);
    }
}
