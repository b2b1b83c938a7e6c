/* Stand-in for the host's click on a hyperlink cell. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class HyperLinkClickEvent extends EventObject {
    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
