/*
 * Value types of assist dimensions.
 */
package kd.fi.gl.enums.basedata;

public final class AssistValueType {
    /** Value type of a dimension whose values are typed in as text. */
    private static final String MANUAL_TXT = "3";

    private AssistValueType() {
    }

    public static boolean isManualTxt(String valueType) {
        return MANUAL_TXT.equals(valueType);
    }
}
