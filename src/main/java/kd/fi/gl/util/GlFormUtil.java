/*
 * General ledger form helpers.
 */
package kd.fi.gl.util;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.form.control.EntryGrid;

public final class GlFormUtil {
    private GlFormUtil() {
    }

    /**
     * Puts each dimension chosen in the grid's entry into the filter: an item named by the
     * dimension's flexfield, holding the ids of the row's values.
     */
    public static void setSelectedFlexItems(IDataModel model, EntryGrid entryGrid, FilterInfo filter) {
        String entry = entryGrid.getKey();
        for (int i = 0; i < model.getEntryRowCount(entry); i++) {
            DynamicObject dimension = (DynamicObject) model.getValue("fieldname", i);
            if (dimension != null) {
                Set<Long> ids = ((DynamicObjectCollection) model.getValue("value", i)).stream()
                        .map(v -> v.getLong("fbasedataid_id")).collect(Collectors.toSet());
                filter.addFilterItem(dimension.getString("flexfield"), ids);
            }
        }
    }
}
