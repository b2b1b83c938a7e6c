/*
 * Stand-in for the host's query condition, evaluated on a record of the in-memory store. A property
 * path reads through inline records; a record met at the end of a path compares by its id.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter or(QFilter other) {
        QFilter result = new QFilter(property, cp, value);
        result.ors.addAll(ors);
        result.ors.add(other);
        return result;
    }

    public boolean test(DynamicObject record) {
        return matches(valueOf(record, property)) || ors.stream().anyMatch(f -> f.test(record));
    }

    public static Object valueOf(DynamicObject record, String path) {
        Object v = record.get(path);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=":
                return same(v, value);
            case "!=":
                return !same(v, value);
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "in":
                return values().anyMatch(x -> same(v, x));
            case "not in":
                return values().noneMatch(x -> same(v, x));
            case "like":
                return v != null && Pattern.matches(Arrays.stream(value.toString().split("%", -1))
                        .map(Pattern::quote).reduce((a, b) -> a + ".*" + b).orElse(""), v.toString());
            default:
                throw new IllegalArgumentException("unknown compare type " + cp);
        }
    }

    private Stream<Object> values() {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(Object.class::cast);
        }
        return value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value);
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return a != null && b != null && Objects.equals(a.toString(), b.toString());
    }

    public static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
