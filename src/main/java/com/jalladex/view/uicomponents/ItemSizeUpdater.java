/*
 * Runnable that sets the owning view's itemSize from computeItemSize on the watcher's size value,
 * then resizes its slot views.
 */
package com.jalladex.view.uicomponents;

class ItemSizeUpdater implements Runnable {

    final ItemSizeWatcher watcher;

    ItemSizeUpdater(ItemSizeWatcher watcher){
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.owner.itemSize = watcher.owner.computeItemSize(watcher.size);
        watcher.owner.updateLayoutParams();
    }
}
