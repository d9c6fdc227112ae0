/*
 * A VDrawerListener that does nothing, so subclasses override only what they need.
 */
package com.jalladex.androidutils.view.uicomponents.vdrawer;

public class VDrawerListenerAdapter implements VDrawerListener {
    @Override
    public void drawerOpened() {

    }

    @Override
    public void drawerClosed() {

    }
}
