/*
 * Passes drawer open and close events to each listener returned by the EventFireer base, so a
 * single object can act as one VDrawerListener for all of them.
 */
package com.jalladex.androidutils.view.uicomponents.vdrawer;

import com.jalladex.utils.EventFireer;

class VDrawerEventFireer extends EventFireer<VDrawerListener> implements VDrawerListener {

    @Override
    public void drawerClosed() {
        for (VDrawerListener listener : getListeners()) {
            listener.drawerClosed();
        }
    }

    @Override
    public void drawerOpened() {
        for (VDrawerListener listener : getListeners()) {
            listener.drawerOpened();
        }
    }
}
