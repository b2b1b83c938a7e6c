/*
 * Stand-in for the host's base of report form plug-ins: the events the host calls, empty here, and
 * access to the view that hosts the plug-in (none in a background run).
 */
package kd.bos.report.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.report.IReportView;
import kd.bos.report.events.FormatShowFilterEvent;

public abstract class AbstractReportFormPlugin implements ClickListener, ItemClickListener {
    private IReportView view;

    public void setView(IReportView view) {
        this.view = view;
    }

    public IReportView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    public IPageCache getPageCache() {
        return view == null ? null : view.getPageCache();
    }

    /**
     * Unlike getModel and getPageCache, this and getControl read the view with no null check, so
     * setView must come first.
     */
    public ReportQueryParam getQueryParam() {
        return view.getQueryParam();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            this.<Toolbar>getControl(key).addItemClickListener(this);
        }
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            getControl(key).addClickListener(this);
        }
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    @Override
    public void click(EventObject evt) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void loadOtherEntryFilter(DynamicObject scheme) {
    }

    public void afterSetModelValue(DynamicObject scheme) {
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
    }

    public void packageData(PackageDataEvent packageDataEvent) {
    }

    public void formatDisplayFilterField(FormatShowFilterEvent evt) {
    }
}
