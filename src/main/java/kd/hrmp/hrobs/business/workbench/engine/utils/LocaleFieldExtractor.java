/*
 * Collects localized text from a workbench layout and writes edited translations back into the
 * same layout. extract walks each entry of the schema's componentsTree, going through its props
 * map and down the nested card tree. It records every dictionary whose "zh_CN" value is a string,
 * together with a dotted path to it. apply takes such a list, splits each path back into tokens,
 * finds the same tree entry by index and the same card by id, and merges the values into the
 * dictionary in place. Both sides share the path format, so extract and applyField must change
 * together.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ComponentBO;
import kd.hr.hbp.common.workbench.engine.bo.SchemaBO;
import kd.hr.hbp.common.workbench.engine.bo.WorkbenchBO;

/**
 * All members are static and nothing is kept between calls; results depend only on the arguments.
 */
public class LocaleFieldExtractor {
    private static final Log LOG = LogFactory.getLog(LocaleFieldExtractor.class);
    /**
     * Card path segments start with this prefix so findCard can tell an id such as "#c1" from a
     * numeric list index.
     */
    private static final String ID_PREFIX = "#";
    /**
     * A map or JSON object counts as a locale dictionary only when this key is present with a
     * String value; no other language key is checked.
     */
    private static final String DEFAULT_LANG = "zh_CN";

    /**
     * Pairs a path such as "schema.componentsTree[0].children[#c1].props.title" with the non-blank
     * string entries of the dictionary found there; apply uses the path to find the same spot
     * again.
     */
    public static class LocaleField {
        private final String path;
        private final Map<String, String> localeValues;
        public LocaleField(String path, Map<String, String> localeValues) {
            this.path = path;
            this.localeValues = localeValues;
        }
        public String getPath() { return path; }
        public Map<String, String> getLocaleValues() { return localeValues; }

        @Override
        public String toString() {
            return "key=" + path + ", localeValues=" + localeValues;
        }
    }

    /**
     * Returns an empty list, never null, when the workbench, schema or tree is missing. Tree
     * entries are addressed by position, so the result matches only a workbench whose
     * componentsTree has the same order.
     */
    public static List<LocaleField> extract(WorkbenchBO workbenchBO) {
        List<LocaleField> result = new ArrayList<>();
        if (workbenchBO == null) {
            return result;
        }
        ComponentBO schema = workbenchBO.getSchema();
        if (schema == null || schema.getComponentsTree() == null) {
            return result;
        }
        SchemaBO[] componentsTree = schema.getComponentsTree();
        for (int i = 0; i < componentsTree.length; i++) {
            SchemaBO schemaBO = componentsTree[i];
            String basePath = "schema.componentsTree[" + i + "]";
            // Entry props are handled as a plain Map through scanMap, while card props are a
            // JSONObject and go through scan.
            if (schemaBO.getProps() != null) {
                scanMap(schemaBO.getProps(), basePath + ".props", result);
            }
            scanCardList(schemaBO.getChildren(), basePath + ".children", result);
        }
        return result;
    }

    /**
     * Cards are visited depth first and named by id, not position, so a card's path still resolves
     * after its siblings are reordered; on apply, cards sharing an id resolve to the first match.
     */
    private static void scanCardList(List<CardBO> cardList, String basePath, List<LocaleField> result) {
        if (CollectionUtils.isEmpty(cardList)) {
            return;
        }
        for (CardBO card : cardList) {
            String cardPath = basePath + "[" + ID_PREFIX + card.getId() + "]";
            if (card.getProps() != null) {
                scan(card.getProps(), cardPath + ".props", result);
            }
            scanCardList(card.getChildren(), cardPath + ".children", result);
        }
    }

    // JSONObject 的分发方法
    private static void scan(JSONObject jsonObj, String currentPath, List<LocaleField> result) {
        if (jsonObj == null) {
            return;
        }
        // A dictionary hit ends the descent, so strings nested under a locale object are never
        // reported separately; otherwise each child key is appended as ".key".
        if (isLocaleObject(jsonObj)) {
            result.add(new LocaleField(currentPath, buildLocaleValues(jsonObj)));
            return;
        }
        for (Map.Entry<String, Object> entry : jsonObj.entrySet()) {
            String key = entry.getKey();
            String childPath = currentPath + "." + key;
            Object val = entry.getValue();
            scanValue(val, childPath, result);
        }
    }

    private static void scanValue(Object value, String path, List<LocaleField> result) {
        // JSONObject and JSONArray are tested before Map and List because they implement those
        // interfaces; strings, numbers and null are leaves and add nothing. Elements get "[i]",
        // which parsePath later turns into numeric tokens.
        if (value instanceof JSONObject) {
            scan((JSONObject) value, path, result);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.size(); i++) {
                scanValue(array.get(i), path + "[" + i + "]", result);
            }
        } else if (value instanceof Map) {
            scanMap((Map<String, Object>) value, path, result);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                scanValue(list.get(i), path + "[" + i + "]", result);
            }
        }
    }

    // ===== Map 的扫描方法 =====
    private static void scanMap(Map<String, Object> map, String currentPath, List<LocaleField> result) {
        if (map == null) {
            return;
        }
        if (isLocaleMap(map)) {
            result.add(new LocaleField(currentPath, buildLocaleValues(map)));
            return;
        }
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            String childPath = currentPath + "." + key;
            Object val = entry.getValue();
            scanValue(val, childPath, result);
        }
    }

    private static boolean isLocaleObject(JSONObject jsonObj) {
        // {"zh_CN":"Name","en_US":"Name"} qualifies, but {"en_US":"Name"} or {"zh_CN":null} does
        // not and is scanned as ordinary nested data.
        return jsonObj.containsKey(DEFAULT_LANG) && jsonObj.get(DEFAULT_LANG) instanceof String;
    }

    private static boolean isLocaleMap(Map<String, Object> map) {
        return map.containsKey(DEFAULT_LANG) && map.get(DEFAULT_LANG) instanceof String;
    }

    private static Map<String, String> buildLocaleValues(JSONObject jsonObj) {
        Map<String, String> localeValues = new HashMap<>(jsonObj.size());
        for (Map.Entry<String, Object> entry : jsonObj.entrySet()) {
            Object val = entry.getValue();
            // Blank and non-string entries are dropped, but every other string key is kept
            // whatever its name, so {"zh_CN":"A","en_US":" ","x":"B"} gives {zh_CN=A, x=B}.
            if (val instanceof String && !((String) val).trim().isEmpty()) {
                localeValues.put(entry.getKey(), (String) val);
            }
        }
        return localeValues;
    }

    /**
     * Same filtering as the JSONObject overload, for dictionaries held in plain maps.
     */
    private static Map<String, String> buildLocaleValues(Map<String, Object> map) {
        Map<String, String> localeValues = new HashMap<>(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object val = entry.getValue();
            if (val instanceof String && !((String) val).trim().isEmpty()) {
                localeValues.put(entry.getKey(), (String) val);
            }
        }
        return localeValues;
    }

    /**
     * Each field is applied on its own; an exception from one is logged with its path and the rest
     * still run, so the workbench, changed in place, may end up partly updated.
     */
    public static void apply(WorkbenchBO workbenchBO, List<LocaleField> fields) {
        if (workbenchBO == null || fields == null) {
            return;
        }
        for (LocaleField field : fields) {
            try {
                applyField(workbenchBO, field);
            } catch (Exception e) {
                LOG.warn("apply locale field failed, path={}", field.getPath(), e);
            }
        }
    }

    private static void applyField(WorkbenchBO workbenchBO, LocaleField field) {
        List<String> tokens = parsePath(field.getPath());
        // The shortest usable path "schema.componentsTree[0].props.title" gives [schema,
        // componentsTree, 0, props, title], so fewer than five tokens cannot name a field; tokens
        // 0 and 1 are not checked.
        if (tokens.size() < 5) {
            return;
        }
        int treeIndex;
        try {
            treeIndex = Integer.parseInt(tokens.get(2));
        } catch (NumberFormatException e) {
            return;
        }
        // getSchema is used without a null check here; any exception from this step reaches the
        // catch in apply and only this field is skipped.
        SchemaBO[] componentsTree = workbenchBO.getSchema().getComponentsTree();
        if (treeIndex < 0 || treeIndex >= componentsTree.length) {
            return;
        }
        SchemaBO schemaBO = componentsTree[treeIndex];
        // Token 3 picks the branch; a value other than props or children makes the field a silent
        // no-op.
        int pos = 3;
        if ("props".equals(tokens.get(pos))) {
            setValueInMap(schemaBO.getProps(), tokens, pos + 1, field.getLocaleValues());
        } else if ("children".equals(tokens.get(pos))) {
            pos++;
            // From token 4 on, resolveCardBO consumes pairs of card selector and "children" until
            // it meets "props".
            CardBO targetCard = resolveCardBO(schemaBO.getChildren(), tokens, pos);
            if (targetCard == null) {
                LOG.warn("apply: card not found, path={}", field.getPath());
                return;
            }
            // Card tokens start with "#" and the rest before the target are "children", so the
            // first "props" found from here is the one right after the target card.
            int propsPos = findPropsToken(tokens, pos);
            if (propsPos < 0 || targetCard.getProps() == null) {
                return;
            }
            setValueInJson(targetCard.getProps(), tokens, propsPos + 1, field.getLocaleValues());
        }
    }

    /**
     * For [.., children, #a, children, #b, props, title] called at #a: it finds card a, sees
     * children, recurses at #b, finds b, sees props and returns b. Null comes back when a card is
     * missing or the token after it is neither props nor children.
     */
    private static CardBO resolveCardBO(List<CardBO> cardList, List<String> tokens, int pos) {
        if (CollectionUtils.isEmpty(cardList) || pos >= tokens.size()) {
            return null;
        }
        String token = tokens.get(pos);
        CardBO card = findCard(cardList, token);
        if (card == null) {
            return null;
        }
        pos++;
        if (pos < tokens.size() && "props".equals(tokens.get(pos))) {
            return card;
        }
        if (pos < tokens.size() && "children".equals(tokens.get(pos))) {
            return resolveCardBO(card.getChildren(), tokens, pos + 1);
        }
        return null;
    }

    private static CardBO findCard(List<CardBO> cardList, String token) {
        // Ids are compared as exact strings, so a card with a null id never matches. Numeric
        // tokens are accepted as list positions, though extract only writes id tokens.
        if (token.startsWith(ID_PREFIX)) {
            String targetId = token.substring(ID_PREFIX.length());
            for (CardBO card : cardList) {
                if (targetId.equals(card.getId())) {
                    return card;
                }
            }
            return null;
        }
        try {
            int index = Integer.parseInt(token);
            if (index < 0 || index >= cardList.size()) {
                return null;
            }
            return cardList.get(index);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int findPropsToken(List<String> tokens, int pos) {
        for (int i = pos; i < tokens.size(); i++) {
            if ("props".equals(tokens.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Walks every token but the last as a key or index, then hands the last to applyLocaleToNode;
     * with [.., props, title] and pos 4 the loop runs zero times and the props map itself is the
     * node. Any missing step ends without a change.
     */
    private static void setValueInMap(Map<String, Object> map, List<String> tokens, int pos, Map<String, String> localeValues) {
        if (map == null || pos >= tokens.size()) {
            return;
        }
        Object current = map;
        for (int i = pos; i < tokens.size() - 1; i++) {
            current = resolveNext(current, tokens.get(i));
            if (current == null) {
                return;
            }
        }
        // 最后一个 token 是要填充多语言的字段名，但需要保留当前值只替换语言字典
        String lastToken = tokens.get(tokens.size() - 1);
        applyLocaleToNode(current, lastToken, localeValues);
    }

    /**
     * Same walk as setValueInMap, starting from card props held as a JSONObject.
     */
    private static void setValueInJson(JSONObject jsonObj, List<String> tokens, int pos, Map<String, String> localeValues) {
        if (jsonObj == null || pos >= tokens.size()) {
            return;
        }
        Object current = jsonObj;
        for (int i = pos; i < tokens.size() - 1; i++) {
            current = resolveNext(current, tokens.get(i));
            if (current == null) {
                return;
            }
        }
        String lastToken = tokens.get(tokens.size() - 1);
        applyLocaleToNode(current, lastToken, localeValues);
    }

    /**
     * 核心：将多语言值应用到 node 的 key 字段
     * - 如果原字段是 JSONObject 多语言字典，则只替换字典内容，保留非多语言字段
     * - 如果原字段是 String 或不存在，则创建新的 JSONObject 多语言字典
     */
    private static void applyLocaleToNode(Object node, String key, Map<String, String> localeValues) {
        Object existing = null;
        if (node instanceof JSONObject) {
            existing = ((JSONObject) node).get(key);
        } else if (node instanceof Map) {
            existing = ((Map<String, Object>) node).get(key);
        } else if (node instanceof List) {
            existing = resolveNext(node, key);
        }
        // JSONObject is checked before Map since it is one. Merging keeps keys absent from
        // localeValues, so a language left out of the values, or dropped as blank during extract,
        // keeps its old text.
        if (existing instanceof JSONObject) {
            JSONObject existingObj = (JSONObject) existing;
            // 合并：保留原有字段，只更新多语言相关的 key
            existingObj.putAll(localeValues);
        } else if (existing instanceof Map) {
            ((Map<String, Object>) existing).putAll(localeValues);
        } else {
            // The second constructor argument makes the new object keep insertion order; it
            // replaces a plain string or fills a missing key. Only JSONObject, Map and List nodes
            // can receive it; for any other node nothing is stored.
            JSONObject localeObj = new JSONObject(localeValues.size(), true);
            localeObj.putAll(localeValues);
            if (node instanceof JSONObject) {
                ((JSONObject) node).put(key, localeObj);
            } else if (node instanceof Map) {
                ((Map<String, Object>) node).put(key, localeObj);
            } else if (node instanceof List) {
                ((List<Object>) node).set(Integer.parseInt(key), localeObj);
            }
        }
    }

    /**
     * Keys go to objects and maps, numeric tokens to arrays and lists; a JSONArray miss falls
     * through to the List branch, which parses again and returns null. Any other type or a bad
     * index yields null, which stops the caller's walk.
     */
    private static Object resolveNext(Object current, String token) {
        if (current instanceof JSONObject) {
            return ((JSONObject) current).get(token);
        }
        if (current instanceof JSONArray) {
            try {
                int index = Integer.parseInt(token);
                JSONArray array = (JSONArray) current;
                if (index >= 0 && index < array.size()) {
                    return array.get(index);
                }
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        if (current instanceof Map) {
            return ((Map<?, ?>) current).get(token);
        }
        if (current instanceof List) {
            try {
                int index = Integer.parseInt(token);
                List<?> list = (List<?>) current;
                if (index < 0 || index >= list.size()) {
                    return null;
                }
                return list.get(index);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Opening brackets become dots and closing ones vanish, so
     * "componentsTree[0].children[#c1].props" splits into [componentsTree, 0, children, #c1,
     * props]; empty pieces, such as one before a leading dot, are dropped.
     */
    private static List<String> parsePath(String path) {
        List<String> tokens = new ArrayList<>();
        if (path == null || path.isEmpty()) {
            return tokens;
        }
        String normalized = path.replace("[", ".").replace("]", "");
        for (String token : normalized.split("\\.")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }
}
