/*
 * Common-assist helpers for report drill-downs.
 */
package kd.fi.gl.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.constant.GLField;

public final class CommonAssistUtil {
    private CommonAssistUtil() {
    }

    /**
     * Passes the query's common-assist type to the drill-down filter, with each common-assist value
     * that the clicked row holds.
     */
    public static void enhanceAddComassitHyperParam(ReportQueryParam param, DynamicObject rowData, FilterInfo filter,
                                                    List<Long> orgIds, long bookTypeId) {
        String type = param.getFilter().getString("commonassisttype");
        filter.addFilterItem("commonassisttype", type);
        for (String key : ComAssistTable.getComAssistTable(type).getAllCommonAssistKeys()) {
            long id = rowData.getLong(GLField.id_(key + "id"));
            if (id != 0) {
                filter.addFilterItem(key, id);
            }
        }
    }
}
