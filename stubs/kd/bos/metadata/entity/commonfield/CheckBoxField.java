// Stand-in for the host platform's check box field of a form's design.
package kd.bos.metadata.entity.commonfield;

import kd.bos.entity.property.BooleanProp;

public class CheckBoxField extends Field<BooleanProp> {
}
