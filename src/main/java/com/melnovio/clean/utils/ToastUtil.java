/*
 * Shows toasts with a custom layout at the bottom center, 80dp above the edge. The three
 * convenience methods work out the text and duration and then call showToast. showToast inflates
 * toast_layout, sets the message and shows a new Toast on every call.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotor.xianxia.R;

public class ToastUtil {

    public static void showToast(Context context,String text,int type){
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView messageView = (TextView) view
                .findViewById(R.id.toast_message_textview);
        messageView.setText(text);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(
                context, 80.0F));
        // type is used as the toast duration, for example Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        toast.setDuration(type);
        toast.setView(view);
        toast.show();
    }
    public static void showToastFromResource(Context context, int resID,int typt) {
        showToast(context,context.getString(resID),typt);
    }

    public static void showToastResId(Context context,int strId){
    	showToast(context,context.getString(strId),Toast.LENGTH_SHORT);
    }
    public static void showToastShort(Context context,String strId){
        showToast(context,strId,Toast.LENGTH_SHORT);
    }
    
}
