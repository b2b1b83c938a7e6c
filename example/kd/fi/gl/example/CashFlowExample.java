/*
 * Example: opens the cash flow report on the stand-in report page over the sample data, as the
 * current user of org 101, runs a query on the sample result rows and clicks one amount cell.
 * With the argument CfRtFormRpt it opens the same form with that plug-in instead.
 */
package kd.fi.gl.example;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.orm.EntityStore;
import kd.bos.report.ReportPage;
import kd.bos.report.ReportShowParameter;
import kd.fi.gl.report.CashFlowFormRpt;
import kd.fi.gl.report.CfRtFormRpt;

public final class CashFlowExample {
    private CashFlowExample() {
    }

    /**
     * Order matters: the sample store must be loaded before anything reads it, and the org must be
     * set before the page opens, because GLRptTemplatePlugin.afterCreateNewData takes the form's
     * default org from RequestContext.
     */
    public static void main(String[] args) throws Exception {
        EntityStore.load(Path.of("example", "sample-data.json"));
        // With this, the page opens on org 101, and the books, periods and item levels shown below
        // all follow from that org.
        RequestContext.get().setOrgId(101L);
        // Only an exact first argument "CfRtFormRpt" takes this branch. Any other argument, or
        // none, runs the CashFlowFormRpt path further down.
        if (args.length > 0 && "CfRtFormRpt".equals(args[0])) {
            ReportPage page = new ReportPage("gl_rpt_cashflow", new CfRtFormRpt()).open();
            System.out.println("orgs: " + show(page.getModel().getValue("orgs")));
            page.query(resultPages());
            // GLRptTemplatePlugin.beforeQuerySetParam fills orgId with the first org of the
            // filter, or 0 when the filter holds none.
            System.out.println("query orgId: " + page.getQueryParam().getCustomParam().get("orgId"));
            return;
        }
        ReportPage page = new ReportPage("gl_rpt_cashflow", new CashFlowFormRpt()).open();
        System.out.println("== filter panel");
        // Each key prints its value through show, plus a " (hidden)" suffix when the field is not
        // visible on the panel.
        for (String key : new String[]{"org", "orgs", "orgtype", "booktype", "periodtype", "accounttable", "startperiod",
                "endperiod", "datebegin", "dateend", "itemlevel", "isquerybyperiod", "currency"}) {
            System.out.println(key + ": " + show(page.getModel().getValue(key)) + (page.isVisible(key) ? "" : " (hidden)"));
        }
        System.out.println("itemlevel items: " + page.<ComboEdit>getControl("itemlevel").getComboItems().stream()
                .map(ComboItem::getValue).collect(Collectors.toList()));
        System.out.println("daterange from: " + show(page.<DateRangeEdit>getControl("daterange").getMinDate())
                + (page.isVisible("daterange") ? "" : " (hidden)"));

        // Turns on the org display before the query, so the rows and columns printed below are
        // those of a query with this switch set.
        page.setValue("showorg", true);
        page.query(resultPages());
        System.out.println("== rows " + page.getColumns());
        // Each row prints as a list of its cells, rendered through show so that basedata cells
        // read as names.
        page.getCells().forEach(line -> System.out.println(line.stream().map(CashFlowExample::show).collect(Collectors.toList())));
        System.out.println("== summary: " + page.getSummary());

        // Row indexes count from 0 in the shown result. CashFlowDrillDownTest shows that this
        // year-amount cell of the sample data opens the cash flow list.
        page.clickCell(6, "yearamount");
        // The last shown form is the one this click opened. get(size - 1) assumes the click opened
        // at least one form, and an empty list throws IndexOutOfBoundsException.
        FormShowParameter shown = page.getShownForms().get(page.getShownForms().size() - 1);
        // A TreeMap sorts the params by key, so they print in a stable order.
        System.out.println("== click on row 6, yearamount: opens " + shown.getFormId() + " " + new TreeMap<>(shown.getCustomParams()));
        // Only a report drill-down carries a query filter. A list form, such as the cash flow
        // list, prints just its params.
        if (shown instanceof ReportShowParameter) {
            ((ReportShowParameter) shown).getQueryParam().getFilter().getFilterItems()
                    .forEach(i -> System.out.println("  " + i.getPropName() + " = " + show(i.getValue())));
        }
    }

    /** The sample result rows by page. */
    public static List<DynamicObjectCollection> resultPages() {
        // Keyed by page number in a TreeMap, so the pages come back in ascending page order
        // whatever order the store returns. Rows within a page keep the query's order.
        Map<Long, DynamicObjectCollection> pages = new TreeMap<>();
        EntityStore.query("gl_rpt_cashflow").forEach(r -> pages.computeIfAbsent(r.getLong("page"), p -> new DynamicObjectCollection()).add(r));
        // When the store holds no rows, this returns an empty list.
        return new ArrayList<>(pages.values());
    }

    /**
     * Renders a value for printing by recursing through basedata and list values.
     */
    private static String show(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject record = (DynamicObject) value;
            // Multi-select basedata entries hold their target under fbasedataid, so show recurses
            // into it. Any other record prints its name, or "null" when the name is missing.
            return record.containsProperty("fbasedataid") ? show(record.get("fbasedataid")) : String.valueOf(record.get("name"));
        } else if (value instanceof List) {
            return ((List<?>) value).stream().map(CashFlowExample::show).collect(Collectors.toList()).toString();
        } else if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        // Everything else, including null, prints through String.valueOf, so null prints as
        // "null".
        return String.valueOf(value);
    }
}
