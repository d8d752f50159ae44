/*
 * Declares control of a system input method panel. The panel is set up against an Activity at a
 * given position and size, optionally with a language, and torn down again through unestablish. It
 * can be moved with setAttrDirect. It is switched between entry modes either through a
 * focus-change listener chosen by a numeric type code or by direct setter calls.
 */
package com.dralero.smartpos.sys;

import android.app.Activity;
import android.view.View;

/**
 * Control input method in system.
 */
public interface IInputMethodCtrl {

    /**
     * lifecycle
     */
    public void initialization(Activity activity, int x, int y, int width, int height);

    /**
     * Same geometry as the overload above, plus a language string.
     */
    public void initialization(Activity activity, int x, int y, int width, int height, String language);

    public void unestablish(Activity activity);

    /**
     * Takes the same x, y, width and height values as initialization, but no Activity.
     */
    public void setAttrDirect(int x, int y, int width, int height);

    public View.OnFocusChangeListener getInputMethodChangeListener(int inputmethodtype);

    /**
     * Type codes run from 0 to 20 with no gaps, and each has a matching setInputMode setter below.
     */
    public static final int INPUTMETHOD_TYPE_123 = 0;
    public static final int INPUTMETHOD_TYPE_PINYIN = 1;
    public static final int INPUTMETHOD_TYPE_HANDWRITING = 2;
    public static final int INPUTMETHOD_TYPE_ABC = 3;
    public static final int INPUTMETHOD_TYPE_123_ABC = 4;
    public static final int INPUTMETHOD_TYPE_123_ABC_NOSYM = 5;
    public static final int INPUTMETHOD_TYPE_PINYIN_NOSYM = 6;
    public static final int INPUTMETHOD_TYPE_ABC_NOSYM = 7;
    public static final int INPUTMETHOD_TYPE_ABC_123 = 8;
    public static final int INPUTMETHOD_TYPE_ABC_123_NOSYM = 9;
    public static final int INPUTMETHOD_TYPE_HANDWRITING_NOSYM = 10;
    public static final int INPUTMETHOD_TYPE_PINYIN_HANDWRITING = 11;
    public static final int INPUTMETHOD_TYPE_PINYIN_HANDWRITING_NOSYM = 12;
    public static final int INPUTMETHOD_TYPE_PINYIN_HANDWRITING_123 = 13;
    public static final int INPUTMETHOD_TYPE_PINYIN_HANDWRITING_123_NOSYM = 14;
    /**
     * Codes 15 to 20 are the CAP forms of codes 3, 4, 5, 7, 8 and 9, in that order.
     */
    public static final int INPUTMETHOD_TYPE_ABC_CAP = 15;
    public static final int INPUTMETHOD_TYPE_123_ABC_CAP = 16;
    public static final int INPUTMETHOD_TYPE_123_ABC_NOSYM_CAP = 17;
    public static final int INPUTMETHOD_TYPE_ABC_NOSYM_CAP = 18;
    public static final int INPUTMETHOD_TYPE_ABC_123_CAP = 19;
    public static final int INPUTMETHOD_TYPE_ABC_123_NOSYM_CAP = 20;


    /**
     * swith input next;
     */
    public void setInputMode123();

    public void setInputModeHandwriting();

    public void setInputModeHandwritingNosym();

    public void setInputModePinyinHandwriting123();

    public void setInputModePinyinHandwriting123Nosym();

    public void setInputModePinyinHandwriting();

    public void setInputModePinyinHandwritingNosym();

    public void setInputModeAbc();

    public void setInputModeAbcNosym();

    public void setInputMode123Abc();

    public void setInputMode123AbcNosym();

    public void setInputModeAbc123();

    public void setInputModeAbc123Nosym();

    public void setInputModePinyin();

    public void setInputModePinyinNosym();

    /**
     * The six Cap setters pair with codes 15 to 20.
     */
    public void setInputModeAbcCap();

    public void setInputModeAbcNosymCap();

    public void setInputMode123AbcCap();

    public void setInputMode123AbcNosymCap();

    public void setInputModeAbc123Cap();

    public void setInputModeAbc123NosymCap();

}
