/*
 * ViewGroup that inflates one layout resource in its constructor and hosts it as its single child,
 * sized to match the parent. onMeasure stores the measure specs it receives from the parent, and
 * onLayout then measures the child against those stored specs and places it at the top-left
 * corner. The child is therefore measured only in layout, using the specs from the most recent
 * measure pass.
 */
package com.zennolor.pavc.viera.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 動的にレイアウトを追加するView
 */
public class InflatedLayoutView extends ViewGroup
{
    /**
     * レイアウトパラメータ
     */
    ViewGroup.LayoutParams layoutParams;
    /**
     * レイアウトを生成したViewのインスタンス
     */
    View innerView;
    /**
     * 親から与えられた幅の制約
     */
    private int widthSpec = 0;
    /**
     * 親から与えられた高さの制約
     */
    private int heightSpec = 0;
    /**
     * 生成するレイアウトのリソースID
     */
    protected int layoutId;

    /**
     * コンストラクタ
     * @param context アプリケーションのコンテキスト
     * @param id 生成するレイアウトのリソースID
     */
    public InflatedLayoutView(Context context, int id)
    {
        super(context);
        // IDをインスタンス変数に設定する
        layoutId = id;
        // 幅と高さを指定してレイアウトパラメータを生成する
        layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // このクラスのレイアウトリソースを取得する
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the inflated root's own layout params, so the
        // MATCH_PARENT params built above are the ones used.
        innerView = inflater.inflate(layoutId, null);
        // このクラスに生成したViewとレイアウトを追加する
        addViewInLayout(innerView, -1, layoutParams);
    }

    /**
     * レイアウトサイズの変更を実施した場合に呼び出される
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        // 子ビューに与える制約を求める
        int w = ViewGroup.getChildMeasureSpec(widthSpec, 0, layoutParams.width);
        // No padding is passed, so with MATCH_PARENT an EXACTLY 500 spec from the parent gives the
        // child EXACTLY 500.
        int h = ViewGroup.getChildMeasureSpec(heightSpec, 0, layoutParams.height);

        // 子ビューを計測する
        innerView.measure(w, h);
        // 子ビューをレイアウトする
        innerView.layout(0, 0, 0 + innerView.getMeasuredWidth(), 0 + innerView.getMeasuredHeight());
    }

    /**
     * レイアウトサイズの計算をする場合に呼び出される
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // This sets only this view's own size. The child is not measured until onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 与えられた制約を保存する
        widthSpec = widthMeasureSpec;
        heightSpec = heightMeasureSpec;
    }

}
