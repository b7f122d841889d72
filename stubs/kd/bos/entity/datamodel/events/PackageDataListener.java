// Stand-in for the host platform's listener of cells packed for display.
package kd.bos.entity.datamodel.events;

public interface PackageDataListener {

    void packageData(PackageDataEvent e);
}
