/*
 * Loads the body of one URL, reading a cache first and falling back to a network fetch.
 * sendSynchronously does the work on the caller's thread, and send runs it on an executor. The
 * listener always gets requetDidStartLoad first, then either requetDidFinishLoad or
 * didFailLoadWithError. The loaded body and any failure are kept in fields that getContent and
 * getException read afterwards.
 */
package hk.evravan.util.http;

import android.content.Context;

import hk.evravan.util.CacheUtil;
import hk.evravan.util.WebUtil;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.apache.http.client.ClientProtocolException;

public class URLRequest {

    private Context context;
    private String url;
    private long timeout;
    private URLRequestListener listener;
    private String content;
    /**
     * Set only when a load fails; a later successful load does not clear it.
     */
    private Exception exception;

    /**
     * 構造方法
     * @param url URL
     * @param listener リスナ
     */
    public URLRequest(final Context context, final String url, final long timeout, final URLRequestListener listener) {
        super();
        this.context = context;
        this.url = url;
        this.timeout = timeout;
        this.listener = listener;
    }
    
    public String getContent() {
    	return content;
    }
    
    public Exception getException() {
    	return exception;
    }

    /**
     * HTTPデータを非同期に取得します。
     * 
     * @param executor Executorインスタンス
     */
    public void send(final Executor executor) {
        // The hit result is discarded, and every listener callback runs on the executor's thread.
        executor.execute(new Runnable(){
			@Override
			public void run() {
				sendSynchronously();
			}
        });
    }
    
    /**
     * HTTPデータを同期に取得します。
     * 同期方式なので、呼び出し処理はブロックされます。
     * 
     * @return キャッシュヒット時、True
     */
    public boolean sendSynchronously() {
    	boolean hit = false;
    	try {
    		// ステータス
            listener.requetDidStartLoad(this);
            
            // キャッシュ
            String content = CacheUtil.getCache(context, url, timeout);
            // A null from the cache lookup leads to a network fetch, whose result is stored under
            // the same url.
            if (content == null) {
	            this.content = WebUtil.fetch(url);
	            // If putCache throws, this.content is already set, but the listener gets
	            // didFailLoadWithError instead of requetDidFinishLoad.
	            CacheUtil.putCache(context, url, this.content);
	            listener.requetDidFinishLoad(this);
            } else {
            	this.content = content;
            	listener.requetDidFinishLoad(this);
            	hit = true;
            }
    	} catch (ClientProtocolException e) {
    		exception = e;
    		listener.didFailLoadWithError(this, e);
    	} catch (IOException e) {
    		exception = e;
    		listener.didFailLoadWithError(this, e);
    	} catch (RuntimeException e) {
    		exception = e;
    		listener.didFailLoadWithError(this, e);
		}
    	return hit;
    }

}
