package indian.plusone.phone.launcher.lock.pattern;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockPatternUtilsTest {

    static List<LockPatternView.Cell> cells(int... rowColumns) {
        List<LockPatternView.Cell> cells = new ArrayList<>();
        for (int i = 0; i < rowColumns.length; i += 2) {
            cells.add(LockPatternView.Cell.of(rowColumns[i], rowColumns[i + 1]));
        }
        return cells;
    }

    /** The hash is the SHA-1 of the dots as bytes row * 3 + column, in the order drawn. */
    @Test
    public void sha1OfTheDotsInDrawingOrder() {
        // bytes 0 1 2 5 8
        assertEquals("ffec1e70d113b0b96c7e6cb2b33460e24407a96e", LockPatternUtils.patternToSha1(cells(0, 0, 0, 1, 0, 2, 1, 2, 2, 2)));
        // the same dots the other way round: 8 5 2 1 0
        assertEquals("fed2e967ef796ae6c19935ac81c143725a7787c0", LockPatternUtils.patternToSha1(cells(2, 2, 1, 2, 0, 2, 0, 1, 0, 0)));
    }
}
