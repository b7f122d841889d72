// Stand-in for the host platform's parameters of a form to show.
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {

    private String formId;
    private String pageId;
    private String parentPageId;
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private String caption;
    private CloseCallBack closeCallBack;
    private kd.bos.bill.OperationStatus status;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams.clear();
        customParams.putAll(params);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** How the form is shown (the stand-in shows every form the same way and does not keep it). */
    public void setShowType(ShowType showType) {
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** How the form opens; its show type is this parameter's. */
    public OpenStyle getOpenStyle() {
        return new OpenStyle(this);
    }

    /** The parameters themselves (callers reach a list's parameters this way). */
    public FormShowParameter getShowParameter() {
        return this;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /** The page to show: a page already open is shown again. */
    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /** The page that opened the form. */
    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** The application of the form: its key's prefix ("src" of "src_project"). */
    public String getAppId() {
        return formId == null ? null : formId.split("_")[0];
    }

    /** The form's configuration; a form shows the entity of its own key. */
    public FormConfig getFormConfig() {
        return new FormConfig(formId);
    }

    /** The status the form is opened in: adding, editing or viewing. */
    public kd.bos.bill.OperationStatus getStatus() {
        return status;
    }

    public void setStatus(kd.bos.bill.OperationStatus status) {
        this.status = status;
    }
}
