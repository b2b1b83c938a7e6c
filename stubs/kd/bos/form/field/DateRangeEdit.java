/* Stand-in for the host's date range editor. */
package kd.bos.form.field;

import java.util.Date;

import kd.bos.form.control.Control;

public class DateRangeEdit extends Control {
    private Date minDate;

    public DateRangeEdit(String key) {
        super(key);
    }

    public Date getMinDate() {
        return minDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }
}
