// Stand-in for the host platform's operation column of an entry grid (the source of its cells' packing).
package kd.bos.form.control;

public class OperationColumn extends Control {

    public OperationColumn(String key) {
        super(key);
    }
}
