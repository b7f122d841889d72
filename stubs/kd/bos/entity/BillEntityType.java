// Stand-in for the host platform's type of a bill entity; as text it is the bill's entity name.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name) {
        super(name);
    }

    @Override
    public String toString() {
        return getName();
    }
}
