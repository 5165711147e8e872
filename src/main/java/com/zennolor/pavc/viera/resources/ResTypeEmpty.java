package com.zennolor.pavc.viera.resources;

/**
 * 空のリソースクラス
 */
public final class ResTypeEmpty {

}
