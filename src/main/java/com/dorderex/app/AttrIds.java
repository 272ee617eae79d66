package com.dorderex.app;

public final class AttrIds {

    /**
     * Attributes that can be used with a SlidingLayer.
     * @see #SlidingLayer_changeStateOnTap
     * @see #SlidingLayer_offsetDistance
     * @see #SlidingLayer_previewOffsetDistance
     * @see #SlidingLayer_shadowDrawable
     * @see #SlidingLayer_shadowSize
     * @see #SlidingLayer_stickTo
     */
    public static final class SlidingLayerStyleable {
        /**
         * Attribute resource ids. The index constants below are positions in this array, so the
         * order must stay in step with them; SlidingLayer_stickTo = 5 reads the sixth entry.
         */
        public static final int[] SlidingLayer = {2130968687, 2130969029, 2130969066, 2130969095, 2130969096, 2130969125};
        public static final int SlidingLayer_changeStateOnTap = 0;
        public static final int SlidingLayer_offsetDistance = 1;
        public static final int SlidingLayer_previewOffsetDistance = 2;
        public static final int SlidingLayer_shadowDrawable = 3;
        public static final int SlidingLayer_shadowSize = 4;
        public static final int SlidingLayer_stickTo = 5;
    }
}
