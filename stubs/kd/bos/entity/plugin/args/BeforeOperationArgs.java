// Stand-in for the host platform's event before an operation's transaction: the bills that passed
// the validators.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {

    private final List<ExtendedDataEntity> validExtDataEntities;

    public BeforeOperationArgs(List<ExtendedDataEntity> validExtDataEntities) {
        this.validExtDataEntities = validExtDataEntities;
    }

    public List<ExtendedDataEntity> getValidExtDataEntities() {
        return validExtDataEntities;
    }
}
