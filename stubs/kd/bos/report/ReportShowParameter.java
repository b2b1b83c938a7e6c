/* Stand-in for the host's parameter of a report form to show. */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;

public class ReportShowParameter extends FormShowParameter {
    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
