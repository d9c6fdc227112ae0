/*
 * Room database over RescheduleEntry rows, built lazily once per process and shared through
 * getInstance; callers reach its rows through the getScheduleDao accessor.
 */
package com.jalladex.controller.service.reschedule.model.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {RescheduleEntry.class}, version = 1, exportSchema = false)
public abstract class ScheduleDB extends RoomDatabase {
    public abstract RescheduleDao getScheduleDao();
    private static volatile ScheduleDB instance = null;

    public static ScheduleDB getInstance(@NonNull final Context context) {
        if (instance == null) {
            synchronized (ScheduleDB.class) {
                // The second null check inside the class lock stops two threads that both passed
                // the first check from each building a database, and volatile lets threads that
                // skip the lock see the finished instance.
                if (instance == null) {
                    instance = Room.databaseBuilder(context, ScheduleDB.class,
                                                    "schedule-db-v2")
                                   .build();
                }
            }
        }
        return instance;
    }
}
