package kd.scm.src.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 开标信息归集：按包统计报名（src_enrollsupplier）与开标（src_bidopensupplier）中各项成立的供应商数
 */
public class SrcBidSummaryUtils {

    /** The flags summed up: quote valid, enrolled, invited, fee paid, confirmed, tendered, discarded. */
    public static void setPropertys(List<String> propertys) {
        propertys.add("isvalid");
        propertys.add("isenroll");
        propertys.add("isinvite");
        propertys.add("ispayfee");
        propertys.add("isconfirm");
        propertys.add("istender");
        propertys.add("isdiscard");
    }

    /** The package of a supplier row as text, "0" for a row without a package. */
    public static String getPackageId(DynamicObject obj, long billId) {
        return String.valueOf(obj.getLong("package"));
    }

    /** Whether the flag holds for the supplier row. */
    public static boolean isValid(String property, DynamicObject obj) {
        return obj.getBoolean(property);
    }

    /**
     * The entry gets one row per package of the bill, in package order: the package and, for each
     * flag (its field named with the suffix), the number of suppliers for whom it holds; an
     * enrollment counts for isenroll, a bid-open row for the other flags.
     */
    public static void summaryAndDisplay(IDataModel model, String suffix, String entryKey) {
        long billId = PdsCommonUtils.object2Long(model.getDataEntity().getPkValue());
        List<String> propertys = new ArrayList<>();
        setPropertys(propertys);
        Map<Long, Map<String, Set<Long>>> counts = new TreeMap<>();
        for (String entity : new String[] {"src_enrollsupplier", "src_bidopensupplier"}) {
            for (DynamicObject obj : QueryServiceHelper.query(entity, "package,supplier," + String.join(",", propertys),
                    new QFilter("billid", "=", billId).toArray())) {
                Map<String, Set<Long>> packageCounts = counts.computeIfAbsent(obj.getLong("package"), k -> new TreeMap<>());
                for (String property : propertys) {
                    boolean enroll = "src_enrollsupplier".equals(entity);
                    if (enroll ? "isenroll".equals(property) : !"isenroll".equals(property) && isValid(property, obj)) {
                        packageCounts.computeIfAbsent(property, k -> new HashSet<>()).add(obj.getLong("supplier"));
                    }
                }
            }
        }
        ((AbstractFormDataModel) model).deleteEntryData(entryKey);
        TableValueSetter ts = new TableValueSetter();
        int row = 0;
        for (Map.Entry<Long, Map<String, Set<Long>>> entry : counts.entrySet()) {
            ts.set("package" + suffix, entry.getKey() == 0L ? null : entry.getKey(), row);
            for (String property : propertys) {
                ts.set(property + suffix, entry.getValue().getOrDefault(property, new HashSet<>()).size(), row);
            }
            row++;
        }
        ((AbstractFormDataModel) model).batchCreateNewEntryRow(entryKey, ts);
    }
}
