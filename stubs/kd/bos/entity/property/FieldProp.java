/* Stand-in for the host's field metadata: a field of the form's view, as its JSON file names it. */
package kd.bos.entity.property;

public class FieldProp {
    private final String name;
    private final String type;
    private final String entity;
    private final String entry;
    private final String caption;
    private final Object defValue;

    public FieldProp(String name, String type, String entity, String entry, String caption, Object defValue) {
        this.name = name;
        this.type = type;
        this.entity = entity;
        this.entry = entry;
        this.caption = caption;
        this.defValue = defValue;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getEntity() {
        return entity;
    }

    public String getEntry() {
        return entry;
    }

    public String getCaption() {
        return caption;
    }

    public Object getDefValue() {
        return defValue;
    }
}
