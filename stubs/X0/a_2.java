// Stand-in for the ads SDK, which is not rebuilt here: an ad error.
package X0;

public class a_2 {
}
