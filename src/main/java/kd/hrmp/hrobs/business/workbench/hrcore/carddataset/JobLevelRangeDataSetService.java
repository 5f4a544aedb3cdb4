/*
 * Builds an HR workbench card data set that counts currently hired employees by job level.
 * getDesignConfig declares the card's dimension, statistic, filters and admin-org permission keys,
 * and getData answers requests using those same keys. Both data paths build one SQL statement with
 * buildQuerySql and run it through queryJobLevelDataSet. They group the rows by job level ID and
 * keep only levels found in queryJobLevelDyMap. With no dimension the result is a single total;
 * with a dimension it is one paged row per level. A StopWatch passed down from getData times each
 * step for the logs.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetBaseData;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;

public class JobLevelRangeDataSetService extends AbstractHrDsDataService {

	/**
	 * Lazy holder: the JVM creates INSTANCE only when getInstance first touches this class, and
	 * class initialisation makes that creation happen once.
	 */
	private static class InstanceHolder {
		private static final JobLevelRangeDataSetService INSTANCE = new JobLevelRangeDataSetService();
	}

	private static final Log LOG = LogFactory.getLog(JobLevelRangeDataSetService.class);

	public static JobLevelRangeDataSetService getInstance() {
		return JobLevelRangeDataSetService.InstanceHolder.INSTANCE;
	}

	/**
	 * The keys declared here ("jobLevelRange", "jobLevelCount", "adminorg", "laborreltype") are
	 * the exact strings that getData, buildQuerySql and buildCardDataSetResult look up, so
	 * renaming one here without the others silently drops that value or filter.
	 */
	@Override
	public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
		CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder.init()

				.addBasedataDimension("jobLevelRange",
						ResManager.getLocaleString("职级", "JobLevelRangeDataSetService_0", "hrmp-hrobs-business"),
						"hbjm_joblevelhr")
				.addNumberStatistic("jobLevelCount", ResManager
						.getLocaleString("职级分布人数", "JobLevelRangeDataSetService_1", "hrmp-hrobs-business"))
				.addAdminOrgFilterParam("adminorg",
						ResManager.getLocaleString("行政组织", "JobLevelRangeDataSetService_2", "hrmp-hrobs-business"), true)
				.addBasedataFilterParam("laborreltype", ResManager
						.getLocaleString("用工关系类型", "JobLevelRangeDataSetService_3", "hrmp-hrobs-business"),
						"hbss_laborreltype")
				.addAdminOrgAuth("adminorg",
						ResManager.getLocaleString("行政组织", "JobLevelRangeDataSetService_2", "hrmp-hrobs-business"))

				.build();
		return CardDataSetApiResult.success(cardDataSetConfig);
	}

	/**
	 * Any exception is logged and rethrown unchanged, and the finally block always logs the total
	 * elapsed time, even on failure.
	 */
	@Override
	public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
		LOG.info("JobLevelRangeDataSetService#getData start... ");
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		try {
			List<CardDataSetDimensionBO> dimensionKeyList = cardDataSetReq.getDimensionKeyList();
			// 维度为空，返回职级总人数
			if (dimensionKeyList.isEmpty()) {
				return getDataToJobLevelCount(cardDataSetReq, stopWatch);				
			}
			// 维度不为空，返回职级各自分布人数
			return getDateToJobLevelRange(cardDataSetReq, stopWatch);

		} catch (Exception exception) {
			LOG.error(exception);
			throw exception;
		} finally {
			LOG.info("JobLevelRangeDataSetService#getData end... use time:{} ms. ", stopWatch.getTime());
		}
	}

	private CardDataSetApiResult getDataToJobLevelCount(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {
		StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
		String sql = sqlBuilder.toString();
		LOG.info("JobLevelRangeDataSetService#getData sql:{} ", sql);
		int count = 0;
		// The DataSet is closed by try-with-resources. The grouped DataSet below is closed
		// separately in its own try.
		try (DataSet jobLevelDataSet = queryJobLevelDataSet(sql)) {
			Map<Object, DynamicObject> joblevelDyMap = queryJobLevelDyMap();
			stopWatch.split();
			LOG.info("JobLevelRangeDataSetService#getData loadFromCache joblevelhrDyMap.size{} use time:{} ms. ",
					joblevelDyMap.size(), stopWatch.getSplitTime());
			// 按照职级ID分组求数量
			try (DataSet jobLevelDataSetGroup = jobLevelDataSet.groupBy(new String[] { "fjoblevelid" }).count()
					.finish()) {
				stopWatch.split();
				LOG.info("JobLevelRangeDataSetService#getData queryDataSet group  use time:{} ms. ",
						stopWatch.getSplitTime());
				// Grouped rows whose level ID has no current, active entry in joblevelDyMap are
				// skipped, so the total can be lower than the raw row count. For example, groups
				// of 5 and 3 where only the first level is active give count 5.
				for (Row jobLevelRangeRow : jobLevelDataSetGroup) {
					long jobLevelId = jobLevelRangeRow.getLong("fjoblevelid");
					DynamicObject joblevelDy = joblevelDyMap.get(jobLevelId);
					if (joblevelDy == null) {
						continue;
					}
					count += jobLevelRangeRow.getInteger("count");
				}
			}
		}
		stopWatch.split();
		LOG.info("JobLevelRangeDataSetService#getData queryJobLevelCount end.  use time:{} ms. ",
				stopWatch.getSplitTime());
		CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
		List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
		// Holds one value for each requested statistic whose key is "jobLevelCount". An empty
		// statistics list still yields one empty body row.
		List<Object> dataBody = new ArrayList<>(2);
		for (CardDataSetStatisticBO cardDataSetStatisticBO : statisticList) {
			String key = cardDataSetStatisticBO.getKey();
			if (StringUtils.equals(key, "jobLevelCount")) {
				dataBody.add(count);
			}
		}
		cardDataSetResult.addDataBody(dataBody);
		cardDataSetResult.setPageNum(cardDataSetReq.getPageNum());
		cardDataSetResult.setPageSize(cardDataSetReq.getPageSize());
		// Always one body row here, so total is 1.
		cardDataSetResult.setTotal(cardDataSetResult.getDataBodyList().size());
		return CardDataSetApiResult.success(cardDataSetResult);
	}

	@SuppressWarnings("DuplicatedCode")
	private StringBuilder buildQuerySql(CardDataSetReq cardDataSetReq) {
		StringBuilder sqlBuilder = new StringBuilder(
				// 员工职级
				"select l.fid,l.fjoblevelid \n" +
				//经历表
						"from t_hrpi_empjobrel l \n" +
						//职级
						"inner join t_hbjm_joblevel j on l.fjoblevelid = j.fid \n");
		// Only the current record of each employee's job relation is counted.
		StringBuilder whereBuilder =new StringBuilder( "where l.fiscurrentdata ='1' \n");
		Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
		Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();
		// 任职雇佣

		sqlBuilder.append("inner join t_hrpi_empentrel a on l.femployeeid = a.femployeeid and a.fishired='1' and a.fiscurrentdata='1' \n");
		// 用工关系类型
		if (filterMap != null && filterMap.get("laborreltype") != null) {
			QFilter laborreltypeParamFilter = filterMap.get("laborreltype");
			// Reuses the caller's operator and value but rebinds them to the hire relation's labor
			// relation type column a.flaborreltypeid.
			whereBuilder.append(" and ").append(new QFilter("a.flaborreltypeid", laborreltypeParamFilter.getCP(), laborreltypeParamFilter.getValue()));
		}
		//任职部门
		Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
		if (adminOrgFilterBOMap != null && adminOrgFilterBOMap.get("adminorg") != null) {
			CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
			List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
			// Takes this branch only when children are included and structure numbers are present.
			// Otherwise it falls through to the ID-based branch, even if children were requested.
			if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
				//分配部门
				sqlBuilder.append("inner join t_hrpi_empposorgrel p on l.femployeeid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' ");
				sqlBuilder.append("inner join t_haos_adminorg porg on p.fadminorgid = porg.fid and porg.fiscurrentversion = '1' ");
				// An org counts as inside the filter when its structure long number starts with a
				// selected org's long number. That match covers the selected org itself and every
				// descendant beneath it in the structure.
				whereBuilder.append(" and exists (select 1 from t_haos_adminorg permorg where porg.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
				whereBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", "in", adminOrgStructNumberList));
				whereBuilder.append(") ");
			}
			else  {
				// Joins the employee's latest, undeleted position-org record without the admin org
				// table, because matching is done on the org ID alone.
				sqlBuilder.append("inner join t_hrpi_empposorgrel p on l.femployeeid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' \n");
				List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
				if (!adminOrgIdList.isEmpty()) {
					// The ID list is appended to the join's ON condition, not to the WHERE clause.
					// An empty list adds no restriction beyond the join itself.
					sqlBuilder.append(" and ").append(new QFilter("p.fadminorgid", "in", adminOrgIdList));
				}
			}
		}
		// 权限
		if (permissionfilterMap != null && permissionfilterMap.get("adminorg") != null) {
			if (adminOrgFilterBOMap == null || adminOrgFilterBOMap.get("adminorg") == null) {
				sqlBuilder.append("inner join t_hrpi_empposorgrel p on l.femployeeid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' \n");
			}
			QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
			// The permission filter's operator and value are applied to the position record's
			// admin org ID p.fadminorgid.
			whereBuilder.append(" and ").append(new QFilter("p.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
		}
		return sqlBuilder.append(whereBuilder);
	}

	/**
	 * Produces the dimension view: each level with its head count, then the requested page of
	 * those rows.
	 */
	private CardDataSetApiResult getDateToJobLevelRange(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {
		StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
		String sql = sqlBuilder.toString();
		LOG.info("JobLevelRangeDataSetService#getData sql:{} ", sql);
		List<JobLevelRangeEntity> rangeCountEntity = doRange(sql, stopWatch);
		stopWatch.split();
		LOG.info("JobLevelRangeDataSetService#getData range end.  use time:{} ms. ", stopWatch.getSplitTime());
		CardDataSetResult cardDataSetResult = buildCardDataSetResult(cardDataSetReq, rangeCountEntity);
		return CardDataSetApiResult.success(cardDataSetResult);
	}

	/**
	 * Returns each name that occurs more than once in the given job levels. The set add returns
	 * false on a repeat, which marks that name as a duplicate.
	 */
	private Set<String> getJoblevelNameDuplicateSet(Collection<DynamicObject> list) {
		Set<String> seen = new HashSet<>(16);
		Set<String> duplicates = new HashSet<>(16);
		for (DynamicObject element : list) {
            String name = element.getString("name");
            if (!seen.add(name)) {
                duplicates.add(name);
            }
        }
		return duplicates;
	}

	private List<JobLevelRangeEntity> doRange(String sql, StopWatch stopWatch) {
		List<JobLevelRangeEntity> jobLevelRangeEntityList = new ArrayList<>(10);
		// Same query and grouping as getDataToJobLevelCount, but keeps one entity per level
		// instead of summing.
		try (DataSet jobLevelDataSet = queryJobLevelDataSet(sql)) {
			Map<Object, DynamicObject> joblevelDyMap = queryJobLevelDyMap();
			Set<String> joblevelNameDuplicateSet =  getJoblevelNameDuplicateSet(joblevelDyMap.values());
			stopWatch.split();
			LOG.info(
					"JobLevelRangeDataSetService#getData loadFromCache joblevelDyMap.size{}, duplicateSize:{}, use time:{} ms. ",
					joblevelDyMap.size(), joblevelNameDuplicateSet.size(), stopWatch.getSplitTime());
			// 按照职级ID分组求数量
			try (DataSet jobLevelDataSetGroup = jobLevelDataSet.groupBy(new String[] { "fjoblevelid" }).count()
					.finish()) {
				stopWatch.split();
				LOG.info("JobLevelRangeDataSetService#getData queryDataSet group  use time:{} ms. ",
						stopWatch.getSplitTime());
				for (Row jobLevelRangeRow : jobLevelDataSetGroup) {
					long jobLevelId = jobLevelRangeRow.getLong("fjoblevelid");
					DynamicObject joblevelDy = joblevelDyMap.get(jobLevelId);
					if (joblevelDy == null) {
						continue;
					}
					String jobLevelName = joblevelDy.getString("name");
					// 重名职级以编码区分
					if (joblevelNameDuplicateSet.contains(jobLevelName)) {
						jobLevelName += "(" + joblevelDy.getString("number") + ")";
					}
					Object jobLevelCount = jobLevelRangeRow.get("count");
					// A missing count is treated as 0. The value is then parsed from its string
					// form into an int.
					jobLevelCount = jobLevelCount == null ? 0 : jobLevelCount;
					jobLevelRangeEntityList.add(
							new JobLevelRangeEntity(jobLevelId, jobLevelName, Integer.parseInt(jobLevelCount.toString())));
				}
			}
		}
		return jobLevelRangeEntityList;
	}

	/**
	 * Loads only current-version job levels whose datastatus is "1", keyed by id. If an id appears
	 * twice, the merge function keeps the later object.
	 */
	public Map<Object, DynamicObject> queryJobLevelDyMap() {
		DynamicObjectCollection joblevelDyColl = QueryServiceHelper.query("hbjm_joblevelhr", "id,number,name", new QFilter[] {
						new QFilter("iscurrentversion", "=", "1"),
						new QFilter("datastatus", "=", "1")
				});
		Map<Object, DynamicObject> joblevelDyMap = joblevelDyColl.stream()
				.collect(Collectors.toMap(dy -> dy.get("id"), dy -> dy, (oldValue, newValue) -> newValue));
		return joblevelDyMap;
	}


	/**
	 * Pages the full entity list with a 1-based pageNum. For pageNum 2, pageSize 10 and 15
	 * entities, the loop covers indexes 10 to 14 (end = min(20, 15)). A start at or past total
	 * gives an empty page.
	 */
	private CardDataSetResult buildCardDataSetResult(CardDataSetReq cardDataSetReq,
			List<JobLevelRangeEntity> rangeCountEntity) {
		CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
		List<CardDataSetDimensionBO> dimensionList = cardDataSetReq.getDimensionKeyList();
		List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
		int total = rangeCountEntity.size();

		int size = Math.min(cardDataSetReq.getPageNum() * cardDataSetReq.getPageSize(), total);
		for (int i = (cardDataSetReq.getPageNum() - 1) * cardDataSetReq.getPageSize(); i < size; i++) {
			JobLevelRangeEntity entity = rangeCountEntity.get(i);
			List<Object> dataBody = new ArrayList<>(2);
			// Each body row holds the level's ID and display name for the "jobLevelRange"
			// dimension, followed by its count for "jobLevelCount".
			for (CardDataSetDimensionBO cardDataSetDimensionBO : dimensionList) {
				String key = cardDataSetDimensionBO.getKey();
				if (StringUtils.equals(key, "jobLevelRange")) {
					dataBody.add(new CardDataSetBaseData(entity.getJobLevelId(), entity.getRangeName()));
				}
			}
			for (CardDataSetStatisticBO cardDataSetStatisticBO : statisticList) {
				String key = cardDataSetStatisticBO.getKey();
				if (StringUtils.equals(key, "jobLevelCount")) {
					dataBody.add(entity.getCount());
				}
			}
			cardDataSetResult.addDataBody(dataBody);
		}
		// total is the number of levels before paging, not the size of the returned page.
		cardDataSetResult.setTotal(total);
		return cardDataSetResult;
	}

	/**
	 * Runs the raw SQL on the "hr" route. Callers own the returned DataSet and must close it,
	 * which both callers do with try-with-resources.
	 */
	private DataSet queryJobLevelDataSet(String sql) {
		return DB.queryDataSet("JobLevelRangeDataSetService_queryJobLevel", DBRoute.of("hr"), sql);
	}

	/**
	 * One grouped result per job level. rangeName may carry a "(number)" suffix when the level's
	 * name is shared.
	 */
	private static class JobLevelRangeEntity {

		long jobLevelId;

		String rangeName;

		int count;

		public JobLevelRangeEntity(long jobLevelId, String rangeName, int count) {
			this.jobLevelId = jobLevelId;
			this.rangeName = rangeName;
			this.count = count;
		}

		public long getJobLevelId() {
			return jobLevelId;
		}

		public String getRangeName() {
			return rangeName;
		}

		public int getCount() {
			return count;
		}

	}

}
