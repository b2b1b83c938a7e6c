/* Stand-in for the host's combo item. */
package kd.bos.form.field;

public class ComboItem {
    private final String caption;
    private final String value;

    public ComboItem(String caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }
}
