/* Stand-in for the host's event that formats the filter summary shown above a report. */
package kd.bos.report.events;

import kd.bos.entity.report.FilterInfo;

public class FormatShowFilterEvent {
    private final FilterInfo filter;
    private String formatedFilterString;

    public FormatShowFilterEvent(FilterInfo filter, String formatedFilterString) {
        this.filter = filter;
        this.formatedFilterString = formatedFilterString;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public String getFormatedFilterString() {
        return formatedFilterString;
    }

    public void setFormatedFilterString(String formatedFilterString) {
        this.formatedFilterString = formatedFilterString;
    }
}
