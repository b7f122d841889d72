// Stand-in for the host platform's base of data entities (no member of it is called here).
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
}
