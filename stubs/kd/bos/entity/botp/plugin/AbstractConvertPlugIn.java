// Stand-in for the host platform's base of conversion plug-ins: the conversion engine calls its events.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;

public abstract class AbstractConvertPlugIn {

    private BillEntityType tgtMainType;

    /** The host's part: the conversion's target bill type. */
    public void setTgtMainType(BillEntityType tgtMainType) {
        this.tgtMainType = tgtMainType;
    }

    public BillEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }
}
