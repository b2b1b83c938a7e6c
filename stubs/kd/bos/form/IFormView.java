/* Stand-in for the host's form view. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    IDataModel getModel();

    <T extends Control> T getControl(String key);

    IPageCache getPageCache();

    String getPageId();

    String getEntityId();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void showForm(FormShowParameter parameter);

    void showTipNotification(String message);

    void updateView(String key);

    void close();
}
