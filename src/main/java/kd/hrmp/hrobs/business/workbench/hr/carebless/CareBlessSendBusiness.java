/*
 * Sends care greeting emails for bless record entities and writes the outcome back onto each
 * record. sendBless sends due records one by one on the calling thread and then saves the whole
 * list. sendBlessAsync saves the list first, then gives each due record to a pooled thread that
 * sends and updates that record alone. A record is due when its forecast send date is not after
 * the start of today in the system time zone. genContent caches composed images in a map that
 * lives for one batch.
 */
package kd.hrmp.hrobs.business.workbench.hr.carebless;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.hr.thread.HRThreadExecutorService;
import kd.bos.ext.hr.thread.IHRUnifiedTaskType;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.service.handler.EmailHandler;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.workbench.hr.carebless.enums.CareBlessSendStatusEnum;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.hr.utils.ImageComposeUtil;
import kd.hrmp.hrobs.common.thread.HrobsThreadTaskTypeEnum;

import org.apache.commons.collections.MapUtils;

/**
 * 关怀生日邮件发送
 */
public class CareBlessSendBusiness {

    private final static Log LOG = LogFactory.getLog(CareBlessSendBusiness.class);
    // 邮件body，图片占满，缩放到340显示
    private final static String EMAIL_CONTENT = ""
            + "<html>\n"
            + "<head>\n"
            + "    <meta charset='UTF-8'>\n"
            + "</head>\n"
            + "<body style='margin:0;padding:0;'>\n"
            + "<table width='340' border='0' cellspacing='0' cellpadding='0' align='center'>\n"
            + "    <tr>\n"
            + "        <td align='center' style='padding:0;'>\n"
            + "            <img src=\"${composed-image}\" width='340' style='display:block;width:340px;height:auto;' />\n"
            + "        </td>\n"
            + "    </tr>\n"
            + "</table>\n"
            + "</body>\n"
            + "</html>";

    private final static CareBlessSendBusiness REPO = new CareBlessSendBusiness();

    public static CareBlessSendBusiness getInstance() {
        return REPO;
    }

    /**
     * 根据预计发送日期，确定需要发送的邮件内容: 判断排期发送日期是否早于或等于当前日期
     * 发送完成后统一保存所有记录
     */
    public void sendBless(List<DynamicObject> sendBlessBoList) {
        // 组装待发送邮件
        if (CollectionUtils.isEmpty(sendBlessBoList)) {
            return;
        }
        // Midnight today in the system time zone. A record forecast for 09:00 today is after it
        // and is skipped, while one at midnight or on an earlier day is sent.
        Date currentDate = WbDateTimeUtils.getStartOfDay(new Date());

        // One cache per call, so each identical image, subject and text combination is composed
        // once per batch.
        Map<String, String> imgBase64Map = new HashMap<>(16);
        for (int index = 0; index < sendBlessBoList.size(); index++) {
            DynamicObject blessBo = sendBlessBoList.get(index);
            // 判断排期发送日期是否早于或等于当前日期
            Date toSendDate = blessBo.getDate("forecastsenddate");
            if (toSendDate == null || toSendDate.after(currentDate)) {
                // 如果排期发送日期为空或者大于当前日期，则不发送邮件
                LOG.info("toSendDate is null, not send.ID:{}", blessBo.getLong("id"));
                continue;
            }
            // 发送邮件，结果写入blessBo
            try {
                sendEmail(blessBo, imgBase64Map);
            } catch (RuntimeException e) {
                LOG.error("sendEmail err, ID:" + blessBo.getLong("id"), e);
            }
        }
        // 更新待发送数据
        if (!sendBlessBoList.isEmpty()) {
            // Every record is saved, skipped ones included, and those keep the fields they arrived
            // with.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrobs_empcareblessrecord");
            hrBaseServiceHelper.save(sendBlessBoList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 异步发送邮件
     */
    public void sendBlessAsync(List<DynamicObject> sendBlessBoList) {
        if (CollectionUtils.isEmpty(sendBlessBoList)) {
            return;
        }
        // The same map is passed to every task queued by this call.
        Map<String, String> imgBase64Map = new ConcurrentHashMap<>(16);
        // 更新待发送数据
        if (!sendBlessBoList.isEmpty()) {
            // The list is saved before any task is queued, and each task later updates only its
            // own record.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrobs_empcareblessrecord");
            hrBaseServiceHelper.save(sendBlessBoList.toArray(new DynamicObject[0]));
        }
        Date currentDate = WbDateTimeUtils.getStartOfDay(new Date());
        IHRUnifiedTaskType taskType = HrobsThreadTaskTypeEnum.CAREBLESS_SENDMMAIL_TASKTYPE.getTaskType();
        // The caller's request and operation contexts are captured on the calling thread and
        // handed to the executor with each task.
        RequestContext requestContext = RequestContext.get();
        OperationContext operationContext = OperationContext.get();

        for (int index = 0; index < sendBlessBoList.size(); index++) {
            DynamicObject blessBo = sendBlessBoList.get(index);
            // 判断排期发送日期是否早于或等于当前日期
            Date forecastSendDate = blessBo.getDate("forecastsenddate");
            if (forecastSendDate == null || forecastSendDate.after(currentDate)) {
                // 如果排期发送日期为空或者大于当前日期，则不发送邮件
                LOG.info("forecastSendDate is null, not send.ID:{}", blessBo.getLong("id"));
                continue;
            }
            // 单例发送，每发送一个更新一个
            SendEmailRunable sendEmailTask = new SendEmailRunable(blessBo, imgBase64Map);
            // The error is logged and rethrown so the executor still sees it. When genContent
            // throws, the record's update in run is never reached.
            HRThreadExecutorService.execute(() -> {
                try {
                    sendEmailTask.run();
                } catch (Exception e) {
                    LOG.error(e);
                    throw e;
                }
            }, taskType, requestContext, operationContext);
        }
    }

    /**
     * 发送邮件，根据标题、图片、祝福语、收件人等来生成邮件内容
     *
     * @param blessBo 参数
     */
    public void sendEmail(DynamicObject blessBo, Map<String, String> imgBase64Map) {
        // Builds one HTML email with the record's title and a single receiver taken from
        // receiveremail, then stores status, send time and description on the record without
        // saving it.
        EmailInfo emailInfo = new EmailInfo();
        String title = blessBo.getString("title");
        emailInfo.setTitle(title); // 邮件标题

        // 生成邮件内容
        String content = genContent(
                blessBo.getString("blessimg"),
                blessBo.getString("contentsubject"),
                blessBo.getString("blesstext"),
                imgBase64Map);
        emailInfo.setContent(content); // 邮件内容
        emailInfo.setContentMimeType("HTML");

        List<String> receiverList = new ArrayList<>();
        receiverList.add(blessBo.getString("receiveremail"));
        emailInfo.setReceiver(receiverList);

        // 发送邮件
        Map<String, Object> sendRes = new HashMap<>(2);
        // A thrown send becomes a failed result whose description is the shortened stack trace
        // text, so the record is still marked.
        try {
            sendRes = EmailHandler.sendEmail(emailInfo, false);
            if (LOG.isDebugEnabled()) {
                LOG.debug("sendRes:{}, emailInfo:{}", sendRes, emailInfo);
            }
        } catch (Exception ex) {
            LOG.info("sendEmail err:", ex);
            sendRes.put("description", getStackTraceMessage(ex));
            sendRes.put("result", Boolean.FALSE);
        }
        // 将发送结果写入blessBo实体中
        Object result = sendRes.get("result");
        CareBlessSendStatusEnum sendStatus = CareBlessSendStatusEnum.SUCCEED;
        // result可能会null
        if (!Boolean.TRUE.equals(result)) {
            sendStatus = CareBlessSendStatusEnum.FAIL;
        }
        blessBo.set("sendstatus", sendStatus.status); // 邮件发送状态
        blessBo.set("sendtime", new Date()); // 邮件发送时间
        // 如果长度大于500则需要截取
        String description = MapUtils.getString(sendRes, "description");
        // Example: a 620-character description keeps its first 500 characters.
        if (description != null && description.length() > 500) {
            description = description.substring(0, 500);
        }
        blessBo.set("failmessage", description); // 发送失败信息
    }

    /**
     * 获取异常的stackTrace信息，最多500个字符
     */
    private String getStackTraceMessage(Throwable exception) {
        // A null exception gives an empty description.
        if (exception == null) {
            return "";
        }
        // Logs the full exception at warn level, in addition to the info log made in sendEmail.
        LOG.warn("AbstractTieRunner.run error message:", exception);
        StackTraceElement[] traceArray = exception.getStackTrace();
        StringBuilder sb = new StringBuilder();
        // The message comes first and becomes the text "null" when absent. Stack frames follow
        // with no separator until the text reaches 500 characters.
        sb.append(exception.getMessage());
        sb.append("\n");
        if (null != traceArray) {
            for (int i = 0; i < traceArray.length; i++) {
                sb.append(traceArray[i]);
                if (sb.length() >= 500) {
                    break;
                }
            }
        }

        // The final cut keeps the result at 500 characters or fewer even when the last frame goes
        // past the limit.
        return sb.substring(0, Math.min(sb.length(), 500));
    }

    /**
     * 生成发送内容，然后缓存至Map中，减少重复的图片合成计算
     */
    private String genContent(String img, String subject, String content, Map<String, String> imgBase64Map) {
        // A missing text becomes empty, so it never adds "null" to the cache key or the returned
        // body.
        if (StringUtils.isEmpty(content)) {
            content = "";
        }
        if (StringUtils.isNotEmpty(img)) {
            // The key joins the three inputs with underscores, and a null subject shows up as the
            // word null.
            String cacheKey = img + "_" + subject + "_" + content;
            String composedBase64 = imgBase64Map.get(cacheKey);
            if (StringUtils.isEmpty(composedBase64)) {
                FileService imageFileService = FileServiceFactory.getImageFileService();
                LOG.info("img:{}", img);
                // 读取背景图，读取后关闭输入流
                try (InputStream inputStream = imageFileService.getInputStream(img)) {
                    BufferedImage bgImage = ImageIO.read(inputStream);

                    // ImageIO returns null for an image it cannot decode. Then the plain text is
                    // returned and nothing is cached, so the next record with this image reads it
                    // again.
                    if (bgImage == null) {
                        LOG.warn("workbench failed to read image: {}", img);
                        return content;
                    }
                    // 合成图片并转base64
                    composedBase64 = ImageComposeUtil.compose(bgImage, subject, content);
                } catch (IOException ioException) {
                    // I/O failures leave as unchecked exceptions, which stop sendEmail before any
                    // status is set.
                    throw new RuntimeException(ioException);
                }
                imgBase64Map.put(cacheKey, composedBase64);
            }

            return EMAIL_CONTENT.replace("${composed-image}", composedBase64);
        } else {
            // Without an image the body is the plain text, still sent with the HTML mime type.
            return content;
        }
    }

    /**
     * 独立线程发送邮件
     */
    class SendEmailRunable implements Runnable {
        DynamicObject blessBo;
        Map<String, String> imgBase64Map;

        public SendEmailRunable(DynamicObject blessBo, Map<String, String> imgBase64Map) {
            this.blessBo = blessBo;
            this.imgBase64Map = imgBase64Map;
        }

        /**
         * Sends, then updates only this record, so each finished send is stored apart from the
         * others in the batch.
         */
        @Override
        public void run() {
            // 发送邮件，并保存结果
            sendEmail(blessBo, imgBase64Map);

            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrobs_empcareblessrecord");
            hrBaseServiceHelper.update(new DynamicObject[]{blessBo});
        }
    }
}
