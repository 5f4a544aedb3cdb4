// Stand-in for the host platform: the developer (ISV) the site belongs to, read from the seed's "isv" section.
package kd.bos.isv;

import kd.bos.host.Seed;

/** Seed key isv.id. */
public class ISVService {

    private ISVService() {
    }

    public static ISVInfo getISVInfo() {
        return new ISVInfo(Seed.section("isv").getString("id"));
    }

    public static class ISVInfo {

        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
