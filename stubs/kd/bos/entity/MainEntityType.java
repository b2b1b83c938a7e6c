/* Stand-in for the host's form entity type: the fields of the form's view. */
package kd.bos.entity;

import java.util.Map;

import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private final Map<String, FieldProp> fields;

    public MainEntityType(Map<String, FieldProp> fields) {
        this.fields = fields;
    }

    public Map<String, FieldProp> getAllFields() {
        return fields;
    }
}
