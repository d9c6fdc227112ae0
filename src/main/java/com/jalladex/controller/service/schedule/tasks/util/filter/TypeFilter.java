/*
 * Copies the user events whose type is in the type collection into a new list, keeping their input
 * order.
 */
package com.jalladex.controller.service.schedule.tasks.util.filter;

import androidx.annotation.NonNull;

import com.jalladex.studentlifemobileapi.resource.UserEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Keeps the user events whose type is one of the types set (none until set) */
public class TypeFilter {
    /**
     * Empty until setTypes is called, so filter returns an empty list before then.
     */
    @NonNull
    private Collection<Integer> types = Collections.emptyList();

    public void setTypes(@NonNull Collection<Integer> types) {
        // Keeps the given collection itself, not a copy, so later changes to it change what the
        // filter keeps.
        this.types = types;
    }

    @NonNull
    public List<UserEvent> filter(@NonNull List<UserEvent> events) {
        List<UserEvent> result = new ArrayList<>();
        for (UserEvent event : events) {
            // An event is kept when the collection contains its type; an empty input gives an
            // empty list.
            if (types.contains(event.type)) {
                result.add(event);
            }
        }
        return result;
    }
}
