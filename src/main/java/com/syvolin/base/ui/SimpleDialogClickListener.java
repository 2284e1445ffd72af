/*
 * Callback for the two buttons of a SimpleDialogFragment, receiving the dialog itself.
 */
package com.syvolin.base.ui;

public interface SimpleDialogClickListener {

    /**
     * 左按钮事件
     */
    void onDialogLeftBtnClick(SimpleDialogFragment dialog);

    /**
     * 右按钮事件
     */
    void onDialogRightBtnClick(SimpleDialogFragment dialog);


}
