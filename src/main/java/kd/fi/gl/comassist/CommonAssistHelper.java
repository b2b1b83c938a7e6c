/*
 * Form helpers for common-assist fields.
 */
package kd.fi.gl.comassist;

import java.util.List;

import kd.bos.form.IFormView;
import kd.fi.bd.business.service.comassist.CommonAssistGroup;

public final class CommonAssistHelper {
    private CommonAssistHelper() {
    }

    /**
     * Shows the form's fields that the group holds and hides the other common-assist fields.
     */
    public static void modifyCommonAssistGroupFields(CommonAssistGroup group, IFormView view) {
        List<String> keys = group.getKeys();
        for (String field : view.getModel().getDataEntityType().getAllFields().keySet()) {
            if (keys.contains(field)) {
                view.setVisible(true, field);
            } else if (field.startsWith("comassist")) {
                view.setVisible(false, field);
            }
        }
    }
}
