package util.errors;

/**
 * Static helper for raising IncompatibleClassChangeError from code paths that must not be reached.
 */
public final class ErrorFactory {

    /**
     * Never returns normally; the return type lets callers write {@code throw incompatibleChangeError()}.
     * @throws IncompatibleClassChangeError always.
     */
    public static IncompatibleClassChangeError incompatibleChangeError() {
        throw new IncompatibleClassChangeError();
    }
}
