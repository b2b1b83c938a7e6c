/*
 * Report filter plug-in with an entry of assist dimensions: it limits the dimension picker to the
 * report's value types and, before a query, hands each dimension that takes manual text to the
 * report to fill its filter item.
 */
package kd.fi.gl.report;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.enums.basedata.AssistValueType;

public abstract class AssistRptFilterPlugin extends GLRptTemplatePlugin {
    private static final String ENTRY = "entryentity";
    private static final String FIELD_NAME = "fieldname";

    /** The assist value types that the dimension picker offers. */
    protected abstract String[] getAssistValueType();

    /** Fills the filter item of the manual-text dimension on entry row i. */
    protected abstract void setAssistTxtValue(IDataModel model, int i, FilterItemInfo item);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit fieldName = this.getControl(FIELD_NAME);
        fieldName.setQFilter(new QFilter("valuetype", "in", getAssistValueType()));
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        IDataModel model = this.getModel();
        FilterInfo filter = queryParam.getFilter();
        for (int i = 0; i < model.getEntryRowCount(ENTRY); i++) {
            DynamicObject dimension = (DynamicObject) model.getValue(FIELD_NAME, i);
            if (dimension != null && AssistValueType.isManualTxt(dimension.getString("valuetype"))) {
                setAssistTxtValue(model, i, filter.getFilterItem(dimension.getString("flexfield")));
            }
        }
    }
}
