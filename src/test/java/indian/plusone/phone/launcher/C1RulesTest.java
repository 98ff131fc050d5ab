package indian.plusone.phone.launcher;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the home screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class C1RulesTest {

    /** Every effect of the effect list is known by name; an unknown name falls back to none. */
    @Test
    public void effectNamesFollowTheEffectList() {
        PagedView pagedView = new PagedView(RuntimeEnvironment.getApplication());
        for (String name : RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.transition_effect_values)) {
            PagedView.setFromString(pagedView, name);
            assertEquals(name, pagedView.getEffectName());
        }
        PagedView.setFromString(pagedView, "tornado");
        assertEquals("none", pagedView.getEffectName());
    }
}
