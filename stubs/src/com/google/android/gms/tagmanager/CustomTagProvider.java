// Stand-in for CustomTagProvider of Google Tag Manager for Android (com.google.android.gms:
// play-services-tagmanager), which the registry doesn't serve: a function-call tag that the app
// implements, handed the tag's parameters.
package com.google.android.gms.tagmanager;

import java.util.Map;

public interface CustomTagProvider {
    void execute(Map<String, Object> parameters);
}
