/*
 * Stand-in for the host's database: an in-memory store of entities loaded from a JSON file whose
 * top-level keys are entity names, each holding a list of records. Objects become records
 * (inline, as a path reads them), whole numbers Long, decimals BigDecimal and "yyyy-MM-dd" texts
 * dates.
 */
package kd.bos.orm;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class EntityStore {
    private static final Map<String, List<DynamicObject>> ENTITIES = new HashMap<>();

    private EntityStore() {
    }

    public static void load(Path file) throws IOException {
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        Map<?, ?> json = mapper.readValue(file.toFile(), Map.class);
        ENTITIES.clear();
        json.forEach((entity, records) -> ENTITIES.put((String) entity, (DynamicObjectCollection) convert(records)));
    }

    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return ENTITIES.getOrDefault(entity, List.of()).stream()
                .filter(r -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(r)))
                .collect(Collectors.toList());
    }

    public static DynamicObject find(String entity, Object pk) {
        List<DynamicObject> found = query(entity, new QFilter("id", "=", pk));
        return found.isEmpty() ? null : found.get(0);
    }

    private static Object convert(Object value) {
        if (value instanceof Map) {
            Map<String, Object> fields = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> fields.put((String) k, convert(v)));
            return new DynamicObject(fields);
        } else if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            ((List<?>) value).forEach(v -> items.add(convert(v)));
            if (items.stream().allMatch(DynamicObject.class::isInstance)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                items.forEach(i -> rows.add((DynamicObject) i));
                return rows;
            }
            return items;
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if (value instanceof String && ((String) value).matches("\\d{4}-\\d{2}-\\d{2}")) {
            return Date.from(LocalDate.parse((String) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return value;
    }
}
