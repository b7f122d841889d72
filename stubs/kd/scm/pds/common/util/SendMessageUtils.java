// Replacement of the sourcing platform module's message sending: the message service is not
// rebuilt; each message handed to it is recorded (printed by the runner).
package kd.scm.pds.common.util;

import kd.bos.standin.HostRunner;

public class SendMessageUtils {

    /** Sends the message of that template about the project. */
    public static void sendMessage(long projectId, String templateKey) {
        sendMessage("src_project", projectId, templateKey);
    }

    /** Sends the message of that template about the bill. */
    public static void sendMessage(String entityName, long billId, String templateKey) {
        HostRunner.print("sendMessage: " + templateKey + " " + entityName + "#" + billId);
    }
}
