/*
 * Lays out one row of two given text chips side by side, sized and styled by the row's index.
 * adjustWeights splits the row's width by the ratio of the two text lengths. It also gives the
 * middle row, whose index equals count / 2, its own bottom margin. setSearchBuzzStyle picks which
 * chip gets the base background and which text style by the parity of the index, then rows 1 to 4
 * get a specific drawable on the other chip. setSearchBuzzStyleChange applies the mirrored
 * arrangement. setTextStyle runs after the backgrounds are set, because it fades whatever
 * background the chip has.
 */
package com.duapps.search.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.taboola.R.Dimen;
import app.taboola.R.Drawable2;
import app.taboola.R.Id;
import app.taboola.R.Layout;
import app.taboola.R.Style;

public class SearchBuzzItemView extends LinearLayout{
    private int horizontalPadding;
    private int height;
    private Context context;
    private LinearLayout buzzLayout;
    private TextView firstView;
    private TextView secondView;
    private int styleIndex;
    private int count;
    private int bottomMarginNormal;
    private int bottomMargin;
    private ViewGroup container;
    /**
     * first and second are added to this row, so neither may already have a parent; styleIndex is
     * the row's position among count rows.
     */
    public SearchBuzzItemView(Context context,TextView first,TextView second,int count,int styleIndex) {
        super(context, null);
        init(context,first,second,count,styleIndex);
    }

    private void init(Context context, TextView first, TextView second,int count, int styleIndex) {
        this.context = context;
        this.styleIndex = styleIndex;
        this.count = count;
        this.firstView = first;
        this.secondView = second;
        this.bottomMarginNormal =  getResources().getDimensionPixelSize(Dimen.yahoo_search_buzz_item_margin_bottom_normal);
        this.bottomMargin = getResources().getDimensionPixelSize(Dimen.yahoo_search_buzz_item_margin_bottom);
        // Inflating with this view as root attaches the layout to it and returns it, so container
        // is the row itself.
        container = (ViewGroup)inflate(this.context, Layout.search_buzz_item, this);

        buzzLayout = (LinearLayout) container.findViewById(Id.search_buzz_item_layout);
        // The backgrounds are set before setTextStyle so the alpha reaches them, and the chips are
        // added last with their weights already in place.
        adjustWeights(first,second);//调整权重
        setSearchBuzzStyle(styleIndex);//调整背景
        setTextStyle(first);
        setTextStyle(second);// 调整文字样式
        buzzLayout.addView(first);
        buzzLayout.addView(second);
    }

    private void adjustWeights(TextView first, TextView second) {
        String firstTxt = first.getText().toString();
        String secondTxt = second.getText().toString();
        int weight1 = 1;
        int weight2 = 3;
        // Integer division gives the weight, capped at 3. Texts of 13 and 4 characters give 13 / 4
        // = 3, so 3:1, and 5 and 5 give 1:1. 2 and 8 give 0, so the second side takes 8 / 2 = 4,
        // capped to 3, for 1:3.
        int firstTxtWeight = firstTxt.length() / secondTxt.length();
        if (firstTxtWeight > 3) {
            //大于3的不标准
            firstTxtWeight = 3;
        }
        if (firstTxtWeight >= 1 ) {
            weight1 = firstTxtWeight;
            weight2 = 1;
        } else {
            int secondTxtWeight = secondTxt.length() / firstTxt.length();
            if (secondTxtWeight > 3) {//大于3的不标准
                secondTxtWeight = 3;
            }
            weight2 = secondTxtWeight;
            weight1 = 1;
        }
        // Width 0 with a weight makes the two chips share the row's width in the weight ratio.
        LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,weight1);
        LinearLayout.LayoutParams secondParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,weight2);
        // 设置右边距
        int item_margin_right = getResources().getDimensionPixelSize(Dimen.yahoo_search_buzz_item_margin_right);
        firstParams.rightMargin = item_margin_right;
        // With count 5, the row at index 2 is the middle one and gets bottomMargin; every other
        // row gets bottomMarginNormal.
        if (styleIndex == count/2) {
            firstParams.bottomMargin = bottomMargin;
            secondParams.bottomMargin = bottomMargin;
        }else{
            firstParams.bottomMargin = bottomMarginNormal;
            secondParams.bottomMargin = bottomMarginNormal;
        }
        first.setLayoutParams(firstParams);
        second.setLayoutParams(secondParams);
    }



    private void setSearchBuzzStyle(int styleIndex) {
        // An even index puts the base background and normal text style on the second chip and the
        // white style on the first; an odd index does the opposite.
        if (styleIndex % 2 == 0){
            secondView.setBackgroundResource(Drawable2.search_buzz_item);
            secondView.setTextAppearance(context, Style.SearchBuzzItemNormal);
            firstView.setTextAppearance(context, Style.SearchBuzzItemWhite);
        }else{
            firstView.setBackgroundResource(Drawable2.search_buzz_item);
            firstView.setTextAppearance(context, Style.SearchBuzzItemNormal);
            secondView.setTextAppearance(context, Style.SearchBuzzItemWhite);
        }
        applyBackgroundForPosition(styleIndex);
    }

    /**
     * 根据位置应用对应背景
     * @param position
     */
    private void applyBackgroundForPosition(int position) {
        // Rows 1 to 4 give the chip styled white its own drawable: row 1 the second chip, row 2
        // the first, row 3 the second, row 4 the first.
        switch (position) {
            case 1:
                secondView.setBackgroundResource(Drawable2.search_buzz_item2);
                break;
            case 2:
                firstView.setBackgroundResource(Drawable2.search_buzz_item3);
                break;
            case 3:
                secondView.setBackgroundResource(Drawable2.search_buzz_item6);
                break;
            case 4:
                firstView.setBackgroundResource(Drawable2.search_buzz_item7);
                break;
            default:
                break;
        }
    }

    public void setSearchBuzzStyleChange(int styleIndex) {
        // Mirrors setSearchBuzzStyle: the base background and normal style go to the chip that got
        // the white style there, and the other chip turns white. It then reapplies the text style
        // and background alpha.
        if (styleIndex % 2 == 0){
            firstView.setBackgroundResource(Drawable2.search_buzz_item);
            firstView.setTextAppearance(context, Style.SearchBuzzItemNormal);
            secondView.setTextAppearance(context, Style.SearchBuzzItemWhite);
        }else{
            secondView.setBackgroundResource(Drawable2.search_buzz_item);
            secondView.setTextAppearance(context, Style.SearchBuzzItemNormal);
            firstView.setTextAppearance(context, Style.SearchBuzzItemWhite);
        }
        //应用不同背景
        applyAltBackground(styleIndex);
        setTextStyle(firstView);
        setTextStyle(secondView);// 调整文字样式
    }

    /**
     * 应用样式变化后的替代背景
     * @param position
     */
    private void applyAltBackground(int position) {
        // Mirrors applyBackgroundForPosition, giving rows 1 to 4 their drawable on the opposite
        // chip.
        switch (position){
            case 1:
                firstView.setBackgroundResource(Drawable2.search_buzz_item2);
                break;
            case 2:
                secondView.setBackgroundResource(Drawable2.search_buzz_item3);
                break;
            case 3:
                firstView.setBackgroundResource(Drawable2.search_buzz_item6);
                break;
            case 4:
                secondView.setBackgroundResource(Drawable2.search_buzz_item7);
                break;
        }
    }

    private void setTextStyle(TextView textView) {
        // Padding and height are read again on each call and stored in the shared fields.
        horizontalPadding = getResources().getDimensionPixelSize(Dimen.yahoo_search_buzz_item_padding);
        height = getResources().getDimensionPixelSize(Dimen.yahoo_search_buzz_item_height);
        textView.setSingleLine();//单行
        textView.setGravity(Gravity.CENTER);
        textView.setHeight(height);
        textView.setPadding(horizontalPadding,0,horizontalPadding,0);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        //设置背景透明度 (a chip of a row outside 1 to 4 may have none)
        if (textView.getBackground() != null) {
            // 173 of 255 leaves the background about 68% opaque.
            textView.getBackground().setAlpha(173);
        }
    }
}
