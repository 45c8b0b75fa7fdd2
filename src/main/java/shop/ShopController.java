/*
 * Coordinates billing. initialize builds the single instance around a BillingClient and runs
 * refresh. refresh connects, feeds past purchases and the sku details for every product id into
 * BillingProductRepository, and passes the current grade groups to registered GroupsListeners. It
 * then binds DownloadService and enqueues each purchasable product. A billing flow that reports
 * success triggers another refresh, and getInstance returns null until initialize has run.
 */
package shop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.Product;
import app.repository.BillingProductRepository;
import app.repository.CatalogParser;
import app.repository.GradeRepository;

import org.ixvatec.violinpracticepartner.service.DownloadService;

public class ShopController {
    private static ShopController instance;

    private Context context;
    private BillingClient client;
    private List listeners = new ArrayList();

    /**
     * Private, so only initialize builds instances; each initialize replaces the previous
     * instance, and registered listeners do not carry over.
     */
    private ShopController(Context context) {
        this.context = context;
        this.client = new BillingClient(context);
    }

    public static void initialize(Context context) {
        instance = new ShopController(context);
        instance.refresh(); // connecting to the billing service applies purchases and store details
    }

    public static ShopController getInstance() {
        return instance;
    }

    // A store sku is a product id without the app's prefix
    public static String normalizeSku(String sku) {
        return CatalogParser.qualifyProductId(sku);
    }

    public void refresh() {
        // If the connection fails nothing is updated, no listener is called and no download
        // starts.
        if (!client.startConnection()) return;

        BillingProductRepository repository = BillingProductRepository.getInstance();
        repository.applyHistoricPurchases(client.queryPurchases());
        // Products with a null id are skipped, so sku details are requested only for non-null ids.
        List ids = new ArrayList();
        Iterator i = repository.getAllProducts().iterator();
        while (i.hasNext()) {
            String id = ((Product) i.next()).getProductId();
            if (id != null) ids.add(id);
        }
        repository.applySkuDetails(client.querySkuDetails(ids));

        List groups = GradeRepository.getInstance().getGroups();
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        Iterator l = new ArrayList(listeners).iterator();
        while (l.hasNext()) {
            ((GroupsListener) l.next()).onGroupsChanged(groups);
        }

        download(repository.getPurchasableProducts());
    }

    // Hands the products to DownloadService, which stays bound to fetch them
    private void download(final List products) {
        // An empty list returns before binding the service at all.
        if (products.isEmpty()) return;
        context.bindService(new Intent(context, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast to DownloadService.DownloadBinder only works when the service runs in
                // this process and returns that binder type.
                if (service == null) return;
                Iterator i = products.iterator();
                while (i.hasNext()) {
                    ((DownloadService.DownloadBinder) service).enqueue((Product) i.next());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void purchase(Activity activity, Product product) {
        // Refreshes only when launchBillingFlow returns true; a false result leaves repository
        // state unchanged.
        if (client.launchBillingFlow(activity, product.getProductId())) refresh();
    }

    public boolean hasNotice() {
        // Returns true when startConnection fails, and it attempts a new connection on every call.
        return !client.startConnection();
    }

    /**
     * Duplicates are allowed, and remove takes out only the first matching occurrence.
     */
    public void addGroupsListener(GroupsListener listener) {
        listeners.add(listener);
    }

    public void removeGroupsListener(GroupsListener listener) {
        listeners.remove(listener);
    }
}
