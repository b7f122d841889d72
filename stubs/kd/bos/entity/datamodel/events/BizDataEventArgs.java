// Stand-in for the host platform's event that creates a new object's data; a plug-in may hand its own.
package kd.bos.entity.datamodel.events;

public class BizDataEventArgs {

    private Object dataEntity;

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
