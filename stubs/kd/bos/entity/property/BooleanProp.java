// Stand-in for the host platform's Boolean property of a field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
}
