/*
 * Callbacks for ripple start, ripple end and finger release; LayoutRipple invokes onEventUp.
 */
package cn.cyrilia.cloudtask.widget.materialDesignEffect;

public interface LayoutRippleListener {
    public void onRippleStart();
    public void onRippleEnd();
    public void onEventUp();
}
