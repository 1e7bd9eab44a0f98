package cn.cyrilia.cloudtask.adapter;

/**
 * EditWebFlow 控件的监听接口。可以监听添加和删除事件。
 *
 * Add / Delete事件。
 */
public interface WebFlowAdapterListener {

    /**
     * 添加 Action 按钮的回调
     * @param position ListView 中被点击的新增 Item 的 Position
     */
    void ItemAddPerformClick(int position);

    /**
     * 删除 Action 按钮的回调
     * 通过 ListView 中 Item 的 Position 来决定哪一个 Item 响应
     * @param position ListView 中 Item 的 Position
     */
    void ItemDeletePerformClick(int position);
}
