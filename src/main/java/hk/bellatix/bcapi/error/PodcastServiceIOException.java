/*
 * Checked subtype of PodcastServiceException that callers can catch apart from the base type or
 * through it. Each constructor simply passes its arguments up to the base.
 */
package hk.bellatix.bcapi.error;

public class PodcastServiceIOException extends PodcastServiceException {

    private static final long serialVersionUID = -8806632392819263551L;

    public PodcastServiceIOException() {
        super();
    }

    public PodcastServiceIOException(String message) {
        super(message);
    }

    public PodcastServiceIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public PodcastServiceIOException(Throwable cause) {
        super(cause);
    }

}
