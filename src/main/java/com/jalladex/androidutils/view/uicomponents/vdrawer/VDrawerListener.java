/*
 * Callbacks for a drawer finishing opening or closing.
 */
package com.jalladex.androidutils.view.uicomponents.vdrawer;

public interface VDrawerListener {

    void drawerOpened();

    void drawerClosed();

}
