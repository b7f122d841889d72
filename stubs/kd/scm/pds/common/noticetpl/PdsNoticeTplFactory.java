// Replacement of the sourcing platform module's notice template factory. The template's "content"
// holds ${field} marks (dotted names walk references); each is replaced by that value of the bill.
package kd.scm.pds.common.noticetpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.standin.Values;

public class PdsNoticeTplFactory {

    private static final Pattern MARK = Pattern.compile("\\$\\{([\\w.]+)}");

    public static IPdsNoticeInterface getPdsNoticePluginInstance(PdsNoticeTplContext context) {
        return ctx -> {
            String content = ctx.getNoticeTpl().getString("content");
            if (content == null || ctx.getBillObj() == null) {
                return content;
            }
            Matcher matcher = MARK.matcher(content);
            StringBuffer result = new StringBuffer();
            while (matcher.find()) {
                Object value = ctx.getBillObj().get(matcher.group(1));
                matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : Values.format(value)));
            }
            matcher.appendTail(result);
            return result.toString();
        };
    }
}
