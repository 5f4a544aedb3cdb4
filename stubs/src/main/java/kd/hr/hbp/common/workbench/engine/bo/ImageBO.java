// Stand-in for the host platform: one image of a carousel card.
package kd.hr.hbp.common.workbench.engine.bo;

public class ImageBO {
    private String imageId;
    private String imageName;
    private String imageSize;
    private String linkSrc;
    private String linkSrcLabel;
    private String publicTime;
    private String publicStartTime;
    private String publicEndTime;
    private String status;
    private String url;

    public ImageBO() {
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public String getLinkSrc() {
        return linkSrc;
    }

    public void setLinkSrc(String linkSrc) {
        this.linkSrc = linkSrc;
    }

    public String getLinkSrcLabel() {
        return linkSrcLabel;
    }

    public void setLinkSrcLabel(String linkSrcLabel) {
        this.linkSrcLabel = linkSrcLabel;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String publicTime) {
        this.publicTime = publicTime;
    }

    public String getPublicStartTime() {
        return publicStartTime;
    }

    public void setPublicStartTime(String publicStartTime) {
        this.publicStartTime = publicStartTime;
    }

    public String getPublicEndTime() {
        return publicEndTime;
    }

    public void setPublicEndTime(String publicEndTime) {
        this.publicEndTime = publicEndTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
