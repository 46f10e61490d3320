// Stand-in for the ads SDK, which is not rebuilt here: an ad request, made by its builder a_2.
package X0;

public class f_2 {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
