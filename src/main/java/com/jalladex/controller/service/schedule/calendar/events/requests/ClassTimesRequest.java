/*
 * Collects the class times to add to one course and the ids of times to remove. Each setter
 * replaces the collection's contents instead of appending, so the final collections keep the same
 * instances.
 */
package com.jalladex.controller.service.schedule.calendar.events.requests;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Adds class times to a course of the user and removes others, by their ids */
public class ClassTimesRequest extends UserEventRequest {
    public final int courseId;
    @NonNull
    public final List<SchoolCourseTime> timesToAdd = new ArrayList<>();
    @NonNull
    public final Set<Integer> timeIdsToRemove = new TreeSet<>();

    public ClassTimesRequest(int courseId) {
        this.courseId = courseId;
    }

    public void setTimesToAdd(@NonNull Collection<SchoolCourseTime> times) {
        timesToAdd.clear();
        timesToAdd.addAll(times);
    }

    public void setTimeIdsToRemove(@NonNull Collection<Integer> ids) {
        timeIdsToRemove.clear();
        timeIdsToRemove.addAll(ids);
    }
}
