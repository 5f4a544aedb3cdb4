/*
 * Backs the workbench carousel card. updateData finds the saved card by component number and, when
 * known, by page layout, reads the carousel groups from its stored scheme JSON, and returns one
 * ImageBO per group whose first image matches a stored wbimgcardinfo row that is currently inside
 * its publish window. updateWBCard goes the other way on save: it rewrites the wbimgcardinfo rows
 * from the submitted groups (both PC and mobile lists), keeps rows whose picture is still used,
 * and deletes the leftover pictures from the image file service. showForm opens a carousel link in
 * a new main tab, and grants rights only when the link is one of the card's stored jump pages.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hr.hbp.common.workbench.engine.bo.ImageBO;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.filter.datetime.WbDateTimeUtils;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;
import kd.hrmp.hrobs.business.workbench.engine.view.control.showform.BizWorkBenchShowFormFactory;

import org.apache.commons.collections.MapUtils;

public class BizCarouselControl extends AbstractBizWorkBenchControl {
    private static final long serialVersionUID = 5146281527991238179L;
    private static final Log LOG = LogFactory.getLog(BizCarouselControl.class);
    /**
     * The two patterns spot a time with only one or two fractional digits so fixDateTimeFormat can
     * pad it to the three that the parser needs.
     */
    private static final String MILLIS_ONE_DIGIT_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{1}";
    private static final String MILLIS_TWO_DIGIT_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{2}";

    @Override
    public ResultVO updateData(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        String componentId = MapUtils.getString(messageBO.getContent(), "componentId");
        String pageId = messageBO.getPageId();
        // The layout id comes from the page id first. When that gives 0, the message's wbPageId
        // string is used. The layout filter is added only for a non-zero id, so otherwise the card
        // is matched by number alone.
        Long wbPageId = WorkbenchKit.getWbPageId(pageId);
        if (wbPageId == 0L && HRStringUtils.isNotBlank(messageBO.getWbPageId())){
            wbPageId = Long.parseLong(messageBO.getWbPageId());
        }
        QFilter CardFilter = new QFilter("number", "=", componentId);
        if (wbPageId != 0L) CardFilter.and("sourcewbschlayout", "=", wbPageId);
        WbCardRepository cardRepository = new WbCardRepository();
        DynamicObject cardDy = cardRepository.queryOne("id,cardscheme_tag,wbimgcardinfo.jumppage,wbimgcardinfo.posttime,wbimgcardinfo.startdate,wbimgcardinfo.enddate,wbimgcardinfo.picture",
                new QFilter[]{CardFilter});
        // An unknown card gives an empty result rather than a failure.
        if (cardDy == null) {
            return new ResultVO();
        }
        String cardSchemeTag = cardDy.getString("cardscheme_tag");
        // The carousel groups are read from the saved card scheme JSON, not from the client
        // message, so only saved settings are shown.
        CardBO cardBO = JSONObject.parseObject(cardSchemeTag, CardBO.class);
        JSONArray carouselItemListArray = getCarouselItemList(cardBO);
        DynamicObjectCollection imgCardEntryCollection = cardDy.getDynamicObjectCollection("wbimgcardinfo");
        List<ImageBO> imageBOS = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(carouselItemListArray)) {
            for (int i = 0; i < carouselItemListArray.size(); i++) {
                Map<String, Object> content = messageBO.getContent();
                // The terminal defaults to "pc" when the content is empty or has no terminal.
                // Values other than "pc" and "mob" add no images.
                String terminal = "pc";
                if (content != null && !content.isEmpty()) {
                    terminal = MapUtils.getString(content, "terminal", terminal);
                }
                if (HRStringUtils.equals(terminal, "pc")) {
                    JSONArray carouselItemList = carouselItemListArray.getJSONObject(i).getJSONArray("carouselItemList");
                    if (null == carouselItemList || carouselItemList.isEmpty()) {
                        // A group with no PC images is skipped. Because the terminal is "pc" here,
                        // the mobile check below would not match anyway.
                        continue;
                    }
                    // pc和mob分别构建，但是存储一个数据列表中
                    buildImageBo(carouselItemList, imgCardEntryCollection, imageBOS);
                }
                // 移动端 mobile terminal
                if (HRStringUtils.equals(terminal, "mob")) {
                    JSONArray carouselItemMobList = carouselItemListArray.getJSONObject(i).getJSONArray("carouselItemListMob");
                    if (null == carouselItemMobList || carouselItemMobList.isEmpty()) {
                        continue;
                    }
                    buildImageBo(carouselItemMobList, imgCardEntryCollection, imageBOS);
                }
            }
        }
        ResultVO bo = new ResultVO();
        bo.setData(imageBOS);
        return bo;
    }

    private void buildImageBo(JSONArray carouselItemList, DynamicObjectCollection imgCardEntryCollection, List<ImageBO> imageBOS) {
        // Only the first image of a group is looked at, so a group gives at most one ImageBO.
        JSONObject image = carouselItemList.getJSONObject(0);
        String url = image.getString("url");
        ImageBO imageBO = new ImageBO();
        // URLs containing ./images/banner are never looked up in the stored rows, so such groups
        // give no image.
        if (StringUtils.isNotEmpty(url) && !url.contains("./images/banner")) {
            for (DynamicObject imgCard : imgCardEntryCollection) {
                String picture = imgCard.getString("picture");
                // A stored picture matches when it equals the URL or contains it, so a stored
                // value that has the URL inside a longer path also counts.
                if (StringUtils.isNotEmpty(url) && (url.equals(picture) || picture.contains(url))) {
                    String postTime = imgCard.getString("posttime");
                    // 判断当前时间,如果当前时间在活动时间内，则返回数据，否则不返回
                    String startDate = imgCard.getString("startdate");
                    String endDate = imgCard.getString("enddate");
                    boolean isOk = checkPostTime(postTime, startDate, endDate);
                    if (!isOk) {
                        // A matching row outside its window does not end the search; a later row
                        // with the same picture may still be in its window.
                        continue;
                    }
                    imageBO.setPublicTime(postTime);
                    imageBO.setPublicStartTime(startDate);
                    imageBO.setPublicEndTime(endDate);

                    imageBO.setImageName(image.getString("imageName"));
                    imageBO.setImageId(image.getString("imageId"));
                    imageBO.setImageSize(image.getString("imageSize"));
                    imageBO.setLinkSrc(image.getString("linkSrc"));
                    imageBO.setLinkSrcLabel(image.getString("linkSrcLabel"));
                    imageBO.setUrl(url);
                    imageBO.setStatus(image.getString("status"));
                    imageBOS.add(imageBO);
                    // Returning at the first good row keeps this group to one entry and stops the
                    // reused ImageBO from being added twice.
                    return;
                }
            }
        }
    }

    /***
     * 检查发布时间是否在允许发布的范围内
     * @param postTime  发布时间
     * @param startDate 开始时间
     * @param endDate  结束时间
     * @return 是否能获取到
     */
    private boolean checkPostTime(String postTime, String startDate, String endDate) {
        // 定义日期时间格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

        // Both bounds are padded and parsed even when postTime is "1" and only the end is
        // compared.
        String fixedStartDate = fixDateTimeFormat(startDate);
        String fixedEndDate = fixDateTimeFormat(endDate);
        LocalDateTime targetStartDate = LocalDateTime.parse(fixedStartDate, formatter);
        LocalDateTime targetEndDate = LocalDateTime.parse(fixedEndDate, formatter);

        // 获取当前时间
        LocalDateTime currentDateTime = LocalDateTime.now();
        // 如果发布时间为"1"，则只判断当前时间是否早于结束时间
        if ("1".equals(postTime))
            return currentDateTime.isBefore(targetEndDate);
        else {
            // 判断 当前时间是否在开始时间和结束时间之间
            return currentDateTime.isAfter(targetStartDate) && currentDateTime.isBefore(targetEndDate);
        }
    }

    /**
     * 补齐时间的毫秒位
     */
    private String fixDateTimeFormat(String dateTime) {
        // A null stays null, and the caller passes it straight to LocalDateTime.parse.
        if (dateTime == null) {
            return null;
        }

        // 检查时间格式是否有效，并调整位数
        if (dateTime.matches(MILLIS_ONE_DIGIT_PATTERN)) {
            // 如果毫秒是一位，补齐三位
            return dateTime + "00";
        } else if (dateTime.matches(MILLIS_TWO_DIGIT_PATTERN)) {
            // 如果毫秒是两位，补齐三位
            return dateTime + "0";
        }

        return dateTime; // 如果已经有三位毫秒，直接返回
    }

    private JSONArray getCarouselItemList(CardBO card) {
        JSONObject props = card.getProps();
        // infoSettingGroup is taken as an array of carousel groups. The cast fails if the props
        // hold it as an object.
        return (JSONArray) props.get("infoSettingGroup");
    }

    /**
     * 根据轮播配置更新图片明细，并删除不再使用的图片
     *
     * @param wbCard 组件服务器端数据实体DynamicObject
     * @param card   组件前端上传CardBO
     */
    @Override
    public DynamicObject updateWBCard(DynamicObject wbCard, CardBO card) {
        // The parent update runs first, and its result is both changed and returned.
        DynamicObject carouselDy = super.updateWBCard(wbCard, card);
        DynamicObjectCollection newCardImgEntry = new WbCardRepository().getCardEntry(carouselDy, "wbimgcardinfo");
        // The existing rows are kept apart from the new entry so that rows no longer referenced
        // can be found after the loop.
        DynamicObjectCollection imgCardEntryCollection = carouselDy.getDynamicObjectCollection("wbimgcardinfo");
        DynamicObjectCollection isExistCollection = new DynamicObjectCollection();
        JSONArray imageList = getCarouselItemList(card);
        if (CollectionUtils.isNotEmpty(imageList)) {
            for (int i = 0; i < imageList.size(); i++) {
                JSONObject image = imageList.getJSONObject(i);
                JSONArray carouselItemList = image.getJSONArray("carouselItemList");
                // PC and mobile lists of the same group each add or reuse a row, and both use the
                // group's own link and publish settings. A mobile list whose first picture is the
                // same as the PC one shares the PC row.
                if (null != carouselItemList && !carouselItemList.isEmpty()) {
                    wbimgcardinfo(image, carouselItemList, imgCardEntryCollection, newCardImgEntry, isExistCollection);
                }

                JSONArray carouselItemMobList = image.getJSONArray("carouselItemListMob");
                boolean samePicture = null != carouselItemList && !carouselItemList.isEmpty() && null != carouselItemMobList
                        && !carouselItemMobList.isEmpty() && HRStringUtils.equals(carouselItemList.getJSONObject(0).getString("url"),
                        carouselItemMobList.getJSONObject(0).getString("url"));
                if (null != carouselItemMobList && !carouselItemMobList.isEmpty() && !samePicture) {
                    wbimgcardinfo(image, carouselItemMobList, imgCardEntryCollection, newCardImgEntry, isExistCollection);
                }
            }
            // 剔除仍在使用的图片
            imgCardEntryCollection.removeAll(isExistCollection);
            // 删除服务器中不再使用的图片
            deleteImage(imgCardEntryCollection);
            // All of this, the file deletion included, happens only when the submitted props have
            // carousel groups. With none, the stored rows and files stay as they are.
            carouselDy.set("wbimgcardinfo", newCardImgEntry);
        }
        return carouselDy;
    }

    private void wbimgcardinfo(JSONObject image, JSONArray carouselItemList, DynamicObjectCollection imgCardEntryCollection, DynamicObjectCollection newCardImgEntry, DynamicObjectCollection isExistCollection) {
        // 获取图片URL
        JSONObject carouselItem = carouselItemList.getJSONObject(0);
        String url = carouselItem.getString("url");
        if (StringUtils.isNotEmpty(url) && !url.contains("./images/banner")) {
            boolean isExist = false;
            // 查找是否存在
            for (DynamicObject imgCard : imgCardEntryCollection) {
                String picture = imgCard.getString("picture");
                // Here only an exact picture match counts, unlike the contains match used when
                // reading, so a changed URL creates a new row.
                if (StringUtils.isNotEmpty(url) && url.equals(picture)) {
                    // 更新保存
                    imgCard.set("jumppage", image.get("linkSrc"));
                    imgCard.set("posttime", image.get("publicTime"));
                    // parseDate gets the current time as the second argument for the start and the
                    // system maximum date for the end, for use when the submitted value cannot
                    // supply a date.
                    imgCard.set("startdate", WbDateTimeUtils.parseDate(image.getString("publicStartTime"), new Date()));
                    imgCard.set("enddate", WbDateTimeUtils.parseDate(image.getString("publicEndTime"), HRDateTimeUtils.getSysMaxDate()));
                    imgCard.set("picture", url);
                    isExist = true;
                    // The matched row is moved into the new entry, and it is recorded so
                    // updateWBCard does not delete its picture.
                    newCardImgEntry.add(imgCard);
                    isExistCollection.add(imgCard);
                    break;
                }
            }

            // 不存在的话，新增一行
            if (!isExist) {
                // A new URL gets a fresh row with the same fields; its picture was never stored,
                // so nothing is deleted for it.
                DynamicObject imgCardEntry = newCardImgEntry.addNew();
                imgCardEntry.set("jumppage", image.get("linkSrc"));
                imgCardEntry.set("posttime", image.get("publicTime"));
                imgCardEntry.set("startdate", WbDateTimeUtils.parseDate(image.getString("publicStartTime"), new Date()));
                imgCardEntry.set("enddate", WbDateTimeUtils.parseDate(image.getString("publicEndTime"), HRDateTimeUtils.getSysMaxDate()));
                imgCardEntry.set("picture", url);
            }
        }
    }

    private void deleteImage(DynamicObjectCollection imageCollection) {
        // Each leftover row's picture path is deleted from the image file service. This is done at
        // save time, before the new entry is known to be persisted.
        FileService imageFileService = FileServiceFactory.getImageFileService();
        for (DynamicObject image : imageCollection) {
            String picture = image.getString("picture");
            imageFileService.delete(picture);
        }
    }

    @Override
    public ResultVO showForm(BizWbInstructContext context) {
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        // Only the "showCarouselPage" flag is handled here, opening linkSrc in a new main tab with
        // a close callback. Other flags go to super.
        FormShowParameter showParameter = BizWorkBenchShowFormFactory.create(messageBO)
                .matchF7Flag("showCarouselPage", () -> {
                    String linkSrc = MapUtils.getString(content, "linkSrc");
                    // The rights check runs when the builder is made, so hasRight is true only if
                    // the link is stored on this card.
                    boolean configuredLink = isConfiguredLink(messageBO, linkSrc);
                    return new BizWorkBenchShowFormFactory.FormBuilder(linkSrc)
                            .setOpenStyle(openStyle -> openStyle.setShowType(ShowType.MainNewTabPage))
                            .setParamAttr(parameter -> parameter.setHasRight(configuredLink)).enableCloseCallBack(messageBO);
                }).build();
        if (showParameter != null) {
            return ResultVO.success(showParameter);
        }
        return super.showForm(context);
    }

    private boolean isConfiguredLink(MessageBO messageBO, String linkSrc) {
        // An empty or missing link is never treated as configured.
        if (!StringUtils.isNotEmpty(linkSrc)) {
            return false;
        }
        String componentId = MapUtils.getString(messageBO.getContent(), "componentId");
        // The card is found the same way as in updateData: by number, plus the layout when the
        // layout id is non-zero.
        Long wbPageId = WorkbenchKit.getWbPageId(messageBO.getPageId());
        if (wbPageId == 0L && HRStringUtils.isNotBlank(messageBO.getWbPageId())) {
            wbPageId = Long.parseLong(messageBO.getWbPageId());
        }
        QFilter cardFilter = new QFilter("number", "=", componentId);
        if (wbPageId != 0L) {
            cardFilter.and("sourcewbschlayout", "=", wbPageId);
        }
        DynamicObject cardDy = new WbCardRepository().queryOne("id,wbimgcardinfo.jumppage", new QFilter[]{cardFilter});
        if (cardDy == null) {
            return false;
        }
        for (DynamicObject imgCard : cardDy.getDynamicObjectCollection("wbimgcardinfo")) {
            // The link must equal a stored jumppage exactly; partial matches do not count.
            if (linkSrc.equals(imgCard.getString("jumppage"))) {
                return true;
            }
        }
        return false;
    }

}
