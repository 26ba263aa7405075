/*
 * Stand-in for the controls framework (not in any registry): written from its callers in this project.
 */
package org.apache.beehive.controls.api.context;

/** Tells an implementation when to acquire and release its resources. */
public interface ResourceContext {
    interface ResourceEvents {
        void onAcquire();
        void onRelease();
    }

    void addResourceEventsListener(ResourceEvents listener);

    /** Called by the host (the end of a request, say): fires onRelease if resources are held. */
    void release();
}
