// Stand-in for the ads SDK, which is not rebuilt here: the error of a failed load.
package X0;

public class k_2 extends a_2 {
}
