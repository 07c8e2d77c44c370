package vendor.sdk.core;

import javax.microedition.midlet.MIDlet;

/*
 * Stand-in for the operator SDK's connector (vendor.sdk.core.Storage), which
 * cannot be had here. It only answers what PurchaseMenu asks: which set of
 * offers this build shows.
 */
public class Storage {
    private final MIDlet midlet;

    public Storage(MIDlet midlet) {
        this.midlet = midlet;
    }

    // offer set of this build: 0 is the first half of PurchaseMenu's tables
    public static int getVariant() {
        return 0;
    }
}
