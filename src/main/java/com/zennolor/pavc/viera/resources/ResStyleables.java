/*
 * Single-attribute arrays for reading the effect and maxLines attributes.
 */
package com.zennolor.pavc.viera.resources;

import com.zennolor.pavc.viera.nrc.R;

/**
 * 属性リソースIDの配列
 */
public final class ResStyleables {

    public static final int[] effectAttrs = { R.attr.effect };

    public static final int[] maxLinesAttrs = { R.attr.maxLines };

}
