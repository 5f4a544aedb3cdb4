// Stand-in for the host platform: an in-memory search index store (indexes, mappings, documents).
package kd.hr.hbp.business.service.query.es.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.elasticsearch.cluster.metadata.AliasMetaData;

import kd.bos.host.Journal;
import kd.bos.host.Values;
import kd.hr.hbp.business.service.query.es.EsBatchValue;
import kd.hr.hbp.business.service.query.es.EsDataType;
import kd.hr.hbp.business.service.query.es.EsMappingProperty;
import kd.hr.hbp.business.service.query.es.EsPropertyValue;

/**
 * Behaves as the index server does for the calls made: an index has a mapping and a "dynamic" setting
 * ("true" adds new fields to the mapping, "false" keeps them in the document but not searchable,
 * "strict" rejects them); saving into a missing index creates it with dynamic "true"; reading or
 * deleting in a missing index fails; a document keeps the type it was saved with, and a type given to
 * a query or delete only reaches documents of that type.
 */
public class EsStorage {

    private static final class Index {
        private final String region;
        private final String dynamic;
        private final Map<String, EsDataType> mapping = new LinkedHashMap<>();
        private final Map<String, Doc> docs = new LinkedHashMap<>();

        Index(String region, String dynamic) {
            this.region = region;
            this.dynamic = dynamic == null ? "true" : dynamic;
        }
    }

    private static final class Doc {
        private final String type;
        private final Map<String, Object> source;

        Doc(String type, Map<String, Object> source) {
            this.type = type;
            this.source = source;
        }
    }

    private final String region;
    private final Map<String, Index> indexes = new TreeMap<>();

    EsStorage(String region) {
        this.region = region;
    }

    public synchronized void createIndex(String indexRegion, String indexName, String dynamic,
            List<EsMappingProperty> properties) {
        if (indexes.containsKey(indexName)) {
            throw new IllegalStateException("index already exists: " + indexName);
        }
        Index index = new Index(indexRegion == null ? region : indexRegion, dynamic);
        if (properties != null) {
            for (EsMappingProperty property : properties) {
                index.mapping.put(property.getPropertyName(), property.getDataType());
            }
        }
        indexes.put(indexName, index);
        journal("createIndex", indexName, null, index.mapping.size());
    }

    public synchronized void deleteIndex(String indexName) {
        index(indexName);
        indexes.remove(indexName);
        journal("deleteIndex", indexName, null, 0);
    }

    public synchronized Boolean isIndexExist(String indexName) {
        return indexes.containsKey(indexName);
    }

    public synchronized Map<String, Object> getMapping(String indexName) {
        Index index = index(indexName);
        Map<String, Object> properties = new LinkedHashMap<>();
        for (Map.Entry<String, EsDataType> entry : index.mapping.entrySet()) {
            Map<String, Object> field = new LinkedHashMap<>();
            field.put("type", entry.getValue().getEsType());
            properties.put(entry.getKey(), field);
        }
        Map<String, Object> mapping = new LinkedHashMap<>();
        mapping.put("dynamic", index.dynamic);
        mapping.put("properties", properties);
        return mapping;
    }

    /** Every index of the store with its aliases (none are created by the calls made). */
    public synchronized Map<String, Set<AliasMetaData>> getAllIndex() {
        Map<String, Set<AliasMetaData>> result = new LinkedHashMap<>();
        for (String name : indexes.keySet()) {
            result.put(name, new HashSet<>());
        }
        return result;
    }

    public synchronized void batchSave(String indexName, String type, EsBatchValue[] values) {
        Index index = indexes.get(indexName);
        if (index == null) {
            index = new Index(region, "true");
            indexes.put(indexName, index);
        }
        int saved = 0;
        for (EsBatchValue value : values) {
            Map<String, Object> source = new LinkedHashMap<>();
            for (EsPropertyValue property : value.getValues()) {
                if (!index.mapping.containsKey(property.getName())) {
                    if ("strict".equals(index.dynamic)) {
                        throw new IllegalStateException("mapping of " + indexName + " is strict, unknown field "
                                + property.getName());
                    }
                    if ("true".equals(index.dynamic)) {
                        index.mapping.put(property.getName(), property.getDataType());
                    }
                }
                source.put(property.getName(), stored(property.getValue(), property.getDataType()));
            }
            // The index server gives a document saved without an id a unique generated id. Here
            // the id is the index name, "_" and one more than the index's current document count.
            // For example, "idx_4" is used when "idx" holds 3 documents.
            String id = value.getId() == null ? indexName + "_" + (index.docs.size() + 1) : value.getId();
            index.docs.put(id, new Doc(type, source));
            saved++;
        }
        journal("batchSave", indexName, type, saved);
    }

    public synchronized long deleteByQuery(String indexName, String type, List<EsFilterField> filters) {
        Index index = index(indexName);
        long deleted = 0;
        for (Iterator<Doc> it = index.docs.values().iterator(); it.hasNext(); ) {
            Doc doc = it.next();
            if (matches(index, doc, type, filters)) {
                it.remove();
                deleted++;
            }
        }
        Map<String, Object> what = journal("deleteByQuery", indexName, type, deleted);
        what.put("filters", String.valueOf(filters));
        return deleted;
    }

    /**
     * Hits as maps of the selected fields (all fields when none are selected), sorted, from start, at
     * most limit of them. trackTotalHits changes nothing here: the in-memory total is always exact.
     */
    public synchronized EsResultVo query(String indexName, String type, String[] selectFields,
            List<EsFilterField> filters, SortField[] sortFields, boolean trackTotalHits, int start, int limit) {
        Index index = index(indexName);
        List<Doc> hits = new ArrayList<>();
        for (Doc doc : index.docs.values()) {
            if (matches(index, doc, type, filters)) {
                hits.add(doc);
            }
        }
        if (sortFields != null) {
            Comparator<Doc> order = null;
            for (SortField sort : sortFields) {
                Comparator<Doc> one = (a, b) -> compareForSort(a.source.get(sort.getField()), b.source.get(sort.getField()),
                        sort.isAsc());
                order = order == null ? one : order.thenComparing(one);
            }
            if (order != null) {
                hits.sort(order);
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        int from = Math.max(start, 0);
        // The index server returns no hits for a size of 0. Here a limit of 0 or less returns
        // every hit from start onward. For example, with start 2 and limit 0 over 5 matches, rows
        // 2 to 4 come back.
        for (int i = from; i < hits.size() && (limit <= 0 || result.size() < limit); i++) {
            Map<String, Object> source = hits.get(i).source;
            Map<String, Object> row = new LinkedHashMap<>();
            if (selectFields == null || selectFields.length == 0) {
                row.putAll(source);
            } else {
                for (String field : selectFields) {
                    if (source.containsKey(field)) {
                        row.put(field, source.get(field));
                    }
                }
            }
            result.add(row);
        }
        return new EsResultVo(result, hits.size());
    }

    private Index index(String indexName) {
        Index index = indexes.get(indexName);
        if (index == null) {
            throw new IllegalStateException("index_not_found_exception: " + indexName);
        }
        return index;
    }

    private Map<String, Object> journal(String op, String indexName, String type, long count) {
        Map<String, Object> what = new LinkedHashMap<>();
        what.put("op", op);
        what.put("region", region);
        what.put("index", indexName);
        if (type != null) {
            what.put("type", type);
        }
        what.put("count", count);
        Journal.add("es", what);
        return what;
    }

    private static Object stored(Object value, EsDataType type) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (type == EsDataType.DATE && value instanceof String && ((String) value).matches("-?\\d+")) {
            return Long.parseLong((String) value);
        }
        return value;
    }

    private static boolean matches(Index index, Doc doc, String type, List<EsFilterField> filters) {
        if (type != null && !type.equals(doc.type)) {
            return false;
        }
        if (filters == null) {
            return true;
        }
        for (EsFilterField filter : filters) {
            String field = filter.getFieldName();
            boolean searchable = index.mapping.containsKey(field);
            Object value = searchable ? doc.source.get(field) : null;
            if (!test(value, filter.getOperator(), filter.getValues())) {
                return false;
            }
        }
        return true;
    }

    private static boolean test(Object value, String op, Object[] values) {
        switch (op == null ? "=" : op.trim().toLowerCase()) {
            case "=":
            case "in":
                return value != null && anyEqual(value, values);
            case "!=":
            case "<>":
            case "not in":
                return value == null || !anyEqual(value, values);
            case ">":
                return value != null && values.length > 0 && compare(value, values[0]) > 0;
            case ">=":
                return value != null && values.length > 0 && compare(value, values[0]) >= 0;
            case "<":
                return value != null && values.length > 0 && compare(value, values[0]) < 0;
            case "<=":
                return value != null && values.length > 0 && compare(value, values[0]) <= 0;
            default:
                throw new IllegalArgumentException("unsupported search index operator: " + op);
        }
    }

    private static boolean anyEqual(Object value, Object[] values) {
        for (Object candidate : values) {
            if (candidate instanceof Collection) {
                if (anyEqual(value, ((Collection<?>) candidate).toArray())) {
                    return true;
                }
            } else if (candidate != null && compare(value, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    /** "now" stands for the current time. */
    private static int compare(Object left, Object right) {
        return Values.compare("now".equals(left) ? System.currentTimeMillis() : left,
                "now".equals(right) ? System.currentTimeMillis() : right);
    }

    private static int compareForSort(Object a, Object b, boolean asc) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        int result = compare(a, b);
        return asc ? result : -result;
    }
}
