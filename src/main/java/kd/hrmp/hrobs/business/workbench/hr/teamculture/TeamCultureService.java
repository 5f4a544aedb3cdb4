/*
 * Builds the data for a department-culture card: a label list, a photo list and an honor list, all
 * keyed by the names of their entry collections. When no orgId is passed, the current user's main
 * org is used instead. That org is looked up through PersonInfoService. The org's enabled culture
 * record with status C is then loaded and its three entry collections are mapped to plain lists.
 */
package kd.hrmp.hrobs.business.workbench.hr.teamculture;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hrmp.hrobs.business.workbench.hr.personinfo.PersonInfoService;
import kd.hrmp.hrobs.common.utils.ObjectUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 团队文化
 */
public class TeamCultureService {

	private static final Log LOG = LogFactory.getLog(TeamCultureService.class);

	/**
	 * Lazy holder singleton: INSTANCE is built once, when getInstance first touches this class.
	 */
	private static class InstanceHolder {
		private static final TeamCultureService INSTANCE = new TeamCultureService();
	}

	public static TeamCultureService getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public Map<String, Object> getDeptCultureForCard(Map<String, Object> params) {
		// A missing or non-numeric orgId becomes 0, which triggers the fallback below.
		long orgId = MapUtils.getLongValue(params, "orgId");
		Map<String, Object> result = new HashMap<>(8);

		List<String> teamLabel = new ArrayList<>(10);
		List<Map<String, Object>> teamPic = new ArrayList<>(10);
		List<Map<String, Object>> tramHonor = new ArrayList<>(10);
		// The lists go into the result before they are filled, so every early return still yields
		// all three keys with empty lists; the addAll calls below fill these same objects.
		result.put("lblcontent", teamLabel);
		result.put("photoentryentity", teamPic);
		result.put("honorentryentity", tramHonor);

		// no org given: fall back to the current user's main org
		if (orgId == 0) {
			Map<String, Long> personModel = PersonInfoService.getInstance()
					.getPersonModelIdByUserId(RequestContext.getOrCreate().getCurrUserId());
			if (personModel == null) {
				LOG.info("personModel is null");
				return result;
			}
			// If assignmentId is absent, 0 is passed on.
			long assignmentId = MapUtils.getLongValue(personModel, "assignmentId");
			orgId = PersonInfoService.getInstance().getPersonMainOrgId(assignmentId);
		}

		// Only an enabled record whose status is C for this exact department is read.
		QFilter qFilter = new QFilter("department.id", "=", orgId).and("enable", "=", "1").and("status", "=", "C");
		DynamicObject deptcultureDy = new HRBaseServiceHelper("hrobs_departmentculture")
				.loadDynamicObject(new QFilter[]{qFilter});
		if (deptcultureDy == null) {
			return result;
		}
		DynamicObjectCollection honorEntry = deptcultureDy.getDynamicObjectCollection("honorentryentity");
		DynamicObjectCollection lblentryentity = deptcultureDy.getDynamicObjectCollection("lblentryentity");
		DynamicObjectCollection photoentryentity = deptcultureDy.getDynamicObjectCollection("photoentryentity");

		if (ObjectUtils.isNotEmpty(lblentryentity)) {
			teamLabel.addAll(lblentryentity.stream().map(dy -> dy.getString("lblcontent")).collect(Collectors.toList()));
		}

		if (ObjectUtils.isNotEmpty(photoentryentity)) {
			teamPic.addAll(photoentryentity.stream().map(dy -> {
				JSONObject jsonObject = new JSONObject();
				String photo = dy.getString("photo");
				// Stored photo paths are turned into full URLs. A null upload time stays null
				// instead of being formatted.
				photo = HRImageUrlUtil.getImageFullUrl(photo);
				jsonObject.put("photo", photo);
				Date uploadtime = dy.getDate("uploadtime");
				jsonObject.put("uploadtime", uploadtime == null ? null : HRDateTimeUtils.format(uploadtime));
				return jsonObject;
			}).collect(Collectors.toList()));
		}

		if (ObjectUtils.isNotEmpty(honorEntry)) {
			// newest honor first, entries without a date last
			honorEntry.sort((o1, o2) -> {
				Date honordate1 = o1.getDate("honordate");
				Date honordate2 = o2.getDate("honordate");
				if (honordate1 == null) {
					return honordate2 == null ? 0 : 11;
				}
				// The comparison is reversed so that, of two dated honors, the later one sorts
				// first. A dated o1 against an undated o2 gives -1, which keeps the dated one
				// ahead.
				return honordate2 == null ? -1 : honordate2.compareTo(honordate1);
			});
			tramHonor.addAll(honorEntry.stream().map(dy -> {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("honorname", dy.getString("honorname"));
				Date honordate = dy.getDate("honordate");
				// Honor dates use the fixed yyyy-MM-dd pattern, while upload times use the
				// utility's default format.
				jsonObject.put("honordate", honordate == null ? null : HRDateTimeUtils.format(honordate, "yyyy-MM-dd"));
				return jsonObject;
			}).collect(Collectors.toList()));
		}
		return result;
	}

}
