/*
 * A button that only adds two public timing settings: a total of 60000 ms and a step of 1000 ms,
 * which gives 60 steps by default. This class runs no countdown itself; all three constructors
 * simply pass through to AppCompatButton.
 */
package com.lanrirex.idma.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 具有倒计时功能的按钮
 */
public class CountDownButton extends AppCompatButton {
    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int durationMillis = 60000;  //倒计时总时长
    public int intervalMillis = 1000;   //倒计时间隔
}
