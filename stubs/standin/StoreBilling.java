// Stand-in for the app store's billing service (not rebuilt here). Its host side fills the product
// catalogue; every purchase is answered unpaid unless a test's own call set it paid.
package standin;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class StoreBilling {
    private static final Map<String, String[]> catalogue = new LinkedHashMap<>();
    private static final Set<String> orders = new HashSet<>();
    private static boolean paid;
    private static int lastOrder;

    public static synchronized void addProduct(String id, String title, String price) {
        catalogue.put(id, new String[] {title, price});
    }

    /** The catalogue: product id to {title, price}. */
    public static synchronized Map<String, String[]> queryProducts() {
        return new LinkedHashMap<>(catalogue);
    }

    /** For tests only: whether the player pays for what is bought. */
    public static synchronized void setPaid(boolean value) {
        paid = value;
    }

    /** The order id of a paid purchase, or null when it is unpaid. */
    public static synchronized String purchase(String productId) {
        if (!paid || !catalogue.containsKey(productId)) return null;
        String orderId = "order." + (++lastOrder);
        orders.add(orderId);
        return orderId;
    }

    /** Consumes a paid order once; false for an order that is unknown or already consumed. */
    public static synchronized boolean consume(String orderId) {
        return orders.remove(orderId);
    }
}
