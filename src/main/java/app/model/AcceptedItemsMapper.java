/*
 * Turns a Vector's accepted item ids into one flag per position through a stateless method on a
 * shared companion instance.
 */
package app.model;

import com.inmobi.cmp.core.model.Vector;

import java.util.List;

import kotlin.collections.ArraysKt;

public final class AcceptedItemsMapper {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        // Maps 1-based accepted item ids to a 0-based boolean list of the given size
        public final List<Boolean> toBooleanList(int totalItems, Vector vector) {
            boolean[] booleanArray = new boolean[totalItems];
            for (Integer item : vector.getAcceptedItems()) {
                int index = item.intValue();
                // Ids outside 1..totalItems are skipped. For example, totalItems 3 with ids 1, 3
                // and 5 gives true, false, true.
                if (1 <= index && totalItems + 1 > index) {
                    index--;
                    booleanArray[index] = true;
                }
            }
            return ArraysKt.toList(booleanArray);
        }
    }
}
