/*
 * Holds the purchase type to query. It is built with a builder that fills one instance and returns
 * that same instance from build.
 */
package billing;

/** Which purchases to query ("inapp" or "subs"). */
public class PurchaseQuery {
    private String type;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PurchaseQuery query = new PurchaseQuery();

        public Builder setType(String type) {
            // Stored as given; the value is not checked against the two types.
            query.type = type;
            return this;
        }

        public PurchaseQuery build() {
            return query;
        }
    }
}
