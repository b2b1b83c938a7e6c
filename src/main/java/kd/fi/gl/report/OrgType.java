/*
 * Kinds of the report's accounting organisation: one org keeping its own book, or a virtual org whose
 * member books share a base currency or do not.
 */
package kd.fi.gl.report;

public enum OrgType {
    ENTITY("1"),
    VIRTUAL("2"),
    VIRTUAL_M("3");

    private final String value;

    OrgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
