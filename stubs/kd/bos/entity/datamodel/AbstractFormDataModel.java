// Stand-in for the host platform's base data model; the stand-in host's model extends it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class AbstractFormDataModel implements IDataModel {

    @Override
    public abstract DynamicObject getDataEntity(boolean includeEntry);

    public abstract void deleteEntryData(String entryName);

    public abstract void deleteEntryRows(String entryName, int[] rows);

    public abstract void batchCreateNewEntryRow(String entryName, TableValueSetter values);

    /** The rows of the entry, as getEntryEntity. */
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntityEntity(String entryName) {
        return getEntryEntity(entryName);
    }
}
