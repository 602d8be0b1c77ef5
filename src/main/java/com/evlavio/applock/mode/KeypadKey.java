/*
 * Builds the twelve keys of a numeric keypad in order: digits 1 to 9, a blank key, 0, and a delete
 * key that shows an icon instead of a label.
 */
package com.evlavio.applock.mode;

import com.dravotor.xianxia.R;

import java.util.ArrayList;

public class KeypadKey {
    /**
     * 按键上要显示的文字内容
     */
    public String label;

    /**
     * 在按键上显示的图标资源id
     */
    public int iconResId;

    public ArrayList<KeypadKey> buildKeys(){
        ArrayList<KeypadKey> keys = new ArrayList<>();

        for (int i = 1; i < 10; i++) {
            KeypadKey key = new KeypadKey();
            key.label = i + "";
            keys.add(key);
        }

        // This blank placeholder makes 0 the eleventh key and delete the twelfth.
        KeypadKey key = new KeypadKey();
        key.label = "";
        keys.add(key);

        key = new KeypadKey();
        key.label = "0";
        keys.add(key);

        key = new KeypadKey();
        key.iconResId = R.drawable.applock_icon_num_delete;
        keys.add(key);

        return keys;
    }
}
