package com.jalladex.controller.service.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.REService;
import com.jalladex.controller.service.SettingsStore;
import com.jalladex.controller.service.reschedule.model.db.RescheduleDao;
import com.jalladex.controller.service.reschedule.model.db.RescheduleEntry;
import com.jalladex.controller.service.reschedule.model.db.ScheduleDB;
import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshotBuilder;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.sync.SyncGate;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

/**
 * Holder of the reschedule database and of the cached {@link ScheduleSnapshot}.
 * <p>
 * Every mutating operation both applies the change to the database and rebuilds the
 * snapshot, then notifies the schedule service.
 */
public class RescheduleManager extends ScheduleTask {
    /** Open while no reconciliation is in progress */
    @NonNull
    private final SyncGate syncGate = new SyncGate();
    /** The current reconciled snapshot, refreshed after every mutation */
    @NonNull
    private ScheduleSnapshot snapshot;

    public RescheduleManager(@NonNull ServiceHost host) {
        super(host);
        // The constructor starts from an empty snapshot with user id 0, so getSnapshot never
        // returns null before the first rebuild.
        this.snapshot = buildEmptySnapshot();
    }

    /** Stores a single resource (e.g. a newly edited event) into the database */
    public void storeResource(@NonNull AbstractResource resource) {
        final int userId = getUserId();
        RescheduleEntry dbEntry = new RescheduleEntry(userId, resource);

        /* Only a single resource is affected, so replace it in place */
        scheduleDb().deleteByResource(userId, dbEntry.resourceType, dbEntry.resourceId);

        if (!isUnsubscribedCalendar(resource)) {
            scheduleDb().insertAll(new RescheduleEntry[]{dbEntry});
        }

        refreshSnapshot();
    }

    /** Replaces the whole set of database entries for the given user with the given resources */
    private void replaceEntries(int userId, @NonNull List<AbstractResource> resources) {
        // The delete and the insert are two separate calls. A reader running between them can see
        // the user with no entries at all.
        scheduleDb().deleteByUser(userId);
        // Unlike storeResource, this path stores unsubscribed calendars as well. Any filtering
        // happens later, when the snapshot is built.
        scheduleDb().insertAll(toDbEntries(userId, resources));
        refreshSnapshot();
    }

    /** Checks if the provided resource is a calendar that is to be ignored (unsubscribed) */
    private static boolean isUnsubscribedCalendar(@NonNull AbstractResource resource) {
        if (resource instanceof UserCalendar) {
            return !((UserCalendar) resource).is_subscribed;
        }
        return false;
    }

    private static RescheduleEntry[] toDbEntries(int userId, @NonNull List<AbstractResource> resources) {
        RescheduleEntry[] dbEntries = new RescheduleEntry[resources.size()];

        for (int i = 0; i < dbEntries.length; i++) {
            dbEntries[i] = new RescheduleEntry(userId, resources.get(i));
        }

        return dbEntries;
    }

    /** Builds an empty snapshot for no user */
    @NonNull
    private static ScheduleSnapshot buildEmptySnapshot() {
        // User id 0 matches no real user, so the first reconcile with a logged-in user sees a
        // different id and rebuilds the snapshot.
        ScheduleSnapshotBuilder builder = new ScheduleSnapshotBuilder(0, todayDate());
        return builder.build();
    }

    /**
     * Rebuilds a reconciled snapshot from the current contents of the database,
     * applying the user calendar selection settings.
     */
    @NonNull
    private ScheduleSnapshot rebuildSnapshot() {
        final int userId = getUserId();
        List<RescheduleEntry> entries = scheduleDb().getEntries(userId);
        REService rs = host.getService();

        ScheduleSnapshotBuilder builder = new ScheduleSnapshotBuilder(userId, todayDate());
        builder.addEntries(entries);

        SettingsStore settingsStore = rs.getSettingsManager();
        // The snapshot keeps the calendar selection it was built with. reconcile compares these
        // sets with the current settings to decide whether a rebuild is needed.
        builder.setContext(new ScheduleSnapshotBuilder.ServiceContext(rs, settingsStore.getSourceSystemCalendarIds(), settingsStore.getUncheckedCalendarIds()));

        return builder.build();
    }

    @NonNull
    private static SnapshotDate todayDate() {
        GregorianCalendar gc = new GregorianCalendar();
        // GregorianCalendar.MONTH is zero-based, so January is stored as 0. The values use the
        // default time zone of the device.
        return new SnapshotDate(gc.get(GregorianCalendar.YEAR), gc.get(GregorianCalendar.MONTH), gc.get(GregorianCalendar.DAY_OF_MONTH));
    }

    private RescheduleDao scheduleDb() {
        return ScheduleDB.getInstance(host.getService().getApplicationContext()).getScheduleDao();
    }

    /** Rebuilds the snapshot from the database and notifies all listeners */
    private void refreshSnapshot() {
        // The field is replaced in one assignment, so readers see either the old snapshot or the
        // new one. Each refresh notifies the listeners, and LocalCalendarSync then starts a full
        // sync.
        snapshot = rebuildSnapshot();
        host.getScheduleService().notifySnapshotChanged();
    }

    /** Queues a full replacement of all database entries of the given user */
    public void queueReplaceEntries(final int userId, @NonNull final List<AbstractResource> resources) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Failures are only printed and never reported back, so the caller cannot tell
                // whether the replacement was applied.
                try {
                    replaceEntries(userId, resources);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Queues an update of a single entry */
    void queueUpdateEntry(@NonNull final RescheduleEntry.RescheduleEntryUpdate update, final int value, @Nullable final Runnable callBack) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final int userId = getUserId();

                // Nothing here catches exceptions, so the callback runs only if the update and the
                // refresh both succeed.
                scheduleDb().updateEntry(userId, update.entryId, value);
                refreshSnapshot();

                if (callBack != null) {
                    callBack.run();
                }
            }
        });
    }

    /** Asynchronously stores a single resource and reports the result */
    public void queueStoreResource(@NonNull final AbstractResource resource, @Nullable final ResultCallback2<Boolean> callBack) {
        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;

                try {
                    storeResource(resource);
                    success = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // The callback is called with false on any failure, including a failed snapshot
                // refresh after the database write already succeeded.
                ResultCallback2.result(callBack, success);
            }
        });
    }

    /**
     * Gets the current reconciled snapshot.
     */
    @NonNull
    public ScheduleSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Runs a reconciliation task in the background. If another reconciliation is already
     * running, an extra one is queued.
     */
    public void reconcile() {
        /* Run at most a single reconciliation at the same time */
        if (!syncGate.tryAcquire()) {
            return;
        }

        host.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    /* Roll the snapshot's date over if it changed */
                    SnapshotDate todayDate = todayDate();

                    if (!todayDate.equals(snapshot.getDate())) {
                        // This changes the date of the shared snapshot in place instead of building a
                        // new one, and it does not notify listeners.
                        snapshot.updateDate(todayDate);
                    }

                    final int userId = getUserId();
                    SettingsStore settingsStore = host.getService().getSettingsManager();
                    Set<Long> calendarIds = settingsStore.getSourceSystemCalendarIds();
                    Set<String> unchecked = settingsStore.getUncheckedCalendarIds();

                    // A full rebuild happens only when the user or the calendar selection has changed.
                    // Otherwise the snapshot keeps its entries and only gets the date change above.
                    if (userId != snapshot.getUserId() ||
                            !GeneralUtils.equalsElementwise(calendarIds, snapshot.getCalendarIds()) ||
                            !GeneralUtils.equalsElementwise(unchecked, snapshot.getUncheckedIds())) {
                        /* The user or the calendar selection changed, refresh everything */
                        refreshSnapshot();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // When nothing is pending, this block does not return early, so the call to
                // consumePending is what ends the run. Failures above are caught and printed, so
                // this point is always reached.
                if (syncGate.consumePending()) {
                    /* Another reconciliation was queued, do it now */
                    reconcile();
                    return;
                }
            }
        });
    }
}
