/*
 * An empty BaseActivity subclass that adds no behavior of its own.
 */
package com.zennolor.pavc.viera.activity;

import com.zennolor.pavc.viera.common.BaseActivity;

public class TabDummyActivity extends BaseActivity
{

}
