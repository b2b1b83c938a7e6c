/*
 * Helpers shared by report forms.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.ComboItem;

public final class ReportFormUtil {
    private ReportFormUtil() {
    }

    /** Combo items "1".."max"; empty when max is below 1. */
    public static List<ComboItem> createItemList(int max) {
        List<ComboItem> items = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            items.add(new ComboItem(String.valueOf(i), String.valueOf(i)));
        }
        return items;
    }
}
