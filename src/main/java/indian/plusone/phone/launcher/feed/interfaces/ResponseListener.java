package indian.plusone.phone.launcher.feed.interfaces;

/**
 * Listener for server responses.
 *
 * @param <T> type of object parsed from the server response
 */
public interface ResponseListener<T> {

    enum ERROR {
        NO_INTERNET, ERROR_404, PARSE_ERROR, ERROR_SERVER, ERROR_UNKNOWN
    }

    void processResult(T result);

    void processError(ERROR error);
}
