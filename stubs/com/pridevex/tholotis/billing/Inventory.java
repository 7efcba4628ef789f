/*
 * STAND-IN for the Play billing helper's inventory (see IabHelper): it owns nothing unless a
 * test's own call has put the SKU in TEST_PURCHASES.
 */
package com.pridevex.tholotis.billing;

import java.util.HashSet;
import java.util.Set;

public class Inventory {

    public static final Set<String> TEST_PURCHASES = new HashSet<String>();

    public boolean hasPurchase(String sku) {
        return TEST_PURCHASES.contains(sku);
    }
}
