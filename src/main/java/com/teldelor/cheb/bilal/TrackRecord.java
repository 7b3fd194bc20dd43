/*
 * Mutable record with a fixed owner, text fields that start as empty strings, and a new list of
 * items. It is built only through the package-private constructor that ignores its byte argument.
 */
package com.teldelor.cheb.bilal;

import java.util.ArrayList;
import java.util.List;

final class TrackRecord {

    private TrackRecord(TrackOwner owner) {
        this.owner = owner;
        this.name = "";
        this.author = "";
        this.category = "";
        this.description = "";
        this.items = new ArrayList<>();
    }

    /**
     * Delegates to the private constructor, so every record starts with empty strings rather than
     * nulls.
     */
    TrackRecord(TrackOwner owner, byte unused) {
        this(owner);
    }
    
    final TrackOwner owner;
    String name;
    String author;
    String category;
    String description;
    List items;
}
