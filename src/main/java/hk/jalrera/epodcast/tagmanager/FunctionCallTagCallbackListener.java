package hk.jalrera.epodcast.tagmanager;

import com.google.android.gms.tagmanager.CustomTagProvider;

import java.util.Map;

/**
 * Custom tag provider that ignores the tag callback.
 */
public class FunctionCallTagCallbackListener implements CustomTagProvider {

    /**
     * Empty body: the tag fires, but its parameters are ignored.
     */
    @Override
    public void execute(Map<String, Object> stringObjectMap) {

    }

}
