package pelrevo.smartlife.app.model;

import java.util.List;

/**
 * Sticky EventBus event carrying the stores to show on the map.
 */
public class Stores {
    private List<Store> stores;

    public Stores(List<Store> stores) {
        this.stores = stores;
    }

    public List<Store> getStores() {
        return stores;
    }
}
