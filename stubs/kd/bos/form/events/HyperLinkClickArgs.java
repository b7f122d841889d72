// Stand-in for the host platform's hyperlink click in a list: the field and row clicked; cancel stops the host's own link.
package kd.bos.form.events;

public class HyperLinkClickArgs extends CancelEventArgs {

    private static final long serialVersionUID = 1L;

    private final String fieldName;
    private final int rowIndex;

    public HyperLinkClickArgs(Object source, String fieldName, int rowIndex) {
        super(source);
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }
}
