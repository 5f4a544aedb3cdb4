/*
 * Workbench control for the care-and-blessing card. It answers engine instructions, each of which
 * receives a BizWbInstructContext whose MessageBO content map carries the request parameters, and
 * each returns a ResultVO. getConfigs and updateData delegate to CareBlessBusiness for care-type
 * settings and the per-employee lists. showForm opens either the "more" list or the send dialog as
 * a modal form. getBlessTemplate returns one template's image paths and texts, in the prefixed
 * form that sendBless later checks. sendBless validates the request, builds one record per
 * selected person and hands the valid records to CareBlessSendBusiness for asynchronous sending.
 */
package kd.hrmp.hrobs.business.workbench.hr.view.control;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.workbench.engine.view.instruct.IBizWbCareBlessControlInstruct;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hr.hbp.common.workbench.hr.carebless.bo.EarlyWarningResBo;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareBlessSendStatusEnum;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareEarlyWarnRelEnum;
import kd.hrmp.hrobs.business.workbench.engine.view.control.AbstractBizWorkBenchControl;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;
import kd.hrmp.hrobs.business.workbench.hr.carebless.CareBlessBusiness;
import kd.hrmp.hrobs.business.workbench.hr.carebless.CareBlessSendBusiness;
import kd.hrmp.hrobs.business.workbench.hr.service.HRPIService;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class BizHREmployeeCareControl extends AbstractBizWorkBenchControl implements IBizWbCareBlessControlInstruct {
    private static final long serialVersionUID = -4155016862468052852L;
    private static final Log LOG = LogFactory.getLog(BizHREmployeeCareControl.class);
    @Override
    public ResultVO getConfigs(BizWbInstructContext context) {
        // The superclass result is discarded; only the care-type settings from queryConfigs are
        // returned as success data.
        super.getConfigs(context);
        CareBlessBusiness careBlessBusiness = new CareBlessBusiness();
        Map<String,Object> careTypeConfigs = careBlessBusiness.queryConfigs();
        return ResultVO.success(careTypeConfigs);
    }

    /**
     * 日常关怀
     * @param context
     * @return
     */
    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        super.updateData(context);
        ResultVO resultVO=new ResultVO();
        Map<String,Object> content = context.getMessageBO().getContent();
        // With null or empty content, an empty ResultVO with no data is returned and nothing is
        // queried.
        if (content==null||content.isEmpty())
            return resultVO;
        
        CareBlessBusiness careBlessBusiness = new CareBlessBusiness();
        // The content map is passed unchanged as the query criteria.
        List<Map<String,Object>> blessList = careBlessBusiness.queryEmpCareBless(content);
        
        resultVO.setData(blessList);
        return resultVO;
    }

    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        context.getViewNoPlugin();
        MessageBO messageBO = context.getMessageBO();
        Map<String,Object> content = messageBO.getContent();
        LOG.info("employeecare_showForm,content:{}",content);
        // Each matchF7Flag pairs a flag with a builder supplier. When build() yields null, the
        // request falls through to super.showForm.
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                //关怀祝福-更多页面:showCareBlessMorePage
                .matchF7Flag("showCareBlessMorePage",()-> new BizWorkBenchShowFormFactory.FormBuilder()
                        .setFormId("hrobs_careperson")
                        .setOpenStyle(openStyle -> openStyle.setShowType(ShowType.Modal))
                        .setParamAttr(parameter -> parameter.setHasRight(true))
                        .setCustomParams(builder -> {
                            Map<String,Object> custParams =new HashMap<>();
                            // careTypeId is forwarded to the list form exactly as it arrived,
                            // without conversion.
                            custParams.put("careTypeId", content.get("careTypeId"));
                            return custParams;
                        })
                        .enableCloseCallBack(messageBO))
                //关怀发送页面：showCareBlessSendPage
                .matchF7Flag("showCareBlessSendPage",()-> new BizWorkBenchShowFormFactory.FormBuilder()
                        .setFormId("hrobs_sendbless")
                        // 自定义编辑页面参数
                        .setCustomParams(builder -> {
                            Map<String, Object> custParams = new HashMap<>(4);
                            Map<String, Object> custParam = new HashMap<>(4);
                            // 解析关怀类型
                            String careTypeIdStr = MapUtils.getString(content, "careTypeId");
                            custParam.put("careTypeId", careTypeIdStr);

                            // 解析关怀对象打包
                            List<EarlyWarningResBo> personInfos = new ArrayList<>(2);
                            String personIdStr = MapUtils.getString(content, "personId");
                            String createTimeStr = MapUtils.getString(content, "createTime");
                            // Defaults to 0 when the key is missing or not numeric.
                            int warnIntervalDay = MapUtils.getIntValue(content, "warnIntervalDay",0);
                            // A single EarlyWarningResBo is packed only when both ids are numeric;
                            // otherwise personInfos is not put at all.
                            if(NumberUtils.isCreatable(personIdStr) && NumberUtils.isCreatable(careTypeIdStr)) {
                                long personId = Long.parseLong(personIdStr);
                                try {
                                    Date createTime = null;
                                    if(StringUtils.isNotEmpty(createTimeStr)) {
                                        // A blank createTime leaves the date null. If parsing
                                        // fails, the exception is logged, nothing is added, and
                                        // personInfos is still put below as an empty list.
                                        createTime =  HRDateTimeUtils.parseDate(createTimeStr);
                                    }
                                    personInfos.add(new EarlyWarningResBo(Long.parseLong(careTypeIdStr),createTime,null, personId,warnIntervalDay));
                                } catch (ParseException ex) {
                                    LOG.info("parse date err",ex);
                                }

                                custParam.put("personInfos", personInfos);
                            }
                            // The whole parameter map travels to the send form as one base64
                            // string under the HROBS_CUSTOM_PARAM key.
                            custParams.put("HROBS_CUSTOM_PARAM", SerializationUtils.serializeToBase64(custParam));
                            return custParams;
                        })
                        // 配置打开样式
                        .setOpenStyle(openStyle -> openStyle.setShowType(ShowType.Modal))
                        // 功能权限配置
                        .setParamAttr(parameter -> parameter.setHasRight(true))
                        // 启用弹窗关闭回调
                        .enableCloseCallBack(messageBO)
                ).build();
        if(showParameter!=null){
            return ResultVO.success(showParameter);
        }
        return super.showForm(context);
    }
    
    public ResultVO getBlessTemplate(BizWbInstructContext context) {
        Map<String,Object> content = context.getMessageBO().getContent();
        if(content==null||content.isEmpty()){
            return new ResultVO();
        }
        // 获取关怀类型ID
        long careTypeId=MapUtils.getLongValue(content,"careTypeId");
        if(careTypeId == 0) {
            return new ResultVO();
        }

        HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("hrobs_blesstpl");
        QFilter careTypeFilter=new QFilter("empcaretype.id", "=",careTypeId);
        // Every template linked to the care type is loaded, but only the first one returned is
        // used.
        DynamicObject[] tplDyns = serviceHelper.loadDynamicObjectArray(new QFilter[]{careTypeFilter});
        if(tplDyns==null||tplDyns.length==0){
            return new ResultVO();
        }
        DynamicObject tplDyn = tplDyns[0];
        List<Object> imgList=new ArrayList<>();
        List<Object> textList=new ArrayList<>();
        DynamicObjectCollection imgEntry = tplDyn.getDynamicObjectCollection("blesstplientry");
        if(imgEntry!=null){
            for (DynamicObject img : imgEntry){
                String imgPath = String.valueOf(img.get("blessimg"));
                // Each stored path gets the download prefix, and a slash is inserted only when the
                // path lacks a leading one. Both "a/x.png" and "/a/x.png" become
                // "attachment/downloadImage/a/x.png".
                imgList.add("attachment/downloadImage"+(imgPath.startsWith("/")?"":"/")+imgPath);
            }
        }
        DynamicObjectCollection textEntry = tplDyn.getDynamicObjectCollection("blesstpltentry");
        if(textEntry!=null){
            for (DynamicObject text : textEntry){
                textList.add(text.get("blesstext"));
            }
        }

        Map<String,Object> resultMap = new HashMap<>(4);
        // The keys reuse the entry names, so the front end gets image URLs under blesstplientry
        // and texts under blesstpltentry.
        resultMap.put("id",tplDyn.get("id"));
        resultMap.put("number",tplDyn.get("number"));
        resultMap.put("name",tplDyn.get("name"));
        resultMap.put("blesstplientry",imgList);
        resultMap.put("blesstpltentry",textList);
        return ResultVO.success(resultMap);
    }

    public ResultVO sendBless(BizWbInstructContext context) {
        Map<String,Object> content = context.getMessageBO().getContent();
        if(content==null||content.isEmpty()){
            return new ResultVO();
        }
        // The sender stays 0 when the current user has no linked employee.
        Long personId = 0L;
        DynamicObject userInfo = HRPIService.getInstance().getEmpByCurrUserId();
        if(userInfo!=null){
            personId = userInfo.getLong("employee.id");
        }
        long careTypeId = MapUtils.getLongValue(content,"careTypeId");
        String blessText = MapUtils.getString(content,"blesstext");
        String imageUrl = MapUtils.getString(content,"blessimg");
        Long blessTplId = MapUtils.getLongValue(content,"blessTplId");
        // Checks run in order: the text must not be blank, then the image must carry the download
        // prefix that getBlessTemplate adds. Either failure returns before anything is built.
        if(StringUtils.isBlank(blessText)) {
            String errorMsg = ResManager.loadKDString("祝福内容不能为空。", "SendBlessFormPlugin_6", "hrmp-hrobs-formplugin");
            return ResultVO.fail(errorMsg);
        }

        if (StringUtils.isBlank(imageUrl) || !imageUrl.contains("attachment/downloadImage")) {
            String errorMsg = ResManager.loadKDString("祝福卡片不符合规范。", "BizHREmployeeCareControl_2", "hrmp-hrobs-business");
            return ResultVO.fail(errorMsg);
        }
        // personList is a list of maps. Each map carries personId, personName and
        // forecastSendDate, plus empentrelStartDate for the entry-anniversary type.
        List<Map<String, Object>> blessList = (List<Map<String, Object>>) MapUtils.getObject(content, "personList");

        // Ids go through String.valueOf, so both numeric values and numeric strings are accepted.
        List<Long> personIdList = blessList.stream()
                .map(dy -> Long.valueOf(String.valueOf(dy.get("personId"))))
                .collect(Collectors.toList());

        // 加载 人员Id-邮箱Map
        DynamicObject[] perContactInfos = HRPIService.getInstance().getPerContactInfo(personIdList, "id,busemail, employee.id");
        // Maps employee id to business email. If an employee has several contact rows, the first
        // one is kept.
        Map<Long, String> perContactInfoMap = Arrays.asList(perContactInfos).stream()
                .collect(Collectors.toMap(
                        contactInfo -> contactInfo.getLong("employee.id"),
                        info -> info.getString("busemail"),
                        (info1,info2) -> info1
                ));
        List<DynamicObject> sendBlessBoList = new ArrayList<>(blessList.size());
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("hrobs_empcareblessrecord");

        // The birthday wording is the default title and subject, with the current user's name
        // filled into the title.
        String senderName = RequestContext.get().getUserName();
        String title = ResManager.loadKDString("%1$s祝您生日快乐", "SendBlessFormPlugin_2", "hrmp-hrobs-formplugin",
                new Object[]{senderName});
        String subject = ResManager.loadKDString("祝你生日快乐", "SendBlessFormPlugin_4", "hrmp-hrobs-formplugin");

        // One global id is allocated per selected person, aligned by index with blessList; a
        // skipped person leaves its id unused.
        long[] ids=DB.genGlobalLongIds(blessList.size());
        List<String> failedPersonNames = new ArrayList<>();
        List<String> noEmailPersonNames = new ArrayList<>();
        for (int index = 0; index < blessList.size(); index++) {
            Map<String, Object> personDy = blessList.get(index);
            Long receivePersonId = Long.valueOf(String.valueOf(personDy.get("personId")));
            String personName = String.valueOf(personDy.get("personName"));
            String receiverEmail = perContactInfoMap.get(receivePersonId);
            // People without an email are listed for the final message and get no record.
            if(StringUtils.isBlank(receiverEmail)) {
                noEmailPersonNames.add(personName);
                continue;
            }
            DynamicObject careBlessRecordDy = new DynamicObject(dataEntityType);

            careBlessRecordDy.set("id", ids[index]);
            careBlessRecordDy.set("empcaretype", careTypeId);// 关怀配置id
            careBlessRecordDy.set("empcareblesstemp", blessTplId);// 关怀祝福模板id
            careBlessRecordDy.set("sendperson", personId);// 发送人id
            Date toSendDate = null;// 预计发送日期
            String forecastSendDateStr = (String) personDy.get("forecastSendDate");// 字符串版
            // A missing or unparseable expected send date moves the person to the failed list, and
            // the half-built record is dropped.
            if (StringUtils.isBlank(forecastSendDateStr)) {
                failedPersonNames.add(personName);
                continue;
            }
            try {
                toSendDate = HRDateTimeUtils.parseDate(forecastSendDateStr);
            } catch (ParseException e) {
                LOG.error("parseDate failed for FORECAST_SENDDATE, personName={}, value={}", personName, forecastSendDateStr);
                failedPersonNames.add(personName);
                continue;
            }
            careBlessRecordDy.set("forecastsenddate", toSendDate);
            careBlessRecordDy.set("receiveperson", receivePersonId);// 接收人id
            careBlessRecordDy.set("receiveuser", null);// 接收人用户
            careBlessRecordDy.set("receiveremail", receiverEmail);// 接收人邮箱地址
            careBlessRecordDy.set("sendstatus", CareBlessSendStatusEnum.TO_SEND.status);// 发送状态-待发送
            careBlessRecordDy.set("msgchannel", 475773782250774528L);// 消息渠道id
            careBlessRecordDy.set("blesstext", blessText);// 祝福文本
            // 去掉固定url前缀
            imageUrl = imageUrl.replace("attachment/downloadImage/", "");
            careBlessRecordDy.set("blessimg", imageUrl);// 祝福图片

            // ===========词库格式：邮件标题-begin
            // 入职周年-关怀
            if (CareEarlyWarnRelEnum.ENTRYDAY.careTypeId == careTypeId) {
                Date empentrelStartDate = null;// 入职日期
                String empentrelStartDateStr = (String) personDy.get("empentrelStartDate");// 字符串版
                if (StringUtils.isBlank(empentrelStartDateStr)) {
                    failedPersonNames.add(personName);
                    continue;
                }
                try {
                    empentrelStartDate = HRDateTimeUtils.parseDate(empentrelStartDateStr);
                } catch (ParseException e) {
                    LOG.error("parseDate failed for empentrelStartDate, personName={}, value={}", personName, empentrelStartDateStr);
                    failedPersonNames.add(personName);
                    continue;
                }
                String anniversary = "0";// 周年
                if (toSendDate!=null && empentrelStartDate!=null){
                    // 计算日期，得出周年
                    Calendar sendCal = Calendar.getInstance();
                    sendCal.setTime(toSendDate);
                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(empentrelStartDate);
                    // Only calendar years are compared, ignoring month and day. A send year five
                    // above the entry year gives 5.
                    anniversary = String.valueOf((sendCal.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)));// 周年
                }

                // Entry-anniversary wording replaces the birthday title and subject, with the
                // sender name and the anniversary number filled in.
                title = ResManager.loadKDString("%1$s祝您入职%2$s周年快乐", "SendBlessFormPlugin_3", "hrmp-hrobs-formplugin",
                        new Object[]{senderName, anniversary});
                subject = ResManager.loadKDString("祝你入职%1$s周年快乐", "SendBlessFormPlugin_5", "hrmp-hrobs-formplugin", new Object[]{anniversary});
            }
            careBlessRecordDy.set("title", title);// 邮件标题
            careBlessRecordDy.set("contentsubject", subject);// 邮件主题
            // ==========词库格式：邮件标题-end
            sendBlessBoList.add(careBlessRecordDy);
        }
        // 异步处理
        if(!sendBlessBoList.isEmpty()) {
            // Only fully built records are sent, and asynchronously, so this method returns before
            // any mail goes out.
            CareBlessSendBusiness.getInstance().sendBlessAsync(sendBlessBoList);
        }
        StringBuilder msgBuilder = new StringBuilder();
        if(!failedPersonNames.isEmpty()) {
            // Failed-date names come first and no-email names follow on a new line; in each, the
            // names are joined by commas.
            msgBuilder.append(String.format(Locale.ROOT, ResManager.loadKDString("%1$s的发送日期信息解析错误，请重新操作。", "BizHREmployeeCareControl_0", "hrmp-hrobs-business"),String.join(",",failedPersonNames)));
        }
        if(!noEmailPersonNames.isEmpty()) {
            if(msgBuilder.length()>0)
                msgBuilder.append("\n");
            msgBuilder.append(String.format(Locale.ROOT, ResManager.loadKDString("您所选的%1$s无接收邮箱，已为您自动排除。", "BizHREmployeeCareControl_1", "hrmp-hrobs-business"),String.join(",",noEmailPersonNames)));
        }

        // 消息提示
        if (msgBuilder.length() > 0) {
            // Any skipped person makes the whole call return a failure, even though the records
            // that were built have already been queued for sending.
            return ResultVO.fail(msgBuilder.toString());
        }
        return ResultVO.success();
    }
}
