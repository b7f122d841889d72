// Stand-in for the host platform's buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel, YesNo
}
