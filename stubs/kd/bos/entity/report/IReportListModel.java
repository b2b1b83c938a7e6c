/* Stand-in for the host's report list model: the shown rows, counted from 0; past the last, null. */
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

public interface IReportListModel {
    DynamicObject getRowData(int row);

    int getRowCount();

    Object getValue(int row, String field);
}
