// Stand-in for the host platform's print event before a widget is output; a plug-in may bind it to a field.
package kd.bos.print.core.plugin.event;

public class BeforeOutputWidgetEvent {

    private final String widgetKey;
    private String boundField;

    public BeforeOutputWidgetEvent(String widgetKey) {
        this.widgetKey = widgetKey;
    }

    public String getWidgetKey() {
        return widgetKey;
    }

    public void bindField(String dsName, String field) {
        boundField = dsName + "." + field;
    }

    /** The data source field the widget was bound to, or null. */
    public String getBoundField() {
        return boundField;
    }
}
