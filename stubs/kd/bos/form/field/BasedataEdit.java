/* Stand-in for the host's basedata field editor: the condition its picker applies. */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends Control {
    private QFilter qFilter;

    public BasedataEdit(String key) {
        super(key);
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }
}
