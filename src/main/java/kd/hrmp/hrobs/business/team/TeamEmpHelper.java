/*
 * Static helpers behind the team-member pages. They filter and query employee position records,
 * open the desktop or mobile detail form, and check or cache the current user's admin-org
 * permissions. They also find department heads and format seniority labels. The department-head
 * list passes through the page cache under the key depManagerList: queryAndCacheDepManagerList
 * writes it on every exit path, and getDepManagerIdList and setDepManagerListFilter read it back.
 * The reading methods therefore see an empty list until the writer has run for the same page. Most
 * lookups return only the first matching record, or an empty value when nothing is found.
 */
package kd.hrmp.hrobs.business.team;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;
import kd.sdk.hr.hbp.business.helper.permission.HRPermissionServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * A stateless holder of static methods, with a private constructor so it cannot be instantiated.
 */
public class TeamEmpHelper {

	private static final Log LOGGER = LogFactory.getLog(TeamEmpHelper.class);

	private TeamEmpHelper() {
	}
	
	/**
	 * Appends five conditions to the caller's own list rather than building a new one: not
	 * deleted, current data, latest record in its sequence, a positive assignment reference, and
	 * hired through the linked employment relation.
	 */
	public static void setMainComminFilter(List<QFilter> qFilters) {
		qFilters.add(new QFilter("isdeleted", "=", '0'));
		qFilters.add(new QFilter("iscurrentdata", "=", '1'));
		qFilters.add(new QFilter("isseqlatestrecord", "=", '1'));
		qFilters.add(new QFilter("assignment", ">", 0));
		qFilters.add(new QFilter("hrpi_empentrel.ishired", "=", '1'));
	}

	/**
	 * 我的团队详情打开方法
	 */
	public static FormShowParameter opEmpDetail(Map<String, Object> customParamMap, String parentPageId, String appId) {
		// Both ids must be present and numeric; a missing key throws NullPointerException and
		// non-numeric text throws NumberFormatException.
		long id = Long.parseLong(customParamMap.get("empposorgrelId").toString());
		long empId = Long.parseLong(customParamMap.get("employeeId").toString());
		String empName = String.valueOf(customParamMap.get("employeeName"));

		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("hrobs_teamempdetailpage");
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.getOpenStyle().setTargetKey("_submaintab_");
		formShowParameter.setCustomParams(customParamMap);
		// The page id joins the parent page id and the relation id, so parent page p1 and relation
		// 1001 give p1_1001.
		formShowParameter.setPageId(parentPageId + "_" + id);
		DynamicObject assignmentDy = HRPIService.getLoginUserAssignment();
		// When the row belongs to the logged-in user, the personal file form is opened under the
		// given app instead. The caption is then left to that form.
		if (!Objects.isNull(assignmentDy) && assignmentDy.getLong("employee.id") == empId) {
			formShowParameter.setAppId(appId);
			formShowParameter.setFormId("hspm_myermanfilereform");
		} else if (StringUtils.isNotEmpty(empName)) {
			String name = new MessageFormat(ResManager.loadKDString("员工详情-{0}", "TeamEmpHelper_0", "hrmp-hrobs-business", new Object[0])).format(new Object[] { empName });
			formShowParameter.setCaption(name);
		}
		return formShowParameter;
	}

	/**
	 * Prefers the check-right app id and falls back to the plain app id when it is empty; a null
	 * parameter is logged and yields an empty string.
	 */
	public static String getCheckRightIDAppID(FormShowParameter formShowParameter) {
		if (formShowParameter == null) {
			LOGGER.info("formShowParameter is null");
			return "";
		}

		String checkRightAppId = formShowParameter.getCheckRightAppId();
		String appId = formShowParameter.getAppId();
		return StringUtils.isEmpty(checkRightAppId) ? appId : checkRightAppId;
	}

	/**
	 * 管理组织权限判断
	 */
	public static boolean checkAdminOrgViewPermission(String appId, Long adminOrgId) {
		// A null org id is treated as nothing to check and passes.
		if (adminOrgId == null) {
			return true;
		}
		// Calls the permission service on every invocation with this form's own permission field;
		// unlike getUserAdminOrgs, the result is not cached.
		AuthorizedOrgResult userHasPermOrgs = HRPermissionServiceHelper.getUserAdminOrgs(RequestContext.get().getCurrUserId(), appId, "hrobs_teamempdetailpage", "47150e89000000ac", "permadminorg", null);
		if (userHasPermOrgs.isHasAllOrgPerm()) {
			return true;
		}
		List<Long> hasPermOrgs = userHasPermOrgs.getHasPermOrgs();
		// Without all-org permission, access depends on membership in the returned list, and a
		// null list denies access.
		return hasPermOrgs != null && hasPermOrgs.contains(adminOrgId);
	}

	/**
	 * 查询团队人员员工、任职、任职经历信息
	 */
	public static Map<String, Object> queryTeamEmpInfo(String filterField, Object filterValue, String selectFields) {
		// 过滤条件
		List<QFilter> qFilters = new ArrayList<>();
		// The caller's filter field and value are combined with the common filters from
		// setMainComminFilter.
		qFilters.add(new QFilter(filterField, "=", filterValue));
		setMainComminFilter(qFilters);
		// 查询
		QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hrobs_teamempinfo_q");
		Map<String, Object> customParamMap = new HashMap<>(10);
		try (DataSet queryDataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(queryEntityType, selectFields, qFilters.toArray(new QFilter[0]), null)) {
			// Only the first row is read. When no row matches, the map is returned empty, so
			// callers must check for missing keys.
			if (queryDataSet.hasNext()) {
				Row next = queryDataSet.next();
				// These four keys are read whatever selectFields holds, so the select list is
				// expected to contain id, hrpi_employee.id, hrpi_employee.name and assignment.id.
				customParamMap.put("employeeId", next.get("hrpi_employee.id"));
				customParamMap.put("assignmentId", next.get("assignment.id"));
				customParamMap.put("empposorgrelId", next.get("id"));
				customParamMap.put("employeeName", next.get("hrpi_employee.name"));
				// This is a plain substring test on the select text, and adminorgId is added only
				// when that text appears.
				if (selectFields.contains("adminorg.id")) {
					customParamMap.put("adminorgId", next.get("adminorg.id"));
				}
			}
		}
		return customParamMap;
	}

	/**
	 * 查询团队人员员工、任职、任职经历、管理组织信息
	 */
	public static Map<String, Object> queryTeamEmpInfoWithAdminOrg(String filterField, Object filterValue) {
		return queryTeamEmpInfo(filterField, filterValue, "id,hrpi_employee.id,hrpi_employee.name,assignment.id,adminorg.id");
	}

	/**
	 * 设置部门负责人动态过滤
	 */
	public static void setDepManagerListFilter(SetFilterEvent setFilterEvent, IFormView view) {
		// Builds an id-in filter from the cached department-head list, so
		// queryAndCacheDepManagerList must have run earlier on the same page for the list to be
		// non-empty.
		List<Long> depManagerIdList = getDepManagerIdList(view);
		setFilterEvent.addCustomQFilter(new QFilter("id", "in", depManagerIdList));
	}

	/**
	 * 获取缓存部门负责人
	 */
	public static List<Long> getDepManagerIdList(IFormView view) {
		// Expects the JSON written by queryAndCacheDepManagerList: a list of maps whose id entry
		// holds the employee id copied there by getExtOrgRelationInfo.
		String depManagerListStr = view.getPageCache().get("depManagerList");
		List<Long> depManagerIdList = new ArrayList<>(10);
		if (HRStringUtils.isNotEmpty(depManagerListStr)) {
			List<Map<String, Object>> depChargeInfoList = JSONObject.parseObject(depManagerListStr, new TypeReference<List<Map<String, Object>>>() {
			});
			for (Map<String, Object> depChargeInfoMap : depChargeInfoList) {
				Object empId = depChargeInfoMap.get("id");
				// Fastjson parses small integers as Integer and larger ones as Long, so both are
				// widened to Long. Entries of any other type are skipped.
				if (empId instanceof Integer) {
					depManagerIdList.add(((Integer) empId).longValue());
				} else if (empId instanceof Long) {
					depManagerIdList.add((Long) empId);
				}
			}
		}
		return depManagerIdList;
	}

	/**
	 * 查询并缓存部门负责人
	 */
	public static List<Map<String, Object>> queryAndCacheDepManagerList(Long empposorgrelId, IPageCache pageCache) {
		// Each exit path below writes the cache key, null on empty or failure, so a list from an
		// earlier call does not remain for the reader.
		HRBaseServiceHelper empPosServiceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
		QFilter empPosOrgFilter = new QFilter("id", "=", empposorgrelId);
		empPosOrgFilter.and(new QFilter("isseqlatestrecord", "=", Boolean.TRUE));
		empPosOrgFilter.and(new QFilter("iscurrentdata", "=", '1'));
		empPosOrgFilter.and(new QFilter("isdeleted", "=", '0'));
		DynamicObject[] empPosQueryArr = empPosServiceHelper.queryOriginalArray("id,adminorg.id,employee.id", new QFilter[] { empPosOrgFilter });
		if (empPosQueryArr == null || empPosQueryArr.length == 0) {
			pageCache.put("depManagerList", null);
			return Collections.emptyList();
		}

		// orgMaps keys each admin org to its first relation and employee pair; empposIdMap keys
		// each relation id to a small map that may later receive chargeinfo.
		Map<Long, Tuple<Long, Long>> orgMaps = Maps.newHashMapWithExpectedSize(empPosQueryArr.length);
		Map<Long, Map<String, Object>> empposIdMap = Maps.newHashMapWithExpectedSize(empPosQueryArr.length);
		try {
			for (DynamicObject empposDy : empPosQueryArr) {
				Map<String, Object> empposMap = new HashMap<>(16);
				empposMap.put("id", empposDy.getLong("id"));
				empposMap.put("employee_id", empposDy.getLong("employee.id"));
				long adminOrgId = empposDy.getLong("adminorg.id");
				buildOrgEmployeeMap(orgMaps, empposDy, adminOrgId);
				empposIdMap.put(empposDy.getLong("id"), empposMap);
			}

			Map<String, Object> extOrgRelationInfoMap = getExtOrgRelationInfo(orgMaps, empposIdMap);
			List<Map<String, Object>> depChargeInfoList = (List<Map<String, Object>>) extOrgRelationInfoMap.get("chargeinfo");

			if (depChargeInfoList == null || depChargeInfoList.isEmpty()) {
				pageCache.put("depManagerList", null);
				return Collections.emptyList();
			}

			pageCache.put("depManagerList", JSONObject.toJSONString(depChargeInfoList));
			return depChargeInfoList;
		} catch (Exception ex) {
			LOGGER.error("queryAndCacheDepManagerList error!", ex);
			pageCache.put("depManagerList", null);
			return Collections.emptyList();
		}
	}

	/**
	 * Keeps the first record seen for each org. Records (1, employee 10, org 5) then (2, employee
	 * 11, org 5) leave org 5 mapped to (1, 10).
	 */
	private static void buildOrgEmployeeMap(Map<Long, Tuple<Long, Long>> orgMaps, DynamicObject empposDy, long adminOrgId) {
		Tuple<Long, Long> empposEmployeeTuple = orgMaps.get(adminOrgId);
		if (empposEmployeeTuple == null) {
			empposEmployeeTuple = new Tuple(empposDy.getLong("id"), empposDy.getLong("employee.id"));
		}
		orgMaps.put(adminOrgId, empposEmployeeTuple);
	}

	/**
	 * 获取扩展组织关系信息(部门负责人)
	 */
	private static Map<String, Object> getExtOrgRelationInfo(Map<Long, Tuple<Long, Long>> orgMaps, Map<Long, Map<String, Object>> empposIdMap) {
		if (orgMaps.isEmpty()) {
			return new HashMap<>(2);
		}
		LOGGER.info("getExtOrgRelationInfo orgMaps:{}", orgMaps.keySet());

		// Charge persons are looked up for every collected org as of the current time.
		Map<Long, List<Map<String, Object>>> depManagerListMap = HRPIService.queryChargePersonByOrgId(new ArrayList<>(orgMaps.keySet()), new Date());
		if (depManagerListMap == null || depManagerListMap.isEmpty()) {
			return new HashMap<>(2);
		}
		// 根据返回的结果，只取第一值
		for (Map.Entry<Long, List<Map<String, Object>>> entry : depManagerListMap.entrySet()) {
			Long orgId = entry.getKey();
			List<Map<String, Object>> entryValue = entry.getValue();
			if (entryValue == null) {
				continue;
			}
			// Only entries carrying both employee and adminorg keys count; an org whose list has
			// none is skipped.
			List<Map<String, Object>> currentCollect = entryValue.stream().filter(map -> map.containsKey("employee") && map.containsKey("adminorg")).collect(Collectors.toList());
			if (CollectionUtils.isEmpty(currentCollect)) {
				continue;
			}
			// Copies employee into id on every entry of the list. The filtered list holds the same
			// map objects, so its entries also get the id that getDepManagerIdList reads.
			for (Map<String, Object> map : entryValue) {
				map.put("id", map.get("employee"));
			}
			Tuple<Long, Long> empposEmployeeTuple = orgMaps.get(orgId);
			if (empposEmployeeTuple == null) {
				continue;
			}
			// The org's recorded relation id picks the relation map. If that map is absent, the
			// method stops with an empty result rather than trying later orgs.
			Map<String, Object> tmpMapInfo = empposIdMap.get(empposEmployeeTuple.item1);
			if (tmpMapInfo == null) {
				return new HashMap<>(2);
			}
			// Returns at the first org that qualifies, so at most one org's charge persons end up
			// under chargeinfo.
			tmpMapInfo.put("chargeinfo", currentCollect);
			return tmpMapInfo;
		}
		return new HashMap<>(2);
	}

	/**
	 * 查询雇佣关系
	 *
	 * @param employeeId        员工id
	 * @param selectProperties  查询字段
	 */
	public static DynamicObject queryEmpEntRel(long employeeId, String selectProperties) {
		HRBaseServiceHelper empentrelServiceHelper = new HRBaseServiceHelper("hrpi_empentrel");
		QFilter empentFilter = new QFilter("employee", "=", employeeId);
		empentFilter.and(new QFilter("iscurrentdata", "=", "1"));
		DynamicObject[] empentQueryArr = empentrelServiceHelper.load(selectProperties, new QFilter[]{empentFilter});
		// Only the first current employment relation is returned, or null when none exists.
		return empentQueryArr != null && empentQueryArr.length > 0 ? empentQueryArr[0] : null;
	}

	/**
	 * 查询服务年限
	 *
	 * @param assignmentId      任职id
	 * @param selectProperties  查询字段
	 */
	public static DynamicObject queryPerSerLen(long assignmentId, String selectProperties) {
		HRBaseServiceHelper perserlenServiceHelper = new HRBaseServiceHelper("hrpi_perserlen");
		QFilter perserlenFilter = new QFilter("assignment", "=", assignmentId);
		perserlenFilter.and(new QFilter("iscurrentdata", "=", "1"));
		DynamicObject[] perserlenQueryArr = perserlenServiceHelper.load(selectProperties, new QFilter[]{perserlenFilter});
		// Returns the first current service-length record for the assignment, or null.
		return perserlenQueryArr != null && perserlenQueryArr.length > 0 ? perserlenQueryArr[0] : null;
	}

	/**
	 * 查询联系信息
	 *
	 * @param employeeId        员工id
	 * @param selectProperties  查询字段
	 */
	public static DynamicObject queryPerContact(long employeeId, String selectProperties) {
		HRBaseServiceHelper contractServiceHelper = new HRBaseServiceHelper("hrpi_percontact");
		QFilter contractFilter = new QFilter("employee", "=", employeeId);
		// No current-data condition is applied here, so the first contact record of any state is
		// returned, or null.
		DynamicObject[] contractQuery = contractServiceHelper.load(selectProperties, new QFilter[]{contractFilter});
		return contractQuery != null && contractQuery.length > 0 ? contractQuery[0] : null;
	}

	/**
	 * 公式化服务年限
	 *
	 * @param perserlenDy 服务年限
	 * @return 公式化服务年限
	 */
	public static String[] formatServiceYearLabels(DynamicObject perserlenDy) {
		// Slot 0 holds the company seniority label and slot 1 the work-age label. A slot stays
		// null when its value is null, zero or negative.
		String[] result = new String[]{null, null};
		if (perserlenDy == null) {
			return result;
		}

		final BigDecimal comServiceYear = perserlenDy.getBigDecimal("comserviceyear");
		if (comServiceYear != null && comServiceYear.compareTo(BigDecimal.ZERO) > 0) {
			// MessageFormat renders the BigDecimal with the locale's number format, so a
			// comserviceyear of 3.5 puts 3.5 in place of {0}.
			result[0] = new MessageFormat(ResManager.loadKDString("司龄{0}年", "TeamEmpDetailFormPlugin_0", "hrmp-hrobs-formplugin", new Object[0])).format(new Object[]{comServiceYear});
		}

		final BigDecimal socialWorkAge = perserlenDy.getBigDecimal("socialworkage");
		if (socialWorkAge != null && socialWorkAge.compareTo(BigDecimal.ZERO) > 0) {
			result[1] = new MessageFormat(ResManager.loadKDString("工龄{0}年", "TeamEmpDetailFormPlugin_4", "hrmp-hrobs-formplugin", new Object[0])).format(new Object[]{socialWorkAge});
		}
		return result;
	}

	/**
	 * Caches the permission result per user and app as JSON in the page cache. With app abc and
	 * user 42 the key is org_abc42, and later calls on the same page skip the service.
	 */
	public static AuthorizedOrgResult getUserAdminOrgs(String appId, IPageCache pageCache) {
		long currUserId = RequestContext.get().getCurrUserId();
		String cacheKey = "org_" + appId + currUserId;
		String cached = pageCache.get(cacheKey);
		if (HRStringUtils.isNotEmpty(cached)) {
			return SerializationUtils.fromJsonString(cached, AuthorizedOrgResult.class);
		}
		AuthorizedOrgResult result = HRPermissionServiceHelper.getUserAdminOrgs(currUserId, appId, "hrobs_myteam", "47150e89000000ac", "adminorg", null);
		pageCache.put(cacheKey, SerializationUtils.toJsonString(result));
		return result;
	}

	/**
	 * 手机端团队详情打开方法
	 *
	 * @param customParamMap 请求参数
	 * @param appId          appId
	 * @return formShowParameter
	 */
	public static FormShowParameter opMobEmpDetail(Map<String, Object> customParamMap, String appId) {
		// Accepts the employee id either as a Long or as text that parses to one.
		Long empId = customParamMap.get("employeeId") instanceof Long ? (Long) customParamMap.get("employeeId") : Long.parseLong(customParamMap.get("employeeId").toString());
		String empName = String.valueOf(customParamMap.get("employeeName"));

		FormShowParameter mobileFormShowParameter = new FormShowParameter();
		mobileFormShowParameter.setFormId("hrobs_teamempdetailpage_m");
		mobileFormShowParameter.setStatus(OperationStatus.VIEW);
		mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
		mobileFormShowParameter.setAppId(appId);

		DynamicObject assignmentDy = HRPIService.getLoginUserAssignment();
		// Objects.equals compares the boxed values, so equal ids match even as separate Long
		// objects.
		if (assignmentDy == null || !Objects.equals(assignmentDy.getLong("employee.id"), empId)) {
			if (StringUtils.isNotEmpty(empName)) {
				String name = new MessageFormat(ResManager.loadKDString("员工详情-{0}", "TeamEmpHelper_0", "hrmp-hrobs-business", new Object[0])).format(new Object[] { empName });
				mobileFormShowParameter.setCaption(name);
			}
		} else {
			// For the user's own record, the caller's map gains employee and assignment keys,
			// copied from employeeId and assignmentId, before it is attached to the mobile
			// personal file form.
			customParamMap.put("employee", empId);
			customParamMap.put("assignment", customParamMap.get("assignmentId"));
			mobileFormShowParameter.setFormId("hspm_ermanfilemob");
		}
		mobileFormShowParameter.setCustomParams(customParamMap);
		return mobileFormShowParameter;
	}

	/**
	 * The unchecked cast defers type errors to the caller, where a mismatched result type throws
	 * ClassCastException on assignment.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T invokeHAOSBizService(String serviceName, String methodName, Object... paras) {
		return (T) DispatchServiceHelper.invokeBizService("hrmp", "haos", serviceName, methodName, paras);
	}

	/**
	 * Refreshes every control inside each page of the tab container tabap. Items that are not tab
	 * pages are skipped, and a missing container does nothing.
	 */
	public static void updateTab(IFormView view) {
		Tab tab = view.getControl("tabap");
		if (tab != null) {
			for (Object control : tab.getItems()) {
				if (control instanceof TabPage) {
					for (Object tabPageItem : ((TabPage) control).getItems()) {
						view.updateView(((Control) tabPageItem).getKey());
					}
				}
			}
		}
	}

	/**
	 * The named property must be a base-data property, or the cast fails. The result joins all
	 * property names of the type it refers to with commas, giving a select list such as a,b,c.
	 */
	public static String getSelectProperties(DynamicObject dataEntity, String propertyName) {
		IDataEntityType dataEntityType = dataEntity.getDataEntityType();
		BasedataProp basedataProp = (BasedataProp) dataEntityType.getProperties().get(propertyName);
		IDataEntityType complexType = basedataProp.getComplexType();
		DataEntityPropertyCollection properties = complexType.getProperties();
		return properties.stream().map(IMetadata::getName).collect(Collectors.joining(","));
	}
}
