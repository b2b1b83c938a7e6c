/*
 * General ledger helpers for periods and cash flow items.
 */
package kd.fi.gl.util;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public final class GLUtil {
    /** Period ids are year * TYPE_PERIOD_L + period number. */
    public static final long TYPE_PERIOD_L = 100L;

    private GLUtil() {
    }

    /** The period of the type whose dates hold the date; null when none or no date. */
    public static DynamicObject getPeriodByDate(Date date, long periodType) {
        if (date == null) {
            return null;
        }
        QFilter[] filters = {new QFilter("periodtype", "=", periodType), new QFilter("begindate", "<=", date),
                new QFilter("enddate", ">=", date)};
        DynamicObjectCollection periods = QueryServiceHelper.query("bd_period", "id,name,periodyear,begindate,enddate", filters);
        return periods.isEmpty() ? null : periods.get(0);
    }

    /** The deepest level of the cash flow items that the org can use, 0 when none. */
    public static int getCFItemMaxLevel(Object orgId) {
        QFilter filter = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", (Long) orgId);
        return QueryServiceHelper.query("gl_cashflowitem", "level", new QFilter[]{filter}).stream()
                .mapToInt(item -> item.getInt("level")).max().orElse(0);
    }
}
