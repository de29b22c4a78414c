/*
 * Another checked subtype of PodcastServiceException, separately catchable. Each constructor
 * forwards its message and cause unchanged to the base.
 */
package hk.bellatix.bcapi.error;

public class PodcastStorageException extends PodcastServiceException {

    public PodcastStorageException() {
        super();
    }

    public PodcastStorageException(String message) {
        super(message);
    }

    public PodcastStorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public PodcastStorageException(Throwable cause) {
        super(cause);
    }

}
