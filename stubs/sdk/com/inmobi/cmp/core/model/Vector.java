// Stand-in for the InMobi Choice CMP: a vector of item ids (1-based) of which it lists the accepted ones.
package com.inmobi.cmp.core.model;

import java.util.Arrays;
import java.util.TreeSet;

public class Vector {

    private final TreeSet<Integer> acceptedItems;

    public Vector(Integer... acceptedItems) {
        this.acceptedItems = new TreeSet<>(Arrays.asList(acceptedItems));
    }

    public Iterable<Integer> getAcceptedItems() {
        return acceptedItems;
    }
}
