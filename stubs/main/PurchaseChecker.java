package main;

/**
 * Stand-in for the payment service's purchase check, which cannot be had here. It answers unpaid:
 * only a test's own call to setPurchased changes that.
 */
public final class PurchaseChecker {
    private static boolean purchased;

    public static boolean isPurchased() {
        return purchased;
    }

    /** For tests only. */
    public static void setPurchased(boolean value) {
        purchased = value;
    }
}
