// Replacement for the SectionedRecyclerViewAdapter library (not served): the layouts a section inflates.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    final Integer itemResourceId;
    final Integer headerResourceId;
    final Integer loadingResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
        loadingResourceId = builder.loadingResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer itemResourceId;
        private Integer headerResourceId;
        private Integer loadingResourceId;

        private Builder() {
        }

        public Builder itemResourceId(int resourceId) {
            itemResourceId = resourceId;
            return this;
        }

        public Builder headerResourceId(int resourceId) {
            headerResourceId = resourceId;
            return this;
        }

        public Builder loadingResourceId(int resourceId) {
            loadingResourceId = resourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
