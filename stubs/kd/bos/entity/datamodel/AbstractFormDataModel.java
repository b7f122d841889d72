// Stand-in for the host platform's base data model; the stand-in host's model extends it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract DynamicObject getDataEntity(boolean includeEntry);
}
