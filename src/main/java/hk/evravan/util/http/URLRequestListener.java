/*
 * Callbacks from URLRequest: start first, then either finish or failure, each given the request.
 */
package hk.evravan.util.http;

/**
 * URLRequestのリスナインタフェース
 */
public interface URLRequestListener {
    public void requetDidStartLoad(URLRequest loader);
    public void requetDidFinishLoad(URLRequest loader);
    public void didFailLoadWithError(URLRequest loader, Exception exception) ;
}
