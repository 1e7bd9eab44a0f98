/*
 * Holds the integer codes for cloud-assistant action states; each constant stores a fixed number
 * that getValue returns, numbered differently from WebFlowTaskState.State.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

/**
 * 云助手事件状态
 */
public class ActionState {
    public static enum State {
        STATE_RUNNING(0), STATE_SUCCEED(1), STATE_FAILURE(2), STATE_CANCEL(3),
        STATE_PREPARE(4), STATE_START(5), STATE_RESUME(6), STATE_INTERRUPT(7),
        STATE_SUSPEND(8);
        private int state;

        State(int value) {
            state = value;
        }

        public int getValue() {
            return state;
        }
    }
}
