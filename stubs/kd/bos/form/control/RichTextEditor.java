// Stand-in for the host platform's rich text editor control; prints the text it is given.
package kd.bos.form.control;

import kd.bos.standin.HostRunner;

public class RichTextEditor extends Control {

    public RichTextEditor(String key) {
        super(key);
    }

    public void setText(String text) {
        HostRunner.print("text: " + getKey() + " " + text);
    }
}
