package cn.cyrilia.cloudtask.widget.zdepthshadowlayout;

/**
 * Shadow depths of a card: Depth1 rests, Depth3 is lifted. Each carries the shadow alpha and its
 * y-offset and blur in dp.
 */
public enum ZDepth {
    Depth1(60, 1, 2),
    Depth3(90, 2, 4);

    final int mAlpha;
    final float mOffsetDp;
    final float mBlurDp;

    ZDepth(int alpha, float offsetDp, float blurDp) {
        mAlpha = alpha;
        mOffsetDp = offsetDp;
        mBlurDp = blurDp;
    }
}
