package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Stand-in for the host platform's QFilter (kd.bos API): conditions "=" and "in", joined by and.
 * A condition on an entry property such as "materialentry.srcbillid" holds when any row matches.
 * Numbers compare as numbers, anything else by its text.
 */
public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public QFilter and(String property, String compare, Object value) {
        ands.add(new QFilter(property, compare, value));
        return this;
    }

    public boolean test(DynamicObject record) {
        boolean holds = false;
        for (Object actual : values(record, property)) {
            holds = holds || matches(actual);
        }
        for (QFilter and : ands) {
            holds = holds && and.test(record);
        }
        return holds;
    }

    private boolean matches(Object actual) {
        // Any compare other than "in" is matched here as plain equality, so ">" or "like" would
        // act as "=" in this stub, while the platform's QFilter applies the operator it is given.
        Collection<?> expected = "in".equals(compare) ? (Collection<?>) value : Collections.singleton(value);
        for (Object candidate : expected) {
            if (actual instanceof Number && candidate instanceof Number) {
                if (new BigDecimal(actual.toString()).compareTo(new BigDecimal(candidate.toString())) == 0) {
                    return true;
                }
            } else if (actual != null && candidate != null && actual.toString().equals(candidate.toString())) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> values(DynamicObject record, String name) {
        int dot = name.indexOf('.');
        Object head = dot < 0 ? null : record.get(name.substring(0, dot));
        if (!(head instanceof DynamicObjectCollection)) {
            return Collections.singletonList(record.get(name));
        }
        List<Object> values = new ArrayList<>();
        for (DynamicObject row : (DynamicObjectCollection) head) {
            values.addAll(values(row, name.substring(dot + 1)));
        }
        return values;
    }
}
