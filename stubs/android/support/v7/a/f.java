// Stand-in for the obfuscated appcompat AppCompatActivity (android.support.v7.app.AppCompatActivity),
// built on the stand-in FragmentActivity and so on the framework android.app.Activity.
package android.support.v7.a;

public class f extends android.support.v4.b.l {
}
