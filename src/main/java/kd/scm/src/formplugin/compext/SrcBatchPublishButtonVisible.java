/*
 * Hides the bid and vie publish buttons, along with their flag fields, when publishing does not
 * apply. If the project is not yet opened, all four controls are hidden. Otherwise
 * setPublishButtonVisible checks each button and its flag field separately. It hides the pair
 * unless the parent view is one of the allowed entities, the matching project flag is true and
 * entryentity still has an unhandled tender supplier. The code only ever hides controls; it never
 * makes any visible.
 */
package kd.scm.src.formplugin.compext;

import java.util.Set;

import kd.scm.pds.common.enums.BidOpenStatusEnums;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;
import kd.scm.pds.common.util.TenderSupplierUtils;

/**
 * <p>
 * 发布按钮可见性
 * </p>
 *
 */
public class SrcBatchPublishButtonVisible implements IExtPluginHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void process(ExtPluginContext context) {

        String openStatus = context.getProjectObj().getString("openstatus");
        //未开标时不显示发布按钮及字段
        if (BidOpenStatusEnums.NOOPEN.getValue().equals(openStatus)) {
            context.getView().setVisible(false, new String[]{"bidpublish", "viepublish"});
            context.getView().setVisible(false, new String[]{"isbidpublish", "isviepublish"});
            return;
        }

        // Both flags are read through the projectf7 path on the project object.
        boolean isBidPublish = context.getProjectObj().getBoolean("projectf7.isbidpublish");
        boolean isViePublish = context.getProjectObj().getBoolean("projectf7.isviepublish");

        // Bid publishing is allowed only when the parent view is src_compare, src_predecision or
        // src_decision.
        Set<String> bidAllowEntityIds = PdsCommonUtils.buildSet(new String[]{"src_compare",
                "src_predecision", "src_decision"});
        setPublishButtonVisible(context, bidAllowEntityIds, context.getView().getParentView().getEntityId(),
                "bidpublish", "isbidpublish", isBidPublish);

        // Vie publishing is allowed only under src_compete or src_scorertask.
        Set<String> vieAllowEntityIds = PdsCommonUtils.buildSet(new String[]{"src_compete", "src_scorertask"});
        setPublishButtonVisible(context, vieAllowEntityIds, context.getView().getParentView().getEntityId(),
                "viepublish", "isviepublish", isViePublish);

    }

    private void setPublishButtonVisible(ExtPluginContext context, Set<String> allowEntityIds, String currentEntityId,
                                         String handleButton, String isHandleField, boolean isExistsFlowParam) {
        if (!allowEntityIds.contains(currentEntityId)) {
            // The hidden field name is built as "is" plus the button key, so "bidpublish" hides
            // "isbidpublish". The same name is passed in as isHandleField, which is used only in
            // the supplier check.
            context.getView().setVisible(false, new String[]{handleButton, "is" + handleButton});
            return;
        }
        if (!isExistsFlowParam) {
            context.getView().setVisible(false, new String[]{handleButton, "is" + handleButton});
            return;
        }
        // When no entry row is left unhandled for the given flag field, the button and its field
        // are hidden.
        if (!TenderSupplierUtils.isExistsUnHandleTenderSupplier(context.getView().getModel()
                .getEntryEntity("entryentity"), isHandleField)) {
            context.getView().setVisible(false, new String[]{handleButton, "is" + handleButton});
            return;
        }
    }

}
