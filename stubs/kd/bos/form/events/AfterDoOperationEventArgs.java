/* Stand-in for the host's event after an operation. */
package kd.bos.form.events;

public class AfterDoOperationEventArgs {
    private final String operateKey;

    public AfterDoOperationEventArgs(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
