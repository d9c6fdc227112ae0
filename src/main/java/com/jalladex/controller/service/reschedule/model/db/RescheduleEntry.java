/*
 * Stores each schedule resource (calendar, course or event) of a user as a table row that holds
 * the resource's type code, its id and its serialized JSON. Building an entry from a resource
 * picks the type code by its class and writes the JSON. toResource reads that JSON back into the
 * class the type code names. The index on (userId, resourceType, resourceId) matches the filter
 * RescheduleDao uses to delete one resource's rows.
 */
package com.jalladex.controller.service.reschedule.model.db;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

import org.json.JSONException;
import org.json.JSONObject;

/** One downloaded schedule resource (calendar, course or event) of a user, stored as its JSON */
@Entity(tableName = "reschedule_entries", indices = {@Index({"userId", "resourceType", "resourceId"})})
public class RescheduleEntry {
    // Type codes kept in resourceType; toResource switches on them, so a new code needs a branch
    // in both constructor and toResource.
    public static final int TYPE_CALENDAR = 1;
    public static final int TYPE_COURSE = 2;
    public static final int TYPE_EVENT = 3;

    // Left at 0 before insertion, so Room assigns the next key when the row is inserted.
    @PrimaryKey(autoGenerate = true)
    public int entryId;
    public int userId;
    public int resourceType;
    public int resourceId;
    /** A value set on the device for this entry (see {@link RescheduleEntryUpdate}) */
    public int value;
    public String json;

    // Room builds rows read from the table through this constructor; @Ignore keeps it from using
    // the other one.
    public RescheduleEntry() {
    }

    @Ignore
    public RescheduleEntry(int userId, @NonNull AbstractResource resource) {
        this.userId = userId;
        if (resource instanceof UserCalendar) {
            resourceType = TYPE_CALENDAR;
            resourceId = ((UserCalendar) resource).id;
        } else if (resource instanceof SchoolCourse) {
            resourceType = TYPE_COURSE;
            resourceId = ((SchoolCourse) resource).id;
        } else if (resource instanceof UserEvent) {
            resourceType = TYPE_EVENT;
            resourceId = ((UserEvent) resource).id;
        } else {
            // Any other resource class has no type code and is refused rather than stored.
            throw new IllegalArgumentException("Not a schedule resource: " + resource.getClass());
        }
        // The whole resource is kept as text, so toResource can rebuild it without more columns.
        this.json = resource.toJSONObject().toString();
    }

    /** Reads the stored resource back, null when its JSON cannot be read */
    @Nullable
    public AbstractResource toResource() {
        try {
            JSONObject obj = new JSONObject(json);
            switch (resourceType) {
                case TYPE_CALENDAR:
                    return new UserCalendar(obj);
                case TYPE_COURSE:
                    return new SchoolCourse(obj);
                case TYPE_EVENT:
                    return new UserEvent(obj);
                // A resourceType outside 1 to 3 yields null, the same as unreadable JSON.
                default:
                    return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /** Names the entry whose device-side value is to be changed */
    public static final class RescheduleEntryUpdate {
        public final int entryId;

        public RescheduleEntryUpdate(int entryId) {
            this.entryId = entryId;
        }
    }
}
