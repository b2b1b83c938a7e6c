/*
 * Field name helpers of the general ledger.
 */
package kd.fi.gl.constant;

public final class GLField {
    private GLField() {
    }

    /** The name of the id field of a basedata field. */
    public static String id_(String name) {
        return name + "_id";
    }
}
