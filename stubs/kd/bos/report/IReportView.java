/* Stand-in for the host's report form view. */
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {
    ReportQueryParam getQueryParam();
}
