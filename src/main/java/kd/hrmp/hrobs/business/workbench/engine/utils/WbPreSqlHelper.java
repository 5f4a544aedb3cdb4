/*
 * Builds a downloadable zip of SQL initialisation scripts that recreate the selected workbench
 * pages and everything they reference. The main method walks the metadata of a fixed set of
 * workbench entities and, for each one, the tables behind its entries, multi-select basedata and
 * locale sub-entities. Each distinct table becomes a WbPreSqlBO carrying a WHERE template keyed by
 * its uppercase name. The selected ids, plus ids derived from card configuration and dataset
 * bindings, are then substituted into the templates to generate delete/insert scripts. Data-entity
 * scripts get guard lines added, and the SQL and any XML side files are zipped and opened as a
 * temporary download URL.
 */
package kd.hrmp.hrobs.business.workbench.engine.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.FieldInfo;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.isv.ISVService;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;

/**
 * 导出工作台初始化SQL
 */
public class WbPreSqlHelper {

	/**
	 * Shared logger; the SQL wrapper logs each input script at info level through it.
	 */
	private static final Log LOG = LogFactory.getLog(WbPreSqlHelper.class);

	/**
	 * Carriage-return line feed used to separate every line and statement written into the
	 * generated script.
	 */
	private static final String STR_WRAP = "\r\n";

	/**
	 * 工作台主实体
	 */
	private static final Set<String> WORKBENCH_MAIN_ENTITIES = Collections.unmodifiableSet(new LinkedHashSet<String>() {
		private static final long serialVersionUID = -3916250131692347578L;
		{
			add("hrobs_wbpageset");
			add("hrobs_wbpageengine");
			add("hrobs_wbpageenginehis");
			add("hrobs_wbcard");
		}
	});

	/**
	 * 工作台数据实体
	 *
	 * 注意：这些实体的SQL需要进行ifExits判断
	 */
	private static final Set<String> WORKBENCH_DATA_ENTITIES = Collections.unmodifiableSet(new LinkedHashSet<String>() {
		private static final long serialVersionUID = -979338299259813337L;
		{
			add("hrobs_dsmserviceinfo");
			add("hrobs_carddatasetinfo");
			add("hrobs_carddatasetconfig");
			add("hrobs_carddatasetreport");
			add("hrobs_wbappinfo");
			add("hrobs_wbappgroup");
		}
	});

	/**
	 * Produces the zip for the given page ids and opens it in the plugin's view. Ids must parse as
	 * longs, otherwise NumberFormatException escapes before any file is built. The metadata walk
	 * must finish before the id loop, because it fills the table list and the data-service route
	 * key.
	 */
	public void generateWbPagePreSQLFile(AbstractListPlugin listPlugIn, List<String> idList, String fileName) {

		// With nothing selected no query runs and no download is opened.
		if (idList == null || idList.isEmpty()) {
			return;
		}

		// Main entities come first, so their tables come first in the script. The linked set keeps
		// that insertion order.
		Set<String> entitySet = new LinkedHashSet<>(16);
		entitySet.addAll(WORKBENCH_MAIN_ENTITIES);
		entitySet.addAll(WORKBENCH_DATA_ENTITIES);

		// Route for the dataset binding lookup; starts as hr and is replaced when the
		// hrobs_dsmserviceinfo metadata is read in the loop below.
		String dsMserviceInfoDbRouteKey = "hr";

		List<WbPreSqlBO> wbPreSqlBOList = new LinkedList<>();
		Set<String> tableNameSet = new HashSet<>(16);
		// Every entity's tables are read with that entity's own DB route key, so tables on
		// different routes are queried through the right connection.
		for (String entityId: entitySet) {
			MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityId);
			String dbRouteKey = dataEntityType.getDBRouteKey();
			if ("hrobs_dsmserviceinfo".equalsIgnoreCase(entityId)) {
				dsMserviceInfoDbRouteKey = dbRouteKey;
			}
			// 收集主实体、所有单据体以及多选基础资料的子表
			Map<String, IDataEntityType> allEntities = new LinkedHashMap<>(16);
			// getAllEntities supplies the main entity plus its entry entities, keyed by name.
			allEntities.putAll(dataEntityType.getAllEntities());
			for (IDataEntityProperty property : dataEntityType.getProperties()) {
				if (property instanceof MulBasedataProp) {
					// Multi-select basedata keeps its rows in a separate item table, so its item
					// type is added under the property name to get that table exported too.
					allEntities.put(property.getName(), ((MulBasedataProp) property).getItemType());
				}
			}
			// The shared tableNameSet stops a table reachable from several entities from being
			// exported twice. The first entity that reaches it owns it, and that entity decides
			// its filter branch below.
			allEntities.forEach((key, value) -> {
				buildWbPreSqlBO(wbPreSqlBOList, tableNameSet, dbRouteKey, key, entityId, value);

				// 收集多语言单据体
				for (IDataEntityProperty property : value.getProperties()) {
					if (property instanceof DynamicLocaleProperty) {
						IDataEntityType itemType = ((DynamicLocaleProperty) property).getItemType();
						buildWbPreSqlBO(wbPreSqlBOList, tableNameSet, dbRouteKey, key, entityId, itemType);
					}
				}
			});
		}

		// 拼接sql语句，id按数字解析后再拼接，避免注入
		String splitIds = idList.stream().map(id -> String.valueOf(Long.parseLong(id))).collect(Collectors.joining(","));
		// Dataset binding ids are found by walking page card entries to card ids, then to dataset
		// configs and their bound ids. They are collected once here for all hrobs_dsmserviceinfo
		// tables.
		List<String> fBindDataInfoIds = getFBindDataInfoIds(dsMserviceInfoDbRouteKey, splitIds);

		// 获取APP卡片的配加置分组id和应用id
		Map<String, List<String>> wbAppInfoAndAppGroupIds = getWbAppInfoAndAppGroupIds(idList);

		List<Map<String, Object>> listSqlMap = new LinkedList<>();
		for (WbPreSqlBO wbPreSqlBO: wbPreSqlBOList) {
			// Default filter uses the selected page ids. The branches below replace it with other
			// id lists for tables owned by the data-service and app entities.
			String formatWhereCondition = String.format(wbPreSqlBO.getWhereCondition(), splitIds);

			// 1.当前实体是数据集服务表，过滤的id是绑定的数据信息id
			if ("hrobs_dsmserviceinfo".equalsIgnoreCase(wbPreSqlBO.getParentEntityId())) {
				// An empty list would yield FID IN (), which is not valid SQL, so the table is
				// left out of the script instead.
				if (fBindDataInfoIds.isEmpty()) {
					continue;
				}
				String spBindDataInfoIds = String.join(",", fBindDataInfoIds);
				formatWhereCondition = String.format(wbPreSqlBO.getWhereCondition(), spBindDataInfoIds);
			}
			// 2.应用信息和应用分组 过滤的id是应用的id和应用分组的id
			if ("hrobs_wbappinfo".equalsIgnoreCase(wbPreSqlBO.getParentEntityId())) {
				List<String> appIds = wbAppInfoAndAppGroupIds.get("appIds");
				// No app card references any app, so app tables are skipped to avoid an empty IN
				// list.
				if (appIds.isEmpty()) {
					continue;
				}
				String appIdsStr = appIds.stream().map(id -> String.valueOf(Long.parseLong(id))).collect(Collectors.joining(","));
				formatWhereCondition = String.format(wbPreSqlBO.getWhereCondition(), appIdsStr);
			}

			if ("hrobs_wbappgroup".equalsIgnoreCase(wbPreSqlBO.getParentEntityId())) {
				List<String> appGroupIds = wbAppInfoAndAppGroupIds.get("appGroupIds");
				// Same empty-list skip for app group tables.
				if (appGroupIds.isEmpty()) {
					continue;
				}
				String appGroupIdsStr = appGroupIds.stream().map(id -> String.valueOf(Long.parseLong(id))).collect(Collectors.joining(","));
				formatWhereCondition = String.format(wbPreSqlBO.getWhereCondition(), appGroupIdsStr);
			}

			// 拼接成一条sql语句
			PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();
			// The returned map's sql entry is the script text; its optional xml entry maps file
			// names to writer contents that are zipped next to the script.
			Map<String, Object> map = builder.genInsertSQLScript(DBRoute.of(wbPreSqlBO.getDbRouteKey()), wbPreSqlBO.getTableName(), wbPreSqlBO.getExportFields(), formatWhereCondition, null, null);

			// 3.如果为工作台数据实体，需要if不存在的判断
			if (WORKBENCH_DATA_ENTITIES.contains(wbPreSqlBO.getParentEntityId())) {
				Map<String, Object> stringObjectMap = processSqlMapWithIfExistsCheck(map);
				listSqlMap.add(stringObjectMap);
			} else {
				listSqlMap.add(map);
			}
		}

		List<Map<String, StringWriter>> xmlFileList = new LinkedList<>();
		StringBuilder sqlBuilder = new StringBuilder();
		// Header comment line at the top of the combined script, followed by each table's script
		// in table-list order.
		sqlBuilder.append("/****** HR PageSet SQL ******/").append(STR_WRAP);
		for (Map<String, Object> map: listSqlMap) {
			sqlBuilder.append(map.get("sql")).append(STR_WRAP);

			if (map.get("xml") != null) {
				// The cast relies on the builder putting a map of file name to StringWriter under
				// xml.
				xmlFileList.add((Map<String, StringWriter>) map.get("xml"));
			}
		}

		// The ISV id becomes the file name prefix; one particular id is shortened to kd.
		String isv = ISVService.getISVInfo().getId();
		if ("kingdee".equals(isv)) {
			isv = "kd";
		}
		// Gives names like kd_hrobs_wbpageset_initsql__ followed by a yyyyMMddHHmmss stamp and
		// .sql. The literal already ends with an underscore, so the name has a double underscore.
		String sqlFileName = String.format("%s_%s_%s.sql", isv, "hrobs_wbpageset_initsql_", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		// The whole archive is built in memory; nothing is written to the server's disk before the
		// temp-file cache gets it.
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ZipOutputStream zos = new ZipOutputStream(baos)) {

			// 1.sql
			ZipEntry sqlEntry = new ZipEntry(sqlFileName);
			zos.putNextEntry(sqlEntry);
			zos.write(sqlBuilder.toString().getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();

			// 2.xml
			for (Map<String, StringWriter> map : xmlFileList) {
				for (Map.Entry<String, StringWriter> entry : map.entrySet()) {
					// Each XML entry is renamed with a timestamp suffix, so files from repeated
					// exports do not share names.
					String xmlFileName = getXmlFileName(entry);
					ZipEntry xmlEntry = new ZipEntry(xmlFileName);
					zos.putNextEntry(xmlEntry);
					zos.write(entry.getValue().toString().getBytes(StandardCharsets.UTF_8));
					zos.closeEntry();
				}
			}

			// finish writes the zip's central directory. Without it, toByteArray below would
			// return an incomplete archive.
			zos.finish();

			try (InputStream zipIs = new ByteArrayInputStream(baos.toByteArray())) {
				String zipFileName = fileName + ".zip";
				exportFile(listPlugIn, zipIs, zipFileName);
			}

		} catch (Exception e) {
			// Any failure, including I/O inside the zip stream or the cache upload, surfaces to
			// the user as a download failure carrying the original message.
			throw new KDException(e, BosErrorCode.downloadFailed, "打包导出失败: " + e.getMessage());
		}
	}

	/**
	 * Registers a table only when its entity type has a non-blank alias and the alias was not
	 * registered before. The alias is uppercased so it matches the uppercase case labels in
	 * getWhereConditionPrefix. Its column list is read right away, one metadata query per new
	 * table.
	 */
	private void buildWbPreSqlBO(List<WbPreSqlBO> wbPreSqlBOList, Set<String> tableNameSet, String dbRouteKey, String key, String entityId, IDataEntityType itemType) {
		String tableNameL = itemType.getAlias();
		if (StringUtils.isNotBlank(tableNameL) && tableNameSet.add(tableNameL)) {
			WbPreSqlBO wbPreSQLBO = new WbPreSqlBO(entityId, key, dbRouteKey, tableNameL.toUpperCase(), this.getExportFieldsList(dbRouteKey, tableNameL));
			wbPreSqlBOList.add(wbPreSQLBO);
		}
	}

	/**
	 * 处理 sqlMap 中的 sql 字段，给 DELETE 和 INSERT 语句都加上 IF NOT EXISTS 判断
	 *
	 * @param sqlMap 包含 sql、type、xml 等字段的 Map
	 * @return 处理后的 Map
	 */
	private Map<String, Object> processSqlMapWithIfExistsCheck(Map<String, Object> sqlMap) {
		// 保存处理后的结果
		Map<String, Object> processedMap = new HashMap<>();

		// 遍历 sqlMap 的所有元素
		for (Map.Entry<String, Object> entry : sqlMap.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			if (value instanceof String) {
				String sqlValue = (String) value;
				// 为 sql、type 等字符串字段添加 IF NOT EXISTS 保护
				String processedSql = wrapSqlWithIfExistsCheck(sqlValue);
				processedMap.put(key, processedSql);
			} else {
				// 其他类型字段保持不变
				processedMap.put(key, value);
			}
		}

		return processedMap;
	}

	/**
	 * 为 SQL 语句添加 IF NOT EXISTS 保护
	 * @param originalSql 原始SQL
	 * @return 添加保护后的SQL
	 */
	private String wrapSqlWithIfExistsCheck(String originalSql) {
		// The guard check avoids building the log message when info logging is off.
		if (LOG.isInfoEnabled()) {
			LOG.info("wrapSqlWithIfExistsCheck,originalSql:{}", originalSql);
		}

		// 按分号分割 SQL 语句，考虑到 DELETE 和 INSERT 的顺序
		// 由于是先delete后insert，eg: DELETE FROM ... WHERE FID IN (...);\nINSERT INTO ...
		// 所以DELETE 与 INSERT的条件去重复，for循环当前DELETE 和下一个INSERT是同一个表就用同一个IF,因为只会是当前DELETE和下一个INSERT执行，基本上符合逻辑了。
		String[] sqlLines = splitSqlStatements(originalSql);
		StringBuilder newSql = new StringBuilder();

		for (int i = 0; i < sqlLines.length; i++) {
			String line = sqlLines[i].trim();
			if (!line.isEmpty()) {
				// The semicolon removed by the split is added back, so each statement is written
				// terminated.
				String statement = line.endsWith(";") ? line : line + ";";

				if (line.toUpperCase().startsWith("DELETE")) {
					// 处理 DELETE 语句
					String remainingSql = line.substring("DELETE ".length());
					// 移除末尾的分号（如果存在）
					if (remainingSql.endsWith(";")) {
						remainingSql = remainingSql.substring(0, remainingSql.length() - 1);
					}
					// The guard line goes directly above the statement it belongs to, separated by
					// the wrap sequence.
					newSql.append("IF NOT EXISTS (SELECT 1 ").append(remainingSql).append(")").append(STR_WRAP);
					newSql.append(statement).append(STR_WRAP);

					// 查找下一个INSERT语句（可能跳过空行）
					int nextIndex = i + 1;
					// Looks ahead past blank pieces for the statement that follows this DELETE.
					// The same guard is reused only when that statement is an INSERT.
					while (nextIndex < sqlLines.length) {
						String nextLine = sqlLines[nextIndex].trim();
						if (nextLine.isEmpty()) {
							nextIndex++;
							continue;
						}

						if (nextLine.toUpperCase().startsWith("INSERT")) {
							// 找到INSERT语句，使用相同的WHERE条件添加IF NOT EXISTS
							newSql.append("IF NOT EXISTS (SELECT 1 ").append(remainingSql).append(")").append(STR_WRAP);
							String insertStatement = nextLine.endsWith(";") ? nextLine : nextLine + ";";
							newSql.append(insertStatement).append(STR_WRAP);
							// Advancing i to the INSERT's index stops the outer loop from writing
							// that INSERT a second time, unguarded.
							i = nextIndex; // 跳过已处理的INSERT语句
						}
						// When the next non-blank piece is not an INSERT the lookahead stops
						// without consuming it, and the outer loop handles that piece normally.
						break;
					}

				} else if (line.toUpperCase().startsWith("INSERT")) {
					// 单独的 INSERT 语句（没有前置的 DELETE）直接添加
					newSql.append(statement).append(STR_WRAP);
				} else {
					// 其他类型语句直接添加
					newSql.append(statement).append(STR_WRAP);
				}
			}
		}

		return newSql.toString();
	}

	private static String[] splitSqlStatements(String sql) {
		List<String> parts = new ArrayList<>();
		StringBuilder current = new StringBuilder();
		boolean inQuote = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				inQuote = !inQuote;
			}
			if (c == ';' && !inQuote) {
				parts.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		parts.add(current.toString());
		return parts.toArray(new String[0]);
	}

	/**
	 * Finds app cards on the selected pages: cards whose sourcewbschlayout is one of the ids and
	 * whose wbcontroltype equals the fixed constant. It gathers the app and app group ids listed
	 * in each card's cardscheme_tag JSON. Ids are not deduplicated; repeats only repeat values
	 * inside the IN list.
	 */
	private Map<String, List<String>> getWbAppInfoAndAppGroupIds(List<String> splitIds) {
		List<Long> ids = splitIds.stream().map(Long::parseLong).collect(Collectors.toList());
		QFilter idFilter = new QFilter("sourcewbschlayout", "in", ids);
		QFilter typeFilter = new QFilter("wbcontroltype", "=", 2147108261130810368L);
		DynamicObjectCollection queryColl = QueryServiceHelper.query("hrobs_wbcard", "id,cardscheme_tag", new QFilter[] { idFilter , typeFilter });

		List<String> appGroupIds = new ArrayList<>(10);
		List<String> appIds = new ArrayList<>(10);

		if (queryColl != null && !queryColl.isEmpty()) {
			queryColl.forEach(dynamicObject -> {
				String cardschemeTag = dynamicObject.getString("cardscheme_tag");
				if (StringUtils.isNotBlank(cardschemeTag)) {
					try {
						JSONObject jsonObject = JSONObject.parseObject(cardschemeTag);
						extractAppInfo(jsonObject, appGroupIds, appIds);
					} catch (Exception e) {
						// A card with unparseable JSON is logged and skipped, so one bad card does
						// not stop the export; its apps are simply not exported.
						LOG.warn("Failed to parse cardschemeTag JSON: " + cardschemeTag, e);
					}
				}
			});
		}
		Map<String, List<String>> result = new HashMap<>(2);
		result.put("appGroupIds", appGroupIds);
		result.put("appIds", appIds);

		return result;
	}

	/**
	 * Reads props.infoSettingGroup.appcardsSetter and stops silently at the first missing level.
	 * Within the array, null elements and blank appGroupId or id values are skipped, so the two
	 * lists can differ in length.
	 */
	private void extractAppInfo(JSONObject jsonObject, List<String> appGroupIds, List<String> appIds) {
		// 1.解析 props -> infoSettingGroup -> appcardsSetter 数组
		JSONObject props = jsonObject.getJSONObject("props");
		if (props == null) {
			return;
		}

		JSONObject infoSettingGroup = props.getJSONObject("infoSettingGroup");
		if (infoSettingGroup == null) {
			return;
		}

		JSONArray appcardsSetter = infoSettingGroup.getJSONArray("appcardsSetter");
		if (appcardsSetter == null) {
			return;
		}

		// 2.遍历 appcardsSetter 数组，提取 appGroupId 和 id
		for (int i = 0; i < appcardsSetter.size(); i++) {
			JSONObject appCard = appcardsSetter.getJSONObject(i);
			if (appCard != null) {
				String appGroupId = appCard.getString("appGroupId");
				String id = appCard.getString("id");

				if (StringUtils.isNotBlank(appGroupId)) {
					appGroupIds.add(appGroupId);
				}
				if (StringUtils.isNotBlank(id)) {
					appIds.add(id);
				}
			}
		}
	}

	/**
	 * splitIds is inserted into the query text by String.format, so it must already be a
	 * comma-separated list of numbers. Returned ids keep the query's row order and are joined
	 * straight into an IN list by the caller.
	 */
	private List<String> getFBindDataInfoIds(String dsMserviceInfoDbRouteKey, String splitIds) {
		String sql = "SELECT FBINDDATAINFOID FROM T_HROBS_DATASETCONFIG WHERE FID IN ( SELECT FDSCONFIGID FROM T_HROBS_WBDSCARDINFO WHERE FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s)))";
		String newSql = String.format(sql, splitIds);
		List<String> fBindDataInfoIds = new ArrayList<>();
		try (DataSet tHrobsDsmserviceinfo = DB.queryDataSet("t_hrobs_dsmserviceinfo", DBRoute.of(dsMserviceInfoDbRouteKey), newSql)) {
			while (tHrobsDsmserviceinfo.hasNext()) {
				Row row = tHrobsDsmserviceinfo.next();
				String fBindDataInfoId = row.getString("FBINDDATAINFOID");
				fBindDataInfoIds.add(fBindDataInfoId);
			}
		}
		return fBindDataInfoIds;
	}

	private String getExportFieldsList(String dbRouteKey, String tableName) {
		// Column names come from database metadata for the live table on the given route, not from
		// entity properties. The export therefore includes every physical column, uppercased and
		// comma-joined in metadata order.
		List<FieldInfo> fieldInfoList = DB.getFieldInfo(DBRoute.of(dbRouteKey), tableName);
		List<String> exportFieldsList = fieldInfoList.stream()
				.map(fieldInfo -> fieldInfo.getFieldName().toUpperCase())
				.collect(Collectors.toCollection(LinkedList::new));
		return String.join(",", exportFieldsList);
	}

	/**
	 * Describes one physical table to export: the owning workbench entity, the entity or property
	 * key it came from, its route, its columns and its WHERE template.
	 */
	static class WbPreSqlBO {

		/**
		 * 工作台数据实体的ID eg:hrobs_carddatasetconfig
		 */
		private String parentEntityId;

		/**
		 * 实体id
		 */
		private String entityId;

		/**
		 * 实体的db路由key
		 */
		private String dbRouteKey;

		/**
		 * 实体映射的数据库table name,大写
		 */
		private String tableName;

		/**
		 * 需要导出的fieldName, 多个以逗号隔开
		 */
		private String exportFields;

		/**
		 * 筛选条件的前缀,默认都是"FID IN (%s)"
		 */
		private String whereCondition;

		public WbPreSqlBO(String parentEntityId, String entityId, String dbRouteKey, String tableName, String exportFields) {
			this.parentEntityId = parentEntityId;
			this.entityId = entityId;
			this.dbRouteKey = dbRouteKey;
			this.tableName = tableName;
			this.exportFields = exportFields;
			this.whereCondition = this.getWhereConditionPrefix(tableName);
		}

		/**
		 * Every template has exactly one %s, because the caller formats it with one id list.
		 * Example: for T_HROBS_WBCARD and ids 1001,1002 the result is FID IN (SELECT FWBCARDID
		 * FROM T_HROBS_WBCARDENTRY WHERE FID IN (1001,1002)). The _L tables add FLOCALEID='zh_CN',
		 * so only that locale's rows are exported.
		 */
		private String getWhereConditionPrefix(String tableName) {
			String whereCondition = "";
			switch (tableName) {
				case "T_HROBS_WBPAGESET":
				case "T_HROBS_WBPAGEENGINE":
				case "T_HROBS_WBCARDENTRY":
				case "T_HROBS_WBPAGEPICENTRY":
					whereCondition = "FID IN (%s)";
					break;
				case "T_HROBS_WBPAGESET_L":
				case "T_HROBS_WBPAGEENGINE_L":
					whereCondition = "FID IN (%s) AND FLOCALEID='zh_CN'";
					break;
				case "T_HROBS_WBPAGEENGINEHIS":
				case "T_HROBS_WBCARDENTRYHIS":
					// History rows are matched through FBOID, so every history version of the
					// selected pages is included.
					whereCondition = "FID IN (SELECT FID FROM T_HROBS_WBPAGEENGINEHIS WHERE FBOID IN (%s))";
					break;
				case "T_HROBS_WBPAGEENGINEHIS_L":
					whereCondition = "FID IN (SELECT FID FROM T_HROBS_WBPAGEENGINEHIS WHERE FBOID IN (%s)) AND FLOCALEID='zh_CN'";
					break;
				case "T_HROBS_WBCARD":
				case "T_HROBS_WBAPPCARDINFO":
				case "T_HROBS_WBDSCARDINFO":
				case "T_HROBS_WBIMGCARDINFO":
					whereCondition = "FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s))";
					break;
				case "T_HROBS_WBCARD_L":
					whereCondition = "FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s)) AND FLOCALEID='zh_CN'";
					break;
				case "T_HROBS_DSMSERVICEINFO":
					whereCondition = "FID IN (%s)";
					break;
				case "T_HROBS_DSMSERVICEINFO_L":
				case "T_HROBS_WBAPPINFO_L":
				case "T_HROBS_WBAPPGROUP_L":
					whereCondition = "FID IN (%s) AND FLOCALEID='zh_CN'";
					break;
				case "T_HROBS_DATASETCONFIG":
					whereCondition = "FID IN (SELECT FDSCONFIGID FROM T_HROBS_WBDSCARDINFO WHERE FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s)))";
					break;
				case "T_HROBS_DATASETCONFIG_L":
					whereCondition = "FID IN (SELECT FDSCONFIGID FROM T_HROBS_WBDSCARDINFO WHERE FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s))) AND FLOCALEID='zh_CN'";
					break;
				case "T_HROBS_DSGROUPENTRY":
				case "T_HROBS_DSSTATISTICENTRY":
				case "T_HROBS_DSPARAMENTRY":
				case "T_HROBS_DSAUTHENTRY":
					whereCondition = "FID IN (SELECT FDSCONFIGID FROM T_HROBS_WBDSCARDINFO WHERE FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s)))";
					break;
				case "T_HROBS_DSGROUPENTRY_L":
				case "T_HROBS_DSSTATISTICENTRY_L":
				case "T_HROBS_DSPARAMENTRY_L":
				case "T_HROBS_DSAUTHENTRY_L":
					// Each _L entry table is matched through the entry ids of its own entry table.
					whereCondition = "FENTRYID IN (SELECT FENTRYID FROM " + tableName.substring(0, tableName.length() - 2) + " WHERE FID IN (SELECT FDSCONFIGID FROM T_HROBS_WBDSCARDINFO WHERE FID IN (SELECT FWBCARDID FROM T_HROBS_WBCARDENTRY WHERE FID IN (%s)))) AND FLOCALEID='zh_CN'";
					break;
				// 应用信息和应用分组
				case "T_HROBS_WBAPPINFO":
				case "T_HROBS_WBAPPCONFIG":
				case "T_HROBS_WBAPPGROUP":
				case "T_HROBS_GROUPBELONGPORTAL":
					whereCondition = "FID IN (%s)";
					break;
				default:
					// 基础资料或其它
					whereCondition = "FID IN (%s)";
			}
			return whereCondition;
		}

		public String getParentEntityId() {
			return parentEntityId;
		}

		public void setParentEntityId(String parentEntityId) {
			this.parentEntityId = parentEntityId;
		}

		public String getEntityId() {
			return entityId;
		}

		public void setEntityId(String entityId) {
			this.entityId = entityId;
		}

		public String getDbRouteKey() {
			return dbRouteKey;
		}

		public void setDbRouteKey(String dbRouteKey) {
			this.dbRouteKey = dbRouteKey;
		}

		public String getTableName() {
			return tableName;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public String getExportFields() {
			return exportFields;
		}

		public void setExportFields(String exportFields) {
			this.exportFields = exportFields;
		}

		public String getWhereCondition() {
			return whereCondition;
		}

		public void setWhereCondition(String whereCondition) {
			this.whereCondition = whereCondition;
		}
	}


	/**
	 * Sends each XML file as a separate download rather than inside a zip. Any failure during one
	 * file is rethrown as a download failure, which stops the remaining files.
	 */
	protected void exportXmlFile(AbstractListPlugin listPlugIn, List<Map<String, StringWriter>> xmlFileList) {

		for (Map<String, StringWriter> longTextDataFile : xmlFileList) {
			for (Map.Entry<String, StringWriter> entry : longTextDataFile.entrySet()) {
				StringWriter sw = entry.getValue();
				byte[] xmlByteArray = sw.toString().getBytes(StandardCharsets.UTF_8);
				try {
					try (InputStream inputStream = new ByteArrayInputStream(xmlByteArray)) {
						String fileName = getXmlFileName(entry);
						this.exportFile(listPlugIn, inputStream, fileName);
					}
				} catch (Exception e) {
					throw new KDException(e, BosErrorCode.downloadFailed, String.format("KSQLExpPlugin error:%s.", e.getMessage()));
				}
			}
		}
	}

	private String getXmlFileName(Map.Entry<String, StringWriter> entry) {
		String curDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String xmlFileName = entry.getKey();
		// The key must contain a dot; everything from the last dot onward is replaced. For
		// example, data.xml becomes data_ followed by a yyyyMMddHHmmss stamp and .xml.
		xmlFileName = xmlFileName.substring(0, xmlFileName.lastIndexOf('.')) + "_" + curDate + ".xml";
		return xmlFileName;
	}

	private void exportFile(AbstractListPlugin listPlugIn, InputStream ins, String sqlFileName) {
		// The stream's content goes to the temporary file cache, and the returned URL is opened in
		// the plugin's view to start the browser download.
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(sqlFileName, ins, 5000);
		listPlugIn.getView().openUrl(url);
	}

}
