// Stand-in for the ad mediation SDK's set of ad types (a request's filter or supported types).
package com.cs.bd.ad.params;

import java.util.ArrayList;
import java.util.List;

public class AdSet {
    final List<AdType> types;

    AdSet(List<AdType> types) {
        this.types = types;
    }

    public static class AdType {
        final int adSource;
        final int adType;

        public AdType(int adSource, int adType) {
            this.adSource = adSource;
            this.adType = adType;
        }
    }

    public static class Builder {
        private final List<AdType> types = new ArrayList<>();

        public Builder add(AdType type) {
            types.add(type);
            return this;
        }

        public AdSet build() {
            return new AdSet(new ArrayList<>(types));
        }
    }
}
