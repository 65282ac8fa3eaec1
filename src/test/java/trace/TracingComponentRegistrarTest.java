/*
 * Checks that TracingComponentRegistrar wraps each named Firebase component so that its factory
 * runs inside a trace section carrying the component's name. Unnamed components must pass through
 * as the same object, and the list order must stay the same.
 */
package trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

    @Test
    public void namedFactoriesRunInsideTheirTraceSectionAndUnnamedPassUnchanged() {
        List<String> sectionsSeen = new ArrayList<>();
        Component<String> named = Component.builder(String.class).name("fire-named")
                .factory(c -> { sectionsSeen.add(String.join(",", ShadowTrace.getCurrentSections())); return "made"; })
                .build();
        Component<Integer> unnamed = Component.of(7, Integer.class);
        ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed);

        List<?> out = new TracingComponentRegistrar().processRegistrar(registrar);

        assertEquals(2, out.size());
        assertSame(unnamed, out.get(1));
        Component<?> wrapped = (Component<?>) out.get(0);
        assertEquals("fire-named", wrapped.getName());
        // The wrapped factory must return the original's result; the factory ignores its argument,
        // so null is passed.
        assertEquals("made", wrapped.getFactory().create(null));
        assertEquals(Arrays.asList("fire-named"), sectionsSeen);
        // The section is closed again once the factory returns.
        assertEquals(0, ShadowTrace.getCurrentSections().size());
    }
}
