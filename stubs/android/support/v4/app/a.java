// Stand-in for the outside SDK's class android.support.v4.app.a, which can't be had here. Its
// name is kept as the code writes it; b1 is the option value that MainActivity hands to
// LifecycleHelper.
package android.support.v4.app;

public class a {

	public static final a b1 = new a();
}
