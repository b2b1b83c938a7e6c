/* Stand-in for the host's form data model. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;

public interface IDataModel {
    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    void beginInit();

    void endInit();

    FieldProp getProperty(String name);

    int getEntryCurrentRowIndex(String key);

    int getEntryRowCount(String entry);

    DynamicObject getDataEntity();

    MainEntityType getDataEntityType();
}
