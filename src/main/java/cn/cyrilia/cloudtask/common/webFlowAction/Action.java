/*
 * Empty abstract base for the flow's action types.
 */
package cn.cyrilia.cloudtask.common.webFlowAction;

public abstract class Action {
}
