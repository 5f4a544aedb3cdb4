/*
 * Builds the "my personal info" card for an HR workbench: localized field labels plus a link
 * target, and the values of those fields for one user. getPersonInfoForCard seeds every label key
 * with an empty string and resolves the user to an employee id and a primary assignment id. It
 * then reads the assignment's card fields, fills values from separate per-employee queries
 * (employee, contact, service length, highest education) and adds corporate culture text. It turns
 * the entry date into a formatted start date and a duration text whose spacing and word order
 * follow the request language and its text direction. One shared instance is handed out through a
 * holder class, and the service keeps no mutable state.
 */
package kd.hrmp.hrobs.business.workbench.hr.personinfo;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hrobs.business.domain.assignment.service.IAssignmentDomainService;
import kd.hrmp.hrobs.business.domain.employee.service.IEmpEntRelDomainService;
import kd.hrmp.hrobs.business.domain.service.corporateculture.ICorporateCultureService;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

import org.apache.commons.collections.MapUtils;

/**
 * 我的个人信息Service
 */
public class PersonInfoService {

    private static final Log LOG = LogFactory.getLog(PersonInfoService.class);

    /**
     * The JVM initializes this holder only on the first getInstance call, so the single instance
     * is created lazily and exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static final PersonInfoService INSTANCE = new PersonInfoService();
    }

    public static PersonInfoService getInstance() {
        return InstanceHolder.INSTANCE;
    }
	
    /**
     * 获取我的个人信息卡片字段
     *
     * @return 卡片字段及跳转信息
     */
    public Map<String, Object> getPersonCardFields() {
        Map<String, Object> resMap = new HashMap<>(8); //返回结果包括fields和linkSrc
        Map<String, Object> fieldsMap = new LinkedHashMap<>(32); //字段值比如：<'empnumber': '工号'>
        Map<String, String> linkSrcMap = new HashMap<>(4); //跳转地址比如：<'id': 'hspm_myermanfilereform'>

        // The nested maps go into the result before they are filled, so the later puts into
        // fieldsMap and linkSrcMap show up in the returned map.
        resMap.put("fields", fieldsMap);
        resMap.put("linkSrc", linkSrcMap);

        //获取跳转链接
        MainEntityType dyType = EntityMetadataCache.getDataEntityType("hspm_myermanfilereform");
        linkSrcMap.put("id", "hspm_myermanfilereform");

        // When the entity has no display name, the label stays an empty string instead of null.
        LocaleString localeDisplayName = dyType.getDisplayName();
        String displayName = "";
        if (localeDisplayName != null) {
            displayName = localeDisplayName.getLocaleValue();
        }
        linkSrcMap.put("label", displayName);
        // 工号、 岗位、 职位、 年龄、 司龄、 手机号码、 办公电话、 办公邮箱、 性别、 最高学历、 入职天数、 行政组织、 公司
        fieldsMap.put("empnumber", ResManager.getLocaleString("工号", "EmpInfoServiceImpl_6", "hrmp-hrobs-business"));
        fieldsMap.put("position", ResManager.getLocaleString("岗位", "EmpInfoServiceImpl_7", "hrmp-hrobs-business"));
        fieldsMap.put("job", ResManager.getLocaleString("职位", "EmpInfoServiceImpl_8", "hrmp-hrobs-business"));
        fieldsMap.put("age", ResManager.getLocaleString("年龄", "EmpInfoServiceImpl_11", "hrmp-hrobs-business"));
        fieldsMap.put("entservicelen", ResManager.getLocaleString("司龄", "EmpInfoServiceImpl_12", "hrmp-hrobs-business"));
        fieldsMap.put("phone", ResManager.getLocaleString("手机号码", "EmpInfoServiceImpl_13", "hrmp-hrobs-business"));
        fieldsMap.put("workphone", ResManager.getLocaleString("办公电话", "EmpInfoServiceImpl_14", "hrmp-hrobs-business"));
        fieldsMap.put("busemail", ResManager.getLocaleString("办公邮箱", "EmpInfoServiceImpl_15", "hrmp-hrobs-business"));
        fieldsMap.put("gender", ResManager.getLocaleString("性别", "EmpInfoServiceImpl_16", "hrmp-hrobs-business"));
        fieldsMap.put("education", ResManager.getLocaleString("最高学历", "EmpInfoServiceImpl_17", "hrmp-hrobs-business"));
        fieldsMap.put("between", ResManager.getLocaleString("入职天数", "EmpInfoServiceImpl_18", "hrmp-hrobs-business"));
        fieldsMap.put("adminorg", ResManager.getLocaleString("行政组织", "EmpInfoServiceImpl_20", "hrmp-hrobs-business"));
        fieldsMap.put("company", ResManager.getLocaleString("公司", "EmpInfoServiceImpl_19", "hrmp-hrobs-business"));

        return resMap;
    }

    /**
     * 根据人员模型Id获取人事多实体业务人员信息
     *
     * @param params：当前用户Id
     * @return 返回页面需要展示的人员信息
     */
    public Map<String, Object> getPersonInfoForCard(Map<String, Object> params) {
        // 获取需要返回的字段
        Map<String, Object> personCardConfig = getPersonCardFields();
        // Only the keys of this map are used below; the label texts themselves are not read here.
        Map<String, String> personCardFields = (Map<String, String>) personCardConfig.get("fields");
        //将返回字段fields对应转map赋值，用于分步填充；
        Map<String, Object> resultMap = personCardFields.keySet().stream().collect(Collectors.toMap(key -> key, key -> "", (oldValue, newValue) -> newValue));

        //获取传参中的用户Id
        long userId = MapUtils.getLongValue(params, "userId");
        // commons-collections returns 0 for a missing or non-numeric userId, so any of those cases
        // falls back to the user of the current request.
        if (userId == 0) {
            userId = RequestContext.getOrCreate().getCurrUserId();
        }
        LOG.info("userId:{}", userId);

        //通过当前人员账号获取其员工信息和任职经历信息
        Map<String, Long> personModel = getPersonModelIdByUserId(userId);
        if (personModel == null) {
            LOG.info("PersonInfoService,personModelId is null, userId:{}, resultMap:{}", userId, resultMap);
            // Returning early keeps every card key present with an empty value and adds an "error"
            // entry for the caller to check.
            resultMap.put("error", "cannot find personModel");
            return resultMap;
        }
        // getLongValue turns a null employee id into 0; assignmentId is already 0 when no primary
        // assignment exists.
        long employeeId = MapUtils.getLongValue(personModel, "employeeId");
        long assignmentId = MapUtils.getLongValue(personModel, "assignmentId");

        //根据人员、任职经历Id获取任职对应信息cardFieldsMap，多实体中，任职经历是主表数据，其他信息是子表，需要先获取主表信息
        // cardFieldsMap：{assignmentId:{id:value,number:value,..}}
        Map<Long, Map<String, Object>> cardFieldsMap = HRPIService.queryCardFields(assignmentId);
        // The result is keyed by assignment id, so a 0 or unknown id finds no entry and the method
        // stops here with only the seeded empty fields.
        if (cardFieldsMap.get(assignmentId) == null) {
            LOG.info("EmpInfoService,cardFieldsMap is null");
            resultMap.put("error", "cannot find cardFieldsMap");
            return resultMap;
        }
        Map<String, Object> cardFields = cardFieldsMap.get(assignmentId);

        //查询任职经历主表，获取相关的字段信息，值规则:取map对应值存在则取值，不存在则为空
        resultMap.put("headsculpture", HRImageUrlUtil.getImageFullUrl(MapUtils.getString(cardFields, "headsculpture")));
        // name and headsculpture are extra keys with no matching label in the card field list.
        resultMap.put("name", cardFields.get("name"));
        resultMap.put("empnumber", cardFields.get("empnumber"));
        resultMap.put("gender", cardFields.get("gender"));

        // 根据员工Id获取员工子表hrpi_employee表信息
        DynamicObject employeeInfoDy = getEmployeeInfo(employeeId, "id, age");
        // Each sub-table lookup is optional: when queryOne finds no row, the key keeps the empty
        // string seeded above.
        if (employeeInfoDy != null) {
            resultMap.put("age", employeeInfoDy.getInt("age"));
        }
        // 根据员工Id获取员工子表hrpi_percontact表信息
        DynamicObject perContactInfoDy = getPerContactInfo(employeeId, "id,phone,peremail,workphone,busemail");
        // Only phone, workphone and busemail are copied; peremail is selected but not put into the
        // result.
        if (perContactInfoDy != null) {
            resultMap.put("phone", perContactInfoDy.get("phone"));
            resultMap.put("workphone", perContactInfoDy.get("workphone"));
            resultMap.put("busemail", perContactInfoDy.get("busemail"));
        }
        // 根据员工Id获取员工子表hrpi_perserlen表信息
        DynamicObject perserlenInfoDy = getPerserlenInfo(employeeId, "id,comserviceyear");
        // The service-length query only matches the row flagged as current data.
        if (perserlenInfoDy != null) {
            //公司司龄
            resultMap.put("entservicelen", perserlenInfoDy.get("comserviceyear"));
        }
        // 根据员工Id获取员工子表hrpi_pereduexp表信息
        DynamicObject eduInfoDy = getHighestEduexpInfo(employeeId, "education.name");
        if (eduInfoDy != null) {
            resultMap.put("education", eduInfoDy.get("education.name"));
        }

        // MapUtils.getString yields null for a missing key, so these four fields become null
        // rather than the seeded empty string when the card lacks them.
        resultMap.put("company", MapUtils.getString(cardFields, "company"));
        resultMap.put("adminorg", MapUtils.getString(cardFields, "adminorg"));
        resultMap.put("position", MapUtils.getString(cardFields, "position"));
        resultMap.put("job", MapUtils.getString(cardFields, "job"));

        //公司文化
        Map<String, Object> paramsMap = new HashMap<>(4);
        // The flag is passed unchanged to the corporate culture service, which returns the text
        // stored under "corporateculture".
        paramsMap.put("isSuround", Boolean.FALSE);
        String corporateculture = ICorporateCultureService.getInstance().getCorporateCulture(paramsMap);
        resultMap.put("corporateculture", corporateculture);

        //员工入职天数
        DynamicObject empEntRel = IEmpEntRelDomainService.getInstance().queryEmpEntRel(employeeId, "entrydate");
        Date startDate = null;
        if (empEntRel != null) {
            startDate = empEntRel.getDate("entrydate");
        } else {
            LOG.info("empEntRel is null, employeeId:{}", employeeId);
        }
        // startdate is an empty string when there is no employment relation record or it has no
        // entry date.
        resultMap.put("startdate",startDate == null ? "" : HRDateTimeUtils.format(startDate));

        if (startDate != null) {
            // The Date is read through a Calendar in the default time zone. Calendar months are
            // zero-based, hence the +1 when building the LocalDate.
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);
            LocalDate start = LocalDate.of(startCalendar.get(Calendar.YEAR),
                    startCalendar.get(Calendar.MONTH) + 1, startCalendar.get(Calendar.DAY_OF_MONTH));
            LocalDate end = LocalDate.now();
            // 按年、月、日分段计算入职日期到今天的间隔
            Period difference = Period.between(start, end);
            // Example: entry 2020-03-10 and today 2024-05-25 give a Period of 4 years, 2 months,
            // 15 days, which is rendered by the year branch below.
            resultMap.put("between", buildDurationText(difference, start, end));
        }
        return resultMap;
    }
    
   /**
    * 将给定的日期差拼装出文字表示
    * @param difference 日期差
    * @param start 开始日期
    * @param end 结束日期
    * @return 日期差的文字表示
    */
   private String buildDurationText(Period difference, LocalDate start, LocalDate end) {

       String yearUnit = ResManager.loadKDString("年", "EmpInfoServiceImpl_21", "hrmp-hrobs-business");
       String monthUnit = ResManager.loadKDString("个月", "EmpInfoServiceImpl_22", "hrmp-hrobs-business");
       String dayUnit = ResManager.loadKDString("天", "EmpInfoServiceImpl_23", "hrmp-hrobs-business");
       // needSpace decides both the space between a number and its unit and the separator between
       // parts.
       boolean needSpace = isNeedSpace();
       // Zero months or days are still printed once years are positive. For zh_CN, 4 years 0
       // months 5 days gives "4年0个月5天"; for other left-to-right languages the parts are spaced, as
       // in "4 年 0 个月 5 天" with the translated units.
       if (difference.getYears() > 0) {
           String sp = needSpace ? " " : "";
           String yearPart = difference.getYears() + sp + yearUnit;
           String monthPart = difference.getMonths() + sp + monthUnit;
           String dayPart = difference.getDays() + sp + dayUnit;
           // Right-to-left languages get the parts in reverse order, always joined by single
           // spaces, while the space inside each part still follows needSpace.
           if(isRTL()){
               return dayPart + " " + monthPart + " " + yearPart;
           }
           if (needSpace) {
               return yearPart + " " + monthPart + " " + dayPart;
           } else {
               return yearPart + monthPart + dayPart;
           }
       } else if (difference.getMonths() > 0) {
           // Reached only when years is not positive, so the output has no year part, for example
           // "2个月15天".
           String sp = needSpace ? " " : "";
           String monthPart = difference.getMonths() + sp + monthUnit;
           String dayPart = difference.getDays() + sp + dayUnit;
           if(isRTL()){
               return dayPart + " " + monthPart;
           }
           if(needSpace) {
               return monthPart + " " + dayPart;
           } else {
               return monthPart + dayPart;
           }
       } else {
           // When years and months are both zero, this count equals the Period's days, for example
           // 12 days gives "12 天" in a spaced language. An entry date after today makes the Period
           // negative and lands here with a negative count. This branch never reverses for
           // right-to-left.
           long days = ChronoUnit.DAYS.between(start, end);
           if (needSpace) {
               return days + " " + dayUnit;
           } else {
               return days + dayUnit;
           }
       }
   }
    
    /**
     * Only zh_CN and zh_TW drop the spaces; every other language code, including other Chinese
     * variants, gets spaces.
     */
    private boolean isNeedSpace() {
        String lang = RequestContext.get().getLang().toString();
        return !("zh_CN".equals(lang)  || "zh_TW".equals(lang));
    }

    private boolean isRTL() {
        return "rtl".equals(getDirectionByLang());
    }
    
    /**
     * Looks up the text direction for the current request language through InteServiceHelper, and
     * treats a missing or empty answer as "ltr".
     */
    private static String getDirectionByLang() {
        RequestContext requestContext = RequestContext.get();
        String lang = requestContext.getLang().toString();

        Map<String, String> directionByLang = InteServiceHelper.batchQueryDirectionByLang(Collections.singleton(lang));
        String direction = MapUtils.getString(directionByLang, lang);
        if (HRStringUtils.isEmpty(direction)) {
            return "ltr";
        }
        return direction;
    }

    /**
     * 通过userId查询人员模型Id
     *
     * @param userId 用户Id
     * @return 员工Id和主任职经历Id
     */
    public Map<String, Long> getPersonModelIdByUserId(long userId) {
        // The employee is resolved from the user first, and that employee id is then used to find
        // the primary assignment.
        Long employeeId = IAssignmentDomainService.getInstance().queryEmployeeIdByUserId(userId);
        DynamicObject primaryAssignmentDy = IAssignmentDomainService.getInstance().getPrimaryAssignmentDy(employeeId);
        // 0 marks that no primary assignment was found, which later makes the card lookup in
        // getPersonInfoForCard miss.
        Long assignmentId = primaryAssignmentDy == null ? 0L : primaryAssignmentDy.getLong("id");

        // The map is always non-null, but employeeId in it can be null when no employee matches
        // the user.
        Map<String, Long> personModelIdMap = new HashMap<>(16);
        personModelIdMap.put("employeeId", employeeId);
        personModelIdMap.put("assignmentId", assignmentId);
        LOG.info(MessageFormat.format("PersonInfoService====getPersonModelIdByUserId,personModelIdMap = {0}", personModelIdMap));
        return personModelIdMap;
    }

    /**
     * 获取员工的组织ID
     *
     * @param assignmentId 任职经历Id
     * @return 组织Id
     */
    public Long getPersonMainOrgId(long assignmentId) {
        //cardFieldsMap：{assignmentId:{id:value,number:value,..}}
        Map<Long, Map<String, Object>> cardFieldsMap = (Map)HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIAssignmentService", "queryCardFields", new Object[]{Collections.singletonList(assignmentId)});
        // Returns 0 rather than null when the assignment has no card data.
        if (cardFieldsMap.get(assignmentId) == null) {
            LOG.info("EmpInfoService,cardFieldsMap is null");
            return 0L;
        }
        Map<String, Object> cardFields = cardFieldsMap.get(assignmentId);
        // Also 0 when the card has no adminorg_id or it is not numeric.
        return MapUtils.getLongValue(cardFields, "adminorg_id");
    }

    /**
     * 查询员工基本信息
     *
     * @param employeeId  员工Id
     * @param selectProps 查询字段
     * @return 动态实体
     */
    public DynamicObject getEmployeeInfo(long employeeId, String selectProps) {
        // queryOne returns a single row with only the requested properties, or null when no
        // employee has this id.
        return QueryServiceHelper.queryOne("hrpi_employee", selectProps, new QFilter[]{new QFilter("id", "=", employeeId)});
    }

    /**
     * 查询员工联系信息
     *
     * @param employeeId  员工Id
     * @param selectProps 查询字段
     * @return 动态实体
     */
    public DynamicObject getPerContactInfo(long employeeId, String selectProps) {
        // Contact rows are matched by their employee reference, not by their own id.
        return QueryServiceHelper.queryOne("hrpi_percontact", selectProps, new QFilter[]{new QFilter("employee", "=", employeeId)});
    }

    /**
     * 查询员工公司工龄信息
     *
     * @param employeeId  员工Id
     * @param selectProps 查询字段
     * @return 动态实体
     */
    private DynamicObject getPerserlenInfo(long employeeId, String selectProps) {
        // The "1" filter on iscurrentdata restricts the result to the current service-length row.
        return QueryServiceHelper.queryOne("hrpi_perserlen", selectProps, new QFilter[]{new QFilter("employee", "=", employeeId), new QFilter("iscurrentdata", "=", "1")});
    }

    /**
     * 查询员工最高学历信息
     *
     * @param employeeId  员工Id
     * @param selectProps 查询字段
     * @return 动态实体
     */
    public DynamicObject getHighestEduexpInfo(long employeeId, String selectProps) {
        // Matches only education records flagged as the highest degree, so an employee without
        // such a flag yields null.
        return QueryServiceHelper.queryOne("hrpi_pereduexp", selectProps, new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("ishighestdegree", "=", "1")
        });
    }

    /**
     * 查询员工岗位任职信息
     *
     * @param assignmentId 任职经历Id
     * @param selectProps  查询字段
     * @return 动态实体
     */
    private DynamicObject getEmpjobrelInfo(long assignmentId, String selectProps) {
        // Matches the current position-relation row of the given assignment, by the assignment
        // reference.
        return QueryServiceHelper.queryOne("hrpi_empjobrel", selectProps, new QFilter[]{new QFilter("assignment", "=", assignmentId), new QFilter("iscurrentdata", "=", "1")});
    }
}
