// Stand-in for the host platform's Text property of a field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {
}
