// Stand-in for the host platform's tab page container; prints the title it is given.
package kd.bos.form.container;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;
import kd.bos.standin.HostRunner;

public class TabPage extends Control {

    public TabPage(String key) {
        super(key);
    }

    public void setText(LocaleString text) {
        HostRunner.print("text: " + getKey() + "=" + text);
    }
}
