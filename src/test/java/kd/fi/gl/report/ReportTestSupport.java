/*
 * Helpers shared by the report tests. A static block loads the sample data into EntityStore once,
 * when the class is first used. open sets the user org on the request context and opens the
 * "gl_rpt_cashflow" form with a given plugin. The other helpers read model values, the page cache
 * and shown forms back from a page.
 */
package kd.fi.gl.report;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.EntityStore;
import kd.bos.report.ReportPage;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.gl.example.CashFlowExample;

/** Opens the report on the stand-in page over the example's sample data. */
final class ReportTestSupport {
    static {
        try {
            // The path is relative, so it is resolved against the working directory the tests run
            // in.
            EntityStore.load(Path.of("example", "sample-data.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ReportTestSupport() {
    }

    static ReportPage open(AbstractReportFormPlugin plugin, long userOrg) {
        // The org is set before the page is built, so the defaults picked while opening follow it;
        // CfRtFormRptTest relies on this for 101 and 0.
        RequestContext.get().setOrgId(userOrg);
        try {
            return new ReportPage("gl_rpt_cashflow", plugin).open();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static ReportPage open() {
        return open(new CashFlowFormRpt(), 101L);
    }

    /** The sample result rows by page. */
    static List<DynamicObjectCollection> pages() {
        return CashFlowExample.resultPages();
    }

    static long id(ReportPage page, String key) {
        // Reads the id of the record held by a basedata field; an empty field gives a
        // NullPointerException.
        return ((DynamicObject) page.getModel().getValue(key)).getLong("id");
    }

    static List<Long> orgs(ReportPage page) {
        // A multi-basedata value is a list of rows whose "fbasedataid_id" reads the picked id; a
        // field with no rows gives an empty list.
        return ((DynamicObjectCollection) page.getModel().getValue("orgs")).stream()
                .map(r -> r.getLong("fbasedataid_id")).collect(Collectors.toList());
    }

    static String day(Object date) {
        // The value must be a java.util.Date, and it is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format((Date) date);
    }

    static FormShowParameter lastForm(ReportPage page) {
        List<FormShowParameter> forms = page.getShownForms();
        // Gives the form that was shown last, or null when none was shown.
        return forms.isEmpty() ? null : forms.get(forms.size() - 1);
    }

    static String cache(ReportPage page, String key) {
        return page.getPageCache().get(key);
    }
}
