/*
 * Holds the purchase token to acknowledge. It is built with a builder that fills one instance and
 * returns that same instance from build.
 */
package billing;

/** The purchase to acknowledge. */
public class AcknowledgeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgeParams params = new AcknowledgeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            // Writes straight into the instance that build returns, so calls after build still
            // change it.
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgeParams build() {
            return params;
        }
    }
}
