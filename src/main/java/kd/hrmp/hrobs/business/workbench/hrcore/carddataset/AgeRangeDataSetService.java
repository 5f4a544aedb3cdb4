/*
 * Serves an HR workbench card that counts employees by age band. getDesignConfig declares the
 * card's dimension, statistic, filters and admin-org authorization. getData returns a single total
 * when no dimension is requested, and otherwise one count per configured age band. Both paths
 * share buildQuerySql, which builds a native SQL query over current hired employees, narrowed by
 * labor relation type, an admin-org parameter and an admin-org permission filter. Band counts run
 * as separate queries submitted to an HR thread executor, and their futures are only awaited while
 * the result rows are built.
 */
package kd.hrmp.hrobs.business.workbench.hrcore.carddataset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.algo.DataSet;
import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.workbench.hr.carddataset.AbstractHrDsDataService;
import kd.hr.hbp.business.workbench.hr.carddataset.builder.HRCardDataSetConfigBuilder;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetAdminOrgFilterBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetDimensionBO;
import kd.hr.hbp.common.workbench.engine.carddataset.bo.CardDataSetStatisticBO;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetApiResult;
import kd.hr.hbp.common.workbench.engine.carddataset.model.CardDataSetReq;
import kd.hr.hbp.common.workbench.engine.carddataset.model.config.CardDataSetConfig;
import kd.hr.hbp.common.workbench.engine.carddataset.model.data.CardDataSetResult;
import kd.hrmp.hrobs.business.workbench.engine.service.impl.AgeRangeDomainServiceImpl;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;

/**
 * @Description 年龄分布卡片
 **/
public class AgeRangeDataSetService extends AbstractHrDsDataService {

	/**
	 * Shared with the nested AgeRangeEntity, which logs failed count lookups through it.
	 */
	private final static Log LOG = LogFactory.getLog(AgeRangeDataSetService.class);

	/**
	 * Holder idiom: the singleton is created on the first getInstance call, and JVM class
	 * initialisation makes that creation thread-safe.
	 */
	private static class InstanceHolder {
		private static final AgeRangeDataSetService INSTANCE =
				new AgeRangeDataSetService();
	}

	public static AgeRangeDataSetService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public CardDataSetApiResult getDesignConfig(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
		// The keys declared here ("ageRange", "ageCount", "adminorg", "laborreltype") are the same
		// literals that getData and buildQuerySql look up in the request, so renaming one here
		// needs the same change there.
		CardDataSetConfig cardDataSetConfig = HRCardDataSetConfigBuilder.init()
				.addStringDimension("ageRange", ResManager.getLocaleString("年龄分段", "AgeRangeDataSetService_0", "hrmp-hrobs-business"))
				.addNumberStatistic("ageCount", ResManager.getLocaleString("年龄人数", "AgeRangeDataSetService_1", "hrmp-hrobs-business"))
				.addAdminOrgFilterParam("adminorg", ResManager.getLocaleString("行政组织", "AgeRangeDataSetService_2", "hrmp-hrobs-business"), true)
				.addBasedataFilterParam("laborreltype", ResManager.getLocaleString("用工关系类型", "AgeRangeDataSetService_3", "hrmp-hrobs-business"), "hbss_laborreltype")
				.addAdminOrgAuth("adminorg", ResManager.getLocaleString("行政组织", "AgeRangeDataSetService_2", "hrmp-hrobs-business"))
				.build();
		return CardDataSetApiResult.success(cardDataSetConfig);
	}

	@Override
	public CardDataSetApiResult getData(Long cardDataSetId, CardDataSetReq cardDataSetReq) {
		LOG.info("AgeRangeDataSetService#getData start... ");
		// The stopwatch is passed to the helper methods, which call split to log query time; the
		// finally block stops it and logs the total even when an exception escapes.
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		try {
			List<CardDataSetDimensionBO> dimensionKeyList = cardDataSetReq.getDimensionKeyList();
			// An empty dimension list means the card wants only a headline number; any dimension
			// switches to the per-band breakdown.
			if (dimensionKeyList.isEmpty()) {
				return getDataToAgeCount(cardDataSetReq, stopWatch);
			} else {
				return getDateToAgeRange(cardDataSetReq, stopWatch);
			}
		} catch (Exception exception) {
			LOG.error(exception);
			throw exception;
		} finally {
			stopWatch.stop();
			LOG.info("AgeRangeDataSetService#getData end... use time:{} ms. ", stopWatch.getTime());
		}
	}

	private StringBuilder buildQuerySql(CardDataSetReq cardDataSetReq) {
		// 员工标准SQL
		StringBuilder sqlBuilder = new StringBuilder("select e.fid from t_hrpi_employee e \n");
		// The WHERE text is kept apart so that joins can keep being appended to sqlBuilder in any
		// order, with the conditions attached once at the end.
		StringBuilder whereBuilder = new StringBuilder("where e.fdatastatus='1' and e.fiscurrentversion ='1' and e.fisdeleted ='0' \n");
		// 参数过滤
		Map<String, QFilter> filterMap = cardDataSetReq.getFilter();
		// 权限过滤
		Map<String, QFilter> permissionfilterMap = cardDataSetReq.getPermissionFilter();

		// 雇佣任职记录
		sqlBuilder.append("inner join t_hrpi_empentrel a on e.fid = a.femployeeid and a.fishired='1' and a.fiscurrentdata='1' \n");

		// 2.1.用工关系类型
		if (filterMap != null &&
				filterMap.get("laborreltype") != null) {
			QFilter laborreltypeParamFilter = filterMap.get("laborreltype");
			// Reuses the request's operator and value but points the condition at
			// a.flaborreltypeid, the column of the join alias; the QFilter's string form is
			// appended as SQL.
			whereBuilder.append(" and ").append(new QFilter("a.flaborreltypeid", laborreltypeParamFilter.getCP(), laborreltypeParamFilter.getValue()));
		}

		// 行政人事子集
		// 2.2.行政组织参数过滤
		Map<String, CardDataSetAdminOrgFilterBO> adminOrgFilterBOMap = cardDataSetReq.getAdminOrgFilterMap();
		if (adminOrgFilterBOMap != null &&
				adminOrgFilterBOMap.get("adminorg") != null) {
			// 有包含下级参数
			CardDataSetAdminOrgFilterBO cardDataSetAdminOrgFilterBO = adminOrgFilterBOMap.get("adminorg");
			List<String> adminOrgStructNumberList = cardDataSetAdminOrgFilterBO.getAdminOrgStructNumberList();
			// A selected struct number N matches every org whose long number starts with N,
			// including N itself, through the LIKE prefix test inside EXISTS. With no struct
			// numbers, it falls back to the plain join below.
			if (cardDataSetAdminOrgFilterBO.isIncludeChildren() && !adminOrgStructNumberList.isEmpty()) {
				sqlBuilder.append("inner join (\n");
				sqlBuilder.append("    select orgrelsub.* from (select rel.*, org.fstructlongnumber fstructlongnumber\n" +
						"                        from t_hrpi_empposorgrel rel\n" +
						"                                 inner join t_haos_adminorg org\n" +
						"                                            on rel.fadminorgid = org.fid and org.fiscurrentversion = '1') orgrelsub\n" +
						"        where exists (select 1 from t_haos_adminorg permorg where orgrelsub.fstructlongnumber LIKE CONCAT(permorg.fstructlongnumber, '%') ");
				// 放行政组织
				sqlBuilder.append(" and ").append(new QFilter("permorg.fstructlongnumber", "in", adminOrgStructNumberList));
				// Closes the EXISTS and the derived table, exposing it as alias p with the same
				// latest-record conditions as the plain join.
				sqlBuilder.append(")) p on e.fid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1'\n");
			} else {
				// 行政人事子集
				sqlBuilder.append("inner join t_hrpi_empposorgrel p on e.fid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' \n");
				// 1.2.行政组织过滤
				List<Long> adminOrgIdList = cardDataSetAdminOrgFilterBO.getAdminOrgIdList();
				// This condition goes into the join's ON clause, not the WHERE. An empty id list
				// leaves the join unrestricted.
				if (!adminOrgIdList.isEmpty()) {
					sqlBuilder.append(" and ").append(new QFilter("p.fadminorgid", "in", adminOrgIdList));
				}
			}
		}

		if (permissionfilterMap != null &&
				permissionfilterMap.get("adminorg") != null) {
			// The permission condition needs alias p. Both parameter branches already join p, so
			// it is joined here only when no admin-org parameter was given, which avoids a
			// duplicate alias.
			if (adminOrgFilterBOMap == null || adminOrgFilterBOMap.get("adminorg") == null) {
				sqlBuilder.append("inner join t_hrpi_empposorgrel p on e.fid = p.femployeeid and p.fisdeleted='0' and p.fismaxtimeseqrecord ='1' and p.fisseqlatestrecord='1' \n");
			}
			QFilter adminorgPermFilter = permissionfilterMap.get("adminorg");
			// Permission is enforced in the WHERE on p.fadminorgid with the filter's own operator
			// and value, on top of any parameter restriction.
			whereBuilder.append(" and ").append(new QFilter("p.fadminorgid", adminorgPermFilter.getCP(), adminorgPermFilter.getValue()));
		}

		// 拼接WHERE条件
		return sqlBuilder.append(whereBuilder);
	}

	/**
	 * Runs the filtered query once with no age condition, so the count covers every age.
	 */
	private CardDataSetApiResult getDataToAgeCount(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {
		StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
		String sql = sqlBuilder.toString();
		LOG.info("AgeRangeDataSetService#getData sql:{} ", sql);
		// 查询人数
		int count = queryEmployeeForAge(sql);
		stopWatch.split();
		LOG.info("AgeRangeDataSetService#getData queryEmployeeForAge end. " +
				" use time:{} ms. ", stopWatch.getSplitTime());
		CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
		List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
		// 卡片只需要返回一条数据
		List<Object> dataBody = new ArrayList<>(2);
		for (CardDataSetStatisticBO cardDataSetStatisticBO : statisticList) {
			String key = cardDataSetStatisticBO.getKey();
			if (StringUtils.equals(key, "ageCount")) {
				dataBody.add(count);
			}
		}
		cardDataSetResult.addDataBody(dataBody);
		cardDataSetResult.setPageNum(cardDataSetReq.getPageNum());
		cardDataSetResult.setPageSize(cardDataSetReq.getPageSize());
		// One row is always added, so the total is 1 here.
		cardDataSetResult.setTotal(cardDataSetResult.getDataBodyList().size());
		return CardDataSetApiResult.success(cardDataSetResult);
	}

	private CardDataSetApiResult getDateToAgeRange(CardDataSetReq cardDataSetReq, StopWatch stopWatch) {
		DynamicObject rangeDy = AgeRangeDomainServiceImpl.getInstance().queryDefaultRange();
		if (rangeDy == null) {
			// 说明该租户没有创建年龄区间
			return CardDataSetApiResult.success(new CardDataSetResult());
		}
		StringBuilder sqlBuilder = buildQuerySql(cardDataSetReq);
		// Each entry carries rangename, startage and endage, which doRange reads.
		DynamicObjectCollection entryentity = rangeDy.getDynamicObjectCollection("entryentity");
		// 按年龄区间并行统计人数
		List<AgeRangeEntity> rangeCountEntity = doRange(entryentity, sqlBuilder.toString(), cardDataSetReq);
		stopWatch.split();
		LOG.info("AgeRangeDataSetService#getData doRange end. " +
				" use time:{} ms. ", stopWatch.getSplitTime());
		// The total passed is the number of all bands, not of the page, so the client can page
		// through them.
		CardDataSetResult cardDataSetResult = buildCardDataSetResult(cardDataSetReq, rangeCountEntity, entryentity.size());
		return CardDataSetApiResult.success(cardDataSetResult);
	}

	/**
	 * Row values follow the request order: dimension values first, then statistics. Each getCount
	 * call blocks on that band's future, so this loop is where the parallel queries are awaited
	 * and where their failures surface as IllegalStateException.
	 */
	private CardDataSetResult buildCardDataSetResult(CardDataSetReq cardDataSetReq, List<AgeRangeEntity> rangeCountEntity,int total) {
		CardDataSetResult cardDataSetResult = new CardDataSetResult(cardDataSetReq);
		List<CardDataSetDimensionBO> dimensionList = cardDataSetReq.getDimensionKeyList();
		List<CardDataSetStatisticBO> statisticList = cardDataSetReq.getStatisticsKeyList();
		for (AgeRangeEntity entity : rangeCountEntity) {
			List<Object> dataBody = new ArrayList<>(2);
			for (CardDataSetDimensionBO cardDataSetDimensionBO : dimensionList) {
				String key = cardDataSetDimensionBO.getKey();
				if (StringUtils.equals(key, "ageRange")) {
					dataBody.add(entity.getRangeName());

				}
			}
			for (CardDataSetStatisticBO cardDataSetStatisticBO : statisticList) {
				String key = cardDataSetStatisticBO.getKey();
				if (StringUtils.equals(key, "ageCount")) {
					dataBody.add(entity.getCount());
				}
			}
			cardDataSetResult.addDataBody(dataBody);
		}
		cardDataSetResult.setTotal(total);
		return cardDataSetResult;
	}

	private List<AgeRangeEntity> doRange(DynamicObjectCollection entryentity, String sqlBuilder, CardDataSetReq cardDataSetReq) {
		List<AgeRangeEntity> ageRangeEntityList = new ArrayList<>(entryentity.size());
		IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CARDDATASET_AGERANGE_TASKTYPE.getTaskType();
		RequestContext requestContext = RequestContext.get();
		OperationContext operationContext = OperationContext.get();
		// 分页
		int total = entryentity.size();
		// Example: pageNum 2, pageSize 3, 8 bands gives indexes 3 to 5 (end min(6,8)=6); pageNum 3
		// gives 6 to 7 (end min(9,8)=8). A start at or past the total runs no iterations and
		// returns an empty list.
		int size = Math.min(cardDataSetReq.getPageNum() * cardDataSetReq.getPageSize(), total);
		for (int i = (cardDataSetReq.getPageNum() - 1) * cardDataSetReq.getPageSize(); i < size; i++) {
			DynamicObject entry = (DynamicObject) entryentity.get(i);
			String rangename = "";
			ILocaleString rangenameLocaleString = entry.getLocaleString("rangename");
			// The current-language value is used, with a fallback to the "GLang" entry when it is
			// empty. The name stays "" when the entry has no locale string.
			if (rangenameLocaleString != null) {
				rangename = rangenameLocaleString.getLocaleValue();
				if (StringUtils.isEmpty(rangename)) {
					rangename = (String) entry.getLocaleString("rangename").get("GLang");
				}
			}
			int startAge = entry.getInt("startage");
			int endAge = entry.getInt("endage");
			// Bands are half-open: start 20 and end 30 count ages 21 to 30, so adjacent bands
			// sharing a bound never double-count. The conditions are appended after the WHERE
			// built by buildQuerySql.
			String sql = sqlBuilder + " and " + new QFilter("e.fage", ">", startAge) + " and " + new QFilter("e.fage",
					"<=", endAge);
			LOG.info("AgeRangeDataSetService#getData age sql:{} ", sql);
			// The caller's request and operation contexts are captured and handed to the executor
			// so the query runs under them on a worker thread. The future is stored, not awaited,
			// so all bands on the page run concurrently.
			Future<Integer> feature = HRThreadExecutorService.submit(() -> {
				try {
					return queryEmployeeForAge(sql);
				} catch (Exception exception) {
					LOG.error(exception);
					throw exception;
				}
			}, taskType, requestContext, operationContext);
			ageRangeEntityList.add(new AgeRangeEntity(rangename, feature));
		}
		return ageRangeEntityList;
	}

	/**
	 * Returns the count the DataSet reports for fid. The try-with-resources closes the DataSet
	 * even if counting throws.
	 */
	private int queryEmployeeForAge(String sql) {
		int count = 0;
		try (DataSet dataset = DB.queryDataSet("AgeRangeDataSetService_queryEmployeeForAge", DBRoute.of("hr"), sql)) {
			count = dataset.count("fid", true);
		}
		return count;
	}

	/**
	 * Pairs a band's display name with its still-pending count.
	 */
	private static class AgeRangeEntity {
		String rangeName;
		Future<Integer> countFeature;

		public AgeRangeEntity(String rangeName, Future<Integer> countFeature) {
			this.rangeName = rangeName;
			this.countFeature = countFeature;
		}

		public String getRangeName() {
			return rangeName;
		}

		public int getCount() {
			try {
				// Blocks until the band query finishes. On interruption the thread's interrupt
				// flag is restored before wrapping; an execution failure is rethrown with its
				// underlying cause.
				return countFeature.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				LOG.error("AgeRangeDataSetService getCount error.", e);
				throw new IllegalStateException("AgeRangeDataSetService getCount interrupted.", e);
			} catch (ExecutionException e) {
				LOG.error("AgeRangeDataSetService getCount error.", e);
				throw new IllegalStateException("AgeRangeDataSetService getCount error.", e.getCause());
			}
		}
	}


}
