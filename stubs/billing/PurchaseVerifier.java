// Stand-in for the store's purchase verification service: with no store here, no purchase verifies.
package billing;

public class PurchaseVerifier {
    public static boolean verify(String sku, String purchaseToken, String developerPayload) {
        return false;
    }
}
