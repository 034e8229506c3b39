// Stand-in for Huawei GRS's com.huawei.hms.framework.network.grs.GrsApp, which is not served.
// Only getInstance and getBrand, which the app's grs.h.g.a calls.
package com.huawei.hms.framework.network.grs;

/**
 * The build's brand names brand-specific GRS assets ("&lt;brand&gt;/grs_sp.bks"). It is read from
 * the system property {@link #BRAND_PROPERTY}; this app's build has none, so the asset is
 * "grs_sp.bks".
 */
public final class GrsApp {

    private static final String BRAND_PROPERTY = "grs.brand";
    private static final GrsApp INSTANCE = new GrsApp();

    private GrsApp() {
    }

    public static GrsApp getInstance() {
        return INSTANCE;
    }

    /** The brand followed by separator, or "" when the build has no brand. */
    public String getBrand(String separator) {
        String brand = System.getProperty(BRAND_PROPERTY, "");
        return brand.isEmpty() ? "" : brand + separator;
    }
}
