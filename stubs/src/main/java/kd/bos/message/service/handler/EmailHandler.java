// Stand-in for the host platform: the mail sender; every mail it accepts is kept in Journal "mail".
package kd.bos.message.service.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.host.Journal;
import kd.bos.message.api.EmailInfo;

public final class EmailHandler {

    private static final Pattern ADDRESS = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private EmailHandler() {
    }

    /**
     * Checks the mail and keeps it as sent. The answer holds "result" (Boolean) and, only when the
     * mail is refused, "description" naming the reason: no receiver, a malformed address or no title.
     */
    public static Map<String, Object> sendEmail(EmailInfo emailInfo, boolean isAsync) {
        Map<String, Object> res = new HashMap<>(4);
        String problem = check(emailInfo);
        if (problem != null) {
            res.put("result", Boolean.FALSE);
            res.put("description", problem);
            return res;
        }
        Map<String, Object> mail = new LinkedHashMap<>();
        mail.put("title", emailInfo.getTitle());
        mail.put("receiver", new ArrayList<>(emailInfo.getReceiver()));
        mail.put("contentMimeType", emailInfo.getContentMimeType());
        mail.put("content", emailInfo.getContent());
        mail.put("async", isAsync);
        Journal.add("mail", mail);
        res.put("result", Boolean.TRUE);
        return res;
    }

    private static String check(EmailInfo emailInfo) {
        if (emailInfo == null) {
            return "no mail given";
        }
        List<String> receivers = emailInfo.getReceiver();
        if (receivers == null || receivers.isEmpty()) {
            return "no receiver";
        }
        for (String receiver : receivers) {
            if (receiver == null || !ADDRESS.matcher(receiver.trim()).matches()) {
                return "invalid receiver address: " + receiver;
            }
        }
        if (emailInfo.getTitle() == null || emailInfo.getTitle().trim().isEmpty()) {
            return "no title";
        }
        return null;
    }
}
