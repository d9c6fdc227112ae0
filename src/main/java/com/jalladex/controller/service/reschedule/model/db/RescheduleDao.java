/*
 * Room access to the reschedule_entries table, where every query is limited to one userId, so one
 * user's rows are never read, deleted or changed through another user's id.
 */
package com.jalladex.controller.service.reschedule.model.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface RescheduleDao {

    /**
     * Rows come back sorted by the generated entryId.
     */
    @Query("SELECT * FROM reschedule_entries WHERE userId = :userId ORDER BY entryId")
    List<RescheduleEntry> getEntries(int userId);

    @Insert
    void insertAll(RescheduleEntry[] entries);

    @Query("DELETE FROM reschedule_entries WHERE userId = :userId")
    void deleteByUser(int userId);

    @Query("DELETE FROM reschedule_entries WHERE userId = :userId AND resourceType = :resourceType AND resourceId = :resourceId")
    void deleteByResource(int userId, int resourceType, int resourceId);

    /**
     * Only the device-side value changes; an entryId not owned by that user matches nothing and
     * changes nothing.
     */
    @Query("UPDATE reschedule_entries SET value = :value WHERE userId = :userId AND entryId = :entryId")
    void updateEntry(int userId, int entryId, int value);
}
