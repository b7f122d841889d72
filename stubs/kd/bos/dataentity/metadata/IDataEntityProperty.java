// Stand-in for the host platform's property description: a property is known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
