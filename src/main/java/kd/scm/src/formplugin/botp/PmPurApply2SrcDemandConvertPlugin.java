/*
 * After a purchase application converts into demand bills, copies each demand's currency into its
 * curr field, then sends all converted demands in one batch to a remote demand-bill service that
 * recalculates them by quantity.
 */
package kd.scm.src.formplugin.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 采购申请单转换为需求单插件
 */
public class PmPurApply2SrcDemandConvertPlugin extends AbstractConvertPlugIn {


    @Override
    public void afterConvert(AfterConvertEventArgs evt) {

        ExtendedDataEntitySet entitySet = evt.getTargetExtDataEntitySet();
        // Only target entities keyed src_demand are collected, and the service call runs once for
        // the whole batch after every demand has its curr set.
        ExtendedDataEntity[] entities = entitySet.FindByEntityKey("src_demand");
        List<DynamicObject> objs = new ArrayList<>(8);
        for (int i = 0; i < entities.length; i++) {
            ExtendedDataEntity entity = entities[i];
            DynamicObject demandObj = entity.getDataEntity();
            //把币别带到curr字段
            demandObj.set("curr",demandObj.get("currency"));
            objs.add(demandObj);
        }
        //调用需求单服务按数量计算
        DispatchServiceHelper.invokeBizService("scm","src",
                "SrcDemandBillService","calByQty",new Object[]{objs});

    }
}
