/* Stand-in for the host's report list control: the shown rows and their hyperlink listeners. */
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.HyperLinkClickEvent;
import kd.bos.form.control.events.HyperLinkClickListener;

public class ReportList extends Control {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private DynamicObjectCollection rows = new DynamicObjectCollection();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public void hyperLinkClick(String fieldName) {
        listeners.forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(this, fieldName)));
    }

    public void setRows(DynamicObjectCollection rows) {
        this.rows = rows;
    }

    public IReportListModel getReportModel() {
        return new IReportListModel() {
            @Override
            public DynamicObject getRowData(int row) {
                return row >= 0 && row < rows.size() ? rows.get(row) : null;
            }

            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public Object getValue(int row, String field) {
                DynamicObject data = getRowData(row);
                return data == null ? null : data.get(field);
            }
        };
    }
}
