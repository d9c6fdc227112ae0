/*
 * Lazily creates one shared BrandingManager that keeps the application context, so no activity is
 * held, and supplies a new BrandingStore as its store through createStore.
 */
package app.branding;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.store.AbstractStore;
import com.jalladex.utils.store.AbstractStoreHolder;

public class BrandingManager extends AbstractStoreHolder<Context> {
    @Nullable
    private static BrandingManager instance = null;
    
    private BrandingManager(@NonNull Context context) {
        super(context);
    }
    
    /**
     * Only the first caller's application context is kept. Contexts passed on later calls are ignored.
     */
    @NonNull
    public static BrandingManager getInstance(Context context) {
        // The outer null check skips locking once the instance exists; the inner one stops two
        // threads that both passed the outer check from creating two instances.
        if (instance == null) {
            synchronized (BrandingManager.class) {
                if (instance == null) {
                    instance = new BrandingManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
    
    @NonNull
    @Override
    protected AbstractStore<BrandingManager> createStore() {
        return new BrandingStore();
    }
}
