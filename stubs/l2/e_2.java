// Stand-in for the store's in-app update service, which is not rebuilt here: the task that answers a request.
package l2;

import java.util.function.Consumer;

public class e_2<T> {
    private final T result;

    e_2(T result) {
        this.result = result;
    }

    // On success: called at once with the result.
    public e_2<T> f(Consumer<T> onSuccess) {
        onSuccess.accept(result);
        return this;
    }

    // On failure: the stand-in never fails.
    public e_2<T> d(Consumer<Exception> onFailure) {
        return this;
    }
}
