// Stand-in for the obfuscated support-library Pair (android.support.v4.util.Pair).
package android.support.v4.f;

public class h<F, S> {
    public final F a;
    public final S b;

    public h(F first, S second) {
        a = first;
        b = second;
    }

    public static <A, B> h<A, B> a(A first, B second) {
        return new h<A, B>(first, second);
    }
}
