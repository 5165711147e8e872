package com.zennolor.pavc.viera.resources;

/**
 * 属性リソースIDの配列
 */
public final class ResStyleables {

    /**
     * Each array holds a single attribute resource ID.
     */
    public static final int[] styleableFirst = { 2130771968 };

    public static final int[] styleableSecond = { 2130771969 };

}
