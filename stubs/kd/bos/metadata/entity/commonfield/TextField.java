// Stand-in for the host platform's text field of a form's design; its edit style (2: with a button).
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.TextProp;

public class TextField extends Field<TextProp> {

    /** The stand-in does not keep the style. */
    public void setEditStyle(int editStyle) {
    }
}
