/*
 * Wraps each named component from a Firebase ComponentRegistrar so that its factory runs inside a
 * system trace section labelled with the component name. Unnamed components pass through
 * unchanged, and the list keeps the registrar's order.
 */
package trace;

import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        List components = new ArrayList();
        Iterator iterator = registrar.getComponents().iterator();

        while (iterator.hasNext()) {
            Component component = (Component) iterator.next();
            final String name = component.getName();
            if (name != null) {
                final Component original = component;
                // The new factory holds the original component, so traceComponent calls the
                // original factory rather than this wrapper and cannot recurse.
                component = component.withFactory(new ComponentFactory() {
                    @Override
                    public Object create(ComponentContainer container) {
                        return TracingComponentRegistrar.traceComponent(name, original, container);
                    }
                });
            }

            components.add(component);
        }

        return components;
    }

    private static Object traceComponent(String name, Component component, ComponentContainer container) {
        Object instance;
        try {
            TraceSections.beginSection(name);
            instance = component.getFactory().create(container);
        } finally {
            // Placed in finally so the section closes even when the factory throws, keeping begin
            // and end paired.
            TraceSections.endSection();
        }

        return instance;
    }
}
