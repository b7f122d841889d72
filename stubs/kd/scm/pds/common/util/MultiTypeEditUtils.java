// Replacement of the sourcing platform module's editor of a value whose type a field names: a
// click on the value's control opens the editor of that type; the value it returns is written back.
package kd.scm.pds.common.util;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;

public class MultiTypeEditUtils {

    /** The plug-in that hears the editor's close and the keys of the form's fields the editor reads. */
    public static Map<String, String> getParamMap(String pluginName, String keyField, String bizObjectField,
            String paramTypeField, String nameField) {
        Map<String, String> paramMap = new HashMap<>(8);
        paramMap.put("pluginname", pluginName);
        paramMap.put("keyfield", keyField);
        paramMap.put("bizobject", bizObjectField);
        paramMap.put("paramtype", paramTypeField);
        paramMap.put("name", nameField);
        return paramMap;
    }

    /**
     * Opens the editor (pds_multitypeedit) of the clicked control's value with the value's type,
     * business object, key and name; without a type the user is told to choose one first.
     */
    public static void clickHandle(IFormView view, EventObject evt, Map<String, String> paramMap) {
        String clicked = ((Control) evt.getSource()).getKey();
        Object paramType = view.getModel().getValue(paramMap.get("paramtype"));
        if (paramType == null || paramType.toString().isEmpty()) {
            view.showTipNotification(ResManager.loadKDString("请先选择参数类型。", "MultiTypeEditUtils_0", "scm-pds-common"));
            return;
        }
        Object bizObject = view.getModel().getValue(paramMap.get("bizobject"));
        Map<String, Object> params = new HashMap<>(8);
        params.put("paramtype", paramType);
        params.put("bizobject", bizObject instanceof DynamicObject ? ((DynamicObject) bizObject).getString("number") : null);
        params.put("key", view.getModel().getValue(paramMap.get("keyfield")));
        params.put("name", view.getModel().getValue(paramMap.get("name")));
        params.put("value", view.getModel().getValue(clicked));
        OpenFormUtils.openDynamicPage(view, "pds_multitypeedit", ShowType.Modal, params,
                new CloseCallBack(paramMap.get("pluginname"), clicked));
    }

    /** The value the editor returns ({"value": ...}) becomes the value of the control it was opened from. */
    public static void closedCallBackHandle(IFormView view, ClosedCallBackEvent evt, String entryKey) {
        if (!(evt.getReturnData() instanceof Map)) {
            return;
        }
        Object value = ((Map<?, ?>) evt.getReturnData()).get("value");
        if (entryKey == null) {
            view.getModel().setValue(evt.getActionId(), value);
        } else {
            view.getModel().setValue(evt.getActionId(), value, view.getModel().getEntryCurrentRowIndex(entryKey));
        }
    }
}
