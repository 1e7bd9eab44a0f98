/*
 * Defines the task status codes reported to the web-flow view, such as STATE_FAILURE (7), which
 * CloudTaskManagerService sends when there is no network. The values run 0 to 10 in declaration
 * order, so getValue equals each constant's ordinal. They differ from ActionState.State:
 * STATE_RUNNING is 3 here but 0 there.
 */
package cn.cyrilia.cloudtask.common.webFlowHelper;

/**
 * 云助手任务状态
 */

public class WebFlowTaskState {
    public static enum State {

        /**
         * 云助手等待中
         */
        STATE_PREPARE(0),

        /**
         * 云助手启动中
         */
        STATE_START(1),

        /**
         * 云助手返回中
         */
        STATE_RESUME(2),

        /**
         * 云助手已后台运行
         */
        STATE_RUNNING(3),

        /**
         * 云助手失焦状态
         */
        STATE_INTERRUPT(4),

        /**
         * 云助手终止
         */
        STATE_SUSPEND(5),

        /**
         * 云助手运行成功
         */
        STATE_SUCCEED(6),

        /**
         * 云助手运行失败
         */
        STATE_FAILURE(7),

        /**
         * 云助手运行在后台,包括回调正在等待
         */
        STATE_RUNNING_IN_BACKGROUND(8),

        /**
         * 云助手关闭
         */
        STATE_SHUTDOWN(9),
        /**
         * 云助手暂停
         */
        STATE_PAUSE(10);

        private int state;

        State(int value) {
            state = value;
        }

        public int getValue() {
            return state;
        }

    }
}
