/*
 * Checked base exception for the podcast service. Its four constructors pass the message and cause
 * straight to Exception, so subclasses can reuse the same forms.
 */
package hk.bellatix.bcapi.error;

public class PodcastServiceException extends Exception {

    private static final long serialVersionUID = -1723546643417013889L;

    public PodcastServiceException() {
        super();
    }

    public PodcastServiceException(String message) {
        super(message);
    }

    public PodcastServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public PodcastServiceException(Throwable cause) {
        super(cause);
    }

}
