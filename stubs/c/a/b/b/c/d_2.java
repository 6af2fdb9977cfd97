// Stand-in for the Google Play services task library's completion listener (called once a task
// has finished, successfully or not).
package c.a.b.b.c;

public interface d_2<T> {

    void a(i<T> task);

}
