// Stand-in for the Google Play services task library's task: the result of an asynchronous call.
// The stand-ins' tasks are complete when they are made, so a listener is called at once.
package c.a.b.b.c;

public class i<T> {

    private final boolean successful;

    /** Makes an already completed task that succeeded or failed. */
    public i(boolean successful) {
        this.successful = successful;
    }

    /** Adds a completion listener; the task is already complete, so it is called now. */
    public i<T> a(d_2<T> listener) {
        listener.a(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean e() {
        return successful;
    }

}
