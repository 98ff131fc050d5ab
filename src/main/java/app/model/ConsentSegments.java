/*
 * Holds shared constant lookups for the four consent segment kinds: the set of all segments and
 * each segment's fixed position.
 */
package app.model;

import java.util.Map;
import java.util.Set;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

public final class ConsentSegments {
    public static final Companion Companion = new Companion();
    public static final Set<SegmentType> allSegments = SetsKt.setOf(SegmentType.CORE, SegmentType.VENDORS_DISCLOSED, SegmentType.VENDORS_ALLOWED, SegmentType.PUBLISHER_TC);
    /**
     * Positions run from 0 to 3 in the same order as allSegments, with CORE first.
     */
    public static final Map<SegmentType, Integer> segmentIndices = MapsKt.mapOf(TuplesKt.to(SegmentType.CORE, Integer.valueOf(0)), TuplesKt.to(SegmentType.VENDORS_DISCLOSED, Integer.valueOf(1)), TuplesKt.to(SegmentType.VENDORS_ALLOWED, Integer.valueOf(2)), TuplesKt.to(SegmentType.PUBLISHER_TC, Integer.valueOf(3)));

    public static final class Companion {
    }
}
