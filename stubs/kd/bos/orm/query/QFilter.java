// Stand-in for the host platform's query filter: a condition with its and/or nests, evaluated on
// stored objects.
package kd.bos.orm.query;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Values;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.FALSE);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The filter as text, to be kept in a page cache. */
    public String toSerializedString() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    public static QFilter fromSerializedString(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
            return (QFilter) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the object meets this condition and its nests, taken from left to right. */
    public boolean test(DynamicObject obj) {
        // Unlike the platform's QFilter, which the ORM turns into a database condition, this stub
        // checks already loaded objects in memory. Each nest folds into the running result in the
        // order it was added, so a.or(b).and(c) is tested as (a or b) and c.
        boolean result = matches(obj);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(obj) : result || nests.get(i).test(obj);
        }
        return result;
    }

    /** Whether the object meets every filter of the array; null filters are skipped. */
    public static boolean testAll(QFilter[] filters, DynamicObject obj) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null && !filter.test(obj)) {
                return false;
            }
        }
        return true;
    }

    private boolean matches(DynamicObject obj) {
        List<Object> candidates = new ArrayList<>();
        resolve(obj, property, candidates);
        switch (cp) {
            case "is null":
                return candidates.stream().anyMatch(QFilter::isEmpty);
            case "is not null":
                return candidates.stream().noneMatch(QFilter::isEmpty);
            case "!=":
            case "<>":
                return candidates.stream().noneMatch(c -> Values.compare(c, value) == 0);
            case "in":
                return candidates.stream().anyMatch(c -> values().stream().anyMatch(v -> Values.compare(c, v) == 0));
            case "not in":
                return candidates.stream().noneMatch(c -> values().stream().anyMatch(v -> Values.compare(c, v) == 0));
            case "like":
            case "not like":
                Pattern like = likePattern();
                return "like".equals(cp) == candidates.stream().anyMatch(c -> c != null && like.matcher(c.toString()).matches());
            case "ftlike":
                return candidates.stream().anyMatch(c -> c != null && c.toString().contains(String.valueOf(value)));
            default:
                return candidates.stream().anyMatch(c -> compares(Values.compare(c, value)));
        }
    }

    private boolean compares(int order) {
        switch (cp) {
            case "=":
                return order == 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            default:
                throw new IllegalArgumentException("unknown operator: " + cp);
        }
    }

    private static boolean isEmpty(Object candidate) {
        return candidate == null || candidate.toString().trim().isEmpty();
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    private Pattern likePattern() {
        String text = String.valueOf(value);
        StringBuilder regex = new StringBuilder();
        for (char c : text.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** The values a property path reaches: every entry row and every referenced object counts. */
    private static void resolve(Object source, String path, List<Object> out) {
        if (source instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) source;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject row : rows) {
                boolean isMulti = row.containsProperty("fbasedataid") && (path == null || !path.startsWith("fbasedataid"));
                resolve(isMulti ? row.get("fbasedataid") : row, path, out);
            }
            return;
        }
        if (!(source instanceof DynamicObject)) {
            out.add(path == null ? source : null);
            return;
        }
        DynamicObject obj = (DynamicObject) source;
        if (path == null) {
            out.add(obj);
            return;
        }
        int dot = path.indexOf('.');
        if (obj.containsProperty(path) || dot < 0) {
            Object found = obj.get(path);
            if (found instanceof DynamicObjectCollection) {
                resolve(found, null, out);
            } else {
                out.add(found);
            }
            return;
        }
        resolve(obj.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            text.append(' ').append(format());
        }
        for (int i = 0; i < nests.size(); i++) {
            text.append(nestIsAnd.get(i) ? " AND (" : " OR (").append(nests.get(i)).append(')');
        }
        return text.toString();
    }

    private String format() {
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<Object> sorted = new ArrayList<>(values());
            if (sorted.stream().allMatch(v -> v instanceof Comparable)
                    && sorted.stream().map(Object::getClass).distinct().count() == 1) {
                sorted = new TreeSet<>(sorted);
            }
            List<String> items = new ArrayList<>();
            sorted.forEach(v -> items.add(formatOne(v)));
            return "(" + String.join(",", items) + ")";
        }
        return formatOne(value);
    }

    private static String formatOne(Object v) {
        return v instanceof String ? "'" + v + "'" : Values.format(v);
    }
}
