// Stand-in host: the conversion engine. It pushes source bills to a target entity, one target bill
// each, fields and entries mapped by equal names, and runs a conversion plug-in's events around it;
// the source bills a plug-in's row condition leaves out are not pushed.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.orm.query.QFilter;

public final class Converter {

    private Converter() {
    }

    /** Converts the source bills of those ids, saves the target bills and returns them. */
    public static List<DynamicObject> convert(String srcEntity, String tgtEntity, AbstractConvertPlugIn plugin, Object[] pks) {
        return convert(srcEntity, tgtEntity, plugin, pks, Collections.emptySet());
    }

    /** As above; of an entry with picked rows (their ids), only those are taken into the target. */
    public static List<DynamicObject> convert(String srcEntity, String tgtEntity, AbstractConvertPlugIn plugin, Object[] pks,
            Set<Object> entryIds) {
        plugin.setTgtMainType(new BillEntityType(tgtEntity));
        ExtendedDataEntitySet targets = new ExtendedDataEntitySet();
        List<DynamicObject> result = new ArrayList<>();
        BeforeBuildRowConditionEventArgs condition = new BeforeBuildRowConditionEventArgs();
        plugin.beforeBuildRowCondition(condition);
        List<QFilter> filters = new ArrayList<>(condition.getCustQFilters());
        filters.add(new QFilter("id", "in", pks));
        List<DynamicObject> sources = Store.select(srcEntity, filters.toArray(new QFilter[0]));
        if (sources.size() < pks.length && condition.getCustFilterDesc() != null) {
            HostRunner.print("error: " + condition.getCustFilterDesc());
        }
        for (DynamicObject source : sources) {
            DynamicObject target = new DynamicObject(Store.type(tgtEntity));
            target.set("id", Store.nextId());
            Store.defaults(tgtEntity).forEach(target::set);
            map(source, target, entryIds);
            link(source, target, Store.listLayout("convertmap", tgtEntity));
            target.set("billstatus", "A");
            target.set("srcbilltype", srcEntity);
            target.set("srcbillid", source.getPkValue());
            target.set("srcbillno", source.get("billno"));
            ExtendedDataEntity extended = new ExtendedDataEntity(target);
            extended.setValue("ConvertSource", Collections.singletonList(source));
            targets.add(tgtEntity, extended);
            result.add(target);
        }
        plugin.afterFieldMapping(new AfterFieldMappingEventArgs(targets));
        plugin.afterConvert(new AfterConvertEventArgs(targets));
        result.forEach(Store::save);
        return result;
    }

    /** Sets the fields the rule links ("ENTRY.FIELD=FIELD" or "ENTRY.FIELD=bill.FIELD") on each target row from its source row. */
    private static void link(DynamicObject source, DynamicObject target, String links) {
        if (links == null) {
            return;
        }
        for (String link : links.split(",")) {
            String[] parts = link.trim().split("=");
            String entry = parts[0].substring(0, parts[0].indexOf('.'));
            String field = parts[0].substring(parts[0].indexOf('.') + 1);
            DynamicObjectCollection sourceRows = source.getDynamicObjectCollection(entry);
            DynamicObjectCollection targetRows = target.getDynamicObjectCollection(entry);
            for (int i = 0; i < targetRows.size() && i < sourceRows.size(); i++) {
                targetRows.get(i).set(field, parts[1].startsWith("bill.") ? source.get(parts[1].substring(5)) : sourceRows.get(i).get(parts[1]));
            }
        }
    }

    /**
     * Copies the fields of equal names but the id; an entry's rows are copied with a link to their
     * source row (of an entry whose rows are picked, the picked ones only). An attachment panel is
     * no field: its files are left to the plug-ins.
     */
    private static void map(DynamicObject source, DynamicObject target, Set<Object> entryIds) {
        for (String name : new ArrayList<>(source.getDataEntityType().getProperties().keySet())) {
            Object value = source.get(name);
            if (name.equals("id") || name.equals("billno") || name.equals("billstatus")
                    || "AttachmentPanel".equals(Store.controlKind(source.getDataEntityType().getName(), name))) {
                continue;
            }
            if (value instanceof DynamicObjectCollection && Store.mulEntity(source.getDataEntityType().getName(), name) == null) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                boolean picked = ((DynamicObjectCollection) value).stream().anyMatch(row -> entryIds.contains(row.getPkValue()));
                for (DynamicObject sourceRow : (DynamicObjectCollection) value) {
                    if (picked && !entryIds.contains(sourceRow.getPkValue())) {
                        continue;
                    }
                    DynamicObject row = rows.addNew();
                    map(sourceRow, row, entryIds);
                    row.set("srcbillentryid", sourceRow.getPkValue());
                }
            } else {
                target.set(name, value);
            }
        }
    }
}
