/*
 * Binds the report's organization handling to the multi-select field "orgs". It supplies the
 * control, reads the selected org ids from the model, sets or clears a default org, and pulls org
 * ids out of a report filter.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class CfRtFormRpt extends GLRptTemplatePlugin implements ClickListener {
    @Override
    protected BasedataEdit getOrgEdit() {
        return this.getControl("orgs");
    }
    @Override
    protected List<Long> getOrgValue() {
        DynamicObjectCollection orgs = (DynamicObjectCollection)getModel().getValue("orgs");
        // Each selected row yields its id from "fbasedataid_id", so an empty selection gives an
        // empty list.
        return orgs.stream().map(x-> x.getLong("fbasedataid_id")).collect(Collectors.toList());
    }
    @Override
    protected void setDefaultOrg(Long orgId) {
        // A null or zero id clears the field rather than storing an org.
        if(orgId != null && orgId != 0){
            getModel().setValue("orgs", new Long[]{orgId});
        }else{
            getModel().setValue("orgs", null);
        }
    }

    @Override
    protected List<Long> getFilterOrg(FilterInfo filterInfo){
        List<Long> result = new ArrayList<Long>();
        FilterItemInfo itemInfo = filterInfo.getFilterItem("orgs");
        if(itemInfo != null){
            List<DynamicObject> value = (List<DynamicObject>)itemInfo.getValue();
            if(value!=null){
                for(DynamicObject dyn: value){
                    result.add(dyn.getLong("id"));
                }
            }
        }
        // The list is empty when the filter has no "orgs" item or its value is null.
        return result;
    }
}
