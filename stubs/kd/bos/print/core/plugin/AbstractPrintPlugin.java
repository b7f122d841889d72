// Stand-in for the host platform's base of print plug-ins: the print engine calls its events.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

public abstract class AbstractPrintPlugin {

    public void afterLoadData(AfterLoadDataEvent evt) {
    }

    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
    }
}
