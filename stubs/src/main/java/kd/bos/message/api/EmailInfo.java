// Stand-in for the host platform: one mail to send (title, body, body type, receivers).
package kd.bos.message.api;

import java.util.ArrayList;
import java.util.List;

public class EmailInfo {

    private String title;
    private String content;
    private String contentMimeType;
    private List<String> receiver = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentMimeType() {
        return contentMimeType;
    }

    public void setContentMimeType(String contentMimeType) {
        this.contentMimeType = contentMimeType;
    }

    public List<String> getReceiver() {
        return receiver;
    }

    public void setReceiver(List<String> receiver) {
        this.receiver = receiver;
    }

    @Override
    public String toString() {
        int length = content == null ? 0 : content.length();
        return "EmailInfo{title=" + title + ", receiver=" + receiver + ", contentMimeType=" + contentMimeType
                + ", contentLength=" + length + "}";
    }
}
