// Replacement for the SectionedRecyclerViewAdapter library (not served): a section with no footer or failed state.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters parameters) {
        super(parameters);
    }
}
