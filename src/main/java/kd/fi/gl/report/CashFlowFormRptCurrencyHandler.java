/*
 * Keeps the cash flow report's currency field: its items, its default, and its visibility, which
 * follows the original-currency switch.
 */
package kd.fi.gl.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Holds no state of its own. Every method reads and writes the currency field through the view it
 * is given.
 */
public class CashFlowFormRptCurrencyHandler {
    private static final String CURRENCY = "currency";
    private static final String ORIGINAL_CURRENCY = "isenableoriginalcurrency";
    private static final String BASE_CURRENCY = "basecurrency";

    /**
     * Items come in a fixed order: base currency, then all currencies, then each bd_currency row
     * sorted by id, with the id as its value. For currencies 1 and 2 the values are basecurrency,
     * allcurrency, 1, 2. Base currency is then set as the default, and visibility is synced.
     */
    public void handleAfterCreateNewData(IFormView view) {
        List<ComboItem> items = new ArrayList<>();
        items.add(new ComboItem(ResManager.loadKDString("综合本位币", "ReportUtils_5", "fi-gl-common", new Object[0]), BASE_CURRENCY));
        items.add(new ComboItem(ResManager.loadKDString("所有币种", "ReportUtils_6", "fi-gl-common", new Object[0]), "allcurrency"));
        for (DynamicObject currency : QueryServiceHelper.query("bd_currency", "id,name", new QFilter[0], "id")) {
            items.add(new ComboItem(currency.getString("name"), currency.getString("id")));
        }
        view.<ComboEdit>getControl(CURRENCY).setComboItems(items);
        view.getModel().setValue(CURRENCY, BASE_CURRENCY);
        showCurrency(view);
    }

    /**
     * Reacts only to the original-currency switch. Switching it off also resets the field to base
     * currency, so the hidden field never keeps a single currency chosen while the switch was on.
     */
    public void handlePropertyChanged(PropertyChangedArgs e, IFormView view) {
        if (ORIGINAL_CURRENCY.equals(e.getProperty().getName())) {
            showCurrency(view);
            // Expects the switch to hold a non-null Boolean.
            if (!(Boolean) view.getModel().getValue(ORIGINAL_CURRENCY)) {
                view.getModel().setValue(CURRENCY, BASE_CURRENCY);
            }
        }
    }

    /**
     * A loaded scheme can change the switch without a property event, so visibility is re-derived
     * here. The value itself is left as the scheme set it.
     */
    public void handleAfterSetModelValue(IFormView view) {
        showCurrency(view);
    }

    /**
     * The currency field is visible exactly when the original-currency switch is on.
     */
    private void showCurrency(IFormView view) {
        view.setVisible((Boolean) view.getModel().getValue(ORIGINAL_CURRENCY), CURRENCY);
    }
}
