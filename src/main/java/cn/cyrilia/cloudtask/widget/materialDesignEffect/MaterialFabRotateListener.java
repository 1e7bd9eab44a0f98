/*
 * Callbacks marking the start, halfway point and end of a rotation.
 */
package cn.cyrilia.cloudtask.widget.materialDesignEffect;

public interface MaterialFabRotateListener {
    public void onRotateStart();
    public void onRotateHalf();
    public void onRotateEnd();
}
