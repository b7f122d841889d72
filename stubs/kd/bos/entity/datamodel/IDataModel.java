// Stand-in for the host platform's form data model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String name);

    Object getValue(String name, int row);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int row);

    DynamicObjectCollection getEntryEntity(String entryName);

    int getEntryRowCount(String entryName);

    int getEntryCurrentRowIndex(String entryName);

    /** The field of the entry the user is at (the last one edited), or null. */
    String getEntryCurrentFieldKey(String entryName);

    int createNewEntryRow(String entryName);

    void beginInit();

    void endInit();

    DynamicObject getDataEntity(boolean includeEntry);

    DynamicObject getEntryRowEntity(String entryName, int row);

    void setEntryCurrentRowIndex(String entryName, int row);

    void setDataChanged(boolean changed);

    kd.bos.entity.MainEntityType getDataEntityType();

    /** The property of that name of the bill (header or entry), null where the bill has none. */
    kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name);

    void deleteEntryData(String entryName);

    void deleteEntryRows(String entryName, int[] rows);

    default void deleteEntryRow(String entryName, int row) {
        deleteEntryRows(entryName, new int[] {row});
    }

    /** Inserts count new rows at the index (at the end where it is past the last row); returns the first. */
    int appendEntryRow(String entryName, int index, int count);

    /** Whether the model holds its data. */
    default boolean isDataLoaded() {
        return getDataEntity() != null;
    }
}
