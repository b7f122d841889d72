// Stand-in for the host platform's wizard control: the steps it shows, the current step, and the
// listeners of its clicks.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.StepsOption;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.StepEvent;
import kd.bos.form.control.events.WizardStepsListener;
import kd.bos.standin.HostRunner;

public class Wizard extends Container {

    private final List<StepsOption> stepsOptions = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();
    private final List<WizardStepsListener> stepsListeners = new ArrayList<>();

    public Wizard(String key) {
        super(key);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void addWizardStepsListener(WizardStepsListener listener) {
        stepsListeners.add(listener);
    }

    public List<StepsOption> getStepsOptions() {
        return stepsOptions;
    }

    public void setWizardStepsOptions(List<StepsOption> options) {
        if (options != stepsOptions) {
            stepsOptions.clear();
            stepsOptions.addAll(options);
        }
        HostRunner.print("steps: " + getKey() + " " + stepsOptions);
    }

    public void setWizardCurrentStep(Map<String, Object> currentStep) {
        HostRunner.print("currentStep: " + getKey() + " " + currentStep);
    }

    /** The host's part: the user clicks the step of that index. */
    public void fireStep(int step) {
        StepEvent evt = new StepEvent(this, step);
        new ArrayList<>(stepsListeners).forEach(listener -> listener.update(evt));
    }
}
