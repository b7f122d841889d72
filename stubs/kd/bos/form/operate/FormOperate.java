// Stand-in for the host platform's form operation (a toolbar button or invokeOperation).
package kd.bos.form.operate;

public class FormOperate extends AbstractOperate {

    public FormOperate(String operateKey) {
        super(operateKey);
    }
}
