/*
 * Controls the quick electronic tender button on the decision bill. After binding, it shows the
 * button only when the source class matches the quick-purchase flow code, and then also hides the
 * two open buttons. A click opens the quick tender page as a modal for this project. When that
 * page closes with return data, the bill refreshes.
 */
package kd.scm.src.formplugin.edit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.scm.pds.common.enums.PdsFlowConfigEnum;
import kd.scm.pds.common.util.OpenFormUtils;

/**
 * 定标页面，快速电子招标按钮
 *
 */
public class SrcDecisionQuickEdit extends AbstractBillPlugIn {

    /**
     * The same id is used when the modal opens and when closedCallBack checks which page has
     * closed.
     */
    private static final String ACTION_ID = "tenderquick";

    /**
     * afterBindData 初始化界面状态<br>
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        DynamicObject sourceObj = getModel().getDataEntity(true).getDynamicObject("sourceclass");
        // Without a source class there is nothing to compare, so the tender button is hidden and
        // the other buttons are left as they are.
        if (null == sourceObj) {
            getView().setVisible(Boolean.FALSE, "bar_tender");
            return;
        }
        // Only the quick-purchase branch touches bar_allopen and bar_bizopen; the other branch
        // changes just the tender button.
        if (Objects.equals(PdsFlowConfigEnum.QUICK_PUR.getCode(), sourceObj.getString("number"))) {
            getView().setVisible(Boolean.TRUE, "bar_tender");
            getView().setVisible(Boolean.FALSE, "bar_allopen");
            getView().setVisible(Boolean.FALSE, "bar_bizopen");
        } else {
            getView().setVisible(Boolean.FALSE, "bar_tender");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Closing the modal without return data leaves the page unrefreshed.
        if (StringUtils.equals(closedCallBackEvent.getActionId(), ACTION_ID) &&
                (closedCallBackEvent.getReturnData() != null)) {
            this.getView().invokeOperation("refresh");
        }
    }
    
    @Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		switch (key) {
        case "bar_tender":
            final Map<String, Object> paraMap = new HashMap<>(1);
            // The bill's primary key is passed as the project id for the quick tender page.
            paraMap.put("projectId", getModel().getDataEntity(true).getPkValue());
            OpenFormUtils.openDynamicPage(this.getView(), "src_tenderbill_quick", ShowType.Modal, paraMap, new CloseCallBack(this, ACTION_ID));
			break;
		default:
			break;
		}
	}
}
