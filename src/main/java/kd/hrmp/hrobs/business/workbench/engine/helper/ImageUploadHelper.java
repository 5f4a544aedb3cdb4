/*
 * Handles workbench card images. uploadFile checks a Base64 image from the request content by its
 * leading bytes and then by its estimated size, decodes it to a stream, and stores it through the
 * image file service under a per-tenant, per-month path with a random folder. It returns the
 * stored image's URL without the domain context part. deleteFile, deleteImage and deleteImageByUrl
 * remove stored files by path or URL. Both validators accept a Base64 string, with or without a
 * data-URI prefix, or a raw byte array, and read the shared MAGIC_HEADER_MAP filled once in the
 * static block.
 */
package kd.hrmp.hrobs.business.workbench.engine.helper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.workbench.engine.bo.MessageBO;
import kd.hr.hbp.common.workbench.engine.view.BizWbInstructContext;
import kd.hr.hbp.common.workbench.engine.vo.ResultVO;
import kd.hrmp.hrobs.business.workbench.engine.utils.WorkbenchKit;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.MapUtils;

public class ImageUploadHelper {


    private static final Log LOG = LogFactory.getLog(ImageUploadHelper.class);

    /**
     * Maps an extension to the uppercase hex prefixes its files start with; isSupportedImageType
     * compares only against the values, so the keys are never matched to a file name.
     */
    private static final Map<String, Set<String>> MAGIC_HEADER_MAP = new ConcurrentHashMap<>();

    /**
     * 设置允许上传的最大图片大小 20M
     */
    private static final long MAX_IMAGE_SIZE_BYTES = 20 * 1024 * 1024;

    static {
        MAGIC_HEADER_MAP.put("jpg", unmodifiableSet("FFD8FFE0", "FFD8FFE1"));  // JPG (常见两种头部)
        MAGIC_HEADER_MAP.put("jpeg", unmodifiableSet("FFD8FFE0", "FFD8FFE1")); // JPEG (与JPG相同)
        MAGIC_HEADER_MAP.put("png", unmodifiableSet("89504E47"));               // PNG
        MAGIC_HEADER_MAP.put("gif", unmodifiableSet("47494638"));               // GIF (GIF87a 或 GIF89a)
        MAGIC_HEADER_MAP.put("bmp", unmodifiableSet("424D"));                   // BMP
    }

    /**
     * Wraps the prefixes in an unmodifiable set so the shared map entries cannot be altered after
     * the static block.
     */
    private static Set<String> unmodifiableSet(String... elements) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, elements);
        return Collections.unmodifiableSet(new HashSet<>(list));
    }

    /**
     * 校验文件类型是否合法
     *
     * @param base64OrBytes 图片Base64字符串或字节
     * @return 是否合法
     */
    public static boolean isSupportedImageType(Object base64OrBytes) {

        // A String is decoded as Base64, a byte[] is used as is, and anything else, null included,
        // is rejected.
        byte[] imageData;
        if (base64OrBytes instanceof String) {
            String base64Str = (String) base64OrBytes;
            // 移除Base64前缀
            if (base64Str.startsWith("data:image/")) {
                // A value with the data-URI prefix but no comma splits into one element, so index
                // 1 throws and the input is rejected.
                try {
                    // 分割并获取真实的Base64数据部分（逗号后面）
                    base64Str = base64Str.split(",")[1];
                } catch (Exception e) {
                    return false;
                }
            }
            // 解码Base64
            imageData = Base64.decodeBase64(base64Str);
        } else if (base64OrBytes instanceof byte[]) {
            imageData = (byte[]) base64OrBytes;
        } else {
            return false;
        }

        // 检查头部字节
        StringBuilder hexBuilder = new StringBuilder();
        // Up to four bytes become eight hex digits; shorter data gives a shorter string, so two
        // bytes equal to the BMP prefix still pass, while empty data gives an empty string that
        // matches nothing.
        for (int i = 0; i < 4 && i < imageData.length; i++) {
            hexBuilder.append(String.format("%02X", imageData[i] & 0xFF));
        }
        String hexHeader = hexBuilder.toString().toUpperCase();

        // 检查是否匹配任何允许的图片类型
        for (Map.Entry<String, Set<String>> entry : MAGIC_HEADER_MAP.entrySet()) {
            for (String header : entry.getValue()) {
                if (hexHeader.startsWith(header)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 校验图片是否超过最大大小限制
     *
     * @param base64OrBytes 图片Base64字符串或字节
     * @return 是否合法
     */
    public static boolean isImageSizeValid(Object base64OrBytes) {
        // The size is estimated from the Base64 length, without decoding the string.
        long sizeInBytes;

        if (base64OrBytes instanceof String) {
            String base64Str = (String) base64OrBytes;

            // 如果是带前缀的Base64，需要去除前缀
            if (base64Str.startsWith("data:image/")) {
                // As in isSupportedImageType, a prefixed value without a comma is rejected.
                try {
                    base64Str = base64Str.split(",")[1];
                } catch (Exception e) {
                    return false;
                }
            }

            // 计算Base64字符串解码后的大小
            // Base64编码后大小约为原始数据的4/3，所以原始数据大小约为Base64字符串长度的3/4
            // 考虑到Base64末尾可能有填充字符'='，实际大小应该更小
            int padding = 0;
            if (base64Str.endsWith("==")) {
                padding = 2;
            } else if (base64Str.endsWith("=")) {
                padding = 1;
            }

            // Four Base64 characters carry three bytes, less the padding: length 8 ending in '=='
            // gives 8*3/4-2 = 4 bytes. The long arithmetic keeps the product from overflowing int.
            sizeInBytes = (base64Str.length() * 3L / 4L) - padding;
        } else if (base64OrBytes instanceof byte[]) {
            sizeInBytes = ((byte[]) base64OrBytes).length;
        } else {
            return false;
        }

        // Zero or negative sizes are rejected, and a size of exactly 20,971,520 bytes is still
        // accepted.
        return sizeInBytes > 0 && sizeInBytes <= MAX_IMAGE_SIZE_BYTES;
    }

    public static InputStream getImageInputStream(String imageData) {
        if (StringUtils.isNotEmpty(imageData)) {
            // Everything up to the first comma is dropped; with no comma, indexOf gives -1 and the
            // whole string is kept. Spaces become '+' again, as a '+' in Base64 can turn into a
            // space when URL-form decoded.
            imageData = imageData.substring(imageData.indexOf(",") + 1).replaceAll(" ", "+");
            byte[] photoBase64 = Base64.decodeBase64(imageData);

            for (int i = 0; i < photoBase64.length; ++i) {
                if (photoBase64[i] < 0) {
                    photoBase64[i] += 0;
                }
            }

            return new ByteArrayInputStream(photoBase64);
        } else {
            // Null or empty input yields null; uploadFile only gets here after the type check has
            // rejected null.
            return null;
        }
    }


    /**
     * Builds /tenantId/accountId/yyyyMM/hrobs/hrobs_wbcard/images/<32-character UUID>/imageName
     * from the current request context, so two uploads with the same name get different paths.
     */
    public static String getRelativePath(String imageName) {
        StringBuilder relativePath = new StringBuilder();
        RequestContext requestContext = RequestContext.get();
        relativePath.append("/");
        relativePath.append(requestContext.getTenantId());
        relativePath.append("/");
        relativePath.append(requestContext.getAccountId());
        relativePath.append("/");
        relativePath.append(getDateTimeStr());

        // 服务模块名
        relativePath.append("/");
        relativePath.append("hrobs");
        // 功能模块名
        relativePath.append("/");
        relativePath.append("hrobs_wbcard");

        // 添加子模块名
        relativePath.append("/");
        relativePath.append("images");

        relativePath.append("/");
        relativePath.append(UUID.randomUUID().toString().replace("-", ""));

        // 将图片名称加入到文件路径中
        relativePath.append("/");
        relativePath.append(imageName);

        return relativePath.toString();
    }

    /**
     * 获取当前时间的 dateTimeStr
     */
    public static String getDateTimeStr() {
        // 当前日期
        LocalDate currentDate = LocalDate.now();

        // 格式化器
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMM");

        // 格式化为字符串
        return currentDate.format(formatter);
    }

    // 上传图片
    public static ResultVO uploadFile(BizWbInstructContext context) {
        LOG.info("ImageUploadHelper.uploadFile 开始");
        MessageBO messageBO = context.getMessageBO();
        Map<String, Object> content = messageBO.getContent();
        ResultVO resultVO = new ResultVO();
        String msg = ResManager.loadKDString("图片上传成功。", "ImageUploadHelper_0", "hrmp-hrobs-business");
        resultVO.setMsg(msg);
        // 校验图片格式的合法性
        String imageData = MapUtils.getString(content, "imageData");
        // 判断图片类型是否符合要求
        boolean supportedImageType = isSupportedImageType(imageData);
        // The type check runs first, so input that is not a recognised image, or not a String or
        // byte[], is reported as a wrong format before its size is checked.
        if (!supportedImageType) {
            msg = ResManager.loadKDString("图片上传失败，请上传jpg、png、jpeg、gif、bmp格式的图片。", "ImageUploadHelper_1", "hrmp-hrobs-business");
            resultVO.setMsg(msg);
            resultVO.setSuccess(false);
            return resultVO;
        }
        // 判断图片大小是否符合要求
        boolean imageSizeValid = isImageSizeValid(imageData);
        if (!imageSizeValid) {
            msg = ResManager.loadKDString("图片上传失败，请上传小于20M的图片。", "ImageUploadHelper_2", "hrmp-hrobs-business");
            resultVO.setMsg(msg);
            resultVO.setSuccess(false);
            return resultVO;
        }
        String imageName = MapUtils.getString(content, "imageName");
        Map<String, Object> result = new HashMap<>(2);
        // Try-with-resources closes the decoded stream after the upload; any failure in decoding,
        // upload or URL building is caught below and marks the result as failed.
        try (InputStream inputStream = getImageInputStream(imageData)) {
            LOG.info("ImageUploadHelper.getImageInputStream 获取图片流");
            FileService imageFileService = FileServiceFactory.getImageFileService();
            FileItem fileItem = new FileItem(imageName, getRelativePath(imageName), inputStream);
            // 返回的是相对路径，可访问的路径
            String imageUrl = imageFileService.upload(fileItem);
            String imageFullUrl = UrlService.getImageFullUrl(imageUrl);
            String domainContextUrl = UrlService.getDomainContextUrl();
            // Removing the domain context URL leaves a path like '/images/a.png', and the leading
            // slash is then dropped to give 'images/a.png'.
            String replaceUrl = imageFullUrl.replace(domainContextUrl, "");
            if (HRStringUtils.isNotEmpty(replaceUrl) && replaceUrl.startsWith("/")) {
                replaceUrl = replaceUrl.substring(1);
            }
            result.put("imageUrl", replaceUrl);
            result.put("imageName", imageName);
            result.put("imageId", WorkbenchKit.getUid());
            // imageSize is copied from the request content as sent, not measured from the data.
            result.put("imageSize", content.get("imageSize"));
        } catch (Exception e) {
            LOG.error("ImageUploadHelper.uploadImage error：", e);
            msg = ResManager.loadKDString("图片上传失败。", "ImageUploadHelper_3", "hrmp-hrobs-business");
            resultVO.setSuccess(false);
            resultVO.setMsg(msg);
        }
        // The data map is set even after a caught failure, when it may be empty or only partly
        // filled.
        resultVO.setData(result);
        LOG.info("ImageUploadHelper.uploadFile 结束");
        return resultVO;
    }

    /**
     * 删除图片
     */
    public static ResultVO deleteFile(BizWbInstructContext context) {
        // 获取前台的内容
        Map<String, Object> content = context.getMessageBO().getContent();
        ResultVO resultVO = new ResultVO();
        String msg = ResManager.loadKDString("图片删除成功。", "ImageUploadHelper_4", "hrmp-hrobs-business");
        resultVO.setMsg(msg);
        try {
            String url = MapUtils.getString(content, "url");
            // An empty or missing url deletes nothing and still reports success.
            if (StringUtils.isNotEmpty(url)) {
                String domainContextUrl = UrlService.getDomainContextUrl();
                String actualUrl = "";
                // A full URL loses the domain context plus '/attachment/downloadImage'; otherwise
                // only 'attachment/downloadImage' is removed, which keeps any leading slash, and
                // the rest is passed to the file service as the path.
                if (url.contains(domainContextUrl)) {
                    actualUrl = url.replace(domainContextUrl + "/attachment/downloadImage", "");
                } else {
                    actualUrl = url.replace("attachment/downloadImage", "");
                }
                FileService imageFileService = FileServiceFactory.getImageFileService();
                imageFileService.delete(actualUrl);
            }
        } catch (Exception e) {
            LOG.error("ImageUploadHelper.deleteFile error：", e);
            String errorMsg = ResManager.loadKDString("图片删除失败。", "ImageUploadHelper_5", "hrmp-hrobs-business");
            resultVO.setSuccess(false);
            resultVO.setMsg(errorMsg);
        }
        return resultVO;
    }

    /**
     * 删除图片
     */
    public static void deleteImage(DynamicObjectCollection imageCollection, String propertyName) {
        FileService imageFileService = FileServiceFactory.getImageFileService();
        // Without a property name the 'picture' field of each row is read, and empty values are
        // skipped.
        if (HRStringUtils.isEmpty(propertyName)) {
            propertyName = "picture";
        }
        for (DynamicObject image : imageCollection) {
            String picture = image.getString(propertyName);
            if (HRStringUtils.isNotEmpty(picture)) {
                imageFileService.delete(picture);
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteImageByUrl(List<String> urls) {
        FileService imageFileService = FileServiceFactory.getImageFileService();
        // Null or empty URLs are skipped; unlike deleteFile, an exception from the file service is
        // not caught and ends the loop.
        for (String url : urls) {
            if (HRStringUtils.isNotEmpty(url)) {
                imageFileService.delete(url);
            }
        }
    }

}
