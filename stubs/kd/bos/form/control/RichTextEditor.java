// Stand-in for the host platform's rich text editor control; prints the text it is given.
package kd.bos.form.control;

import kd.bos.standin.HostRunner;

public class RichTextEditor extends Control {

    public RichTextEditor(String key) {
        super(key);
    }

    private String text;

    public void setText(String text) {
        this.text = text;
        HostRunner.print("text: " + getKey() + " " + text);
    }

    /** The text the editor holds: the last given it. */
    public String getText() {
        return text;
    }
}
