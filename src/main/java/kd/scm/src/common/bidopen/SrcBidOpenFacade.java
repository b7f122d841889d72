package kd.scm.src.common.bidopen;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.enums.BidOpenStatusEnums;

/**
 * 开标门面
 */
public class SrcBidOpenFacade {

    /** 项目按标的（管理方式 3）评标时才显示分录的标的字段 */
    public static void setPurlistFieldVisible(IFormView view, String entryKey, String fieldKey, DynamicObject projectObj) {
        boolean byPurlist = projectObj != null && "3".equals(projectObj.getString("managetype"));
        view.setVisible(byPurlist, fieldKey);
    }

    /** Suppliers stay anonymous while the bill of that id (a project) is set to hide them: the supplier columns are hidden. */
    public static void hideSupplierName(IFormView view, long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "src_project");
        if (bill != null && bill.getBoolean("ishidesupplier")) {
            view.setVisible(Boolean.FALSE, "supplier", "suppliername");
        }
    }

    /** A negotiation is added to the project: its bid opening status becomes negotiating. */
    public static void setProjectOpenStatus(long projectId) {
        DynamicObject project = BusinessDataServiceHelper.loadSingle(projectId, "src_project");
        if (project != null) {
            project.set("openstatus", BidOpenStatusEnums.NEGOTIATE.getValue());
            SaveServiceHelper.save(new DynamicObject[] {project});
        }
    }
}
