/*
 * Stand-in for the host program's report page. It loads the form's view (a JSON file on the class
 * path naming the fields, the controls and the report's columns), builds the model and calls the
 * plug-in as the host does: opening, edits, label and toolbar clicks, the export operation, a saved
 * scheme, a query with its result pages, and hyperlink clicks. It keeps what a person would see.
 */
package kd.bos.report;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.orm.EntityStore;
import kd.bos.report.events.FormatShowFilterEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportPage implements IReportView {
    private static final String REPORT_LIST = "reportlistap";
    private static final String EXPORT = "exportexcel";
    private final String formId;
    private final String pageId = UUID.randomUUID().toString();
    private final AbstractReportFormPlugin plugin;
    private final Map<String, FieldProp> fields = new LinkedHashMap<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> columns = new ArrayList<>();
    private final FormDataModel model;
    private final IPageCache pageCache = new IPageCache() {
        private final Map<String, String> entries = new HashMap<>();

        @Override
        public String get(String key) {
            return entries.get(key);
        }

        @Override
        public void put(String key, String value) {
            entries.put(key, value);
        }

        @Override
        public void remove(String key) {
            entries.remove(key);
        }
    };
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<List<Object>> cells = new ArrayList<>();
    private ReportQueryParam queryParam = new ReportQueryParam();
    private List<DynamicObjectCollection> resultPages = List.of();
    private DynamicObjectCollection shownRows = new DynamicObjectCollection();
    private DynamicObjectCollection exportedRows;
    private String summary;
    private boolean closed;

    public ReportPage(String formId, AbstractReportFormPlugin plugin) throws IOException {
        this.formId = formId;
        this.plugin = plugin;
        ObjectMapper mapper = new ObjectMapper();
        JsonNode view = mapper.readTree(ReportPage.class.getResourceAsStream("/" + formId + ".json"));
        for (JsonNode f : view.get("fields")) {
            String name = f.get("name").asText();
            String type = f.get("type").asText();
            Object defValue = f.has("default") ? mapper.treeToValue(f.get("default"), Object.class) : null;
            fields.put(name, new FieldProp(name, type, text(f, "entity"), text(f, "entry"), text(f, "caption"),
                    defValue instanceof Integer ? Long.valueOf((Integer) defValue) : defValue));
            controls.put(name, type.endsWith("basedata") ? new BasedataEdit(name) : "combo".equals(type) ? new ComboEdit(name) : new Control(name));
        }
        view.get("controls").fields().forEachRemaining(c -> controls.put(c.getKey(), newControl(c.getKey(), c.getValue().asText())));
        view.get("columns").forEach(c -> columns.add(c.asText()));
        model = new FormDataModel(fields, plugin::propertyChanged);
        plugin.setView(this);
    }

    private static String text(JsonNode node, String name) {
        return node.has(name) ? node.get(name).asText() : null;
    }

    private static Control newControl(String key, String type) {
        switch (type) {
            case "label":
                return new Label(key);
            case "toolbar":
                return new Toolbar(key);
            case "entrygrid":
                return new EntryGrid(key);
            case "daterange":
                return new DateRangeEdit(key);
            default:
                return new ReportList(key);
        }
    }

    /** Opens a new report: the plug-in's set-up, the view's defaults, then the new-data event. */
    public ReportPage open() {
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
        model.createNewData();
        plugin.afterCreateNewData(new EventObject(this));
        return this;
    }

    public void setValue(String key, Object value) {
        model.setValue(key, value);
    }

    public void setValue(String key, Object value, int row) {
        model.setValue(key, value, row);
    }

    public int addEntryRow(String entry) {
        return model.createNewEntryRow(entry);
    }

    public void clickLabel(String key) {
        controls.get(key).click();
    }

    /** A toolbar click; the export item then runs the export operation on the last query's rows. */
    public void clickToolbar(String itemKey) {
        ((Toolbar) controls.get("toolbarap")).clickItem(itemKey);
        if (EXPORT.equals(itemKey)) {
            exportedRows = processPages(plugin, resultPages);
            plugin.afterDoOperation(new AfterDoOperationEventArgs(itemKey));
        }
    }

    /** Applies a saved filter scheme: its values without events, then the plug-in's two events. */
    public void applyScheme(DynamicObject scheme) {
        model.beginInit();
        for (FieldProp field : fields.values()) {
            String name = field.getName();
            String key = scheme.containsProperty(name) ? name : name + "_id";
            if (field.getEntry() == null && scheme.containsProperty(key)) {
                model.setValue(name, scheme.get(key));
            }
        }
        model.endInit();
        plugin.loadOtherEntryFilter(scheme);
        plugin.afterSetModelValue(scheme);
    }

    /** Runs a query whose result comes in the given pages; false when the plug-in refuses it. */
    public boolean query(List<DynamicObjectCollection> pages) {
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(buildFilter());
        if (!plugin.verifyQuery(param)) {
            return false;
        }
        plugin.beforeQuery(param);
        queryParam = param;
        resultPages = pages;
        shownRows = processPages(plugin, pages);
        ((ReportList) controls.get(REPORT_LIST)).setRows(shownRows);
        cells.clear();
        for (DynamicObject row : shownRows) {
            List<Object> line = new ArrayList<>();
            for (String column : columns) {
                PackageDataEvent event = new PackageDataEvent(new ReportColumn(column), row, row.get(column));
                plugin.packageData(event);
                line.add(event.getFormatValue());
            }
            cells.add(line);
        }
        FormatShowFilterEvent event = new FormatShowFilterEvent(param.getFilter(), frameworkText(param.getFilter()));
        plugin.formatDisplayFilterField(event);
        summary = event.getFormatedFilterString();
        return true;
    }

    /** The host's background run of the last query: a plug-in with no view processes the page. */
    public DynamicObjectCollection runInBackground(AbstractReportFormPlugin worker, DynamicObjectCollection page) {
        return processPages(worker, List.of(page));
    }

    private DynamicObjectCollection processPages(AbstractReportFormPlugin worker, List<DynamicObjectCollection> pages) {
        DynamicObjectCollection all = new DynamicObjectCollection();
        for (DynamicObjectCollection page : pages) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            page.forEach(r -> rows.add(new DynamicObject(r)));
            worker.processRowData(REPORT_LIST, rows, queryParam);
            all.addAll(rows);
        }
        return all;
    }

    private FilterInfo buildFilter() {
        FilterInfo filter = new FilterInfo();
        for (FieldProp field : fields.values()) {
            if (field.getEntry() == null) {
                Object value = model.getValue(field.getName());
                if (value instanceof DynamicObjectCollection) {
                    value = ((DynamicObjectCollection) value).stream().map(r -> r.get("fbasedataid")).collect(Collectors.toList());
                }
                filter.addFilterItem(field.getName(), value);
            }
        }
        return filter;
    }

    private String frameworkText(FilterInfo filter) {
        return fields.values().stream()
                .filter(f -> f.getCaption() != null && filter.getDynamicObject(f.getName()) != null)
                .map(f -> f.getCaption() + "：" + filter.getDynamicObject(f.getName()).getString("name"))
                .collect(Collectors.joining("; "));
    }

    /** A click on a hyperlink cell of the report list: the current row, then the listeners. */
    public void clickCell(int row, String field) {
        model.setEntryCurrentRowIndex(REPORT_LIST, row);
        ((ReportList) controls.get(REPORT_LIST)).hyperLinkClick(field);
    }

    /** The records that a basedata field's picker offers. */
    public List<DynamicObject> lookup(String key) {
        return EntityStore.query(fields.get(key).getEntity(), ((BasedataEdit) controls.get(key)).getQFilter());
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            // Only the flag that isVisible reads back is stored, and no control is shown or
            // hidden, unlike the host's view, which changes what the page displays.
            visible.put(key, show);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            // The flag is stored under the key joined to the row by "#", which isEnabled reads
            // back, and no cell is locked or unlocked, unlike the host's view.
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        // The parameter is only kept for getShownForms, unlike the host's view, which opens the
        // form.
        shownForms.add(parameter);
    }

    @Override
    public void showTipNotification(String message) {
        // The message is only kept for getTips, where the host's view would show it to the user.
        tips.add(message);
    }

    @Override
    public void updateView(String key) {
        // Nothing to redraw: what the page shows is read from the model.
    }

    @Override
    public void close() {
        // Only the flag that isClosed reads is set, unlike the host's view, which closes the page.
        closed = true;
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public Boolean isEnabled(String key, int row) {
        return enabled.get(key + "#" + row);
    }

    public List<String> getTips() {
        return tips;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public boolean isClosed() {
        return closed;
    }

    public DynamicObjectCollection getRows() {
        return shownRows;
    }

    public List<List<Object>> getCells() {
        return cells;
    }

    public List<String> getColumns() {
        return columns;
    }

    public String getSummary() {
        return summary;
    }

    public DynamicObjectCollection getExportedRows() {
        return exportedRows;
    }
}
