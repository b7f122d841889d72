// Replacement of the supplier-relationship common module's helpers.
package kd.scm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrmCommonUtil {

    /** The id of the one bill selected in the list; with none or several selected, a tip and 0. */
    public static long getBillSelectedId(kd.bos.form.IFormView view, kd.bos.list.BillList list) {
        Object[] pks = list.getSelectedRows().getPrimaryKeyValues();
        if (pks.length != 1) {
            view.showTipNotification(ResManager.loadKDString("请选择一张单据。", "SrmCommonUtil_1", "scm-common"));
            return 0L;
        }
        return PdsCommonUtils.object2Long(pks[0]);
    }

    /** The id of the object, 0 for none. */
    public static long getPkValue(DynamicObject obj) {
        return obj == null ? 0L : PdsCommonUtils.object2Long(obj.getPkValue());
    }

    /**
     * Whether two rows hold the same values in the fields named (a null name is left out). The
     * result holds "succed" and, for a repeat, the "message" naming both rows.
     */
    public static Map<String, Object> isRepeatForEntry(DynamicObjectCollection rows, String field1, String field2, String field3) {
        Map<String, Object> result = new HashMap<>();
        int[] repeat = getFirstRepeatRows(rows, field1, field2, field3);
        result.put("succed", repeat == null);
        if (repeat != null) {
            result.put("message", ResManager.loadKDString("第%1$s行与第%2$s行数据重复，请修改。", "SrmCommonUtil_0",
                    "scm-common", repeat[0], repeat[1]));
        }
        return result;
    }

    /**
     * The numbers (from 1) of the first row that holds the same values in the fields named (a null
     * name is left out; a reference compared by its id) as an earlier row, and of that earlier row:
     * {earlier, later}; null where no two rows agree.
     */
    public static int[] getFirstRepeatRows(DynamicObjectCollection rows, String... fields) {
        Map<String, Integer> seen = new HashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder key = new StringBuilder();
            for (String field : fields) {
                if (field != null) {
                    Object value = rows.get(i).get(field);
                    key.append(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value).append('|');
                }
            }
            Integer first = seen.putIfAbsent(key.toString(), i + 1);
            if (first != null) {
                return new int[] {first, i + 1};
            }
        }
        return null;
    }
}
