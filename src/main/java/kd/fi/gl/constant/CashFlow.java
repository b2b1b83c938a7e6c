/*
 * Cash flow report constants.
 */
package kd.fi.gl.constant;

import java.util.Set;

public final class CashFlow {
    /** The amount columns of the cash flow report. */
    public static final Set<String> AMOUNT_FIELD_SET = Set.of("amount", "amountfor", "yearamount");

    private CashFlow() {
    }
}
