// Stand-in for the host platform's listener of the steps of a wizard control.
package kd.bos.form.control.events;

public interface WizardStepsListener {

    void update(StepEvent evt);
}
