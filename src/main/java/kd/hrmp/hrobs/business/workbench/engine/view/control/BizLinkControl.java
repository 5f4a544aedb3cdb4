/*
 * Keeps a link card's image entries in step with the images named in its link configuration.
 * updateWBCard lets the parent update the card first, then builds a new "wbimgcardinfo"
 * collection. An existing entry is reused when its picture URL is still configured, and a new
 * entry is added for each new URL. Entries that are no longer used have their images deleted
 * before the new collection replaces the old one.
 */
package kd.hrmp.hrobs.business.workbench.engine.view.control;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.workbench.engine.bo.CardBO;
import kd.hrmp.hrobs.business.workbench.engine.helper.ImageUploadHelper;
import kd.hrmp.hrobs.business.workbench.engine.repository.WbCardRepository;

/**
 * @description: 卡片链接图tab
 */
public class BizLinkControl extends AbstractBizWorkBenchControl {
    private static final long serialVersionUID = 6438504901551104433L;
    private static final Log LOG = LogFactory.getLog(BizLinkControl.class);

    /**
     * 获取链接图片配置
     *
     * @param card 卡片
     * @return {@link JSONArray}
     */
    private JSONArray getLinkImgItemList(CardBO card) {
        JSONObject props = card.getProps();
        // Returns null when props has no "linkConfig"; any other value type fails the cast.
        return (JSONArray) props.get("linkConfig");
    }

    /**
     * 按链接配置中的图片重建卡片的图片分录，并删除不再使用的图片
     *
     * @param wbCard 数据集内容动态对象
     * @param card   卡片BO
     * @return 更新后的卡片动态对象
     */
    @Override
    public DynamicObject updateWBCard(DynamicObject wbCard, CardBO card) {
        DynamicObject linkImg = super.updateWBCard(wbCard, card);
        // A null result from the parent ends processing, with no image changes.
        if (linkImg == null) {
            return linkImg;
        }
        DynamicObjectCollection newCardImgEntry = new WbCardRepository().getCardEntry(linkImg, "wbimgcardinfo");
        DynamicObjectCollection imgCardEntryCollection = linkImg.getDynamicObjectCollection("wbimgcardinfo");
        DynamicObjectCollection isExistCollection = new DynamicObjectCollection();
        // If either collection is missing, the card is returned without touching images.
        if (imgCardEntryCollection == null || newCardImgEntry == null) {
            return linkImg;
        }
        JSONArray imageList = this.getLinkImgItemList(card);
        // 处理图片
        if (CollectionUtils.isNotEmpty(imageList)) {
            Set<String> existingPictures = new HashSet<>(16);
            Map<String, DynamicObject> pictureToCardMap = new HashMap<>(16);
            // 记录已有图片及其分录
            for (DynamicObject imgCard : imgCardEntryCollection) {
                String picture = imgCard.getString("picture");
                if (StringUtils.isNotEmpty(picture)) {
                    existingPictures.add(picture);
                    pictureToCardMap.put(picture, imgCard);
                }
            }
            for (int i = 0; i < imageList.size(); i++) {
                JSONObject image = imageList.getJSONObject(i);
                if (image == null) {
                    continue;
                }
                JSONArray linkImgItemList = image.getJSONArray("bgImg");
                if (null == linkImgItemList || linkImgItemList.isEmpty()) {
                    continue;
                }
                // Only the first element of each item's "bgImg" array is used as that link's
                // image.
                JSONObject linkImgItem = linkImgItemList.getJSONObject(0);
                if (linkImgItem == null) {
                    continue;
                }
                String url = linkImgItem.getString("imageUrl");
                if (StringUtils.isNotEmpty(url)) {
                    // For example, old pictures A and B with configured B and C give new entries
                    // [B reused, C new]. A is the only entry left after the removal below, so only
                    // its image is deleted.
                    if (existingPictures.contains(url)) {
                        // 如果图片信息非新增，则直接复制
                        DynamicObject imgCard = pictureToCardMap.get(url);
                        newCardImgEntry.add(imgCard);
                        // 如果图片类型不为新增，则加入判断是否存在的集合
                        isExistCollection.add(imgCard);
                    } else {
                        // 新增的图片则添加一条新分录
                        DynamicObject imgCardEntry = newCardImgEntry.addNew();
                        imgCardEntry.set("picture", url);
                    }
                }
            }
            // 删除不再使用的旧图片
            imgCardEntryCollection.removeAll(isExistCollection);
            ImageUploadHelper.deleteImage(imgCardEntryCollection, "picture");
            linkImg.set("wbimgcardinfo", newCardImgEntry);
        }
        return linkImg;
    }
}
