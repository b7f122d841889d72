/*
 * Before submit, removes the entry rows that do not fit the ratio allocation type. Type 3 keeps
 * only rows that have a package, type 4 keeps only rows that have a purlist, and types 1 and 9
 * remove every row. Any other type keeps all rows.
 */
package kd.scm.src.formplugin.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.util.StringUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/*
 * 中标规则 比例分配方式 依据类型变更之后，多余行删除
 */
public class SrcWinRuleRatioTypeClearRowEdit extends AbstractBillPlugIn {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
        case "submit":
                deleteInvalidRows();
            break;
        default:
           break;
        }
    }
        /**
         * 删除无效行数据
         */
        private void deleteInvalidRows() {
            DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
            if (rows == null || rows.size() == 0) {
                return;
            }
            DynamicObject billObj = this.getModel().getDataEntity();
            // 判断单据类型
            String fieldName = "ratiotype";
            // Bills of type src_ratiotypechg read the type from newratiotype instead of ratiotype.
            if (billObj.getDataEntityType().getName().equals("src_ratiotypechg")) {
                fieldName = "newratiotype";
            }
            // "1" is the fallback value, which in turn clears all rows.
            String ratioType = PdsCommonUtils.object2String(billObj.get(fieldName), "1");
            if ("3".equals(ratioType)) {
                rows.removeIf(row -> StringUtils.isEmpty(row.getString("package")));
            }
            if ("4".equals(ratioType)) {
                rows.removeIf(row -> StringUtils.isEmpty(row.getString("purlist")));
            }
            if ("1".equals(ratioType) || "9".equals(ratioType)) {
                // removeAll on the collection itself empties it.
                rows.removeAll(rows);
            }
            // The view is refreshed so the grid shows the pruned rows before the submit goes on.
            this.getView().updateView();
        }
}
