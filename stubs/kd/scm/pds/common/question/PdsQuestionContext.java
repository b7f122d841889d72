// Replacement of the sourcing platform module's result of a question check: success and the messages.
package kd.scm.pds.common.question;

public class PdsQuestionContext {

    private boolean succed = true;
    private final StringBuilder message = new StringBuilder();

    public boolean isSucced() {
        return succed;
    }

    public StringBuilder getMessage() {
        return message;
    }

    /** A check fails with that message. */
    void fail(String text) {
        succed = false;
        message.append(text);
    }
}
