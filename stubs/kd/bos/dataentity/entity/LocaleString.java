// Stand-in for the host platform's text in several languages; the stand-in holds one.
package kd.bos.dataentity.entity;

public class LocaleString {

    private final String value;

    public LocaleString() {
        this("");
    }

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /** The text in the user's language. */
    public String getLocaleValue() {
        return toString();
    }
}
