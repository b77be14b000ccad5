// Stand-in for Facebook Audience Network's ad (what its callbacks name).
package com.facebook.ads;

public interface Ad {
}
