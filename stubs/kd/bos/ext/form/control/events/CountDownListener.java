// Stand-in for the host platform's listener of count-down controls.
package kd.bos.ext.form.control.events;

public interface CountDownListener {

    void onCountDownEnd(CountDownEvent evt);
}
