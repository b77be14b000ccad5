// Stand-in for the game SDK's HTTP client library (com.base.http): the DNS cache. It only notes the
// hosts; nothing is looked up (no run reaches the real hosts).
package com.base.http.dns;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DNSUtils {

    private static final Set<String> HOSTS = new CopyOnWriteArraySet<>();

    public static void cache(boolean enable, String... hosts) {
        if (enable) {
            HOSTS.addAll(Arrays.asList(hosts));
        } else {
            HOSTS.removeAll(Arrays.asList(hosts));
        }
    }
}
