/*
 * Stand-in for the host's form data model: the values of the view's fields and entry rows. A
 * basedata field holds its record (set by record or id), a multi-basedata field rows holding
 * "fbasedataid", a text field "" when empty. A change fires the listener, except between beginInit
 * and endInit or when the value stays the same.
 */
package kd.bos.entity.datamodel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.EntityStore;

public class FormDataModel implements IDataModel {
    private final Map<String, FieldProp> fields;
    private final Consumer<PropertyChangedArgs> listener;
    private final DynamicObject data = new DynamicObject();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initLevel;

    public FormDataModel(Map<String, FieldProp> fields, Consumer<PropertyChangedArgs> listener) {
        this.fields = fields;
        this.listener = listener;
    }

    public void createNewData() {
        beginInit();
        for (FieldProp field : fields.values()) {
            if (field.getEntry() == null) {
                setValue(field.getName(), field.getDefValue());
            } else {
                data.set(field.getEntry(), new DynamicObjectCollection());
            }
        }
        endInit();
    }

    public int createNewEntryRow(String entry) {
        DynamicObject row = new DynamicObject();
        fields.values().stream().filter(f -> entry.equals(f.getEntry()))
                .forEach(f -> row.set(f.getName(), convert(f, f.getDefValue())));
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entry);
        rows.add(row);
        return rows.size() - 1;
    }

    /**
     * This stub reads an entry field with no row given from row 0; the platform's model reads the
     * entry's current row.
     */
    @Override
    public Object getValue(String name) {
        return getValue(name, 0);
    }

    @Override
    public Object getValue(String name, int row) {
        return target(fields.get(name), row).get(name);
    }

    /**
     * This stub writes an entry field with no row given to row 0; the platform's model writes the
     * entry's current row.
     */
    @Override
    public void setValue(String name, Object value) {
        setValue(name, value, 0);
    }

    @Override
    public void setValue(String name, Object value, int row) {
        FieldProp field = fields.get(name);
        DynamicObject target = target(field, row);
        Object old = target.get(name);
        Object now = convert(field, value);
        target.set(name, now);
        if (initLevel == 0 && !Objects.equals(old, now)) {
            listener.accept(new PropertyChangedArgs(field, new ChangeData(row, now)));
        }
    }

    private DynamicObject target(FieldProp field, int row) {
        return field == null || field.getEntry() == null ? data : data.getDynamicObjectCollection(field.getEntry()).get(row);
    }

    private static Object convert(FieldProp field, Object value) {
        switch (field.getType()) {
            case "basedata":
                return value == null || value instanceof DynamicObject ? value : EntityStore.find(field.getEntity(), value);
            case "mulbasedata":
                if (value instanceof DynamicObjectCollection) {
                    return value;
                }
                DynamicObjectCollection rows = new DynamicObjectCollection();
                Collection<?> items = value == null ? List.of() : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
                for (Object item : items) {
                    Object record = item instanceof DynamicObject || field.getEntity() == null ? item : EntityStore.find(field.getEntity(), item);
                    DynamicObject row = new DynamicObject();
                    row.set(record instanceof DynamicObject ? "fbasedataid" : "fbasedataid_id", record);
                    rows.add(row);
                }
                return rows;
            case "text":
                return value == null ? "" : value.toString();
            case "boolean":
                return value != null && Boolean.parseBoolean(value.toString());
            case "combo":
                return value == null ? null : value.toString();
            default:
                return value;
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    @Override
    public FieldProp getProperty(String name) {
        return fields.get(name);
    }

    @Override
    public int getEntryCurrentRowIndex(String key) {
        return currentRows.getOrDefault(key, 0);
    }

    public void setEntryCurrentRowIndex(String key, int row) {
        currentRows.put(key, row);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return data.getDynamicObjectCollection(entry).size();
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(fields);
    }
}
