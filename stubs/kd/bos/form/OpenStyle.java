// Stand-in for the host platform's way a form opens (its show type).
package kd.bos.form;

public class OpenStyle {

    private final FormShowParameter parameter;

    OpenStyle(FormShowParameter parameter) {
        this.parameter = parameter;
    }

    public void setShowType(ShowType showType) {
        parameter.setShowType(showType);
    }

    /** The container the form opens in. */
    public void setTargetKey(String targetKey) {
        parameter.getCustomParams().put("targetKey", targetKey);
    }
}
